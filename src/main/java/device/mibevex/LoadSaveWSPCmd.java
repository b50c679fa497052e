/*
 * Command behind Save, Open and Save Model: asks for a preset (.wsp) file and saves the device's
 * filter (or its per-port models) to it, or loads it into the device.
 */
package device.mibevex;

import device.mibevex.ui.MibeVexFileDialog;
import wavemanager.AppContext;
import wavemanager.ICommand;

public class LoadSaveWSPCmd implements ICommand {
	private String fDeviceId;
	private boolean fIsModel;
	private boolean fIsLoad;

	public LoadSaveWSPCmd(String devId, boolean isModel, boolean isLoad) {
		fDeviceId = devId;
		fIsModel = isModel;
		fIsLoad = isLoad;
	}

	@Override
	public void execute() {
		MibeVexDevice device = (MibeVexDevice) AppContext.getInstance().getDevice(fDeviceId);
		if (device == null) return;
		if (fIsLoad) {
			String path = MibeVexFileDialog.showLoadState();
			if (path != null) device.loadState(path);
		} else {
			String path = MibeVexFileDialog.showSaveState(fIsModel);
			if (path == null) return;
			if (fIsModel) {
				device.saveModels(path);
			} else {
				device.saveState(path);
			}
		}
	}
}
