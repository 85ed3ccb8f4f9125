package com.hp.nis.eventmgr.common;

import com.hp.nis.tornado.txport.DAddr;

/**
 * This class is used to cache a specific event that
 * has arrived and is ready to be processed.
 */
public class EventMgrPayload {
    
    /**
     * The category
     */
    private String m_category;
    
    /**
     * the data field
     */
    private long m_data;
    
    /**
     * the internal payload
     */
    private Object m_payload;

    /**
     * The agent that generated this event
     */
    private DAddr m_agentAddr;

    private int m_numEvents;

    public EventMgrPayload(DAddr agentAddr,
                           String category,
                           long data,
                           Object payload) {
        m_agentAddr = agentAddr;
        m_category = category;
        m_data = data;
        m_payload = payload;
        // payload must be an array of a reference type. A null payload throws NullPointerException
        // here, and anything else throws ClassCastException.
        m_numEvents = ((Object[])payload).length;
    }

    public DAddr getAgentAddr() {
        return m_agentAddr;
    }

    public String getCategory()
    {
        return m_category;
    }

    public long getDataLong()
    {
        return m_data;
    }

    public Object getPayload()
    {
        return m_payload;
    }

    public int getNumEvents()
    {
        return m_numEvents;
    }

    
}
