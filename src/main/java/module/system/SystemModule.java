/*
 * Registers the system module's parts with the shared AppContext: a plain SystemDevice and the
 * ExplorerModel as devices, the ExplorerView as a view, and the SystemMenu, which subscribes
 * itself to events. The string constants are the device ids, topics and event ids that the
 * explorer uses when it posts events.
 */
package module.system;

import module.system.ui.ExplorerView;
import module.system.ui.SystemMenu;

import wavemanager.AppContext;
import wavemanager.IDevice;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IModule;
import wavemanager.IView;

public class SystemModule implements IModule, IEventListener {
	/**
	 * ExplorerModel skips both of these device ids when it lists devices into the tree.
	 */
	public static final String SYSTEM_DEVNAME = "sysdev";
	public static final String EXPLORER_DEVNAME = "expdev";

	public static final String TOPIC_EXPLORER = "exp";
	public static final String TOPIC_MIBEVEX = "wsp";
	public static final String EVENT_FILEACTION = "fileact";
	public static final String EVENT_RUNSIMULATION = "runsim";
	public static final String EVENT_ADDREMOTEWAVESHAPER = "addremote";

	private AppContext fAppContext;

	public SystemModule() {
		fAppContext = AppContext.getInstance();

		IDevice dev = new SystemDevice(SYSTEM_DEVNAME);
		fAppContext.addDevice(SYSTEM_DEVNAME, dev);
		
		dev = new ExplorerModel();
		fAppContext.addDevice(EXPLORER_DEVNAME, dev);
		
		IView view = new ExplorerView(EXPLORER_DEVNAME);
        fAppContext.addView(EXPLORER_DEVNAME, view);

        // No reference is kept; the menu works through the event registrations made in its own
        // constructor.
        new SystemMenu(this);
	}

	public void onEvent(IEvent event) {
	}
}
