/*
 * An object that fires its own events to listeners added here.
 */
package wavemanager;

public interface IEventSource {
	void addEventListener(IEventListener listener);

	void removeEventListener(IEventListener listener);
}
