// Stand-in for the SNMP library's v2c/v3 PDU.
package com.procurve.netmgmt.core.fsnmp;

public class Pdu extends VarBinds {

    Pdu(int type) {
        m_type = type;
    }

    /** The PDU tag as a signed byte: -89 (0xA7) for a v2 trap. */
    public int getType() {
        return m_type;
    }

    public void addVB(AsnObj oid, AsnObj value) {
        addVarBind(oid, value);
    }

    private int m_type;
}
