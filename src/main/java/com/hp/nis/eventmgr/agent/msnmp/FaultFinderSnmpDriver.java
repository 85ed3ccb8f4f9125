/*
 * Turns a FaultFinder trap into a device-health event whose base text summarizes the fault.
 * handleMessage lets the base driver build the event, tags it with the DEVICE_HEALTH category and
 * the FAULT_FINDER sub-entity, then calls createSummary. That method reads the type, action,
 * severity, URL and optional port varbinds relative to the message's varbind offset. Fault types
 * and actions are turned into localized text from the application resources. The summary step also
 * overwrites the severity that handleMessage set just before it.
 */
package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.nis.eventmgr.agent.EventMgrAgentComp;
import com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver;
import com.hp.nis.eventmgr.agent.common.SnmpEventInfo;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.util.common.eventmgr.EventCategoriesEnum;
import com.hp.nis.util.common.eventmgr.EventSubEntity2Enum;
import com.hp.nis.util.common.eventmgr.SeverityEnum;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.VarBinds;

/**
 * SnmpDriver for FaultFinder
 * 
 * 
 */
public class FaultFinderSnmpDriver extends AbstractSnmpDriver {
  
  /** varBindIdx of Type field */
  public static int FAULTFINDER_TYPE_INDEX = 0;
  /** varBindIdx of action field */
  public static int FAULTFINDER_ACTION_INDEX = 1;
  /** varBindIdx of severity field */
  public static int FAULTFINDER_SEVERITY_INDEX = 2;
  /** varBindIdx of url-text field */
  public static int FAULTFINDER_URL_INDEX = 3;
  /** varBindIdx of port field */
  public static int FAULTFINDER_PORT_INDEX = 4;

  /** Action enum idx of none */
  public static int FAULTFINDER_ACTION_NONE = 1;
  /** Action enum idx of warn */
  public static int FAULTFINDER_ACTION_WARN = 2;
  /** Action enum idx of warnanddisable */
  public static int FAULTFINDER_ACTION_WARNANDDISABLE = 3;
  /** Action enum idx of warnandreducespeed */
  public static int FAULTFINDER_ACTION_WARNANDREDUCESPEED = 4;
  /** Action enum idx of warnandreducespeedanddisable */
  public static int FAULTFINDER_ACTION_WARNANDREDUCESPEEDANDDISABLE = 5;

  /** invalid action */
  private static String FAULTFINDER_ACTION_STRING_INVALID =
    EventMgrAgentComp.s_appRes.getString( "invalid_action_string");
  /** no action */
  private static String FAULTFINDER_ACTION_STRING_NONE =
    EventMgrAgentComp.s_appRes.getString( "no_action_string");
  /** String appended to base description for some actions */
  private static String FAULTFINDER_ACTION_BASESTRING =
    EventMgrAgentComp.s_appRes.getString( "base_action_string");
  /** By warning */
  private static String FAULTFINDER_ACTION_STRING_WARN =
    FAULTFINDER_ACTION_BASESTRING + " " +
    EventMgrAgentComp.s_appRes.getString( "warning_string");
  /** By warning and disable */
  private static String FAULTFINDER_ACTION_STRING_WARNANDDISABLE =
    FAULTFINDER_ACTION_BASESTRING + " " +
    EventMgrAgentComp.s_appRes.getString( "warning_disable_string");
  /** By warning and reduce */
  private static String FAULTFINDER_ACTION_STRING_WARNANDREDUCESPEED =
    FAULTFINDER_ACTION_BASESTRING + " " +
    EventMgrAgentComp.s_appRes.getString( "warning_reduced_string");
  /** By warning and reduce disable */
  private static String FAULTFINDER_ACTION_STRING_WARNANDREDUCESPEEDANDDISABLE =
    FAULTFINDER_ACTION_BASESTRING + " " +
    EventMgrAgentComp.s_appRes.getString( "warning_reduced_disabled_string");

  /**
   * Fault types 1 through 34 map to the resource keys TYPE_1 to TYPE_34; any other value maps to
   * TYPE_0.
   */
  private static String  RESOURCE_TYPE_PREFIX = "TYPE_";
  private static int MAX_FAULT_FINDER_TYPE_IDX = 34;
  private static int MIN_FAULT_FINDER_TYPE_IDX = 1;
  private static int INVALID_FAULT_FINDER_TYPE_IDX = 0;

  /**
   * Indexed directly by the action code, so entry n matches action constant n and entry 0 holds
   * the invalid-action text. Static fields initialize in textual order, so the base string is set
   * before the action strings that append to it, and this array is declared after all of them so
   * it holds loaded strings rather than nulls.
   */
  private static String FAULTFINDER_ACTION_STRINGS[] = {
      FAULTFINDER_ACTION_STRING_INVALID,
      FAULTFINDER_ACTION_STRING_NONE,
      FAULTFINDER_ACTION_STRING_WARN,
      FAULTFINDER_ACTION_STRING_WARNANDDISABLE,
      FAULTFINDER_ACTION_STRING_WARNANDREDUCESPEED,
      FAULTFINDER_ACTION_STRING_WARNANDREDUCESPEEDANDDISABLE
  };

  /**
   * Constructor 
   */
  FaultFinderSnmpDriver() {
  }  
  
  /**
   * Builds the summary text for a FaultFinder trap and sets the event severity
   * from the trap's severity varbind.
   */
  protected String createSummary( IEventInfo eventInfo, SnmpMessage snmpMsg) {
    
    SnmpEventProperties eventProperties = 
      (SnmpEventProperties)snmpMsg.getEventProperties();
       
    VarBinds varbinds = 
      eventProperties.getVarbindObject(snmpMsg);
    int varbindOffset = 
      eventProperties.getVarbindOffset(snmpMsg); 

    // Varbind positions are relative to the offset from the event properties; e.g. offset 2 puts
    // the type at varbind 2 and the severity at varbind 4.
    int severity = varbinds.getVal(varbindOffset + FAULTFINDER_SEVERITY_INDEX).asInt();
    // handleMessage calls this after setting the properties-based severity, so the value from the
    // trap's severity varbind is the one the event keeps.
    setSeverity(eventInfo, severity);

    StringBuilder summary = new StringBuilder();
   
    String baseText = eventProperties.getBaseText();
    // A null or empty configured base text adds neither the prefix nor the " - " separator.
    if (baseText != null && baseText.length() > 0) {
      summary.append(baseText + " - ");
    }       
    
    // Append the localized text for the fault type
    summary.append( lookupBaseText( varbinds.getVal(varbindOffset + FAULTFINDER_TYPE_INDEX).asInt() ));

    // Only append the port number if the trap includes it
    // and it is non-zero.
    if ( ( varbinds.getNumVBs() > (FAULTFINDER_PORT_INDEX + varbindOffset )) ) {
      // Reached only when the trap has a varbind at offset plus 4; e.g. offset 2 needs at least 7
      // varbinds. A port value of zero or below is left out.
      AsnObj port = varbinds.getVal(varbindOffset + FAULTFINDER_PORT_INDEX);      
      if ( port.asInt() > 0 ) {
        summary.append(" " + port.asInt());
      }
    }    
    
    summary.append("\n");                        
    
    AsnObj action = varbinds.getVal(varbindOffset + FAULTFINDER_ACTION_INDEX);      
    int actionIdx = action.asInt();
    // An action code outside 0 to 5, e.g. 7 or -1, falls back to entry 0, the invalid-action text.
    if (actionIdx < 0 || actionIdx > FAULTFINDER_ACTION_STRINGS.length - 1)
      actionIdx = 0;          
    summary.append(FAULTFINDER_ACTION_STRINGS[actionIdx]);                      
    
    summary.append(". ");              

    // The escaped URL is used both as the link target and as the link text, so a quote or angle
    // bracket in the varbind cannot end the attribute or the tag early.
    String url = escapeHtml(varbinds.getVal(varbindOffset + FAULTFINDER_URL_INDEX).asString());
    summary.append( "<a href=\"" + url 
        + "\">" +
        url + "</a>");

  	return summary.toString();
  } // createSummary( )

  private static String escapeHtml(String text) {
    // String.valueOf turns a null input into the text "null" instead of failing; the five
    // HTML-special characters become entities and every other character is copied as is.
    String value = String.valueOf(text);
    StringBuilder out = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
  

  /**
   * 
   * @see com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver#handleMessage(com.hp.nis.eventmgr.common.IEventMessage)
   */
  public IEventInfo handleMessage(IEventMessage eventMessage) {
    SnmpEventInfo eventInfo = (SnmpEventInfo) super.handleMessage(eventMessage);

    SnmpMessage snmpMsg = (SnmpMessage)eventMessage;
    SnmpEventProperties eventProperties = (SnmpEventProperties)snmpMsg.getEventProperties();

    eventInfo.setCategories(EventCategoriesEnum.DEVICE_HEALTH);
    eventInfo.setGeneratingSubEntity2(EventSubEntity2Enum.FAULT_FINDER);
   
    // This severity is provisional: createSummary replaces it with one derived from the trap's
    // severity varbind.
    eventInfo.setSeverity(eventProperties.getSeverity(snmpMsg));
    
    String base_text = createSummary(eventInfo, snmpMsg);
    
    eventInfo.setBaseText(base_text);

    // The hash key is the configured base text, not the composed summary, so traps that differ
    // only in type, port, action or URL get the same key.
    eventInfo.setHashKey(eventProperties.getBaseText());
    
    return eventInfo;
  } // handleMessage( eventMessage)

  private void setSeverity( IEventInfo eventInfo, int severityIdx) {
    
    SnmpEventInfo snmpEventInfo = (SnmpEventInfo)eventInfo;
    
    // Maps the trap's severity code to SeverityEnum ordinals: 2 gives MAJOR, 3 gives CRITICAL, and
    // any other value, including 0, 1 or out-of-range codes, gives INFORMATIONAL.
    switch ( severityIdx ) {
    case 2 :
      snmpEventInfo.setSeverity( SeverityEnum.MAJOR.ordinal());
      break;
    case 3:
      snmpEventInfo.setSeverity( SeverityEnum.CRITICAL.ordinal());
      break;
    default:
      snmpEventInfo.setSeverity( SeverityEnum.INFORMATIONAL.ordinal());     
    }
    
  }
  
  private String lookupBaseText( int typeIdx) {
    // For example, type 35 and type 0 both look up TYPE_0.
    if ( typeIdx < MIN_FAULT_FINDER_TYPE_IDX || typeIdx > MAX_FAULT_FINDER_TYPE_IDX) {
      typeIdx = INVALID_FAULT_FINDER_TYPE_IDX;        
    }
    return (EventMgrAgentComp.s_appRes.getString(
     RESOURCE_TYPE_PREFIX + typeIdx ));
  }
  
  
  /**
   * 
   * @see com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver#toString()
   */
  public String toString() {
    return "Fault Finder SNMP Driver";
  }

} // class
