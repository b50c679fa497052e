/*
 * Command that loads a filter into the MibeVex device with the given id, recorded for undo.
 */
package device.mibevex;

import wavemanager.AppContext;
import wavemanager.ICommand;

public class ApplyFilterCmd implements ICommand {
	private String fDeviceId;
	private IFilter fFilter;

	public ApplyFilterCmd(String devId, IFilter filter) {
		fDeviceId = devId;
		fFilter = filter;
	}

	@Override
	public void execute() {
		MibeVexDevice device = (MibeVexDevice) AppContext.getInstance().getDevice(fDeviceId);
		if (device != null && fFilter != null) {
			device.asyncLoadFilter(fFilter);
		}
	}
}
