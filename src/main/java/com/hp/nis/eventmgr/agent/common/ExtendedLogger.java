/*
 * Provides java.util.logging loggers with extra level methods, including variants that log an
 * exception with its stack trace. Instances are created and registered with the LogManager by
 * getExtendedLogger, and log(LogRecord) fills in the source class and method from the first stack
 * frame outside the logger classes. Each severe variant ends the JVM with exit status 1 after
 * logging.
 */
package com.hp.nis.eventmgr.agent.common;

import java.util.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logging facotry that returns instances of a Java library Logger that exposes log level specific methods.  In
 * addition, methods taking an exception parameter are provided to log both a standard message and stack trace for
 * the exception provided.
 */
public class ExtendedLogger extends Logger {
    private ExtendedLogger(String name) {
        super(name, null);
    }

    public synchronized static ExtendedLogger getExtendedLogger(String name, String resourceBundleName) {
        return getExtendedLogger(name);
    }

    public synchronized static ExtendedLogger getExtendedLogger(Class clazz) {
        return getExtendedLogger(clazz.getName());
    }

    /**
     * Synchronized so the check for an existing logger and its registration cannot interleave with
     * another caller; the logger is re-read from the manager after addLogger so the caller gets
     * the instance the manager holds.
     */
    public synchronized static ExtendedLogger getExtendedLogger(String name) {
        LogManager manager = LogManager.getLogManager();
        Logger result = manager.getLogger(name);
        if (null == result) {
            result = new ExtendedLogger(name);
            manager.addLogger(result);
            result = manager.getLogger(name);
        }
        return (ExtendedLogger) result;
    }


    public void log(LogRecord record) {
        // The level check comes before inferCaller so that records which would be dropped do not
        // pay for a stack walk.
        if (!isLoggable(record.getLevel())) {
            return;
        }
        inferCaller(record);
        super.log(record);
    }

    /**
     * Logs and then calls System.exit(1), so control does not return to the caller.
     */
    public void severe(Exception e, String message, Object... params) {
        exception(Level.SEVERE, e, message, params);
        System.exit(1);
    }

    public void severe(String message, Object... params) {
        super.log(Level.SEVERE, message, params);
        System.exit(1);
    }

    public void severe(String message) {
        super.log(Level.SEVERE, message);
        System.exit(1);
    }

    public void warning(Exception e, String message, Object... params) {
        exception(Level.WARNING, e, message, params);
    }

    public void warning(String message, Object... params) {
        super.log(Level.WARNING, message, params);
    }

    public void warning(String message) {
        super.log(Level.WARNING, message);
    }

    public void info(Exception e, String message, Object... params) {
        exception(Level.INFO, e, message, params);
    }

    public void info(Exception e, String message) {
        info(e, message, s_dummyObject); // required to resolve ambiguity for varargs call
    }

    /**
     * Non-exception variants hand params to Logger, where standard formatters expand {0}-style
     * placeholders, while exception variants format the message with java.util.Formatter and need
     * %s-style placeholders.
     */
    public void info(String message, Object... params) {
        super.log(Level.INFO, message, params);
    }

    public void info(String message) {
        super.log(Level.INFO, message);
    }

    public void config(Exception e, String message, Object... params) {
        exception(Level.CONFIG, e, message, params);
    }

    public void config(String message, Object... params) {
        super.log(Level.CONFIG, message, params);
    }

    public void config(String message) {
        super.log(Level.CONFIG, message);
    }

    public void fine(Exception e, String message, Object... params) {
        exception(Level.FINE, e, message, params);
    }

    public void fine(String message, Object... params) {
        super.log(Level.FINE, message, params);
    }

    public void fine(String message) {
        super.log(Level.FINE, message);
    }

    public void finer(Exception e, String message, Object... params) {
        exception(Level.FINER, e, message, params);
    }

    public void finer(String message, Object... params) {
        super.log(Level.FINER, message, params);
    }

    public void finer(String message) {
        super.log(Level.FINER, message);
    }

    public void finest(Exception e, String message, Object... params) {
        exception(Level.FINEST, e, message, params);
    }

    public void finest(String message, Object... params) {
        super.log(Level.FINEST, message, params);
    }

    public void finest(String message) {
        super.log(Level.FINEST, message);
    }

    /**
     * Builds one message: exception class, its message, the formatted text, then one line per
     * stack frame as simple class name, method, file and line, such as "Foo.run (Foo.java:42)"
     * after a tab.
     */
    private void exception(Level level, Exception e, String message, Object... params) {
        StringBuilder sb = new StringBuilder(256);
        // The Formatter writes into sb, so the formatted message lands right after the second ": "
        // separator.
        Formatter formatter = new Formatter(sb);
        sb.append(e.getClass().toString());
        sb.append(": ");
        // A null exception message is appended as the text null.
        sb.append(e.getMessage());
        sb.append(": ");
        formatter.format(message, params);
        sb.append("\nstack trace:\n");
        for (StackTraceElement ste : e.getStackTrace()) {
            // Splitting on dots and keeping the last piece gives the simple class name, so
            // com.x.Foo$Bar becomes Foo$Bar.
            String[] classInfo = ste.getClassName().split("\\.", -1);
            sb.append("\t");
            sb.append(classInfo[classInfo.length - 1]);
            sb.append(".");
            sb.append(ste.getMethodName());
            sb.append(" (");
            sb.append(ste.getFileName());
            sb.append(":");
            sb.append(ste.getLineNumber());
            sb.append(")\n");
        }
        super.log(level, sb.toString());
    }

    /**
     * Walks a fresh stack trace and takes the first frame whose class is neither ExtendedLogger
     * nor Logger; if none is found the record keeps its source fields.
     */
    private static void inferCaller(LogRecord record) {
        // Use the first stack frame outside the logger classes as the source of the record
        for (StackTraceElement ste : new Throwable().getStackTrace()) {
            String className = ste.getClassName();
            String methodName = ste.getMethodName();
            if (!className.equals(ExtendedLogger.class.getName()) && !className.equals(Logger.class.getName())) {
                record.setSourceClassName(className);
                record.setSourceMethodName(methodName);
                return;
            }
        }
    }

    /* used to identify method with varargs without resolving to same signature with one vararg */
    private static Object s_dummyObject = new String("");
}
