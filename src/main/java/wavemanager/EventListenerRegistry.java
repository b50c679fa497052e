/*
 * Holds the listeners for one event topic. Additions and removals are queued and applied only at
 * the start of the next fireEvent, and listeners are called without the lock held. A listener can
 * therefore register or deregister during dispatch without changing the list being iterated.
 */
package wavemanager;

import java.util.LinkedList;

public class EventListenerRegistry {
    LinkedList<IEventListener> listeners = new LinkedList<IEventListener>();
    LinkedList<IEventListener> addlisteners = new LinkedList<IEventListener>();
    LinkedList<IEventListener> removelisteners = new LinkedList<IEventListener>();
    
    public EventListenerRegistry() {
    }
    
    public void addListener( IEventListener listener ) {
    	synchronized( this ) {
    		// Null listeners are dropped. Nothing prevents the same listener from being added
    		// twice.
    		if( listener != null)
    			addlisteners.add( listener );
    	}
    }
    
    public void removeListener( IEventListener listener ) {
    	synchronized( this ) {
    		if( listener != null)
    			removelisteners.add( listener );
    	}
    }
    
    public void fireEvent( IEvent event ) {
    	synchronized( this ) {
	    	// Queued additions are applied before removals. So if a listener is both added and
	    	// removed between two fires, it ends up removed. removeAll also drops every copy of a
	    	// listener added twice.
	    	if( !addlisteners.isEmpty() ) {
	    		listeners.addAll(addlisteners);
	    		addlisteners.clear();
	    	}
	    	if( !removelisteners.isEmpty() ) {
	    		listeners.removeAll(removelisteners);
	    		removelisteners.clear();
	    	}
    	}
		// A listener queued during this loop first receives the next event, not the current one.
		for(IEventListener l: listeners)
			l.onEvent(event);
    }
}
