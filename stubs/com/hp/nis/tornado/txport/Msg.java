// Stand-in for the agent-server transport's message (category, long data type, payload).
package com.hp.nis.tornado.txport;

public class Msg {

    public Msg(DAddr src, DAddr dst, String category, long dataType, Object payload) {
        m_src = src;
        m_dst = dst;
        m_category = category;
        m_dataType = dataType;
        m_payload = payload;
    }

    public DAddr getSrc() {
        return m_src;
    }

    public String getCategory() {
        return m_category;
    }

    public long getDataLong() {
        return m_dataType;
    }

    public Object getPayload() {
        return m_payload;
    }

    private DAddr m_src;
    private DAddr m_dst;
    private String m_category;
    private long m_dataType;
    private Object m_payload;
}
