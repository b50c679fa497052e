/*
 * Posted on the explorer topic for an action on a tree node: a double-clicked file carries its
 * path, a context-menu action carries the File. The first module that acts on it marks it handled.
 */
package module.system;

import java.io.File;

import wavemanager.SimpleEvent;

public class ExplorerActionEvent extends SimpleEvent {
	private String fNodepath;
	private File fFile;
	private boolean fHandled;

	public ExplorerActionEvent(String id, String nodepath) {
		super(id);
		fNodepath = nodepath;
	}

	public ExplorerActionEvent(String id, File file) {
		super(id);
		fFile = file;
		fNodepath = file.getPath();
	}

	public String getNodepath() {
		return fNodepath;
	}

	public File getFile() {
		return fFile != null ? fFile : new File(fNodepath);
	}

	public boolean isHandled() {
		return fHandled;
	}

	public void setHandled(boolean handled) {
		fHandled = handled;
	}
}
