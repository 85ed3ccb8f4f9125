// Stand-in for the agent-server transport: one JVM, messages handed between the agent's listeners and the server stand-in.
package com.hp.nis.tornado.txport.agent;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.tornado.txport.DispatcherIF;
import com.hp.nis.tornado.txport.Msg;
import com.hp.nis.tornado.txport.MsgListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TornadoXportComponent implements TornadoXportComponentIF, DispatcherIF {

    /** The addresses come from config/transport.prp (AGENT_ADDR, SERVER_ADDR). */
    public static String getAgentAddr() {
        return getSettings().getString(null, "AGENT_ADDR", "1:agent");
    }

    public static String getServerAddr() {
        return getSettings().getString(null, "SERVER_ADDR", "0:server");
    }

    public TornadoXportComponent(LocalEventServer eventServer) {
        m_eventServer = eventServer;
    }

    /** The server side receives every message the agent posts. */
    public void setServer(MsgListener server) {
        m_server = server;
    }

    /** Posts MsgXportStatus 1 (ready) or 2 (disconnected) as the real transport does. */
    public void setReady(boolean ready) {
        m_ready = ready;
        m_eventServer.postEvent(new SEvent("MsgXportStatus", ready ? 1L : 2L, null));
    }

    public DispatcherIF getDispatcherIF() {
        return this;
    }

    public long getServerTime() {
        return System.currentTimeMillis();
    }

    public void subscribe(String category, MsgListener l) {
        m_subscribers.put(category, l);
    }

    public void postMsg(Msg msg) throws Exception {
        if (!m_ready || m_server == null) {
            throw new IOException("transport is down");
        }
        m_server.processMsg(msg);
    }

    /** Hands a server message to the agent listener of its category, on the transport's own thread. */
    public void deliver(final Msg msg) {
        m_delivery.execute(new Runnable() {
            public void run() {
                MsgListener l = m_subscribers.get(msg.getCategory());
                if (l == null) {
                    System.out.println("transport: no listener for category " + msg.getCategory());
                } else {
                    l.processMsg(msg);
                }
            }
        });
    }

    private static synchronized PropertyDB getSettings() {
        if (s_settings == null) {
            try {
                s_settings = new PropertyDB(new File(JCoreFramework.getWorkingFolder(), "config/transport.prp"));
            } catch (Exception ex) {
                System.err.println("transport: " + ex);
                s_settings = new PropertyDB("transport");
            }
        }
        return s_settings;
    }

    private static PropertyDB s_settings;
    private LocalEventServer m_eventServer;
    private volatile MsgListener m_server;
    private volatile boolean m_ready;
    private Map<String, MsgListener> m_subscribers = new ConcurrentHashMap<String, MsgListener>();
    private ExecutorService m_delivery = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TransportDelivery");
            t.setDaemon(true);
            return t;
        }
    });
}
