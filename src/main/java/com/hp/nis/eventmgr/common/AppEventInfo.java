package com.hp.nis.eventmgr.common;

import com.hp.nis.util.common.eventmgr.EventEntityEnum;

/**
 * App event specific EventInfo class
 *
 */
public class AppEventInfo extends EventInfo
{
    public AppEventInfo()
    {
        super();
        setType(0);
        setGeneratingEntity((byte)EventEntityEnum.PCM.getIndex());
    }    

    /** 
     * Set the event ID for the AppEventinfo
     * @param value
     */
    public void setEventId(Object value)
    {
    	// Any object is accepted and stored as its toString; a null value throws
    	// NullPointerException.
    	m_eventId = value.toString();
    }


}
