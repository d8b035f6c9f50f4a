package com.cyvanix.framework.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * run() repeats on a timer thread between startTimer and stopTimer; it may be started again after
 * a stop.
 */
public abstract class BaseTimerTask implements Runnable {
    private Timer timer;

    public synchronized void startTimer(long delay, long period) {
        // Starting again cancels the previous timer, so only one schedule runs.
        stopTimer();
        // A daemon thread, so the timer does not hold the process open.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BaseTimerTask.this.run();
            }
        }, delay, period);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
