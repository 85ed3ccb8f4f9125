/*
 * Throttles repeated events: the first event matching a throttle rule is let through and tracked
 * in m_eventMap under its hash key, and later events with the same key only raise the tracked
 * count and are suppressed. When the tracked entry completes, eventThrottleComplete stamps the
 * stored first event with the total count, a new network event id and the server time, and queues
 * it on the agent's network event transporter. Rules come from the TrapEventConfig folder under
 * the working folder with the prefix "thr".
 */
package com.hp.nis.eventmgr.agent.common;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.nis.eventmgr.agent.EventMgrAgentComp;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.AbstractThrottleEventInfoFilter;
import com.hp.nis.eventmgr.common.AppEventInfo;
import com.hp.nis.eventmgr.common.EventInfo;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.util.common.eventmgr.ThrottleEvent;

import java.io.File;
import java.util.Calendar;

/**
 *         <p/>
 *         This class contains handling logic for ThrottleInfo.
 */
public class DefaultThrottleEventInfoFilter extends AbstractThrottleEventInfoFilter {

    public DefaultThrottleEventInfoFilter(int priority) {
        this(m_defaultThrottleCleanupInterval, priority);
    }

    public DefaultThrottleEventInfoFilter(int throttleCleanupInterval, int priority) {
        super(throttleCleanupInterval, priority, "thr",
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
        trace(8, "Registered the DefaultThrottleEventInfoFilter to the server JEGateway.");
    }

    /**
     * <p/>
     * Checks for Throttle events
     */
    public boolean handle(IEventInfo info) {
        // A null event makes handle return true, the value that marks an event as suppressed.
        if (info == null)
            return true;

        String identifier = "";
        String sourceKey = null;
        boolean retVal = false;
        EventInfo eventInfo = ((EventInfo)info);
        String source = eventInfo.getSource();

        // SNMP event ids become rule identifiers by turning dots into underscores and dropping the
        // first character, so ".1.3.6.1" becomes "1_3_6_1"; application events use their id as it
        // is.
        if (eventInfo instanceof AppEventInfo)
            identifier = eventInfo.getEventId();
        else if (eventInfo instanceof SnmpEventInfo)
            identifier = eventInfo.getEventId().replace('.', '_').substring(1);

        try {
            sourceKey = getSourceKey(source, eventInfo.getAgentId());

            if (takeAction(identifier, sourceKey)) {
                trace(8, "Throttle this event identifier:" + identifier);
                // Lookup and insert run under the map's lock so that, of two events with the same
                // key arriving at once, only one creates the entry and passes.
                synchronized (m_eventMap) {
                    String key = eventInfo.getHashKey();
                    ThrottleEvent e = (ThrottleEvent)m_eventMap.get(key);
                    int throttlePeriod = 0 ;

                    if (e == null) {
                        ThrottleEvent evt = new ThrottleEvent();
                        evt.setEventCount(1);
                        evt.setStartTime(System.currentTimeMillis());
                        evt.setHost(source);
                        evt.setPayload(eventInfo);
                        throttlePeriod = getThrottlePeriod(sourceKey, identifier) ;
                        evt.setInterval(throttlePeriod);
                        eventInfo.setHasBeenThrottled(true);
                        // The first event is forwarded marked as throttled, with occurrences -1
                        // until the throttle completes and the real count is known.
                        eventInfo.setOccurences(-1);
                        eventInfo.setThrottlePeriod(throttlePeriod);
                        evt.setThrottleListener(this);
                        m_eventMap.put(key, evt);
                    } else {
                        e.setEventCount(e.getEventCount() + 1);
                        retVal = true; // This event needs to be suppressed
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the event is logged and passed through, since retVal is still
            // false.
            stackTrace(5, "DefaultThrottleEventInfoFilter got exception", e);
        }
        return retVal;
    }

    /**
     * Override the parent class's implementation of this call-back method.
     */
    public void eventThrottleComplete(ThrottleEvent e) {
        EventInfo eventInfo = (EventInfo)e.getPayload();
        trace(8, "Complete throttling this event identifier:" + eventInfo.getEventId());
        // Re-Populate the Event Correlation Information
        eventInfo.setOccurences(e.getEventCount());
        // The payload is the same object let through at first; it is re-sent with a fresh network
        // event id and the server time in place of its earlier timestamp.
        eventInfo.setNetworkEventId(NioEventInputThread.getInstance().getNetworkEventId());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(EventMgrAgentComp.getInstance().getServerTime());
        eventInfo.setTimestamp(cal);

        EventMgrAgentComp.getInstance().getAgentNetworkEventTransporter().addEvent(eventInfo);
    }

    private static final String COLON = ":";
    
    static {
        // The tracer comes from the agent component instance, which must exist when this class
        // loads.
        s_tracer = EventMgrAgentComp.getInstance().getTracer();
    }
}
