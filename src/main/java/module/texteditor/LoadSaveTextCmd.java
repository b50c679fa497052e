/*
 * Saves the text of a TextEditorView when run as a command. In save-as mode it asks for a target
 * file and writes a copy there; otherwise it writes the text back to the view's own file.
 */
package module.texteditor;

import java.io.File;

import javax.swing.JFileChooser;

import wavemanager.AppContext;
import wavemanager.ICommand;

public class LoadSaveTextCmd implements ICommand {
	private TextEditorView fEditorView;
	private boolean isSaveAs;
	
	public LoadSaveTextCmd(TextEditorView view, boolean saveas) {
		fEditorView = view;
		isSaveAs = saveas;
	}

	@Override
	public void execute() {
		// Save-as mode opens a file chooser that starts in the directory of the file being edited
		// and labels its button "Save". It writes to the chosen path only if the user approves.
		if(isSaveAs) {
			try {
				JFileChooser fc = new JFileChooser(new File(fEditorView.getId()).getParentFile());
				fc.setApproveButtonText("Save");
				int returnVal = fc.showOpenDialog(AppContext.getInstance().getMainWinow().getMainFrame());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					fEditorView.saveTextAs(fc.getSelectedFile().getAbsolutePath());
				}
			} catch (Throwable ex) {
				// Any failure, including one from building the chooser, is printed and not passed
				// on, so the menu action that ran this command keeps working.
				ex.printStackTrace();
			}
		} else {
			fEditorView.saveText();
		}
	}
}
