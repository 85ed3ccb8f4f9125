package com.hp.nis.eventmgr.common;

import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.AgingHashtable;
import com.hp.jcore.util.JarClassLoader;

/**
 * <code>AbstractAppEventDriverLoader</code> supports loading and caching of
 * dynamically loaded EventDrivers. This capability is used to implement
 * application specific behavior (decoding, formatting, etc.) on various
 * received trap messages defined in application specific jar libraries.
 * 
 */
public abstract class AbstractAppEventDriverLoader implements IEventDriverLoader<IEventMessage>
{
	public final static String CLASSNAME_STRING = "CLASSNAME";
    public final static String JARNAME_STRING = "JARNAME";
    
    /**
     * Cached drivers age out after ten minutes: 10 * 60 * 1000 = 600000 ms.
     */
    private static final int CACHE_TIMEOUT = 10 * 60 * 1000; // ten minutes

    protected static String s_relativePathPrefix = "";

    /** Pointer to a default driver */
    protected IEventDriver<IEventMessage> m_defaultDriver;

    /** Jar class loader for loading various event drivers */
    protected JarClassLoader _classLoader;

    /** Application Tracer */
    protected static Tracer s_tracer;

    /** Cache for the loaded Event Driver Classes */
    private AgingHashtable m_cachedClasses;


	/**
	 * The default driver is set first because setDefaultDriver is abstract and runs before any
	 * subclass field initializers.
	 */
	public AbstractAppEventDriverLoader()
    {
		// default to the base event driver		
		setDefaultDriver();
		
        // create a cache for us to cache event driver classes
        m_cachedClasses = new AgingHashtable(CACHE_TIMEOUT);
    }
	
	
	protected abstract void setDefaultDriver();

	protected abstract JarClassLoader getClassLoader();
	

    /**
     * Instantiate, Load, and Cache an Event Driver from the set event
     * definition database records
     * 
     * @param snmpMessage
     *            the event message to be handled by the created event driver
     * @return instantiated event driver specified in the event message
     */
	public IEventDriver<IEventMessage> loadDriver(IEventMessage snmpMessage)
    {
        IEventDriver<IEventMessage> eventDriver = null;

        String className = snmpMessage.getClassName();

        // Drivers are cached by class name alone, so the same class named with another jar reuses
        // the first cached instance.
        eventDriver = (IEventDriver<IEventMessage>) m_cachedClasses.get(className);
        if (eventDriver != null)
        {
            return eventDriver;
        }

        String jarname = snmpMessage.getJarName();
        Class trapDriverClass = null;
        try
        {
            JarClassLoader jcl = getClassLoader();

            // The jar name is prefixed with s_relativePathPrefix, which subclasses may set.
            String jarFullPath = s_relativePathPrefix + jarname;
            jcl.loadupJar(jarFullPath);
            trapDriverClass = jcl.loadClass(className);

            eventDriver = (IEventDriver<IEventMessage>) trapDriverClass.newInstance();

            // Only a driver that was created is cached; after a failure, the next call tries
            // loading again.
            m_cachedClasses.put(className, eventDriver);

        }
        catch (Exception e)
        {
            // Any jar, class or instantiation failure is traced here. The method then returns null
            // rather than the default driver.
            stackTrace(5, "loadDriver failed on " + className, e);
        }

        // return the appropriate trap driver
        trace(
            8,
            String.format(
                "loaded driver [%s]", 
                eventDriver == null ? "null" : eventDriver
                )
            );
        return eventDriver;
    }

    /**
     * Forces the cache of event drivers to be cleared
     */
    public void clearClassCache()
    {
        m_cachedClasses.clear();
    }

    /**
     * Return the current default driver
     */
	public IEventDriver<IEventMessage> getDefaultDriver()
    {
        return m_defaultDriver;
    }

    // local tracing utility methods
    private static void trace(int level, String msg)
    {
        // Falls back to standard output when no tracer has been set.
        if (s_tracer != null)
        {
            s_tracer.trace(level, msg);
        }
        else
        {
            System.out.println(msg);
        }
    }

    private static void stackTrace(int level, String msg, Exception e)
    {
        if (s_tracer != null)
        {
            s_tracer.stackTrace(level, msg, e);
        }
        else
        {
            e.printStackTrace();
        }
    }

}
