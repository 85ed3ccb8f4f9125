// Stand-in for the SNMP library's message: v1, v2c and v3 messages read from received bytes with SNMP4J.
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.security.UsmSecurityParameters;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class Msg {

    /** The USM parameters of a v3 message. */
    public static class UsmParams {

        UsmParams(UsmSecurityParameters params) {
            m_params = params;
        }

        public byte[] getEngId() {
            return m_params.getAuthoritativeEngineID();
        }

        private UsmSecurityParameters m_params;
    }

    public static final int ERR_OK = 0;
    public static final int ERR_DECODE = 100;
    public static final int ERR_AUTH = 101;
    public static final int ERR_SYNTAX = 200;

    public void setRecvAddress(InetAddress address) {
        m_recvAddress = address;
    }

    public InetAddress getRecvAddress() {
        return m_recvAddress;
    }

    public void setRecvBuf(byte[] buf) {
        m_recvBuf = buf;
    }

    public void setRecvBytes(int bytes) {
        m_recvBytes = bytes;
    }

    /**
     * Reads the message: for v1 and v2c the community and PDU, for v3 the header and USM
     * parameters, and the scoped PDU when it is neither authenticated nor encrypted.
     */
    public boolean read(AsnObj.ByteStream stream) {
        m_bytes = stream.getBytes();
        try {
            BERInputStream in = new BERInputStream(ByteBuffer.wrap(m_bytes));
            BER.MutableByte type = new BER.MutableByte();
            BER.decodeHeader(in, type);
            m_version = BER.decodeInteger(in, type);
            if (m_version == 0) {
                m_community = new String(BER.decodeString(in, type));
                PDUv1 pdu = new PDUv1();
                pdu.decodeBER(in);
                m_pduTrapV1 = new PduTrapV1(pdu);
            } else if (m_version == 1) {
                m_community = new String(BER.decodeString(in, type));
                setPdu(new PDU(), in);
            } else if (m_version == 3) {
                BER.decodeHeader(in, type);
                BER.decodeInteger(in, type);
                BER.decodeInteger(in, type);
                m_flags = BER.decodeString(in, type)[0];
                BER.decodeInteger(in, type);
                UsmSecurityParameters params = new UsmSecurityParameters();
                params.decodeBER(in);
                m_usmParams = new UsmParams(params);
                if (isNoAuthNoPrivV3()) {
                    setPdu(new ScopedPDU(), in);
                }
            }
            m_msgErr = ERR_OK;
            return true;
        } catch (Exception ex) {
            m_msgErr = ERR_DECODE;
            return false;
        }
    }

    void setPdu(PDU pdu, BERInputStream in) throws IOException {
        pdu.decodeBER(in);
        m_pdu = new Pdu(pdu.getType());
        m_pdu.fromPdu(pdu);
    }

    void setPdu(Pdu pdu) {
        m_pdu = pdu;
    }

    byte[] getBytes() {
        return m_bytes;
    }

    public void setMsgErr(int err) {
        m_msgErr = err;
    }

    public String getMsgErrName() {
        switch (m_msgErr) {
        case ERR_OK:
            return "OK";
        case ERR_DECODE:
            return "DECODE_ERROR";
        case ERR_AUTH:
            return "AUTHENTICATION_OR_DECRYPTION_FAILED";
        case ERR_SYNTAX:
            return "SYNTAX_ERROR";
        default:
            return "ERROR_" + m_msgErr;
        }
    }

    public boolean isOk() {
        return m_msgErr == ERR_OK;
    }

    /** 0 v1, 1 v2c, 3 v3. */
    public int getVersion() {
        return m_version;
    }

    public Pdu getPdu() {
        return m_pdu;
    }

    public PduTrapV1 getPduTrapV1() {
        return m_pduTrapV1;
    }

    public boolean isNoAuthNoPrivV3() {
        return (m_flags & 0x03) == 0;
    }

    public UsmParams getUsmParams() {
        return m_usmParams;
    }

    public String toString() {
        return "Msg[version=" + m_version + ", from=" + m_recvAddress + ", community=" + m_community
            + ", bytes=" + m_recvBytes + ", error=" + getMsgErrName() + "]";
    }

    private InetAddress m_recvAddress;
    private byte[] m_recvBuf;
    private int m_recvBytes;
    private byte[] m_bytes;
    private int m_msgErr = ERR_OK;
    private int m_version = -1;
    private String m_community;
    private byte m_flags;
    private UsmParams m_usmParams;
    private Pdu m_pdu;
    private PduTrapV1 m_pduTrapV1;
}
