// Stand-in for the event manager server: answers the agent, records the events it receives, takes commands on a console.
package com.hp.nis.eventmgr.server;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.eventmgr.common.EventFlowControlMsg;
import com.hp.nis.eventmgr.common.EventMgrConstants;
import com.hp.nis.eventmgr.common.EventMgrDecoderProperties;
import com.hp.nis.eventmgr.common.EventMgrPayload;
import com.hp.nis.eventmgr.server.common.EventActionInfo;
import com.hp.nis.eventmgr.server.common.EventActionMap;
import com.hp.nis.eventmgr.server.common.ThrottleEventActionInfo;
import com.hp.nis.eventmgr.common.EventActionManager;
import com.hp.nis.tornado.txport.DAddr;
import com.hp.nis.tornado.txport.Msg;
import com.hp.nis.tornado.txport.MsgListener;
import com.hp.nis.tornado.txport.agent.TornadoXportComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Every event received is appended to data/server/events.log as one line: the transport
 * category, then the event's fields with " | " for the field delimiter \u0002.
 */
public class EventMgrServerStandIn implements MsgListener {

    public static final String HELP =
        "commands:\n"
        + "  request N                                    type 1: ask the agent for N network events\n"
        + "  flow NETWORK_EVENT|SYSLOG_EVENT on|off [RATE_MS MAX_SIZE]   type 20 flow control\n"
        + "  sevent CATEGORY ID [TEXT]                    type 30: post a JCore event on the agent\n"
        + "  ignore|throttle set|merge|setall EVENT_ID all|IP[,IP] [PERIOD_MIN], ignore|throttle remove EVENT_ID\n"
        + "                                               IgnoredEvents / ThrottledEvents configuration\n"
        + "  down | up                                    transport down (MsgXportStatus 2) or up (1)\n"
        + "  quit                                         shut the components down and exit";

    public EventMgrServerStandIn(TornadoXportComponent xport, LocalEventServer eventServer, String workingFolder) {
        m_xport = xport;
        m_eventServer = eventServer;
        m_workingFolder = workingFolder;
        m_agentAddr = new DAddr(TornadoXportComponent.getAgentAddr());
        m_serverAddr = new DAddr(TornadoXportComponent.getServerAddr());
        m_record = new File(workingFolder, "data/server/events.log");
        m_record.getParentFile().mkdirs();
    }

    public File getRecordFile() {
        return m_record;
    }

    /** Messages the agent posts: the decoder properties request and event batches. */
    public void processMsg(Msg msg) {
        long type = msg.getDataLong();
        if (type == EventMgrConstants.AGENT_REQUEST_DECODER_PROPERTIES) {
            System.out.println("server: agent " + msg.getSrc() + " asks for decoder properties");
            send(EventMgrConstants.SDA_CATEGORY, type, loadDecoderProperties());
        } else if (type >= EventMgrConstants.AGENT_SEND_NETWORK_EVENT_INFO && type <= EventMgrConstants.AGENT_SEND_IDM_EVENT_INFO) {
            record(new EventMgrPayload(msg.getSrc(), msg.getCategory(), type, msg.getPayload()));
        } else {
            System.out.println("server: message of type " + type + " in " + msg.getCategory());
        }
    }

    private synchronized void record(EventMgrPayload payload) {
        try {
            PrintWriter out = new PrintWriter(new FileWriter(m_record, true));
            try {
                for (Object event : (Object[]) payload.getPayload()) {
                    out.println(payload.getCategory() + " | "
                                + event.toString().replace("\u0001", "").replace("\u0002", " | ").replace("\n", "\\n"));
                }
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        System.out.println("server: received " + payload.getNumEvents() + " event(s) <" + payload.getCategory()
                           + "> from agent " + payload.getAgentAddr().getDomainIndex());
    }

    /** Fills each setter of EventMgrDecoderProperties named in config/EventMgrServer/decoder.prp. */
    EventMgrDecoderProperties loadDecoderProperties() {
        EventMgrDecoderProperties props = new EventMgrDecoderProperties();
        try {
            PropertyDB db = new PropertyDB(new File(m_workingFolder, "config/EventMgrServer/decoder.prp"));
            for (Method m : EventMgrDecoderProperties.class.getMethods()) {
                String value = m.getName().startsWith("set") ? db.getString(null, m.getName().substring(3)) : null;
                if (value == null || m.getParameterCount() != 1) {
                    continue;
                }
                Class<?> type = m.getParameterTypes()[0];
                if (type == int.class) {
                    m.invoke(props, Integer.parseInt(value));
                } else if (type == long.class) {
                    m.invoke(props, Long.parseLong(value));
                } else if (type == boolean.class) {
                    m.invoke(props, Boolean.parseBoolean(value));
                } else if (type == int[].class) {
                    String[] parts = value.split(",");
                    int[] ports = new int[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        ports[i] = Integer.parseInt(parts[i].trim());
                    }
                    m.invoke(props, (Object) ports);
                } else {
                    m.invoke(props, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return props;
    }

    /** Reads commands until quit or end of input. */
    public void runConsole(BufferedReader in) throws IOException {
        System.out.println(HELP);
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            try {
                command(line.trim().split("\\s+"));
            } catch (RuntimeException ex) {
                System.out.println("server: bad command (" + ex + ")\n" + HELP);
            }
        }
    }

    public void command(String[] w) {
        if (w[0].equals("")) {
            return;
        } else if (w[0].equals("request")) {
            send(EventMgrConstants.SDA_CATEGORY, EventMgrConstants.MSG_REQUEST_NETWORK_EVENTS, new Object[] {Integer.valueOf(w[1])});
        } else if (w[0].equals("flow")) {
            EventFlowControlMsg flow = new EventFlowControlMsg(w[2].equals("on"));
            if (w.length > 4) {
                flow = new EventFlowControlMsg(Integer.parseInt(w[3]), Integer.parseInt(w[4]), w[2].equals("on"));
            }
            send(EventMgrConstants.SDA_CATEGORY + "-" + w[1], EventMgrConstants.SERVER_SEND_NETWORK_EVENT_TALLY, flow);
        } else if (w[0].equals("sevent")) {
            String text = (w.length > 3) ? String.join(" ", Arrays.copyOfRange(w, 3, w.length)) : null;
            send(EventMgrConstants.SDA_CATEGORY, EventMgrConstants.SERVER_SEND_SEVENT, new SEvent(w[1], Long.parseLong(w[2]), text));
        } else if (w[0].equals("ignore") || w[0].equals("throttle")) {
            // a removal names the event ids alone (the filters read each entry's string)
            long action = action(w[1]);
            m_eventServer.postEvent(new SEvent(w[0].equals("ignore") ? EventActionMap.IGNORED_CATEGORY : EventActionMap.THROTTLED_CATEGORY,
                                               action, (action == EventActionMap.REMOVE_ACTION) ? Collections.singletonList(eventId(w[2])) : actionInfos(w)));
        } else if (w[0].equals("down") || w[0].equals("up")) {
            m_xport.setReady(w[0].equals("up"));
        } else {
            System.out.println(HELP);
        }
    }

    private long action(String name) {
        if (name.equals("set")) {
            return EventActionMap.SET_ACTION;
        } else if (name.equals("merge")) {
            return EventActionMap.MERGE_ACTION;
        } else if (name.equals("remove")) {
            return EventActionMap.REMOVE_ACTION;
        } else if (name.equals("setall")) {
            return EventActionMap.SET_ALL_ACTION;
        }
        throw new IllegalArgumentException(name);
    }

    /** One action info for the event id; sources are keyed by the agent id as the filters look them up. */
    private Collection<EventActionInfo> actionInfos(String[] w) {
        String eventId = eventId(w[2]);
        boolean all = w[3].equals("all");
        String[] sources = w[3].split(",");
        for (int i = 0; i < sources.length; i++) {
            sources[i] = EventActionManager.getSourceKey(sources[i], m_agentAddr.getDomainIndex());
        }
        Collection<EventActionInfo> infos = new ArrayList<EventActionInfo>();
        if (w[0].equals("throttle")) {
            int period = (w.length > 4) ? Integer.parseInt(w[4]) : EventActionMap.DEFAULT_THROTTLE_PERIOD;
            infos.add(all ? new ThrottleEventActionInfo(eventId, true, period) : new ThrottleEventActionInfo(eventId, sources, period));
        } else {
            infos.add(all ? new EventActionInfo(eventId, true) : new EventActionInfo(eventId, sources));
        }
        return infos;
    }

    private static String eventId(String oid) {
        return oid.startsWith(".") ? oid.substring(1) : oid;
    }

    private void send(String category, long type, Object payload) {
        m_xport.deliver(new Msg(m_serverAddr, m_agentAddr, category, type, payload));
    }

    private TornadoXportComponent m_xport;
    private LocalEventServer m_eventServer;
    private String m_workingFolder;
    private DAddr m_agentAddr;
    private DAddr m_serverAddr;
    private File m_record;
}
