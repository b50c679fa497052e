/*
 * Command that blocks all light, or transmits all light, on the MibeVex device with the given id.
 */
package device.mibevex;

import wavemanager.AppContext;
import wavemanager.ICommand;

public class BlockTransmitCmd implements ICommand {
	private String fDeviceId;
	private boolean fIsBlock;

	public BlockTransmitCmd(String devId, boolean isBlock) {
		fDeviceId = devId;
		fIsBlock = isBlock;
	}

	@Override
	public void execute() {
		MibeVexDevice device = (MibeVexDevice) AppContext.getInstance().getDevice(fDeviceId);
		if (device == null) return;
		if (fIsBlock) {
			device.blockAll();
		} else {
			device.transmitAll();
		}
	}
}
