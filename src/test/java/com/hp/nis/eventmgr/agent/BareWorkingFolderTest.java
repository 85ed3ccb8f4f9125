package com.hp.nis.eventmgr.agent;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 1, 5 and 14: a working folder without the local store folders or the root definition files,
 * with syslog listening off, still starts, sends traps and traces the rate summary.
 */
public class BareWorkingFolderTest {

    @Test
    void agentStartsSendsTrapsAndTracesRatesInABareFolder() throws Exception {
        AgentHarness agent = new AgentHarness(Map.of("ListenForSyslog", "false", "RateSamplingInterval", "1", "NumPeakRates", "1"));
        Files.delete(agent.m_folder.resolve("data/events/common"));
        Files.delete(agent.m_folder.resolve("data/events/syslog"));
        Files.delete(agent.m_folder.resolve("config/TrapEventConfig/trapDefs.prp"));
        Files.delete(agent.m_folder.resolve("config/JCEventConfig/JCEvents.prp"));
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(trace, true));
        try {
            agent.start();
            // no definitions: a trap under the Cisco prefix goes through the unknown driver
            agent.sendV2c("1.3.6.1.4.1.9.9.41.2.0.1", "1.3.6.1.4.1.9.1", "configured from console");
            assertEquals(1, agent.waitForRecords("Unknown V2c trap: OID=.1.3.6.1.4.1.9.9.41.2.0.1", 1).size());
            Thread.sleep(3000);
        } finally {
            System.setOut(out);
        }
        agent.stop();
        assertTrue(trace.toString().contains("TRAP EVENTS: Rate=(evts/sec)"), "no rate summary traced");
    }
}
