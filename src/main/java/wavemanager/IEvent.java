/*
 * An event posted on the AppContext bus or fired by an event source; listeners tell events apart
 * by their id.
 */
package wavemanager;

public interface IEvent {
	String getId();
}
