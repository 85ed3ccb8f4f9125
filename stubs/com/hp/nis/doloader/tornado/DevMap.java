// Stand-in for the device-type map: properties by sysObjectID from config/Discovery/deviceTypes.prp.
package com.hp.nis.doloader.tornado;

import com.hp.nis.discovery.agent.DiscoveryAgent;

public class DevMap {

    public static boolean getBooleanProperty(String sysObjId, String name, boolean def) {
        return DiscoveryAgent.getSettings("deviceTypes").getBoolean(sysObjId, name, def);
    }

    public static String getProperty(String sysObjId, String name) {
        return DiscoveryAgent.getSettings("deviceTypes").getString(sysObjId, name);
    }
}
