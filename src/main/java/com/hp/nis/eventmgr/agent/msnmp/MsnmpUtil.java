package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.procurve.netmgmt.core.fsnmp.Msg;

import java.util.Formatter;

/**
 * Contains utility methods for messages and mevents packages.
 *
 */
public class MsnmpUtil {

    static {
        // This block comes before s_tracer, so static initialization runs getInstance() before
        // getTracer() is read.
        NioEventInputThread.getInstance();
    }
    private static Tracer  s_tracer = NioEventInputThread.getTracer() ;
    
    /**
     * Traces the string message plus a dump of the specified trap message.
     */
    public static void debugAndDump(String logMsg, Msg trapMsg) {
        // trapMsg must be non-null because toString() is called on it directly.
        trace(8, logMsg + ", message dump:\n" + trapMsg.toString());
    }

    /**
     * Returns an ASCII string representation of the engine id provided in bytes.
     * The string is the hexadecimal values of the byte array separated by a colon, such as 80:91:a2:3b.
     * @param engineIdArr The engine id as an array of bytes
     * @return The ASCII engine id string representation
     */
    public static String engineIdArrayToString(byte[] engineIdArr) {
        // A null array gives the text "null", not a null reference.
        if (engineIdArr == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);
        for (int i=0; i<engineIdArr.length; i++) {
            // For a byte, %02x prints the unsigned two-digit value, so {-128, 17} gives "80:11".
            f.format("%02x", engineIdArr[i]);
            if (i != engineIdArr.length - 1) {
                // Don't add a final colon after the last byte
                f.format(":");
            }
        }

        return sb.toString();
    }

    /**
     * Returns a byte array representation of the engine id provided in an ASCII string.
     * The string is the hexadecimal values of the byte array separated by a colon.
     * @param engineIdStr The engine id as a string, that looks something like 80:91:a2:3b
     * @return The byte representation of the engine id
     */
    public static byte[] engineIdStringToArray(String engineIdStr) {
        if (engineIdStr == null) {
            return null;
        }
        // The -1 limit keeps empty fields. An empty segment, such as the one after a trailing
        // colon, therefore makes parseInt throw NumberFormatException instead of being dropped.
        String [] engineIdStrArr = engineIdStr.split(":", -1);
        byte[] engineIdArr = new byte[engineIdStrArr.length];
        for (int i=0; i<engineIdStrArr.length; i++) {
            // The cast keeps only the low 8 bits, so "80" gives -128 and "1ff" gives -1.
            engineIdArr[i] = (byte) Integer.parseInt(engineIdStrArr[i], 16);
        }
        return engineIdArr;
    }

    /**
     * Logs the string message plus a dump of the specified event and the exception.
     */
    public static void logAndDump(Exception e, String logMsg, IEventInfo eventInfo) {
        stackTrace(5, logMsg + ", event dump:\n" + eventInfo, e);
    }

    /**
     * Logs the string message plus a dump of the specified trap message and exception.
     */
    public static void logAndDump(Exception e, String logMsg, Msg trapMsg) {
        stackTrace(5, logMsg + ", message dump:\n" + trapMsg, e);
    }

    /**
     * Logs the string message plus a dump of the specified event.
     */
    public static void logAndDump(String logMsg, IEventInfo eventInfo) {
        trace(8, logMsg + ", event dump:\n" + eventInfo);
    }

    /**
     * Logs the string message plus a dump of the specified trap message.
     */
    public static void logAndDump(String logMsg, Msg trapMsg) {
        trace(8, logMsg + ", message dump:\n" + trapMsg);
    }

    private static void trace(int level, String msg) {
        // Without a tracer, messages go to standard output.
        if (s_tracer != null) {
            s_tracer.trace(level, msg);
        } else {
            // for use during testing
            
            System.out.println(msg);
        }
    }

    private static void stackTrace(int level, String msg, Exception e) {
        if (s_tracer != null) {
            s_tracer.stackTrace(level, msg, e);
        } else {
            // for use during testing            
            e.printStackTrace();
        }
    }
}
