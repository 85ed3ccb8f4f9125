package com.hp.nis.eventmgr.agent.mevents.test;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.mevents.AbstractEventOutputThread;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.IEventInfo;

import java.util.Collection;

/**
 * the test MessageEvent output handler object.
 */
public class TestSyslogEventOutputThread extends AbstractEventOutputThread {

    ///////////////////////////////////////////////////////////////////////////
    //// static tracing methods
    ///////////////////////////////////////////////////////////////////////////
    private static Tracer s_tracer;
    static {
        //// initialize tracing
        //// trigger static init sequence to initialize tracer to `s_tracer`
        NioEventInputThread.getInstance();
        s_tracer = NioEventInputThread.getTracer();
    }

    /**
     * Tracing-only handler. Each event is traced through its toString, followed by a separate
     * newline message. A null event prints as "null" rather than throwing, because string
     * concatenation accepts null.
     */
    @Override
    public void handleEventsImpl(Collection<IEventInfo> events) {
        ////
        //// trace each item; nothing is filtered, so none is discarded
        ////
        boolean bDiscarded = false;
        for (IEventInfo event : events) {
            trace(8, "processed event - " + event);
            if (bDiscarded == true) {
                trace(8, "\n and will discard it.");
            }
            trace(8, "\n");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // // PRIVATE UTILITIES /////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    private static void trace(int level, String msg){
        if (s_tracer != null){
            s_tracer.trace(level, msg);
        } else {
            //// fallback to default output
            System.out.println(msg);
        }
    }

    private static void stackTrace(int level, String msg, Exception e){
        if (s_tracer != null){
            s_tracer.stackTrace(level, msg, e);
        } else {
            //// fallback to default output
            e.printStackTrace();
        }
    }
}
