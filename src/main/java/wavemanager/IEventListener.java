/*
 * Receives events from the AppContext topics it registered on, or from an event source.
 */
package wavemanager;

public interface IEventListener {
	void onEvent(IEvent event);
}
