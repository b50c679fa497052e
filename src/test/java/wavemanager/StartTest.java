/*
 * Checks the shared application that TestApp starts once per run: the main window, its menus and
 * the seeded data folder. It also covers settings that fail to load, the exit prompt, switching
 * the wavelength unit, and event delivery by topic. Tests that change global state, such as the
 * settings singleton or the unit, put it back in finally so later tests see the defaults.
 */
package wavemanager;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

import org.junit.Test;

import device.mibevex.MibeVexConfiguration;
import wavemanager.msg.ShutdownCmd;

public class StartTest {

	@Test
	public void startShowsMainWindowWithMenusAndSeedsDataFolder() throws Exception {
		AppContext context = TestApp.start();
		assertTrue(context.getMainWinow().getMainFrame().isShowing());
		JMenuBar bar = context.getMainWinow().getMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++) menus.add(bar.getMenu(i).getText());
		// containsAll lets other menus exist, and the failure message lists the menus found.
		assertTrue(menus.toString(), menus.containsAll(List.of("File", "MibeVex", "Help")));
		String data = System.getenv("WAVEMANAGER_APPDATA");
		assertTrue(new File(data, "wsconfig/SN1234.wsconfig").isFile());
		assertTrue(new File(data, "wsp/Bandpass193.1.wsp").isFile());
		assertTrue(new File(data, "wm.log").isFile());
	}

	@Test
	public void unreadableSettingsFileIsKeptAndDefaultsUsed() throws Exception {
		TestApp.start();
		// Reaches the private singleton so a fresh MibeVexConfiguration can be loaded from a
		// broken file and the original put back afterwards.
		Field instance = MibeVexConfiguration.class.getDeclaredField("g_instance");
		instance.setAccessible(true);
		Object loaded = instance.get(null);
		File saved = new File(System.getenv("WAVEMANAGER_APPDATA"), "waveshaperconfig.xml");
		String good = FileUtils.readFileToString(saved, StandardCharsets.UTF_8);
		try {
			FileUtils.writeStringToFile(saved, "<wavelenUnit>1", StandardCharsets.UTF_8);
			// With the field null, the next getInstance reads the settings file again.
			instance.set(null, null);
			assertEquals(MibeVexConfiguration.THZ, MibeVexConfiguration.getInstance().getWavelengthUnit());
			// The unreadable file must be kept as it was, not overwritten with defaults.
			assertEquals("<wavelenUnit>1", FileUtils.readFileToString(saved, StandardCharsets.UTF_8));
		} finally {
			instance.set(null, loaded);
			FileUtils.writeStringToFile(saved, good, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void exitAsksFirstAndNoKeepsRunning() throws Exception {
		AppContext context = TestApp.start();
		SwingUtilities.invokeLater(() -> context.handleCommand(new ShutdownCmd()));
		assertEquals("WaveManager", TestApp.answerDialog("No"));
		// Gives a shutdown that wrongly goes ahead time to close the window before the check.
		Thread.sleep(500);
		assertTrue(context.getMainWinow().getMainFrame().isShowing());
	}

	@Test
	public void wavelengthUnitIsSwitchedAndSaved() throws Exception {
		JCheckBoxMenuItem item = (JCheckBoxMenuItem) TestApp.menuItem("In nm");
		SwingUtilities.invokeAndWait(item::doClick);
		File saved = new File(System.getenv("WAVEMANAGER_APPDATA"), "waveshaperconfig.xml");
		try {
			assertEquals(MibeVexConfiguration.NM, MibeVexConfiguration.getInstance().getWavelengthUnit());
			// The nm choice is saved as 1 in wavelenUnit.
			assertTrue(FileUtils.readFileToString(saved, StandardCharsets.UTF_8).contains("<wavelenUnit>1</wavelenUnit>"));
		} finally {
			// Clicking again switches back to THz, which is checked after the finally.
			SwingUtilities.invokeAndWait(item::doClick);
		}
		assertEquals(MibeVexConfiguration.THZ, MibeVexConfiguration.getInstance().getWavelengthUnit());
	}

	@Test
	public void eventReachesOnlyListenersOfItsTopic() throws Exception {
		AppContext context = TestApp.start();
		List<String> got = new ArrayList<String>();
		IEventListener listener = event -> got.add(event.getId());
		context.registerEvent("testtopic", listener);
		context.postEvent("othertopic", new SimpleEvent("other"));
		context.postEvent("testtopic", new SimpleEvent("mine"));
		context.deregisterEvent("testtopic", listener);
		context.postEvent("testtopic", new SimpleEvent("late"));
		// Only "mine" arrives: the other topic is not delivered, and the listener is gone for
		// "late". Checking right away needs postEvent to deliver before it returns.
		assertEquals(List.of("mine"), got);
	}
}
