// Stand-in for the JCore host framework's tracer: trace lines printed, or records appended to a file.
package com.hp.jcore.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tracer {

    /**
     * A tracer with a file base (e.g. data/events/common/CommonEvent) writes trace1 records to
     * the next free BASE_N.log, opened at the first record; otherwise it prints trace lines.
     */
    Tracer(String name, String fileBase, int level) {
        m_name = name;
        m_fileBase = fileBase;
        m_level = level;
    }

    public void trace(int level, String msg) {
        if (level <= m_level) {
            System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [" + level + "] "
                               + m_name + ": " + msg);
        }
    }

    public void stackTrace(int level, String msg, Throwable t) {
        trace(level, msg + ": " + t);
        if (level <= m_level) {
            t.printStackTrace(System.out);
        }
    }

    public synchronized void trace1(String msg) {
        if (m_fileBase == null) {
            trace(8, msg);
            return;
        }
        try {
            if (m_writer == null) {
                m_writer = new PrintWriter(new FileWriter(nextFile()));
            }
            m_writer.println(msg);
        } catch (IOException ex) {
            stackTrace(1, "cannot write " + m_fileBase, ex);
        }
    }

    public synchronized void flush() {
        if (m_writer != null) {
            m_writer.close();
            m_writer = null;
        }
    }

    private File nextFile() {
        File base = new File(m_fileBase);
        base.getAbsoluteFile().getParentFile().mkdirs();
        int n = 1;
        while (new File(m_fileBase + "_" + n + ".log").exists()) {
            n++;
        }
        return new File(m_fileBase + "_" + n + ".log");
    }

    private String m_name;
    private String m_fileBase;
    private int m_level;
    private PrintWriter m_writer;
}
