package com.hp.nis.eventmgr.agent.common;

import com.hp.nis.eventmgr.agent.EventMgrAgentComp;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.agent.msnmp.SnmpOid;
import com.hp.nis.eventmgr.common.EventInfo;

import java.util.Calendar;

/**
 * This class is to be extended for all the agents that wish to have their own specific SnmpEventInfo. Agent should
 * implement custom trap processing mechanisms by extending this default implementation and normalize their generated
 * trap fields according to their requirements.
 *
 */
public class SnmpEventInfo extends EventInfo {

    static {
        // Tracer taken from the input thread when the class is first loaded.
        s_tracer = NioEventInputThread.getTracer();
    }

    public SnmpEventInfo() {
        super();
        Calendar cal = Calendar.getInstance();
        // The timestamp comes from the agent's server time; without a running agent, the local clock.
        cal.setTimeInMillis(EventMgrAgentComp.getInstance() == null ? System.currentTimeMillis() : EventMgrAgentComp.getInstance().getServerTime());
        setTimestamp(cal);
    }

    /**
     * Set the eventId.
     *
     * @param value
     */
    public void setEventId(Object value) {
        // Every branch stores the value's toString(). A null value throws NullPointerException.
        if (value instanceof String) {
            m_eventId = value.toString();
        } else if (value instanceof SnmpOid) {
            m_eventId = ((SnmpOid) value).toString();
        } else {
            m_eventId = value.toString();
        }
    }
}
