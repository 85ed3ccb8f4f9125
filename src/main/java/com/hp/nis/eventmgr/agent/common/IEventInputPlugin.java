package com.hp.nis.eventmgr.agent.common;

import com.hp.nis.eventmgr.common.IEventInfo;

/**
 * IEventInputPlugin interface provides the implementation for mapping a received message to IEventInfo.
 */
public interface IEventInputPlugin {    
    /**
     * Creates a IEventInfo from a received message
     *
     * @param msg     byte[] the message
     * @param off     int the offset
     * @param len     int the length
     * @param address String the IP address of the agent that sent the event
     * @return an instance of {@link IEventInfo}
     */
    abstract IEventInfo processMessage(byte[] msg, int off, int len, String address);
}
