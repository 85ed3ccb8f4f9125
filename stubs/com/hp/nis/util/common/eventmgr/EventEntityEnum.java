// Stand-in for the shared generating-entity codes of events.
package com.hp.nis.util.common.eventmgr;

public enum EventEntityEnum {
    PCM,
    DEVICE;

    public int getIndex() {
        return ordinal();
    }

    /** A name or a number; anything else gives 0. */
    public static int getIndex(String entity) {
        return EventSubEntity1Enum.indexOf(values(), entity);
    }
}
