// Stand-in for the SNMP library's varbind list: (oid, value) pairs.
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

import java.util.ArrayList;
import java.util.List;

public class VarBinds {

    public int getNumVBs() {
        return m_oids.size();
    }

    public AsnObj getOid(int index) {
        return m_oids.get(index);
    }

    public AsnObj getVal(int index) {
        return m_values.get(index);
    }

    void addVarBind(AsnObj oid, AsnObj value) {
        m_oids.add(oid);
        m_values.add(value);
    }

    void fromPdu(PDU pdu) {
        for (VariableBinding vb : pdu.getVariableBindings()) {
            addVarBind(new AsnObj(vb.getOid()), new AsnObj(vb.getVariable()));
        }
    }

    void toPdu(PDU pdu) {
        for (int i = 0; i < getNumVBs(); i++) {
            pdu.add(new VariableBinding((OID) getOid(i).getVariable(), getVal(i).getVariable()));
        }
    }

    private List<AsnObj> m_oids = new ArrayList<AsnObj>();
    private List<AsnObj> m_values = new ArrayList<AsnObj>();
}
