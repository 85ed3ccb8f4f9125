// Stand-in for the JCore host framework's periodic timer: fires every period (ms) from construction until stop().
package com.hp.jcore.util;

import java.util.EventObject;
import java.util.Timer;
import java.util.TimerTask;

public class MultiTimer {

    public MultiTimer(long period, TimerListener l) {
        this(period, l, "MultiTimer");
    }

    public MultiTimer(long period, TimerListener l, String name) {
        m_timer = new Timer(name, true);
        m_timer.schedule(new TimerTask() {
            public void run() {
                try {
                    l.timerFired(new EventObject(MultiTimer.this));
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }, period, period);
    }

    public void stop() {
        m_timer.cancel();
    }

    private Timer m_timer;
}
