// Stand-in for the device discovery subsystem: discovered devices read from config/Discovery/devices.prp.
package com.hp.nis.discovery.agent;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.discovery.common.DeviceInfo;
import com.hp.nis.doloader.DevID;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DiscoveryAgent {

    /**
     * Devices by IP. Each section of devices.prp is one IP with DEV_TYPE, SYS_OBJ_ID, ENGINE_ID,
     * SNMP_USER, AUTH_PASSWORD, PRIV_PASSWORD, AUTH_HASH, PRIV_TYPE, and a sub-section
     * PORT/ifIndex per port with DESC and ALIAS.
     */
    public static synchronized Map<String, DeviceInfo> getDevMap() {
        if (s_devMap == null) {
            s_devMap = new HashMap<String, DeviceInfo>();
            PropertyDB db = getSettings("devices");
            for (String ip : db.getSubkeys(null)) {
                DevID devId = new DevID(db.getString(ip, "SNMP_USER"), db.getString(ip, "AUTH_PASSWORD"),
                                        db.getString(ip, "PRIV_PASSWORD"), db.getInteger(ip, "AUTH_HASH", 0),
                                        db.getInteger(ip, "PRIV_TYPE", 0));
                s_devMap.put(ip, new DeviceInfo(devId, db.getInteger(ip, "DEV_TYPE", 1), db.getString(ip, "SYS_OBJ_ID"),
                                                db.getString(ip, "ENGINE_ID"), portMap(db, ip, "DESC"),
                                                portMap(db, ip, "ALIAS")));
            }
        }
        return s_devMap;
    }

    /** One of the settings files of config/Discovery, by base name. */
    public static synchronized PropertyDB getSettings(String name) {
        PropertyDB db = s_settings.get(name);
        if (db == null) {
            try {
                db = new PropertyDB(new File(JCoreFramework.getWorkingFolder(), "config/Discovery/" + name + ".prp"));
            } catch (Exception ex) {
                System.err.println("discovery: " + ex);
                db = new PropertyDB(name);
            }
            s_settings.put(name, db);
        }
        return db;
    }

    private static Map<Integer, String> portMap(PropertyDB db, String ip, String name) {
        Map<Integer, String> ports = new HashMap<Integer, String>();
        PropertyDB portDb = db.getSubkeyDB(ip + "/PORT");
        if (portDb != null) {
            for (String index : portDb.getSubkeys(null)) {
                ports.put(Integer.valueOf(index), portDb.getString(index, name));
            }
        }
        return ports;
    }

    private static Map<String, DeviceInfo> s_devMap;
    private static Map<String, PropertyDB> s_settings = new HashMap<String, PropertyDB>();
}
