/*
 * Extends the event-action bean with a throttle period, keeping the parent's choice between
 * explicit source IPs and all IPs. Both full constructors delegate the IP mode to the parent and
 * then store the period as given.
 */
package com.hp.nis.eventmgr.server.common;

import java.io.Serializable;

public class ThrottleEventActionInfo extends EventActionInfo implements Serializable {
    public static String THROTTLE_PERIOD_PROPERTY = "throttlePeriod" ;
    private int throttlePeriod ;

    /**
     * The period stays 0 here, not EventActionMap.DEFAULT_THROTTLE_PERIOD.
     */
    public ThrottleEventActionInfo() {
    }

    public ThrottleEventActionInfo(String eventID,
                                   boolean allIPs,
                                   int period) {
        super(eventID, allIPs) ;
        // The period is stored without any range check, so zero or negative values are kept.
        throttlePeriod  = period ;
    }

    public ThrottleEventActionInfo(String eventID,
                                   String[] sourceIPs,
                                   int period) {
        super(eventID, sourceIPs) ;
        throttlePeriod  = period ;

    }

    public int getThrottlePeriod() {
        return throttlePeriod;
    }

    public void setThrottlePeriod(int throttlePeriod) {
        this.throttlePeriod = throttlePeriod;
    }

}
