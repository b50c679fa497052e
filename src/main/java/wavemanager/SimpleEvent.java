/*
 * An event that carries only its id.
 */
package wavemanager;

public class SimpleEvent implements IEvent {
	private String fId;

	public SimpleEvent(String id) {
		fId = id;
	}

	@Override
	public String getId() {
		return fId;
	}
}
