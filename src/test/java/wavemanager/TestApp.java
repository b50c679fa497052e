/*
 * Test helper: starts the program once per test run as main does, in a fresh data folder
 * (WAVEMANAGER_APPDATA, set by the build), and answers modal dialogs.
 */
package wavemanager;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

import device.mibevex.ApplyFilterCmd;
import device.mibevex.MibeVexConfiguration;
import device.mibevex.MibeVexDevice;
import device.mibevex.MibeVexStatus;
import device.mibevex.StatusChangedEvent;
import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;
import module.system.ExplorerModel;
import module.system.SystemModule;
import module.system.TreeNode;

public class TestApp {
	private static boolean started = false;

	/** Title of the prompt the first enumeration shows for the attached unit with a small configuration. */
	public static String detectedPrompt;

	public static synchronized AppContext start() throws Exception {
		if (!started) {
			FileUtils.deleteDirectory(new File(System.getenv("WAVEMANAGER_APPDATA")));
			File globalConfig = new File("waveshaperglobalconfig.xml");
			FileUtils.copyFile(new File("stubs/remote/waveshaperglobalconfig.xml"), globalConfig);
			globalConfig.deleteOnExit();
			MibeVexConfiguration.getInstance().setAllowUpdateCheck("no");
			new WaveManagerApp().start();
			started = true;
			detectedPrompt = answerDialog("Later");
		}
		return AppContext.getInstance();
	}

	/** Runs Run Simulation on the data folder's .wsconfig of this name and returns the device it adds. */
	public static MibeVexDevice runSimulation(String wsconfigName, String devId) throws Exception {
		AppContext context = start();
		ExplorerModel explorer = (ExplorerModel) context.getDevice(SystemModule.EXPLORER_DEVNAME);
		TreeNode node = explorerNode(wsconfigName);
		if (context.getDevice(devId) == null)
			SwingUtilities.invokeAndWait(() -> explorer.performNodeAction(node, explorer.getContextMenuList(node).get(0)));
		return deviceWithView(devId);
	}

	/** Runs Run Simulation on a configuration, written to the data folder, of a unit with this many ports. */
	public static MibeVexDevice runSimulationWithPorts(int ports) throws Exception {
		String sno = ports + "00";
		start();
		FileUtils.writeStringToFile(new File(MibeVexConfiguration.getInstance().getWsconfigDir(), "SN" + sno + ".wsconfig"),
				"sno=" + sno + "\nports=" + ports + "\nstartfreq=191.25\nstopfreq=196.25\n", StandardCharsets.UTF_8);
		return runSimulation("SN" + sno + ".wsconfig", sno + "sim");
	}

	/** Waits until the device of this id and its view are added, and returns the device. */
	public static MibeVexDevice deviceWithView(String devId) throws Exception {
		AppContext context = start();
		waitFor(() -> context.getView(devId));
		return (MibeVexDevice) context.getDevice(devId);
	}

	/** Statuses each device has fired, recorded by one listener a device that stays registered. */
	private static final Map<MibeVexDevice, BlockingQueue<MibeVexStatus>> statuses = new HashMap<>();

	/**
	 * Runs the command on the Swing thread, as the menus and buttons do, and waits until the device
	 * it starts loading a filter into is done; after READY, also until the Swing task that set it
	 * has finished.
	 */
	public static synchronized MibeVexStatus runAndAwaitLoad(MibeVexDevice device, ICommand command) throws Exception {
		BlockingQueue<MibeVexStatus> fired = statuses.computeIfAbsent(device, d -> {
			BlockingQueue<MibeVexStatus> queue = new LinkedBlockingQueue<>();
			d.addEventListener(event -> {
				if (event instanceof StatusChangedEvent) queue.add(((StatusChangedEvent) event).getNewstatus());
			});
			return queue;
		});
		fired.clear();
		SwingUtilities.invokeAndWait(() -> AppContext.getInstance().handleCommand(command));
		MibeVexStatus status = null;
		while (status != MibeVexStatus.APPLYING) status = next(fired);
		while (status == MibeVexStatus.APPLYING) status = next(fired);
		if (status == MibeVexStatus.READY) SwingUtilities.invokeAndWait(() -> {});
		return status;
	}

	/** Sets the device's basic filter to a 0.1 THz bandpass and applies it. */
	public static MibeVexStatus applyBandpass(MibeVexDevice device, float center, float attn, int port) throws Exception {
		FunctionFilter basic = device.getBasicFilter();
		basic.setupFilter(FilterType.BANDPASS, center, 0.1f, attn, 0, port, 0.1f, false);
		basic.update();
		return runAndAwaitLoad(device, new ApplyFilterCmd(device.getId(), basic));
	}

	private static MibeVexStatus next(BlockingQueue<MibeVexStatus> fired) throws InterruptedException {
		MibeVexStatus status = fired.poll(20, TimeUnit.SECONDS);
		if (status == null) throw new AssertionError("no status change in time");
		return status;
	}

	/** Attenuation the device reads back at this frequency. */
	public static float readAttn(MibeVexDevice device, float freq) {
		float[] attn = new float[1];
		assertEquals(0, device.getFrequencyPointSetting(freq, attn, new float[1], new int[1], 0));
		return attn[0];
	}

	/** Polls until the condition returns a non-null, non-false value, or fails after 20 s. */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) return value;
			Thread.sleep(100);
		}
		throw new AssertionError("condition not met in time");
	}

	/** Clicks the button with this text in the next dialog that shows; returns the dialog's title. */
	public static String answerDialog(String buttonText) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				AbstractButton button = w instanceof JDialog && w.isShowing()
						? find(w, AbstractButton.class, b -> buttonText.equals(b.getText())) : null;
				if (button != null) {
					SwingUtilities.invokeLater(button::doClick);
					return ((JDialog) w).getTitle();
				}
			}
			return null;
		});
	}

	/** Waits for a dialog with this title to show, and returns it. */
	public static JDialog showingDialog(String title) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
			return null;
		});
	}

	/** In another thread, waits for the next file chooser and approves this file in it. */
	public static void chooseFileLater(File file) {
		new Thread(() -> {
			try {
				JFileChooser chooser = waitFor(() -> {
					for (Window w : Window.getWindows()) {
						JFileChooser c = w instanceof JDialog && w.isShowing() ? find(w, JFileChooser.class, x -> true) : null;
						if (c != null) return c;
					}
					return null;
				});
				SwingUtilities.invokeLater(() -> {
					chooser.setSelectedFile(file);
					if (chooser.isMultiSelectionEnabled()) chooser.setSelectedFiles(new File[] {file});
					chooser.approveSelection();
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	/** First component of this type under the container that the test accepts. */
	public static <T> T find(Container c, Class<T> type, Predicate<T> test) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The main window's menu item with this text. */
	public static JMenuItem menuItem(String text) throws Exception {
		JMenuBar bar = start().getMainWinow().getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenuItem item = find(bar.getMenu(i).getPopupMenu(), JMenuItem.class, m -> text.equals(m.getText()));
			if (item != null) return item;
		}
		return null;
	}

	/** The explorer's node for a file of this name. */
	public static TreeNode explorerNode(String name) throws Exception {
		ExplorerModel explorer = (ExplorerModel) start().getDevice(SystemModule.EXPLORER_DEVNAME);
		return waitFor(() -> {
			TreeNode[] found = new TreeNode[1];
			explorer.walkTree(explorer.getRootNode(), node -> {
				if (node.getName().equals(name)) found[0] = node;
				return found[0] != null;
			});
			return found[0];
		});
	}
}
