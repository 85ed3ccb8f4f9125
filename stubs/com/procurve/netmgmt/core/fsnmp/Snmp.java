// Stand-in for the SNMP library's engine: v3 authentication and DES decryption, and trap sending, through SNMP4J.
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.CounterSupport;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Snmp {

    static {
        SecurityProtocols.getInstance().addDefaultProtocols();
        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthMD5());
        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
        SecurityProtocols.getInstance().addPrivacyProtocol(new PrivDES());
    }

    /** The message was read whole by Msg.read; a message with no PDU to give is marked in error. */
    public static void parseRecv(Target securityContext, Msg msg) {
        boolean encryptedV3 = msg.getVersion() == 3 && !msg.isNoAuthNoPrivV3();
        if (msg.getPdu() == null && msg.getPduTrapV1() == null && !encryptedV3) {
            msg.setMsgErr(Msg.ERR_DECODE);
        }
    }

    /**
     * Authenticates and decrypts a v3 message with the target's user and passwords (the caller has
     * matched the engine id);
     * on success the message holds its PDU, otherwise it is marked in error.
     */
    public static void decrypt(Target target, Msg msg) {
        ScopedPDU[] result = new ScopedPDU[1];
        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
        usm.addUser(new OctetString(target.getUserName()), createUser(target));
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(createMPv3(usm));
        dispatcher.addCommandResponder(new CommandResponder() {
            public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
                result[0] = (ScopedPDU) event.getPDU();
            }
        });
        try {
            dispatcher.processMessage(getTransport(), new UdpAddress(msg.getRecvAddress(), 0), ByteBuffer.wrap(msg.getBytes()), null);
        } catch (Exception ex) {
            result[0] = null;
        }
        if (result[0] == null) {
            msg.setMsgErr(Msg.ERR_AUTH);
        } else {
            Pdu pdu = new Pdu(result[0].getType());
            pdu.fromPdu(result[0]);
            msg.setPdu(pdu);
            msg.setMsgErr(Msg.ERR_OK);
        }
    }

    /** An empty trap PDU, to be filled with addVB; sendTrap encodes it for the target's version. */
    public Msg createTrap(Target target) {
        Msg msg = new Msg();
        msg.setPdu(new Pdu(PDU.TRAP));
        return msg;
    }

    /** Sends the trap to the target (host or host/port, port 162 by default); 0 when sent. */
    public int sendTrap(Target target, Msg msg) {
        String host = target.getHost();
        UdpAddress address = new UdpAddress(host.contains("/") ? host : host + "/" + SnmpConstants.DEFAULT_NOTIFICATION_RECEIVER_PORT);
        try {
            MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
            dispatcher.addMessageProcessingModel(new MPv2c());
            org.snmp4j.Snmp snmp = new org.snmp4j.Snmp(dispatcher, new DefaultUdpTransportMapping());
            try {
                org.snmp4j.Target<UdpAddress> snmpTarget;
                PDU pdu;
                if (target.getVersion() == 3) {
                    USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(target.getEngId()), 0);
                    usm.addUser(new OctetString(target.getUserName()), createUser(target));
                    dispatcher.addMessageProcessingModel(createMPv3(usm));
                    UserTarget<UdpAddress> userTarget = new UserTarget<UdpAddress>();
                    userTarget.setSecurityName(new OctetString(target.getUserName()));
                    userTarget.setSecurityLevel(target.getPrivType() != 0 ? SecurityLevel.AUTH_PRIV
                                                : target.getAuthHash() != 0 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
                    userTarget.setAuthoritativeEngineID(target.getEngId());
                    userTarget.setVersion(SnmpConstants.version3);
                    snmpTarget = userTarget;
                    pdu = new ScopedPDU();
                } else {
                    snmpTarget = new CommunityTarget<UdpAddress>(address, new OctetString(target.getReadCommName()));
                    snmpTarget.setVersion(SnmpConstants.version2c);
                    pdu = new PDU();
                }
                snmpTarget.setAddress(address);
                pdu.setType(PDU.TRAP);
                msg.getPdu().toPdu(pdu);
                snmp.send(pdu, snmpTarget);
            } finally {
                snmp.close();
            }
            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 1;
        }
    }

    /** The transport the dispatcher's message processing asks for; it sends nothing for a trap. */
    private static synchronized DefaultUdpTransportMapping getTransport() throws IOException {
        if (s_transport == null) {
            s_transport = new DefaultUdpTransportMapping();
        }
        return s_transport;
    }

    private static MPv3 createMPv3(USM usm) {
        SecurityModels models = new SecurityModels();
        models.addSecurityModel(usm);
        return new MPv3(usm.getLocalEngineID().getValue(), new DefaultPDUFactory(), SecurityProtocols.getInstance(), models,
                        CounterSupport.getInstance());
    }

    private static DefaultUdpTransportMapping s_transport;

    private static UsmUser createUser(Target target) {
        OID auth = (target.getAuthHash() == 1) ? AuthMD5.ID : (target.getAuthHash() == 2) ? AuthSHA.ID : null;
        OID priv = (target.getPrivType() == 1) ? PrivDES.ID : null;
        return new UsmUser(new OctetString(target.getUserName()), auth,
                           (auth == null) ? null : new OctetString(target.getAuthPwd()), priv,
                           (priv == null) ? null : new OctetString(target.getPrivPwd()));
    }
}
