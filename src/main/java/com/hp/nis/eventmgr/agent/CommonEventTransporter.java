package com.hp.nis.eventmgr.agent;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.util.MultiTimer;
import com.hp.nis.eventmgr.common.EventListenerTypeEnum;

import java.io.File;

/**
 * Event transporter for common events.
 */
public class CommonEventTransporter extends AgentEventTransporter
{
	static
	{
		// A static initializer runs before any constructor of this class, so these fields are set
		// before the superclass constructor reads them.
		EVENT_NAME = "CommonEvent";
		LOCAL_STORE_DIR = JCoreFramework.getWorkingFolder() 
				+ File.separator + "data" + File.separator + "events"
				+ File.separator +"common";

		EVENT_LOGGER_PATH = "EventMgrAgent" + LOCAL_STORE_DB + EVENT_NAME;		
	}

	public CommonEventTransporter(EventListenerTypeEnum eventListenerType, int	queueSize, int frequency, int maxSize)
	{
		super( eventListenerType, queueSize, frequency, maxSize );

		// The timer starts right away at the constructor's frequency. It does not wait for a
		// flow-control message from the server.
		m_timer = new MultiTimer(getFrequency(), this, getEventTranpsortSchedulerName());
		trace(8, "started <" + getSdaCategory() + "> timer for every " + getFrequency() + " millisecs.");
	}

	/**
	 * See AgentEventTransporter.
	 * Also logs how many unfiltered events are dropped.
	 */
	public void flushToLocalFile()
	{
		super.flushToLocalFile();	
		
		// Events still in the pre-filter queue are only counted here. They are not written to the
		// local store.
		trace(5, "Dropping " + EventMgrAgentComp.getInstance().getPreFilteredQueueSize() + " unfiltered events from the queue of " + getSdaCategory());
	}
	
	
	/**
	 * Override this to add a specific transporter name to the log message
	 * 
	 * @return the string that identifies this transport type
	 */
	protected String getTransporterName()
	{
		return "CommonEventTransporter";
	}
}
