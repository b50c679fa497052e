/*
 * Adds Save and Save a Copy entries to the main window's File menu and a Save button to its
 * toolbar, and keeps them in step with the editor view that has focus. The constructor only
 * subscribes to the system, view-selection and text-editor topics. The widgets are built on the
 * "init3" system event, once the main window exists. After that, each view-selection or
 * "textchanged" event shows or hides the widgets and points them at the active TextEditorView.
 * Each click sends a LoadSaveTextCmd through AppContext.handleCommand.
 */
package module.texteditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IView;
import wavemanager.ui.IconManager;
import wavemanager.ui.MainWindow;

public class TextEditorMenu implements IEventListener{
	private JMenu fFileMenu;
	private JButton saveButton;
	private JMenuItem saveMenuItem;
	private JMenuItem saveAsMenuItem;

	/**
	 * The editor view that the widgets act on. It is null whenever the active view is not a
	 * TextEditorView.
	 */
	private TextEditorView fCurrentEditorView;
	
	public TextEditorMenu(TextEditorModule module) {
		AppContext.getInstance().registerEvent(AppContext.TOPIC_SYSTEM, this);
		AppContext.getInstance().registerEvent(AppContext.TOPIC_VIEWSELECTION, this);
		AppContext.getInstance().registerEvent(AppContext.TOPIC_TEXTEDITOR_MODULE, this);
	}
	
	private void initialize() {
		JMenuBar menuBar = AppContext.getInstance().getMainWinow().getMenuBar();
		int i = 0;
		// The File menu is found by its exact label. If several menus are labelled "File", the
		// last one wins.
		for( i = 0; i < menuBar.getMenuCount(); i++ )
		{
			JMenu tempMenu = menuBar.getMenu(i);

			if( tempMenu != null && tempMenu.getText().equals("File"))
			{
				fFileMenu = tempMenu;
			}
		}
		
		{
			JMenuItem menuItem = new JMenuItem("Save", KeyEvent.VK_S);
			saveMenuItem = menuItem;
			// The widgets start hidden and appear only after displayToolButtons finds an active
			// TextEditorView.
			saveMenuItem.setVisible(false);
			fFileMenu.add(menuItem);
			saveMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The listener reads fCurrentEditorView when the click happens, not when the
					// listener is created, so it always targets the view that is active at that
					// moment.
					AppContext.getInstance().handleCommand( new LoadSaveTextCmd(fCurrentEditorView, false));
				}
			});
		}
		{
			JMenuItem menuItem = new JMenuItem("Save a Copy...", KeyEvent.VK_Y);
			saveAsMenuItem = menuItem;
			saveAsMenuItem.setVisible(false);
			fFileMenu.add(saveAsMenuItem);
			saveAsMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					AppContext.getInstance().handleCommand( new LoadSaveTextCmd(fCurrentEditorView, true));
				}
			});
		}
		
		{
			JToolBar toolBar = AppContext.getInstance().getMainWinow().getToolBar();
			saveButton = new JButton(IconManager.getIcon("Save.bmp"));
			saveButton.setDisabledIcon(IconManager.getIcon("Save_disable.bmp"));
			saveButton.setEnabled(true);
			saveButton.setVisible(false);
			toolBar.add(saveButton);
			saveButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
					AppContext.getInstance().handleCommand( new LoadSaveTextCmd(fCurrentEditorView, false));
			  }
			});
		}
	}
	
	private void displayToolButtons() {
		// Slot 3 is the same value that TextEditorView passes to its ViewSetting.
		IView view = AppContext.getInstance().getMainWinow().getActiveView(MainWindow.CENTER);
		if(view instanceof TextEditorView) {
			fCurrentEditorView = (TextEditorView) view;
			saveButton.setVisible(true);
			saveMenuItem.setVisible(true);
			saveAsMenuItem.setVisible(true);
			// Save is enabled only while the view has unsaved edits. Save a Copy stays enabled,
			// because writing a copy does not need pending changes.
			saveButton.setEnabled(fCurrentEditorView.isDirty());
			saveMenuItem.setEnabled(fCurrentEditorView.isDirty());
			saveAsMenuItem.setEnabled(true);
		} else {
			fCurrentEditorView = null;
			saveButton.setVisible(false);
			saveMenuItem.setVisible(false);
			saveAsMenuItem.setVisible(false);
		}
	}
	
	@Override
	public void onEvent(IEvent event) {
		// AppContext posts "init0" to "init9" in order, so this prefix test matches all ten. Only
		// "init3" builds the widgets, which keeps this to a single run.
		if (event.getId().startsWith(AppContext.EVENT_INIT)) {
			if (event.getId().equals("init3")) {
				initialize();
				displayToolButtons();
			}
		} else if (event.getId().equals(AppContext.EVENT_START)) {
		} else if (event.getId().equals(AppContext.EVENT_VIEWSELECTION)) {
			displayToolButtons();
		} else if(event.getId().equals("textchanged")) {
			displayToolButtons();
		}
	}
}
