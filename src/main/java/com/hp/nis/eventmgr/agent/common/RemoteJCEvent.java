/*
 * Wraps an SEvent by rebuilding it from its category, ID and payload.
 */
package com.hp.nis.eventmgr.agent.common;

import com.hp.jcore.eventserver.SEvent;

public class RemoteJCEvent extends SEvent {
    public RemoteJCEvent(SEvent sevent) {
        super(sevent.getCategory(), sevent.getID(), sevent.getPayload());
    }
}
