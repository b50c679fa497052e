/*
 * Models one MibeVex unit found by its device id. It wraps up to two named handles on the
 * MibeVexBus (fname and fname_s), both created from a .wsconfig file whose name matches the
 * unit's serial number. It also holds the editable filters (basic, advanced, preset, grid) and one
 * modeling filter per port. loadConfiguration must succeed first: it creates the handles, reads
 * port count, frequency range and part number, builds the filters and sets status READY.
 * asyncLoadFilter takes an undo snapshot, sets status APPLYING, runs loadFilter on a background
 * task and reports the result on the Swing thread. Timer events drive status polling, which moves
 * the connection status between READY and OFFLINE; state changes reach listeners as
 * StatusChangedEvent or FilterChangedEvent.
 */
package device.mibevex;

import device.mibevex.filter.BlendFilter;
import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;
import device.mibevex.filter.GridFilter;
import device.mibevex.filter.ModelingFilter;
import device.mibevex.filter.WSPFilter;
import device.mibevex.filter.MibeVexFilter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.EventListenerRegistry;
import wavemanager.IDevice;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IEventSource;
import wavemanager.ITask;
import wavemanager.ui.MainWindow;

/**
 * Fields marked XmlElement are bound by JAXB; the undo chain, the block/transmit filter and the
 * driver are XmlTransient and are not persisted.
 */
@XmlRootElement(name = "MibeVexDevice")
public class MibeVexDevice implements IDevice, IEventSource, IEventListener{
	private static Logger logger = LoggerFactory.getLogger("wsdev");
	
	/**
	 * In the model codes, the low 20 bits are shared by each S/M pair, so masking with 0x000FFFFF
	 * folds both onto the S value: 0x00100120 (120M) & 0x000FFFFF gives 0x00000120 (120S).
	 * isUndoAllowed, isRedoAllowed, loadFilter and loadConfiguration compare that way.
	 */
	public static final int MIBEVEX_UNKNOWN      = 0x00000000;
	public static final int MIBEVEX_1000E        = 0x00201000;
	public static final int MIBEVEX_4000E        = 0x00204000;
	public static final int MIBEVEX_100S         = 0x00000100;
	public static final int MIBEVEX_100M         = 0x00100100;
	public static final int MIBEVEX_120S         = 0x00000120;
	public static final int MIBEVEX_120M         = 0x00100120;
	public static final int MIBEVEX_500S         = 0x00000500;
	public static final int MIBEVEX_1000S        = 0x00001000;
	public static final int MIBEVEX_1000M        = 0x00101000;
	public static final int MIBEVEX_4000S        = 0x00004000;
	public static final int MIBEVEX_4000M        = 0x00104000;
	public static final int MIBEVEX_8000S        = 0x00008000;
	public static final int MIBEVEX_8000M        = 0x00108000;
	public static final int MIBEVEX_8008S        = 0x00008008;
	public static final int MIBEVEX_8008M        = 0x00108008;
	public static final int MIBEVEX_8001M        = 0x00108001;
    public static final int MIBEVEX_16000S       = 0x00016000;

	
	/**
	 * These ids are stored in fSelectedFilter and mapped to a filter object by getSelectedFilter.
	 */
	public static final int BASIC_FILTER = 1;
	
	public static final int ADVANCED_FILTER = 2;
	
	public static final int GRID_FILTER = 3;
	
	public static final int PRESET_FILTER = 4;

	private MibeVexBus fMibeVexBus;
	
	/**
	 * fStatus tracks the apply cycle (UNKNOWN, READY, APPLYING, ERROR), fOldStatus keeps the value
	 * it replaced, and fConnectionStatus is set separately by polling.
	 */
	@XmlElement(name="Status")
	private MibeVexStatus fStatus;

	@XmlElement(name="OldStatus")
    private MibeVexStatus fOldStatus;

	@XmlElement(name="ConnectionStatus")
	private MibeVexStatus fConnectionStatus;
	
	@XmlElement(name="IsFilterApplied")
    private boolean fIsFilterApplied;

	@XmlElement(name="DeviceId")
    private String fDeviceId;

	/**
	 * Stays null until createMibeVex returns 0 for this handle; isConfigLoaded tests only this
	 * field.
	 */
	@XmlElement(name="Name")
	protected String fname;

	/**
	 * Second bus handle, created with a different last argument; grid filters are sent here first,
	 * and multi-port loads copy the filter to it.
	 */
	@XmlElement(name="NameS")
	protected String fname_s;

	@XmlElement(name="ConfigFile")
	protected String fConfigFile;
	
	@XmlElement(name="PortCount")
	protected int fPortCount;
	
	@XmlElement(name="PartNumber")
	protected String fPartNumber ;
	
	@XmlElement(name="StartFrequency")
	protected float fStartFrequency;
	
	@XmlElement(name="StopFrequency")
	protected float fStopFrequency;
	
	@XmlElement(name="SelectedFilter")
	protected int fSelectedFilter;

	/**
	 * Mirrors the filter currently on the device; it is refreshed with update() after each load
	 * and after a sync.
	 */
	@XmlElement(name="MibeVexFilter")
	protected MibeVexFilter fMibeVexFilter;
	
	@XmlElement(name="ModelingFilters")
	protected ModelingFilter[] fModelingFilters;
	
	@XmlElement(name="BasicFilter")
	protected FunctionFilter fBasicFilter;
	
	@XmlElement(name="AdvancedFilter")
	protected FunctionFilter fAdvancedFilter;
	
	@XmlElement(name="PresetFilter")
	protected WSPFilter fPresetFilter;
	
	@XmlElement(name="GridFilter")
	protected GridFilter fGridFilter;
	
	/**
	 * Snapshots for undo/redo; fUndoRedoPos counts the entries before the current position, so it
	 * equals the list size right after a save.
	 */
	@XmlTransient
	protected ArrayList<MibeVexDetailedStatus> fUndoRedoChain = new ArrayList<MibeVexDetailedStatus> ();
	@XmlTransient
	protected int fUndoRedoPos = 0;
	
	/**
	 * Shared by blockAll and transmitAll; each call reconfigures it before loading, and
	 * loadConfiguration only sets it up without calling update.
	 */
	@XmlTransient
	protected FunctionFilter fBlockTransmitFilter;
	
	/**
	 * May be null; when set, each successful bus load is repeated on the driver, and the driver's
	 * status drives polling.
	 */
	@XmlTransient
	protected IMibeVexDriver fMibeVexDriver;

	/**
	 * Sets defaults that apply until a configuration is read, such as a 191.25 to 196.25 range and
	 * UNKNOWN for all three statuses.
	 */
	private MibeVexDevice(){
		fPortCount = 1;
		fPartNumber = "";
		fStartFrequency = 191.25f;
		fStopFrequency = 196.25f;
		fSelectedFilter = BASIC_FILTER;
		fStatus = MibeVexStatus.UNKNOWN;
		fOldStatus = MibeVexStatus.UNKNOWN;
		fConnectionStatus = MibeVexStatus.UNKNOWN;
	}

	/**
	 * Does not touch hardware; the device stays UNKNOWN and without bus handles until
	 * loadConfiguration succeeds.
	 */
	public MibeVexDevice(String devid, IMibeVexDriver driver) throws Exception{
		this();
		fDeviceId = devid;
		fMibeVexDriver = driver;
		
		fMibeVexBus = MibeVexBus.getInstance();
	}
	public String getId() {
		return fDeviceId;
	}

	protected EventListenerRegistry fListenerRegistry = new EventListenerRegistry();
	public void addEventListener(IEventListener listener) {
		fListenerRegistry.addListener(listener);
	}
	public void removeEventListener(IEventListener listener) {
		fListenerRegistry.removeListener(listener);
	}
	private void fireEvent(IEvent event){
		fListenerRegistry.fireEvent(event);
	}
	/**
	 * Returns true right away once fname exists. If only fname_s was created earlier, fname stays
	 * null and a later call tries both creates again. It returns false when no config file is
	 * chosen or neither handle can be created.
	 */
	public boolean loadConfiguration() {
		if (fname != null) return true;
		String fname0 = "ws"+fDeviceId;
		String fname_s0 = "wsx"+fDeviceId;
		// May block on a selection dialog when several config files match the serial number.
		fConfigFile =  getMibeVexConfigFile();
		if (fConfigFile != null){
			// Ids ending in "sim" or "remote" pass "simport" as the port argument; both creates
			// use the same file and differ only in the final argument.
			int rc = fMibeVexBus.createMibeVex(fname0, fConfigFile, isSimulation() ? "simport" : "", "",  1);
			if (rc == 0) {
				fname = fname0;
				logger.info("MibeVex created name="+fname);
			}
			rc = fMibeVexBus.createMibeVex(fname_s0, fConfigFile, isSimulation() ? "simport" : "", "",  2);
			if (rc == 0) {
				fname_s = fname_s0;
				logger.info("WaveShaperx created name="+fname_s);
			}
			// Either handle is enough; device properties are read from fname when present,
			// otherwise from fname_s.
			if (fname != null || fname_s != null){
				String tempname = fname != null ? fname : fname_s;
				this.fPortCount = fMibeVexBus.getPortCount(tempname);
				this.fStartFrequency = fMibeVexBus.getStartFrequency(tempname);
				this.fStopFrequency = fMibeVexBus.getStopFrequency(tempname);
				this.fPartNumber = fMibeVexBus.getPartNumber(tempname);
				fMibeVexFilter = new MibeVexFilter(this, 0);
				fMibeVexFilter.update();
				// The sum plus 0.5 is halved and truncated to a whole value: with 191.25 and
				// 196.25, (387.5 + 0.5) / 2 = 194.0, so the filters start centred at 194.
				float center = (int)((this.getStartFrequency() + this.getStopFrequency() + 0.5f) / 2.0f);
				float bandwidth = 0.10f;
				this.fBasicFilter = new FunctionFilter(this.getStartFrequency(), this.getStopFrequency());
				fBasicFilter.setupFilter(FilterType.BANDPASS, center, bandwidth, 0.0f, 0, 1, 0.1f, this.isNM());
				fBasicFilter.update();
				
				this.fAdvancedFilter = new FunctionFilter(this.getStartFrequency(), this.getStopFrequency());
				fAdvancedFilter.setupFilter(FilterType.BANDPASS, center, bandwidth, 0.0f, 0, 1, 0.1f, this.isNM());
				fAdvancedFilter.update();
				
				this.fPresetFilter = new WSPFilter(this.getStartFrequency(), this.getStopFrequency());
				
				this.fGridFilter = new GridFilter(this.getStartFrequency(), this.getStopFrequency());
				fGridFilter.update();
				
				
				this.fBlockTransmitFilter = new FunctionFilter(this.getStartFrequency(), this.getStopFrequency());
				fBlockTransmitFilter.setupFilter(FilterType.BLOCKALL, 0.1f, 0.1f, 0.0f, 0, 1, 0.1f, this.isNM());
				
				// One modeling filter per port, numbered from 1; isModelingEabled and
				// asyncLoadFilter0 depend on this array existing.
				fModelingFilters = new ModelingFilter[fPortCount];
				for (int p = 0; p < fPortCount; p++){
					fModelingFilters[p] = new ModelingFilter(this, p+1);
					fModelingFilters[p].update();
				}

				fSelectedFilter = BASIC_FILTER;
				// The mask makes both 120S and 120M start with the preset filter selected.
				if ((this.getMibeVexModel() & 0x000FFFFF) == MIBEVEX_120S){
					fSelectedFilter = PRESET_FILTER;
				}
				fStatus = MibeVexStatus.READY;
				// Status is READY before the sync, and the sync fires FilterChangedEvent only when
				// a driver is present.
				syncMibeVexFilter();
				return true;
			}
		}
		return false;
		
	}
	
	public boolean isNM(){
		return this.getWavelengthUnit() == MibeVexConfiguration.NM;
	}
	
	/**
	 * Opens a temporary handle addressed by serial number, asks for the embedded configuration
	 * size, then deletes the handle; it returns 0 if the handle cannot be created.
	 */
	public int getEmbeddedConfigSize() {
		int size = 0;
		String sno = getSerialNumber();
		String tempname = "tempws"+sno;
		int rc = fMibeVexBus.createMibeVex(tempname,"", sno, "",  4);
		if (rc == 0){
			size = fMibeVexBus.getConfigurationSize(tempname);
			logger.info("configuration size="+size);
			fMibeVexBus.deleteMibeVex(tempname);
		}else{
			logger.warn("Failed to create temp MibeVex rc="+rc);
		}
		return size;
	}
	
	/**
	 * A configsize of 0 means query the device first. Any size of 10000 or less, including a
	 * failed query that returns 0, makes it return false without reading.
	 */
	public boolean downloadConfiguration(int configsize) {
		boolean result = false;
		if (configsize == 0) configsize = getEmbeddedConfigSize();
		if (configsize > 10000){
			String sno = formatCanonicalSNO(getSerialNumber());
			String tempname = "tempws"+sno;
			int rc = fMibeVexBus.createMibeVex(tempname, "", sno, "",  4);
			if (rc == 0){
				byte[] buffer = new byte[configsize];
				rc = fMibeVexBus.readConfiguration(tempname, buffer, configsize);
				// readConfiguration must report exactly the requested byte count; a short or
				// failed read leaves result false and writes no file.
				if (rc == configsize){
					// non-zero bytes after the terminator of either 16-byte header field mark a .wsconfig image
					boolean iswsconfig = false;
					int i;
					// If a field's first 16 bytes are all non-zero, i reaches the end and the
					// second loop finds nothing, so that field alone never marks a .wsconfig
					// image.
					for (i = 0; i < 16 && buffer[i] != 0; i++) ;
					for (; i < 16; i++){
						if (buffer[i] != 0) iswsconfig = true;
					}
					if (!iswsconfig){
						for (i = 16; i < 32 && buffer[i] != 0; i++) ;
						for (; i < 32; i++){
							if (buffer[i] != 0) iswsconfig = true;
						}
					}
					logger.info("read config successful");
					String configdir = MibeVexConfiguration.getInstance().getWsconfigDir();
					// The canonical serial number is zero-padded, so serial 1234 is saved as
					// SN001234.wsconfig or SN001234.wpconfig in the configured directory,
					// replacing any existing file.
					String filename = configdir + File.separator + "SN" + sno + (iswsconfig ? ".wsconfig" : ".wpconfig");
					try {
						FileUtils.writeByteArrayToFile(new File(filename), buffer);
						result = true;
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}else{
					logger.warn("failed to read config");
				}
				// The temporary handle is deleted whether or not the read succeeded.
				fMibeVexBus.deleteMibeVex(tempname);
			}else{
				logger.warn("Failed to create temp MibeVex rc="+rc);
			}
		}
		return result;
	}

	/**
	 * Fires on every call, even when the status does not change, and records the previous status
	 * in fOldStatus.
	 */
	private void setStatus(MibeVexStatus newstatus){
		fOldStatus = fStatus;
		fStatus = newstatus;
		logger.info("status change:"+fOldStatus+"->"+fStatus);
		fireEvent(new StatusChangedEvent(fStatus, fOldStatus, fConnectionStatus));
	}
		

	/**
	 * Unlike setStatus, this fires only on a real change, and it leaves fOldStatus untouched.
	 */
	private void setConnectionStatus(MibeVexStatus newstatus){
		if (fConnectionStatus != newstatus) {
			fConnectionStatus = newstatus;
			logger.info("connection status change:"+ newstatus);
			fireEvent(new StatusChangedEvent(fStatus, fOldStatus, fConnectionStatus));
		}
	}

	
	/**
	 * Queries the preferred handle (fname, else fname_s) and passes the caller's arrays and index
	 * straight to the bus.
	 */
	public int getFrequencyPointSetting(float freq, float[] attn, float[] phase, int[] port, int index){
		String tempname = fname != null ? fname : fname_s;
		return fMibeVexBus.getFreqencyPointSetting(tempname, freq, attn, phase, port, index);	
	}
	
	public boolean isConfigLoaded(){
		return fname != null;
	}
	
	
	public int getPortCount() {
		return fPortCount;
	}

	public String getPartNumber() {
		return fPartNumber == null ? "" : fPartNumber;
	}

	/**
	 * Extracts the first run of digits, skipping leading zeros and non-digits, and stops at the
	 * next non-digit. For "ws0012a5" it skips w, s, 0, 0, keeps 1 and 2, then stops at 'a', giving
	 * "12". Zeros after the first kept digit stay, and the result is empty if no non-zero digit
	 * appears.
	 */
	public String getSerialNumber() {
		char ch = ' ';
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fDeviceId.length(); i++){
			ch = fDeviceId.charAt(i);
			if (sb.length() == 0) {
				if (Character.isDigit(ch) && ch != '0'){
					sb.append(ch);
				}
			}else{
				if (Character.isDigit(ch)){
					sb.append(ch);
				}else{
					break;
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Same extraction as getSerialNumber, then left-padded with zeros to six characters: "SN42"
	 * gives "000042". Longer results are not shortened.
	 */
	public static String formatCanonicalSNO(String input){
		char ch = ' ';
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.length(); i++){
			ch = input.charAt(i);
			if (sb.length() == 0) {
				if (Character.isDigit(ch) && ch != '0'){
					sb.append(ch);
				}
			}else{
				if (Character.isDigit(ch)){
					sb.append(ch);
				}else{
					break;
				}
			}
		}
		while (sb.length() < 6){
			sb.insert(0, "0");
		}
		return sb.toString();
	}
	
	public float getStopFrequency() {
		return fStopFrequency;
	}

	public float getStartFrequency() {
		return fStartFrequency;
	}
	
	/**
	 * Any filter edit marks the device filter as no longer applied.
	 */
	public void notifyFilterUpdate(){
		fireEvent(new FilterChangedEvent());
		this.setFilterApplied(false);
	}

	/**
	 * Guesses the model from the port count, then lets a part-number lookup in MibeVexModelList
	 * replace it when that lookup is known. With no config loaded, or with a port count such as 2
	 * and an unknown part number, it stays MIBEVEX_UNKNOWN.
	 */
	public int getMibeVexModel() {
		int model = MIBEVEX_UNKNOWN;
		if (isConfigLoaded()){
			if (fPortCount == 1) { 
				model = MIBEVEX_1000S;
			}
			else if (fPortCount == 4) { 
				model = MIBEVEX_4000S;
			}
			else if (fPortCount == 8) {
				model = MIBEVEX_8000S;
			}
			else if (fPortCount == 64 ||  fPortCount == 96 || fPortCount == 100) {
				model = MIBEVEX_16000S;
			}
			int tempmodel = MibeVexModelList.getInstance().getModel(this.getPartNumber());
			model = tempmodel != MIBEVEX_UNKNOWN ? tempmodel : model;
		}
		return model;
	}

	/**
	 * The order of tests matters: a start above 200 wins, then a span over 7, then a start above
	 * 190. The default 191.25 to 196.25 has a span of 5 and a start above 190, so it gives "C".
	 */
	public String getBandMode() {
		float startf = this.getStartFrequency();
		float stopf = this.getStopFrequency();
		if (startf > 200){
			return "1u";
		}
		else if (Math.abs(startf - stopf) > 7){
			return "X";
		}
		else if (startf > 190){
			return "C";
		}else{
			return "L";
		}
	}
	
	/**
	 * Reads only port 1's modeling filter; the array exists only after loadConfiguration has
	 * succeeded.
	 */
	public boolean isModelingEabled(){
		return fModelingFilters[0].isModelingEnabled();
	}

	/**
	 * The unit comes from the global MibeVexConfiguration, so it is the same for every device.
	 */
	@XmlTransient
	public int getWavelengthUnit() {
		return MibeVexConfiguration.getInstance().getWavelengthUnit();
	}
	
	@XmlTransient
	public FunctionFilter getBasicFilter() {
		return fBasicFilter;
	}

	@XmlTransient
	public FunctionFilter getAdvancedFilter() {
		return fAdvancedFilter;
	}

	@XmlTransient
	public WSPFilter getPresetFilter() {
		return fPresetFilter;
	}
	@XmlTransient
	public GridFilter getGridFilter() {
		return fGridFilter;
	}

	@XmlTransient
	public ModelingFilter[] getModelingFilters() {
		return this.fModelingFilters;
	}

	/**
	 * Fires and clears the applied flag only when the selection changes.
	 */
	public void setSelectedFilter(int filterType){
		if (fSelectedFilter != filterType){
			fSelectedFilter = filterType;
			fireEvent(new FilterChangedEvent());
			this.setFilterApplied(false);
		}
	}

	/**
	 * Ids other than the four constants give null; modeling filters and the device filter cannot
	 * be selected here.
	 */
	public IFilter getSelectedFilter(){
		if (fSelectedFilter == BASIC_FILTER)
			return getBasicFilter();
		else if (fSelectedFilter == ADVANCED_FILTER)
			return getAdvancedFilter();
		else if (fSelectedFilter == PRESET_FILTER)
			return getPresetFilter();
		else if (fSelectedFilter == GRID_FILTER)
			return getGridFilter();
		else 
			return null;
	}

	public int getSelectFilterID(){
		return fSelectedFilter;
	}

	public MibeVexFilter getMibeVexFilter() {
		return fMibeVexFilter;
	}
	
	/**
	 * Fires StatusChangedEvent only when the flag changes.
	 */
	public void setFilterApplied(boolean isApplied){
		if (this.fIsFilterApplied != isApplied){
			this.fIsFilterApplied = isApplied;
			fireEvent(new StatusChangedEvent(fStatus, fOldStatus, this.fConnectionStatus));
		}
	}
	public boolean isFilterApplied(){
		return this.fIsFilterApplied;
	}
	
	/**
	 * Subscribes to application events so onEvent is called; stop removes the same two
	 * subscriptions.
	 */
	public void start(){
		AppContext.getInstance().registerEvent(AppContext.TOPIC_TIMER_ONESEC, this);
		AppContext.getInstance().registerEvent(AppContext.TOPIC_MIBEVEX_MODULE, this);
	}
	public void stop(){
		AppContext.getInstance().deregisterEvent(AppContext.TOPIC_TIMER_ONESEC, this);
		AppContext.getInstance().deregisterEvent(AppContext.TOPIC_MIBEVEX_MODULE, this);
	}
	
	/**
	 * Undo is never allowed on 100 or 120 models, in either variant after masking.
	 */
	public boolean isUndoAllowed(){
		int model = getMibeVexModel();
		if ((model & 0x000FFFFF) == MIBEVEX_100S || (model & 0x000FFFFF) == MIBEVEX_120S) return false;
		return fUndoRedoPos > 0;
	}
	public boolean isRedoAllowed(){
		int model = getMibeVexModel();
		if ((model & 0x000FFFFF) == MIBEVEX_100S || (model & 0x000FFFFF) == MIBEVEX_120S) return false;
		// Redo needs at least one entry after the current position plus one, because redo reads
		// index fUndoRedoPos + 1.
		return (fUndoRedoChain.size()-1) > fUndoRedoPos;
	}
	/**
	 * First drops every entry at or after fUndoRedoPos, discarding the redo branch. If more than
	 * 10 remain, the oldest goes and the position shifts back. Then the current state is appended.
	 * With 3 entries and position 1, indexes 2 and 1 are removed, one snapshot is added, and the
	 * result is 2 entries at position 2. The chain never holds more than 11 entries.
	 */
	private void saveForUndo(){
		int i = 0;
		for (i = fUndoRedoChain.size() - 1; i >= fUndoRedoPos; i--){
			fUndoRedoChain.remove(i);
		}
		if (fUndoRedoChain.size() > 10){
			fUndoRedoChain.remove(0);
			fUndoRedoPos--;
		}
		MibeVexDetailedStatus wsstatus = new MibeVexDetailedStatus(this);
		this.fUndoRedoChain.add(wsstatus);
		fUndoRedoPos++;
		// Announces the changed undo/redo state on the wspmodule channel.
		AppContext.getInstance().postEvent(AppContext.TOPIC_MIBEVEX_MODULE, new UndoRedoStatusEvent());
	}
	
	/**
	 * Moves forward one step and restores that snapshot; callers are expected to check
	 * isRedoAllowed first. The replay does not save for undo, so the chain keeps its shape.
	 */
	public void redo(){
		this.fUndoRedoPos++;
		MibeVexDetailedStatus snapshot = fUndoRedoChain.get(fUndoRedoPos);
		if (snapshot != null){
			loadMibeVexStatus(snapshot);
			AppContext.getInstance().postEvent(AppContext.TOPIC_MIBEVEX_MODULE, new UndoRedoStatusEvent());
			fireEvent(new FilterChangedEvent());
			this.asyncLoadFilterWithoutSaveForUndo(snapshot.getLoadedFilter());
		}
	}
	
	/**
	 * At the tip, the live state is saved first so redo can come back to it. With entries [A,B] at
	 * position 2, the save adds C (position 3), the step back gives 2, entry 1 (B) is restored,
	 * and the position ends at 1. A later redo then reads entry 2, which is C.
	 */
	public void undo(){
		if (fUndoRedoChain.size()-1 == fUndoRedoPos || fUndoRedoChain.size() == fUndoRedoPos) {
			saveForUndo();
			fUndoRedoPos--;
		}
		MibeVexDetailedStatus snapshot = fUndoRedoChain.get(fUndoRedoPos-1);
		fUndoRedoPos--;
		if (snapshot != null){
			loadMibeVexStatus(snapshot);
			AppContext.getInstance().postEvent(AppContext.TOPIC_MIBEVEX_MODULE, new UndoRedoStatusEvent());
			fireEvent(new FilterChangedEvent());
			this.asyncLoadFilterWithoutSaveForUndo(snapshot.getLoadedFilter());
		}
	}
	
	/**
	 * Clones each filter so later edits do not change the stored snapshot; no event is fired here,
	 * and undo and redo fire FilterChangedEvent afterwards.
	 */
	private void loadMibeVexStatus(MibeVexDetailedStatus snapshot){
		this.fBasicFilter = snapshot.getBasicFilter().cloneFilter();
		this.fBasicFilter.update();
		this.fAdvancedFilter = snapshot.getAdvancedFilter().cloneFilter();
		this.fAdvancedFilter.update();
		this.fGridFilter = snapshot.getGridFilter().cloneFilter();
		this.fGridFilter.update();
		this.fPresetFilter = snapshot.getPresetFilter().cloneFilter();
		this.fPresetFilter.update();
		this.fSelectedFilter = snapshot.getFilterSelection();

	}
	/**
	 * Runs synchronously and locks the main window for its whole run; the finally block unlocks it
	 * even if loading throws. A null filter returns -1.
	 */
	public int loadFilter(final IFilter filter) {
		int rc = -1;
		try {
			AppContext.getInstance().getMainWinow().lockMainWindow();
			logger.debug("+loadFilter filtertype:" + (filter == null ?  "null" : filter.getClass().getSimpleName()));
			if (filter != null) {
				String tempname = fname != null ? fname : fname_s;
				// Grid filters prefer the second handle, while all other filters prefer the first.
				if (filter instanceof GridFilter)
					tempname = fname_s != null ? fname_s : fname;
				String ucfx = filter.getUCFXString();
				if (filter instanceof FunctionFilter){
					FunctionFilter tempfilter = (FunctionFilter)(filter);
					// Windowed filters that repeat are sent as a blend with the filter currently
					// on the device, not on their own.
					if (tempfilter.isWindowed() && tempfilter.isRepeat()){
						BlendFilter blendfiler = new BlendFilter(this.getMibeVexFilter(), filter);
						ucfx = blendfiler.getUCFXString();
					}
				}

				boolean isUsePredefineLoader = false;
				int model = getMibeVexModel();
				// On 100 and 120 models, non-windowed function filters other than UCF go through
				// the predefined loader with a numeric type code. Any type outside the five listed
				// switches the flag back off and falls through to the UCFX path.
				if ((model & 0x000FFFFF) == MIBEVEX_100S || (model & 0x000FFFFF) == MIBEVEX_120S) {
					if (filter instanceof FunctionFilter) {
						FunctionFilter tempfilter = (FunctionFilter) (filter);
						if (tempfilter.getType() != FilterType.UCF && !tempfilter.isWindowed() ) {
							isUsePredefineLoader = true;
							int filtertype = 0;
							switch (tempfilter.getType()) {
							case BLOCKALL:
								filtertype = 1;
								break;
							case TRANSMITALL:
								filtertype = 2;
								break;
							case BANDPASS:
								filtertype = 3;
								break;
							case BANDSTOP:
								filtertype = 4;
								break;
							case GAUSSIAN:
								filtertype = 5;
								break;
							default:
								isUsePredefineLoader = false;
							}
							if (isUsePredefineLoader) {
								rc = fMibeVexBus.loadPredefinedFilter(tempname, filtertype, tempfilter.getCenterFrequency(),
										tempfilter.getBandwidth(), tempfilter.getAttn(), tempfilter.getPort());
								// The driver is called only after the bus succeeds; a driver
								// exception sets rc and the bus's last error to -1000.
								if (fMibeVexDriver != null && rc == 0) {
									try {
										rc = fMibeVexDriver.loadPredefinedFilter(tempname, filtertype, tempfilter.getCenterFrequency(),
												tempfilter.getBandwidth(), tempfilter.getAttn(), tempfilter.getPort());
									} catch (MibeVexException e) {
										logger.error("Failed to load predefined filter", e);
										MibeVexBus.setLastError(-1000, "Failed to load predefined filter: " + e.getMessage());
										rc = -1000;
									}
								}
							}
						}
					}
				}
				if (!isUsePredefineLoader) {
					rc = fMibeVexBus.loadFilter(tempname, ucfx);
					if (fMibeVexDriver != null && rc == 0) {
						try {
							rc = fMibeVexDriver.loadFilter(tempname, ucfx);
						} catch (MibeVexException e) {
							logger.error("Failed to load filter", e);
							MibeVexBus.setLastError(-1000, "Failed to load filter: " + e.getMessage());
							rc = -1000;
						}
					}
				}
				logger.info("Profile loaded, name="+tempname+" rc="+rc);
				// After a successful load the spectrum is refreshed. On multi-port units with both
				// handles, the other handle gets the same UCFX string so both agree. rc is
				// overwritten each time, so the return value is that of the last
				// updateCurrentSpectrum call.
				if (rc == 0){
					rc = fMibeVexBus.updateCurrentSpectrum(tempname, 1);
					if (fname != null && fname_s != null && this.getPortCount() > 1){
						String name2 = tempname.equals(fname) ? fname_s : fname;
						rc = fMibeVexBus.prepareFilter(name2, ucfx);
						rc = fMibeVexBus.updateCurrentSpectrum(name2, 1);
						logger.info("Sync MibeVex status, name="+name2+" rc="+rc);
					}
				}
			}else{
				logger.warn("filter == null");
			}
		}finally{
			logger.debug("-loadFilter");
			AppContext.getInstance().getMainWinow().unlockMainWindow();
		}
		return rc;
	}

	
	/**
	 * Without a driver this does nothing and returns 0. Otherwise it copies the driver's current
	 * filter to each existing handle; if that fetch fails or returns null, it still refreshes the
	 * device filter and fires FilterChangedEvent.
	 */
	protected int syncMibeVexFilter() {
		int rc = 0;
		if (fMibeVexDriver != null) {
			String filterucfx = null;
			try {
				filterucfx = fMibeVexDriver.getCurrentFilter();
			} catch (Throwable e) {
				logger.error("Failed to get current filter", e);
			}
			if (filterucfx != null) {
				if (fname != null) {
					rc = fMibeVexBus.prepareFilter(fname, filterucfx);
					rc = fMibeVexBus.updateCurrentSpectrum(fname, 1);
				}
				if (fname_s != null) {
					rc = fMibeVexBus.prepareFilter(fname_s, filterucfx);
					rc = fMibeVexBus.updateCurrentSpectrum(fname_s, 1);
				}
			}
			fMibeVexFilter.update();
			fireEvent(new FilterChangedEvent());
		}
		return rc;
	}
	
	
	/**
	 * Only starts from READY or ERROR; in any other status, such as APPLYING or UNKNOWN, the
	 * request is dropped without notice. APPLYING is set on the caller's thread before the task is
	 * queued.
	 */
	public void asyncLoadFilter0(final IFilter filter, final boolean isSetApplied){
		if (fStatus == MibeVexStatus.READY || fStatus == MibeVexStatus.ERROR){
			setStatus(MibeVexStatus.APPLYING);
			AppContext.getInstance().runTask(new ITask(){
				@Override
				public void run() {
					int rc = -1;
					try{
						rc = loadFilter(filter);
						// The device filter and every modeling filter are re-read after each
						// attempt, and any Throwable leaves rc at -1.
						fMibeVexFilter.update();
						for (ModelingFilter mfilter : fModelingFilters){
							mfilter.update();
						}
					}
					catch(Throwable ex){
						logger.warn("Failed to load filter", ex);
					}
					final int _rc = rc;
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							// The applied flag ends true only when rc is 0, the filter is not
							// transmit-all, block-all or a WSPFilter, and isSetApplied is true. A
							// non-zero rc sets ERROR and shows the bus's description of the code.
							boolean isApplied  = true;
							if (_rc == 0){
								setStatus(MibeVexStatus.READY);
								if (filter instanceof FunctionFilter){
									FilterType ftype = ((FunctionFilter)filter).getType();
									if (ftype == FilterType.TRANSMITALL || ftype == FilterType.BLOCKALL)
										isApplied = false;
								}else if (filter instanceof WSPFilter){
									isApplied = false;
								}
							}	else{
								setStatus(MibeVexStatus.ERROR);
								isApplied = false;
								JOptionPane.showOptionDialog(AppContext.getInstance().getMainWinow().getMainFrame(), MibeVexBus.getErrorCodeDescription(_rc), "WaveManager",
										JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {"OK"}, "OK");							
							}
							MibeVexDevice.this.setFilterApplied(isApplied & isSetApplied);
						}
					});			
				}
			});
		}
	}
	
	/**
	 * Used by undo and redo, so a replay neither grows the chain nor marks the filter as applied.
	 */
	public void asyncLoadFilterWithoutSaveForUndo(IFilter filter){
		this.asyncLoadFilter0(filter, false);
	}
	
	/**
	 * The snapshot is taken before the status check in asyncLoadFilter0, so a load that is dropped
	 * still adds an undo entry.
	 */
	public void asyncLoadFilter(IFilter filter){
		this.saveForUndo();
		this.asyncLoadFilter0(filter, true);
	}
	
	/**
	 * Reuses the shared block/transmit filter, so the load is recorded for undo and never marks
	 * the filter as applied.
	 */
	public void blockAll() {
			this.fBlockTransmitFilter.setupFilter(FilterType.BLOCKALL, 0.0f, 0.0f, 0.0f, 0, 1, 0.0f, this.isNM());
			this.fBlockTransmitFilter.update();
			this.asyncLoadFilter(this.fBlockTransmitFilter);	
	}
	
	public void transmitAll() {
		int p = this.fBasicFilter.getPort();
		// Transmits on the basic filter's port, mapping port 0 to 1.
		this.fBlockTransmitFilter.setupFilter(FilterType.TRANSMITALL, 0.0f, 0.0f, 0.0f, 0, p == 0 ? 1 : p, 0.0f, this.isNM());
		this.fBlockTransmitFilter.update();
		this.asyncLoadFilter(this.fBlockTransmitFilter);	
	}
	
	/**
	 * Any existing file is deleted before the extension is checked, even when nothing is written
	 * afterwards. Only names ending in .wsp, in any case, get the device filter's UCFX text;
	 * errors are logged, not thrown.
	 */
	public void saveState(String filename){
		File f = new File(filename);
		if (f.exists()) f.delete();
		try{
			if (filename.toLowerCase().endsWith(".wsp")){
				if (f.createNewFile()) {
					FileWriter writer = new FileWriter(f);
					writer.write(this.getMibeVexFilter().getUCFXString());
					writer.close();
				}
				else{
					logger.error("failed to create file, can't create file");
				}
			}else{
				logger.error("failed to create file, wrong file ext");
			}
		}
		catch(Throwable e){
			logger.error("Failed to saveState", e);
		}
	}
	
	public void saveModels(String filename){
		if (filename.toLowerCase().endsWith(".wsp")){
			for (int p = 0; p < this.getPortCount(); p++){
				// Cuts the 4-character ".wsp" and adds the port number: "out.wsp" on a 2-port unit
				// gives out_1.wsp and out_2.wsp.
				String filename2 = filename.substring(0, filename.length() - 4)+"_"+(p+1)+".wsp";
				File f = new File(filename2);
				if (f.exists()) f.delete();
				try{
					if (f.createNewFile()) {
						FileWriter writer = new FileWriter(f);
						writer.write(this.getModelingFilters()[p].getUCFXString());
						writer.close();
					}
					else{
						logger.error("failed to create file, can't create file");
					}
				}
				catch(Throwable e){
					logger.error("Failed to saveState", e);
				}
			}
		}else{
			logger.error("failed to create file, wrong file ext");
		}
	}

	
	/**
	 * Other extensions are ignored without notice; a .wsp file is loaded through asyncLoadFilter,
	 * so it can be undone.
	 */
	public void loadState(String filepath){
		if (filepath.toLowerCase().endsWith(".wsp")){
			WSPFilter tempfilter = new WSPFilter(this.getStartFrequency(), this.getStopFrequency());
			tempfilter.loadWSPFile(filepath);
			asyncLoadFilter(tempfilter);		
		}
	}
	
	/**
	 * Counts one-second ticks between polls; -99999 keeps further ticks from starting a poll while
	 * one is running, and pollStatus resets it to 0 when done.
	 */
	private int fStatuspollingTick = 0;
	/**
	 * new String gives a distinct object, so this lock is never shared with an interned literal.
	 */
	private String fStatuspollingTickLock = new String("StatuspollingTickLock");

	/**
	 * Treats the unit as connected when the driver reports READY or APPLYING, or, with no driver,
	 * when reading the serial number through the bus returns 0.
	 */
	private void pollStatus(){
		StringBuffer sb = new StringBuffer();
		int rc = -1;
		if (fMibeVexDriver != null){
			try {
				rc = fMibeVexDriver.getStatus() == MibeVexStatus.READY || fMibeVexDriver.getStatus() == MibeVexStatus.APPLYING   ? 0 : -1;
			} catch (Throwable e) {
				logger.error("Failed to get remote status", e);
				rc = -1;
			}
		}else{
			rc = fMibeVexBus.readSNO(fname != null ? fname : fname_s, sb);
		}
		// && binds tighter than ||, so this fires only on a change: going offline from any other
		// state, or coming back from OFFLINE. The update runs on the Swing thread and also clears
		// the applied flag.
		if (fConnectionStatus != MibeVexStatus.OFFLINE && rc != 0 || fConnectionStatus == MibeVexStatus.OFFLINE &&  rc == 0) {
			final MibeVexStatus newstatus = rc == 0 ? MibeVexStatus.READY : MibeVexStatus.OFFLINE;
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					MibeVexDevice.this.setFilterApplied(false);
					MibeVexDevice.this.setConnectionStatus(newstatus);
				}
			});
		}
		synchronized(fStatuspollingTickLock){
			fStatuspollingTick = 0;
		}
	}
	
	/**
	 * Ticks 1 to 5 raise the counter to 5, and the sixth tick starts a poll on a background task.
	 * "cfgchg" is passed on to this device's listeners as FilterChangedEvent.
	 */
	public void onEvent(IEvent event){
		if (event.getId().equals(AppContext.EVENT_ONESEC)){
			synchronized(fStatuspollingTickLock){
				if (fStatuspollingTick >= 5){
					fStatuspollingTick = -99999;
					AppContext.getInstance().runTask(new ITask(){
						public void run() {
							pollStatus();
						}
					});	
				}else{
					fStatuspollingTick++;
				}
			}
		}
		else if (event.getId().equals("cfgchg")){
			fireEvent(new FilterChangedEvent());
		}
		
	}

	private boolean isSimulation(){
		return this.fDeviceId.endsWith("sim") || this.fDeviceId.endsWith("remote");
	}

	/**
	 * Lists only .wsconfig files directly in the config directory and keeps names where the serial
	 * number is not inside a longer number. A non-zero digit just before it or any digit just
	 * after it rejects the name, while leading zeros pass, so "SN001234" matches 1234 but
	 * "SN12345" does not. Only the first occurrence in each name is checked. One match is returned
	 * directly; several bring up a dialog, where cancelling gives null.
	 */
	String getMibeVexConfigFile(){
		String configdir = MibeVexConfiguration.getInstance().getWsconfigDir();
		Collection<File> files = FileUtils.listFiles(new File(configdir), new String[] { "wsconfig" }, false);
		List<File> candidates = new ArrayList<File>();
		for (File f : files) {
			String name = f.getName();
			String key = this.getSerialNumber();
			if (name.indexOf(key) >= 0) {
				int n = name.indexOf(key);
				if (n > 0 && Character.isDigit(name.charAt(n - 1)) && name.charAt(n - 1) != '0') {
					continue;
				}
				n += key.length();
				if (n < name.length() && Character.isDigit(name.charAt(n))) {
					continue;
				}
				candidates.add(f);
			}

		}
		if (candidates.size() == 0) {
			return null;
		} else if (candidates.size() == 1) {
			try {
				return candidates.get(0).getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (candidates.size() > 1) {
			ArrayList<String> optionlist = new ArrayList<String>();
			for (File f : candidates) {
				optionlist.add(f.getName());
			}
			Object[] options = optionlist.toArray();
			int n = JOptionPane.showOptionDialog(MainWindow.getInstance().getMainFrame(), "Multiple configuration file detected.  Please select one.",
					"Configuration selection", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if (n < 0) {
				return null;
			}

			try {
				return candidates.get(n).getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public IMibeVexDriver getMibeVexDriver(){
		return this.fMibeVexDriver;
	}
}
