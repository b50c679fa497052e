/*
 * Posted on the "wspmodule" topic when the MibeVex configuration, such as the wavelength unit,
 * has changed.
 */
package device.mibevex;

import wavemanager.SimpleEvent;

public class MibeVexConfigChangedEvent extends SimpleEvent {
	public MibeVexConfigChangedEvent() {
		super("cfgchg");
	}
}
