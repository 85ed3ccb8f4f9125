/*
 * Turns raw UDP trap bytes into an event: processMessage parses them into an SNMP Msg,
 * dispatchTrap routes by protocol version, and each version handler checks the PDU type, derives
 * the trap OID and passes it to handleTrap. handleTrap wraps the trap in an SnmpMessage, asks the
 * shared SnmpEventPropertiesLoader for its definition and driver, and returns whatever that driver
 * produces. Version 3 traps must first match a known device by IP and engine id and pass
 * decryption. Every failure path traces or dumps the message and yields null rather than throwing.
 */
package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.common.IEventInputPlugin;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.IEventDriver;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.PduTrapV1;
import com.procurve.netmgmt.core.fsnmp.Snmp;
import com.procurve.netmgmt.core.fsnmp.Target;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Calendar;

public class SnmpInputPlugin implements IEventInputPlugin
{
    /**
     * Resolves a v3 device's Target from its IP, and records a Target under its engine id once the
     * id matches.
     */
    private AbstractDeviceUtil  m_snmpV3DeviceUtilImpl = new SnmpV3DeviceUtil();
    /**
     * These three fields are overwritten by every processMessage call and hold only the most
     * recent message's state.
     */
    private AsnObj.ByteStream receiveInputStream = null;
    private InetAddress receiveAddress    = null;
    private Msg         trapMsg           = null;
    private int         m_portNum;

    /**
     * The port number is only stored here and reported back through getPortNum.
     */
    public SnmpInputPlugin(int m_portNum)
    {
        this.m_portNum = m_portNum;
    }

    /**
     * Returns the driver's IEventInfo for a valid trap; returns null for unreadable bytes, a
     * failed parse, an unhandled version or PDU type, a dropped v3 trap, or any exception.
     */
    @Override
    public IEventInfo processMessage(byte[] receiveBuffer, int receiveBufferOffset, int receiveBufferLength, String remoteHostIp)
    {
        IEventInfo eventInfo = null;
        try
        {
            // wrap the received byte array
            receiveAddress     = InetAddress.getByName(remoteHostIp);
            // Only the slice from receiveBufferOffset for receiveBufferLength bytes is decoded.
            receiveInputStream = new AsnObj.ByteStream(receiveBuffer, receiveBufferOffset, receiveBufferLength);

            trapMsg = new Msg();

            // Load the Msg object with the additional info
            trapMsg.setRecvAddress(receiveAddress);
            trapMsg.setRecvBuf(receiveBuffer);
            trapMsg.setRecvBytes(receiveBufferLength);

            // Read the incoming snmp trap
            boolean isOk = trapMsg.read(receiveInputStream);

            // A failed read marks the Msg with a syntax error code so getMsgErrName has something
            // to report in the trace.
            if (!isOk)
            {
                // syntax error
                trapMsg.setMsgErr(200);
                trace(8,
                           String.format("Invalid trap from device ip [%s] - error [%s]",
                                           trapMsg.getRecvAddress().getHostAddress(),
                                           trapMsg.getMsgErrName()));
            }
            else
            {
                // Parse the trap for interpretation
                Snmp.parseRecv(null, trapMsg);  // security context null
                // parseRecv reports its outcome through the Msg's own state, which is why isOk is
                // checked afterwards instead of a return value.
                if (trapMsg.isOk())
                {
                    eventInfo = dispatchTrap(trapMsg);
                }
                else
                {
                    trace(8,
                               String.format("Invalid trap from device ip [%s] - error [%s]",
                                               trapMsg.getRecvAddress().getHostAddress(),
                                               trapMsg.getMsgErrName()));
                }
            }
        }
        catch (Exception e)
        {
            // Catch-all to make sure we don't die from an unhandled exception
            stackTrace(5, "Exception raised while processing event", e);
        }

        return eventInfo;
    }

    public int getPortNum() {
        return m_portNum;
    }

    /**
     * Exactly one of trapPduV1 and trapPduV2V3 is non-null, depending on which dispatcher called
     * this.
     */
    private IEventInfo handleTrap(SnmpOid oid, Msg trapMsg, PduTrapV1 trapPduV1, Pdu trapPduV2V3)
    {
        // create SnmpMessage object from above information and go seek a driver..
        String   source       = trapMsg.getRecvAddress().getHostAddress();
        Calendar timestamp    = Calendar.getInstance();
        SnmpEventProperties snmpEventProperties = null;

        SnmpMessage networkMessage = new SnmpMessage(source, timestamp, oid, trapMsg, trapPduV1, trapPduV2V3);
        // A single loader owned by NioEventInputThread serves every trap, so its definition cache
        // is shared.
        SnmpEventPropertiesLoader snmpEventPropertiesLoader = NioEventInputThread.getInstance().getSnmpEventPropertiesLoader();
        // loadProperties may rewrite the message's OID without the penultimate zero and set its
        // class and jar names, so it must run before the driver sees the message.
        snmpEventProperties = snmpEventPropertiesLoader.loadProperties(networkMessage);
        networkMessage.setEventProperties(snmpEventProperties);

        // Dispatch the trap
        IEventDriver<IEventMessage> trapDriver = snmpEventProperties.getDriver();
        return trapDriver.handleMessage(networkMessage);
    }

    /**
     * Version values follow the SNMP encoding: 0 is v1, 1 is v2c and 3 is v3; anything else is
     * traced and dropped.
     */
    private IEventInfo dispatchTrap(Msg trapMsg)
    {
        IEventInfo eventInfo;

        switch (trapMsg.getVersion())
        {
            case 0:
            {
                eventInfo = dispatchV1(trapMsg);
            }
            break;

            case 1:
            {
                eventInfo = dispatchV2(trapMsg);
            }
            break;
            case 3:
            {
                eventInfo = dispatchV3(trapMsg);
            }
            break;

            default:
            {
                eventInfo = null;
                trace(8, "Received unrecognized snmp pdu " + trapMsg.toString());
            }
        }
        return eventInfo;
    }

    /**
     * Only a v1 trap PDU is handled; a v2 trap type or any other type inside a v1 message is
     * logged and dumped.
     */
    private IEventInfo dispatchV1(Msg trapMsg)
    {
        IEventInfo eventInfo;

        PduTrapV1 trapPduV1 = trapMsg.getPduTrapV1();

        switch (trapPduV1.getType())
        {
            // The OID is built as if for a v2 trap so the loader can look up v1 and v2 traps the
            // same way.
            case -92: // v1 trap pdu
            {
                // Make an OID as if it came from a V2 trap
                SnmpOid oid = getOidV1(trapPduV1);
                eventInfo = handleTrap(oid, trapMsg, trapPduV1, null);
            }
            break;

            case -89: // v2 trap pdu
            {
                eventInfo = null;
                MsnmpUtil.logAndDump("Received invalid version 2 trap in version 1 pdu", trapMsg);
            }
            break;

            default:
            {
                eventInfo = null;
                MsnmpUtil.logAndDump("Received unrecognized version 1 pdu", trapMsg);
            }
        }
        return eventInfo;
    }

    /**
     * Mirror of dispatchV1: only the v2 trap PDU type is accepted, and its OID is read from the
     * PDU's variables.
     */
    private IEventInfo dispatchV2(Msg trapMsg)
    {
        IEventInfo eventInfo;

        Pdu trapPduV2 = trapMsg.getPdu();

        switch (trapPduV2.getType())
        {
            case -92: // v1 trap pdu
            {
                eventInfo = null;
                MsnmpUtil.logAndDump("Received invalid version 1 trap in version 2 pdu", trapMsg);
            }
            break;

            case -89: // v2 trap pdu
            {
                SnmpOid oid = getOidV2V3(trapPduV2);
                eventInfo = handleTrap(oid, trapMsg, null, trapPduV2);
            }
            break;

            default:
            {
                eventInfo = null;
                MsnmpUtil.logAndDump("Received unrecognized version 2 pdu", trapMsg);
            }
        }
        return eventInfo;
    }

    /**
     * Decryption runs first; the PDU is read from the Msg either way but is only used once
     * decryption succeeds.
     */
    private IEventInfo dispatchV3(Msg trapMsg)
    {
       IEventInfo eventInfo;

       boolean isDecrypted =  decryptTrapV3(trapMsg);

       Pdu trapPduV3 = trapMsg.getPdu(); // get_trap_v3

       // An unknown device, an engine id mismatch, a rejected noAuth trap or a decryption failure
       // all end here.
       if (!isDecrypted)
       {
           trace(8,
                            String.format("Failed to decrypt a V3 trap coming from device ip [%s]",
                                            trapMsg.getRecvAddress().getHostAddress()));
           eventInfo = null;
       }
       else
       {
           switch (trapPduV3.getType())
           {
               case -92: // v1 trap pdu
               {
                 eventInfo = null;
                 MsnmpUtil.logAndDump("Received invalid V1 trap in version 3 pdu", trapMsg);
               }
               break;

               case -89: // v2 trap pdu
               {
                 trace(8, "Received a V3 trap");
                 SnmpOid oid = getOidV2V3(trapPduV3);
                 eventInfo = handleTrap(oid, trapMsg, null, trapPduV3);
               }
               break;

              default:
              {
                eventInfo = null;
                MsnmpUtil.logAndDump("Received unrecognized V3 pdu", trapMsg);
              }
          }
      }

      return eventInfo;
  }

  /**
   * Maps the six standard v1 generic trap ids to fixed OIDs; id 6 builds one from the enterprise
   * OID and specific id instead.
   */
  private SnmpOid getOidV1(PduTrapV1 trapPduV1)
  {
        String genericTrapOidStr = null;
        switch (trapPduV1.getGenTrapId()) {
            case 0: // coldStart
                genericTrapOidStr = "1.3.6.1.6.3.1.1.5.1";
                break;
            case 1: // warmStart
                genericTrapOidStr = "1.3.6.1.6.3.1.1.5.2";
                break;
            case 2: // linkDown
                genericTrapOidStr = "1.3.6.1.6.3.1.1.5.3";
                break;
            case 3: // linkUp
                genericTrapOidStr = "1.3.6.1.6.3.1.1.5.4";
                break;
            case 4: // authenticationFailure
                genericTrapOidStr = "1.3.6.1.6.3.1.1.5.5";
                break;
            case 5: // egpNeighborLoss
                genericTrapOidStr = "1.3.6.1.6.3.1.1.5.6";
                break;
            // For example, enterprise .1.3.6.1.4.1.11 with specific id 5 gives
            // .1.3.6.1.4.1.11.0.5; the loader may later look for it again without the .0.
            case 6: // enterprise specific
                genericTrapOidStr = trapPduV1.getEntOid() + ".0." + trapPduV1.getSpecTrapId();
                break;
            default:
                // An out-of-range id produces a text that is not a dotted OID; it is still handed
                // to SnmpOid as is.
                genericTrapOidStr = "Unknown generic trap id<" + trapPduV1.getGenTrapId() +">";
                break;
        }

        return new SnmpOid(genericTrapOidStr);
    }

    /**
     * Takes the value at index 1 of the PDU's variables as the trap OID; if that value is not an
     * OID, the SnmpOid constructor replaces it with .0.
     */
    private SnmpOid getOidV2V3(Pdu trapPduV2V3)
    {
        return new SnmpOid(trapPduV2V3.getVal(1));
    }

    /**
     * Returns true only for an accepted noAuthNoPriv trap or a successful decrypt; any exception
     * is dumped and leaves isOk false.
     */
    private boolean decryptTrapV3(Msg trapMsgV3) {
        boolean isOk = false;
        try {

            Target target = getTarget(trapMsgV3);

            if (target == null) {
                trace(8,
                            String.format("Dropping a V3 trap from undiscovered device ip [%s]",
                                            trapMsgV3.getRecvAddress().getHostAddress()));
                return false;
            }

            // A noAuthNoPriv trap is accepted only when the device's Target has no authentication
            // password, null or empty.
            if (trapMsgV3.isNoAuthNoPrivV3()) {
                if ((target.getAuthPwd() == null) || (target.getAuthPwd().length() == 0)) {
                    return true;
                } else {
                    trace(8,
                                String.format("Dropping a noAuth V3 trap from device ip [%s] as this device only supports authenticated trap:\n",
                                                trapMsgV3.getRecvAddress().getHostAddress()));
                    return false;
                }
            }

            // Snmp.decrypt reports failure through the Msg's state, read back with isOk.
            Snmp.decrypt(target, trapMsgV3);
            isOk = trapMsgV3.isOk();
            if (!isOk) {
                trace(8,
                                String.format("Failed to decrypt a V3 trap from device ip [%s]",
                                                trapMsgV3.getRecvAddress().getHostAddress()));
            }

         } catch (java.lang.Exception e) {
             MsnmpUtil.logAndDump(e, "Exception raised when decrypting snmpv3 trap", trapMsgV3);
      }

      return isOk;
  }

  /**
   * Looks up the device by sender IP, then requires the Target's engine id to equal the one in the
   * trap's USM parameters; both ids are compared through their Arrays.toString text.
   */
  private Target getTarget(Msg trapMsgV3) {
        byte[] engineId = trapMsgV3.getUsmParams().getEngId();
        String engineStr = Arrays.toString(engineId);

        Target cacheTarget = m_snmpV3DeviceUtilImpl.createTargetFromDeviceIp(trapMsgV3.getRecvAddress().getHostAddress());

        if (cacheTarget != null) {
            // On a match the Target is recorded under the engine id text; on a mismatch null is
            // returned and the trap is dropped.
            if (Arrays.toString(cacheTarget.getEngId()).equals(engineStr)) {
                m_snmpV3DeviceUtilImpl.putTargetForEngineId(engineStr, cacheTarget);
            } else {
                cacheTarget = null;
                trace(8,
                            String.format("Error: device ip [%s] sent a V3 trap with engine id: %s - mismatched with the device engine id on PCM agent",
                                            trapMsgV3.getRecvAddress().getHostAddress(), engineStr));
            }
        }
        return cacheTarget;
    }

    // tracing and debugging
    private static void trace (int level, String msg)
    {
        // Without a tracer, messages go to standard output and stack traces to standard error.
        if (s_tracer != null)
            s_tracer.trace(level, msg);
        else
            System.out.println(msg);
    }


    private static void stackTrace (int severity, String msg, Exception e)
    {
        if (s_tracer != null)
            s_tracer.stackTrace(severity, msg, e);
        else
            e.printStackTrace();
    }


    /**
     * The tracer is captured once, when the class is first initialised.
     */
    private static Tracer     s_tracer = NioEventInputThread.getTracer();
    private static final boolean DEBUG = false;

}
