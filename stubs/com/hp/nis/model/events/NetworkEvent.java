// Stand-in for the event manager server's event model: the fields EventProperties reads, and named properties.
package com.hp.nis.model.events;

import java.util.Date;
import java.util.Properties;

public class NetworkEvent {

    public String getEventId() { return m_eventId; }

    public long getUid() { return m_uid; }

    public Date getDateTime() { return m_dateTime; }

    public String getUserDefinedText3() { return m_userDefinedText3; }

    public String getUserDefinedText4() { return m_userDefinedText4; }

    public String getUserDefinedText5() { return m_userDefinedText5; }

    public String getSource() { return m_source; }

    public int getSeverity() { return m_severity; }

    public long getSecuritySourceMac() { return m_securitySourceMac; }

    public String getSecuritySourcePort() { return m_securitySourcePort; }

    public String getSecuritySourceIp() { return m_securitySourceIp; }

    public long getSecurityDestMac() { return m_securityDestMac; }

    public String getSecurityDestPort() { return m_securityDestPort; }

    public String getSecurityDestIp() { return m_securityDestIp; }

    public int getNiSignatureId() { return m_niSignatureId; }

    public int getNiSubSignatureId() { return m_niSubSignatureId; }

    public String getNiSignatureName() { return m_niSignatureName; }

    public String getNiSubSignatureName() { return m_niSubSignatureName; }

    public String getProperty(String name) {
        return m_properties.getProperty(name);
    }

    public void setProperty(String name, String value) {
        m_properties.setProperty(name, value);
    }

    protected String m_eventId;
    protected long m_uid;
    protected Date m_dateTime;
    protected String m_userDefinedText3;
    protected String m_userDefinedText4;
    protected String m_userDefinedText5;
    protected String m_source;
    protected int m_severity;
    protected long m_securitySourceMac;
    protected String m_securitySourcePort;
    protected String m_securitySourceIp;
    protected long m_securityDestMac;
    protected String m_securityDestPort;
    protected String m_securityDestIp;
    protected int m_niSignatureId;
    protected int m_niSubSignatureId;
    protected String m_niSignatureName;
    protected String m_niSubSignatureName;
    private Properties m_properties = new Properties();
}
