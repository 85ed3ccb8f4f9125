package com.hp.nis.eventmgr.agent.msnmp.test;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.agent.msnmp.AbstractDeviceUtil;
import com.hp.nis.eventmgr.agent.msnmp.MsnmpUtil;
import com.procurve.netmgmt.core.fsnmp.Target;

import java.util.HashMap;
import java.util.Map;

/**
 * Test device util that serves a single fixed SNMP V3 target
 */
public class TestDeviceUtil extends AbstractDeviceUtil {

    // The Map of targets keyed by device IP address
    private Map<String, Target> targetRegistry = new HashMap<String, Target>();

    // The Map of targets keyed by engine ID
    private Map<String, Target> engineIdRegistry = new HashMap<String, Target>();

    // Trace objects
    private static Tracer s_tracer;

    // Initialize the tracer
    static {

        // This initializes the static tracer instance
        NioEventInputThread.getInstance();
        // getInstance() must run before getTracer(). A null tracer makes trace and stackTrace
        // write to standard output.
        s_tracer = NioEventInputThread.getTracer();
    }

    public TestDeviceUtil() {
        // This is the only key in targetRegistry, so every other IP address gets null.
        String hostname = "203.0.113.67";
        String username = "testuser";
        String authpass = "PASSWORD_PLACEHOLDER";
        String privpass = "PASSWORD_PLACEHOLDER";
        byte[] engineid = MsnmpUtil.engineIdStringToArray("00:00:00:0b:00:00:00:04:ea:84:39:00");
        int authtype = 1;
        int privtype = 1;

        Target targetV3 = new Target(hostname, username, authpass, privpass, authtype, privtype);
        targetV3.setEngId(engineid);

        targetRegistry.put(hostname, targetV3);
        // The key is the engine ID converted back to a string, so lookups must use the format
        // engineIdArrayToString produces.
        engineIdRegistry.put(MsnmpUtil.engineIdArrayToString(targetV3.getEngId()), targetV3);
    }

    /**
     * Returns the registered test target for the ip address
     * 
     * @return the Target object, otherwise null
     */
    @Override
    public Target createTargetFromDeviceIp(String ipAddress) {
        // targetRegistry is read twice, and both reads give the same entry since the map is only
        // filled in the constructor.
        trace(8, "device ip [" + ipAddress + "] target\n" + fsnmpTargetToString(targetRegistry.get(ipAddress)));
        return targetRegistry.get(ipAddress);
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
        return engineIdRegistry.get(engineId);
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
        Target target = engineIdRegistry.get(engineId);
        return (target == null) ? null : target.getHost();
    }

    @Override
    public void putTargetForEngineId(String engineId, Target target) {
        // Replaces any target already stored under the same engine ID.
        engineIdRegistry.put(engineId, target);
    }

    /**
     * Utility function to trace msgs
     */
    private static void trace(int level, String msg) {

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
