/*
 * Turns an incoming SNMP message into an SnmpEventInfo for the agent, and offers static trace
 * helpers. handleMessage fills in ids and fixed defaults first, then lets the message's
 * SnmpEventProperties override category, entity and sub-entities wherever they give values. The
 * trace helpers write through the tracer taken from NioEventInputThread when the class loads, or
 * to standard output when that tracer is null.
 */
package com.hp.nis.eventmgr.agent.common;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.agent.msnmp.DiscoveryUtil;
import com.hp.nis.eventmgr.agent.msnmp.SnmpEventProperties;
import com.hp.nis.eventmgr.agent.msnmp.SnmpMessage;
import com.hp.nis.eventmgr.common.IEventDriver;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.util.common.eventmgr.EventCategoriesEnum;
import com.hp.nis.util.common.eventmgr.EventEntityEnum;

import java.util.Calendar;

/**
 * AbstractSnmpDriver class abstracts the agent's {@link IEventDriver} for handling snmp messages.
 *
 */
public abstract class AbstractSnmpDriver implements IEventDriver<IEventMessage> {
    /**
     * Creates an IEventInfo object from the event message
     *
     * @param eventMessage SnmpMessage associated with the event.
     *
     * @return IEventInfo The generated SnmpEventInfo object.
     */
    public IEventInfo handleMessage(IEventMessage eventMessage) {
        // The cast means any message that is not an SnmpMessage fails here with a
        // ClassCastException.
        SnmpMessage snmpMessage = (SnmpMessage)eventMessage;
        SnmpEventInfo snmpEventInfo = new SnmpEventInfo();
        // Each event takes its network event id from the shared NioEventInputThread instance.
        long networkEventId = NioEventInputThread.getInstance().getNetworkEventId();
        snmpEventInfo.setNetworkEventId(networkEventId);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        snmpEventInfo.setAgentId(snmpMessage.getAgentId());
        snmpEventInfo.setEventId(snmpMessage.getOid());
        // Defaults are category GENERAL, type 1 and entity DEVICE; they stay in place when the
        // message carries no event properties, in which case severity and sub-entities are not set
        // at all.
        snmpEventInfo.setCategories(EventCategoriesEnum.GENERAL);
        snmpEventInfo.setType(1);
        snmpEventInfo.setSource(snmpMessage.getSource());
        snmpEventInfo.setGeneratingEntity(EventEntityEnum.DEVICE);
        SnmpEventProperties eventProperties = (SnmpEventProperties)snmpMessage.getEventProperties();
        String value;
        if(eventProperties != null) {
            value = eventProperties.getCategory();
            if(value != null) {
                snmpEventInfo.setCategories(value);
            }
            snmpEventInfo.setSeverity(eventProperties.getSeverity(snmpMessage));
            value = eventProperties.getEntity();
            if(value != null) {
                snmpEventInfo.setGeneratingEntity(value);
            }
            value = eventProperties.getSubEntity1();
            if(value != null) {
                snmpEventInfo.setGeneratingSubEntity1(value);
            } else {
                // Without a configured sub-entity the value is derived from the source and
                // narrowed to a byte, which keeps only the low eight bits, so a computed 300 would
                // be stored as 44.
                snmpEventInfo.setGeneratingSubEntity1((byte)DiscoveryUtil.computeSubEntity1(snmpMessage.getSource()));
            }
            value = eventProperties.getSubEntity2();
            if(value != null) {
                snmpEventInfo.setGeneratingSubEntity2(value);
            } else {
                snmpEventInfo.setGeneratingSubEntity2((byte)DiscoveryUtil.computeSubEntity2(snmpMessage.getSource()));
            }
            // Sub-entity 3 has no derived fallback; it is set only when the properties supply it.
            value = eventProperties.getSubEntity3();
            if(value != null) {
                snmpEventInfo.setGeneratingSubEntity3(value);
            }
        }
        return snmpEventInfo;
    }

    /**
     * Falls back to standard output when no tracer was available, and the level is then ignored.
     */
    public static void trace(int level, String msg) {
        if (s_tracer != null){
            s_tracer.trace(level, msg);
        }else{
            System.out.println( msg );
        }
    }

    public static void stackTrace(int level, String msg, Exception e) {
        if (s_tracer != null){
            s_tracer.stackTrace(level, msg, e);
        }else{
            e.printStackTrace();
        }
    }

    private static Tracer s_tracer = NioEventInputThread.getTracer();


}
