/*
 * Acts as the application-wide singleton that owns shared state and the publish/subscribe bus.
 * Construction configures logging and creates the main window and the modules, which register
 * their listeners during their own constructors. It starts the one-second timer and then posts
 * "init0" to "init9" and "start" on the system topic. Modules use this to stage their setup. Views
 * and devices are kept in one ordered directory under "view/" and "dev/" key prefixes. Events are
 * delivered on the poster's thread through a per-topic EventListenerRegistry. Commands run right
 * away on the caller's thread, and tasks run on a fixed thread pool.
 */
package wavemanager;

import device.mibevex.MibeVexConfiguration;
import device.mibevex.MibeVexModule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import module.system.SystemModule;
import module.texteditor.TextEditorModule;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import wavemanager.ui.MainWindow;

public class AppContext implements IEventListener {
	public static final String MAIN_WINDOW = "mw";
	public static final String DEVICE_ROOT = "dev";
	public static final String VIEW_ROOT = "view";

	public static final String TOPIC_TIMER_ONESEC = "1sec";

	public static final String TOPIC_SYSTEM = "sys";
	public static final String TOPIC_ENUM = "enum";
	public static final String TOPIC_VIEWSELECTION = "viewsel";
	public static final String TOPIC_MIBEVEX_MODULE = "wspmodule";
	public static final String TOPIC_TEXTEDITOR_MODULE = "texteditor";

	public static final String EVENT_ONESEC = "1s";
	public static final String EVENT_INIT = "init";
	public static final String EVENT_START = "start";
	public static final String EVENT_SHUTDOWN = "shutdown";
	public static final String EVENT_VIEWSELECTION = "viewsel";
	public static final String EVENT_DEVICEADDED = "devadded";
	public static final String EVENT_VIEWADDED = "viewadded";
	public static final String EVENT_VIEWREMOVED = "viewremoved";

	private static Logger logger = LoggerFactory.getLogger("ctx");

	private static AppContext g_instance;

	/**
	 * Created on first call. The constructor itself sets g_instance before it builds the modules.
	 */
	public static AppContext getInstance() {
		if (g_instance == null)
			g_instance = new AppContext();
		return g_instance;
	}

	/**
	 * Keys are "mw" for the main window, or "dev/<id>" and "view/<id>". Insertion order is kept,
	 * so the list methods return entries in the order they were added.
	 */
	private LinkedHashMap<String, Object> fDirectory = new LinkedHashMap<String, Object>();
	private HashMap<String, EventListenerRegistry> fTopicRegistry = new HashMap<String, EventListenerRegistry>();
	private SystemTimer fTimer;
	ExecutorService fExePool;

	private AppContext() {
		// This must come before initialze. The modules created there call getInstance, and without
		// this they would start a second, recursive construction.
		AppContext.g_instance = this;
		loadlog4jconfig();
		initialze();
		// These ten numbered init phases let listeners order their setup. For example,
		// TextEditorMenu builds its widgets on "init3", after the main window exists.
		for (int i = 0; i < 10; i++)
			postEvent(TOPIC_SYSTEM, new SimpleEvent(EVENT_INIT + i));
		postEvent(TOPIC_SYSTEM, new SimpleEvent(EVENT_START));
	}

	private void loadlog4jconfig() {
		String appdir = MibeVexConfiguration.getInstance().getApplicationDataDirectory();
		var root = org.apache.log4j.Logger.getRootLogger();
		// Logging is set up only if no appender is configured yet. A log4j.xml in the application
		// data directory takes priority; if it is missing or fails to load, the built-in
		// configuration below is used.
		if (!root.getAllAppenders().hasMoreElements()) {
			// look for external file
			var logconfig = new File(appdir + File.separator + "log4j.xml");
			if (logconfig.exists())
				try {
					DOMConfigurator.configure(logconfig.getAbsolutePath());
					return;
				}catch(Throwable e) {
					e.printStackTrace();
				}
			
			try {
				String logfile = "wm.log";
				if (appdir != null && appdir.length() > 0) {
					try {
						// If the data directory exists, the log goes there. Otherwise "wm.log" is
						// relative to the working directory.
						if (new File(appdir).isDirectory())
							logfile = appdir + File.separator + logfile;
						// Backslashes are doubled before the path goes into the XML parameter, so
						// C:\data\wm.log is written as C:\\data\\wm.log.
						logfile = logfile.replace("\\", "\\\\");
					} catch (Throwable e) {
					}
				}
				// The built-in setup defines a console appender but attaches only the rolling file
				// appender at info level. The file is appended to and rolls at 3000 KB.
				var defaultCONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
						+ "    <appender name=\"stdout\" class=\"org.apache.log4j.ConsoleAppender\">"
						+ "        <layout class=\"org.apache.log4j.PatternLayout\">"
						+ "            <param name=\"ConversionPattern\""
						+ "                value=\"%d{HH:mm:ss.SSS} %20t %5p %c{1} - %m%n\" />"
						+ "        </layout>" + "    </appender>"
						+ "    <appender name=\"rolling\" class=\"org.apache.log4j.RollingFileAppender\">"
						+ "\t\t<param name=\"File\"   value=\"" + logfile + "\" />"
						+ "\t\t<param name=\"Append\" value=\"true\" /> " + "\t\t<param name=\"MaxFileSize\" value=\"3000KB\" /> "
						+ "\t\t<layout class=\"org.apache.log4j.PatternLayout\">"
						+ "\t\t\t<param name=\"ConversionPattern\"" + "                 value=\"%d{HH:mm:ss.SSS} %20t %5p %c{1} - %m%n\" />"
						+ "\t    </layout>" + "    </appender> " + "    <root>" + "        <level value=\"info\" />"
						+ "        <!--appender-ref ref=\"stdout\" /-->" + "        <appender-ref ref=\"rolling\" />" + "    </root>"
						+ "</log4j:configuration>";
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(new ByteArrayInputStream(defaultCONFIG.getBytes()));
				DOMConfigurator.configure(doc.getDocumentElement());
				logger.info("Log to " + logfile);
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void initialze() {
		fExePool = Executors.newFixedThreadPool(16);
		fDirectory.put(MAIN_WINDOW, MainWindow.getInstance());
		new SystemModule();
		new MibeVexModule();
		new TextEditorModule();
		fTimer = new SystemTimer();
		// AppContext receives the ticks itself and passes them on through onEvent.
		fTimer.startOneSecTimer(this);
	}

	public MainWindow getMainWinow() {
		return (MainWindow) fDirectory.get(MAIN_WINDOW);
	}

	public IDevice getDevice(String devId) {
		// For example, getDevice("ws1") looks up "dev/ws1". It returns null if no such device is
		// registered.
		return (IDevice) fDirectory.get(DEVICE_ROOT + "/" + devId);
	}

	public void addDevice(String devId, IDevice dev) {
		fDirectory.put(DEVICE_ROOT + "/" + devId, dev);
		postEvent(TOPIC_SYSTEM, new SimpleEvent(EVENT_DEVICEADDED));
	}

	public ArrayList<IDevice> listDevices() {
		var list = new ArrayList<IDevice>(32);
		synchronized (fDirectory) {
			for (var e : fDirectory.entrySet()) {
				if (e.getValue() instanceof IDevice)
					list.add((IDevice) e.getValue());
			}
		}
		return list;
	}

	public IView getView(String viewId) {
		return (IView) fDirectory.get(VIEW_ROOT + "/" + viewId);
	}

	/**
	 * Views are announced only as a bare "viewadded" system event. The id is not part of the
	 * event.
	 */
	public void addView(String viewId, IView view) {
		fDirectory.put(VIEW_ROOT + "/" + viewId, view);
		postEvent(TOPIC_SYSTEM, new SimpleEvent(EVENT_VIEWADDED));
	}

	public void removeView(String viewId) {
		fDirectory.remove(VIEW_ROOT + "/" + viewId);
		postEvent(TOPIC_SYSTEM, new SimpleEvent(EVENT_VIEWREMOVED));
	}

	public ArrayList<IView> listViews() {
		var list = new ArrayList<IView>(32);
		synchronized (fDirectory) {
			for (var e : fDirectory.entrySet()) {
				if (e.getValue() instanceof IView)
					list.add((IView) e.getValue());
			}
		}
		return list;
	}

	/**
	 * Runs synchronously on the caller's thread. The command's class name is logged first.
	 */
	public void handleCommand(ICommand command) {
		logger.info("handle command :" + command.getClass().getSimpleName());
		command.execute();
	}

	public void runTask(ITask task) {
		// Tasks share a pool of 16 threads, so a 17th concurrent task waits in the queue.
		fExePool.execute(new Runnable() {
			@Override
			public void run() {
				task.run();
			}
		});
	}

	public void postEvent(String topic, IEvent event) {
		var eventreg = fTopicRegistry.get(topic);
		// One-second ticks are logged at trace level so that they do not fill the info log.
		if (EVENT_ONESEC.equals(event.getId()))
			logger.trace("event " + topic + ":" + event.getId());
		else
			logger.info("event " + topic + ":" + event.getId());
		// Posting to a topic that has no listeners is only logged. Listeners run on the posting
		// thread, and the timer posts from its own thread.
		if (eventreg != null)
			eventreg.fireEvent(event);
	}

	public void registerEvent(String topic, IEventListener listener) {
		var eventreg = fTopicRegistry.get(topic);
		if (eventreg == null) {
			eventreg = new EventListenerRegistry();
			fTopicRegistry.put(topic, eventreg);
		}
		eventreg.addListener(listener);
	}

	public void deregisterEvent(String topic, IEventListener listener) {
		var eventreg = fTopicRegistry.get(topic);
		if (eventreg != null)
			eventreg.removeListener(listener);
	}

	@Override
	public void onEvent(IEvent event) {
		// Ticks from SystemTimer are passed on to the one-second topic, so subscribers receive the
		// same TimerTickEvent.
		if (event.getId().equals(EVENT_ONESEC)) {
			postEvent(TOPIC_TIMER_ONESEC, event);
		}
	}

	public void shutdown() {
		var frame = getMainWinow().getMainFrame();
		// A minimized frame is not used as the dialog's parent.
		int choice = JOptionPane.showOptionDialog(frame.getState() == JFrame.ICONIFIED ? null : frame,
				"Are you sure that you want to quit the software?", "WaveManager", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null,
				new String[] { "Yes", "No" }, "Yes");

		if (choice == JOptionPane.YES_OPTION) {
			// Listeners see the shutdown event before the process exits. Choosing "No" or closing
			// the dialog leaves the application running.
			postEvent(AppContext.TOPIC_SYSTEM, new SimpleEvent(AppContext.EVENT_SHUTDOWN));
			System.exit(0);
		}
	}

	protected String applicationHomePath = null;

	public String getApplicationHomePath() {
		// Resolved once to the canonical working directory. If that fails, "." is kept.
		if (applicationHomePath == null) {
			synchronized (this) {
				try {
					var currentdir = new File(".");
					applicationHomePath = currentdir.getCanonicalPath();
				} catch (Throwable e) {
					logger.warn(e.getMessage(), e);
					applicationHomePath = ".";
				}
				logger.info("Set home path to " + applicationHomePath);
			}
		}
		return applicationHomePath;
	}
}
