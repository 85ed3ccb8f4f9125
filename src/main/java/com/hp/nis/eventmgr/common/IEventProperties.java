package com.hp.nis.eventmgr.common;

import com.hp.jcore.util.PropertyDB;

public interface IEventProperties
{
	// ---------------------------------------------------
	// REQUIRED PROPERTIES
	// ---------------------------------------------------
	// Jcore properties
	static public final String SOURCE_STRING = "SOURCE_STRING";
	static public final String DESC = "DESC";
	static public final String EVENT_CATEGORY = "EVENT_CATEGORY";
	static public final String FRIENDLY_NAME = "FRIENDLY_NAME";
	static public final String FRIENDLYNAME = "FRIENDLYNAME";  // duplicate for time being
	static public final String APPLICATION = "APPLICATION";
	static public final String SEVERITY = "SEVERITY";
	static public final String CLASSNAME = "CLASSNAME";
	static public final String JARNAME = "JARNAME";
	static public final String CATEGORY = "CATEGORY";
	
	// Text variables
	static public final String TEXT = "TEXT";  // can be dup of BASE_TEXT
	static public final String BASE_TEXT = "BASE_TEXT";
	static public final String INDEX = "INDEX";
	static public final String TYPE = "TYPE";
	static public final String TABLE_NAME = "TABLE_NAME";
	
	// ---------------------------------------------------
	// COMMONLY SET PRPOERTIES FROM ONE VALUES ON IE MEMBERS
	// ---------------------------------------------------
	// AE properties
	static public final String MAC = "MAC";
	static public final String IP = "IP";
	static public final String PORT = "PORT";
	static public final String ENTITY = "ENTITY";
	static public final String SUBENTITY1 = "SUBENTITY1";
	static public final String SUBENTITY2 = "SUBENTITY2";
	static public final String SUBENTITY3 = "SUBENTITY3";
	
	// variables properties
	static public final String VARIABLES = "VARIABLES";

	
	/** 
	 * It's used to get the JC Definition matching for given key.
	 * 
	 * @param key The JC definition
	 * @return JC definition value
	 */
	public String getDefinitionValue(String key);
	
	public String getCategory();
	
	public PropertyDB getDefinitionDb();
	
	public String getFriendlyName();
	public String getClassName();
	public String getJarName();

	IEventDriver<IEventMessage> getDriver();
}
