package com.hp.nis.eventmgr.common;

import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.util.common.eventmgr.EventCategoriesEnum;
import com.hp.nis.util.common.eventmgr.EventEntityEnum;
import com.hp.nis.util.common.eventmgr.EventSubEntity1Enum;
import com.hp.nis.util.common.eventmgr.EventSubEntity2Enum;
import com.hp.nis.util.common.eventmgr.SeverityEnum;

/**
 * This class provides event properties read from an event definition database
 * 
 */
public class AppEventProperties implements IEventProperties
{
    private PropertyDB definitionDb;

    private String source_string;

    private String desc;

    private String category;

    private String friendlyName;

    private String severity;

    // the full driver classname
    private String className;

    // the jar where the driver can be located
    private String jarName;

    private String entity;

    private String subEntity1;

    private String subEntity2;

    private String subEntity3;

    private String application;

    private static Tracer s_tracer;

    // Default to null. All loaders should set themselves.
    private IEventDriver<IEventMessage> m_driver;

    
    /**
     * Keeps instances from being built without a database argument, though the public constructor
     * still accepts null.
     */
    private AppEventProperties()
    {
        // supress empty constructor
    }

    /**
     * Constructor - creates an AppEventProperties initialized with its property
     * database
     * 
     * @param eventDefinitionDb
     *            the property database containing properties for event handling
     */
    public AppEventProperties(PropertyDB eventDefinitionDb)
    {
        // A null database leaves every field null, including those that otherwise get defaults.
        // The null database is still stored.
        if (eventDefinitionDb != null)
        {
            // Keys without a default here read as null when absent from the definition.
            source_string = eventDefinitionDb.getString(null, "SOURCE_STRING");

            desc = eventDefinitionDb.getString(null, "DESC");

            // Absent keys fall back to defaults: CATEGORY to GENERAL, SEVERITY to MINOR, ENTITY to
            // PCM, both SUBENTITY keys to UNKNOWN, and SUBENTITY3 to an empty string.
            category = eventDefinitionDb.getString(null, "CATEGORY", EventCategoriesEnum.GENERAL.name());

            friendlyName = eventDefinitionDb.getString(null, "FRIENDLY_NAME");

            severity = eventDefinitionDb.getString(null, "SEVERITY", SeverityEnum.MINOR.toString());

            // These are the same CLASSNAME and JARNAME keys the properties loader uses to choose a
            // driver.
            className = eventDefinitionDb.getString(null, "CLASSNAME");

            jarName = eventDefinitionDb.getString(null, "JARNAME");            
            
            entity = eventDefinitionDb.getString(null, "ENTITY", EventEntityEnum.PCM.name());

            subEntity1 = eventDefinitionDb.getString(null, "SUBENTITY1", EventSubEntity1Enum.UNKNOWN.name());

            subEntity2 = eventDefinitionDb.getString(null, "SUBENTITY2", EventSubEntity2Enum.UNKNOWN.name());

            subEntity3 = eventDefinitionDb.getString(null, "SUBENTITY3", "");

            application = eventDefinitionDb.getString(null, "APPLICATION");

        }

        definitionDb = eventDefinitionDb;

    }

    public String getSourceString()
    {
        return source_string;
    }

    /**
     * Return description for the event
     * 
     * @return the description for this event
     */
    public String getDesc()
    {
        // A missing description is replaced once with fixed text and stored, so later calls return
        // the same string.
        if (desc == null)
        {
            desc = "SnmpEventProperties : No Event Text Available.";
        }
        return desc;
    }

    /**
     * Reads an arbitrary key from the stored database and returns null when the key is absent.
     */
    public String getDefinitionValue(String key)
    {
        return definitionDb.getString(null, key, null);
    }

    /**
     * Return category for the event
     * 
     * @return the category for this event
     */
    public String getCategory()
    {
        return category;
    }

    /**
     * Return entity for the event
     * 
     * @return the entity for this event
     */
    public String getEntity()
    {
        return entity;
    }

    /**
     * Return subentity1 for the event
     * 
     * @return the subentity1 for this event
     */
    public String getSubEntity1()
    {
        return subEntity1;
    }

    /**
     * Return subentity2 for the event
     * 
     * @return the subentity2 for this event
     */
    public String getSubEntity2()
    {
        return subEntity2;
    }

    /**
     * Return subentity3 for the event
     * 
     * @return the subentity3 for this event
     */
    public String getSubEntity3()
    {
        return subEntity3;
    }

    /**
     * Return application for the event
     * 
     * @return the application for this event
     */
    public String getApplication()
    {
        return application;
    }

    /**
     * Return the property database for this event
     */
    public PropertyDB getDefinitionDb()
    {
        return definitionDb;
    }

    /**
     * Return friendly name associated with this definition
     * 
     * @return the definition name
     */
    public String getFriendlyName()
    {
        return friendlyName;
    }

    /**
     * Return severity associated with this event property
     * 
     * @return the severity associated with this event
     */
    public String getSeverity()
    {
        return severity;
    }

    /**
     * Set the category for this event
     * 
     * @param category
     *            the string category name to assign to this event
     */
    public void setCategory(String category)
    {
        this.category = category;
    }

    /**
     * Set the database for this event - should not be used
     * 
     * @param eventDefinitionDb
     *            the property database associated with this event
     */
    public void setDefinitionDb(PropertyDB eventDefinitionDb)
    {
        definitionDb = eventDefinitionDb;
    }

    /**
     * Set the friendly name for this event
     * 
     * @param friendlyName
     *            new friendly name
     */
    public void setFriendlyName(String friendlyName)
    {
        this.friendlyName = friendlyName;
    }

    /**
     * Set the severity for this event
     * 
     * @param severity
     *            the severity to set
     */
    public void setSeverity(String severity)
    {
        this.severity = severity;
    }

    public String getClassName()
    {
        return className;
    }

    /**
     * Changing the class or jar name here does not reload or replace the attached driver.
     */
    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getJarName()
    {
        return jarName;
    }
    
    public void setJarName(String jarName)
    {
        this.jarName = jarName;
    }
    

    /**
     * Return the current driver for this event
     */
    public IEventDriver<IEventMessage> getDriver()
    {
        return m_driver;
    }

    /**
     * Set the current driver for this event
     * 
     * @param driver
     *            event driver to assign to this event
     */
    public void setDriver(IEventDriver<IEventMessage> driver)
    {
        // Accepts null; the properties loader passes null when a driver could not be loaded.
        m_driver = driver;
    }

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

    /**
     * Set the tracer used by this class
     */
    public static void setTracer(Tracer tracer)
    {
        // Static, so one tracer is shared by all instances.
        s_tracer = tracer;
    }

}
