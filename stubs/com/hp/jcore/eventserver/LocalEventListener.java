// Stand-in for the JCore host framework's listener of local events.
package com.hp.jcore.eventserver;

public abstract class LocalEventListener {

    public abstract void processEvent(SEvent event);
}
