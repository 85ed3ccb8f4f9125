/*
 * Loads a Caller component beside the agent so that it obtains the agent's interface from the
 * component manager during initialize. The test then registers filters and a listener and adds
 * events through that interface. Filters and the listener append to the shared s_seen list, so the
 * order of entries shows which ones ran and in what order. Record fields check the event id, agent
 * number and dropped events.
 */
package com.hp.nis.eventmgr.agent;

import com.hp.jcore.framework.ComponentInfo;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.ServerComponent;
import com.hp.nis.eventmgr.agent.common.EventMgrAgentIF;
import com.hp.nis.eventmgr.common.AbstractEventInfoListener;
import com.hp.nis.eventmgr.common.AppEventInfo;
import com.hp.nis.eventmgr.common.EventInfo;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventInfoFilter;
import com.hp.nis.util.common.eventmgr.EventCategoriesEnum;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 10: another component of the host adds filters, listeners and events through EventMgrAgentIF. */
public class InterfaceTest {

    /** The other component, loaded by the host's start beside the agent; it finds the agent by name. */
    public static class Caller extends ServerComponent {
        /**
         * Set during host start and static, so the test can read it after load returns.
         */
        static EventMgrAgentIF s_agentIF;

        public void initialize(ComponentInfo info, ComponentMgr mgr) {
            s_agentIF = (EventMgrAgentIF) mgr.getInterface(EventMgrAgentIF.NAME);
        }
    }

    static final List<String> s_seen = new CopyOnWriteArrayList<String>();

    /** Notes its priority for each event; drops the events whose text holds "drop-me". */
    static class Filter implements IEventInfoFilter {
        private int m_priority;

        Filter(int priority) {
            m_priority = priority;
        }

        public int getPriority() {
            return m_priority;
        }

        public void setPriority(int priority) {
            m_priority = priority;
        }

        public boolean handle(IEventInfo event) {
            s_seen.add("filter " + m_priority);
            // Returning true for drop-me texts is what the test treats as dropping the event.
            return event.getBaseText().contains("drop-me");
        }

        public int compareTo(IEventInfoFilter other) {
            // Other minus own puts higher priorities first: comparing the 5 filter with the 20
            // filter gives 15, so it orders after it.
            return other.getPriority() - m_priority;
        }
    }

    static AppEventInfo event(String text, EventCategoriesEnum category) {
        AppEventInfo e = new AppEventInfo();
        e.setEventId("CallerEvent");
        e.setSource("caller");
        e.setBaseText(text);
        e.setCategories(category);
        return e;
    }

    @Test
    void callerComponentFiltersListensAndAddsEvents() throws Exception {
        AgentHarness agent = new AgentHarness(Map.of());
        agent.load(Caller.class.getName());
        agent.m_host.getTransport().setReady(true);
        agent.waitReady(100);
        EventMgrAgentIF agentIF = Caller.s_agentIF;
        Filter low = new Filter(5);
        Filter high = new Filter(20);
        agentIF.addNetworkEventFilter(low);
        agentIF.addNetworkEventFilter(high);
        // A second filter equal to low by compareTo; the assertion below expects only one "filter
        // 5" entry, so only one of the two may run.
        agentIF.addNetworkEventFilter(new Filter(5));
        agentIF.addNetworkEventListener(new AbstractEventInfoListener<EventInfo>(EventCategoriesEnum.NETWORK_ACTIVITY.getIndex()) {
            public void processEventInfo(EventInfo e) {
                s_seen.add("listener " + e.getBaseText());
            }
        });

        assertTrue(agentIF.addEventInfo(event("first general", EventCategoriesEnum.GENERAL), true));
        String[] first = agent.waitForRecords("first general", 1).get(0);
        // The GENERAL event passes through the 20 filter and then a 5 filter. The listener stays
        // silent because it waits for NETWORK_ACTIVITY.
        assertEquals(List.of("filter 20", "filter 5"), s_seen);
        // The top 8 bits of the 64-bit id (shift 56) must be 3, matching the AGENT field.
        assertEquals(3, Long.parseLong(first[TrapEventsTest.ID]) >>> 56);
        assertEquals("3", first[TrapEventsTest.AGENT]);

        agentIF.removeNetworkEventFilter(high);
        s_seen.clear();
        EventMgrAgentComp comp = (EventMgrAgentComp) agentIF;
        assertTrue(comp.addEventInfo(event("drop-me activity", EventCategoriesEnum.NETWORK_ACTIVITY), true, true, true));
        assertTrue(comp.addQualifiedEventInfo(event("drop-me qualified", EventCategoriesEnum.GENERAL), true, false, false));
        AppEventInfo own = event("own id", EventCategoriesEnum.GENERAL);
        own.setNetworkEventId(42);
        assertTrue(agentIF.addQualifiedEventInfo(own));
        agent.waitForRecords("own id", 1);
        agent.waitForRecords("drop-me qualified", 1);
        // After high is removed only one filter entry appears, for the activity event. The filter
        // drops that event, yet the listener still sees it, and the qualified and own-id events
        // leave no filter entry.
        assertEquals(List.of("filter 5", "listener drop-me activity"), s_seen);
        assertTrue(agent.records().stream().noneMatch(l -> l.contains("drop-me activity")));
        // A network event id set by the caller, 42, is kept as the recorded id.
        assertEquals("42", agent.waitForRecords("own id", 1).get(0)[TrapEventsTest.ID]);
        assertEquals("0", agent.waitForRecords("drop-me qualified", 1).get(0)[TrapEventsTest.AGENT]);
        agent.stop();
    }
}
