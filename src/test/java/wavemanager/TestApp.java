/*
 * Test helper: starts the program once per test run as main does, in a fresh data folder
 * (WAVEMANAGER_APPDATA, set by the build), and answers modal dialogs.
 */
package wavemanager;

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

public class TestApp {
	private static boolean started = false;

	public static synchronized AppContext start() throws Exception {
		if (!started) {
			FileUtils.deleteDirectory(new File(System.getenv("WAVEMANAGER_APPDATA")));
			MibeVexConfiguration.getInstance().setAllowUpdateCheck("no");
			new WaveManagerApp().start();
			started = true;
		}
		return AppContext.getInstance();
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
