// Stand-in for the JCore host framework's local event server: listeners kept by category.
package com.hp.jcore.eventserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalEventServer {

    public synchronized void addListener(String category, LocalEventListener l) {
        CopyOnWriteArrayList<LocalEventListener> list = m_listeners.get(category);
        if (list == null) {
            list = new CopyOnWriteArrayList<LocalEventListener>();
            m_listeners.put(category, list);
        }
        list.addIfAbsent(l);
    }

    public void removeListener(String category, LocalEventListener l) {
        List<LocalEventListener> list = m_listeners.get(category);
        if (list != null) {
            list.remove(l);
        }
    }

    /**
     * Delivers the event to every listener of its category on the caller's thread.
     */
    public void postEvent(SEvent event) {
        List<LocalEventListener> list = m_listeners.get(event.getCategory());
        if (list == null) {
            return;
        }
        for (LocalEventListener l : list) {
            try {
                l.processEvent(event);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    private Map<String, CopyOnWriteArrayList<LocalEventListener>> m_listeners =
        new ConcurrentHashMap<String, CopyOnWriteArrayList<LocalEventListener>>();
}
