/*
 * Event-action filter that keeps per-event and per-host throttle intervals in the events database
 * and expires throttled events. Subclasses supply handle and eventThrottleComplete. Entries in the
 * shared m_eventMap are swept by timerFired, which the MultiTimer built in the constructor calls
 * with this filter as its listener. Each expired entry is removed and handed to the listener
 * stored in that ThrottleEvent. Calling stop ends the timer, and nothing here restarts it.
 */
package com.hp.nis.eventmgr.common;

import com.hp.jcore.util.MultiTimer;
import com.hp.jcore.util.PropertyDB;
import com.hp.jcore.util.TimerListener;
import com.hp.nis.eventmgr.server.common.EventActionInfo;
import com.hp.nis.eventmgr.server.common.EventActionMap;
import com.hp.nis.eventmgr.server.common.ThrottleEventActionInfo;
import com.hp.nis.util.common.eventmgr.ThrottleEvent;
import com.hp.nis.util.common.eventmgr.ThrottleListener;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractThrottleEventInfoFilter extends EventActionManager implements IEventInfoFilter,
        Comparable<IEventInfoFilter>, TimerListener, ThrottleListener
{
    /**
     * * Constructor for throttle event filter
     *
     * @param priority the priority of this filter
     * @param scanSpec the scan spec to use for adding files to the ignore list
     * @param dir the directory in which to look for event action files
     */
    public AbstractThrottleEventInfoFilter(int priority, String scanSpec, String dir)
    {
        // Takes the cleanup period from the static m_defaultThrottleCleanupInterval, so changing
        // that static before construction changes the period of every filter built later.
        this(m_defaultThrottleCleanupInterval, priority, scanSpec, dir);
    }

    /**
     * *
     * Constructor to set a cleanup period
     * @param cleanupPeriod
     * @param priority
     * @param scanSpec
     * @param dir
     */
    public AbstractThrottleEventInfoFilter(int cleanupPeriod, int priority, String scanSpec, String dir)
    {
        super(scanSpec, dir);
        m_priority = priority;
        _defaultCleanupPeriod = cleanupPeriod;
        
        // The map is created before the timer so that a timer callback never finds m_eventMap
        // null.
        m_eventMap = new HashMap<String, ThrottleEvent>();
        m_multiTimer = new MultiTimer(_defaultCleanupPeriod, this);
    }

    /*
     * (non-Javadoc)
     * @see com.hp.nis.eventmgr.common.IEventInfoFilter#handle(com.hp.nis.eventmgr.common.IEventInfo)
     */
    public abstract boolean handle(IEventInfo info);

    /*
     * (non-Javadoc)
     * @see com.hp.nis.util.common.eventmgr.ThrottleListener#eventThrottleComplete(com.hp.nis.util.common.eventmgr.ThrottleEvent)
     */
    public abstract void eventThrottleComplete(ThrottleEvent te);

    /* (non-Javadoc)
     * @see com.hp.nis.eventmgr.common.IEventInfoFilter#getPriority()
     */
    public int getPriority()
    {
        return m_priority;
    }

    /* (non-Javadoc)
     * @see com.hp.nis.eventmgr.common.IEventInfoFilter#setPriority(int)
     */
    public void setPriority(int priority)
    {
        m_priority = priority;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(IEventInfoFilter filter)
    {
        int otherPriority = filter.getPriority();
        // Orders higher priorities first: with this filter at 2 and the other at 5 the result is
        // 3, so this filter sorts after the one with priority 5.
        return otherPriority - m_priority;
    }

    public void notifyThrottleListeners(ThrottleEvent te)
    {
        // Notifies the listener carried by the event itself, which need not be this filter.
        te.getThrottleListener().eventThrottleComplete(te);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.hp.jcore.util.TimerListener#timerFired(java.util.EventObject)
     */
    public void timerFired(EventObject event)
    {
        ThrottleEvent te;
        long time = System.currentTimeMillis();
        synchronized (m_eventMap)
        {
            Iterator<ThrottleEvent> i = m_eventMap.values().iterator();
            while (i.hasNext())
            {
                te = i.next();
                // The interval is in minutes and the long literals keep the product in long
                // arithmetic: a start of 1,000,000 with interval 2 expires once time reaches
                // 1,120,000.
                if (time >= te.getStartTime() + (te.getInterval() * 60L * 1000L))
                {
                    // Removing through the iterator avoids a ConcurrentModificationException. The
                    // listener is then called while the map's lock is still held.
                    i.remove();
                    notifyThrottleListeners(te);
                }
            }
        }
    }

    /**
     * An event-level THROTTLE_INTERVAL wins over a host-specific one. An unknown ID returns 0, and
     * a host without its own entry gets DEFAULT_THROTTLE_PERIOD. This locks on the filter, not on
     * m_eventMap.
     */
    public synchronized int getThrottlePeriod(String host, String ID)
    {
        int period;
        PropertyDB db = getEventsDB().getSubkeyDB(ID);
        if (db == null)
        {
            trace(5, "Invalid EventID:" + ID);
            return 0;
        }
        // Look for an event instance
        if (db.existsName("THROTTLE_INTERVAL"))
        {
            period = db.getInteger(null, "THROTTLE_INTERVAL", EventActionMap.DEFAULT_THROTTLE_PERIOD);
        }
        else// Look for a host instance
        {
            // Uses the same getKey form of the host that createDB writes per source IP.
            PropertyDB device = db.getSubkeyDB(getKey(host));
            period = (device == null) ? EventActionMap.DEFAULT_THROTTLE_PERIOD : device.getInteger(null, "THROTTLE_INTERVAL", EventActionMap.DEFAULT_THROTTLE_PERIOD);
        }
        return period;
    }

    public PropertyDB getThrottledEvents()
    {
        return getEventsDB();
    }

    /**
     * Stop the cleanup timer
     */
    public void stop()
    {
        // Repeated calls do nothing once the timer has been stopped and cleared.
        if (m_multiTimer != null)
        {
            m_multiTimer.stop();
            m_multiTimer = null;
        }
    }
    
    
    /**
     * Create the names of the events to be masked
     *
     * @return name of db of events to be throttled
     */
    protected String getEventCategory()
    {
        return "ThrottledEvents";
    }        
    
    protected PropertyDB createDB(PropertyDB db, EventActionInfo info)
    {
        db = super.createDB(db, info);
        // The cast runs before the null check, so info must be a ThrottleEventActionInfo or a
        // ClassCastException is thrown.
        ThrottleEventActionInfo ti = (ThrottleEventActionInfo) info;
        if (db != null)
        {
            if (info.isAllIPs())
            {
                // Written at the top level, where getThrottlePeriod looks first, so it applies to
                // every host.
                db.setInteger(null, "THROTTLE_INTERVAL", ti.getThrottlePeriod());
            }
            else if (info.getSourceIPs() != null)
            {
                for (String s : info.getSourceIPs())
                {
                    db.setInteger(getKey(s), "THROTTLE_INTERVAL", ti.getThrottlePeriod());
                }
            }
        }
        return db;
    }
    

    protected static int m_defaultThrottleCleanupInterval = 60000;
    
    /**
     * timerFired iterates this map while holding its lock, so code that changes it from another
     * thread needs the same lock.
     */
    protected volatile Map<String, ThrottleEvent> m_eventMap;
    
    private int m_priority;
    private int _defaultCleanupPeriod;
    private MultiTimer m_multiTimer;

}
