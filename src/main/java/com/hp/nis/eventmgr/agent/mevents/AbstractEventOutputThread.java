package com.hp.nis.eventmgr.agent.mevents;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.common.IEventOutputThread;
import com.hp.nis.eventmgr.common.IEventInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Buffers events between callers of handleEvents and a single worker thread, which hands each
 * accumulated batch to handleEventsImpl. The worker is started by this constructor, so it is
 * already running before a subclass constructor body has finished.
 */
public abstract class AbstractEventOutputThread implements IEventOutputThread {

    ///////////////////////////////////////////////////////////////////////////
    //// static constants & variables
    ///////////////////////////////////////////////////////////////////////////
    protected static final int bufferSize = 2000;
    protected static final String threadName = "eventOutputThread";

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
    //// instance variables
    ///////////////////////////////////////////////////////////////////////////
    protected List<IEventInfo> outputBuffer = Collections.synchronizedList(new
            ArrayList<IEventInfo>(bufferSize));

    /*
     * thread object for the output thread.
     *
     */
    protected Thread outputThread = new Thread(this, threadName);

    ///////////////////////////////////////////////////////////////////////////
    //// constructors
    ///////////////////////////////////////////////////////////////////////////

    /*
     * Constructor for AbstractEventOutputThread
     */
    public AbstractEventOutputThread() {
        //// start the output processing thread
        outputThread.start();
    }

    ///////////////////////////////////////////////////////////////////////////
    //// methods from ...EventOutputThread ////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * events passed here are queued and then processed by the output thread
     * according to the application logic in handleEventsImpl(); if the queue
     * is full, the events are ignored.
     * @param workUnits a collection of EventInfo objects representing the
     * event data.
     */
    @Override
    public final void handleEvents(Collection<IEventInfo> workUnits) {
        //// queue up the work units and let the output thread do the
        //// individual unit processing.
        if (outputBuffer.size() < bufferSize) {
            // The limit is checked before adding and outside the lock, so one batch can take the
            // buffer past bufferSize. With 1999 queued, a batch of 500 is still accepted, giving
            // 2499.
            trace(8,"adding [" + workUnits.size() +
                    "] items to event output queue");
            // notifyAll must be called while holding the buffer's own monitor, which pairs with
            // the wait in run(). A caller blocks here while the worker holds that lock during
            // handleEventsImpl.
            synchronized (outputBuffer) {
                outputBuffer.addAll(workUnits);
                outputBuffer.notifyAll();
            }
        } else {
            trace(8,"ignoring [" + workUnits.size() + "] items posted to " +
                    "event output queue");
        }
    }

    /**
     * Only an interrupt ends this thread. Any other exception is logged and the processing loop is
     * entered again.
     */
    @Override
    public final void run() {
        try {
            ////
            //// perpetual loop - if necessary, recover from exceptions raised
            //// by handleEventsImpl()
            ////
            while (true) {
                try {
                    ////
                    //// perpetual loop to deal with incoming buffered items from
                    //// event input thread
                    ////
                    while (true) {
                        ////
                        //// if there is something in the buffer, send it off for
                        //// processing and then clear the buffer
                        ////
                        synchronized (outputBuffer) {
                            // A loop rather than an if guards against spurious wakeups, so
                            // handleEventsImpl never receives an empty buffer.
                            while (outputBuffer.size() == 0) {
                                outputBuffer.wait();
                            }
                            // The lock is held across processing and clearing, so no events can be
                            // added in between and lost by clear(). If handleEventsImpl throws,
                            // clear() is skipped and the same batch is handed over again on the
                            // next pass.
                            handleEventsImpl(outputBuffer);
                            outputBuffer.clear();
                        }
                    }
                } catch (Exception e) {
                    // InterruptedException is also an Exception, so it is singled out and rethrown
                    // to reach the outer catch and leave both loops.
                    if (e instanceof InterruptedException) {
                        ////
                        //// if the thread was interrupted while blocking in
                        //// wait(), then shut the output thread down...
                        //// rethrow the exception to leave the loop
                        ////
                        throw (InterruptedException) e;
                    }
                    stackTrace(5,"exception raised in event output thread", e);
                }
            }
        } catch (InterruptedException e) {
            stackTrace(5,"shutting down event output thread", e);
            return;
        }
    }

    protected abstract void handleEventsImpl(Collection<IEventInfo> events);


        ///////////////////////////////////////////////////////////////////////
        // // PRIVATE UTILITIES /////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////
        private static void trace(int level, String msg){
                // Without a tracer the level is ignored and every message goes to standard output.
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
