package com.hp.nis.eventmgr.agent;

import com.hp.jcore.framework.JCoreFramework;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 12 and 8: events unsent at quit come back first at the next start, and ignore rules stay in force. */
public class LocalStoreTest {

    @Test
    void unsentEventsAndRulesSurviveARestart() throws Exception {
        AgentHarness agent = new AgentHarness(Map.of());
        // a store file left from before, still being drained when this run stops
        Files.writeString(agent.m_folder.resolve("data/events/common/CommonEvent_1.log"), "TIME,\"\u0001stored before the start\u0001\"\n");
        agent.start();
        agent.command("ignore set 1.3.6.1.4.1.99998.2 all");
        agent.command("down");
        agent.sendV2c("1.3.6.1.4.1.99999.0.1", "1.3.6.1.4.1.99999.1", 1);
        agent.sendV2c("1.3.6.1.4.1.99999.0.1", "1.3.6.1.4.1.99999.1", 2);
        agent.sendV2c("1.3.6.1.6.3.1.1.5.4", "1.3.6.1.2.1.2.2.1.1.2", 2);
        for (int i = 1; i <= 3; i++) {
            agent.sendSyslog("127.0.0.1", "<13>app: stored syslog " + i);
        }
        Thread.sleep(3000);
        agent.stop();
        assertTrue(Files.exists(agent.m_folder.resolve("data/events/common/CommonEvent_1.log")));
        assertTrue(Files.exists(agent.m_folder.resolve("data/events/syslog/SyslogEvent_1.log")));
        assertEquals(List.of(), agent.records());

        // the next start, as the README runs it, in its own JVM
        Process host = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                                          "-Djcore.workingFolder=" + agent.m_folder, "-cp", System.getProperty("java.class.path"),
                                          JCoreFramework.class.getName()).redirectErrorStream(true).start();
        CountDownLatch ready = new CountDownLatch(1);
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(host.getInputStream())).lines()
                                   .filter(l -> l.contains("Started EventRateSampling")).forEach(l -> ready.countDown()));
        reader.start();
        assertTrue(ready.await(30, TimeUnit.SECONDS));
        agent.sendV1("1.3.6.1.4.1.99998", 6, 2);
        agent.sendV2c("1.3.6.1.6.3.1.1.5.1");
        List<String[]> syslog = agent.waitForRecords("stored syslog", 3);
        host.getOutputStream().write("quit\n".getBytes());
        host.getOutputStream().flush();
        assertEquals(0, host.waitFor());

        assertEquals(3, syslog.size());
        List<String> records = agent.records();
        int coldStart = indexOf(records, "Cold start");
        assertTrue(indexOf(records, "stored before the start") < indexOf(records, "state up"), records.toString());
        assertTrue(indexOf(records, "state up") < coldStart && indexOf(records, "state down") < coldStart
                   && indexOf(records, "Link up on port Port 2") < coldStart, records.toString());
        assertTrue(records.stream().noneMatch(l -> l.contains("Test trap without zero")), records.toString());
        assertTrue(Files.notExists(agent.m_folder.resolve("data/events/common/CommonEvent_1.log")));
    }

    static int indexOf(List<String> records, String text) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no record with " + text + " in " + records);
    }
}
