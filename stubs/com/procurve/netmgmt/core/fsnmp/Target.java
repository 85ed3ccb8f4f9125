// Stand-in for the SNMP library's target: an agent's address, version and credentials.
package com.procurve.netmgmt.core.fsnmp;

public class Target {

    public Target() {
        this(1, "127.0.0.1", "public", "public");
    }

    /** Version codes: 0 v1, 1 v2c, 3 v3. The host may carry a port as host/port (162 when absent). */
    public Target(int version, String host, String readComm, String writeComm) {
        m_version = version;
        m_host = host;
        m_readComm = readComm;
        m_writeComm = writeComm;
    }

    /** An SNMPv3 target; hash 0 none, 1 MD5, 2 SHA; privacy 0 none, 1 DES. */
    public Target(String host, String user, String authPwd, String privPwd, int authHash, int privType) {
        this(3, host, null, null);
        m_user = user;
        m_authPwd = authPwd;
        m_privPwd = privPwd;
        m_authHash = authHash;
        m_privType = privType;
    }

    public String getHost() {
        return m_host;
    }

    public String getReadCommName() {
        return m_readComm;
    }

    public String getWriteCommName() {
        return m_writeComm;
    }

    public String getUserName() {
        return m_user;
    }

    public String getAuthPwd() {
        return m_authPwd;
    }

    public String getPrivPwd() {
        return m_privPwd;
    }

    public byte[] getEngId() {
        return m_engId;
    }

    public void setEngId(byte[] engId) {
        m_engId = engId;
    }

    public int getVersion() {
        return m_version;
    }

    public int getAuthHash() {
        return m_authHash;
    }

    public int getPrivType() {
        return m_privType;
    }

    private int m_version;
    private String m_host;
    private String m_readComm;
    private String m_writeComm;
    private String m_user;
    private String m_authPwd;
    private String m_privPwd;
    private byte[] m_engId;
    private int m_authHash;
    private int m_privType;
}
