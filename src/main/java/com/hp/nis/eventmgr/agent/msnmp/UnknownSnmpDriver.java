package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.nis.eventmgr.agent.common.SnmpEventInfo;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.IEventDriver;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.util.common.eventmgr.EventEntityEnum;
import com.procurve.netmgmt.core.fsnmp.VarBinds;

/**
 * This class is responsible for handling the unknown traps. See below for more
 * details on the representation of the base text field:
 * 
 * "Unknown %s trap: OID=%s with %d varbind(s)", versionStr, oidStr,
 * var.getNumVBs()
 * 
 */
public class UnknownSnmpDriver implements IEventDriver<IEventMessage> {

    /**
     * The Event is not handled in some particular way.
     * 
     * @param eventMessage
     *            the snmp event message
     * @return a generic event info describing the unknown trap
     */
    @Override
    public IEventInfo handleMessage(IEventMessage eventMessage) {

        SnmpMessage networkMessage = (SnmpMessage) eventMessage;

        String oidStr = networkMessage.getOid().toString();

        SnmpEventProperties eventProperties = (SnmpEventProperties) networkMessage.getEventProperties();

        int version = networkMessage.getVersion();
        String versionStr;

        // Any version other than 0 or 1 is reported as V3.
        if (version == 0) {
            versionStr = "V1";
        } else if (version == 1) {
            versionStr = "V2c";
        } else {
            versionStr = "V3";
        }

        VarBinds var = eventProperties.getVarbindObject(networkMessage);

        // For example, a V2c trap with 4 varbinds gives "Unknown V2c trap: OID=<oid> with 4
        // varbind(s)".
        String base_text = String.format("Unknown %s trap: OID=%s " + "with %d varbind(s)", versionStr, oidStr,
                var.getNumVBs());

        SnmpEventInfo snmpEventInfo = new SnmpEventInfo();

        // Each event takes its network event ID from the shared input thread instance.
        long networkEventId = NioEventInputThread.getInstance().getNetworkEventId();

        snmpEventInfo.setNetworkEventId(networkEventId);
        snmpEventInfo.setAgentId(networkMessage.getAgentId());
        // The event ID is the toString() value, so changing it changes the ID of every unknown
        // trap event.
        snmpEventInfo.setEventId(this.toString());
        snmpEventInfo.setSeverity(3);
        snmpEventInfo.setSource(networkMessage.getSource());
        snmpEventInfo.setType(1);
        snmpEventInfo.setGeneratingEntity(EventEntityEnum.DEVICE);

        snmpEventInfo.setBaseText(base_text);

        return snmpEventInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "UnknownTraps";
    }
}
