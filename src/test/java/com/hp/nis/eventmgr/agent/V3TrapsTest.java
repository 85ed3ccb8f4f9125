/*
 * Sends SNMPv3 traps, through SnmpGenerator and through the harness, and checks which ones reach
 * the server. Acceptance depends on the sender address, engine id, user and key agreeing with a
 * discovered device, so each send pairs a source address with one of the engine ids above.
 * Accepted traps use undefined OIDs under 55555, so the unknown-trap driver records them with a
 * searchable OID. The rejected ones share the prefix 55555.0.9, so one final check covers them.
 * Bad generator options are tested in a child JVM.
 */
package com.hp.nis.eventmgr.agent;

import com.hp.nis.eventmgr.agent.msnmp.test.SnmpGenerator;

import org.junit.jupiter.api.Test;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;

import java.io.File;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 4 and 17: SNMPv3 traps from discovered devices, and SnmpGenerator's traps and options. */
public class V3TrapsTest extends AgentTest {

    static final String ENGINE_1 = "00:00:00:0b:00:00:00:04:ea:84:39:00", ENGINE_2 = "80:00:00:0b:01:02:03:04",
        ENGINE_3 = "80:00:00:0b:01:02:03:05";
    @Test
    void generatorTrapsReachTheServerInV2cAndV3() throws Exception {
        // The first run sends two traps and the second one trap, all with the same test text, so
        // three matching records are awaited; the last is checked for severity 3 and its event id.
        SnmpGenerator.main(new String[] {"-a", "127.0.0.1/" + s_agent.m_trapPort, "-c", "2", "-V", "1", "-C", "public"});
        SnmpGenerator.main(new String[] {"-a", "127.0.0.1/" + s_agent.m_trapPort, "-c", "1", "-V", "3", "-U", "testuser",
                                         "-P", "PASSWORD_PLACEHOLDER"});
        List<String[]> found = s_agent.waitForRecords("Intrusion test event from 0.0.0.0 (00:00:00:00:00:00)", 3);
        assertEquals(3, found.size());
        assertEquals("3", found.get(2)[TrapEventsTest.SEVERITY]);
        assertEquals(".1.3.6.1.4.1.11.0.64000000.0.1", found.get(2)[TrapEventsTest.EVENT_ID]);
    }

    @Test
    void onlyAuthenticTrapsFromDiscoveredV3DevicesPass() throws Exception {
        // dropped: wrong key, engine id mismatch, undiscovered sender, noAuth from a device with a password
        s_agent.sendV3("127.0.0.2", ENGINE_2, "shauser", AuthSHA.ID, "wrongpassword", null, null, "1.3.6.1.4.1.55555.0.91");
        s_agent.sendV3("127.0.0.2", ENGINE_3, "shauser", AuthSHA.ID, "shapassword", null, null, "1.3.6.1.4.1.55555.0.92");
        s_agent.sendV3("127.0.0.9", ENGINE_3, "noauthuser", null, null, null, null, "1.3.6.1.4.1.55555.0.93");
        s_agent.sendV3("127.0.0.1", ENGINE_1, "testuser", null, null, null, null, "1.3.6.1.4.1.55555.0.94");
        // accepted: SHA authNoPriv, MD5 authNoPriv, noAuth from a device without a password
        s_agent.sendV3("127.0.0.2", ENGINE_2, "shauser", AuthSHA.ID, "shapassword", null, null, "1.3.6.1.4.1.55555.0.1");
        s_agent.sendV3("127.0.0.1", ENGINE_1, "testuser", AuthMD5.ID, "PASSWORD_PLACEHOLDER", null, null, "1.3.6.1.4.1.55555.0.2");
        s_agent.sendV3("127.0.0.3", ENGINE_3, "noauthuser", null, null, null, null, "1.3.6.1.4.1.55555.0.3");
        // The trailing space keeps the OID match exact, so .0.1 cannot match a longer OID such as
        // .0.10.
        assertEquals("127.0.0.2", s_agent.waitForRecords("Unknown V3 trap: OID=.1.3.6.1.4.1.55555.0.1 ", 1).get(0)[TrapEventsTest.SOURCE]);
        assertEquals("127.0.0.1", s_agent.waitForRecords("Unknown V3 trap: OID=.1.3.6.1.4.1.55555.0.2 ", 1).get(0)[TrapEventsTest.SOURCE]);
        assertEquals("127.0.0.3", s_agent.waitForRecords("Unknown V3 trap: OID=.1.3.6.1.4.1.55555.0.3 ", 1).get(0)[TrapEventsTest.SOURCE]);
        // All four rejected traps use OIDs starting 55555.0.9, so this one check covers them.
        assertTrue(s_agent.records().stream().noneMatch(l -> l.contains("55555.0.9")), s_agent.records().toString());
    }

    @Test
    void generatorRefusesBadOptions() throws Exception {
        // Each option list must be refused: an unknown option, no address, and -V 2.
        for (String[] args : List.of(new String[] {"-a", "127.0.0.1", "-x"}, new String[] {"-c", "1"},
                                     new String[] {"-a", "127.0.0.1", "-V", "2"})) {
            // A child JVM on this classpath lets the exit status be checked without ending the
            // test JVM.
            List<String> command = new java.util.ArrayList<String>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), SnmpGenerator.class.getName()));
            command.addAll(List.of(args));
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Output is read to the end before waitFor, so a full pipe cannot block the child.
            // Stderr is merged in, so the usage text is seen whichever stream it goes to.
            String out = new String(p.getInputStream().readAllBytes());
            assertEquals(1, p.waitFor(), out);
            assertTrue(out.contains("Usage:"), out);
        }
    }
}
