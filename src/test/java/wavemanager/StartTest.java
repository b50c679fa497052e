package wavemanager;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsMainWindowWithMenusAndSeedsDataFolder() throws Exception {
		AppContext context = TestApp.start();
		assertTrue(context.getMainWinow().getMainFrame().isShowing());
		JMenuBar bar = context.getMainWinow().getMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++) menus.add(bar.getMenu(i).getText());
		assertTrue(menus.toString(), menus.containsAll(List.of("File", "MibeVex", "Help")));
		String data = System.getenv("WAVEMANAGER_APPDATA");
		assertTrue(new File(data, "wsconfig/SN1234.wsconfig").isFile());
		assertTrue(new File(data, "wsp/Bandpass193.1.wsp").isFile());
		assertTrue(new File(data, "wm.log").isFile());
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
		assertEquals(List.of("mine"), got);
	}
}
