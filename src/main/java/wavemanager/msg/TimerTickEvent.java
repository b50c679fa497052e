/*
 * Event carrying a tick count alongside its id; the setter takes an int, widened into the long
 * field.
 */
package wavemanager.msg;

import wavemanager.SimpleEvent;

public class TimerTickEvent extends SimpleEvent {
    private long ticks;
    
    public TimerTickEvent(String id, long ticks) {
        super(id);
        this.ticks = ticks;
    }
    
    public void setTicks(int ticks) {
        this.ticks = ticks;
    }
    
    public long getTicks() {
        return ticks;
    }
}
