/*
 * Builds decoder properties by hand with the harness's free ports and unique-id files in its temp
 * folder. It runs NioEventInputThread with a single test output thread that notes each event's
 * base text before passing the batch on. A v2c trap and a syslog datagram are sent, and the test
 * polls until two texts arrive. The harness is only a source of folder, ports and senders; start
 * is never called.
 */
package com.hp.nis.eventmgr.agent;

import com.hp.nis.eventmgr.agent.common.IEventOutputThread;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.agent.mevents.test.TestEventOutputThread;
import com.hp.nis.eventmgr.common.EventMgrDecoderProperties;
import com.hp.nis.eventmgr.common.IEventInfo;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 18: the input thread built as its main builds it, alone in a JVM without an agent, on high ports. */
public class InputThreadAloneTest {

    @Test
    void inputThreadDecodesTrapsAndSyslogWithoutAnAgent() throws Exception {
        // a copy of the working folder and free ports; no agent is started
        AgentHarness udp = new AgentHarness(Map.of());
        EventMgrDecoderProperties properties = new EventMgrDecoderProperties();
        properties.setSnmpTrapPorts(new int[] { udp.m_trapPort });
        properties.setSyslogPort(udp.m_syslogPort);
        properties.setEventBatchMillis(200);
        properties.setTimeoutMillis(200);
        properties.setEventUniqueIdFile(udp.m_folder.resolve("data/events/event_unique_id.txt").toString());
        properties.setSyslogUniqueIdFile(udp.m_folder.resolve("data/events/syslog_unique_id.txt").toString());
        // A thread-safe list, because the output thread's callback adds to it while the test loop
        // reads it.
        List<String> texts = new CopyOnWriteArrayList<String>();
        IEventOutputThread[] outputThreads = { new TestEventOutputThread() {
            public void handleEventsImpl(Collection<IEventInfo> events) {
                for (IEventInfo event : events) {
                    texts.add(event.getBaseText());
                }
                super.handleEventsImpl(events);
            }
        } };
        new NioEventInputThread(properties, outputThreads, outputThreads);
        udp.sendV2c("1.3.6.1.4.1.99999.0.1", "1.3.6.1.4.1.99999.1", 2);
        udp.sendSyslog("127.0.0.1", "<13>niotag: syslog to the input thread");
        // Waits at most 100 rounds of 100 ms, about 10 s, stopping once both texts are in.
        for (int i = 0; i < 100 && texts.size() < 2; i++) {
            Thread.sleep(100);
        }
        // Sorted because the trap and syslog texts can arrive in either order; value 2 in the trap
        // gives "state down".
        List<String> sorted = new ArrayList<String>(texts);
        java.util.Collections.sort(sorted);
        assertEquals(List.of("Test trap, state down", "syslog to the input thread"), sorted);
    }
}
