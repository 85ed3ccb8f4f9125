/*
 * A serializable bean describing which sources an event action applies to: an event ID plus either
 * an explicit array of source IPs or a flag covering all IPs. The constructors pick one mode, and
 * the getters and setters can later change either field independently.
 */
package com.hp.nis.eventmgr.server.common;

import java.io.Serializable;

public class EventActionInfo implements Serializable {
    /**
     * These strings spell the bean property names exposed by the matching getter and setter pairs
     * below.
     */
    public static String EVENT_ID_PROPERTY = "eventID" ;
    public static String SOURCE_IPS_PROPERTY = "sourceIPs" ;
    public static String ALL_IPS_PROPERTY = "allIPs" ;
    private String eventID ;
    private String[] sourceIPs ;
    private boolean allIPs ;

    public EventActionInfo() {
    }

    /**
     * Leaves sourceIPs null, so callers should consult isAllIPs before reading the array.
     */
    public EventActionInfo(String eventID, boolean allIPs) {
        this.allIPs = allIPs ;
        this.eventID = eventID ;
    }

    public EventActionInfo(String eventID, String[] sourceIPs) {
        this.eventID = eventID ;
        // Choosing explicit IPs always clears the all-IPs flag.
        this.allIPs = false ;
        this.sourceIPs = sourceIPs ;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String[] getSourceIPs() {
        return sourceIPs;
    }

    public void setSourceIPs(String[] sourceIPs) {
        this.sourceIPs = sourceIPs;
    }

    public boolean isAllIPs() {
        return allIPs;
    }

    public void setAllIPs(boolean allIPs) {
        this.allIPs = allIPs;
    }
}
