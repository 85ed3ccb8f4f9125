package com.hp.nis.eventmgr.common;

public abstract  class AbstractIgnoreEventInfoFilter extends EventActionManager implements IEventInfoFilter,
    Comparable<IEventInfoFilter>
{
    /**
     * Constructor for ignore event filter
     * @param priority the priority of this filter
     * @param scanSpec the scan spec to use for adding files to the ignore list
     * @param dir the directory in which to look for event action files
     */
    public AbstractIgnoreEventInfoFilter(int priority, String scanSpec, String dir)
    {
        super(scanSpec, dir);
        m_priority = priority;
    }

    protected String getEventCategory()
    {
        // Category name this filter reports as the one its entries belong to.
        return "IgnoredEvents";
    }

    /**
     * Handle the given event in the filter chain
     * @param eventInfo the event info object passed through the filter chain
     * @see com.hp.nis.eventmgr.common.IEventInfoFilter#handle(IEventInfo)
     */
    public abstract boolean handle(IEventInfo eventInfo);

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
        int otherPriority = filter.getPriority ();
        // Sorts higher priority first. With this filter at 10 and the other at 3, the result is 3
        // - 10 = -7, so this filter comes first.
        return otherPriority - m_priority;
    }

    private int m_priority;

}
