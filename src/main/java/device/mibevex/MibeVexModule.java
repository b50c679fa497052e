/*
 * Finds MibeVex devices and turns them into application devices and views. doEnumerate merges
 * the bus listing with the simulated and remote ids gathered by onEvent. Only when no poll is
 * running, it hands that snapshot to pollDevices on an AppContext task. pollDevices calls
 * addMibeVexDevice for each id that is not yet in the context and has no matching wpconfig
 * file. That call either registers the device on the Swing thread or, once per id, downloads or
 * asks the user for its configuration. fDetectedWaveShapers doubles as the lock guarding both the
 * snapshot and fPollingStatus.
 */
package device.mibevex;

import device.mibevex.ui.AddMibeVexConfigDlg;
import device.mibevex.ui.DownloadConfigurationDlg;
import device.mibevex.ui.MibeVexMenu;
import device.mibevex.ui.MibeVexView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import module.system.ExplorerActionEvent;
import module.system.SystemModule;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.IDevice;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IModule;
import wavemanager.ITask;
import wavemanager.IView;
import wavemanager.msg.TimerTickEvent;

/**
 * MibeVexModule periodically checks for MibeVex devices, adds device objects to the
 * application context and presents them as views.
 * 
 * Following events are registered: "1sec", "exp", "wsp".
 * Every fifth timer tick, or when triggered, the bus is enumerated via doEnumerate().
 */

public class MibeVexModule implements IModule, IEventListener {
	private static Logger logger = LoggerFactory.getLogger("wspmod");

	/**
	 * Values of fPollingStatus: BUSY lasts from when doEnumerate schedules a poll until
	 * pollDevices finishes, so any enumeration in between is dropped.
	 */
	public static final int POLLING_IDLE = 0;
	public static final int POLLING_BUSY = 1;
	
	protected AppContext fAppContext = null;
	protected MibeVexBus fMibeVexBus = null;
	protected MibeVexMenu fMenuProvider = null;
	/**
	 * Set when a new simulated or remote id is added, so the next "1s" tick enumerates without
	 * waiting for a multiple of five.
	 */
	protected boolean fBusEnumTrigger = false;
	
	/**
	 * Ids the bus does not report: "<digits>sim" from simulation files and "<sno> remote" from
	 * remote connections, each added only once. The poll thread removes ids while the event thread
	 * adds them, so the list is synchronized.
	 */
	protected List<String> fSimulatedDevices = Collections.synchronizedList(new ArrayList<String>());
	protected ArrayList<String> fDetectedWaveShapers = new ArrayList<String>(); 
	/**
	 * Only remote ids get a driver here; for any other id getMibeVexDriver returns null.
	 */
	protected Map<String, IMibeVexDriver> fMibeVexDrivers = new HashMap<String, IMibeVexDriver>();
	
	protected int fPollingStatus = POLLING_IDLE;

	/**
	 * Set by every constructor call, so the last instance built wins; null until one is built.
	 */
	protected static MibeVexModule g_instance = null;
	
	public static MibeVexModule getInstance() {
		return g_instance;
	}
	
	public MibeVexModule() {
		fAppContext = AppContext.getInstance();
		fMibeVexBus = MibeVexBus.getInstance();
		fAppContext.registerEvent(AppContext.TOPIC_TIMER_ONESEC, this);
		fAppContext.registerEvent(SystemModule.TOPIC_EXPLORER, this);
		fAppContext.registerEvent(SystemModule.TOPIC_MIBEVEX, this);
		fMenuProvider = new MibeVexMenu(this);
		g_instance = this;
	}
	
	@Override
	public void onEvent(IEvent event) {
		// A tick count of 10 or 15 enumerates and 11 does not, unless a trigger is pending.
		if (event.getId().equals(AppContext.EVENT_ONESEC)) {
			if (((TimerTickEvent)event).getTicks()%5==0 || fBusEnumTrigger) {
				doEnumerate();
				fBusEnumTrigger = false;
			}
		} else if (event.getId().equals(SystemModule.EVENT_RUNSIMULATION)) {
			// The id is the first run of digits in the file name, so "ws1234_a5.sim" gives
			// "1234sim"; a name with no digits adds nothing, but the event is still marked
			// handled.
			ExplorerActionEvent actionEvent = (ExplorerActionEvent)event;
			String filename = actionEvent.getFile().getName();
			StringBuilder sb = new StringBuilder();
			char[] charr = filename.toCharArray(); 
			for(char ch : charr) {
				if (Character.isDigit(ch)) sb.append(ch);
				else if (sb.length()>0) break;
			}
			if (sb.length()>0) {
				String devid = sb.toString()+"sim";
				if (!fSimulatedDevices.contains(devid)) {
					fSimulatedDevices.add(devid);
					fBusEnumTrigger = true;
				}
			}
			actionEvent.setHandled(true);
		} else if (event.getId().equals(SystemModule.EVENT_ADDREMOTEWAVESHAPER)) {
			ConnectRemoteMibeVexEvent connectRemoteEvent = (ConnectRemoteMibeVexEvent)event;
			String sno = null;
			// If the serial number can't be read, the error is printed and sno stays null, so no
			// device is added.
			try {
				sno = connectRemoteEvent.getSNO();
			} catch (MibeVexException e) {
				e.printStackTrace();
			}
			
			if (sno!=null && sno.length()>0) {
				String devid = sno+" remote";
				if (!fSimulatedDevices.contains(devid)) {
					fSimulatedDevices.add(devid);
					// The driver is stored under the same id so addMibeVexDevice can hand it to
					// the new device.
					fMibeVexDrivers.put(devid, connectRemoteEvent.getRemoteDriver());
					fBusEnumTrigger = true;
				}
			}
		}
	}
	
	protected IMibeVexDriver getMibeVexDriver(String devid) {
		return fMibeVexDrivers.get(devid);
	}
	
	protected ArrayList<String> fPromptedWaveShapers = new ArrayList<String>();

	/**
	 * Does nothing if the id is already in the context. There are three outcomes: the config
	 * loaded, so the device is registered; the device was built but its config did not load, so
	 * the user is helped once per id; or the device was not built, so the id is dropped from the
	 * prompted and simulated lists.
	 */
	private void addMibeVexDevice(String devid) {
		if (fAppContext.getDevice(devid)==null) {
			boolean result = false;
			MibeVexDevice newdev = null;  
			try {
				newdev = new MibeVexDevice(devid, getMibeVexDriver(devid));
				result = newdev.loadConfiguration();
			} catch (Throwable e) {
				logger.error("create MibeVex failed", e);
			}
			
			if (result) {
				try {
					final MibeVexDevice _newdev = newdev;
					// invokeAndWait keeps this poll thread blocked until adding the device, adding
					// its view and calling start have all run on the Swing thread; exceptions
					// thrown there are logged below.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run () {
							
							// we can start to use it now
							fAppContext.addDevice(devid, _newdev);
							
							// present the MibeVex
							IView newview = new MibeVexView(devid);
							fAppContext.addView(devid, newview);
							
							_newdev.start();
						}
					});
				} catch (Throwable e) {
					logger.error("add MibeVex failed", e);
				}
			} else if (newdev != null) {
				// MibeVex config not loaded
				if (!fPromptedWaveShapers.contains(devid)) {
					
					final MibeVexDevice _newdev = newdev;
					// An embedded config of 10000 or more is downloaded from the device itself; a
					// smaller size goes straight to the user prompt.
					final int configsize = newdev.getEmbeddedConfigSize();
					
					boolean downloadrc = false;
					if (configsize>=10000) {
						logger.info("Downloading wsconfig for "+devid);
						SwingWorker<Boolean, Object> worker = new SwingWorker<Boolean, Object>() {
							DownloadConfigurationDlg downloadDlg = null;
							@Override
							public Boolean doInBackground() throws Exception {
								// The progress dialog is created on the Swing thread before the
								// download starts; done() waits for this field to be set before
								// closing the dialog.
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										downloadDlg = new DownloadConfigurationDlg();
										downloadDlg.show();
									}
								});
								logger.info("Start Downloading");
								boolean rc = _newdev.downloadConfiguration(configsize);
								logger.info("End Downloading");
								return rc;
							}
							
							public void done() {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										while (downloadDlg==null)
											try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
										downloadDlg.close();
									}
								});
							}
						};
						worker.execute();
						try {
							// get() blocks this poll thread until the download finishes; a failure
							// or exception leaves downloadrc false, which falls through to the
							// prompt.
							downloadrc = worker.get().booleanValue();
						} 
						catch (Throwable e) {
							logger.error("Failed to download wsconfig", e);
						}
					}
					
					if (!downloadrc) {
						String[] selectionValues = {"Load Configuration", "Later"};
						// The returned index equals YES_OPTION (0) only for "Load Configuration";
						// "Later" gives 1 and closing the dialog gives CLOSED_OPTION.
						int response = JOptionPane.showOptionDialog(null, 
								"MibeVex detected SNO="+devid+"\nPlease load MibeVex configuration",
								"MibeVex detected",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.INFORMATION_MESSAGE,
								null,
								selectionValues,
								selectionValues[0]);
						if (response==JOptionPane.YES_OPTION) {
							new AddMibeVexConfigDlg(AppContext.getInstance().getMainWinow().getMainFrame()).show();
						}
					}
					
					// Recorded whatever the outcome, so later polls retry construction and loading
					// but never prompt or download again for this id.
					fPromptedWaveShapers.add(devid);
				}
			} else {
				// Reached only when the MibeVexDevice constructor threw; removing the id from
				// fSimulatedDevices stops doEnumerate from offering it again, while a bus id comes
				// back with the next bus listing.
				if (fPromptedWaveShapers.contains(devid)) 
					fPromptedWaveShapers.remove(devid);
				if (fSimulatedDevices.contains(devid))
					fSimulatedDevices.remove(devid);
			}
		}
	}
	
	public void pollDevices() {
		try {
			ArrayList<String> wslist = new ArrayList<String>();
			// Snapshot taken under the lock so the iteration below works on a stable copy.
			synchronized (fDetectedWaveShapers) {
				wslist.addAll(fDetectedWaveShapers);
			}
			for (String id:wslist) {
				IDevice dev = fAppContext.getDevice(id);
				if (dev==null) {
					try {
						boolean haswpconfig = false;
						String configdir = MibeVexConfiguration.getInstance().getWsconfigDir();
						// Any file with the wpconfig extension whose name contains the id causes
						// the id to be skipped; the match is a substring, so "123" also matches
						// "ws1234.wpconfig".
						Collection<File> files = FileUtils.listFiles(new File(configdir), new String[]{"wpconfig"}, false);
						for(File f:files) {
							String name = f.getName();
							String key = id;
							if (name.indexOf(key)>=0) {
								haswpconfig = true;
							}
						}
						if (!haswpconfig)
							addMibeVexDevice(id);
					} catch (Throwable e) {
						logger.error("add MibeVex failed", e);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// Reached after any exception, since the outer catch takes every Throwable, so a failed
		// poll never leaves the status stuck at BUSY.
		synchronized (fDetectedWaveShapers) {
			fPollingStatus = POLLING_IDLE;
		}
	}
	
	public void doEnumerate() {
		// The bus is listed even while a poll is running; in that case the result is discarded.
		ArrayList<String> wslist = fMibeVexBus.listWaveShapers();
		synchronized (fDetectedWaveShapers) {
			if (fPollingStatus==POLLING_IDLE) {
				fDetectedWaveShapers.clear();
				fDetectedWaveShapers.addAll(wslist);
				fDetectedWaveShapers.addAll(fSimulatedDevices);
				fPollingStatus = POLLING_BUSY;
				AppContext.getInstance().runTask(new ITask() {
					public void run() {
						pollDevices();
					}
				});
			}
		}
	}
	
	// figure out the wsconfig file name
	String getMibeVexConfigFile(String key) {
		// Returns the canonical path of the first wsconfig file, in listFiles order, whose name
		// contains key; "1234" also matches "ws12345.wsconfig". An IOException on one match moves
		// on to the next, and the method returns null if nothing matches.
		String configdir = MibeVexConfiguration.getInstance().getWsconfigDir();
		Collection<File> files = FileUtils.listFiles(new File(configdir), new String[]{"wsconfig"}, false);
		for(File f:files) {
			String name = f.getName();
			if (name.indexOf(key)>=0) {
				try { return f.getCanonicalPath(); } catch (IOException e) { e.printStackTrace(); }
			}
		}		
		return null;
	}
}
