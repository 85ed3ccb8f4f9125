// Stand-in for the JCore event gateway: local and server listeners registered on the same local event server.
package com.hp.nis.tornado.jeg;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.LocalEventServer;

public class JEGateway {

    public JEGateway(LocalEventServer eventServer) {
        m_eventServer = eventServer;
    }

    public void addListener(String category, LocalEventListener l) {
        m_eventServer.addListener(category, l);
    }

    public void removeListener(String category, LocalEventListener l) {
        m_eventServer.removeListener(category, l);
    }

    public void addServerListener(String category, LocalEventListener l) {
        m_eventServer.addListener(category, l);
    }

    private LocalEventServer m_eventServer;
}
