package com.hp.nis.eventmgr.agent.common;

import com.hp.nis.eventmgr.common.EventInfo;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventInfoFilter;
import com.hp.nis.eventmgr.common.IEventInfoListener;

/**
 * This interface is used by the sub componments of Event Agent to add network event filters and listeners.
 * The concrete implemenation of this interface <Code>EventMgrAgentComp</Code> has the implementation for this interface.
 */
public interface EventMgrAgentIF {
    /**
     * The unique name of the component declared in the manifest file. All implementations of this component will
     * also refer the component using the same name (hard-coded or using other means).
     */
    public static final String NAME = "EventMgrAgentComp";

    /**
     * Add an {@link IEventInfoFilter} to the network event.
     *
     * @param filter
     */
    public void addNetworkEventFilter(IEventInfoFilter filter);

    /**
     * Remove an {@link IEventInfoFilter} from the network event.
     *
     * @param filter
     */
    public void removeNetworkEventFilter(IEventInfoFilter filter);

    /**
     * Add an {@link IEventInfoListener} to the network event.
     *
     * @param listener
     */
    void addNetworkEventListener(IEventInfoListener<EventInfo> listener);

    /**
     * Remove an {@link IEventInfoListener} from the network event.
     *
     * @param listener
     */
    void removeNetworkEventListener(IEventInfoListener<EventInfo> listener);

    /**
     * Add an {@link IEventInfo} to the network event.
     *
     * @param info
     * @return true the internal add was successful
     *         false the internal add was unsuccessful
     */
    boolean addEventInfo(IEventInfo info);

    /**
     * Add an {@link IEventInfo} along with boolean to the network event.
     *
     * @param info
     * @param batch boolean
     * @return true the internal add with boolean was successful
     *         false the internal add with boolean was unsuccessful
     */
    boolean addEventInfo(IEventInfo info, boolean batch);

    /**
     * Add a qualified {@link IEventInfo} to the network event.
     *
     * @param info
     * @return true the internal add was successful
     *         false the internal add was unsuccessful
     */
    boolean addQualifiedEventInfo(IEventInfo info);

    /**
     * Add a qualified {@link IEventInfo} and boolean to the network event.
     *
     * @param info
     * @param batch boolean
     * @return true the internal add was successful
     *         false the internal add was unsuccessful
     */
    boolean addQualifiedEventInfo(IEventInfo info, boolean batch);

    /**
     * Runs the event through filters added with addNetworkEventFilter. Filters in this package
     * return true from handle when the event is to be dropped, including for null input, and false
     * when it should go on.
     */
    boolean processNetworkEventFilters(EventInfo eventInfo);

    /**
     * Delivers the event to listeners added with addNetworkEventListener. Unlike the filter call,
     * it returns no result.
     */
    void processNetworkEventListeners(EventInfo eventInfo);
}
