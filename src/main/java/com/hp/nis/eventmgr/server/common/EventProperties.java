/*
 * Static helpers that read and write values on a NetworkEvent by WellKnownNamesEnum key.
 * getNamedValuePair routes known keys to dedicated getters, converting numbers to strings and
 * splitting comma-delimited text into an ArrayList. Other keys fall back to the event's generic
 * property lookup. A null event yields null, or no change for setProperty.
 */
package com.hp.nis.eventmgr.server.common;

import com.hp.nis.model.events.NetworkEvent;
import com.hp.nis.util.common.WellKnownNamesEnum;
import com.hp.nis.util.common.eventmgr.SeverityEnum;

import java.util.ArrayList;

public class EventProperties {
    private EventProperties() {
    }

    /**
     * Returns a String, an ArrayList or whatever the named property holds, so callers must check
     * the type of the result.
     */
    public static Object getNamedValuePair(NetworkEvent ne, WellKnownNamesEnum key) {
        if (ne == null) {
            return null;
        }
        switch (key) {
            case KEY_OID:
                return ne.getEventId();
            case KEY_UID:
                // The numeric uid is returned as text, for example 42 becomes "42".
                return String.valueOf(ne.getUid());
            case KEY_DATE:
                return ne.getDateTime().toString();
            case KEY_TEXT:
                return ne.getUserDefinedText3();
            case KEY_SOURCE:
                return ne.getSource();
            // KEY_IP and KEY_SOURCE read the same source value.
            case KEY_IP:
                return ne.getSource();
            case KEY_SEVERITY_INT:
            // Both severity keys return the SeverityEnum text rather than a number.
            case KEY_SEVERITY:
                return SeverityEnum.get(ne.getSeverity()).toString();
            case KEY_END_NODE_MAC:
                return ne.getSecuritySourceMac();
            case KEY_END_NODE_PORT:
                return ne.getSecuritySourcePort();
            case KEY_END_NODE_IP:
                return ne.getSecuritySourceIp();
            case KEY_DEST_NODE_MAC:
                return ne.getSecurityDestMac();
            case KEY_DEST_NODE_PORT:
                return ne.getSecurityDestPort();
            case KEY_DEST_NODE_IP:
                return ne.getSecurityDestIp();
            case KEY_NI_SIGNATURE_ID:
                return String.valueOf(ne.getNiSignatureId());
            case KEY_NI_SUB_SIGNATURE_ID:
                return String.valueOf(ne.getNiSubSignatureId());
            // MAC and IP device lists come from user-defined text fields 5 and 4 and are split on
            // commas.
            case KEY_DEVICE_MAC_LIST:
                return getList(ne.getUserDefinedText5());
            case KEY_DEVICE_IP_LIST:
                return getList(ne.getUserDefinedText4());
            case KEY_NI_SIGNATURE_NAME:
                return ne.getNiSignatureName();
            case KEY_NI_SUB_SIGNATURE_NAME:
                return ne.getNiSubSignatureName();
            case KEY_PORT_LIST:
            case KEY_END_NODE_EDGE_SWITCH_IP_LIST:
            case KEY_END_NODE_EDGE_SWITCH_MAC_LIST:
            case KEY_END_NODE_EDGE_SWITCH_PORT_INDEX_AGGREGATE:
            case KEY_END_NODE_EDGE_SWITCH_IP_AGGREGATE:
            case KEY_END_NODE_IP_AGGREGATE:
            case KEY_DEVICE_IP_AGGREGATE:
                // Each of these calls can be decomposed by
                // transforming input to ArrayList.
                String delimitedStr = ne.getProperty(key.getName());
                return getList(delimitedStr);
            default:
                // Unlisted keys return the raw property string stored under key.getName().
                return ne.getProperty(key.getName());
        }
    }

    public static void setProperty(NetworkEvent ne, WellKnownNamesEnum key, String value) {
        if (ne != null) {
            // The write uses key.toString() as the property name, whereas getNamedValuePair reads
            // with key.getName().
            ne.setProperty(key.toString(), value);
        }
    }

    public static String getProperty(NetworkEvent ne, WellKnownNamesEnum key) {
        if (ne != null) {
            return ne.getProperty(key.toString());
        }
        return null;
    }

    private static ArrayList getList(String delimitedStr) {
        if (delimitedStr != null) {
            String[] strs = delimitedStr.split(",");
            if (strs != null) {
                ArrayList al = new ArrayList();
                for (int i = 0; i < strs.length; i++) {
                    al.add(strs[i]);
                }
                return al;
            }
        }
        return null;
    }

}
