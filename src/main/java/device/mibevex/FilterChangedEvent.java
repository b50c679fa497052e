/*
 * Fired by a MibeVexDevice when one of its filters, or the filter on the device, has changed.
 */
package device.mibevex;

import wavemanager.SimpleEvent;

public class FilterChangedEvent extends SimpleEvent {
	public FilterChangedEvent() {
		super("filterchanged");
	}
}
