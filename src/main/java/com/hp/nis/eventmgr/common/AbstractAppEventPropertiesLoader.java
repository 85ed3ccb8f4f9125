package com.hp.nis.eventmgr.common;

import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.AgingHashtable;
import com.hp.jcore.util.PropertyDB;

import java.io.File;

/**
 * AppEventPropertiesLoader reads the JCE event definition database and
 * provides cached event properties, with their event drivers, for received
 * JCE messages.
 * 
 */
public abstract class AbstractAppEventPropertiesLoader
{
	/** Loader for the Event Drivers */
	protected AbstractAppEventDriverLoader m_driverLoader;

	/** Application Tracer */
	protected static Tracer s_tracer;

    /**
     * Default directory for the root definition file, used by the no-argument constructor.
     */
    protected static String m_defaultEventDefinitionPath = "config/JCEventConfig";
    private static final String ROOT_DB_FILE = "JCEvents.prp";

	/** Database with event definition files */
	private com.hp.jcore.util.PropertyDB m_eventDefinitions;

	/** Cache of specific event definition files found in the JCEventDB */
	private AgingHashtable m_eventDefinitionCache = new AgingHashtable(CACHE_TIMEOUT);

	private static final String UNKNOWN_SNMP_DRIVER = "UnknownSnmpDriver";

	private static final int CACHE_TIMEOUT = 10 * 60 * 1000; // ten minutes

	static
	{
		AppEventProperties.setTracer(s_tracer);
	}

	/**
	 * Constructor using the default event definition path
	 */
	public AbstractAppEventPropertiesLoader()
	{
		this(m_defaultEventDefinitionPath);
	}

	/**
	 * Constructor
	 * 
	 * @param eventPropertiesLoaderTargetPath
	 *            the directory holding the root event definition file
	 */
	public AbstractAppEventPropertiesLoader(String eventPropertiesLoaderTargetPath)
	{
		// Order matters: the root database must be created before it can be scanned, and the
		// driver loader is set only after both.
		initJCEDefDB(eventPropertiesLoaderTargetPath);
		scanEventDefintionFiles();
		setDriverLoader();
	}
	
	
	protected abstract void setDriverLoader();


	/**
	 * Refresh the event definition database. This has the side effect of
	 * clearing the event definition caches.
	 */
	public void reloadEventDefinitions()
	{
		trace(8, "Reloading JCE event definition files ");
		// Locking on the database serializes a reload against loadProperties, so no lookup sees a
		// half-cleared cache.
		synchronized (m_eventDefinitions)
		{
			m_eventDefinitionCache.clear();
            // The driver class cache is cleared along with the definitions, so changed CLASSNAME
            // or JARNAME entries take effect.
            m_driverLoader.clearClassCache();
			scanEventDefintionFiles();
		}
	}

	/**
	 * Set the Application event manager tracer
	 * 
	 * @param tracer
	 *            the application event manager tracer
	 */
	public static void setTracer(Tracer tracer)
	{
		s_tracer = tracer;
		AppEventProperties.setTracer(tracer);
	}

    /**
     * Load event properties for the JCEMessage. The event category and ID are used to
     * retrieve the corresponding event definition records from the JCEDB. Once obtained,
     * the specified event driver (or the default driver) is attached to the properties.
     * 
     * @param jceMessage - the JCEMessage message to be handled by the event driver
     * @return AppEventProperties for the received event
     */
	public AppEventProperties loadProperties(JCEMessage jceMessage)
	{

		SEvent sevent = jceMessage.getSEvent();
		// The lookup key combines the category and the ID through EventInfo.createID.
		String eventDefinitionOid = EventInfo.createID (sevent.getCategory(), sevent.getID());

		synchronized (m_eventDefinitions)
		{
			AppEventProperties appEventProperties = null;
			// check cache to see if we have a definition for this oid already
			appEventProperties = (AppEventProperties) m_eventDefinitionCache.get(eventDefinitionOid);
			// On a cache hit, the cached properties are returned with whatever driver was attached
			// when they were first built.
			if (appEventProperties == null)
			{
				PropertyDB eventDefinitionDb = m_eventDefinitions.getSubkeyDB(eventDefinitionOid);
				if (eventDefinitionDb == null)
				{
					trace(8, "No JCE definition for " + eventDefinitionOid + ". Will try " + sevent.getCategory() );
					// Falls back to a definition keyed by the category alone when no
					// event-specific one exists.
					eventDefinitionDb = m_eventDefinitions.getSubkeyDB(sevent.getCategory());
					if (eventDefinitionDb == null) trace(8, "No JCE definition for " + eventDefinitionOid);
				}
				// Only found definitions are cached. A miss is looked up again on every call and
				// returns null.
				if (eventDefinitionDb != null)
				{
					appEventProperties = new AppEventProperties(eventDefinitionDb);
				
					String className = eventDefinitionDb
							.getString(null, AbstractAppEventDriverLoader.CLASSNAME_STRING);
					// A missing CLASSNAME means no driver is loaded, and the default driver is
					// attached instead.
					if (className == null)
					{
						// null classname, meaning do NOT try to load an trap driver
						// default to using default driver
						appEventProperties.setDriver(m_driverLoader.getDefaultDriver());
					}

					else
					{
						jceMessage.setClassName(className);
						String jarName = eventDefinitionDb
								.getString(null, AbstractAppEventDriverLoader.JARNAME_STRING);
						// With a class name but no jar name, the properties are cached with no
						// driver attached.
						if (jarName == null)
						{
							trace(5, "Error with JCE Definition PropertyDB: "
										+ eventDefinitionOid
										+ ". Specified class name without jar name.");
						}
						else
						{
							// loadDriver reads both names from the message, so they must be set on
							// it first. A failed load caches a null driver until it ages out or
							// the definitions are reloaded.
							jceMessage.setJarName(jarName);
							// try to load up and instantiate the driver
							// named in the definition
							appEventProperties.setDriver(m_driverLoader.loadDriver(jceMessage));
						}
					}
					// cache found appEventProperty for later reuse
					m_eventDefinitionCache.put(eventDefinitionOid, appEventProperties);
				}

			}
			return appEventProperties;
		}
	}

	/**
	 * Return direct reference to the event definition database
	 */
	public PropertyDB getJCEventDefinitionDB()
	{
		// Callers that use the returned database outside this lock are not serialized with
		// reloads.
		synchronized (m_eventDefinitions)
		{
			return m_eventDefinitions;
		}
	}

    /**
     * Load the root event definition file that defines where the event definition files are located
     */
	private void initJCEDefDB(String eventPropertiesLoaderTargetPath)
	{

		// The root file is expected directly inside the given directory.
		File f = new File (eventPropertiesLoaderTargetPath + '/' + ROOT_DB_FILE);
		// Without a readable root file the database stays empty.
		m_eventDefinitions = new PropertyDB(ROOT_DB_FILE);
		if (f.exists()) 
		{
			try
			{
				m_eventDefinitions = new PropertyDB(f);
				trace(4, "Created JCE Definition PropertyDB");
			}
			catch (Exception e)
			{
				stackTrace(5, "Cannot create JCE propertyDB",e);
			}
		} 
		else
		{
			trace(5, "Cannot read JCE definition properties. File not found: " + ROOT_DB_FILE);
	
		}

	}

    /**
     * Scan for all event definition files and add all events found to current properties master properties file
     */
	private void scanEventDefintionFiles()
	{

		trace(8, "Scanning for JCE definition files");

        // Read-in all .JCE definition files and add to the
        // PropertyDB immediately
        String spec = m_eventDefinitions.getString(null, "SCANFILESPEC", "jce");
		m_eventDefinitions.scanFilespec(null, spec);
		// Files under ../devConfig/extern are always scanned in addition to the configured spec.
		m_eventDefinitions.scanFilespec("../devConfig/extern", "jce");

	}

	// local tracing utility methods
	private static void trace(int level, String msg)
	{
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
