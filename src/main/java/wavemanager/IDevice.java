/*
 * A device kept in the AppContext directory under "dev/<id>".
 */
package wavemanager;

public interface IDevice {
	String getId();
}
