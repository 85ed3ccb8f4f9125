package com.hp.nis.eventmgr.agent.common;

import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;

import java.util.Collection;

/**
 * Interface for Trap Forwarder thread.
 */
public interface ITrapForwardThread extends Runnable {

    /**
     * Redeclared from Runnable; it adds nothing beyond that contract.
     */
    public void run();
    /**
     * Handles the given incoming events.
     * @param events
     */
    public void handleEvents(Collection<NioEventInputThread.Event> events);

}
