// Stand-in for the shared second generating sub-entity codes of events (vendors and drivers).
package com.hp.nis.util.common.eventmgr;

public enum EventSubEntity2Enum {
    UNKNOWN,
    PROCURVE,
    HP_GENERIC,
    CISCO,
    FORTINET,
    SONICWALL,
    FAULT_FINDER,
    GENRPTR;

    public int getIndex() {
        return ordinal();
    }

    /** A name or a number; anything else gives 0 (UNKNOWN). */
    public static int getIndex(String subEntity) {
        return EventSubEntity1Enum.indexOf(values(), subEntity);
    }
}
