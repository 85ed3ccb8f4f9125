/*
 * Traces each event of a batch at level 8 as "processed event - " plus its string form, then a
 * discard note when bDiscarded is true, then a newline-only trace as a separator. The inherited
 * run loop calls handleEventsImpl while holding the output buffer's lock and clears the buffer
 * right after it returns, so handleEvents callers wait while it runs and the collection must not
 * be kept past the call.
 */
package com.hp.nis.eventmgr.agent.mevents.test;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.common.EventMgrAgentIF;
import com.hp.nis.eventmgr.agent.mevents.AbstractEventOutputThread;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.EventInfo;
import com.hp.nis.eventmgr.common.IEventInfo;

import java.util.Collection;

/**
 * the test MessageEvent output handler object.
 */
public class TestEventOutputThread extends AbstractEventOutputThread {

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
     * If this throws, the base run loop logs the exception and calls it again with the same
     * uncleared batch plus anything added meanwhile.
     */
    @Override
    public void handleEventsImpl(Collection<IEventInfo> events) {
        ////
        //// process items by passing them through the filtering methods...
        ////
        boolean bDiscarded = false;
        EventMgrAgentIF eventMgrAgentIF = null;
        for (IEventInfo event : events) {
            if (eventMgrAgentIF != null) {
                EventInfo eventInfo = (EventInfo) event;
                bDiscarded = eventMgrAgentIF.processNetworkEventFilters(
                        eventInfo);
                eventMgrAgentIF.processNetworkEventListeners(eventInfo);
            }
            // String concatenation prints a null event as "null" rather than throwing.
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

    /**
     * Without a tracer, msg and level are dropped and only the stack trace goes to standard error.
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
