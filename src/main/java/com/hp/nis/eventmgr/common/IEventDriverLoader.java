package com.hp.nis.eventmgr.common;

/**
 * Interface used by Agents to build loader jars which will load the various tac sample processing jars
 *
 * @param <M> An object that wraps the message received from the agent - the actual implementation
 * will determine the exact class being used - it will be the same M used for IEventDriver
 */
public interface IEventDriverLoader<M>
{  
	/**
	 * Loads the appropriate tac module which will process the tac sample for deriving its event(s)
	 * @param msg an object sent from an agent. The contents of the object is not fixed but will be known by both
	 * the agent module and the tac module that is processing it
	 * @return the driver that will process this message(tac sample)
	 */
	IEventDriver<M> loadDriver(M msg);
}
