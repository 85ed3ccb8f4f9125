/*
 * Sends v1 and v2c traps into the running agent and checks the recorded network event fields:
 * which definition or driver matched, the event id, severity, text and the fields filled from
 * varbinds. Each test looks up its records with one(), which requires that exactly one record
 * matches, so search texts must be unique across the shared agent's log. Two tests also touch
 * files under the agent folder: one writes trap definitions and reloads them, and the other reads
 * the file of reserved event ids.
 */
package com.hp.nis.eventmgr.agent;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 1, 2, 3, 5 and 13: the agent started by the host's start answers the handshake and sends
 * v1 and v2c traps through each driver to the server stand-in.
 */
public class TrapEventsTest extends AgentTest {

    // fields of a recorded network event
    static final int ID = 1, SOURCE = 3, AGENT = 4, SEVERITY = 5, TEXT = 6, EVENT_ID = 10, SUB_ENTITY2 = 19,
        SRC_IP = 21, SRC_MAC = 22, SRC_PORT = 23, DST_IP = 24, PROPERTIES = 39;
    /**
     * The failure message lists every record, so a missing or doubled event can be diagnosed.
     */
    static String[] one(String text) throws Exception {
        List<String[]> found = s_agent.waitForRecords(text, 1);
        assertEquals(1, found.size(), "events with " + text + ": " + s_agent.records());
        return found.get(0);
    }

    @Test
    void v1GenericTrapsMapToV2OidsThroughStandardDriver() throws Exception {
        // Generic trap 2 (linkDown) maps to the standard v2 OID .1.3.6.1.6.3.1.1.5.3; the varbind
        // value 1 becomes source port 1 and the port list.
        s_agent.sendV1("1.3.6.1.4.1.11", 2, 0, "1.3.6.1.2.1.2.2.1.1.1", 1);
        String[] e = one("Link down on port");
        assertEquals(".1.3.6.1.6.3.1.1.5.3", e[EVENT_ID]);
        assertEquals("Link down on port Port 1 (uplink)", e[TEXT]);
        assertEquals("4", e[SEVERITY]);
        assertEquals("1", e[SRC_PORT]);
        assertTrue(e[PROPERTIES].contains("PORT_LIST=1"));
        assertEquals("127.0.0.1", e[SOURCE]);
    }

    @Test
    void v1EnterpriseTrapsFoundWithAndWithoutPenultimateZero() throws Exception {
        // Enterprise-specific traps (generic 6): specific 1 is found as enterprise.0.1, while
        // specific 2 of the second enterprise is found without the zero, as enterprise.2.
        s_agent.sendV1("1.3.6.1.4.1.99999", 6, 1, "1.3.6.1.4.1.99999.1", 1);
        s_agent.sendV1("1.3.6.1.4.1.99998", 6, 2);
        assertEquals(".1.3.6.1.4.1.99999.0.1", one("Test trap, state up")[EVENT_ID]);
        String[] e = one("Test trap without zero");
        assertEquals(".1.3.6.1.4.1.99998.2", e[EVENT_ID]);
        assertEquals("5", e[SEVERITY]);
    }

    @Test
    void enterprisePrefixesUseGenericDrivers() throws Exception {
        // These enterprises have no definition of their own and are matched by prefix; SUB_ENTITY2
        // values 2 and 3 show which generic driver handled each trap.
        s_agent.sendV1("1.3.6.1.4.1.11.2.3.7.11", 6, 9, "1.3.6.1.4.1.11.1", "C fan failure");
        s_agent.sendV2c("1.3.6.1.4.1.9.9.41.2.0.1", "1.3.6.1.4.1.9.1", "configured from console");
        String[] hp = one("C fan failure");
        assertEquals(".1.3.6.1.4.1.11.2.3.7.11.9", hp[EVENT_ID]);
        assertEquals("5", hp[SEVERITY]);
        assertEquals("2", hp[SUB_ENTITY2]);
        String[] cisco = one("configured from console");
        // The second driver writes the varbind OID and its value into the text as OID , value.
        assertTrue(cisco[TEXT].contains(".1.3.6.1.4.1.9.1 , configured from console"), cisco[TEXT]);
        assertEquals("3", cisco[SUB_ENTITY2]);
    }

    @Test
    void v2cTrapFillsVariablesThroughTablesAndKeys() throws Exception {
        // MAC and IP varbinds fill the text through the definition's variables; SRC_MAC records
        // 00:00:00:00:00:01 as the number 1.
        s_agent.sendV2c("1.3.6.1.4.1.11.0.64000000.0.1", "1.3.6.1.4.1.11.0.64000000.1.1", "00:00:00:00:00:01",
                        "1.3.6.1.4.1.11.0.64000000.1.2", new org.snmp4j.smi.IpAddress("10.0.0.1"),
                        "1.3.6.1.4.1.11.0.64000000.1.3", "00:00:00:00:00:02",
                        "1.3.6.1.4.1.11.0.64000000.1.4", new org.snmp4j.smi.IpAddress("10.0.0.2"),
                        "1.3.6.1.4.1.11.0.64000000.1.5", 4, "1.3.6.1.4.1.11.0.64000000.1.6", 7,
                        "1.3.6.1.4.1.11.0.64000000.1.7", 0, "1.3.6.1.4.1.11.0.64000000.1.8", "port scan");
        String[] e = one("Intrusion port scan");
        assertEquals("Intrusion port scan from 10.0.0.1 (00:00:00:00:00:01) against 10.0.0.2 (00:00:00:00:00:02)", e[TEXT]);
        assertEquals("4", e[SEVERITY]);
        assertEquals("10.0.0.1", e[SRC_IP]);
        assertEquals("1", e[SRC_MAC]);
        assertEquals("10.0.0.2", e[DST_IP]);
    }

    @Test
    void faultFinderAndIntruderDriversUseBundleTexts() throws Exception {
        s_agent.sendV2c("1.3.6.1.4.1.11.2.14.12.4.0.1", "1.3.6.1.4.1.11.1", 4, "1.3.6.1.4.1.11.2", 3,
                        "1.3.6.1.4.1.11.3", 3, "1.3.6.1.4.1.11.4", "http://x/?a=1&b=2", "1.3.6.1.4.1.11.5", 2);
        s_agent.sendV2c("1.3.6.1.4.1.11.2.14.2.10.0.1", "1.3.6.1.4.1.11.1", 0, "1.3.6.1.4.1.11.2", 2,
                        "1.3.6.1.4.1.11.3", org.snmp4j.smi.OctetString.fromHexString("00:11:22:aa:bb:cc"));
        String[] ff = one("Fault finder");
        // The bundle text keeps a literal backslash-n, and the URL is HTML-escaped, with &
        // becoming &amp; in both the href and the link text.
        assertEquals("Fault finder - Too many CRC errors on port 2\\nThe device responded with a warning and disabled the port. "
                     + "<a href=\"http://x/?a=1&amp;b=2\">http://x/?a=1&amp;b=2</a>", ff[TEXT]);
        assertEquals("5", ff[SEVERITY]);
        String[] intruder = one("Port access violation");
        assertEquals("Port access violation on port Port 2, intruder address 00:11:22:aa:bb:cc", intruder[TEXT]);
        // The intruder MAC is recorded as its 48-bit value in decimal.
        assertEquals(Long.toString(0x001122aabbccL), intruder[SRC_MAC]);
    }

    @Test
    void trapWithoutDefinitionGoesThroughUnknownDriver() throws Exception {
        s_agent.sendV2c("1.3.6.1.4.1.55555.0.7", "1.3.6.1.4.1.55555.1", 1);
        // Three varbinds: the one sent, plus the sysUpTime and snmpTrapOID that every v2c trap
        // carries.
        String[] e = one("Unknown V2c trap: OID=.1.3.6.1.4.1.55555.0.7 with 3 varbind(s)");
        assertEquals("UnknownTraps", e[EVENT_ID]);
        assertEquals("3", e[SEVERITY]);
    }

    @Test
    void reloadedDefinitionsApplyToTheNextTrapWithDefaultSeverity() throws Exception {
        // Writing a definition file and calling reloadEventDefinitions makes it apply to the next
        // trap without a restart.
        Files.writeString(s_agent.m_folder.resolve("config/TrapEventConfig/1_3_6_1_4_1_44444_0_1.trp"),
                          "BASE_TEXT=Reloaded definition %VAL\n[VARIABLES/VAL]\nINDEX=0\n");
        EventMgrAgentComp.getInstance().getNioEventInputThread().getSnmpEventPropertiesLoader().reloadEventDefinitions();
        s_agent.sendV2c("1.3.6.1.4.1.44444.0.1", "1.3.6.1.4.1.44444.1", "filled");
        // variables but no SEVERITY in the definition or among them: Minor
        assertEquals("3", one("Reloaded definition filled")[SEVERITY]);

        // a SEVERITY variable sets the severity; past the last varbind it has no value: Unknown
        Files.writeString(s_agent.m_folder.resolve("config/TrapEventConfig/1_3_6_1_4_1_44444_0_2.trp"),
                          "BASE_TEXT=Severity from %VAL\n[VARIABLES/VAL]\nINDEX=0\n[VARIABLES/SEVERITY]\nINDEX=1\n");
        EventMgrAgentComp.getInstance().getNioEventInputThread().getSnmpEventPropertiesLoader().reloadEventDefinitions();
        s_agent.sendV2c("1.3.6.1.4.1.44444.0.2", "1.3.6.1.4.1.44444.1", "first", "1.3.6.1.4.1.44444.2", "Critical");
        // The value Critical at index 1 sets severity 5.
        assertEquals("5", one("Severity from first")[SEVERITY]);
        s_agent.sendV2c("1.3.6.1.4.1.44444.0.2", "1.3.6.1.4.1.44444.1", "second");
        // With only one varbind, SEVERITY at index 1 has no value, giving severity 0.
        assertEquals("0", one("Severity from second")[SEVERITY]);
    }

    @Test
    void eventIdsCarryTheAgentIdAndContinueFromTheReservedBlock() throws Exception {
        s_agent.sendV2c("1.3.6.1.6.3.1.1.5.1");
        // The top byte holds the agent id 3 and the low 56 bits the counter, which must not pass
        // the block reserved in event_unique_id.txt.
        long id = Long.parseLong(one("Cold start")[ID]);
        assertEquals(3, id >>> 56);
        assertEquals("3", one("Cold start")[AGENT]);
        long reserved = Long.parseLong(Files.readString(s_agent.m_folder.resolve("data/events/event_unique_id.txt")).trim());
        assertTrue((id & 0xffffffffffffffL) <= reserved, id + " within " + reserved);
    }
}
