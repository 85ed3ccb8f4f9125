/*
 * Turns an incoming SNMP trap into event info for Cisco devices. The base driver builds the event
 * info first, and this class then overwrites the sub-entity, text, severity and hash key. The text
 * is a fixed header followed by one "OID , value" line per varbind, starting at the
 * version-dependent offset, with "missing" in place of empty values. Severity is always set to 1.
 * Any exception while setting these fields is traced, and the event info is returned with whatever
 * fields were already set.
 */
package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver;
import com.hp.nis.eventmgr.agent.common.SnmpEventInfo;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.util.common.eventmgr.EventSubEntity2Enum;
import com.procurve.netmgmt.core.fsnmp.VarBinds;

public class GenericCISCOSnmpDriver extends AbstractSnmpDriver 
{

    // the receipt of trap message, call this driver with this message
    @Override
    public IEventInfo handleMessage(IEventMessage eventMessage) 
    {
        
        trace(8, "GenericCISCOSnmpDriver: in handleMessage , entering handle message") ;
        
        IEventInfo snmpEventInfo = null;
        SnmpMessage snmpMessage = (SnmpMessage) eventMessage;

        // The base driver must run first, because it creates the event info that setSpecialFields
        // casts to SnmpEventInfo and then overwrites.
        snmpEventInfo = super.handleMessage(snmpMessage);

        // ADD CISCO FIELDS
        setSpecialFields(snmpEventInfo, snmpMessage);
        
        return snmpEventInfo;
    }

    // sets text and severity
    private void setSpecialFields(IEventInfo eventInfo, SnmpMessage snmpMessage) 
    {
        try {
            
            trace(8, "GenericCISCOSnmpDriver: in setSpecialFields , entering handle message") ;
            
            SnmpEventInfo snmpEventInfo = (SnmpEventInfo) eventInfo;

            //set the source subentity to CISCO as this driver processes generic cisco event messages
            snmpEventInfo.setGeneratingSubEntity2(EventSubEntity2Enum.CISCO) ;
            
            SnmpEventProperties eventProperties = (SnmpEventProperties)snmpMessage.getEventProperties();
            
            String text = eventProperties.getBaseText() ;

            // append text with VarBind
            text = "The Event has the following information(Variable-bindings : OID , Value  )  \n" ;
            StringBuilder sb = new StringBuilder(text) ;
            
            trace(8, "GenericCISCOSnmpDriver: in setSpecialFields , the description of Event is before appending ::" + text) ;
            
             // append variable values with text and write to new field
            VarBinds var = eventProperties.getVarbindObject(snmpMessage);

            // The offset is 0 for version 0 and 2 for versions 1 and 3. Other versions throw
            // IllegalArgumentException in getVarbindObject, and the catch below turns that into a
            // trace.
            int startIdx = eventProperties.getVarbindOffset(snmpMessage);

            int varBindNum = var.getNumVBs() ;
            
            // For example, a version-1 trap with 4 varbinds gives i = 2 and 3, so two lines follow
            // the header. If the offset is not below the count, only the header remains.
            for (int i = startIdx; i < varBindNum ; i++) 
            {
                sb.append (var.getOid(i).asStringValue());
                sb.append(" , ") ;
                if(var.getVal (i).asStringValue().isEmpty())
                    sb.append("missing");
                else 
                    sb.append(var.getVal (i).asStringValue());
                
                // Puts a newline between entries but none after the last one, since the loop
                // always ends at getNumVBs() - 1.
                if (i != var.getNumVBs() - 1) 
                {
                    sb.append("\n");
                }
            }
                
            trace(8, "GenericCISCOSnmpDriver: in setSpecialFields , the description of Event is after appending ::" + text) ;
            

            // If the built string splits into exactly two parts on "] [", only the first part is
            // kept, minus its first character. For example, "[abc] [def]" gives "[abc" and "def]",
            // and then "abc".
            String[] args = sb.toString().split("\\] \\[");
            if (args.length == 2) 
            {
                text = args[0].substring(1);
            }
            else 
            {
                text = sb.toString() ;
            }
            snmpEventInfo.setBaseText(text);
                
            trace(8, "GenericCISCOSnmpDriver: in setSpecialFields , the description of Event is ::" + text) ;
            
            // Default severity.
            snmpEventInfo.setSeverity(1);
            
            // String.split drops trailing empty parts, so "a:b:" yields the last part "b".
            args = text.split(":");
            String hashKey = snmpMessage.getSource() + "-" + (args.length > 1 ? args[args.length - 1] : text);
            snmpEventInfo.setHashKey(hashKey);
            
        }
        catch (Exception e) {
            // Any failure, including a failed cast, ends here and is not rethrown, so the fields
            // after the failing step keep their earlier values.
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
        return "Generic CISCO SNMP Driver";
    }    
    
}
