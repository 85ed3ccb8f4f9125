// Stand-in for the JCore host framework: loads the components, serves their interfaces, and shuts them down on quit.
package com.hp.jcore.framework;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.util.JarClassLoader;
import com.hp.nis.eventmgr.server.EventMgrServerStandIn;
import com.hp.nis.tornado.jeg.JEGateway;
import com.hp.nis.tornado.txport.agent.TornadoXportComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JCoreFramework {

    /** The working folder: the jcore.workingFolder system property, else the current folder. */
    public static String getWorkingFolder() {
        return new File(System.getProperty("jcore.workingFolder", ".")).getAbsolutePath();
    }

    public static synchronized JarClassLoader getJarLoader() {
        if (s_jarLoader == null) {
            s_jarLoader = new JarClassLoader(JCoreFramework.class.getClassLoader());
        }
        return s_jarLoader;
    }

    /**
     * Builds the host: event server, gateway, transport and the server stand-in; creates and
     * initializes each component named in args (EventMgrAgentComp when none); has the transport
     * post ready; then the server stand-in reads commands until quit or end of input.
     */
    public static void main(String[] args) throws Exception {
        List<String> classNames = new ArrayList<String>(Arrays.asList(args));
        if (classNames.isEmpty()) {
            classNames.add("com.hp.nis.eventmgr.agent.EventMgrAgentComp");
        }
        JCoreFramework host = new JCoreFramework();
        host.start(classNames);
        host.getTransport().setReady(true);
        host.m_server.runConsole(new BufferedReader(new InputStreamReader(System.in)));
        host.shutdown();
        System.exit(0);
    }

    public void start(List<String> classNames) throws Exception {
        LocalEventServer eventServer = new LocalEventServer();
        m_xport = new TornadoXportComponent(eventServer);
        m_mgr.addInterface("EVENT_SERVER", eventServer);
        m_mgr.addInterface("JCoreEventGateway", new JEGateway(eventServer));
        m_mgr.addInterface("TornadoXportComponent", m_xport);
        m_server = new EventMgrServerStandIn(m_xport, eventServer, getWorkingFolder());
        m_xport.setServer(m_server);
        for (String className : classNames) {
            ServerComponent comp = (ServerComponent) Class.forName(className).getDeclaredConstructor().newInstance();
            comp.initialize(new ComponentInfo(), m_mgr);
            m_mgr.addInterface(comp.getName(), comp);
            m_components.add(comp);
        }
    }

    public void shutdown() {
        for (ServerComponent comp : m_components) {
            comp.shutdown();
        }
    }

    public ComponentMgr getComponentMgr() {
        return m_mgr;
    }

    public TornadoXportComponent getTransport() {
        return m_xport;
    }

    public EventMgrServerStandIn getServer() {
        return m_server;
    }

    private static JarClassLoader s_jarLoader;
    private ComponentMgr m_mgr = new ComponentMgr();
    private TornadoXportComponent m_xport;
    private EventMgrServerStandIn m_server;
    private List<ServerComponent> m_components = new ArrayList<ServerComponent>();
}
