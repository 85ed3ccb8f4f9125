/*
 * Constants shared by event handling: category names, action codes that each occupy a distinct bit
 * (1, 2, 4, 8), an all-devices marker, and a throttle interval key with its default value.
 */
package com.hp.nis.eventmgr.server.common;

public class EventActionMap {

    public static final String IGNORED_CATEGORY = "IgnoredEvents" ;
    public static final String THROTTLED_CATEGORY = "ThrottledEvents" ;
    public static final long SET_ACTION = 1 ;
    public static final long MERGE_ACTION = 2 ;
    public static final long REMOVE_ACTION = 4 ;
    public static final long SET_ALL_ACTION = 8 ;
    public static final String ALL_DEVICE = "ALL_DEVICES";
    public static final String THROTTLE_PERIOD = "THROTTLE_INTERVAL";
    public static final int DEFAULT_THROTTLE_PERIOD = 5;

}
