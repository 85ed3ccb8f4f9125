/*
 * Holds the agent's trap port with a socket before the agent starts. It then checks that the
 * server records the bind failure with its event source and severity 5.
 */
package com.hp.nis.eventmgr.agent;

import org.junit.jupiter.api.Test;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 7: a trap port another program holds posts EventMgrServerEventCategory id 4, sent as an application event. */
public class BindFailureTest {

    @Test
    void boundTrapPortIsReportedToTheServer() throws Exception {
        AgentHarness agent = new AgentHarness(Map.of());
        // Bound before start and kept open through the wait, so the agent's own bind on this port
        // fails.
        try (DatagramSocket holder = new DatagramSocket(new InetSocketAddress(agent.m_trapPort))) {
            agent.start();
            String[] e = agent.waitForRecords("port " + agent.m_trapPort + " is already bound", 1).get(0);
            assertEquals("EventMgrServerEventCategory-4", e[TrapEventsTest.SOURCE]);
            assertEquals("5", e[TrapEventsTest.SEVERITY]);
        }
        agent.stop();
    }
}
