/*
 * Finds the driver for an SNMP message by its class name. Instances are kept in a cache whose
 * entries expire after ten minutes. On a cache miss it loads the message's jar from the framework
 * working folder into a shared jar class loader, creates the class with its no-argument
 * constructor and caches the instance. A load failure is traced and returns null, and nothing is
 * cached, so the next message retries. The default and unknown drivers are fixed instances created
 * with the loader.
 */
package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.AgingHashtable;
import com.hp.jcore.util.JarClassLoader;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.IEventDriver;
import com.hp.nis.eventmgr.common.IEventDriverLoader;
import com.hp.nis.eventmgr.common.IEventMessage;

import java.io.File;

/**
 * Concrete implementation of IEventDriverLoader for SNMP mevents
 * 
 */
public class SnmpDriverLoader implements IEventDriverLoader<IEventMessage> {

    /**
     * tag in properties string used to identify the jar
     */
    public static final String JARNAME_STRING = "JARNAME";

    /**
     * tag in properties string used to identify the class
     */
    public static final String CLASSNAME_STRING = "CLASSNAME";

    private static Tracer s_tracer = NioEventInputThread.getTracer();

    /**
     * Fetched from the framework on first use by getClassLoader, then reused for every jar.
     */
    private JarClassLoader _classLoader;

    private IEventDriver<IEventMessage> m_defaultDriver = new DefaultSnmpDriver();

    private IEventDriver<IEventMessage> m_unknownDriver = new UnknownSnmpDriver();

    private IEventDriver<IEventMessage> m_defaultAppEventDriver;

    // the period after which cached driver classes expire
    private static final int CACHE_TIMEOUT = 10 * 60 * 1000;

    /**
     * CACHE_TIMEOUT is 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    private AgingHashtable m_cachedClasses = new AgingHashtable(CACHE_TIMEOUT);

    public SnmpDriverLoader() {
        super();

    }

    /**
     * @see com.hp.nis.eventmgr.common.IEventDriverLoader#loadDriver(IEventMessage)
     */
    @Override
    public IEventDriver<IEventMessage> loadDriver(IEventMessage snmpMessage) {
        String className = snmpMessage.getClassName();

        // Keyed by class name only, so two messages with the same class name but different jar
        // names get the instance that was loaded first.
        IEventDriver<IEventMessage> eventDriver = (IEventDriver)m_cachedClasses.get(className);

        if (eventDriver != null) {
        	return eventDriver;        	
        }
        
        String jarname = snmpMessage.getJarName();
        
        Class trapDriverClass = null;

        try {
            JarClassLoader jcl = getClassLoader();
            // The jar name is resolved relative to the framework working folder, joined with the
            // platform file separator.
            String jarFullPath = JCoreFramework.getWorkingFolder() + File.separator + jarname;
            jcl.loadupJar(jarFullPath);

            trapDriverClass = jcl.loadClass(className);
            // Requires an accessible no-argument constructor. An instantiation error, or a class
            // that is not an IEventDriver, falls to the catch, so nothing is cached.
            eventDriver =  (IEventDriver)trapDriverClass.newInstance();
            
            // Add the new driver to the cache
            m_cachedClasses.put(className, eventDriver);
        }
        catch (Exception e) {
            // eventDriver is still null here, and that null is returned to the caller.
            stackTrace(5, "loadDriver failed on " + className, e);
        }

        return eventDriver;
    }

    /**
     * Request that the cache of loaded classes be cleared.
     */
    public void clearClassCache() {
    	// Later calls to loadDriver reload and re-instantiate drivers. The jar class loader itself
    	// is kept.
    	m_cachedClasses.clear();
    }    
    
    public IEventDriver<IEventMessage> getDefaultDriver() {
        return m_defaultDriver;
    }

    public IEventDriver<IEventMessage> getUnKnownDriver() {
        return m_unknownDriver;
    }

    private JarClassLoader getClassLoader() {
        // Lazily initialised so the framework loader is only requested when a driver is first
        // loaded.
        if (_classLoader == null) {
            _classLoader = JCoreFramework.getJarLoader();
        }
        return _classLoader;
    }

    private static void trace(int level, String msg) {
        // With no tracer available, output goes to standard out instead.
        if (s_tracer != null) {
            s_tracer.trace(level, msg);
        }
        else {
            // for use during testing

            System.out.println(msg);
        }
    }

    private static void stackTrace(int level, String msg, Exception e) {
        // With no tracer available, the stack trace is printed to standard error.
        if (s_tracer != null) {
            s_tracer.stackTrace(level, msg, e);
        }
        else {
            // for use during testing            
            e.printStackTrace();
        }
    }
}
