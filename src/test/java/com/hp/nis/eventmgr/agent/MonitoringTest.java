/*
 * Starts one agent for the class with a 1 s sampling interval, thresholds of 5 events per second
 * and violation sleep times of 777 and 888. These differ from the normal 100, so a sampled sleep
 * time shows which mode is active. The burst test samples both transporters while over the
 * threshold and again after it ends. The other tests use a JMX proxy of the agent's MXBean and the
 * RMON name and OID lookups.
 */
package com.hp.nis.eventmgr.agent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.management.ManagementFactory;
import java.util.Map;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 14, 15 and 16: rate monitoring with low thresholds, the MXBean through JMX, the RMON map. */
public class MonitoringTest {

    static AgentHarness s_agent;

    @BeforeAll
    static void start() throws Exception {
        s_agent = new AgentHarness(Map.of("RateSamplingInterval", "1", "NumPeakRates", "2", "RateThreshold", "5",
                                          "SyslogRateThreshold", "5", "CommonEventRateViolationPeriod", "1",
                                          "CommonEventRateViolationSleepTime", "777", "SyslogEventRateViolationPeriod", "1",
                                          "SyslogEventRateViolationSleepTime", "888", "EventSleepTime", "100",
                                          "SyslogSleepTime", "100")).start();
    }

    @AfterAll
    static void stop() {
        s_agent.stop();
    }

    @Test
    void burstsSendOneNoticePerExcursionAndSwitchToViolationSleep() throws Exception {
        EventMgrAgentComp comp = EventMgrAgentComp.getInstance();
        int commonSleep = 0, syslogSleep = 0;
        // Each round sends 3 traps and 3 syslogs then sleeps 100 ms, about 30 of each per second
        // against a threshold of 5, for at least 3.5 s.
        for (int i = 0; i < 35; i++) {
            for (int j = 0; j < 3; j++) {
                s_agent.sendV2c("1.3.6.1.6.3.1.1.5.1");
                s_agent.sendSyslog("127.0.0.1", "<13>app: burst " + i);
            }
            Thread.sleep(100);
            // Keeps the largest value seen, so a violation sleep counts even if it has ended by
            // the next sample.
            commonSleep = Math.max(commonSleep, comp.getAgentNetworkEventTransporter().getSleepTime());
            syslogSleep = Math.max(syslogSleep, comp.getAgentSyslogEventTransporter().getSleepTime());
        }
        assertEquals(777, commonSleep);
        assertEquals(888, syslogSleep);
        // Once the burst stops, 2.5 s must be enough for both sleep times to return to 100.
        Thread.sleep(2500);
        assertEquals(100, comp.getAgentNetworkEventTransporter().getSleepTime());
        assertEquals(100, comp.getAgentSyslogEventTransporter().getSleepTime());
        // The trap notice text has two spaces after the colon, unlike the syslog one.
        String[] notice = s_agent.waitForRecords("TRAP EVENTS:  THRESHOLD RATE (5) EXCEEDED", 1).get(0);
        assertEquals("3", notice[TrapEventsTest.SEVERITY]);
        assertEquals(1, s_agent.waitForRecords("SYSLOG EVENTS: THRESHOLD RATE (5) EXCEEDED", 1).size());
        // waitForRecords returns every match found on its first successful pass, so a size of 1
        // requires exactly one notice for the whole burst.
        assertEquals(1, s_agent.waitForRecords("TRAP EVENTS:  THRESHOLD RATE", 1).size());
    }

    @Test
    void mxBeanReadsStatisticsAndSwitchesInputs() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // JMX.newMXBeanProxy only wraps the name; the calls below fail if the agent did not
        // register a bean under it.
        ObjectName name = new ObjectName("com.hp.nis.eventmgr.agent:type=ImplEventMgrAgentMXBean");
        EventMgrAgentMXBean bean = JMX.newMXBeanProxy(server, name, EventMgrAgentMXBean.class);
        s_agent.command("flow NETWORK_EVENT off");
        // Gives the flow command time to take effect before the flags are read.
        Thread.sleep(500);
        assertFalse(bean.getSendingCommonEventsToServerFlag());
        assertTrue(bean.getSendingSyslogEventsToServerFlag());
        s_agent.command("flow NETWORK_EVENT on 500 100000");
        Thread.sleep(500);
        assertTrue(bean.getSendingCommonEventsToServerFlag());

        // While traps are ignored, the state down trap must leave no record; state up must appear
        // after ignoring is switched off.
        bean.setTrapIgnored(true);
        s_agent.sendV2c("1.3.6.1.4.1.99999.0.1", "1.3.6.1.4.1.99999.1", 2);
        s_agent.assertNoRecord("Test trap, state down");
        bean.setTrapIgnored(false);
        s_agent.sendV2c("1.3.6.1.4.1.99999.0.1", "1.3.6.1.4.1.99999.1", 1);
        assertEquals(1, s_agent.waitForRecords("Test trap, state up", 1).size());
        assertTrue(bean.getNumCommonEventsSentToServer() > 0);
        assertTrue(bean.getAgentTrapRate().startsWith("C="));
    }

    @Test
    void rmonNamesAndOidsComeFromTheShippedMap() {
        EventMgrAgentComp comp = EventMgrAgentComp.getInstance();
        assertEquals("1.3.6.1.2.1.16.1.1.1.5", comp.getRmonOid("etherStatsPkts"));
        assertEquals("etherStatsCRCAlignErrors", comp.getRmonName("1.3.6.1.2.1.16.1.1.1.8"));
        // An unknown name or OID gives null.
        assertNull(comp.getRmonOid("noSuchName"));
        assertNull(comp.getRmonName("1.2.3"));
    }
}
