// Stand-in for the JCore host framework's local event (category, id, payload).
package com.hp.jcore.eventserver;

public class SEvent {

    public SEvent(String category, long id, Object payload) {
        m_category = category;
        m_id = id;
        m_payload = payload;
    }

    public String getCategory() {
        return m_category;
    }

    public long getID() {
        return m_id;
    }

    public Object getPayload() {
        return m_payload;
    }

    private String m_category;
    private long m_id;
    private Object m_payload;
}
