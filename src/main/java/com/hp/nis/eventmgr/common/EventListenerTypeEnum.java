package com.hp.nis.eventmgr.common;

/**
 * The type of the event listener that generates SDA events
 *
 */
public enum EventListenerTypeEnum {
    /**
     * Order matters: getSDADataType adds ordinal() to 10, giving 10, 11 and 12.
     */
    NETWORK_EVENT,
    SYSLOG_EVENT,
    IDM_EVENT  
}// end of enum EventListenerTypeEnum
