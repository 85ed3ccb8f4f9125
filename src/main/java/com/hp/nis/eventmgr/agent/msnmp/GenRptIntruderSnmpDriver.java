/*
 * Turns a port-access intruder trap into an event whose base text names the violating port and the
 * intruder's MAC address. handleMessage lets the base driver build the event, then
 * setSpecialFields tags it with the GENRPTR sub-entity, replaces the base text, and records the
 * MAC and the raw port value. Port labels come from DiscoveryUtil.getPortName, keyed by the trap's
 * source IP.
 */
package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.nis.eventmgr.agent.EventMgrAgentComp;
import com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver;
import com.hp.nis.eventmgr.agent.common.SnmpEventInfo;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.util.common.WellKnownNamesEnum;
import com.hp.nis.util.common.eventmgr.EventSubEntity2Enum;
import com.procurve.netmgmt.core.fsnmp.VarBinds;

/**
 * SnmpDriver for GenRpt Intruders
 * 
 * 
 */
public class GenRptIntruderSnmpDriver extends AbstractSnmpDriver {
  /** varBindIdx for intruder originator */
  public static final int INTRUDER_GROUP = 0;
  /** varBindIdx for ifIndex */
  public static final int INTRUDER_PORT = 1;
  /** varBindIdx for MAC address */
  public static final int INTRUDER_ADDRESS = 2;
  /** varBindIdx for intruder type */
  public static final int INTRUDER_TYPE = 3;
  /** varBindIdx for training violation */
  public static final int INTRUDER_TRAINING_VIOLATION = 4;

  /**
   * The two resource strings are placed around the port label and the MAC with no separators added
   * in code, so any spacing must come from the resources themselves.
   */
  private static String PORT_ACCESS_VIOLATION_PORT =
    EventMgrAgentComp.s_appRes.getString(
    "port_access_violation_port");
  private static String PORT_ACCESS_VIOLATION_ADDR =
    EventMgrAgentComp.s_appRes.getString(
    "port_access_violation_addr");

  

  /**
   * 
   * @see com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver#handleMessage(com.hp.nis.eventmgr.common.IEventMessage)
   */
  public IEventInfo handleMessage(IEventMessage eventMessage) {
    
    SnmpMessage snmpMsg = (SnmpMessage)eventMessage;
    IEventInfo eventInfo = super.handleMessage(snmpMsg);    
    setSpecialFields(eventInfo, snmpMsg);
    
    return eventInfo;

  } // handleMessage( eventMessage)

  private void setSpecialFields(IEventInfo eventInfo, SnmpMessage snmpMsg) {
    // Any exception, such as a failed cast to SnmpEventInfo or a missing varbind, is logged at
    // level 8 and swallowed. handleMessage then still returns the event, with whatever fields were
    // set before the failure.
    try {
      SnmpEventInfo snmpEventInfo = (SnmpEventInfo) eventInfo;

      snmpEventInfo.setGeneratingSubEntity2(EventSubEntity2Enum.GENRPTR);

      SnmpEventProperties eventProperties = (SnmpEventProperties) snmpMsg
        .getEventProperties();
      String deviceIp = snmpMsg.getSource();

      StringBuilder sb = new StringBuilder();

      VarBinds varbinds = eventProperties.getVarbindObject(snmpMsg);
      int varbindOffset = eventProperties.getVarbindOffset(snmpMsg);

      // The port varbind is read as an int index and resolved to a name; e.g. index 12 with no
      // discovered description gives "12".
      int theport = varbinds.getVal(varbindOffset + INTRUDER_PORT).asInt();
      String portNum = DiscoveryUtil.getPortName(deviceIp, theport);
      sb.append(PORT_ACCESS_VIOLATION_PORT);
      sb.append(portNum);
      sb.append(PORT_ACCESS_VIOLATION_ADDR);
      sb.append(varbinds.getVal(varbindOffset + INTRUDER_ADDRESS)
        .asMacString());

      snmpEventInfo.setBaseText(sb.toString());
      snmpEventInfo.setSecuritySourceMac(varbinds.getVal(varbindOffset + INTRUDER_ADDRESS).asMacString());
      // The port list property stores the varbind's raw string form, not the resolved port name
      // used in the base text.
      snmpEventInfo.setProperty(WellKnownNamesEnum.KEY_PORT_LIST, 
        varbinds.getVal(varbindOffset + INTRUDER_PORT).asString());

    } catch (Exception e) {
      // If this method fails, we still want to return
      // a valid EventInfo object ..
      stackTrace( 8, 
          "GenRptIntruderSnmpDriver: Failed to set all security fields. [Exception: "+
          e.getMessage() + "]",
          e);
    }
    
  }
  
  /**
   * 
   * @see com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver#toString()
   */
  public String toString() {
    return "Gen Rpt SNMP Driver";
  }

} // class
