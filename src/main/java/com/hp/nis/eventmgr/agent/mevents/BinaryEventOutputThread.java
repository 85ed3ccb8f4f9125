package com.hp.nis.eventmgr.agent.mevents;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.msnmp.MsnmpUtil;
import com.hp.nis.eventmgr.common.IEventInfo;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;

/**
 * Writes every event, in batch order, to one file in the working directory using Java object
 * serialization.
 */
public class BinaryEventOutputThread extends AbstractEventOutputThread {

    ///////////////////////////////////////////////////////////////////////////
    //// static constants & variables
    ///////////////////////////////////////////////////////////////////////////
    private static final String outputFilename = "eventOutput.bin";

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
    /**
     * a file output stream object to capture the output objects from the
     * event information handler.
     */
    private FileOutputStream outputStream;

    /**
     * an object output stream used to serialize & write events to the
     * output file
     */
    private ObjectOutputStream outputSerializer;

    ///////////////////////////////////////////////////////////////////////////
    //// constructors
    ///////////////////////////////////////////////////////////////////////////

    /*
     * Constructor for BinaryEventOutputThread
     */
    public BinaryEventOutputThread() {
        // The base constructor has already started the worker thread before this runs. Each
        // construction creates or truncates the file.
        try {
            //// prep for file writing
            outputStream = new FileOutputStream(outputFilename);
            // ObjectOutputStream writes its stream header here, so the file holds a header even
            // before any event is written.
            outputSerializer = new ObjectOutputStream(outputStream);
        } catch (Exception e) {
            // On failure the serializer stays null. Each later writeObject then throws, and that
            // is logged per event.
            stackTrace(5,"exception raised when initializing output thread",e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //// methods from ...EventOutputThread ////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void handleEventsImpl(Collection<IEventInfo> events) {
        // Each event is written in its own try, so a failing event is logged and the rest of the
        // batch is still written. Exceptions from writeObject never reach the base class, so the
        // batch is not handed over again.
        for (IEventInfo event : events) {
            try {
                ////
                //// write items out after serializing them
                ////
                outputSerializer.writeObject(event);
            } catch (Exception e) {
                MsnmpUtil.logAndDump(e,
                        "exception raised when serializing event", event);
            }
        }
        // The stream forgets the events written so far, so it does not grow with them and an
        // event written again is written in full.
        try {
            outputSerializer.reset();
        } catch (Exception e) {
            stackTrace(5,"exception raised when resetting the serializer",e);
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
