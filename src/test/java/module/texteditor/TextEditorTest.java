/*
 * Opens .ucf files in text editor views through the explorer, edits them and saves them with
 * LoadSaveTextCmd. It checks the dirty flag and what lands on disk. The second test covers a path
 * that can't be read, which must open read-only, and a save that fails, which must warn and keep
 * the view dirty.
 */
package module.texteditor;

import static org.junit.Assert.*;
import static wavemanager.TestApp.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import device.mibevex.MibeVexConfiguration;
import module.system.ExplorerActionEvent;
import module.system.ExplorerModel;
import module.system.SystemModule;
import module.system.TreeNode;
import wavemanager.AppContext;

public class TextEditorTest {

	@Test
	public void doubleClickOpensEditorAndSaveWritesFile() throws Exception {
		AppContext context = start();
		File file = new File(MibeVexConfiguration.getInstance().getUCFDir(), "Gaussian100GHz.ucf");
		ExplorerModel explorer = (ExplorerModel) context.getDevice(SystemModule.EXPLORER_DEVNAME);
		TreeNode node = explorerNode(file.getName());
		// A node action without a menu choice is the double-click action, which opens the file in
		// an editor.
		SwingUtilities.invokeAndWait(() -> explorer.performNodeAction(node));
		TextEditorView view = (TextEditorView) waitFor(() -> context.getView(file.getCanonicalPath()));
		assertFalse(view.isDirty());
		JEditorPane editor = find(view.getComponent(), JEditorPane.class, e -> true);
		SwingUtilities.invokeAndWait(() -> editor.setText("0.000\t1.00\t0.00\n"));
		assertTrue(view.isDirty());
		// With false the command saves; the file then holds exactly the edited text and the view
		// is clean.
		SwingUtilities.invokeAndWait(() -> context.handleCommand(new LoadSaveTextCmd(view, false)));
		assertFalse(view.isDirty());
		assertEquals("0.000\t1.00\t0.00\n", FileUtils.readFileToString(file, StandardCharsets.UTF_8));
	}

	@Test
	public void unreadableFileOpensReadOnlyAndFailedSaveIsReported() throws Exception {
		AppContext context = start();
		// A directory named like a .ucf file, so reading it as text fails.
		File unreadable = new File(System.getenv("WAVEMANAGER_APPDATA"), "folder.ucf");
		File vanishing = new File(System.getenv("WAVEMANAGER_APPDATA"), "vanishing.ucf");
		unreadable.mkdirs();
		FileUtils.writeStringToFile(vanishing, "0.000\t1.00\t0.00\n", StandardCharsets.UTF_8);
		SwingUtilities.invokeAndWait(() -> {
			context.postEvent("exp", new ExplorerActionEvent("fileact", unreadable.getPath()));
			context.postEvent("exp", new ExplorerActionEvent("fileact", vanishing.getPath()));
		});
		// Views opened by the event are keyed by the path as given, not by its canonical form.
		TextEditorView failed = (TextEditorView) context.getView(unreadable.getPath());
		assertFalse(find(failed.getComponent(), JEditorPane.class, e -> true).isEditable());

		TextEditorView view = (TextEditorView) context.getView(vanishing.getPath());
		JEditorPane editor = find(view.getComponent(), JEditorPane.class, e -> true);
		vanishing.delete();
		// Replacing the file with a directory of the same name makes the save fail.
		vanishing.mkdir();
		SwingUtilities.invokeAndWait(() -> editor.setText("edited\n"));
		// invokeLater because the warning dialog is modal.
		SwingUtilities.invokeLater(() -> context.handleCommand(new LoadSaveTextCmd(view, false)));
		assertEquals("Warning", answerDialog("OK"));
		assertTrue(view.isDirty());
	}
}
