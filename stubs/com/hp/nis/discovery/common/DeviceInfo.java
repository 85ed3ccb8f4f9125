// Stand-in for the discovery subsystem's record of one discovered device.
package com.hp.nis.discovery.common;

import com.hp.nis.doloader.DevID;

import java.util.Map;

public class DeviceInfo {

    public DeviceInfo(DevID devId, int devType, String sysObjId, String engineId,
                      Map<Integer, String> portDescs, Map<Integer, String> portAliases) {
        m_devId = devId;
        m_devType = devType;
        m_sysObjId = sysObjId;
        m_engineId = engineId;
        m_portDescs = portDescs;
        m_portAliases = portAliases;
    }

    public DevID getDevID() {
        return m_devId;
    }

    public int getDevType() {
        return m_devType;
    }

    public String getSysObjId() {
        return m_sysObjId;
    }

    public String getSnmpEngineID() {
        return m_engineId;
    }

    public Map<Integer, String> getportIndexDescMap() {
        return m_portDescs;
    }

    public Map<Integer, String> getportIndexFmMap() {
        return m_portAliases;
    }

    private DevID m_devId;
    private int m_devType;
    private String m_sysObjId;
    private String m_engineId;
    private Map<Integer, String> m_portDescs;
    private Map<Integer, String> m_portAliases;
}
