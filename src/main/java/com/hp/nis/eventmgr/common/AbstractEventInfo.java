/*
 * Gives IEventInfo implementations do-nothing defaults for the property accessors: every getter
 * returns null and every setter discards its arguments, so subclasses override only what they
 * store.
 */
package com.hp.nis.eventmgr.common;

import java.util.Properties;

public abstract class AbstractEventInfo implements IEventInfo
{
	
	public Properties getProperties()
	{
		return null;	
	}
	
	
	public void setProperties(String key, String value)
	{
		
	}
	
    public String getProperty(String subkey)
    {
    	return null;
    }
 
	public Properties getTrapDefnProperties()
	{
		return null;	
	}
	
	
	public void setTrapDefnProperty(String key, String value)
	{
		
	}
	
    public String getTrapDefnProperty(String subkey)
    {
    	return null;
    }

}
