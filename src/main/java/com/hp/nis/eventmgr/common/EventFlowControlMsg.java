/*
 * Carries flow-control settings between agent and server: whether the agent is sending events,
 * plus a rate and a maximum size. It is a serializable value with getters and setters and no other
 * logic.
 */
package com.hp.nis.eventmgr.common;

import java.io.Serializable;

/**
 * Encapsulates information regarding Event
 * flow control information between agent
 * and server.
 */
public class EventFlowControlMsg implements Serializable {
	/**
	 * Defaut Constructor
	 */
	public EventFlowControlMsg() {
		// no-op
	}
	/**
	 * Only the flag is set here; rate and size keep their field defaults of 30000 and 1000000.
	 */
	public EventFlowControlMsg(boolean agentSendingEvents) {
		m_agentSendingEvents = agentSendingEvents;
	}
	public EventFlowControlMsg(int rate, int size, boolean agentSendingEvents) {
		m_rate = rate;
		m_maxSize = size;
		m_agentSendingEvents = agentSendingEvents;
	}

	public int getMaxSize() {
		return m_maxSize;
	}

	public void setMaxSize(int size) {
		m_maxSize = size;
	}

	public int getRate() {
		return m_rate;
	}

	public void setRate(int rate) {
		m_rate = rate;
	}

	public boolean getAgentSendingEvents() {
		return m_agentSendingEvents;
	}

	public void setAgentSendingEvents(boolean sendingEvents) {
		m_agentSendingEvents = sendingEvents;
	}

	private int m_rate = 30000;
	private int m_maxSize = 1000000;
	private boolean m_agentSendingEvents = false;
}
