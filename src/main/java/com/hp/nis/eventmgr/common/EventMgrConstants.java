/*
 * Holds shared event-manager constants: the message type codes passed between agent and server,
 * and the category strings. Two helpers derive a per-listener category and data type from
 * EventListenerTypeEnum.
 */
package com.hp.nis.eventmgr.common;

/**
 * EventMgr constants.
 */
public class EventMgrConstants {
    public final static String EV_CATEGORY = "eventmgr";

    // adds application event info
    public final static long ADD_APP_EVENTINFO = 1;

    public static String getSDACategory(EventListenerTypeEnum eventType) {
        // For example, SYSLOG_EVENT gives "eventmgr-SYSLOG_EVENT".
        return SDA_CATEGORY + "-" + eventType.name();
    }

    public static long getSDADataType(EventListenerTypeEnum eventType) {
        // Adds the enum ordinal to 10, so NETWORK_EVENT, SYSLOG_EVENT and IDM_EVENT give 10, 11
        // and 12, matching the three AGENT_SEND_*_EVENT_INFO codes; reordering or inserting enum
        // constants shifts these values.
        return AGENT_SEND_NETWORK_EVENT_INFO + eventType.ordinal();
    }

    public final static String SDA_CATEGORY = "eventmgr";

    // agent to server | server to agent messages
    public final static long SERVER_START_SEND_EVENT = 1;

    public final static long SERVER_STOP_SEND_EVENT = 2;

    public final static  long AGENT_REQUEST_DECODER_PROPERTIES = 3;

    //4 - 9 unused

    public final static  long AGENT_SEND_NETWORK_EVENT_INFO = 10;

    public final static  long AGENT_SEND_SYSLOG_EVENT_INFO = 11;

    public final static long AGENT_SEND_IDM_EVENT_INFO = 12;

    public final static  long SERVER_SEND_NETWORK_EVENT_TALLY = 20;

    public final static long SERVER_SEND_SYSLOG_EVENT_TALLY = 21;

    public final static long SERVER_SEND_IDM_EVENT_TALLY = 22;

    public final static long SERVER_SEND_SEVENT = 30;

    public final static long MSG_REQUEST_NETWORK_EVENTS = 1;

    public final static long MSG_SEND_NETWORK_EVENTS = 2;

    public static long RESPONSE_TIMEOUT = 3000;
}
