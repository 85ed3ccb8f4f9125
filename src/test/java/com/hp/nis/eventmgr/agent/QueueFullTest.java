package com.hp.nis.eventmgr.agent;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 11: a full transporter queue sends one queue-full notice, then drops. */
public class QueueFullTest {

    @Test
    void fullQueueSendsOneNoticeThenDrops() throws Exception {
        // one trap at a time, so only the filter thread adds to the transporter queue
        AgentHarness agent = new AgentHarness(Map.of("EventInfoQueueSize", "2", "EventSleepTime", "50", "EventBatchSize", "1")).start();
        agent.command("flow NETWORK_EVENT off");
        Thread.sleep(500);
        for (int i = 0; i < 8; i++) {
            agent.sendV2c("1.3.6.1.6.3.1.1.5.1");
            Thread.sleep(150);
        }
        Thread.sleep(3000);
        agent.command("flow NETWORK_EVENT on 500 100000");
        assertEquals(1, agent.waitForRecords("eventmgr-NETWORK_EVENT is trying to add", 1).size());
        Thread.sleep(2000);
        assertEquals(1, agent.waitForRecords("eventmgr-NETWORK_EVENT is trying to add", 1).size());
        // two queued, and the one added with the notice
        assertEquals(3, agent.records().stream().filter(l -> l.contains("| .1.3.6.1.6.3.1.1.5.1 |")).count());
        agent.stop();
    }
}
