// Stand-in for the transport's address: "DOMAIN:name", the domain index being the agent id.
package com.hp.nis.tornado.txport;

import java.io.Serializable;

public class DAddr implements Serializable {

    public DAddr(String addr) {
        m_addr = addr;
    }

    public long getDomainIndex() {
        int idx = m_addr.indexOf(':');
        return Long.parseLong((idx < 0) ? m_addr : m_addr.substring(0, idx));
    }

    public String toString() {
        return m_addr;
    }

    private String m_addr;
}
