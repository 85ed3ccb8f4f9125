package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.AgingHashtable;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.eventmgr.agent.mappevent.AppEventProperties;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;

import java.io.File;

/**
 * SnmpEventPropertiesLoader loads trap definitions from the trap definition
 * file in the "TrapEventConfig" path and the trap files found by scanning.
 */
public class SnmpEventPropertiesLoader
{
    public SnmpEventPropertiesLoader()
    {
        // The default path is relative ("config/TrapEventConfig") and is set in the static block
        // below.
        this(m_defaultEventDefinitionPath);
    }

    /**
     * Order matters: scanTraps adds scanned files to the PropertyDB that initTrapDefDB creates,
     * and the driver loader must exist before any loadProperties or reload call.
     */
    public SnmpEventPropertiesLoader(String dir)
    {
        // load Trap Definitions
        initTrapDefDB(dir);
        scanTraps();

        m_driverLoader = new SnmpDriverLoader();
    }

    public void reloadEventDefinitions()
    {
        trace(8, "Reloading event definition files ");

        // This is the same lock loadProperties uses, so no lookup sees a half-cleared cache or a
        // scan in progress.
        synchronized (m_eventDefinitions)
        {
            // Cached properties hold their driver, so dropping them makes the next lookup resolve
            // drivers again from the rescanned definitions.
            m_eventDefinitionCache.clear();

            //
            // the trap driver cache must be cleared or class reloading will not
            // work.
            //
            m_driverLoader.clearClassCache();

            scanTraps(); // tell it to look for trap definitions
        }
    }

    /**
     * This replaces only this class's tracer. AppEventProperties and SnmpEventProperties keep the
     * one passed in the static block.
     */
    public static void setTracer(Tracer tracer)
    {
        s_tracer = tracer;
    }

    // load SnmpEventProperties based on the trap OID.
    //
    public SnmpEventProperties loadProperties(SnmpMessage networkMessage)
    {
        SnmpEventProperties snmpEventProperties = null;

        // Turns the dotted OID into a PropertyDB key. It assumes a leading dot, which substring(1)
        // drops. Example: ".1.3.6.1.6.3.1.1.5.3" becomes "1_3_6_1_6_3_1_1_5_3".
        String eventDefinitionOid = networkMessage.getOid().toString().replace('.', '_').substring(1);
        // Lookup order is the cache by exact key, then the definition by exact key, then the v1
        // key without the penultimate zero, then an enterprise prefix. The lock covers the cache
        // and the PropertyDB together.
        synchronized(m_eventDefinitions)
        {
            snmpEventProperties = (SnmpEventProperties)m_eventDefinitionCache.get(eventDefinitionOid);
            if (snmpEventProperties == null)
            {
                PropertyDB        eventDefinitionDb = m_eventDefinitions.getSubkeyDB(eventDefinitionOid);
                if (eventDefinitionDb == null)
                {
                    //
                    // For a version 1 enterprise trap, try the OID without the
                    // penultimate zero.
                    //
                    String alternativeV1EventId = networkMessage.getV1OidWithoutPenultimateZero();
                    if (alternativeV1EventId != null)
                    {
                        eventDefinitionDb = m_eventDefinitions.getSubkeyDB(alternativeV1EventId);
                    }
                    
                    if (eventDefinitionDb == null)
                    {
                        //
                        // If we haven't found a definition for the specific trap oid,
                        // search for an enterprise prefix
                        //
                        String theOidPrefix  = null;
    
                        // The two prefixes differ right after "1_3_6_1_4_1_", so no key starts
                        // with both and the testing order does not change the result.
                        if (eventDefinitionOid.startsWith(HP_GENERIC_TRAP_PREFIX_DELIM))
                        {
                            theOidPrefix = HP_GENERIC_TRAP_PREFIX_DELIM;
                        }
                        else if (eventDefinitionOid.startsWith(CISCO_GENERIC_TRAP_PREFIX_DELIM))
                        {
                            theOidPrefix = CISCO_GENERIC_TRAP_PREFIX_DELIM;
                        }
    
                        // With no match at all, or no definition under the matched prefix, the
                        // result has no definition DB and uses the unknown driver. It is cached
                        // under the exact key, so later traps with this OID skip the search.
                        if (theOidPrefix == null || m_eventDefinitions.getSubkeyDB(theOidPrefix) == null)
                        {
                            // Create an unknown EventDefinition
                            snmpEventProperties = new SnmpEventProperties(eventDefinitionDb, null, null);
                            snmpEventProperties.setDriver(m_driverLoader.getUnKnownDriver());
                            m_eventDefinitionCache.put(eventDefinitionOid, snmpEventProperties);
                            return snmpEventProperties;
                        }
                        else
                        {
                            // An entry exists under the prefix only if a trap whose exact key is
                            // the prefix was cached. Prefix matches themselves are cached under
                            // their exact key below.
                            snmpEventProperties = (SnmpEventProperties)m_eventDefinitionCache.get(theOidPrefix);
                            if (snmpEventProperties != null)
                                return snmpEventProperties;
    
                            eventDefinitionDb = m_eventDefinitions.getSubkeyDB(theOidPrefix);
                        }
                    }
                    // This is reached only when the exact key missed but another definition was
                    // found. For a v1 enterprise trap the message OID loses its ".0" before the
                    // driver sees it; other traps are unchanged.
                    networkMessage.removePenultimateZero();
                }
                PropertyDB trapVarDb = eventDefinitionDb.getSubkeyDB("VARIABLES");
                PropertyDB tabledb   = eventDefinitionDb.getSubkeyDB("TABLES");
                snmpEventProperties = new SnmpEventProperties(eventDefinitionDb, trapVarDb, tabledb);
    
                // get the class name for this trap
                String className = eventDefinitionDb.getString(null, "CLASSNAME");
    
                // get the driver tied to this trap and store it in the
                // trap definition
                if (className == null)
                {
                    // NO CLASSNAME found, therefore use the default driver
                    snmpEventProperties.setDriver (m_driverLoader.getDefaultDriver());
                }
                else
                {
                    // The names are set on the message before loadDriver, which is given the
                    // message rather than the names.
                    networkMessage.setClassName(className);
    
                    // a class name requires a jar name to load the driver from
                    String jarName = eventDefinitionDb.getString(null, "JARNAME");
                    if (jarName == null)
                    {
                        trace(5, "Error with Trap Definition PropertyDB: " + eventDefinitionOid + ". " + "Specified class name without jar name.");
                        snmpEventProperties.setDriver(m_driverLoader.getUnKnownDriver());
                    }
                    else
                    {
                        networkMessage.setJarName(jarName);
                        snmpEventProperties.setDriver(m_driverLoader.loadDriver(networkMessage));
                    }
                }
                // Fallback matches are also cached under the exact key, which is why a cache hit
                // below must redo the zero removal.
                m_eventDefinitionCache.put(eventDefinitionOid, snmpEventProperties);
            }
            //
            // The TrapPDUV1 is null for v2/v3 traps.
            // The trap definition was cached; if it was found under a different
            // OID, remove the penultimate zero.
            else if (networkMessage.getTrapPduV1() != null)
            {
                // A definition DB whose name differs from the exact key means the entry came from
                // a fallback lookup. Entries without a DB (the unknown case) are left as they are.
                if ((snmpEventProperties.getDefinitionDb() != null) && (!eventDefinitionOid.equals(snmpEventProperties.getDefinitionDb().getDBName())))
                    networkMessage.removePenultimateZero();
            }
            return snmpEventProperties;
        }
    }

    //
    //-----------------------------------------------------------------------
    //  Private data and methods
    //-----------------------------------------------------------------------
    //

    private void initTrapDefDB(String path)
    {
        // A missing or unreadable file is only traced, and m_eventDefinitions then stays empty.
        File file = new File(path + "/" + TRAPDEF_FILE);
        m_eventDefinitions = new PropertyDB(TRAPDEF_FILE);

        if (file.exists())
        {
            try
            {
                // if property file exists then read it in
                m_eventDefinitions = new PropertyDB(file);
                trace(4, "Created Trap Definition PropertyDB");
            }
            catch (Exception e)
            {
                stackTrace(5, "TrapProcessor::init:" , e);
            }
        }
        else
        {
            // ERROR cannot find file, nothing to read so just return
            trace(5, "Error reading Trap Definition property file. " + "File not found: " + TRAPDEF_FILE);
        }
    }

    private void scanTraps()
    {
        trace(8, "Scanning for trap definition files ...");

        // file extension defined in the trap property file, .trp by default
        String trapFileSpec = m_eventDefinitions.getString(null,
                              "SCANFILESPEC",
                              "trp");

        // scan the event config location (.jce files)
        m_eventDefinitions.scanFilespec("../JCEventConfig", "jce");

        // private event config directories
        m_eventDefinitions.scanFilespec("../devConfig/extern", "trp");
        m_eventDefinitions.scanFilespec("../devConfig/extern", "jce");

        // scan the default location for the TrapEventConfig (.jce files)
        m_eventDefinitions.scanFilespec(null, "jce");
        // scan the default location for the TrapEventConfig (trap file spec)
        m_eventDefinitions.scanFilespec(null, trapFileSpec);
    }

    /**
     * Without a tracer, the message goes to standard output and the level is ignored.
     */
    private static void trace (int level, String msg)
    {
        if (s_tracer != null)
            s_tracer.trace(level, msg);
        else
            System.out.println(msg);
    }

    private static void stackTrace (int severity, String msg, Exception e)
    {
        if (s_tracer != null)
            s_tracer.stackTrace(severity, msg, e);
        else
            e.printStackTrace();
    }

    private static Tracer s_tracer = NioEventInputThread.getTracer();
    private static String m_defaultEventDefinitionPath;

    private static final String TRAPDEF_FILE = "trapDefs.prp"; // TrapDef file

  //
  // Enterprise OID prefixes, used as a fallback when no definition exists
  // for the specific trap.
  //
    private static final String CISCO_GENERIC_TRAP_PREFIX_DELIM = "1_3_6_1_4_1_9";
    private static final String HP_GENERIC_TRAP_PREFIX_DELIM    = "1_3_6_1_4_1_11_2_3_7_11";

    private PropertyDB m_eventDefinitions;

    private AgingHashtable m_eventDefinitionCache = new AgingHashtable(CACHE_TIMEOUT);
    private static final int CACHE_TIMEOUT = 600000; // 10 min

    private SnmpDriverLoader m_driverLoader;

    /**
     * Static initializers run in textual order, so s_tracer is already set when it is passed on
     * here.
     */
    static
    {
        AppEventProperties.setTracer(s_tracer);
        SnmpEventProperties.setTracer(s_tracer);
        m_defaultEventDefinitionPath = "config" + "/" + "TrapEventConfig";
    }
}
