/*
 * Shows one text file in an editable pane and tracks whether it has unsaved edits. The constructor
 * builds the pane, loads the file named by the id and then clears the dirty flag. A document
 * listener sets the flag on the first edit and posts "textchanged" on the text-editor topic, and
 * saving clears the flag and posts the same event. TextEditorMenu uses these events to enable or
 * disable Save.
 */
package module.texteditor;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.io.FileUtils;

import wavemanager.AppContext;
import wavemanager.IView;
import wavemanager.SimpleEvent;
import wavemanager.ui.MainWindow;
import wavemanager.ui.ViewSetting;

@XmlRootElement(name = "TextEditorView")
public class TextEditorView implements IView{
	private String id;
	private ViewSetting fDisplaySettig;
	private JPanel fBackPanel;
	private JEditorPane fEditor;
	private JScrollPane fScrollPane;
	private boolean fIsDirty;
	
	private TextEditorView() {
	}
	
	public TextEditorView(String id) {
		this.id = id;
		// The view title is the file's name without its directory, so "/data/a.wsp" is shown as
		// "a.wsp".
		fDisplaySettig = new ViewSetting(this, MainWindow.CENTER, new File(id).getName(), ViewSetting.MODE_CLOSE);
		initialize();
		loadText();
		// Loading the file fires document events that mark the view dirty, so the flag must be
		// reset after loadText. Otherwise a fresh view would show as unsaved.
		fIsDirty = false;
	}
	
	
	private void initialize() {
		fBackPanel = new JPanel();
		fBackPanel.setLayout(new BorderLayout());
		fEditor = new JEditorPane();
		fEditor.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent event) {
				onChanged();
			}
			
			@Override
			public void insertUpdate(DocumentEvent event) {
				onChanged();
			}
			
			@Override
			public void changedUpdate(DocumentEvent event) {
				onChanged();
			}
			
			private void onChanged() {
				// The event is posted only on the clean-to-dirty change, not on every keystroke.
				if(!fIsDirty) {
					fIsDirty = true;
					AppContext.getInstance().postEvent(AppContext.TOPIC_TEXTEDITOR_MODULE, new SimpleEvent("textchanged"));
				}
			}
		});
		fScrollPane = new JScrollPane(fEditor);
		fBackPanel.add(fScrollPane, BorderLayout.CENTER);
	}

	private void loadText() {
		try {
			String text = FileUtils.readFileToString(new File(id));
			fEditor.setText(text);
			// Placing the caret at 0 shows the file from its first line instead of its end.
			fEditor.setCaretPosition(0);
		}catch(Exception e) {
			// If reading fails, the error text takes the place of the content, and the pane is
			// made read-only so that the message is never saved over the file.
			fEditor.setText("Failed to load text (the file may be locked)");
			fEditor.setEditable(false);
			e.printStackTrace();
		}		
	}
	
	public void saveText() {
		try {
			FileUtils.writeStringToFile(new File(id), fEditor.getText());
			fIsDirty = false;
			// Clearing the flag without this event would leave the Save controls enabled.
			AppContext.getInstance().postEvent(AppContext.TOPIC_TEXTEDITOR_MODULE, new SimpleEvent("textchanged"));
		}catch(Exception e) {
			e.printStackTrace();
			showSaveError(e);
		}
	}
	
	/**
	 * Writes a copy only. The view's id, its file and its dirty state stay unchanged, so later
	 * plain saves still go to the original file.
	 */
	public void saveTextAs(String path) {
		try {
			FileUtils.writeStringToFile(new File(path), fEditor.getText());
		}catch(Exception e) {
			e.printStackTrace();
			showSaveError(e);
		}
	}

	private void showSaveError(Exception e) {
		JOptionPane.showMessageDialog(AppContext.getInstance().getMainWinow().getMainFrame(),
				"Failed to save text:\n" + e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
	}
	
	public boolean isDirty() {
		return fIsDirty;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public JComponent getComponent() {
		return fBackPanel;
	}

	@Override
	public ViewSetting getViewSetting() {
		return fDisplaySettig;
	}
}
