/*
 * Posted on the "wspmodule" topic when a device's undo/redo chain changes.
 */
package device.mibevex;

import wavemanager.SimpleEvent;

public class UndoRedoStatusEvent extends SimpleEvent {
	public UndoRedoStatusEvent() {
		super("undoredo");
	}
}
