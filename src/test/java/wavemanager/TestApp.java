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
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

import device.mibevex.MibeVexConfiguration;
import device.mibevex.MibeVexDevice;
import device.mibevex.MibeVexStatus;
import device.mibevex.StatusChangedEvent;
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
		TreeNode[] found = new TreeNode[1];
		explorer.walkTree(explorer.getRootNode(), node -> {
			if (node.getName().equals(wsconfigName)) found[0] = node;
			return found[0] != null;
		});
		if (context.getDevice(devId) == null) explorer.performNodeAction(found[0], explorer.getContextMenuList(found[0]).get(0));
		return waitFor(() -> (MibeVexDevice) context.getDevice(devId));
	}

	/** Runs the command and waits until the device it starts loading a filter into is done. */
	public static MibeVexStatus runAndAwaitLoad(MibeVexDevice device, ICommand command) throws Exception {
		MibeVexStatus[] status = new MibeVexStatus[1];
		IEventListener listener = event -> {
			if (event instanceof StatusChangedEvent && ((StatusChangedEvent) event).getOldstatus() == MibeVexStatus.APPLYING)
				status[0] = ((StatusChangedEvent) event).getNewstatus();
		};
		device.addEventListener(listener);
		try {
			AppContext.getInstance().handleCommand(command);
			return waitFor(() -> status[0]);
		} finally {
			device.removeEventListener(listener);
		}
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
				AbstractButton button = w instanceof JDialog && w.isShowing() ? findButton(w, buttonText) : null;
				if (button != null) {
					SwingUtilities.invokeLater(button::doClick);
					return ((JDialog) w).getTitle();
				}
			}
			return null;
		});
	}

	private static AbstractButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = findButton((Container) child, text);
				if (b != null) return b;
			}
		}
		return null;
	}
}
