/*
 * Fired by a MibeVexDevice when its status, its connection status or its applied flag changes.
 */
package device.mibevex;

import wavemanager.SimpleEvent;

public class StatusChangedEvent extends SimpleEvent {
	private MibeVexStatus fNewstatus;
	private MibeVexStatus fOldstatus;
	private MibeVexStatus fConnectionstatus;

	public StatusChangedEvent(MibeVexStatus newstatus, MibeVexStatus oldstatus, MibeVexStatus connectionstatus) {
		super("statuschanged");
		fNewstatus = newstatus;
		fOldstatus = oldstatus;
		fConnectionstatus = connectionstatus;
	}

	public MibeVexStatus getNewstatus() {
		return fNewstatus;
	}

	public MibeVexStatus getOldstatus() {
		return fOldstatus;
	}

	public MibeVexStatus getConnectionstatus() {
		return fConnectionstatus;
	}
}
