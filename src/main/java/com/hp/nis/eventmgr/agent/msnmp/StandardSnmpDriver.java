package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver;
import com.hp.nis.eventmgr.agent.common.SnmpEventInfo;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.util.common.WellKnownNamesEnum;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.VarBinds;

/**
 * This class is responsible for handling the standard traps coming from
 * supported devices. Among other things, this class sets the base text field
 * and, for link down and link up traps, the port properties.
 */
public class StandardSnmpDriver extends AbstractSnmpDriver {

    /**
     * Returns the generic trap code; for V2c/V3 traps it is taken from the
     * last digit of the snmpTrapOID value, minus one
     */
    public int getCode(Msg data) {
        int idx = 0;
        // Version 0 is SNMP V1, which carries the generic trap number directly in its PDU.
        if (data.getVersion() == 0) {
            idx = data.getPduTrapV1().getGenTrapId();
        } else {
            // Index 1 is the second varbind, where V2c and V3 traps carry snmpTrapOID after
            // sysUpTime.
            String oid = data.getPdu().getVal(1).asOidString();
            idx = Integer.valueOf(Character.toString(oid.charAt(oid.length() - 1))).intValue();
            idx -= 1;
        }

        return idx;
    }

    /**
     * Handle the snmp events. Standard traps do not need to be parsed by MIB
     * but do require some additional properties. They are set in
     * setSpecialFields()
     * 
     * @param eventMessage
     *            the snmp event message
     */

    @Override
    public IEventInfo handleMessage(IEventMessage eventMessage) {
        SnmpMessage snmpMessage = (SnmpMessage) eventMessage;

        IEventInfo snmpEventInfo = super.handleMessage(snmpMessage);

        // setSpecialFields casts the result to SnmpEventInfo, so the base handler is expected to
        // return one.
        setSpecialFields(snmpEventInfo, snmpMessage);
        return snmpEventInfo;
    }

    /**
     * Set additional fields in the event info but not used for parsing MIB
     * 
     * @param eventInfo
     *            the event info to update
     * @param snmpMessage
     *            the snmp event message
     */

    private void setSpecialFields(IEventInfo eventInfo, SnmpMessage snmpMessage) {
        try {
            Msg msg = snmpMessage.getTrapMsg();

            SnmpEventInfo snmpEventInfo = (SnmpEventInfo) eventInfo;
            SnmpEventProperties eventProperties = (SnmpEventProperties) snmpMessage.getEventProperties();

            StringBuilder sb = new StringBuilder(eventProperties.getBaseText());
            boolean isLinkDown = false;

            switch (getCode(msg)) {
            // Case 2 falls through to case 3 on purpose so link down traps get the same port
            // handling. isLinkDown keeps the link up flag off for them.
            case 2:
                snmpEventInfo.setLinkDown(true);
                isLinkDown = true;
            case 3:
                // Set to link up trap if not link down trap
                if (!isLinkDown) {
                    snmpEventInfo.setLinkUp(true);
                }
                VarBinds var = eventProperties.getVarbindObject(snmpMessage);
                int startIdx = eventProperties.getVarbindOffset(snmpMessage);

                // Get the port from the trap
                int port = var.getVal(startIdx).asInt();

                // Get the port alias from the device
                String source = snmpMessage.getSource();
                String portName = DiscoveryUtil.getPortName(source, port);

                // Add port to the event properties
                snmpEventInfo.setProperties(WellKnownNamesEnum.KEY_PORT_LIST, String.valueOf(port));

                // Add port to the security specific event property
                snmpEventInfo.setSecuritySourcePort(String.valueOf(port));

                // Append port name onto baseText
                sb.append(" " + portName);
                break;
            default:
                break;
            }

            // Add text to the base text
            snmpEventInfo.setBaseText(sb.toString());

        } catch (Exception e) {
            // Any failure here, including a bad cast or a missing varbind, is only logged. The
            // event info is still returned, possibly without port fields or updated base text.
            stackTrace(8, "StandardSnmpDriver: Failed to set "
                    + "all security fields. [Exception: " + e.getMessage() + "]", e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Standard Snmp Driver";
    }

}
