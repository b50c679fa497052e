/*
 * Opens a text editor view when the explorer posts a "fileact" event for a file ending in .wsp or
 * .ucf. It listens on the "exp" topic and creates the menu provider that owns the editor's Save
 * widgets. The path is the key: an open view for the same path is reused, and no second editor is
 * created. Handled events are marked, so other listeners can skip them.
 */
package module.texteditor;

import module.system.ExplorerActionEvent;
import module.system.SystemModule;

import org.apache.commons.io.FilenameUtils;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IModule;
import wavemanager.IView;

public class TextEditorModule implements IModule, IEventListener{
	protected TextEditorMenu fMenuProvider;
			
	public TextEditorModule() {
		AppContext.getInstance().registerEvent(SystemModule.TOPIC_EXPLORER, this);
		fMenuProvider = new TextEditorMenu(this);
	}

    private void handleFileActionEvent( String path) {
    	AppContext context = AppContext.getInstance();
    	IView view = context.getView(path);
    	// Each path gets at most one view. If a view is already registered under this path,
    	// nothing happens and that view is not brought forward.
    	if (view == null) {
    		TextEditorView texteditor = new TextEditorView(path);
    		context.addView(path, texteditor);
    		AppContext.getInstance().getMainWinow().pushViewToFront(texteditor);
    	}
   	}
    
	@Override
	public void onEvent(IEvent event) {
		if( event.getId().equals(SystemModule.EVENT_FILEACTION)) {
			ExplorerActionEvent actionEvent = (ExplorerActionEvent) event;
			// Events already claimed by another module are ignored.
			if(!actionEvent.isHandled()) {
				String path = actionEvent.getNodepath();
				String ext = FilenameUtils.getExtension(path);
				// The extension test ignores case, so "/cfg/setup.UCF" gives "UCF" and matches. A
				// path with no extension gives an empty string, which fails the test.
				if(ext!=null && (ext.equalsIgnoreCase("wsp") || ext.equalsIgnoreCase("ucf"))) { 
					handleFileActionEvent( actionEvent.getNodepath());
					actionEvent.setHandled(true);
				}
			}
		}
	}
}
