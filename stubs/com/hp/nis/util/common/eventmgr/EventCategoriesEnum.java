// Stand-in for the shared event categories: each a bit of the category mask, GENERAL = 1.
package com.hp.nis.util.common.eventmgr;

import java.util.EnumSet;

public enum EventCategoriesEnum {
    GENERAL,
    NETWORK_ACTIVITY,
    DEVICE_HEALTH;

    public int getIndex() {
        return 1 << ordinal();
    }

    /** Names or numbers separated by ',' or '|'; an unknown name adds GENERAL. */
    public static int getBitMask(String categories) {
        int mask = 0;
        for (String c : categories.split("[,|]")) {
            c = c.trim();
            try {
                mask |= c.matches("\\d+") ? Integer.parseInt(c) : valueOf(c.toUpperCase()).getIndex();
            } catch (IllegalArgumentException ex) {
                mask |= GENERAL.getIndex();
            }
        }
        return mask;
    }

    public static int getBitMask(EnumSet<EventCategoriesEnum> categories) {
        int mask = 0;
        for (EventCategoriesEnum c : categories) {
            mask |= c.getIndex();
        }
        return mask;
    }
}
