/*
 * Posted as "addremote" on the "wsp" topic when a remote MibeVex is connected; it carries the
 * remote driver, which gives the device's serial number.
 */
package device.mibevex;

import module.system.SystemModule;

import wavemanager.SimpleEvent;

public class ConnectRemoteMibeVexEvent extends SimpleEvent {
	private IMibeVexDriver fDriver;

	public ConnectRemoteMibeVexEvent(IMibeVexDriver driver) {
		super(SystemModule.EVENT_ADDREMOTEWAVESHAPER);
		fDriver = driver;
	}

	public String getSNO() throws MibeVexException {
		return fDriver.getSNO();
	}

	public IMibeVexDriver getRemoteDriver() {
		return fDriver;
	}
}
