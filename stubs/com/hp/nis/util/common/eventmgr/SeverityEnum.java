// Stand-in for the shared event severity scale: ordinal equals index, 0 unknown to 5 critical.
package com.hp.nis.util.common.eventmgr;

public enum SeverityEnum {
    UNKNOWN("Unknown"),
    INFORMATIONAL("Informational"),
    WARNING("Warning"),
    MINOR("Minor"),
    MAJOR("Major"),
    CRITICAL("Critical");

    SeverityEnum(String text) {
        m_text = text;
    }

    public int getIndex() {
        return ordinal();
    }

    /** An index outside the scale gives UNKNOWN's. */
    public static int getIndex(int index) {
        return get(index).getIndex();
    }

    /** A name ("Minor", "MINOR") or a number; anything else gives UNKNOWN's index. */
    public static int getIndex(String sev) {
        for (SeverityEnum s : values()) {
            if (s.m_text.equalsIgnoreCase(sev.trim())) {
                return s.getIndex();
            }
        }
        try {
            return getIndex(Integer.parseInt(sev.trim()));
        } catch (NumberFormatException ex) {
            return UNKNOWN.getIndex();
        }
    }

    public static SeverityEnum get(int index) {
        return (index >= 0 && index < values().length) ? values()[index] : UNKNOWN;
    }

    public String toString() {
        return m_text;
    }

    private String m_text;
}
