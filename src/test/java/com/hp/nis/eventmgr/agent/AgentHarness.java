/*
 * Builds a temporary copy of the shipped config folder, appends two free UDP ports and any extra
 * settings to its decoder properties, and points the jcore.workingFolder system property at the
 * copy. The constructor must therefore run before load or start, which create the host in m_host.
 * Every later method except the send methods depends on that host. The send methods build SNMP v1,
 * v2c and v3 traps or raw syslog datagrams aimed at those loopback ports. records and
 * waitForRecords poll the server's record file for what the agent forwarded.
 */
package com.hp.nis.eventmgr.agent;

import com.hp.jcore.framework.JCoreFramework;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.ScopedPDU;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.CounterSupport;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Starts the agent the way the host's start does, in a copy of the shipped working folder whose
 * decoder settings use free high ports; sends traps and reads the server stand-in's record.
 */
public class AgentHarness {

    /**
     * Temporary folder that holds the copied config and the empty local store folders; it is not
     * deleted afterwards.
     */
    public final Path m_folder;
    public final int m_trapPort;
    public final int m_syslogPort;
    /**
     * Null until load runs; command, records and stop dereference it.
     */
    public JCoreFramework m_host;

    public AgentHarness(Map<String, String> settings) throws Exception {
        m_folder = Files.createTempDirectory("agent");
        copy(Path.of("config"), m_folder.resolve("config"));
        Files.createDirectories(m_folder.resolve("data/events/common"));
        Files.createDirectories(m_folder.resolve("data/events/syslog"));
        // Each port was free only while freePort held it, so another program could still take it
        // before the agent binds.
        m_trapPort = freePort();
        m_syslogPort = freePort();
        Path decoder = m_folder.resolve("config/EventMgrServer/decoder.prp");
        StringBuilder text = new StringBuilder(Files.readString(decoder));
        // The leading newline keeps the first appended key on its own line even when the shipped
        // file lacks a trailing newline.
        text.append("\nSnmpTrapPorts=").append(m_trapPort).append("\nSyslogPort=").append(m_syslogPort).append('\n');
        // One key=value line per entry, in the map's iteration order; an empty map adds nothing.
        settings.forEach((k, v) -> text.append(k).append('=').append(v).append('\n'));
        Files.writeString(decoder, text);
        // A JVM-wide property, so a newer harness replaces the folder of an older one in the same
        // JVM.
        System.setProperty("jcore.workingFolder", m_folder.toString());
    }

    /** Starts the host with the agent, reports the transport ready and waits for the event processor. */
    public AgentHarness start() throws Exception {
        load();
        m_host.getTransport().setReady(true);
        // 100 tenths allows about 10 seconds for the agent to report ready.
        return waitReady(100);
    }

    /** Creates and initializes the components as the host's start does. */
    public void load(String... otherComponents) throws Exception {
        m_host = new JCoreFramework();
        // Copied into an ArrayList because List.of is immutable and addAll would throw; the agent
        // component always comes first.
        List<String> names = new java.util.ArrayList<String>(List.of(EventMgrAgentComp.class.getName()));
        names.addAll(List.of(otherComponents));
        m_host.start(names);
    }

    /** A server console command. */
    public void command(String line) {
        // Splits on single spaces, so "flow NETWORK_EVENT on 500 100000" becomes five tokens, and
        // a double space yields an empty token.
        m_host.getServer().command(line.split(" "));
    }

    /** Waits long enough for a held event to have been sent if it were not held. */
    public void assertNoRecord(String text) throws Exception {
        // Makes a single check after a fixed 3 s wait, so a record that appears later goes
        // unnoticed.
        Thread.sleep(3000);
        if (records().stream().anyMatch(l -> l.contains(text))) {
            throw new AssertionError("recorded: " + text);
        }
    }

    public AgentHarness waitReady(int tenths) throws Exception {
        // Polls every 100 ms for up to tenths rounds; for example, 150 waits at most about 15 s.
        for (int i = 0; i < tenths && !EventMgrAgentComp.getInstance().isInstanceReady(); i++) {
            Thread.sleep(100);
        }
        // Checked again after the loop, so with tenths of 0 it just tests the current state once.
        if (!EventMgrAgentComp.getInstance().isInstanceReady()) {
            throw new IllegalStateException("the agent did not start");
        }
        return this;
    }

    public void sendV2c(String trapOid, Object... oidValuePairs) throws IOException {
        PDU pdu = new PDU();
        pdu.setType(PDU.TRAP);
        // A v2c trap carries sysUpTime and snmpTrapOID as its first two bindings; caller pairs
        // follow them.
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new org.snmp4j.smi.TimeTicks(1)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
        send(pdu, SnmpConstants.version2c, oidValuePairs);
    }

    public void sendV1(String enterprise, int generic, int specific, Object... oidValuePairs) throws IOException {
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(new OID(enterprise));
        // The agent address is always loopback, whatever the socket's source.
        pdu.setAgentAddress(new IpAddress("127.0.0.1"));
        pdu.setGenericTrap(generic);
        pdu.setSpecificTrap(specific);
        send(pdu, SnmpConstants.version1, oidValuePairs);
    }

    /** A v3 trap from a loopback source address with the given engine id, user and keys (null: none). */
    public void sendV3(String sourceIp, String engineId, String user, OID auth, String authPwd, OID priv, String privPwd,
                       String trapOid) throws IOException {
        // The sending USM uses the given engine id as its own, with 0 engine boots.
        USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), OctetString.fromHexString(engineId), 0);
        // Registered on the shared SecurityProtocols singleton, the same instance the USM and MPv3
        // use.
        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
        SecurityProtocols.getInstance().addPrivacyProtocol(new PrivDES());
        // Passwords are passed only when their protocol is given; a null protocol gets a null key.
        usm.addUser(new OctetString(user), new UsmUser(new OctetString(user), auth, (auth == null) ? null : new OctetString(authPwd),
                                                      priv, (priv == null) ? null : new OctetString(privPwd)));
        SecurityModels models = new SecurityModels();
        models.addSecurityModel(usm);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv3(OctetString.fromHexString(engineId).getValue(), new DefaultPDUFactory(),
                                             SecurityProtocols.getInstance(), models, CounterSupport.getInstance()));
        UserTarget<UdpAddress> target = new UserTarget<UdpAddress>();
        target.setAddress(new UdpAddress("127.0.0.1/" + m_trapPort));
        target.setVersion(SnmpConstants.version3);
        target.setSecurityName(new OctetString(user));
        // Privacy implies AUTH_PRIV, otherwise authentication implies AUTH_NOPRIV, otherwise
        // NOAUTH_NOPRIV.
        target.setSecurityLevel((priv != null) ? SecurityLevel.AUTH_PRIV : (auth != null) ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
        // The authoritative engine id is the sender's own, the same hex id used for USM and MPv3.
        target.setAuthoritativeEngineID(OctetString.fromHexString(engineId).getValue());
        ScopedPDU pdu = new ScopedPDU();
        pdu.setType(PDU.TRAP);
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new org.snmp4j.smi.TimeTicks(1)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
        // Binding to sourceIp with port 0 sets the source address the agent sees, such as
        // 127.0.0.2. The session closes right after the send because no reply is awaited.
        try (Snmp snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(sourceIp + "/0")))) {
            snmp.send(pdu, target);
        }
    }

    private void send(PDU pdu, int version, Object[] oidValuePairs) throws IOException {
        // The varargs are alternating OID string and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last value.
        for (int i = 0; i < oidValuePairs.length; i += 2) {
            Object v = oidValuePairs[i + 1];
            // An Integer becomes Integer32, a Variable is used as is, and anything else becomes an
            // OctetString of its toString; 1 becomes Integer32(1) and "configured from console"
            // becomes a string. A null value throws NullPointerException.
            Variable var = (v instanceof Integer) ? new Integer32((Integer) v)
                         : (v instanceof Variable) ? (Variable) v : new OctetString(v.toString());
            pdu.add(new VariableBinding(new OID((String) oidValuePairs[i]), var));
        }
        CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(new UdpAddress("127.0.0.1/" + m_trapPort),
                                                                             new OctetString("public"));
        target.setVersion(version);
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            snmp.send(pdu, target);
        }
    }

    /** A syslog datagram from a loopback source address. */
    public void sendSyslog(String sourceIp, String text) throws IOException {
        // Characters outside US-ASCII are replaced by '?' when encoded.
        byte[] bytes = text.getBytes("US-ASCII");
        // Bound to sourceIp so the datagram's source address matches the caller's choice.
        try (DatagramSocket socket = new DatagramSocket(new java.net.InetSocketAddress(sourceIp, 0))) {
            socket.send(new java.net.DatagramPacket(bytes, bytes.length, java.net.InetAddress.getByName("127.0.0.1"), m_syslogPort));
        }
    }

    /** The recorded events (fields split on the record's separator) whose line contains the text. */
    public List<String[]> waitForRecords(String text, int count) throws Exception {
        List<String[]> found = List.of();
        // At most 250 rounds of 100 ms, about 25 s. The loop stops as soon as at least count lines
        // match and returns everything matching in that pass, which may be fewer than count on
        // timeout.
        for (int i = 0; i < 250 && found.size() < count; i++) {
            Thread.sleep(100);
            // The whole file is re-read each round; the limit -1 keeps trailing empty fields so
            // field indexes stay fixed.
            found = records().stream().filter(l -> l.contains(text)).map(l -> l.split(" \\| ", -1)).collect(Collectors.toList());
        }
        return found;
    }

    public List<String> records() throws IOException {
        File f = m_host.getServer().getRecordFile();
        // Returns an empty list before the server has written its file.
        return f.exists() ? Files.readAllLines(f.toPath()) : List.of();
    }

    public void stop() {
        m_host.shutdown();
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port, which is read and then released when the socket
        // closes.
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields the start folder before its contents, so each directory is created
            // before its files are copied into it.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
