/*
 * Feeds syslog datagrams and JCore application events into the shared running agent and reads the
 * records logged on the server side. The syslog test sends one message per header form and looks
 * each one up by its text with one(), so the order in which records arrive does not matter. Syslog
 * fields are read through the constants below. Application event records use TrapEventsTest's
 * indexes instead.
 */
package com.hp.nis.eventmgr.agent;

import org.junit.jupiter.api.Test;

import java.util.Calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 6 and 7: syslog datagrams and JCore application events reach the server. */
public class SyslogAndAppEventsTest extends AgentTest {

    // fields of a recorded syslog event
    static final int SOURCE = 3, SEVERITY = 5, TEXT = 6, FACILITY = 11, PRIORITY = 12, TAG = 13, STAMP = 14;

    /**
     * Waits for a record containing the text and returns the first match; unlike
     * TrapEventsTest.one, it does not check that the match is unique.
     */
    static String[] one(String text) throws Exception {
        return s_agent.waitForRecords(text, 1).get(0);
    }

    @Test
    void syslogHeaderFormsFromDiscoveredDevicesReachTheServer() throws Exception {
        s_agent.sendSyslog("127.0.0.9", "<13>undiscovered: dropped text");
        // A full header with timestamp, host and tag; priority 36 gives facility 36 / 8 = 4. The
        // day is space-padded to two characters.
        s_agent.sendSyslog("127.0.0.1", "<36>Mar  5 10:11:12 switch1 sshd: Failed password");
        s_agent.sendSyslog("127.0.0.1", "<13>myapp: plain tag message");
        // A priority followed directly by text has no tag, which is recorded as No Tag.
        s_agent.sendSyslog("127.0.0.1", "<30> priority then text");
        // Without a priority, the message is recorded with tag RELAY, facility 16 and the sender's
        // address as its source.
        s_agent.sendSyslog("127.0.0.1", "no priority at all");
        // A priority too large for an int cannot be split, giving facility -1 and severity 3.
        s_agent.sendSyslog("127.0.0.1", "<99999999999>big: priority past int");
        String[] full = one("Failed password");
        assertEquals("sshd", full[TAG]);
        assertEquals("4", full[FACILITY]);
        assertEquals("36", full[PRIORITY]);
        assertEquals("2", full[SEVERITY]);
        // The header carries no year, so only the month and hour of the parsed timestamp are
        // checked.
        Calendar stamp = Calendar.getInstance();
        stamp.setTimeInMillis(Long.parseLong(full[STAMP]));
        assertEquals(Calendar.MARCH, stamp.get(Calendar.MONTH));
        assertEquals(10, stamp.get(Calendar.HOUR_OF_DAY));
        String[] tagged = one("plain tag message");
        assertEquals("myapp", tagged[TAG]);
        assertEquals("1", tagged[FACILITY]);
        assertEquals("No Tag", one("priority then text")[TAG]);
        String[] relay = one("no priority at all");
        assertEquals("RELAY", relay[TAG]);
        assertEquals("16", relay[FACILITY]);
        assertEquals("127.0.0.1", relay[SOURCE]);
        String[] unknown = one("priority past int");
        assertEquals("-1", unknown[FACILITY]);
        assertEquals("3", unknown[SEVERITY]);
        assertTrue(s_agent.records().stream().noneMatch(l -> l.contains("dropped text")));
        // The top 8 bits of an id hold the agent id 3. The relay message was sent after the
        // full-header one, so its id must be larger.
        long first = Long.parseLong(full[1]), last = Long.parseLong(relay[1]);
        assertEquals(3, first >>> 56);
        assertTrue(last > first);
    }

    @Test
    void jcoreEventsOfDefinedCategoriesBecomeApplicationEvents() throws Exception {
        // The OtherAppCategory and NoSuchCategory events must produce no record, as the last
        // assertion checks.
        s_agent.m_host.getServer().command("sevent OtherAppCategory 1 other application".split(" "));
        s_agent.m_host.getServer().command("sevent NoSuchCategory 1 undefined category".split(" "));
        s_agent.m_host.getServer().command("sevent TestAppCategory 7 hello from a test app".split(" "));
        // A TestAppCategory event without text; the record expected as Test application event also
        // has severity 2.
        s_agent.m_host.getServer().command("sevent TestAppCategory 8".split(" "));
        s_agent.m_host.getServer().command("sevent JarDriverCategory 2".split(" "));
        String[] withText = one("hello from a test app");
        assertEquals("TestAppCategory", withText[TrapEventsTest.SOURCE]);
        assertEquals("2", withText[TrapEventsTest.SEVERITY]);
        assertEquals("TestAppCategory", withText[TrapEventsTest.EVENT_ID]);
        assertEquals("2", one("Test application event")[TrapEventsTest.SEVERITY]);
        String[] jar = one("Event of the jar-loaded driver");
        assertEquals("4", jar[TrapEventsTest.SEVERITY]);
        // Events of the jar-loaded driver get category-id as their event id, here
        // JarDriverCategory-2.
        assertEquals("JarDriverCategory-2", jar[TrapEventsTest.EVENT_ID]);
        assertTrue(s_agent.records().stream().noneMatch(l -> l.contains("other application") || l.contains("undefined category")));
    }
}
