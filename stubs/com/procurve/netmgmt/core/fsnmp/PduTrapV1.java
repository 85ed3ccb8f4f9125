// Stand-in for the SNMP library's v1 trap PDU.
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.PDUv1;

public class PduTrapV1 extends VarBinds {

    PduTrapV1(PDUv1 pdu) {
        m_pdu = pdu;
        fromPdu(pdu);
    }

    /** -92 (0xA4). */
    public int getType() {
        return m_pdu.getType();
    }

    public String getAgentAddr() {
        return m_pdu.getAgentAddress().toString();
    }

    public int getGenTrapId() {
        return m_pdu.getGenericTrap();
    }

    public String getGenTrapIdName() {
        int id = getGenTrapId();
        return (id >= 0 && id < GENERIC_NAMES.length) ? GENERIC_NAMES[id] : "unknown(" + id + ")";
    }

    /** The enterprise OID with a leading dot. */
    public String getEntOid() {
        return "." + m_pdu.getEnterprise().toDottedString();
    }

    public int getSpecTrapId() {
        return m_pdu.getSpecificTrap();
    }

    public String getTimeTicksString() {
        return Long.toString(m_pdu.getTimestamp());
    }

    private static final String[] GENERIC_NAMES = {
        "coldStart", "warmStart", "linkDown", "linkUp", "authenticationFailure", "egpNeighborLoss", "enterpriseSpecific"
    };
    private PDUv1 m_pdu;
}
