// Stand-in for the shared callback told when a throttle period ends.
package com.hp.nis.util.common.eventmgr;

public interface ThrottleListener {

    void eventThrottleComplete(ThrottleEvent event);
}
