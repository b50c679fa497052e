/*
 * Connects remote units by URL through ConnectRemoteMibeVexCmd, run on the Swing thread as the
 * menu runs it. It checks the device and view that appear, the filter its driver holds, and the
 * connection history. A bad URL, whether typed or left empty, must raise a "WaveManager" dialog
 * and add no device.
 */
package device.mibevex;

import static org.junit.Assert.*;
import static wavemanager.TestApp.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import wavemanager.AppContext;

public class RemoteDeviceTest {

	@Test
	public void connectAddsRemoteDeviceThatLoadsThroughItsDriver() throws Exception {
		AppContext context = start();
		SwingUtilities.invokeAndWait(() -> context.handleCommand(new ConnectRemoteMibeVexCmd("mibevex://localhost/1234")));
		MibeVexDevice device = deviceWithView("1234 remote");
		assertEquals(MibeVexStatus.READY, applyBandpass(device, 193.0f, 2.5f, 1));
		// The driver is expected to hold exactly the UCFX text of the basic filter that was
		// applied.
		assertEquals(device.getBasicFilter().getUCFXString(), device.getMibeVexDriver().getCurrentFilter());
		assertEquals(2.5f, readAttn(device, 193.0f), 1e-6f);
		// The newest URL goes first in the history, which is also written to a file in the
		// application data folder.
		assertEquals("mibevex://localhost/1234", RemoteConnectionHistory.getHistory().getList().get(0));
		assertTrue(new File(MibeVexConfiguration.getInstance().getApplicationDataDirectory(), RemoteConnectionHistory.HISTORY_FILE_NAME).isFile());
	}

	@Test
	public void remote100SAppliesBandpassThroughThePredefinedLoader() throws Exception {
		AppContext context = start();
		// A configuration for serial 4321, with its own part number, is written before connecting
		// so the device finds it.
		FileUtils.writeStringToFile(new File(MibeVexConfiguration.getInstance().getWsconfigDir(), "SN4321.wsconfig"),
				"sno=4321\npartno=1126428\nports=4\nstartfreq=191.25\nstopfreq=196.25\n", StandardCharsets.UTF_8);
		SwingUtilities.invokeAndWait(() -> context.handleCommand(new ConnectRemoteMibeVexCmd("mibevex://localhost/4321")));
		MibeVexDevice device = deviceWithView("4321 remote");
		assertEquals(MibeVexStatus.READY, applyBandpass(device, 194.5f, 2.5f, 1));
		assertEquals(2.5f, readAttn(device, 194.5f), 1e-6f);
	}

	@Test
	public void badUrlIsReportedAndAddsNoDevice() throws Exception {
		AppContext context = start();
		int devices = context.listDevices().size();
		// invokeLater, not invokeAndWait, because the error dialog is modal and would block the
		// Swing thread until answerDialog clicks OK.
		SwingUtilities.invokeLater(() -> context.handleCommand(new ConnectRemoteMibeVexCmd("no-url")));
		assertEquals("WaveManager", answerDialog("OK"));
		// Gives any device that would wrongly be added time to appear before the devices are
		// counted.
		Thread.sleep(1500);
		assertEquals(devices, context.listDevices().size());
		assertFalse(RemoteConnectionHistory.getHistory().getList().contains("no-url"));

		// Apply with no URL typed and nothing in the history is reported the same way
		SwingUtilities.invokeLater(menuItem("Connect Remote MibeVex")::doClick);
		JComboBox<?> url = find(showingDialog("Connect Remote MibeVex"), JComboBox.class, c -> true);
		// Emptying the combo box removes URLs that earlier tests put in the history, so Apply has
		// no URL.
		SwingUtilities.invokeAndWait(url::removeAllItems);
		// Apply on the connect dialog comes first, then OK on the error dialog that follows it.
		assertEquals("Connect Remote MibeVex", answerDialog("Apply"));
		assertEquals("WaveManager", answerDialog("OK"));
		assertEquals(devices, context.listDevices().size());
	}
}
