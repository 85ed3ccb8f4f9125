/*
 * Exercises output-side pieces directly rather than through the agent's input path: a binary
 * writer thread, a trap forwarding thread, syslog wire formatting and syslog event info. The
 * shared syslog() builder gives every test the same message, so the source, facility and time
 * expected in different tests agree. Tests that hand work to a thread sleep afterwards, because
 * the batch is processed on the worker thread and the assertions read results only after that
 * pause.
 */
package com.hp.nis.eventmgr.agent;

import com.hp.nis.eventmgr.agent.common.SyslogEventInfo;
import com.hp.nis.eventmgr.agent.common.TrapForwardThread;
import com.hp.nis.eventmgr.agent.mevents.BinaryEventOutputThread;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.agent.msyslog.SyslogFacility;
import com.hp.nis.eventmgr.agent.msyslog.SyslogMessage;
import com.hp.nis.eventmgr.agent.msyslog.SyslogSeverity;
import com.hp.nis.eventmgr.common.AppEventInfo;
import com.hp.nis.eventmgr.common.EventInfoKeys;
import com.hp.nis.eventmgr.common.IEventInfo;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 19 and SyslogMessage.toWire: output threads and the syslog message, beside a running agent. */
public class OutputThreadsTest extends AgentTest {

    /**
     * Fixed month, day, hour, minute and second keep the wire string in
     * syslogMessageGoesOnTheWireWithItsPriority exact; milliseconds keep the current value, since
     * the wire form stops at seconds.
     */
    static SyslogMessage syslog() {
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, 5, 10, 11, 12);
        return new SyslogMessage(SyslogFacility.LOCAL0, SyslogSeverity.INFORM, time, "host1", "app", "text here");
    }

    @Test
    void binaryOutputThreadWritesEventsThatReadBack() throws Exception {
        AppEventInfo app = new AppEventInfo();
        app.setEventId("Binary");
        app.setBaseText("serialized event");
        BinaryEventOutputThread output = new BinaryEventOutputThread();
        // Both event kinds go into one batch, and the file must then hold them in list order, as
        // the first two reads expect.
        output.handleEvents(new ArrayList<IEventInfo>(List.of(app, new SyslogEventInfo(syslog()))));
        // The pause lets the output thread write the batch before the same AppEventInfo is changed
        // and queued again.
        Thread.sleep(500);
        app.setBaseText("written again");
        output.handleEvents(new ArrayList<IEventInfo>(List.of(app)));
        Thread.sleep(500);
        // Reads eventOutput.bin from the working directory. The third object must carry the
        // changed text, so the second batch has to serialize the instance again rather than write
        // a back-reference to the first copy.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File("eventOutput.bin")))) {
            assertEquals("serialized event", ((IEventInfo) in.readObject()).getBaseText());
            assertEquals("host1", ((SyslogEventInfo) in.readObject()).getSource());
            assertEquals("written again", ((IEventInfo) in.readObject()).getBaseText());
        }
    }

    @Test
    void trapForwardThreadHandsBatchesToItsSubclassOnItsOwnThread() throws Exception {
        List<String> handled = new CopyOnWriteArrayList<String>();
        // The anonymous subclass records the name of the thread that runs handleEventsImpl and the
        // batch size, so the assertion proves the work left the caller's thread.
        TrapForwardThread forward = new TrapForwardThread(1) {
            protected void handleEventsImpl(Collection<NioEventInputThread.Event> workUnits) {
                handled.add(Thread.currentThread().getName() + " " + workUnits.size());
            }
        };
        // Two null events are enough, because only their count reaches handleEventsImpl here,
        // giving the expected size 2.
        forward.handleEvents(new ArrayList<NioEventInputThread.Event>(Arrays.asList(null, null)));
        Thread.sleep(300);
        assertEquals(List.of("trapForwardThread 2"), handled);
    }

    @Test
    void syslogMessageGoesOnTheWireWithItsPriority() throws Exception {
        Locale locale = Locale.getDefault();
        // A German default locale checks that the month name stays the English abbreviation; the
        // finally block restores the default so later tests in the same JVM are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Priority 134 is facility 16 times 8 plus severity 6, the syslog encoding of LOCAL0
            // with INFORM.
            assertEquals("<134>Mar 05 10:11:12 host1 app: text here", new String(syslog().toWire(), "US-ASCII"));
        } finally {
            Locale.setDefault(locale);
        }
        // Parsing priority 13 runs the split backwards: 13 / 8 = 1 gives USER and 13 % 8 = 5 gives
        // NOTICE.
        SyslogMessage parsed = new SyslogMessage("13", Calendar.getInstance(), "h", "t", "m");
        assertEquals(SyslogFacility.USER, parsed.getFacility());
        assertEquals(SyslogSeverity.NOTICE, parsed.getSeverity());
    }

    @Test
    void syslogEventKeepsItsSourceAndHasACreationTime() {
        SyslogEventInfo info = new SyslogEventInfo(syslog());
        // Overwriting PAYLOAD with a plain string must not change the source taken from the
        // wrapped message.
        info.setItem(EventInfoKeys.PAYLOAD, "not a syslog message");
        assertEquals("host1", info.getSource());
        // Even an event built without a message gets a creation timestamp in its debug string.
        assertTrue(new SyslogEventInfo().toDebugString().contains("CREATIONTIMESTAMP=["));
    }
}
