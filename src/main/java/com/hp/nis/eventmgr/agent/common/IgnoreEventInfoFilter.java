/*
 * Drops events that match an ignore rule read with the prefix "ign" from the TrapEventConfig
 * folder under the working folder. handle builds a rule identifier from the event id and a source
 * key from the source and agent id, and returns true, meaning drop, when takeAction matches them.
 */
package com.hp.nis.eventmgr.agent.common;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.nis.eventmgr.agent.EventMgrAgentComp;
import com.hp.nis.eventmgr.common.AbstractIgnoreEventInfoFilter;
import com.hp.nis.eventmgr.common.AppEventInfo;
import com.hp.nis.eventmgr.common.EventInfo;
import com.hp.nis.eventmgr.common.IEventInfo;

import java.io.File;

/**
 *         <p/>
 *         This class contains handling logic for IgnoreInfo.
 */
public class IgnoreEventInfoFilter extends AbstractIgnoreEventInfoFilter {

    public IgnoreEventInfoFilter(int priority) {
        super(priority, "ign",
              JCoreFramework.getWorkingFolder() + File.separator + "config" + File.separator + "TrapEventConfig");
    }

    /**
     * Destroys resources handled by this filter.
     */
    public void destroy() {
        EventMgrAgentComp.getEventServer().removeListener(getEventCategory(),
                                                          this);
    }

    public void registerListener() {
        EventMgrAgentComp.getInstance().getJEGateway().addServerListener(getEventCategory(), this);
        trace(8, "Registered the IgnoreEventInfoFilter to the server JEGateway.");
    }

    /**
     * <p/>
     * Checks for Ignore events
     */
    public boolean handle(IEventInfo info) {
        // A null event is reported as dropped.
        if (info == null)
            return true;

        String identifier = "";
        boolean retVal = false;
        EventInfo eventInfo = ((EventInfo)info);
        String source = eventInfo.getSource();

        // As in the throttle filter, SNMP ids have dots turned into underscores and the first
        // character removed.
        if (eventInfo instanceof AppEventInfo)
            identifier = eventInfo.getEventId();
        else if (eventInfo instanceof SnmpEventInfo)
            identifier = eventInfo.getEventId().replace('.', '_').substring(1);

        try {
            String sourceKey = getSourceKey(source, eventInfo.getAgentId());

            if (takeAction(identifier, sourceKey)) {
                trace(8, "Dropped this event identifier:" + identifier);
                retVal = true;
            } else {
                retVal = false;
            }

        } catch (Exception e) {
            // An exception leaves retVal false, so the event is kept rather than dropped.
            stackTrace(5, "IgnoreEventInfoFilter got exception", e);
        }

        return retVal;
    }

    static {
        // The tracer comes from the agent component, which must exist when this class loads.
        s_tracer = EventMgrAgentComp.getInstance().getTracer();
    }
}
