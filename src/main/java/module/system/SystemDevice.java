/*
 * Holds only a device id and reports it through IDevice; the private no-argument constructor lets
 * JAXB instantiate it.
 */
package module.system;

import javax.xml.bind.annotation.XmlRootElement;

import wavemanager.IDevice;

@XmlRootElement(name="SystemDevice")
public class SystemDevice implements IDevice {

	private String fDeviceID;

	private SystemDevice() {	
	}
	
	public SystemDevice(String devid) {
		fDeviceID = devid;
	}

	public String getId() {
		return fDeviceID;
	}

}
