/*
 * Declares what an agent-forwarded event message exposes: source, timestamp, agent id, class and
 * jar names, and its event properties.
 */
package com.hp.nis.eventmgr.common;

import java.util.Calendar;

/**
 * Interface for messages forwarded by agents
 */
public interface IEventMessage
{  
	public String getSource();
	public Calendar getTimestamp();
	public long getAgentId();
	
	@Override
	public String toString();
	
	public String getClassName();
	public String getJarName();
	
	public IEventProperties getEventProperties();
}
