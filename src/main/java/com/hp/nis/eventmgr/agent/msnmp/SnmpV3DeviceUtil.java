package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.discovery.agent.DiscoveryAgent;
import com.hp.nis.discovery.common.DeviceInfo;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.tornado.DevMap;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.procurve.netmgmt.core.fsnmp.Target;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains common methods used for interacting with RTM devices or
 * device data that can be extended
 */
public class SnmpV3DeviceUtil extends AbstractDeviceUtil {

    // The Map of targets keyed by device IP address
    private Map<String, Target> m_ipAddressTargetRegistry = new HashMap<String, Target>();

    // The Map of targets keyed by engine ID
    private Map<String, Target> m_engineIdTargetRegistry = new HashMap<String, Target>();

    // Trace objects
    private static Tracer s_tracer;
    private static final boolean DEBUG = false;

    // Initialize the tracer
    static {

        // This initializes the static tracer instance
        NioEventInputThread.getInstance();
        // getInstance() must run before getTracer() so that the tracer is set up first. If the
        // tracer is still null, trace and stackTrace write to standard output instead.
        s_tracer = NioEventInputThread.getTracer();
    }

    /**
     * Returns an FSnmp V3 Target for the ip address, built from the device
     * credentials known to the DevMap
     * 
     * @return new Target object, or null if none can be created
     */
    @Override
    public Target createTargetFromDeviceIp(String ipAddress) {

        // Stays null on every path that cannot build a V3 target, and that null is what the caller
        // receives.
        Target target = null;

        trace(8, "Getting device ip [" + ipAddress + "] target if supported");

        if (target == null) {

            trace(8, "Creating a new target with info from DevMap");

            // Lookup Map key as if it is an IP address
            DeviceInfo devInfo = (DeviceInfo) DiscoveryAgent.getDevMap().get(ipAddress);

            if (devInfo != null) {

                // Get Device ID to get the rest of the information
                DevID devId = devInfo.getDevID();
                // Credentials come only from the DevID, so without one no target can be built.
                if (devId == null) {
                    trace(8, "Cannot create a new target "
                            + "since there is no DevId found in DevMap");
                    return target;
                }

                // No need to create a target if the device does not support SNMP
                // V3
                if (isSnmpV3Supported(devInfo)) {

                    // Get authentication and privacy credentials
                    String userName = devId.getSnmpUsername();
                    String authPass = devId.getSnmpAuthPassword();
                    String privPass = devId.getSnmpPrivPassword();
                    int authType = devId.getSnmpAuthHash();
                    int privType = devId.getSnmpPrivType();

                    // Passwords are masked, so only the user name and the numeric type codes reach
                    // the trace.
                    trace(8, "On PCM agent: username=" + userName + ", authType=" + authType
                            + ", authPass=****" + ", privType=" + privType + ", privPass=****");

                    // Based on username, password, privacy password, and
                    // authtypes, create an FSnmp target
                    trace(8, "and engineId=" + devInfo.getSnmpEngineID());

                    // A new target is built on every call and is not cached here. Engine ID
                    // lookups only see targets stored through putTargetForEngineId.
                    target = new Target(ipAddress, userName, authPass, privPass, authType, privType);

                    // Set the device engine id on the target
                    target.setEngId(MsnmpUtil.engineIdStringToArray(devInfo.getSnmpEngineID()));

                    trace(8, "Created device ip [" + ipAddress + "] target");

                } else {

                    trace(8, "SNMP V3 is not enabled on PCM device ip [" + ipAddress + "]");
                }

            } else {

                trace(8, "DevMap does not know of this " + " device ip [" + ipAddress + "]");
            }
        }

        return target;
    }

    /**
     * Returns a target for the specified engine ID to use
     * 
     * @param engineId -
     *            the engine ID of the device on which to locate the target for
     * @return the target of the engine, otherwise null
     */
    @Override
    public Target getTargetForEngineId(String engineId) {

        // Lookup target based on engine ID
        return m_engineIdTargetRegistry.get(engineId);
    }

    /**
     * Associates a target with an engine ID
     * 
     * @param engineId -
     *            the engine ID to lookup the associated target by
     * @param target -
     *            the target, which is to be cached
     */
    @Override
    public void putTargetForEngineId(String engineId, Target target) {

        // Replaces any target already cached under the same engine ID.
        m_engineIdTargetRegistry.put(engineId, target);
    }

    /**
     * Returns the device's IP address through lookup with the engine ID
     * 
     * @param engineId -
     *            the engine ID to lookup the associated IP address with
     * @return the IP address of the device
     */
    @Override
    public String getDeviceIpByEngineId(String engineId) {

        // An engine ID with no cached target has no address.
        Target target = m_engineIdTargetRegistry.get(engineId);
        return (target == null) ? null : target.getHost();
    }

    /**
     * Detect if SNMP V3 is supported
     * 
     * @param deviceInfo
     *            the device to check
     * @return true if the device's sysObjectID has the SNMP V3 capability
     */
    private static boolean isSnmpV3Supported(DeviceInfo deviceInfo) {
        String sysOid = deviceInfo.getSysObjId();
        // A sysObjectID without this capability property counts as not supporting SNMP V3.
        boolean isSNMPV3 = DevMap.getBooleanProperty(sysOid, "Capabilities.isSNMPV3", false);
        return isSNMPV3;
    }

    /**
     * Utility function to trace msgs
     */
    private static void trace(int level, String msg) {

        // Falls back to standard output when the static initializer left no tracer.
        if (s_tracer != null) {
            s_tracer.trace(level, msg);
        } else {
            System.out.println(msg);
        }
    }

    /**
     * Utility function to trace exceptions
     */
    private static void stackTrace(int level, String msg, Exception e) {

        if (s_tracer != null) {
            s_tracer.stackTrace(level, msg, e);
        } else {
            e.printStackTrace();
        }
    }
}
