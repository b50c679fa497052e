/*
 * Runs the preset, grid and UCF file paths end to end. File dialogs are answered in advance with
 * chooseFileLater, and commands go through AppContext.handleCommand on the Swing thread. Results
 * are checked by reading attenuation and port back from the device, by reading the written files,
 * or by inspecting the device view's grid table and editor dialogs.
 */
package device.mibevex;

import static org.junit.Assert.*;
import static wavemanager.TestApp.*;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;
import device.mibevex.filter.GridEntry;
import device.mibevex.filter.GridFilter;
import device.mibevex.filter.WSPFilter;
import device.mibevex.ui.AddUCFDlg;
import wavemanager.AppContext;

public class FilesTest {
	private final String wspDir = MibeVexConfiguration.getInstance().getWSPDir();

	private MibeVexDevice device() throws Exception {
		return runSimulation("SN1234.wsconfig", "1234sim");
	}

	@Test
	public void openLoadsWspAndSaveWritesDeviceFilter() throws Exception {
		MibeVexDevice device = device();
		chooseFileLater(new File(wspDir, "Bandpass193.1.wsp"));
		// The passband centre at 193.1 reads 0 attenuation, and 193.0, just outside it, reads 60.
		assertEquals(MibeVexStatus.READY, runAndAwaitLoad(device, new LoadSaveWSPCmd("1234sim", false, true)));
		assertEquals(0f, readAttn(device, 193.1f), 1e-6f);
		assertEquals(60f, readAttn(device, 193.0f), 1e-6f);

		File saved = new File(wspDir, "saved.wsp");
		// The chosen name has no extension while the check reads saved.wsp, so the save adds .wsp;
		// invokeAndWait makes the test wait until the command has written the file.
		chooseFileLater(new File(wspDir, "saved"));
		SwingUtilities.invokeAndWait(() -> AppContext.getInstance().handleCommand(new LoadSaveWSPCmd("1234sim", false, false)));
		String text = FileUtils.readFileToString(saved, StandardCharsets.UTF_8);
		assertEquals(device.getMibeVexFilter().getUCFXString(), text);
		// split drops trailing empty parts, so a final newline does not add to the 5001.
		assertEquals(5001, text.split("\n").length);

		chooseFileLater(new File(wspDir, "model.wsp"));
		SwingUtilities.invokeAndWait(() -> AppContext.getInstance().handleCommand(new LoadSaveWSPCmd("1234sim", true, false)));
		// Saving models writes one file per port, named from the chosen path with _1 to _4 before
		// .wsp.
		for (int p = 1; p <= 4; p++) assertTrue(new File(wspDir, "model_" + p + ".wsp").isFile());
	}

	@Test
	public void openingMalformedWspIsRefused() throws Exception {
		MibeVexDevice device = device();
		File bad = new File(wspDir, "bad.wsp");
		FileUtils.writeStringToFile(bad, "193.0 not-a-number 0 1\n", StandardCharsets.UTF_8);
		float before = readAttn(device, 193.0f);
		chooseFileLater(bad);
		// A second field that is not a number ends the load in ERROR. A dialog titled WaveManager
		// must then be dismissed, and the attenuation at 193.0 stays as it was before.
		assertEquals(MibeVexStatus.ERROR, runAndAwaitLoad(device, new LoadSaveWSPCmd("1234sim", false, true)));
		assertEquals("WaveManager", answerDialog("OK"));
		assertEquals(before, readAttn(device, 193.0f), 1e-6f);
	}

	@Test
	public void wspWrittenAndReadBackGivesSameFilter() {
		WSPFilter a = new WSPFilter(191.25f, 196.25f);
		a.loadWSPFile(new File(wspDir, "Bandpass193.1.wsp").getPath());
		WSPFilter b = new WSPFilter(191.25f, 196.25f);
		b.loadWSPText(a.getUCFXString());
		// The stored file gives 201 points; its first point reads 60 and point 100 is on port 1.
		assertEquals(201, b.getSize());
		assertEquals(a.getUCFXString(), b.getUCFXString());
		assertEquals(60f, b.getAttn(0), 1e-6f);
		assertEquals(1, b.getPort(100));

		// a file of 5001 lines at 1 GHz gives one point a line, up to the band edge
		FunctionFilter full = new FunctionFilter(191.25f, 196.25f);
		full.setupFilter(FilterType.BANDPASS, 193.1f, 0.1f, 0f, 0, 1, 0.1f, false);
		full.update();
		b.loadWSPText(full.getUCFXString());
		assertEquals(5001, b.getSize());
		assertEquals(196.25f, b.getFrequency(5000), 1e-6f);
	}

	@Test
	public void importCopiesFileAndExplorerListsIt() throws Exception {
		start();
		File source = new File("target/imported.ucf");
		FileUtils.copyFile(new File("baseconfig/ucf/Gaussian100GHz.ucf"), source);
		chooseFileLater(source.getAbsoluteFile());
		new AddUCFDlg(AppContext.getInstance().getMainWinow().getMainFrame(), "ucf").show();
		assertTrue(new File(MibeVexConfiguration.getInstance().getUCFDir(), "imported.ucf").isFile());
		assertNotNull(explorerNode("imported.ucf"));
	}

	@Test
	public void presetAndGridFiltersApply() throws Exception {
		MibeVexDevice device = device();
		WSPFilter preset = device.getPresetFilter();
		preset.loadWSPFile(new File(wspDir, "Bandpass193.1.wsp").getPath());
		runAndAwaitLoad(device, new ApplyFilterCmd("1234sim", preset));
		assertEquals(0f, readAttn(device, 193.1f), 1e-6f);

		String xml = FileUtils.readFileToString(new File(MibeVexConfiguration.getInstance().getGridDir(), "TwoChannels.wsgrid"), StandardCharsets.UTF_8);
		GridFilter grid = device.getGridFilter();
		// Only the configuration of the parsed grid is copied into the device's own grid, and
		// update rebuilds its table before it is applied.
		grid.setGridConfig(GridFilter.fromXml(xml).getGridConfig());
		grid.update();
		runAndAwaitLoad(device, new ApplyFilterCmd("1234sim", grid));
		int[] port = new int[1];
		float[] attn = new float[1];
		device.getFrequencyPointSetting(192.5f, attn, new float[1], port, 0);
		assertEquals(1, port[0]);
		device.getFrequencyPointSetting(192.75f, attn, new float[1], port, 0);
		assertEquals(2, port[0]);
		assertEquals(3f, attn[0], 1e-6f);
		// 196.0 is expected on port 0, away from the two channels checked above.
		device.getFrequencyPointSetting(196.0f, attn, new float[1], port, 0);
		assertEquals(0, port[0]);

		// Modify on channel 1 (slices 100 to 107): the editor's start and stop match the table's
		JTable table = find(AppContext.getInstance().getView("1234sim").getComponent(), JTable.class, t -> t.getColumnCount() == 9);
		JDialog editor = modifyRow(device, 1);
		List<String> labels = new ArrayList<>();
		// The predicate returns false after each add, so find rejects every label and goes through
		// all of them, gathering each text that ends in " THz".
		find(editor, JLabel.class, l -> String.valueOf(l.getText()).endsWith(" THz") && !labels.add(l.getText().trim()));
		answerDialog("Cancel");
		// The two labels are 0.1 THz apart (192.5875 minus 192.4875), spanning the eight slices
		// 100 to 107.
		assertEquals(Arrays.asList("192.4875 THz", "192.5875 THz"), labels);
		assertEquals(Arrays.asList(table.getValueAt(1, 4) + " THz", table.getValueAt(1, 5) + " THz"), labels);
	}

	@Test
	public void gridEditorShowsWholeChannelAndPortOfA96PortUnit() throws Exception {
		MibeVexDevice device = runSimulationWithPorts(96);
		GridFilter grid = device.getGridFilter();
		grid.getGridConfig().addGridEntry(new GridEntry("1", 10, 20, 20, 0f));
		grid.update();
		runAndAwaitLoad(device, new ApplyFilterCmd(device.getId(), grid));
		JDialog editor = modifyRow(device, 1);
		List<Object> values = new ArrayList<>();
		// As with the labels, the always-false predicates gather every combo box's selected item
		// with its item count and every spinner's value; subList(1, 5) skips the first combo box.
		find(editor, JComboBox.class, c -> !values.add(c.getSelectedItem() + " of " + c.getItemCount()));
		find(editor, JSpinner.class, s -> !values.add(s.getValue()));
		answerDialog("Cancel");
		// port 20 is the 8th port of group B, 12 ports a group; slices 10 to 29
		assertEquals(Arrays.asList("B of 9", "8 of 12", 10, 29), values.subList(1, 5));
	}

	@Test
	public void gridSaveKeepsFileWhenPromptIsClosedAndReportsFailedWrite() throws Exception {
		MibeVexDevice device = device();
		Container view = AppContext.getInstance().getView("1234sim").getComponent();
		JButton save = find(view, JButton.class, b -> "Save".equals(b.getText()));
		File existing = new File(MibeVexConfiguration.getInstance().getGridDir(), "TwoChannels.wsgrid");
		File other = new File(existing.getParentFile(), "other.wsgrid");
		FileUtils.writeStringToFile(other, "kept", StandardCharsets.UTF_8);
		chooseFileLater(existing);
		SwingUtilities.invokeAndWait(find(view, JButton.class, b -> "Load".equals(b.getText()))::doClick);
		chooseFileLater(other);
		SwingUtilities.invokeLater(save::doClick);
		// Saving over the existing other.wsgrid brings up a WaveManager prompt; closing its window
		// instead of answering must leave the file's "kept" content in place.
		JDialog prompt = showingDialog("WaveManager");
		SwingUtilities.invokeLater(() -> prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> !prompt.isShowing());
		// The empty invokeAndWait lets anything queued on the Swing thread after the prompt closed
		// run before the file is checked.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("kept", FileUtils.readFileToString(other, StandardCharsets.UTF_8));

		// existing is a file, so a path inside it cannot be written, and the save must report an
		// Error dialog.
		chooseFileLater(new File(existing, "inside"));
		SwingUtilities.invokeLater(save::doClick);
		assertEquals("Error", answerDialog("OK"));
	}

	/** Selects this row of the device's grid table, clicks Modify and returns the editor it opens. */
	private static JDialog modifyRow(MibeVexDevice device, int row) throws Exception {
		Container view = AppContext.getInstance().getView(device.getId()).getComponent();
		JTable table = find(view, JTable.class, t -> t.getColumnCount() == 9);
		// Uses invokeLater because Modify opens the modal editor, which would block the caller
		// until closed; showingDialog then waits for the editor to appear.
		SwingUtilities.invokeLater(() -> {
			table.setRowSelectionInterval(row, row);
			find(view, JButton.class, b -> "Modify".equals(b.getText())).doClick();
		});
		return showingDialog("Flexgrid");
	}

	@Test
	public void gridRefusesOverlappingEntry() {
		GridFilter grid = new GridFilter(191.25f, 196.25f);
		assertTrue(grid.getGridConfig().addGridEntry(new GridEntry("1", 10, 4, 1, 0f)));
		// Entry 1 covers the four slices 10 to 13, so an entry starting at 13 overlaps and is
		// refused, while one starting at 14 fits just after.
		assertFalse(grid.getGridConfig().addGridEntry(new GridEntry("2", 13, 4, 1, 0f)));
		assertTrue(grid.getGridConfig().addGridEntry(new GridEntry("2", 14, 4, 1, 0f)));
	}
}
