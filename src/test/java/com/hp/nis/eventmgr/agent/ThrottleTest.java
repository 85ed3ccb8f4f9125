/*
 * Sets a throttle on the cold-start trap through the agent's command interface and sends three
 * copies. The first copy must go out at once, marked as throttled. A second record carrying the
 * repeat count must follow once the periodic cleanup ends the throttle period.
 */
package com.hp.nis.eventmgr.agent;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 9: repeats within the throttle period are suppressed and counted, then the event is sent again. */
public class ThrottleTest extends AgentTest {

    /**
     * Positions of the throttled flag and the occurrence count in a recorded event.
     */
    static final int THROTTLED = 12, OCCURRENCES = 13;

    @Test
    void repeatsAreCountedAndSentAgainWhenThePeriodEnds() throws Exception {
        // The command stores the throttle in a .thr file named after the OID, with dots turned
        // into underscores.
        s_agent.command("throttle set 1.3.6.1.6.3.1.1.5.1 all 0");
        assertTrue(Files.exists(s_agent.m_folder.resolve("config/TrapEventConfig/1_3_6_1_6_3_1_1_5_1.thr")));
        for (int i = 0; i < 3; i++) {
            s_agent.sendV2c("1.3.6.1.6.3.1.1.5.1");
        }
        List<String[]> found = s_agent.waitForRecords("Cold start", 1);
        // The first copy is flagged as throttled and has no count yet (-1).
        assertEquals("1", found.get(0)[THROTTLED]);
        assertEquals("-1", found.get(0)[OCCURRENCES]);
        // the cleanup timer runs every minute
        for (int i = 0; i < 4 && found.size() < 2; i++) {
            found = s_agent.waitForRecords("Cold start", 2);
        }
        // After the period, the suppressed repeats are reported: the count 3 covers all three
        // traps, and the new record gets a later id.
        assertEquals(2, found.size());
        assertEquals("3", found.get(1)[OCCURRENCES]);
        assertTrue(Long.parseLong(found.get(1)[TrapEventsTest.ID]) > Long.parseLong(found.get(0)[TrapEventsTest.ID]));
    }
}
