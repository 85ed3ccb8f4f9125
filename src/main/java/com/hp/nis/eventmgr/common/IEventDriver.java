package com.hp.nis.eventmgr.common;

/**
 * Interface used by Agents to build jars which can process tac sample and derive events from them
 *
 * @param <M> An object that wraps the message received from the agent - the actual implementation
 * will determine the exact class being used
 */
public interface IEventDriver<M>
{  
	/**
	 * Message an agent has sent to be processed 
	 * @param msg an object sent from an agent. The contents of the object is not fixed but will be known by both
	 * the agent module and the tac module that is processing it
	 * @return the event derived from this processing
	 */
	IEventInfo handleMessage(M msg);
	
	/**
	 * Mainly used for debug
	 */
	@Override
    String toString();
}
