package com.hp.nis.eventmgr.agent;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertFalse;

/** Job 1: a decoder properties request that cannot be posted is retried on the 10 s timer. */
public class HandshakeTest {

    @Test
    void requestIsRetriedUntilTheTransportTakesIt() throws Exception {
        AgentHarness agent = new AgentHarness(Map.of());
        agent.load();
        LocalEventServer events = (LocalEventServer) agent.m_host.getComponentMgr().getInterface("EVENT_SERVER");
        // the agent hears "ready" while the transport still refuses posts
        events.postEvent(new SEvent("MsgXportStatus", 1L, null));
        Thread.sleep(1000);
        assertFalse(EventMgrAgentComp.getInstance().isInstanceReady());
        agent.m_host.getTransport().setReady(true);
        agent.waitReady(150);
        agent.stop();
    }
}
