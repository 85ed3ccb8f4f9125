// Stand-in for the device loader's device identity: the SNMPv3 credentials of a device.
package com.hp.nis.doloader;

public class DevID {

    public DevID(String user, String authPassword, String privPassword, int authHash, int privType) {
        m_user = user;
        m_authPassword = authPassword;
        m_privPassword = privPassword;
        m_authHash = authHash;
        m_privType = privType;
    }

    public String getSnmpUsername() {
        return m_user;
    }

    public String getSnmpAuthPassword() {
        return m_authPassword;
    }

    public String getSnmpPrivPassword() {
        return m_privPassword;
    }

    public int getSnmpAuthHash() {
        return m_authHash;
    }

    public int getSnmpPrivType() {
        return m_privType;
    }

    private String m_user;
    private String m_authPassword;
    private String m_privPassword;
    private int m_authHash;
    private int m_privType;
}
