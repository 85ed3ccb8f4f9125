/*
 * Turns an incoming SNMP trap into event info for generic HP devices. The base driver builds the
 * event info, and setSpecialFields then sets the sub-entity, text, severity and hash key. The text
 * is the configured base text followed directly by the varbind values from the version-dependent
 * offset, separated by spaces. Severity comes from mapEventLogSev applied to the first character
 * of that final text. Any exception is traced and the partly updated event info is still returned.
 */
package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver;
import com.hp.nis.eventmgr.agent.common.SnmpEventInfo;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.util.common.eventmgr.EventSubEntity2Enum;
import com.procurve.netmgmt.core.fsnmp.VarBinds;

public class GenericHPSnmpDriver extends AbstractSnmpDriver {
    // severity characters for incoming event
    public static final char WARNING_CHAR = 'W';
    public static final char INFO_CHAR = 'I';
    public static final char MAJOR_CHAR = 'M';
    public static final char CRITICAL_CHAR = 'C';

    public static final char WARNING_CHAR_LOWER = 'w';
    public static final char INFO_CHAR_LOWER = 'i';
    public static final char MAJOR_CHAR_LOWER = 'm';
    public static final char CRITICAL_CHAR_LOWER = 'c';

    // maps the first character of the message to a severity code
    public static int mapEventLogSev(String message) {
        // Default 3 applies to null or empty messages and to any first character not listed. Only
        // the uppercase characters are matched, so "Major fault" gives 4 but "major fault" gives
        // 3.
        int sev = 3 ;
        if (message != null && message.length () >= 1) {

            char c = message.charAt (0) ;
            switch (c) {
            case CRITICAL_CHAR : {
                sev = 5 ;
                break ;
            }

            case MAJOR_CHAR : {
                sev = 4 ;
                break ;
            }
            case WARNING_CHAR : {
                sev = 2 ;
                break ;
            }
            case INFO_CHAR : {
                sev = 1 ;
                break ;
            }
            default: {
                break ;
            }
            }
        }
        return sev;
    }

    public GenericHPSnmpDriver () 
    {
        super () ;
    }

    // the receipt of trap message, call this driver with this message
    @Override
    public IEventInfo handleMessage(IEventMessage eventMessage) 
    {
        IEventInfo snmpEventInfo = null;
        SnmpMessage snmpMessage = (SnmpMessage) eventMessage;

        // Must run before setSpecialFields, which casts and overwrites the event info created
        // here.
        snmpEventInfo = super.handleMessage(snmpMessage);

        // ADD HP FIELDS
        setSpecialFields(snmpEventInfo, snmpMessage);
        return snmpEventInfo;
    }

    // sets text and severity
    private void setSpecialFields(IEventInfo eventInfo, SnmpMessage snmpMessage) 
    {
        try {
            SnmpEventInfo snmpEventInfo = (SnmpEventInfo) eventInfo;

            //set the source subentity to HP generic
            snmpEventInfo.setGeneratingSubEntity2(EventSubEntity2Enum.HP_GENERIC) ;
            
            SnmpEventProperties eventProperties = (SnmpEventProperties)snmpMessage.getEventProperties();
            
            String text = eventProperties.getBaseText ();
            // The first value is appended straight after the base text with no separator. For
            // example, base text "Port down: " with values "5" and "up" gives "Port down: 5 up".
            StringBuilder sb = new StringBuilder(text) ;
             // append variable values with text and write to new field
            VarBinds var = eventProperties.getVarbindObject(snmpMessage);

            int startIdx = eventProperties.getVarbindOffset(snmpMessage);

            int varBindNum = var.getNumVBs() ;
            for(int i = startIdx ; i < varBindNum ; i++)
            {
                sb.append(var.getVal (i).asStringValue()) ;
                // Puts a space between values only, none after the last, because the loop ends at
                // getNumVBs() - 1.
                if (i != var.getNumVBs() - 1) {
                    sb.append(" ");
                }
            }

            // With exactly two parts on "] [", the text becomes the first part without its first
            // character. For example, "[M link] [x]" becomes "M link".
            String[] args = sb.toString().split("\\] \\[");
            if (args.length == 2) {
                text = args[0].substring(1);
            } else {
                text = sb.toString() ;
            }

            snmpEventInfo.setBaseText(text);

            //event severity
            int severity = mapEventLogSev (text) ;

            snmpEventInfo.setSeverity(severity);
            
            args = text.split(":");
            // Uses the source, then a dash, then the last colon-separated part of the text, or the
            // whole text if it has no colon. For example, "sw1" and "a:b" give "sw1-b".
            String hashKey = snmpMessage.getSource() + "-" + (args.length > 1 ? args[args.length - 1] : text);
            snmpEventInfo.setHashKey(hashKey);

        }
        catch (Exception e) {
            // Failures are traced, not rethrown, and fields after the failing step keep the values
            // set by the base driver.
            stackTrace(
                       8,
                       "GenericHPSnmpDriver: Failed to set all security fields. [Exception: " + e.getMessage() + "]",
                       e);
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Generic HP SNMP Driver";
    }
}
