package com.hp.nis.eventmgr.agent.common;

import com.hp.nis.eventmgr.common.IEventInfo;

import java.util.Collection;

/**
 * Interface for event output thread.
 */
public interface IEventOutputThread extends Runnable {

    /**
     * Redeclared from Runnable; it adds no further contract.
     */
    public void run();
    /**
     * Handles the given events.
     * @param events
     */
    public void handleEvents(Collection<IEventInfo> events);

}
