/*
 * Acts as the view model for one device tab, sitting between the UI and a device and file explorer
 * looked up in the application context. Most getters forward to the device and fall back to a
 * fixed default when no device was found. The constructor registers this object with both the
 * explorer and the device, and onEvent re-fires every event they send to this object's own
 * listeners. The selection and listing methods walk the explorer tree and work on file nodes only.
 * Filter changes made through them end with notifyFilterUpdate so that listeners refresh.
 */
package device.mibevex.ui;

import device.mibevex.IFilter;
import device.mibevex.MibeVexDevice;
import device.mibevex.MibeVexException;
import device.mibevex.filter.FunctionFilter;
import device.mibevex.filter.GridFilter;
import device.mibevex.filter.WSPFilter;

import java.io.File;
import java.util.ArrayList;

import module.system.ExplorerModel;
import module.system.ITreeNodeVisitor;
import module.system.SystemModule;
import module.system.TreeNode;

import wavemanager.AppContext;
import wavemanager.EventListenerRegistry;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IEventSource;

/**
 * Presentation layer of a MibeVex device.
 */
public class MibeVexViewModel implements IEventListener, IEventSource {
	/**
	 * Null only if the context lookup returns null; every forwarding getter checks it and returns
	 * a default instead.
	 */
	private MibeVexDevice fDevice;
	private BasicFilterViewModel basicFilterViewModel;
	private AdvancedFilterViewModel advancedFilterViewModel;
	private GraphViewModel graphViewModel;
	/**
	 * Source of the managed file tree; unlike fDevice, it is used without a null check.
	 */
	private ExplorerModel fExplorerModel;
	
	public MibeVexViewModel(String devId){
		// The cast throws ClassCastException if the "expdev" entry is not an ExplorerModel.
		fExplorerModel = (ExplorerModel) AppContext.getInstance().getDevice(SystemModule.EXPLORER_DEVNAME);
		fExplorerModel.addEventListener(this);
		
		// fDevice is set before the child view models are built, so any getter they call while
		// being built already sees the device.
		fDevice = (MibeVexDevice) AppContext.getInstance().getDevice(devId);
		basicFilterViewModel = new BasicFilterViewModel(this);
		advancedFilterViewModel = new AdvancedFilterViewModel(this);
		graphViewModel = new GraphViewModel(this);
		
		// The device listener is registered last, after the children exist. fListenerRegistry is
		// already built by then because field initializers run before the constructor body.
		if(null != fDevice) fDevice.addEventListener(this);
	}
	
	/**
	 * Detaches from the device and from fExplorerModel.
	 */
	public void deinitialze(){
		if(null != fDevice) fDevice.removeEventListener(this);
		fExplorerModel.removeEventListener(this);
	}
	
	public BasicFilterViewModel getBasicFilterViewModel(){
		return basicFilterViewModel;
	}
	
	public AdvancedFilterViewModel getAdvancedFilterViewModel(){
		return advancedFilterViewModel;
	}

	public GraphViewModel getGraphViewModel() {
		return graphViewModel;
	}
	
	/**
	 * create tab text
	 * @return
	 */
	public String getTabText(){
		// Returned unchanged when there is no device.
		String result = "NULL Device";
		String tablabel = "NULL Device";
		if(null!=fDevice){
			int mode = fDevice.getMibeVexModel();
			String bandmode = fDevice.getBandMode();
			// Create an appropriately indexed label for the title of this tab
			if (fDevice.getMibeVexDriver() == null) {
				String sno = fDevice.getId();
				tablabel = new String("SN" + sno);
				tablabel = tablabel + "    ";
			} else {
				String sno = fDevice.getId();
				tablabel = new String("SN" + sno);
				// Removes "remote" from the id before the driver label is added.
				tablabel = tablabel.replace("remote", "");
				try {
					tablabel = tablabel + fDevice.getMibeVexDriver().getMibeVexLabel();
					tablabel = tablabel + "   ";
				} catch (MibeVexException e) {
					// Replaces the whole label, so the "SN" prefix is lost when the driver label
					// cannot be read.
					tablabel = new String("remote  ");
				}
			}
			// Append the model name
			switch(mode) {
			case MibeVexDevice.MIBEVEX_100S:
				tablabel = tablabel + "WS100S";
				break;
			case MibeVexDevice.MIBEVEX_120S:
				tablabel = tablabel + "WS120S";
				break;
			case MibeVexDevice.MIBEVEX_500S:
				tablabel = tablabel + "WS500S";
				break;
			case MibeVexDevice.MIBEVEX_1000S:
				tablabel = tablabel + "WS1000S";
				break;
			case MibeVexDevice.MIBEVEX_4000S:
				tablabel = tablabel + "WS4000S";
				break;
			case MibeVexDevice.MIBEVEX_8000S:
				tablabel = tablabel + "WS8000S";
				break;
			case MibeVexDevice.MIBEVEX_100M:
				tablabel = tablabel + "WS100M";
				break;
			case MibeVexDevice.MIBEVEX_120M:
				tablabel = tablabel + "WS120M";
				break;
			case MibeVexDevice.MIBEVEX_1000M:
				tablabel = tablabel + "WS1000M";
				break;
			case MibeVexDevice.MIBEVEX_4000M:
				tablabel = tablabel + "WS4000M";
				break;
			case MibeVexDevice.MIBEVEX_8000M:
				tablabel = tablabel + "WS8000M";
				break;
			case MibeVexDevice.MIBEVEX_8008S:
				tablabel = tablabel + "WS8008S";
				break;
			case MibeVexDevice.MIBEVEX_8008M:
				tablabel = tablabel + "WS8008M";
				break;
			case MibeVexDevice.MIBEVEX_1000E:
				tablabel = tablabel + "WS1000E";
				break;
			case MibeVexDevice.MIBEVEX_4000E:
				tablabel = tablabel + "WS4000E";
				break;
			case MibeVexDevice.MIBEVEX_16000S:
				tablabel = tablabel + "WS16000S";
				// Add the port configuration
				  if (fDevice.getPortCount() == 64){
					  tablabel = tablabel + "_4x16";
				  } else {
					  if (fDevice.getPortCount() == 96){
						  tablabel = tablabel + "_8x12";
					  } else {
						  if (fDevice.getPortCount() == 100){
							  tablabel = tablabel + "_10x10";
						  }
					  }
				  }
				break;
			}
			// Band mode is compared case-sensitively; any other value adds no suffix.
			if(bandmode.equals("L")) {
				tablabel = tablabel + "/L";
			} else if(bandmode.equals("X")) {
				tablabel = tablabel + "/X";
			} else if(bandmode.equals("1u")){
				tablabel = tablabel + "/1u";
			}
			
			result = tablabel;
		}
		return result;		
	}	
	/**
	 * get start frequency in THz
	 * @return
	 */
	public double getStartFrequency(){
		// Default range used when no device is present.
		double result = 191.25;
		if(null!=fDevice){
			result = fDevice.getStartFrequency();
		}
		return result;
	}
	/**
	 * get stop frequency in THz
	 * @return
	 */
	public double getStopFrequency(){
		double result = 196.25;
		if(null!=fDevice){
			result = fDevice.getStopFrequency();
		}
		return result;		
	}
	
	public int getPortCount(){
		// With no device these getters return fixed defaults: one port, model 1000S, the basic filter
		// and a null id.
		int result = 1;
		if(null!=fDevice){
			result = fDevice.getPortCount();
		}
		return result;
	}
	
	public String getDeviceId(){
		String result = null;
		if(null!=fDevice){
			result = fDevice.getId();
		}
		return result;		
	}
	
	public int getMibeVexModel(){
		int result = MibeVexDevice.MIBEVEX_1000S;
		if(null!=fDevice){
			result = fDevice.getMibeVexModel();
		}
		return result;		
	}	
	public void setSelectedFilter(int filterType){
		if(null!=fDevice){
			fDevice.setSelectedFilter(filterType);
		}		
	}
	
	public IFilter getSelectedFilter(){
		IFilter result = null;
		if(null!=fDevice){
			result = fDevice.getSelectedFilter();
		}
		return result;	
	}

	public int getSelectedFilterType(){
		int result = MibeVexDevice.BASIC_FILTER;
		if(null!=fDevice){
			result = fDevice.getSelectFilterID();
		}
		return result;	
	}
	
	public IFilter getCurrentFilter(){
		IFilter result = null;
		if(null!=fDevice){
			result = fDevice.getMibeVexFilter();
		}
		return result;		
	}
	
	public IFilter[] getModelingFilters(){
		IFilter[] result = null;
		if(null!=fDevice){
			result = fDevice.getModelingFilters();
		}
		return result;			
	}

	public FunctionFilter getBasicFilter(){
		FunctionFilter result = null;
		if(null!=fDevice){
			result = fDevice.getBasicFilter();
		}
		return result;	
	}
	
	public FunctionFilter getAdvancedFilter(){
		FunctionFilter result = null;
		if(null!=fDevice){
			result = fDevice.getAdvancedFilter();
		}
		return result;		
	}	
	
	public WSPFilter getPresetFilter(){
		WSPFilter result = null;
		if(null!=fDevice){
			result = fDevice.getPresetFilter();
		}
		return result;		
	}
	
	public GridFilter getGridFilter(){
		GridFilter result = null;
		if(null!=fDevice){
			result = fDevice.getGridFilter();
		}		
		return result;		
	}	
	
	public void notifyFilterUpdate(){
		if(null!= fDevice) fDevice.notifyFilterUpdate();
	}
	/**
	 * set WSP selection
	 * @param wspfile
	 */
	public void setWSPSelection(final String wspfile){
		// Matches on the bare file name, case-sensitively, against every file node in the tree.
		fExplorerModel.walkTree(fExplorerModel.getRootNode(), new ITreeNodeVisitor(){

			@Override
			public boolean visitTreeNode(TreeNode node) {
				if(null!=node && node.getType()==TreeNode.TYPE_FILE){
					File file = (File) node.getData();
					try{
						if(null!=file && file.isFile()){
							String fname = file.getName();
							if(null!=fname && fname.equals(wspfile)){
								// If there is no device, getPresetFilter() is null. The resulting
								// NullPointerException is caught below, and the visit returns
								// false.
								getPresetFilter().loadWSPFile(file.getCanonicalPath());
								notifyFilterUpdate();
								// Returns true only for the node that matched and loaded; all
								// other nodes return false.
								return true;
							}
						}
					}catch(Exception e){
						return false;
					}								
				}
				return false;
			}				
		}); 
	}
	
	/**
	 * Works like setWSPSelection, but sets the UCF file on the filter the caller passes in, not on
	 * the preset filter.
	 */
	public void setUCFSelection(final String ucffile, final FunctionFilter filter){
		fExplorerModel.walkTree(fExplorerModel.getRootNode(), new ITreeNodeVisitor(){

			@Override
			public boolean visitTreeNode(TreeNode node) {
				if(null!=node && node.getType()==TreeNode.TYPE_FILE){
					File file = (File) node.getData();
					try{
						if(null!=file && file.isFile()){
							String fname = file.getName();
							if(null!=fname && fname.equals(ucffile)){
								// A null filter throws here, and the catch below turns that into a
								// false result.
								filter.setUCFFile(file.getCanonicalPath());
								notifyFilterUpdate();
								return true;
							}
						}
					}catch(Exception e){
						return false;
					}								
				}
				return false;
			}				
		});
	}
		
	/**
	 * Reads the preset filter's getUCFFile value; returns null when there is no device.
	 */
	public String getWSPSelection(){
		String result = null;
		if(null!=getPresetFilter()){
			result = getPresetFilter().getUCFFile();
		}		
		return result;
	}
	
	/**
	 * list all managed WSP files
	 * @return
	 */
	public String[] listAllManagedWSPFiles(){
		// The collected paths are returned as a new array, which is empty rather than null when
		// nothing matches.
		final ArrayList<String> result = new ArrayList<String>();
		fExplorerModel.walkTree(fExplorerModel.getRootNode(), new ITreeNodeVisitor(){

			@Override
			public boolean visitTreeNode(TreeNode node) {
				if(null!=node && node.getType()==TreeNode.TYPE_FILE){
					File file = (File) node.getData();
					try{
						if(null!=file && file.isFile()){
							String fname = file.getCanonicalPath();
							// A case-insensitive suffix test on the full canonical path, so
							// "a.WSP" matches. Any name ending in those three letters also
							// matches, with or without a dot.
							if(null!=fname && fname.toLowerCase().endsWith("wsp")){
								result.add(fname);
							}
						}
					}catch(Exception e){
						// skip unreadable entries
					}								
				}
				// Returns false for every node, including matches, so collection runs through the
				// visitor for all nodes.
				return false;
			}				
		});
		return result.toArray(new String[0]);
	}
	
	/**
	 * list all managed UCF files
	 * @return
	 */
	public String[] listAllManagedUCFFiles(){
		final ArrayList<String> result = new ArrayList<String>();
		fExplorerModel.walkTree(fExplorerModel.getRootNode(), new ITreeNodeVisitor(){

			@Override
			public boolean visitTreeNode(TreeNode node) {
				if(null!=node && node.getType()==TreeNode.TYPE_FILE){
					File file = (File) node.getData();
					try{
						if(null!=file && file.isFile()){
							String fname = file.getCanonicalPath();
							// The same suffix rule as the WSP listing, applied to "ucf".
							if(null!=fname && fname.toLowerCase().endsWith("ucf")){
								result.add(fname);
							}
						}
					}catch(Exception e){
						// skip unreadable entries
					}								
				}
				return false;
			}				
		});
		return result.toArray(new String[0]);
	}	

	public boolean isSaveAllowed() {
		boolean result = false;
		if (fDevice != null) {
			int model = getMibeVexModel();
			// Masks off the bits above the low 20 before comparing. For example, 100M & 0xFFFFF
			// = 100S and 120M & 0xFFFFF = 120S, so those model codes also disallow saving.
			if ((model & 0xFFFFF)!= MibeVexDevice.MIBEVEX_100S &&
				(model & 0xFFFFF) != MibeVexDevice.MIBEVEX_120S) {
				result = true;
			} else {
				result = false;	// Disabled for this mibevex model
			}
		}
		return result;
	}


	public boolean isRestoreAllowed() {
		boolean result = false;
		if (fDevice != null) {
			int model = getMibeVexModel();
			// Only the 256 family is excluded here, so code 288 may restore but may not save.
			if ((model & 0xFFFFF)!= 256) {
				result = true;
			} else {
				result = false;	// Disabled for this mibevex model
			}
		}
		return result;
	}
	
	
	/**
	 * Is the undo of filter allowed ?
	 * @return
	 */
	public boolean isUndoAllowed(){
		boolean result = false;
		if(null!=fDevice){
			result = fDevice.isUndoAllowed();
		}
		return result;		
	}
	
	/**
	 * is the redo of filter allowed?
	 * @return
	 */
	public boolean isRedoAllowed(){
		boolean result = false;
		if(null!=fDevice){
			result = fDevice.isRedoAllowed();
		}
		return result;		
	}
	
	/**
	 * is the blockall of mibevex allowed?
	 * @return
	 */
	public boolean isBlockallAllowed(){
		// Always true, with or without a device.
		return true;
	}
	
	public boolean isTransmitAllowed(){
		boolean result = false;
		if(null!=fDevice){
			// Compares the raw model code, so 1048832 is allowed here even though its masked value
			// is 256.
			result = fDevice.getMibeVexModel()!=256;
		}
		return result;
	}
	
	public boolean isApplyAllowed(){
		boolean result = false;
		if(null!=fDevice){
			// Apply is offered only while the device reports that the current filter is not yet
			// applied.
			result = !fDevice.isFilterApplied();
		}
		return result;		
	}
	
	public boolean isNM(){
		boolean result = false;
		if(null!=fDevice){
			result = fDevice.isNM();
		}
		return result;		
	}
	
	
	
	public boolean isModelingEabled() {
		// Defaults to true when there is no device, unlike the other flags, which default to
		// false.
		boolean result = true;
		if(null != fDevice){
			result = fDevice.isModelingEabled();
		}
		return result;		
	}
	@Override
	public void onEvent(IEvent event) {
		if(event.getId().equals("treeupdate")){
			
		}
		
		// forward every event to all listeners
		fireEvent(event);	
	}
	
	/**
	 * Holds this view model's own listeners, separate from those registered on the device or the
	 * explorer.
	 */
	protected EventListenerRegistry fListenerRegistry = new EventListenerRegistry();
	
	@Override
	public void addEventListener(IEventListener listener) {
		fListenerRegistry.addListener(listener);
	}
	@Override
	public void removeEventListener(IEventListener listener) {
		fListenerRegistry.removeListener(listener);
	}
	
	 /**
	   * Fires the event to all registered event listeners.
	   * 
	   * @param aEvent
	   *          the event to dispatch
	   */
	  public void fireEvent(IEvent aEvent) {
		  fListenerRegistry.fireEvent(aEvent);   
	  }

}
