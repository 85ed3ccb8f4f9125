// Stand-in for the SNMP library's ASN.1 value; the value is an SNMP4J variable.
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.AssignableFromInteger;
import org.snmp4j.smi.AssignableFromLong;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AsnObj {

    /** A window of received bytes to be read as one SNMP message. */
    public static class ByteStream {

        public ByteStream(byte[] buf, int offset, int length) {
            m_bytes = Arrays.copyOfRange(buf, offset, offset + length);
        }

        byte[] getBytes() {
            return m_bytes;
        }

        private byte[] m_bytes;
    }

    public AsnObj() {
        m_value = new Null();
    }

    /** Type 6 takes an OID such as ".1.3.6.1", 4 a string, 64 a dotted IP; others a number. */
    public AsnObj(byte type, String value) {
        set(type, value);
    }

    public AsnObj(byte type, long value) {
        set(type, Long.toString(value));
    }

    AsnObj(Variable value) {
        m_value = value;
    }

    Variable getVariable() {
        return m_value;
    }

    public byte getType() {
        return (byte) m_value.getSyntax();
    }

    public void set(byte type, String value) {
        Variable v = AbstractVariable.createFromSyntax(type & 0xff);
        if (type == BER.OID) {
            v = new OID(value.startsWith(".") ? value.substring(1) : value);
        } else if (type == BER.OCTETSTRING) {
            v = new OctetString(value);
        } else if (type == BER.IPADDRESS) {
            v = new IpAddress(value);
        } else if (v instanceof AssignableFromInteger) {
            ((AssignableFromInteger) v).setValue(Integer.parseInt(value.trim()));
        } else {
            ((AssignableFromLong) v).setValue(Long.parseLong(value.trim()));
        }
        m_value = v;
    }

    /** The bytes are the BER contents of the value, as asBytes gives them. */
    public void set(byte type, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        try {
            BER.encodeLength(out, value.length);
            out.write(value);
            m_value = AbstractVariable.createFromBER(new BERInputStream(ByteBuffer.wrap(out.toByteArray())));
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /** The BER contents of the value, without its tag and length. */
    public byte[] asBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            m_value.encodeBER(out);
        } catch (IOException ex) {
            return new byte[0];
        }
        byte[] ber = out.toByteArray();
        int header = ((ber[1] & 0x80) == 0) ? 2 : 2 + (ber[1] & 0x7f);
        return Arrays.copyOfRange(ber, header, ber.length);
    }

    public int asInt() {
        return (int) asLong();
    }

    /** Numbers as they are; an octet string is read as digits, or else as big-endian bytes (a MAC). */
    public long asLong() {
        if (m_value instanceof OctetString) {
            String text = m_value.toString().trim();
            if (text.matches("-?\\d+")) {
                return Long.parseLong(text);
            }
            long l = 0;
            for (byte b : ((OctetString) m_value).getValue()) {
                l = (l << 8) | (b & 0xff);
            }
            return l;
        }
        return m_value.toLong();
    }

    public String asString() {
        return asStringValue();
    }

    /** OIDs with a leading dot, numbers in decimal, strings as text (hex when not printable). */
    public String asStringValue() {
        if (m_value instanceof OID) {
            return asOidString();
        }
        if (m_value instanceof AssignableFromLong) {
            return Long.toString(m_value.toLong());
        }
        return m_value.toString();
    }

    public String asOidString() {
        return (m_value instanceof OID) ? "." + ((OID) m_value).toDottedString() : m_value.toString();
    }

    /** Six octets as aa:bb:cc:dd:ee:ff; other values as text. */
    public String asMacString() {
        if (m_value instanceof OctetString && ((OctetString) m_value).length() == 6) {
            return ((OctetString) m_value).toHexString(':');
        }
        return asStringValue();
    }

    /** Four octets as a dotted address; other values as text. */
    public String asIpString() {
        if (m_value instanceof OctetString && ((OctetString) m_value).length() == 4) {
            byte[] b = ((OctetString) m_value).getValue();
            return (b[0] & 0xff) + "." + (b[1] & 0xff) + "." + (b[2] & 0xff) + "." + (b[3] & 0xff);
        }
        return asStringValue();
    }

    public String toDebugString() {
        return "AsnObj[type=" + getType() + ", " + m_value.getSyntaxString() + "=" + m_value + "]";
    }

    private Variable m_value;
}
