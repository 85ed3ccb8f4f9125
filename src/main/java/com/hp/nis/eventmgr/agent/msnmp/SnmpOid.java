package com.hp.nis.eventmgr.agent.msnmp;

import com.procurve.netmgmt.core.fsnmp.AsnObj;

import java.math.BigInteger;

public class SnmpOid implements Comparable<SnmpOid> {

   public SnmpOid() {
      this.oid = new AsnObj();
   }

   public SnmpOid(String v) {
      this.oid = new AsnObj();
      this.setOid(v);
   }

   public SnmpOid(AsnObj asnObj) {
	   // an ASN.1 OBJECT IDENTIFIER has type 6
	   if (asnObj.getType() == 6) {
           oid = asnObj;
	   } else {
           // this is a SNMP protocol error: the device sent a value
           // that is not an OID
           System.err.println("Received Invalid Trap OID. This trap will be shown as Unknown V2c trap: OID=.0 in Event Browser. AsnObj=" + asnObj.toDebugString());
           // The given AsnObj is kept and then overwritten in place with ".0", so the caller's
           // object changes too.
           oid = asnObj;
           this.setOid(INVALID_TRAP_OID);
	   }
   }

    public byte[] toBytes() {
        return this.oid.asBytes();
    }

    @Override
    public String toString() {
        // Cached on first use. Both setOid overloads clear it.
        if (this.oidString == null) {
            this.oidString = this.oid.asStringValue();
        }
        return this.oidString;
    }

    public void setOid(byte[] v) {
        // reset cached string
        this.oidString = null;
        this.oid.set((byte) 6, v);
    }

    public void setOid(String v) {
        // reset cached string
        this.oidString = null;
        this.oid.set((byte) 6, v);
    }

    @Override
    public int compareTo(SnmpOid that) {
        // Orders by the encoded bytes read as one unsigned number, so a longer encoding sorts
        // after a shorter one unless it starts with zero bytes. This is not arc-by-arc OID order.
        BigInteger thisOid = new BigInteger(1, this.toBytes());
        BigInteger thatOid = new BigInteger(1, that.toBytes());
        return thisOid.compareTo(thatOid);
    }

    @Override
    public boolean equals(Object o) {
        // Any other type, null included, is unequal and prints a note to standard error.
        if (o instanceof SnmpOid) {
            SnmpOid so = (SnmpOid)o;
            return this.compareTo(so) == 0;
        }
        else {
            System.err.println("Argument is not a SnmpOid.");
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equal OIDs have equal encoded bytes, so they hash alike.
        return new BigInteger(1, this.toBytes()).hashCode();
    }

    private AsnObj oid;
    private String oidString;
    private static final String INVALID_TRAP_OID = ".0"; // 0 is an invalid OID and should never be used; it shows as an unknown v2c trap.
}
