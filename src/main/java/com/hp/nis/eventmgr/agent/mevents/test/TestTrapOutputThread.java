/*
 * Traces SNMP traps: each event's PAYLOAD item is cast to SnmpMessage and routed by version number
 * to handleV1 for 0 or to handleV2V3 for 1 and 3. Both write the source, uptime, trap OID and each
 * varbind at level 8; other versions are skipped without a trace. Batches arrive from the
 * inherited output-thread loop, which runs handleEventsImpl under the buffer lock.
 */
package com.hp.nis.eventmgr.agent.mevents.test;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.mevents.AbstractEventOutputThread;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.agent.msnmp.SnmpMessage;
import com.hp.nis.eventmgr.common.EventInfoKeys;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.PduTrapV1;

import java.util.Collection;

public class TestTrapOutputThread extends AbstractEventOutputThread {

    ///////////////////////////////////////////////////////////////////////////
    //// static tracing methods
    ///////////////////////////////////////////////////////////////////////////
    private static Tracer s_tracer;
    static {
        //// initialize tracing
        //// trigger static init sequence to initialize tracer to `s_tracer`
        NioEventInputThread.getInstance();
        s_tracer = NioEventInputThread.getTracer();
    }

    public TestTrapOutputThread() {
        super();
    }

    ///////////////////////////////////////////////////////////////////////////
    // // impl methods /////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    @Override
    protected void handleEventsImpl(Collection<IEventInfo> events) {
        for (IEventInfo event : events) {
            // A payload that is not an SnmpMessage throws ClassCastException, and a null one
            // throws NullPointerException at getVersion; either reaches the base run loop, which
            // logs it and retries the uncleared batch.
            SnmpMessage snmpMessage = (SnmpMessage)
                    event.getItem(EventInfoKeys.PAYLOAD);
            // The values match the SNMP message version field, where 0 is v1, 1 is v2c and 3 is
            // v3.
            switch (snmpMessage.getVersion()) {
                case 0:
                    handleV1(snmpMessage.getTrapMsg(),
                            snmpMessage.getTrapPduV1());
                    break;
                case 1:
                case 3:
                    handleV2V3(snmpMessage.getTrapMsg(),
                            snmpMessage.getTrapPduV2V3());
                    break;
                default:
                    break;
            }
        }
    }

    private void handleV1(Msg trapMsg, PduTrapV1 trapPduV1) {
        trace(8,"received V1 trap:");
        trace(8,"    source:    " + trapPduV1.getAgentAddr());
        trace(8,"    uptime:    " + trapPduV1.getTimeTicksString());
        // Generic id 6 is enterpriseSpecific in SNMPv1, so the OID is built as enterprise, ".0.",
        // specific id: enterprise E with specific id 5 prints E.0.5; other ids print the
        // enterprise and the generic name instead.
        if (trapPduV1.getGenTrapId() == 6) {
            trace(8,"    oid: " + trapPduV1.getEntOid() + ".0." +
                    trapPduV1.getSpecTrapId());
        } else {
            trace(8,"    oid: enterprise: " + trapPduV1.getEntOid() +
                    " generic: " + trapPduV1.getGenTrapIdName());
        }
        // V1 carries uptime and the trap identity in PDU header fields, so every varbind from
        // index 0 is listed.
        for (int ii = 0; ii < trapPduV1.getNumVBs(); ii++) {
            trace(8,"        varbind:    " + Integer.toString(ii));
            trace(8,"        oid:        " + trapPduV1.getOid(
                    ii).asStringValue());
            trace(8,"        value:      " + trapPduV1.getVal(
                    ii).asStringValue());
        }
    }

    private void handleV2V3(Msg trapMsg, Pdu trapPduV2V3) {
        trace(8,"received V2V3 trap:");
        // Unlike v1, the source is the address the message arrived from, not a PDU field.
        trace(8,"    source:    " + trapMsg.getRecvAddress().getHostAddress());
        trace(8,"    uptime:    " + trapPduV2V3.getVal(0).asStringValue());
        trace(8,"    oid:       " + trapPduV2V3.getVal(1).asStringValue());
        // In v2/v3 trap PDUs varbinds 0 and 1 hold sysUpTime and snmpTrapOID, already printed
        // above, so listing starts at 2 and renumbers from 0: a PDU with 4 varbinds prints two,
        // labeled 0 and 1.
        for (int ii = 2; ii < trapPduV2V3.getNumVBs(); ii++) {
            trace(8,"        varbind:    " + Integer.toString(ii - 2));
            trace(8,"        oid:        " + trapPduV2V3.getOid(
                    ii).asStringValue());
            trace(8,"        value:      " + trapPduV2V3.getVal(
                    ii).asStringValue());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // // PRIVATE UTILITIES /////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    private static void trace(int level, String msg) {
        if (s_tracer != null) {
            s_tracer.trace(level, msg);
        } else {
            //// fallback to default output
            System.out.println(msg);
        }
    }

    private static void stackTrace(int level, String msg, Exception e) {
        if (s_tracer != null) {
            s_tracer.stackTrace(level, msg, e);
        } else {
            //// fallback to default output
            e.printStackTrace();
        }
    }
}
