// Stand-in for the shared first generating sub-entity codes of events.
package com.hp.nis.util.common.eventmgr;

public enum EventSubEntity1Enum {
    UNKNOWN,
    EVENTMGR,
    WIRED_DEVICE,
    WIRELESS_DEVICE,
    SECURITY_DEVICE;

    public int getIndex() {
        return ordinal();
    }

    /** A name or a number; anything else gives 0 (UNKNOWN). */
    public static int getIndex(String subEntity) {
        return indexOf(values(), subEntity);
    }

    static int indexOf(Enum<?>[] values, String text) {
        String t = text.trim();
        for (Enum<?> e : values) {
            if (e.name().equalsIgnoreCase(t)) {
                return e.ordinal();
            }
        }
        return t.matches("\\d+") ? Integer.parseInt(t) : 0;
    }
}
