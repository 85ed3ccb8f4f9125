package com.hp.nis.eventmgr.agent;

/**
 * This interface is for the JMX console to be able to gather and display some
 * runtime statistics and a limited set of run time configuration
 */

public interface EventMgrAgentMXBean {
	/*
	 * Stats methods
	 */
	public int getNumEventsInPrefilteredCommonEventQueue();

	public int getNumEventsInPostfilteredCommonEventQueue();

	public int getNumEventsInSyslogEventQueue();

	/**
	 * Whole seconds, truncated from milliseconds, so 2999 ms reads as 2.
	 */
	public long getTxportDownTime(); // secs

	/*
	 * True if SEV Event An agent can run a tornado server so "ToServer" can
	 * sometimes be a local DAP
	 */
	public boolean getSendingCommonEventsToServerFlag();

	/*
	 * True if eventmgr_Syslog Event An agent can run a tornado server so
	 * "ToServer" can sometimes be a local DAP
	 */
	public boolean getSendingSyslogEventsToServerFlag();

	/**
	 * Sleep times are in milliseconds.
	 */
	public int getCommonEventQueueFullSleepTime();

	public int getSyslogEventQueueFullSleepTime();

	public String getAgentTrapRate();

	public String getAgentAppRate();

	public String getAgentSyslogRate();

	public long getNumCommonEventsSentToServer();

	public long getNumCommonEventsDropped();

	public long getNumSyslogEventsSentToServer();

	/*
	 * Config attributes
	 */
	public boolean isTrapIgnored();

	public boolean isSyslogIgnored();

	/**
	 * Each setter pairs with an is-getter, so JMX exposes TrapIgnored and SyslogIgnored as
	 * writable attributes. All the other attributes are read-only.
	 */
	public void setTrapIgnored(boolean flag);

	public void setSyslogIgnored(boolean flag);
}
