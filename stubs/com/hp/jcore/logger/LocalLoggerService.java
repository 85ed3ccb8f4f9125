// Stand-in for the JCore host framework's logger service; logger paths map to files by config/logger.prp.
package com.hp.jcore.logger;

import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.util.PropertyDB;

import java.io.File;

public class LocalLoggerService {

    public static synchronized LocalLoggerService getLocalLoggerService(ComponentMgr mgr) {
        if (s_service == null) {
            s_service = new LocalLoggerService();
        }
        return s_service;
    }

    private LocalLoggerService() {
        File file = new File(JCoreFramework.getWorkingFolder(), LOGGER_FILE);
        try {
            m_paths = file.exists() ? new PropertyDB(file) : new PropertyDB("logger");
        } catch (Exception ex) {
            ex.printStackTrace();
            m_paths = new PropertyDB("logger");
        }
    }

    /**
     * The path names the logger; one mapped in the logger settings writes to that file base
     * under the working folder.
     */
    public Tracer getTracer(String component, String path, String name) {
        String fileBase = m_paths.getString(null, path);
        if (fileBase != null) {
            fileBase = new File(JCoreFramework.getWorkingFolder(), fileBase).getPath();
        }
        return new Tracer(name, fileBase, m_paths.getInteger(null, "TRACE_LEVEL",
                          Integer.getInteger("trace.level", 8)));
    }

    private static final String LOGGER_FILE = "config/logger.prp";
    private static LocalLoggerService s_service;
    private PropertyDB m_paths;
}
