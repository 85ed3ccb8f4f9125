// Stand-in for the JCore host framework's blocking object queue.
package com.hp.jcore.util;

import java.util.concurrent.LinkedBlockingQueue;

public class ObjectQueue {

    public int getSize() {
        return m_queue.size();
    }

    public void postObject(Object o) {
        m_queue.add(o);
    }

    public Object waitForObject() throws InterruptedException {
        return m_queue.take();
    }

    private LinkedBlockingQueue<Object> m_queue = new LinkedBlockingQueue<Object>();
}
