/*
 * Shares one agent across the class and drives it with server console commands, reading the shared
 * record file. Records accumulate across tests, so sendAndCount counts cumulatively and waits for
 * a growing number of Cold start markers. Ignore rules, flow control and the up and down transport
 * state are each checked by sending a trap and testing that its record appears or is held back.
 */
package com.hp.nis.eventmgr.agent;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 8 and 11: ignore rules from the server, flow control and the transport state. */
public class FiltersAndFlowTest extends AgentTest {

    /**
     * The v1 trap sent below, with enterprise 1.3.6.1.4.1.99998 and specific code 2, matches this
     * OID.
     */
    static final String OID = "1.3.6.1.4.1.99998.2", TEXT = "Test trap without zero";

    /** Sends the ignored-or-not trap, then a marker, and counts the trap's records once the marker is there. */
    static int sendAndCount(int marker) throws Exception {
        s_agent.sendV1("1.3.6.1.4.1.99998", 6, 2);
        s_agent.sendV2c("1.3.6.1.6.3.1.1.5.1");
        // marker is the total number of Cold start records expected so far; waiting for it gives
        // the earlier trap time to be recorded or dropped before counting.
        s_agent.waitForRecords("Cold start", marker);
        return (int) s_agent.records().stream().filter(l -> l.contains(TEXT)).count();
    }

    @Test
    void ignoreRulesDropEventsForAllOrSomeSources() throws Exception {
        // With all sources ignored, the first trap leaves the count at 0 and raises the dropped
        // counter by one.
        s_agent.command("ignore set " + OID + " all");
        long dropped = EventMgrAgentComp.getInstance().getNumCommonEventsDropped();
        assertEquals(0, sendAndCount(1));
        assertEquals(dropped + 1, EventMgrAgentComp.getInstance().getNumCommonEventsDropped());
        // The rule file name is the OID with dots replaced by underscores, plus .ign.
        assertTrue(Files.exists(s_agent.m_folder.resolve("config/TrapEventConfig/1_3_6_1_4_1_99998_2.ign")));
        s_agent.command("ignore set " + OID + " 127.0.0.2");
        assertEquals(1, sendAndCount(2));
        s_agent.command("ignore merge " + OID + " 127.0.0.1");
        assertEquals(1, sendAndCount(3));
        s_agent.command("ignore remove " + OID);
        assertEquals(2, sendAndCount(4));
        assertFalse(Files.exists(s_agent.m_folder.resolve("config/TrapEventConfig/1_3_6_1_4_1_99998_2.ign")));
    }

    @Test
    void flowControlAndTransportStateHoldEventsUntilReleased() throws Exception {
        s_agent.command("flow NETWORK_EVENT off");
        // Gives the flow command time to take effect before the trap is sent.
        Thread.sleep(500);
        s_agent.sendV2c("1.3.6.1.4.1.99999.0.1", "1.3.6.1.4.1.99999.1", 1);
        s_agent.assertNoRecord("Test trap, state up");
        s_agent.command("flow NETWORK_EVENT on 500 100000");
        assertEquals(1, s_agent.waitForRecords("Test trap, state up", 1).size());
        s_agent.command("down");
        s_agent.sendV2c("1.3.6.1.4.1.99999.0.1", "1.3.6.1.4.1.99999.1", 2);
        // While the transport is down the trap is held rather than recorded; after up it must
        // appear.
        s_agent.assertNoRecord("Test trap, state down");
        s_agent.command("up");
        assertEquals(1, s_agent.waitForRecords("Test trap, state down", 1).size());
        // a new rate replaces the running timer
        s_agent.command("flow NETWORK_EVENT on 300 100000");
        s_agent.sendV2c("1.3.6.1.4.1.99999.0.1", "1.3.6.1.4.1.99999.1", 1);
        assertEquals(2, s_agent.waitForRecords("Test trap, state up", 2).size());
    }

    @Test
    void failedPostKeepsItsBatchForALaterTick() throws Exception {
        s_agent.command("down");
        // the agent hears "ready" while the transport still refuses posts
        ((com.hp.jcore.eventserver.LocalEventServer) s_agent.m_host.getComponentMgr().getInterface("EVENT_SERVER"))
            .postEvent(new com.hp.jcore.eventserver.SEvent("MsgXportStatus", 1L, null));
        s_agent.sendV2c("1.3.6.1.6.3.1.1.5.4", "1.3.6.1.2.1.2.2.1.1.1", 1);
        // Held because the transport refuses posts even though the agent was told it is ready.
        s_agent.assertNoRecord("Link up on port Port 1");
        s_agent.command("up");
        assertEquals(1, s_agent.waitForRecords("Link up on port Port 1", 1).size());
    }
}
