// Stand-in for the JCore host framework's hashtable whose entries expire after a timeout (ms).
package com.hp.jcore.util;

import java.util.Hashtable;

public class AgingHashtable extends Hashtable<Object, Object> {

    public AgingHashtable(long timeout) {
        m_timeout = timeout;
    }

    public synchronized Object get(Object key) {
        Long born = m_born.get(key);
        if (born != null && System.currentTimeMillis() - born > m_timeout) {
            remove(key);
            m_born.remove(key);
        }
        return super.get(key);
    }

    public synchronized Object put(Object key, Object value) {
        m_born.put(key, System.currentTimeMillis());
        return super.put(key, value);
    }

    public synchronized void clear() {
        super.clear();
        if (m_born != null) {
            m_born.clear();
        }
    }

    private long m_timeout;
    private Hashtable<Object, Long> m_born = new Hashtable<Object, Long>();
}
