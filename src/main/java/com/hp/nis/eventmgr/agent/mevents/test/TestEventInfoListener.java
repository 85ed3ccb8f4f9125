/*
 * Logs each event info passed to processEventInfo as its string form at trace level 8, through the
 * tracer taken from NioEventInputThread when this class loads, or to standard output when that
 * tracer is null.
 */
package com.hp.nis.eventmgr.agent.mevents.test;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.AbstractEventInfoListener;
import com.hp.nis.eventmgr.common.IEventInfo;

public class TestEventInfoListener extends AbstractEventInfoListener<IEventInfo> {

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

    ///////////////////////////////////////////////////////////////////////////
    //// constructors
    ///////////////////////////////////////////////////////////////////////////
    public TestEventInfoListener() {
        super();
    }

    /**
     * idMask goes unchanged to the AbstractEventInfoListener constructor, which alone decides what
     * it does.
     */
    public TestEventInfoListener(int idMask) {
        super(idMask);
    }

    ///////////////////////////////////////////////////////////////////////////
    //// implemented abstract methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void processEventInfo(IEventInfo eventInfo) {
        // Calls toString directly, so a null eventInfo throws NullPointerException here.
        trace(8, eventInfo.toString());
    }

    /**
     * With no tracer the level is ignored and every message is printed to standard output.
     */
    private static void trace(int level, String msg){
        if (s_tracer != null){
            s_tracer.trace(level, msg);
        } else {
            //// fallback to default output
            System.out.println(msg);
        }
    }

    /**
     * Without a tracer, msg and level are dropped and only the exception's stack trace goes to
     * standard error.
     */
    private static void stackTrace(int level, String msg, Exception e){
        if (s_tracer != null){
            s_tracer.stackTrace(level, msg, e);
        } else {
            //// fallback to default output
            e.printStackTrace();
        }
    }
}
