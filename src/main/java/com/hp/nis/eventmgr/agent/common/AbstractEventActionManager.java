package com.hp.nis.eventmgr.agent.common;

import com.hp.nis.eventmgr.agent.EventMgrAgentComp;
import com.hp.nis.eventmgr.common.EventActionManager;

/**
 * AbstractEventActionManager class abstracts common implementation of the agent's {@link EventActionManager}
 */
public abstract class AbstractEventActionManager extends EventActionManager {

    /**
     * Constructor of an AbstractEventActionManager. Specifies cache timeout, scan spec and scan dir.
     *
     * @param cacheTimeout How long an entry in cache will be valid.
     * @param scanSpecStr  The scan spec string.
     * @param scanSpecDir  The directory location where the scan happens.
     */
    public AbstractEventActionManager(long cacheTimeout, String scanSpecStr, String scanSpecDir) {
        super(cacheTimeout, scanSpecStr, scanSpecDir);
    }

    /**
     * Alternate constructor of {@link AbstractEventActionManager}. Specifies scan spec and scan dir,
     * using a cache timeout of ten minutes.
     *
     * @param scanSpec The scan spec string.
     * @param scanDir  The directory location where the scan happens.
     */
    public AbstractEventActionManager(String scanSpec, String scanDir) {
        // DEFAULT_TIMEOUT (ten minutes) is used when no explicit cache timeout is given.
        this(DEFAULT_TIMEOUT, scanSpec, scanDir);
    }

    /**
     * Destroy this instance by removing the listener.
     */
    public void destroy() {
        // Removal goes through the event server, while registerListener adds through the
        // JEGateway. Both are keyed by getEventCategory(), so the category must stay the same
        // between registering and destroying.
        EventMgrAgentComp.getEventServer().removeListener(getEventCategory(), this);
    }

    /**
     * Register the listener to the JEGateway.
     */
    public void registerListener() {
        // Registration is keyed by getEventCategory(); destroy() removes by the same key.
        EventMgrAgentComp.getInstance().getJEGateway().addServerListener(getEventCategory(), this);
    }

}
