/*
 * Resolves a trap's source IP through the discovery agent's device map to its stored DeviceInfo
 * and derives event details from it: a readable port or VLAN label, a sub-entity 1 index from
 * capability flags, a sub-entity 2 index from the vendor property, and whether the device counts
 * as discovered. Each method does its own map lookup, and the methods share no state except the
 * tracer. When the source is null or not in the map, each falls back to a default: the bare index,
 * UNKNOWN, or false.
 */
package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.discovery.agent.DiscoveryAgent;
import com.hp.nis.discovery.common.DeviceInfo;
import com.hp.nis.doloader.tornado.DevMap;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.util.common.eventmgr.EventSubEntity1Enum;
import com.hp.nis.util.common.eventmgr.EventSubEntity2Enum;

/**
 * DiscoveryUtil
 * 
 * 
 */
public class DiscoveryUtil {
  
  /**
   * 
   * @param source device IP
   * @param index ifIndex or vlanId
   * @return the port/vlan name
   */
  public static String getPortName(String source, int index) {
    String portDesc = null;
    String portAlias = null;

    if (source != null) {
      DeviceInfo devInfo = 
        (DeviceInfo)DiscoveryAgent.getDevMap().get(source);
      if (devInfo != null) {
        // The int index is boxed to an Integer key for both port maps; a missing entry gives null,
        // which the fallback below handles.
        portDesc = (String)devInfo.getportIndexDescMap().get(index);
        portAlias = (String)devInfo.getportIndexFmMap().get(index);
      }
    }

    // Falls back to the numeric index, so the result is never null; e.g. index 5 with no
    // description and alias "uplink" gives "5 (uplink)".
    portDesc = (portDesc == null) ? Integer.toString(index) : portDesc;

    // An alias that is null, empty or only whitespace is not appended.
    if (portAlias != null && portAlias.trim().length() > 0) {
      portDesc = portDesc + " (" + portAlias + ")";
    }

    return (portDesc);
  }

  /**
   * 
   * @param source devcie IP
   * @return the sub entity 1 value
   */
  public static int computeSubEntity1(String source) {
    int specialSubEntity1 = EventSubEntity1Enum.UNKNOWN.getIndex();
    String sysObjID = null;
    if (source != null) {
      DeviceInfo devInfo =
       (DeviceInfo)DiscoveryAgent.getDevMap().get(source);
      if (devInfo != null) {
        sysObjID = devInfo.getSysObjId();

        // Check for Wireless Device flag
        boolean isAP = DevMap.getBooleanProperty(sysObjID, "Capabilities.isAccessPoint", false);
        boolean isWL = DevMap.getBooleanProperty(sysObjID, "Capabilities.isWLControllor", false);

        if (isAP || isWL) {
          // Wireless Device
          specialSubEntity1 = EventSubEntity1Enum.WIRELESS_DEVICE.getIndex();
        }

        // Check for Security Device flag
        boolean isSecurity = DevMap.getBooleanProperty(sysObjID, "Capabilities.isSecurity", false);
        boolean isTMS = DevMap.getBooleanProperty(sysObjID, "Capabilities.isProCurveTMS", false);

        // This test runs after the wireless one, so a device flagged both as an access point and
        // as a security device ends up as SECURITY_DEVICE.
        if (isSecurity || isTMS) {
          // Security Device
          specialSubEntity1 = EventSubEntity1Enum.SECURITY_DEVICE.getIndex();
        }

        // Check if it's a ProCurve device.
        boolean isPC = DevMap.getBooleanProperty(sysObjID,"Capabilities.isProCurve", false);

        // WIRED_DEVICE is chosen only for a ProCurve-flagged device that matched neither earlier
        // class; otherwise the value stays as it was.
        if ((specialSubEntity1 != EventSubEntity1Enum.WIRELESS_DEVICE.getIndex())
            && (specialSubEntity1 != EventSubEntity1Enum.SECURITY_DEVICE.getIndex())
            && isPC) {
          specialSubEntity1 = EventSubEntity1Enum.WIRED_DEVICE.getIndex();
       }
       
       }
     }
    
    return specialSubEntity1;
  }

  /**
   * 
   * @param source device IP
   * @return sub entity 2 value
   */
  public static int computeSubEntity2(String source) {
    int specialSubEntity2 = EventSubEntity2Enum.UNKNOWN.getIndex();
    
    if (source != null) {
      DeviceInfo devInfo =
       (DeviceInfo)DiscoveryAgent.getDevMap().get(source);
      if (devInfo != null) {
        String sysObjID = devInfo.getSysObjId();
        // Vendor checks trim and ignore case, so " cisco " maps to CISCO; a null or unmatched
        // vendor leaves UNKNOWN, and since a vendor can equal at most one name, at most one branch
        // sets the value.
        String vendor = DevMap.getProperty(sysObjID, "vendor");
        // vendor 'Fortinet' means Fortinet
        if ((vendor != null)
            && (vendor.trim().equalsIgnoreCase("Fortinet"))) {
          specialSubEntity2 = EventSubEntity2Enum.FORTINET.getIndex();
        }
        if ((vendor != null)
            && (vendor.trim().equalsIgnoreCase("Cisco"))) {
          specialSubEntity2 = EventSubEntity2Enum.CISCO.getIndex();
        }
        if ((vendor != null)
            && (vendor.trim().equalsIgnoreCase("SonicWALL"))) {
          specialSubEntity2 = EventSubEntity2Enum.SONICWALL.getIndex();
        }
        // vendor 'Hewlett-Packard' or 'ProCurve Networking' means Procurve
        if ((vendor != null)
            &&
              (
                  (vendor.trim().equalsIgnoreCase("Hewlett-Packard"))
                  ||
                  (vendor.trim().equalsIgnoreCase("ProCurve Networking"))
              )
        ) {
          specialSubEntity2 = EventSubEntity2Enum.PROCURVE.getIndex();
        }
       }
     }
    
    return specialSubEntity2;
  }

  /**
   * 
   * @param source device IP
   * @return boolean value of discovered or not
   */
  public static boolean isDiscovered(String source) {
      if (source != null) {
        DeviceInfo devInfo =
         (DeviceInfo)DiscoveryAgent.getDevMap().get(source);
        // Only a device type of exactly 1 counts as discovered; a known device of any other type
        // returns false.
        if (devInfo != null && devInfo.getDevType() == 1) {
           return true;
        }
       }

    return false;
  }
  
  /**
   * Both helpers fall back to standard output or printStackTrace when no tracer was obtained.
   */
  private static void trace(int traceLevel, String logStr) {
    if (s_tracer != null)
      s_tracer.trace(traceLevel, logStr);
    else {
      System.out.println(logStr);  
    }
  }
  
  private static void stackTrace(int traceLevel, String logStr, Exception stack) {
    if (s_tracer != null)
      s_tracer.stackTrace(traceLevel, logStr, stack);
    else {
      stack.printStackTrace();
    }
  }

  private static Tracer s_tracer;
  static {
    // The NioEventInputThread instance is obtained before its tracer is read, once when the class
    // is initialized.
    NioEventInputThread.getInstance();
    s_tracer = NioEventInputThread.getTracer();
  }
}
