/*
 * Holds one event definition, read once from a PropertyDB when constructed, and exposes its values
 * through getters, some of which substitute a fixed text the first time the value is missing. The
 * same object also carries the event driver assigned through setDriver and a tracer shared by all
 * instances.
 */
package com.hp.nis.eventmgr.agent.mappevent;

import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.eventmgr.common.IEventDriver;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.eventmgr.common.IEventProperties;
import com.hp.nis.util.common.eventmgr.EventCategoriesEnum;
import com.procurve.netmgmt.core.fsnmp.VarBinds;

public class AppEventProperties implements IEventProperties {

    public static String SOURCE_STRING="SOURCE_STRING";
    private static String DESC="DESC";
    private static String EVENT_CATEGORY="EVENT_CATEGORY";
    private static String FRIENDLY_NAME = "FRIENDLY_NAME";
    private static String SEVERITY = "SEVERITY";
    private static String CLASSNAME = "CLASSNAME";
    private static String JARNAME = "JARNAME";
    
    private PropertyDB definitionDb;
    private String source_string;
    private String desc;
    private String category;
    private String friendlyName;
    private String severity;
    private String className;
    private String jarName;
    
    private AppEventProperties() {}
    
    /**
     * A null database leaves every field null, so the getters later return null or their fallback
     * texts; only the category read supplies its own default, the GENERAL category name, when the
     * key is absent.
     */
    public AppEventProperties(PropertyDB eventDefinitionDb) {
        if(eventDefinitionDb != null) {
            source_string = eventDefinitionDb.getString(null, SOURCE_STRING);
            desc = eventDefinitionDb.getString(null, DESC);
            category = eventDefinitionDb.getString(null, EVENT_CATEGORY, EventCategoriesEnum.GENERAL.name());
            friendlyName = eventDefinitionDb.getString(null, FRIENDLY_NAME);
            severity = eventDefinitionDb.getString(null, SEVERITY);
            className = eventDefinitionDb.getString(null,CLASSNAME);
            jarName = eventDefinitionDb.getString(null,JARNAME);
          
        }
        // Kept even when null; getDefinitionValue reads from it directly, so it needs a database
        // to have been given here or through setDefinitionDb.
        definitionDb = eventDefinitionDb;
    }
    
    /**
     * The fallback is written back into the field, so after the first call a missing source string
     * looks the same as one that was configured.
     */
    public String getSourceString() {
        if(source_string == null) {
            source_string = "AppEventProperties : No Source String Available.";
        }
        return source_string;
    }
    
    public String getDesc() {
        if(desc == null) {
            desc = "SnmpEventProperties : No Event Text Available.";
        }
        return desc;
    }
    
    @Override
    public String getDefinitionValue(String key) {
       return definitionDb.getString(null, key, null);
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public PropertyDB getDefinitionDb() {
        return definitionDb;
    }

    @Override
    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * A missing severity becomes Minor and stays Minor for later calls unless setSeverity replaces
     * it.
     */
    public String getSeverity() {
        if(severity == null) {
          severity = "Minor";
        }
        return severity;
    }

    /**Retrieves the value of the variable within the varbinds - based upon the variable
     * type. 
     * @param vb the varbind 
     * @param startIndex the starting index in the varbinds for this varbind
     * @param variableIndex the index to the variable of interest
     * @param variableType the variable type
     * @return the variable string value
     */
    private String getVariableValueFromVarbind(VarBinds vb, int startIndex, int variableIndex, String variableType) {
        
        // Type names are matched ignoring case; STRING and any unrecognised type both read the
        // value as a string. The varbind is read at startIndex plus variableIndex, so a start of 3
        // and a variable index of 2 reads position 5.
        String toReturn = null;
        if(variableType.equalsIgnoreCase("STRING")) {
            toReturn = vb.getVal(startIndex + variableIndex).asStringValue();
        } else if(variableType.equalsIgnoreCase("MAC")) {
            toReturn = vb.getVal(startIndex + variableIndex).asMacString();
        } else if(variableType.equalsIgnoreCase("IP")) {
            toReturn = vb.getVal(startIndex + variableIndex).asIpString();
        } else {
            toReturn = vb.getVal(startIndex + variableIndex).asStringValue();
        }
        return toReturn;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDefinitionDb(PropertyDB eventDefinitionDb) {
        this.definitionDb = eventDefinitionDb;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    @Override
    public String getClassName() {
	    return className;
    }

	    public void setClassName(String className) {
	    this.className = className;
    }

	    @Override
	    public String getJarName() {
	   return jarName;
    }
	   
	    public void setJarName(String jarName) {
	   this.jarName = jarName;
    }
	    
    /**
     * Null until setDriver is called; getDriver returns whatever was last set.
     */
    private IEventDriver<IEventMessage> m_driver;
	
	@Override
	public IEventDriver<IEventMessage> getDriver(){
		return m_driver;
	}
	
	public void setDriver(IEventDriver<IEventMessage> driver){
		m_driver = driver;
	}
	
	/**
	 * Set default tracer
	 *
	 * @param tracer an tracer instance
	 */
    public static void setTracer(Tracer tracer) {
	    // The tracer is static, so setting it changes tracing for every instance.
	    s_tracer = tracer;
    }

    // Tracing methods
    private static void trace(int level, String msg) {

	    // Without a tracer, messages go to standard output and the level is ignored.
	    if(s_tracer != null) {
	        s_tracer.trace(level, msg);
	    }
	    else {
	        System.out.println(msg);
        }

    }

    private static void stackTrace(int level, String msg, Exception e) {

	    if(s_tracer != null) {
	        s_tracer.stackTrace(level, msg, e);
	    }
	    else {
	        e.printStackTrace();
        }
    }

    
	// Attribute define
	
	/**Default tracer**/
	private static Tracer s_tracer;

}
