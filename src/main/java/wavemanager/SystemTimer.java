package wavemanager;

import java.util.Timer;
import java.util.TimerTask;

import wavemanager.msg.TimerTickEvent;

/**
 * Wraps one java.util.Timer thread. It delivers numbered one-second ticks to one listener and
 * one-off named events after a delay.
 */
public class SystemTimer {
	private Timer fTimer;
	private long fTicks;
	
	private IEventListener fOnesecListener;
	
	public SystemTimer() {
		fTicks = 0;		
		fTimer = new Timer();
	}
	
	public void startOneSecTimer(IEventListener listener) {
		fOnesecListener = listener;
		// The first tick arrives after 1000 ms and carries count 0, then 1, 2 and so on. Calling
		// this twice replaces the listener for both scheduled tasks.
		fTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				fOnesecListener.onEvent( new TimerTickEvent(AppContext.EVENT_ONESEC, fTicks++));
			}
		}, 1000, 1000);
	}
	
	/**
	 * After delay milliseconds, a SimpleEvent with the given id is sent to the listener on the
	 * timer thread.
	 */
	public void schedule(String id, int delay,  final IEventListener listener) {
		fTimer.schedule( new TimerTask() {
			@Override
			public void run() {
				listener.onEvent(new SimpleEvent(id));
			}
		}, delay);
	}
}
