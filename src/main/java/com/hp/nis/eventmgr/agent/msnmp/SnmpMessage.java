/*
 * Carries a single received trap from the plugin to its driver: the sender, receive time, trap OID
 * and the parsed Msg with its v1 or v2/v3 PDU. SnmpEventPropertiesLoader reads the OID to find a
 * definition, may rewrite it via removePenultimateZero, and sets the class and jar names.
 * handleTrap then attaches the loaded properties before the driver gets the message. The agent id
 * is taken from the NioEventInputThread instance when the object is built.
 */
package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.eventmgr.common.IEventProperties;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.PduTrapV1;

import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

public class SnmpMessage implements IEventMessage
{

    public SnmpMessage(String source, Calendar timestamp, SnmpOid oid, Msg trapMsg, PduTrapV1 trapPduV1, Pdu trapPduV2V3)
    {
        setSource(source);
        setTimestamp(timestamp);
        setOid(oid);
        setTrapMsg(trapMsg);
        setTrapPduV1(trapPduV1);
        setTrapPduV2V3(trapPduV2V3);
    }

    public Date getDate()
    {
        return timestamp.getTime();
    }

    public String getMessage()
    {
        return message;
    }

    public SnmpOid getOid()
    {
        return oid;
    }

    @Override
    public String getSource()
    {
        // When running as an NNM plug-in, a v1 trap reports the agent address from its PDU instead
        // of the UDP sender address; v2/v3 traps always use the sender.
        if (NioEventInputThread.isNNMPlugIn() && (trapPduV1 != null))
            return trapPduV1.getAgentAddr();
        else
            return source;
    }

    /**
     *
     * @return the timestamp of this trap log.
     */
    @Override
    public Calendar getTimestamp()
    {
        return timestamp;
    }

    /**
     * Fields are zero-padded, so hour 9 minute 5 second 7 prints as 09:05:07.
     */
    public String getTimestampStr()
    {
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);
        // Calendar.MONTH is zero based
        f.format("%d-%02d-%02d %02d:%02d:%02d", timestamp.get(Calendar.YEAR), timestamp.get(Calendar.MONTH) + 1,
                timestamp.get(Calendar.DAY_OF_MONTH), timestamp.get(Calendar.HOUR_OF_DAY),
                timestamp.get(Calendar.MINUTE), timestamp.get(Calendar.SECOND));
        return sb.toString();
    }

    @Override
    public long getAgentId()
    {
        return m_agentId;
    }

    public Msg getTrapMsg()
    {
        return trapMsg;
    }

    public PduTrapV1 getTrapPduV1()
    {
        return trapPduV1;
    }

    public Pdu getTrapPduV2V3()
    {
        return trapPduV2V3;
    }

    public int getVersion()
    {
        return trapMsg.getVersion();
    }

    /**
     * Gives the loader's lookup key for a v1 enterprise trap with the .0 dropped, e.g. enterprise
     * .1.3.6.1.4.1.11 and specific id 5 give 1_3_6_1_4_1_11_5; for other traps it returns null so
     * the loader skips this attempt.
     */
    public String getV1OidWithoutPenultimateZero()
    {
        if ((trapPduV1 != null) && (trapPduV1.getGenTrapId() == 6))
        {
            String trapOidStr = trapPduV1.getEntOid() + "." + trapPduV1.getSpecTrapId();
            return trapOidStr.replace('.', '_').substring(1);
        }
        else
        {
            return null;
        }
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setOid(SnmpOid oid)
    {
        this.oid = oid;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public void setTimestamp(Calendar timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setTrapMsg(Msg trapMsg)
    {
        this.trapMsg = trapMsg;
    }

    public void setTrapPduV1(PduTrapV1 trapPduV1)
    {
        this.trapPduV1 = trapPduV1;
    }

    public void setTrapPduV2V3(Pdu trapPduV2V3)
    {
        this.trapPduV2V3 = trapPduV2V3;
    }

    /**
     * The loader calls this when the exact OID key had no definition, so getOid afterwards
     * reflects the form without the zero; non-v1 and generic traps are left unchanged.
     */
    public void removePenultimateZero()
    {
        //
        // Version 1 enterprise traps (generic trap id 6) get the OID
        // .enterprise.0.specific; this replaces it with .enterprise.specific.
        //
        if ((trapPduV1 != null) && (trapPduV1.getGenTrapId() == 6))
        {
             oid = new SnmpOid(trapPduV1.getEntOid() + "." +trapPduV1.getSpecTrapId());
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("message [").append(getMessage()).append("]\n");
        sb.append("oid [").append(getOid()).append("]\n");
        sb.append("source [").append(getSource()).append("]\n");
        sb.append("timestamp [").append(getTimestampStr()).append("]\n");
        // getSource is used above, so in NNM plug-in mode the printed source may be the v1 agent
        // address.
        sb.append("trap\n").append(getTrapMsg());

        return sb.toString();
    }

    @Override
    public String getClassName() {
        return m_className;
    }

    public void setClassName(String name) {
        m_className = name;
    }

    @Override
    public String getJarName() {
        return m_jarName;
    }

    public void setJarName(String name) {
        m_jarName = name;
    }

    @Override
    public IEventProperties getEventProperties() {
        return m_snmpEventProperties;
    }

    public void setEventProperties(IEventProperties snmpEventProperties) {
        m_snmpEventProperties = snmpEventProperties;
    }

    private String       message;

    private SnmpOid      oid;

    private String       source;

    private Calendar     timestamp;

    private Msg          trapMsg;

    private PduTrapV1    trapPduV1;

    private Pdu          trapPduV2V3;

    private String       m_className;

    private String       m_jarName;

    /**
     * Building an SnmpMessage requires the NioEventInputThread instance, because the agent id is
     * read when each object is created.
     */
    private long         m_agentId                = NioEventInputThread.getInstance().getAgentId();

    private IEventProperties m_snmpEventProperties;

}
