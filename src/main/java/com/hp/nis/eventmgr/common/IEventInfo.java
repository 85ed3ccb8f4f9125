package com.hp.nis.eventmgr.common;

import com.hp.nis.util.common.WellKnownNamesEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Properties;

/**
 * This interface is the key object used by a system monitoring service
 */

public interface IEventInfo extends Serializable
{
	String defaultIpAddr = "0.0.0.0";
	/**
    * Constant to be used as the return value when an index is requested for a variable, but it cannot
    * be determined
    */
   String UNDETERMINE_INDEX_VALUE_FOR_VARIABLE = "Unable to determine value for variable ";
	
	/**
	 * The jar that defines the event that has been raised.
	 * @return		source of the event
	 */
	String getSource();
	
 	/**
 	 * Gets the base text of the event - this is the text that should be used to
 	 * determine the uniqueness of an event. For example if the event text is:
 	 * "processor = 1 up" then the base text is "processor = X up", or if the text is
 	 * "timezone is PDT" then the base text is "timezone is XYZ"
 	 * @return		base text of event
 	 */
 	String getBaseText();

 	/**
 	 * Gets an integer property as defined by enum 
 	 * @param key		enum of the event property needed
 	 * @return			value of the property item
 	 */
 	Integer getIntegerItem(EventInfoKeys key);
 	
 	/**
 	 * Gets an Object property as defined by enum 
 	 * @param key		enum of the event property needed
 	 * @return			value of the property item
 	 */
 	Object getItem(EventInfoKeys key);
 	
 	/**
 	 * Gets the string property as defined by enum
 	 * @param key		enum of the event property needed
 	 * @return			value of the property item
 	 */
 	String getStringItem(EventInfoKeys key);
 	
 	/**
 	 * Gets a dynamic property as defined by name 
 	 * @param name		name of the event property needed
 	 * @return			value of the property item
 	 */
 	String getProperty(WellKnownNamesEnum name);
 	
 	/**
 	 * Gets all the trap definition properties
 	 * @return			the trap definition properties
 	 */
 	Properties getTrapDefnProperties();
 	
 	/**
 	 * Gets a trap definition property as defined by name 
 	 * @param key		name of the event property needed
 	 * @return			value of the property item
 	 */
 	String getTrapDefnProperty(String key);
 	
	/**
	 * Creates the hash-key for the {@link IEventInfo}, A hash-key of an {@link IEventInfo} 
	 * is used to determine uniqueness/equality of an {@link IEventInfo}, Each implementation
	 * must provide implementation so two structurally equal {@link IEventInfo}s map to the 
	 * same hash-key 
	 * 
	 * @return a string representing a key that can be used to determine the hash-code of the 
	 * {@link IEventInfo}.
	 */
 	String getHashKey();

 	/**
 	 * Gets the timestamp of the event
 	 * @param key		enum of the event property needed
 	 * @return			value of the property item
 	 */
 	Calendar getTimestampItem(EventInfoKeys key);
 	
 	/**
 	 * Sets a property value as deterined by the enum
 	 * @param key	enum that defines property
 	 * @param value	value of the property
 	 */
 	void setItem(EventInfoKeys key, Object value);
 	
 	/**
 	 * Initializes (if not set) and sets a Dynamic property value 
 	 * @param name	name of the property
 	 * @param value	value of the property
 	 */
 	void setProperty(WellKnownNamesEnum name, String value);
 	
 	/**
 	 * Initializes (if not set) and sets a trap definition property value 
 	 * @param key	name of the property
 	 * @param value	value of the property
 	 */
 	void setTrapDefnProperty(String key, String value);
 	
	/**
	 * @return The event as a displayable string.  No guarantees are made as to the
	 * format of this string at this time, as it is intended for human consumption.
	 */
 	@Override
 	String toString();
 	
 	/**
	 * @return The event as a debug string.
	 */
 	String toDebugString();
 	
 	/**
	 * @return The event as a displayable string in server property file format. 
	 */
 	String toServerString();
}
