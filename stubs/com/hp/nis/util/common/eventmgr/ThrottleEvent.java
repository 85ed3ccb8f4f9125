// Stand-in for the shared record of one throttled event: count, start time, interval, host and payload.
package com.hp.nis.util.common.eventmgr;

public class ThrottleEvent {

    public int getEventCount() {
        return m_eventCount;
    }

    public void setEventCount(int count) {
        m_eventCount = count;
    }

    public long getStartTime() {
        return m_startTime;
    }

    public void setStartTime(long time) {
        m_startTime = time;
    }

    public int getInterval() {
        return m_interval;
    }

    public void setInterval(int interval) {
        m_interval = interval;
    }

    public void setHost(String host) {
        m_host = host;
    }

    public Object getPayload() {
        return m_payload;
    }

    public void setPayload(Object payload) {
        m_payload = payload;
    }

    public ThrottleListener getThrottleListener() {
        return m_listener;
    }

    public void setThrottleListener(ThrottleListener listener) {
        m_listener = listener;
    }

    private int m_eventCount;
    private long m_startTime;
    private int m_interval;
    private String m_host;
    private Object m_payload;
    private ThrottleListener m_listener;
}
