// Stand-in for the JCore host framework's timer callback.
package com.hp.jcore.util;

import java.util.EventObject;

public interface TimerListener {

    void timerFired(EventObject evt);
}
