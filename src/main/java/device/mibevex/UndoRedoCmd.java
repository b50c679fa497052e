/*
 * Command that steps the MibeVex device with the given id back (undo) or forward (redo) in its
 * history of loaded filters, when that step is allowed.
 */
package device.mibevex;

import wavemanager.AppContext;
import wavemanager.ICommand;

public class UndoRedoCmd implements ICommand {
	private String fDeviceId;
	private boolean fIsRedo;

	public UndoRedoCmd(String devId, boolean isRedo) {
		fDeviceId = devId;
		fIsRedo = isRedo;
	}

	@Override
	public void execute() {
		MibeVexDevice device = (MibeVexDevice) AppContext.getInstance().getDevice(fDeviceId);
		if (device == null) return;
		if (fIsRedo) {
			if (device.isRedoAllowed()) device.redo();
		} else {
			if (device.isUndoAllowed()) device.undo();
		}
	}
}
