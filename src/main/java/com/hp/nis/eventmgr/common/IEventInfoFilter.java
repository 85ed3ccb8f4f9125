package com.hp.nis.eventmgr.common;

/**
 * This interface is the key object used by an event filter
 */

public interface IEventInfoFilter extends Comparable<IEventInfoFilter>
{
	
	/**
	 * Get the priority of the filter
	 * @return the priority of the filter
	 */
	int getPriority();
	
	/**
	 * Sets the priority of the filter
	 * @param nPriority
	 */
	void setPriority(int nPriority);
	
	/**
	 * @param event
	 * @return whether this filter can handle the event or not
	 */
	boolean handle(IEventInfo event);
}
