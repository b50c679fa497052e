/*
 * Runs a simulated 4-port unit from SN1234.wsconfig through the explorer's Run Simulation action
 * and exercises it end to end. It covers applying filters and reading back attenuation, block and
 * transmit all, undo and redo, the status LED, the port selectors of a 64-port unit and the Save
 * Model menu item. runSimulation reuses the device if it already exists, so these tests share one
 * unit and its filter state. A last test checks FunctionFilter's computed shapes without any
 * device.
 */
package device.mibevex;

import static org.junit.Assert.*;
import static wavemanager.TestApp.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;
import device.mibevex.ui.MibeVexStatusView;
import module.system.ExplorerActionEvent;
import wavemanager.AppContext;
import wavemanager.IView;

public class SimulatedDeviceTest {

	private MibeVexDevice device() throws Exception {
		return runSimulation("SN1234.wsconfig", "1234sim");
	}

	@Test
	public void runSimulationAddsDeviceAndView() throws Exception {
		MibeVexDevice device = device();
		assertNotNull(AppContext.getInstance().getView("1234sim"));
		assertEquals(4, device.getPortCount());
		// The mask keeps the low 20 bits of the model code and drops whatever the upper bits
		// carry.
		assertEquals(MibeVexDevice.MIBEVEX_4000S, device.getMibeVexModel() & 0x000FFFFF);
		assertEquals(60f, device.getMibeVexFilter().getAttn(0), 1e-6f);
	}

	@Test
	public void applyBasicFilterReadsBackFromDevice() throws Exception {
		MibeVexDevice device = device();
		assertEquals(MibeVexStatus.READY, applyBandpass(device, 193.5f, 2.0f, 3));
		assertEquals(2.0f, readAttn(device, 193.5f), 1e-6f);
		// 193.7 THz is outside the 0.1 THz band centred on 193.5, so it stays blocked at 60 dB.
		assertEquals(60f, readAttn(device, 193.7f), 1e-6f);
		assertTrue(device.isFilterApplied());
		// The UCFX line for the centre point gives frequency to four decimals, then attenuation,
		// phase and port, tab-separated.
		assertTrue(device.getMibeVexFilter().getUCFXString().contains("193.5000\t2.000000\t0.000000\t3"));
	}

	@Test
	public void blockAllAndTransmitAll() throws Exception {
		MibeVexDevice device = device();
		// With false the whole band reads 0 dB; with true it reads 60 dB and no filter counts as
		// applied.
		runAndAwaitLoad(device, new BlockTransmitCmd("1234sim", false));
		assertEquals(0f, readAttn(device, 192.0f), 1e-6f);
		assertEquals(0f, readAttn(device, 196.0f), 1e-6f);
		runAndAwaitLoad(device, new BlockTransmitCmd("1234sim", true));
		assertEquals(60f, readAttn(device, 192.0f), 1e-6f);
		assertFalse(device.isFilterApplied());
	}

	@Test
	public void undoAfterTwoAppliesGivesTheFirstAndRedoTheSecond() throws Exception {
		MibeVexDevice device = device();
		applyBandpass(device, 192.0f, 1.0f, 1);
		applyBandpass(device, 195.0f, 4.0f, 1);
		assertEquals(4.0f, readAttn(device, 195.0f), 1e-6f);
		assertTrue(device.isUndoAllowed());
		runAndAwaitLoad(device, new UndoRedoCmd("1234sim", false));
		assertEquals(1.0f, readAttn(device, 192.0f), 1e-6f);
		// After undo only the first bandpass, around 192.0, is in place, so 195.0 is blocked
		// again.
		assertEquals(60f, readAttn(device, 195.0f), 1e-6f);
		assertTrue(device.isRedoAllowed());
		runAndAwaitLoad(device, new UndoRedoCmd("1234sim", true));
		assertEquals(4.0f, readAttn(device, 195.0f), 1e-6f);
	}

	@Test
	public void statusLedTurnsRedOfflineAndGreenBack() throws Exception {
		MibeVexDevice device = device();
		MibeVexStatusView led = find(AppContext.getInstance().getView("1234sim").getComponent(), MibeVexStatusView.class, x -> true);
		// Waits for layout, because ledColor builds an image of the LED's size and a zero size
		// would fail.
		waitFor(() -> led.getWidth() > 0);
		assertEquals(Color.GREEN, waitFor(() -> ledColor(led, Color.GREEN)));
		MibeVexBus bus = MibeVexBus.getInstance();
		// Deleting both bus units behind the device ("ws" and "wsx" plus its id) takes it offline.
		bus.deleteMibeVex("ws1234sim");
		bus.deleteMibeVex("wsx1234sim");
		assertEquals(Color.RED, waitFor(() -> ledColor(led, Color.RED)));
		// Recreating them under the same names from the device's configuration file brings the LED
		// back to green.
		assertEquals(0, bus.createMibeVex("ws1234sim", device.fConfigFile, "simport", "", 1));
		assertEquals(0, bus.createMibeVex("wsx1234sim", device.fConfigFile, "simport", "", 2));
		assertEquals(Color.GREEN, waitFor(() -> ledColor(led, Color.GREEN)));
	}

	@Test
	public void portOfA64PortUnitShowsInBothSelectorsOfBasicAndAdvanced() throws Exception {
		MibeVexDevice device = runSimulationWithPorts(64);
		applyBandpass(device, 193.5f, 2.0f, 20);
		FunctionFilter advanced = device.getAdvancedFilter();
		advanced.setupFilter(FilterType.BANDPASS, 193.5f, 0.1f, 2.0f, 0, 37, 0.1f, false);
		advanced.update();
		runAndAwaitLoad(device, new ApplyFilterCmd(device.getId(), advanced));
		List<Object> selected = new ArrayList<>();
		find(AppContext.getInstance().getView(device.getId()).getComponent(), JComboBox.class,
				c -> c.getItemCount() > 0 && Arrays.asList("BLOCK", "1").contains(c.getItemAt(0)) && !selected.add(c.getSelectedItem()));
		// Port 20 of the basic filter shows as B and 4, and port 37 of the advanced filter as C
		// and 5.
		assertEquals(Arrays.asList("B", "4", "C", "5"), selected);
	}

	@Test
	public void saveModelIsOfferedOnlyWhileADeviceViewIsActive() throws Exception {
		AppContext context = AppContext.getInstance();
		IView deviceView = context.getView(device().getId());
		JMenuItem saveModel = menuItem("Save Model");
		SwingUtilities.invokeAndWait(() -> context.getMainWinow().pushViewToFront(deviceView));
		assertTrue(saveModel.isVisible());
		String ucf = new File(MibeVexConfiguration.getInstance().getUCFDir(), "Gaussian100GHz.ucf").getCanonicalPath();
		// The "fileact" explorer event opens the .ucf file in a view whose id is its canonical
		// path.
		SwingUtilities.invokeAndWait(() -> context.postEvent("exp", new ExplorerActionEvent("fileact", ucf)));
		SwingUtilities.invokeAndWait(() -> context.getMainWinow().pushViewToFront(context.getView(ucf)));
		assertFalse(saveModel.isVisible());
	}

	/** The colour the LED paints at its centre, when it is the one expected. */
	private static Color ledColor(MibeVexStatusView led, Color expected) throws Exception {
		BufferedImage image = new BufferedImage(led.getWidth(), led.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> led.paint(image.getGraphics()));
		// Returns null unless the centre pixel matches, so waitFor keeps polling until the LED
		// shows that colour.
		return image.getRGB(led.getWidth() / 2, led.getHeight() / 2) == expected.getRGB() ? expected : null;
	}

	@Test
	public void functionFilterShapes() {
		FunctionFilter f = new FunctionFilter(191.25f, 196.25f);
		f.setupFilter(FilterType.BANDSTOP, 193.0f, 0.1f, 0f, 0, 2, 0.1f, false);
		f.update();
		// 191.25 to 196.25 THz in 1 GHz steps gives 5000 intervals, so 5001 points.
		assertEquals(5001, f.getSize());
		// Index 1750 is 191.25 + 1.750 = 193.0 THz, the centre; index 1900 is 193.15 THz, outside
		// the 0.1 THz band.
		int centre = 1750, outside = 1900;
		assertEquals(193.0f, f.getFrequency(centre), 1e-4);
		assertEquals(60f, f.getAttn(centre), 1e-6f);
		assertEquals(0, f.getPort(centre));
		assertEquals(0f, f.getAttn(outside), 1e-6f);
		// The bandstop sends the stop band to port 0 and everything else to port 2, unattenuated.
		assertEquals(2, f.getPort(outside));
		f.setupFilter(FilterType.GAUSSIAN, 193.0f, 0.1f, 1f, 0, 2, 0.1f, false);
		f.update();
		assertEquals(1f, f.getAttn(centre), 1e-3f);
		// 50 points is 0.05 THz, half the bandwidth, where the Gaussian is 3.01 dB above its 1 dB
		// centre; 500 points away it reaches the 60 dB cap.
		assertEquals(4.01f, f.getAttn(centre + 50), 0.01f);
		assertEquals(60f, f.getAttn(centre + 500), 1e-6f);
	}
}
