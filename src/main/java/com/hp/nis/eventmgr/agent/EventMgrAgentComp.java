/*
 * Runs the agent side of event management as a server component: initialize hooks into the
 * framework, and a transport-ready status event triggers initializeDispatcher, which subscribes an
 * EventMgrAgent and asks for decoder properties. initializeEventProcessor uses those properties to
 * build a bounded pre-filter queue, two filters, network and optional syslog transporters, an
 * input thread, an application-event listener and a rate sampler, and sets
 * m_bEventProcessorCreated last so the add methods refuse work until everything exists. Events
 * added through addEventInfo pass through the queue to FilterEventInfoOutputThread, which runs the
 * filters and listeners and hands surviving events to the network transporter.
 * addQualifiedEventInfo skips that queue, and syslog events go straight to their own transporter.
 * A timer-driven sampler compares event rates with thresholds, raises one notification per
 * exceedance, and switches transporter sleep times between default and violation values.
 */
package com.hp.nis.eventmgr.agent;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ComponentInfo;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.framework.ServerComponent;
import com.hp.jcore.logger.LocalLoggerService;
import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.MultiTimer;
import com.hp.jcore.util.PropertyDB;
import com.hp.jcore.util.TimerListener;
import com.hp.nis.eventmgr.agent.common.DefaultThrottleEventInfoFilter;
import com.hp.nis.eventmgr.agent.common.EventMgrAgentIF;
import com.hp.nis.eventmgr.agent.common.IEventOutputThread;
import com.hp.nis.eventmgr.agent.common.IgnoreEventInfoFilter;
import com.hp.nis.eventmgr.agent.mappevent.AppEventPropertiesLoader;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.AppEventInfo;
import com.hp.nis.eventmgr.common.AppEventProperties;
import com.hp.nis.eventmgr.common.EventInfo;
import com.hp.nis.eventmgr.common.EventInfoKeys;
import com.hp.nis.eventmgr.common.EventListenerTypeEnum;
import com.hp.nis.eventmgr.common.EventMgrConstants;
import com.hp.nis.eventmgr.common.EventMgrDecoderProperties;
import com.hp.nis.eventmgr.common.EventRateSample;
import com.hp.nis.eventmgr.common.IEventDriver;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventInfoFilter;
import com.hp.nis.eventmgr.common.IEventInfoListener;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.eventmgr.common.JCEMessage;
import com.hp.nis.tornado.jeg.JEGateway;
import com.hp.nis.tornado.txport.DispatcherIF;
import com.hp.nis.tornado.txport.agent.TornadoXportComponentIF;
import com.hp.nis.util.common.eventmgr.EventCategoriesEnum;
import com.hp.nis.util.common.eventmgr.EventSubEntity1Enum;
import com.hp.nis.util.common.eventmgr.SeverityEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class EventMgrAgentComp extends ServerComponent implements EventMgrAgentIF {

    public static final String TRACER_NAME = "EventMgrAgent";
    /**
     * Assigned only at the end of initialize, so getInstance returns null until a component has
     * been initialized.
     */
    public static EventMgrAgentComp s_instance = null;
    
    public EventMgrAgentComp() {
        super();

        // The bundle lands in a static field, so every construction replaces the shared copy;
        // ResourceBundle.getBundle throws MissingResourceException if the bundle cannot be found.
        s_appRes =
            ResourceBundle.getBundle("com.hp.nis.eventmgr.agent.resource.eventmgragent");

    }

    public String getName() {
        return "EventMgrAgentComp";
    }

    public static EventMgrAgentComp getInstance() {
        return s_instance;
    }

    public Tracer getTracer() {
        return m_tracer;
    }
    
    /**
     * Besides tracing, this stores the framework handles in static fields and registers for
     * transport status; the event pipeline is not built here but later, driven by StartupListener
     * and initializeEventProcessor.
     */
    public void initialize(ComponentInfo info, ComponentMgr mgr) {
        super.initialize(info, mgr);
        LocalLoggerService lls = LocalLoggerService.getLocalLoggerService(mgr);	
        // The tracer is created only once, so a repeated initialize keeps the existing tracer
        // instead of replacing it.
        if (m_tracer == null) {
            m_tracer =
                    lls.getTracer(TRACER_NAME, TRACER_NAME,
                            "EventMgrAgentComp");
        }

        m_tracer.trace(8, "Executing initialize() ...");

        m_mgr = mgr;
        // m_evSvr is static and shared with getEventServer, so the most recently initialized
        // instance decides what every caller sees.
        m_evSvr = (LocalEventServer) mgr.getInterface("EVENT_SERVER");
        JEGateway jeg = (JEGateway)mgr.getInterface("JCoreEventGateway");
        if (jeg!=null) {
            m_jeg = jeg;
            // Within this class, StartupListener is the only caller of initializeDispatcher, so
            // without the gateway the dispatcher and everything that depends on it are never built
            // from here.
            m_jeg.addListener("MsgXportStatus", new StartupListener());
        } else {
            trace(5, "Failed to get JEGateway interface.");
        }
        // Set last so getInstance never hands out a component whose tracer and manager handles are
        // still unset.
        s_instance = this;
        
    }

    /**
     * synchronized together with m_bDispatcherCreated makes this idempotent: repeated
     * transport-ready events return early once a dispatcher has been built.
     */
    public synchronized void initializeDispatcher() {
        trace(8, "m_bDispatcherCreated="
                        + m_bDispatcherCreated);
        if (m_bDispatcherCreated) {
            return;
        }
        try {
            TornadoXportComponentIF tornadoXportComponentIF =
                    (TornadoXportComponentIF) m_mgr.getInterface(
                            "TornadoXportComponent");

            DispatcherIF pbd = tornadoXportComponentIF.getDispatcherIF();

            EventMgrAgent.setTracer(m_tracer);
            m_eventAgent =
                    new EventMgrAgent(pbd);

            // Subscribing the agent to SDA_CATEGORY lets it receive messages in that category from
            // the dispatcher; it must come before the request below so no reply in that category
            // can arrive before the subscription exists.
            pbd.subscribe(EventMgrConstants.SDA_CATEGORY,
                               m_eventAgent);
            // Decoder properties are requested only while the event processor is absent, so a
            // reconnect after the processor exists does not trigger a second request.
            if (!m_bEventProcessorCreated) {
                m_eventAgent.sendRequestDecoderProperties();
            }

            // Set only after every step succeeded; an exception leaves the flag false, so the next
            // transport-ready event retries the whole setup.
            m_bDispatcherCreated = true;
        } catch (Exception e) {
            stackTrace(1,
                            "initializeDispatcher got exception",
                            e);
        }
    }

    /**
     * Must run after initializeDispatcher, because it reads m_eventAgent for the agent id; if that
     * is still null the exception is caught below and the flag stays false.
     */
    public synchronized void initializeEventProcessor(EventMgrDecoderProperties eventMgrDecoderProperties) {
        trace(8, "m_bEventProcessorCreated="
                        + m_bEventProcessorCreated);
        if (m_bEventProcessorCreated) {
            return;
        }

        try {
            
            // A null argument returns without setting m_bEventProcessorCreated, so a later call
            // with real properties can still build the processor.
            if (eventMgrDecoderProperties == null) {
                trace(1,
                                "initializeEventProcessor failed to get decoder properties from server. Stopped.");
                return;
            }
            
            m_rmonMapper = new RmonOidMapper();

            int networkEventQueueSize = eventMgrDecoderProperties.getEventInfoQueueSize();
            // The capacity bounds how many events wait for filtering; LinkedBlockingQueue rejects
            // a capacity of zero or less with IllegalArgumentException, which the catch below
            // turns into a trace.
            m_eventInfoQueue =
                    new LinkedBlockingQueue<EventInfo>(networkEventQueueSize);

            trace(8, "Network Event Queue Size: "
                            + networkEventQueueSize);

            m_ignoreEventInfoFilter =
                    new IgnoreEventInfoFilter(2);
            // addNetworkEventFilter inserts into a static sorted list and refuses a filter that
            // compares equal to one already present, so the two filters here must not compare
            // equal or the second is only traced and never applied.
            addNetworkEventFilter(m_ignoreEventInfoFilter);

            m_defaultThrottleEventInfoFilter =
                    new DefaultThrottleEventInfoFilter(1);
            addNetworkEventFilter(m_defaultThrottleEventInfoFilter);

            // The constructor starts its thread at once, and that thread immediately blocks on
            // m_eventInfoQueue, so the queue must already exist at this point.
            m_filterEventInfoOutputThread = new FilterEventInfoOutputThread();

            IEventOutputThread[] eventOutputThreads =
                    new IEventOutputThread[1];
            eventOutputThreads[0] = m_filterEventInfoOutputThread;
            SyslogEventInfoOutputThread syslogEventInfoOutputThread = new SyslogEventInfoOutputThread();
            IEventOutputThread[] syslogOutputThreads =
                new IEventOutputThread[1];
            syslogOutputThreads[0] = syslogEventInfoOutputThread;

            // The agent id comes from the dispatcher's agent, so this line needs
            // initializeDispatcher to have completed.
            eventMgrDecoderProperties.setAgentId(m_eventAgent.getDomainIndex());
            
            String workingDir = JCoreFramework.getWorkingFolder();
            
            // Convert file path String preserving file separator
            eventMgrDecoderProperties.setTrapEventConfigPath(workingDir
                            + File.separator
                            + eventMgrDecoderProperties.getTrapEventConfigPath());
            eventMgrDecoderProperties.setEventUniqueIdFile(workingDir
                    + File.separator
                    + eventMgrDecoderProperties.getEventUniqueIdFile());
            eventMgrDecoderProperties.setSyslogUniqueIdFile(workingDir
                            + File.separator
                            + eventMgrDecoderProperties.getSyslogUniqueIdFile());

            // This field is also what getServerTime reads, so timestamps are only available once
            // this line has run.
            m_tornadoXportComponentIF =
                    (TornadoXportComponentIF) m_mgr.getInterface(
                            "TornadoXportComponent");

            DispatcherIF pbd = m_tornadoXportComponentIF.getDispatcherIF();
            // The dispatcher is stored statically on AgentEventTransporter, so both transporters
            // created below send through the same dispatcher.
            AgentEventTransporter.setDispatcher(pbd);

            // Create Network Event Transporter.
            mNetworkEventTransporter =
                    new CommonEventTransporter(EventListenerTypeEnum.NETWORK_EVENT,
                            networkEventQueueSize,
                            eventMgrDecoderProperties.getNetworkEventSentFrequency(),
                            eventMgrDecoderProperties.getNetworkEventSentMaxSize());
            // Sleep time and default sleep time start out equal; the rate sampler later switches
            // the current sleep time to the violation value and back to this default.
            mNetworkEventTransporter.setSleepTime(eventMgrDecoderProperties.getEventSleepTime());
            mNetworkEventTransporter.setDefaultSleepTime(eventMgrDecoderProperties.getEventSleepTime());
            mNetworkEventTransporter.setRateViolationSleepTime(eventMgrDecoderProperties.getCommonEventRateViolationSleepTime());
            mNetworkEventTransporter.setRateViolationPeriod(eventMgrDecoderProperties.getCommonEventRateViolationPeriod());

            pbd.subscribe(mNetworkEventTransporter.getSdaCategory(),
                        mNetworkEventTransporter);

            // Without syslog listening mSyslogEventTransporter stays null, and the rate sampler
            // checks for that before it touches syslog figures.
            if (eventMgrDecoderProperties.getListenForSyslog()) {

                // Create Syslog Event Transporter
                int syslogEventQueueSize = eventMgrDecoderProperties.getSyslogEventQueueSize();
                trace(8, "Syslog Event Queue Size: "
                                + syslogEventQueueSize);
                mSyslogEventTransporter =
                        new SyslogEventTransporter(EventListenerTypeEnum.SYSLOG_EVENT,
                                syslogEventQueueSize,
                        eventMgrDecoderProperties.getNetworkEventSentFrequency(),
                        eventMgrDecoderProperties.getNetworkEventSentMaxSize());
                mSyslogEventTransporter.setSleepTime(eventMgrDecoderProperties.getSyslogSleepTime());
                mSyslogEventTransporter.setDefaultSleepTime(eventMgrDecoderProperties.getSyslogSleepTime());
                mSyslogEventTransporter.setRateViolationSleepTime(eventMgrDecoderProperties.getSyslogEventRateViolationSleepTime());
                mSyslogEventTransporter.setRateViolationPeriod(eventMgrDecoderProperties.getSyslogEventRateViolationPeriod());
                pbd.subscribe(mSyslogEventTransporter.getSdaCategory(),
                            mSyslogEventTransporter);
            }

            // Initialize system app event props loader
            m_appEventPropertiesLoader = new AppEventPropertiesLoader();
            // The loader must exist before this call, because the background thread started here
            // reads m_appEventPropertiesLoader right away.
            initApplicationEventListener();
            
            NioEventInputThread.setTracer(m_tracer);
            // The input thread receives both output arrays; the filter thread's handleEvents puts
            // events into the pre-filter queue, while the syslog one passes them straight to the
            // syslog transporter.
            m_neit =
                    new NioEventInputThread( eventMgrDecoderProperties, eventOutputThreads, syslogOutputThreads);

            // Rate sample for application events
            m_appEventRateSample = new EventRateSample(eventMgrDecoderProperties.getRateSamplingInterval(),
                eventMgrDecoderProperties.getNumPeakRates(),eventMgrDecoderProperties.getAppRateThreshold());
            // Start rate sampling thread
            m_eventRateSamplingThread = new EventRateSamplingThread(eventMgrDecoderProperties.getRateSamplingInterval());
            // Register mbeans
            m_implEventMgrAgentMXBean = new ImplEventMgrAgentMXBean();

            // Set last, because every add method checks this flag, so no events reach the queue or
            // the transporters before all of them exist.
            m_bEventProcessorCreated = true;
        } catch (Exception e) {
            // On failure the flag stays false, so the add methods keep returning false and a later
            // call can try again.
            stackTrace(1,
                            "initializeEventProcessor got exception", e);
        }
    }
    
    public EventRateSample getAppEventRateSample() {
        return m_appEventRateSample;
    }
    /**
     * Incremented only by FilterEventInfoOutputThread when a filter discards an event.
     */
    public long getNumCommonEventsDropped() {
        return m_numCommonEventsDropped;
    }

    /**
     * Stops producers and consumers before flushing the transporters, then clears the static
     * filter and listener lists so a later instance starts without stale entries.
     */
    public void shutdown() {
        trace(8,
                        "Shutting down the component ...");

        if (m_defaultThrottleEventInfoFilter != null) {
            m_defaultThrottleEventInfoFilter.destroy();
            m_defaultThrottleEventInfoFilter.stop();
            m_defaultThrottleEventInfoFilter = null;
        }

        if (m_ignoreEventInfoFilter != null) {
            m_ignoreEventInfoFilter.destroy();
            m_ignoreEventInfoFilter = null;
        }

        if (m_appEventListener != null) {
            // m_appEventListener is assigned on a background thread, so it can still be null here
            // if that thread has not yet run.
            m_appEventListener.removeAllEvents();
            m_appEventListener = null;
        }

        if (m_neit != null) {
            m_neit.shutdown();
        }

        // Resetting both flags makes every add method return false from now on and lets the next
        // transport-ready event rebuild the dispatcher.
        m_bDispatcherCreated = false;
        m_bEventProcessorCreated = false;

        if (m_filterEventInfoOutputThread != null) {
            // The interrupt makes the blocking take in run throw InterruptedException, which ends
            // the loop.
            m_filterEventInfoOutputThread.stop();
        }

        if (mNetworkEventTransporter != null) {
            // Each transporter is flushed before its reference is dropped, so it gets one chance
            // to write out the events it still holds.
            mNetworkEventTransporter.flushToLocalFile();
            mNetworkEventTransporter = null;
        }
        if (sNetworkEventFilterArrayList != null) {
            sNetworkEventFilterArrayList.clear();

        }
        if (sNetworkEventListenerArrayList != null) {
            sNetworkEventListenerArrayList.clear();
        }
        if (mSyslogEventTransporter != null) {
            mSyslogEventTransporter.flushToLocalFile();
            mSyslogEventTransporter = null;
        }
        if (m_implEventMgrAgentMXBean != null) {
            m_implEventMgrAgentMXBean.unregisterMXBean();
            m_implEventMgrAgentMXBean = null;
        }

        if (m_eventRateSamplingThread != null) {
            m_eventRateSamplingThread.shutdown();
        }
        super.shutdown();
    }
    
    /**
     * These handles are static, so all instances share them; they are written in initialize and
     * initializeDispatcher.
     */
    private static ComponentMgr m_mgr;
    private static EventMgrAgent m_eventAgent;
    private static LocalEventServer m_evSvr;

    /**
     * Gets the component Manager interface
     * 
     * @return ComponentMgr the component manager
     */
    public static ComponentMgr getCompMgr() {
        return m_mgr;
    }
    
    public TornadoXportComponentIF getTornadoXportComponentIF() {
        return m_tornadoXportComponentIF;
    }

    public static ResourceBundle s_appRes;

    /**
     * Throws NullPointerException until initializeEventProcessor has stored
     * m_tornadoXportComponentIF; every timestamp this class sets comes from here.
     */
    public long getServerTime() {
        return m_tornadoXportComponentIF.getServerTime();
    }

    public NioEventInputThread getNioEventInputThread() {
        return m_neit;
    }

    /**
     * Returns false before the processor is built or when an exception occurs; a true result only
     * means the queueing call returned, including the case where the wait for room was interrupted
     * and the event was dropped with a trace.
     */
    public boolean addEventInfo(IEventInfo eventInfo) {
        
        if ( m_bEventProcessorCreated ) {
            boolean addOK = true;
            try {
                // The cast means only EventInfo instances are accepted; any other IEventInfo
                // throws ClassCastException here, which is caught and reported as false.
                addNetworkEventToPreFilteredQueue((EventInfo) eventInfo);
                // Only events that were queued without an exception count toward the application
                // rate sample that the sampler checks.
                m_appEventRateSample.incrementCurrentSampleCount();
            } catch (Exception ex) {
                stackTrace(5,
                                "failed to add event info to m_eventInfoQueue",
                                ex);
                addOK = false;
            }

            return addOK;
        } else {
            trace(8, "Pre-filtered event queue is not ready for use due to incomplete initialization. Please try again.");
            return false;
        }
    }
    // add event info with auto-generated unique id, 
    // agent id and timestamp
    public boolean addEventInfo(IEventInfo event, boolean fillUid) {
        // fillUid sets all three fields at once: a fresh network event id, the agent id and a
        // server-time timestamp. The cast sits outside any try, so a non-EventInfo throws to the
        // caller here instead of returning false.
        if ( m_bEventProcessorCreated) {
            if ( fillUid ) {
                EventInfo eventInfo = ((EventInfo)event);
                eventInfo.setNetworkEventId(m_neit.getNetworkEventId());
                eventInfo.setAgentId(m_eventAgent.getDomainIndex());
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(getServerTime());
                eventInfo.setTimestamp(cal);
                
            }
            return addEventInfo(event);
        } else {
            trace(8, "Pre-filtered event queue is not ready for use due to incomplete initialization. Please try again.");
            return false;
        }
    }
    
    /**
     * Each flag fills one field independently; the cast runs even when all flags are false, so the
     * event must be an EventInfo.
     */
    public boolean addEventInfo(IEventInfo event, boolean fillUid, boolean fillAgentId, boolean fillDate) {
        if ( m_bEventProcessorCreated) {
            
            EventInfo eventInfo = ((EventInfo)event);
            if ( fillUid ) {
                eventInfo.setNetworkEventId(m_neit.getNetworkEventId());
            }
            
            if ( fillAgentId ) {
                eventInfo.setAgentId(m_eventAgent.getDomainIndex());
            }
            
            if ( fillDate ) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(getServerTime());
                eventInfo.setTimestamp(cal);
            }
            
            return addEventInfo(event);
        } else {
            trace(8, "Pre-filtered event queue is not ready for use due to incomplete initialization. Please try again.");
            return false;
        }
    }

    /**
     * Skips the pre-filter queue, the filters, the listeners and the application rate count,
     * handing the event straight to the network transporter; the result is whatever the
     * transporter's addEvent returns.
     */
    public boolean addQualifiedEventInfo(IEventInfo eventInfo) {
        if ( m_bEventProcessorCreated) {
            boolean addOK = true;

            try {
                addOK = mNetworkEventTransporter.addEvent(eventInfo);
            } catch (Exception ex) {
                stackTrace(5,
                                "failed to add event info to m_eventInfoQueue",
                                ex);
                addOK = false;
            }

            return addOK;
        } else {
            trace(8, "Qualified Network Event Buffer is not ready for use. Please try again.");
            return false;
        }
    }

    /**
     * Sets the id through setItem with the NETWORKEVENTID key instead of casting, so this form
     * accepts any IEventInfo.
     */
    public boolean addQualifiedEventInfo(IEventInfo eventInfo, boolean fillUid) {
        if ( m_bEventProcessorCreated) {
            if ( fillUid ) {
                eventInfo.setItem(EventInfoKeys.NETWORKEVENTID,
                        m_neit.getNetworkEventId());
            }
            return addQualifiedEventInfo(eventInfo);
        } else {
            trace(8, "Qualified Network Event Buffer is not ready for use. Please try again.");
            return false;
        }
    }
    
    /**
     * The internal notifications call this with all flags false, because the create methods below
     * already fill the id, agent id and timestamp.
     */
    public boolean addQualifiedEventInfo(IEventInfo event, boolean fillUid, boolean fillAgentId, boolean fillDate) {
        if ( m_bEventProcessorCreated) {
            EventInfo eventInfo = ((EventInfo)event);
            if ( fillUid ) {
                eventInfo.setNetworkEventId(m_neit.getNetworkEventId());
            }
            
            if ( fillAgentId ) {
                eventInfo.setAgentId(m_eventAgent.getDomainIndex());
            }
            
            if ( fillDate) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(getServerTime());
                eventInfo.setTimestamp(cal);
            }
            return addQualifiedEventInfo(eventInfo);
        } else {
            trace(8, "Qualified Network Event Buffer is not ready for use. Please try again.");
            return false;
        }
    }

    /**
     * Builds a CRITICAL event whose text is the queue description, a newline and s_queueFullMsg,
     * stamped with server time and a fresh network event id from m_neit.
     */
    public AppEventInfo createQueueFullEventInfo(String queueName) {
        AppEventInfo appEventInfo = new AppEventInfo();
        appEventInfo.setSource("Agent "+m_eventAgent.getDomainIndex());
        appEventInfo.setBaseText(queueName + "\n " + s_queueFullMsg);
        appEventInfo.setSeverity(SeverityEnum.CRITICAL);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getServerTime());

        appEventInfo.setTimestamp(c);
        appEventInfo.setNetworkEventId(m_neit.getNetworkEventId());
        appEventInfo.setAgentId(m_eventAgent.getDomainIndex());

        appEventInfo.setCategories(EventCategoriesEnum.NETWORK_ACTIVITY);
        appEventInfo.setGeneratingSubEntity1(EventSubEntity1Enum.EVENTMGR);

        return appEventInfo;

    }
    /**
     * Same construction as createQueueFullEventInfo but with MINOR severity and the rate message,
     * used once per exceedance by the rate sampler.
     */
    public AppEventInfo createRateThresholdExceededEventInfo(String eventType) {
        AppEventInfo appEventInfo = new AppEventInfo();
        appEventInfo.setSource("Agent "+m_eventAgent.getDomainIndex());
        appEventInfo.setBaseText(eventType +"\n "+s_rateThresholdExceededMsg);
        appEventInfo.setSeverity(SeverityEnum.MINOR);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getServerTime());

        appEventInfo.setTimestamp(c);
        appEventInfo.setNetworkEventId(m_neit.getNetworkEventId());
        appEventInfo.setAgentId(m_eventAgent.getDomainIndex());

        appEventInfo.setCategories(EventCategoriesEnum.NETWORK_ACTIVITY);
        appEventInfo.setGeneratingSubEntity1(EventSubEntity1Enum.EVENTMGR);

        return appEventInfo;

    }

    /**
     * Falls back to standard output while no tracer exists, for example before initialize has run.
     */
    public void trace(int severity, String msg) {
        if (m_tracer == null) {
            System.out.println("the tracer is null");
            System.out.println(msg);
        } else {            
            m_tracer.trace(severity, msg);
        }
    }

    /**
     * Like trace, prints to standard error via printStackTrace when no tracer exists yet.
     */
    public void stackTrace(int severity, String msg, Throwable t) {
        if (m_tracer == null) {
            t.printStackTrace();
        } else {
            m_tracer.stackTrace(severity, msg, t);
        }
    }

    /**
     * Keeps the static list sorted by the filters' natural ordering: a negative binarySearch
     * result encodes the insertion point, e.g. -2 becomes index 1. A non-negative result means a
     * filter comparing equal is already present, so the new one is only traced and not added.
     */
    public void addNetworkEventFilter(IEventInfoFilter filter) {
        int index = Collections.binarySearch(sNetworkEventFilterArrayList,
                                             filter);
        if (index < 0) {
            sNetworkEventFilterArrayList.add(-index - 1, filter);
        } else {
            trace(5,
                            "Filter with same priority is not allowed. Please change the priority [" +
                            filter.getPriority() + "] on " +
                            filter.getClass().getName());
        }
    }

    /**
     * Removal relies on the filter's equals, not on the ordering used for insertion.
     */
    public void removeNetworkEventFilter(IEventInfoFilter filter) {
        sNetworkEventFilterArrayList.remove(filter);
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice for each event.
     */
    public void addNetworkEventListener(IEventInfoListener<EventInfo> listener) {
        sNetworkEventListenerArrayList.add(listener);
    }

    public void removeNetworkEventListener(IEventInfoListener listener) {
        sNetworkEventListenerArrayList.remove(listener);
    }

    // Pass in an eventinfo and after going through the system filters 
    // return true if the filters discarded the event.
    
    public boolean processNetworkEventFilters(EventInfo eventInfo) {
        // Filters run in list order and the first one returning true stops the loop, so later
        // filters never see that event; an empty list returns false and nothing is discarded.
        boolean bDiscarded = false;

        for (IEventInfoFilter eventInfoFilter :
            sNetworkEventFilterArrayList) {
            bDiscarded = eventInfoFilter.handle(eventInfo);

            if (bDiscarded) {
                break;
            }
        }

        return bDiscarded;
    }

    /**
     * Called for every dequeued event, whether the filters discarded it or not; each listener is
     * invoked only if maskEvent accepts the event's categories.
     */
    public void processNetworkEventListeners(EventInfo eventInfo) {
        for (IEventInfoListener<EventInfo> eventInfoListener :
            sNetworkEventListenerArrayList) {
            if (eventInfoListener.maskEvent(eventInfo.getCategories())) {
                eventInfoListener.processEventInfo(eventInfo);
            }

        }
    }

    public boolean isInstanceReady() {
        return m_bEventProcessorCreated;
    }

    public boolean isTxportReady() {
        return m_txportReady;
    }

    /**
     * Returns 0 while connected or before any disconnect; e.g. disconnected at time T and asked at
     * T+5000 ms, it returns 5000.
     */
    public long getTxportDownTime() {
        if (m_txportDownTimeBegin != 0L) {
            return System.currentTimeMillis() - m_txportDownTimeBegin;
        }
        return 0L;
    }

    public static LocalEventServer getEventServer() {
        return m_evSvr;
    }
    
    public AgentEventTransporter getAgentSyslogEventTransporter() {
        return mSyslogEventTransporter;
    }

    public AgentEventTransporter getAgentNetworkEventTransporter() {
        return mNetworkEventTransporter;
    }
    
    /**
     * Both RMON lookups throw NullPointerException until initializeEventProcessor has created the
     * mapper.
     */
    public String getRmonOid(String name) {
        return m_rmonMapper.getRmonOid(name);
    }
    public String getRmonName(String oid) {
        return m_rmonMapper.getRmonName(oid);
    }
    public JEGateway getJEGateway() {
        return m_jeg;
    }
    
    /**
     * A CopyOnWriteArrayList lets the output thread iterate a snapshot while other threads add or
     * remove listeners, without ConcurrentModificationException.
     */
    private static CopyOnWriteArrayList<IEventInfoListener<EventInfo>> sNetworkEventListenerArrayList =
        new CopyOnWriteArrayList<IEventInfoListener<EventInfo>>();

    private static CopyOnWriteArrayList<IEventInfoFilter> sNetworkEventFilterArrayList =
        new CopyOnWriteArrayList<IEventInfoFilter>();
    // Queue is full condition
    private volatile boolean m_bWasPrefilteredNetworkQueueFull;
    /**
     * Appended to the queue description by createQueueFullEventInfo.
     */
    private static String s_queueFullMsg =
        "Agent event queue is full. Have to throttle event processing, which may drop newly arrived events until system is back to normal";

    private static String s_rateThresholdExceededMsg =
    "The current event rate has exceeded the desired threshold. If this rate prolongs, it may impact the agent performance.";
    // Transport all common events to server.
    private AgentEventTransporter mNetworkEventTransporter;
    // Transport syslog events to server.
    private AgentEventTransporter mSyslogEventTransporter;
    private Tracer m_tracer;
    protected RmonOidMapper m_rmonMapper;

    /**
     * Tries a non-blocking add first; when the queue is full it sends one queue-full notification
     * per full episode, sleeps for the network transporter's current sleep time and then blocks in
     * put until room appears. The calling thread is held up meanwhile, which slows whoever is
     * feeding the queue.
     */
    public final void addNetworkEventToPreFilteredQueue(EventInfo eventInfo) {
        try {
            m_eventInfoQueue.add(eventInfo);
            // Clearing the flag after any successful add lets the next full episode send a new
            // notification.
            m_bWasPrefilteredNetworkQueueFull = false;
        } catch (IllegalStateException ex) {
            m_tracer.trace(8,
                            "Network Event filter queue is full ("+ m_eventInfoQueue.size()+ " evts). Will sleep "+mNetworkEventTransporter.getSleepTime()+" millisecs and try again. Occurred on event="+eventInfo.getSource()+","+eventInfo.getEventId()+","+eventInfo.getBaseText());

            // Sleep and try again
            try {
                if (!m_bWasPrefilteredNetworkQueueFull) {
                    // Notify the server once that the agent queue is full.
                    AppEventInfo appEventInfo =
                        createQueueFullEventInfo("Network Event filter queue is trying to add:\n event="+eventInfo.getSource()+","+eventInfo.getBaseText());
                    // The notification goes through addQualifiedEventInfo so it skips this full
                    // queue and reaches the transporter directly.
                    addQualifiedEventInfo(appEventInfo, false, false, false);
                    m_bWasPrefilteredNetworkQueueFull = true;
                }
                Thread.sleep(mNetworkEventTransporter.getSleepTime());
                // Blocks until the queue has room.
                m_eventInfoQueue.put(eventInfo);
                m_bWasPrefilteredNetworkQueueFull = false;
            } catch (Exception intEx) {
                trace(8,
                                "Network Event filter queue is still full. Will drop event="+eventInfo.getSource()+","+eventInfo.getBaseText());
            }
        }
    }

    public int getPreFilteredQueueSize() {
        return m_eventInfoQueue.size();
    }

    // dequeue and distribute to receiver(s)
    private class FilterEventInfoOutputThread implements IEventOutputThread {
        /**
         * The thread is created with the object and started by the constructor, so construction
         * alone begins consuming the queue.
         */
        Thread m_outputThread = new Thread(this, "FilterEventInfoOutputThread");

        public FilterEventInfoOutputThread() {
            m_outputThread.start();
        }

        public void stop() {
            if (m_outputThread != null) {
                m_outputThread.interrupt();
            }
        }

        /**
         * Blocks on take for each event, runs the filters and then the listeners, and forwards the
         * event only if no filter discarded it.
         */
        public final void run() {

            EventInfo workUnit;

            try {
                boolean bDiscarded = false;

                while (true) {
                    try {
                        workUnit = m_eventInfoQueue.take();

                        bDiscarded = processNetworkEventFilters(workUnit);
                        processNetworkEventListeners(workUnit);

                        if (!bDiscarded) {
                            mNetworkEventTransporter.addEvent(workUnit);
                        } else {
                            // Only this thread increments the counter in this class, so the
                            // non-atomic increment on the volatile field loses no counts.
                            m_numCommonEventsDropped++;
                        }

                    } catch (Exception e) {
                        // Interruption is rethrown to leave the loop; any other exception is
                        // traced and the loop continues, so one bad event cannot stop filtering.
                        if (e instanceof InterruptedException) {
                            throw (InterruptedException) e;
                        } else {
                            stackTrace(5,
                                            "exception raised in event output thread",
                                            e);
                        }
                    }
                }
            } catch (InterruptedException ex) {
                trace(5,
                                "shutting down filtering event output thread");
                return;
            }
        }

        /**
         * The collection must be an ArrayList of EventInfo, or a ClassCastException is thrown;
         * each event goes through the blocking add path, so a full queue stalls the caller.
         */
        public final void handleEvents(Collection<IEventInfo> workUnits) {
            ArrayList<IEventInfo> al = (ArrayList<IEventInfo>) workUnits;
            int size = al.size();
            for (int i = 0; i < size; i++) {
                EventInfo eventInfo = (EventInfo) al.get(i);
                addNetworkEventToPreFilteredQueue(eventInfo);
            }
        }
    }

    // hand syslog events over to the syslog transporter
    private class SyslogEventInfoOutputThread implements IEventOutputThread {
        public SyslogEventInfoOutputThread() {
        }

        /**
         * Empty, because this output thread owns no thread; the work happens synchronously in
         * handleEvents.
         */
        public final void run() {
        }

        public final void handleEvents(Collection<IEventInfo> workUnits) {
            // Syslog events bypass the pre-filter queue, filters and listeners and go straight to
            // the syslog transporter, which exists only when syslog listening is enabled.
            mSyslogEventTransporter.addAllEvents(workUnits);
        }
    }
    
    
    /**
     * Not a thread itself: a MultiTimer calls timerFired once per sampling period, and shutdown
     * stops that timer.
     */
    private class EventRateSamplingThread implements TimerListener {
        /**
         * Each flag makes sure one notification is sent per exceedance episode; it is cleared once
         * the rate falls back to or below its threshold.
         */
        private volatile boolean m_sentTrapNotification;
        private volatile boolean m_sentNimNotification;
        private volatile boolean m_sentSyslogNotification;
        private volatile int m_currentLogCount;
        private volatile int m_logFrequency;
        /**
         * Shared by the trap and application checks, so one tick where both exceed their
         * thresholds adds 2.
         */
        private volatile int m_commonEventsConsecutiveViolations;
        private volatile int m_syslogEventsConsecutiveViolations;
        private MultiTimer m_rateSampingMultiTimer=null;
        private static final String EVENTS_IN_BUFFER = ", EVENTS_IN_BUFFER=";
        private static final String EVENTS_DROPPED = ", EVENTS_DROPPED=";
        private static final String EVENTS_SENT_TO_SERVER = ", EVENTS_SENT_TO_SERVER=";
        private static final String TRAP_EVENTS_DISPLAY =
            "TRAP EVENTS: ";
        private static final String NIM_EVENTS_DISPLAY =
            "NIM OR APP EVENTS: ";
        private static final String COMMON_EVENTS_DISPLAY = "COMMON EVENTS: ";
        
        private static final String SYSLOG_EVENTS_DISPLAY = "SYSLOG EVENTS: ";
        
       
        public EventRateSamplingThread(int period) {
            // Logging happens once every getRatesCount()+1 ticks, see the counter check at the end
            // of timerFired.
            m_logFrequency=m_neit.getTrapEventRateSample().getRatesCount();
            // The period is in seconds and MultiTimer gets milliseconds, e.g. 30 becomes 30000.
            m_rateSampingMultiTimer=new MultiTimer(period*1000,this,"AgentEventRateSamplingThread");
            trace(8, "Started EventRateSampling task for every "+period+" secs.");
        }
        public final void timerFired(EventObject evt) {
            
            try {
                
                EventRateSample trapSample = m_neit.getTrapEventRateSample();
                trapSample.computeCurrentRate();
                // Strictly greater: a rate equal to the threshold counts as normal and resets the
                // notification flag.
                if (trapSample.getCurrentRate()>trapSample.getRateThreshold()) {
                    m_commonEventsConsecutiveViolations++;
                    if (!m_sentTrapNotification) {
                        m_sentTrapNotification=true;
                        String msg=TRAP_EVENTS_DISPLAY+" THRESHOLD RATE ("+trapSample.getRateThreshold()+") EXCEEDED. "+trapSample.toString()+EVENTS_IN_BUFFER+m_eventInfoQueue.size();
                        AppEventInfo appEventInfo = createRateThresholdExceededEventInfo(msg);
                        addQualifiedEventInfo(appEventInfo, false, false, false);
                        trace(8, msg);
                    }
                    
                } else {
                    m_sentTrapNotification=false;
                }
                m_appEventRateSample.computeCurrentRate();
                if (m_appEventRateSample.getCurrentRate()>m_appEventRateSample.getRateThreshold()) {
                    // Example: with a rate violation period of 5 and both rates over threshold,
                    // the counter goes 2, 4, 6, so the violation sleep time is applied on the
                    // third tick.
                    m_commonEventsConsecutiveViolations++;
                    if (!m_sentNimNotification) {
                        m_sentNimNotification=true;
                        String msg=NIM_EVENTS_DISPLAY+" THRESHOLD RATE ("+m_appEventRateSample.getRateThreshold()+") EXCEEDED. "+m_appEventRateSample.toString()+EVENTS_IN_BUFFER+m_eventInfoQueue.size();
                        AppEventInfo appEventInfo = createRateThresholdExceededEventInfo(msg);
                        addQualifiedEventInfo(appEventInfo, false, false, false);
                        trace(8, msg);
                    }
                } else {
                    // The counter and default sleep are restored only when both the application
                    // and trap rates are within their thresholds; if only the trap rate is still
                    // high, the counter keeps growing.
                    if (trapSample.getCurrentRate()<=trapSample.getRateThreshold()) {
                        m_commonEventsConsecutiveViolations=0;
                        getAgentNetworkEventTransporter().setSleepTime(getAgentNetworkEventTransporter().getDefaultSleepTime());
                    }
                    m_sentNimNotification=false;
                }
                // Checked on every tick, so while the counter stays above the period the violation
                // sleep time is reapplied and traced each time.
                if (m_commonEventsConsecutiveViolations > getAgentNetworkEventTransporter().getRateViolationPeriod()) {
                    getAgentNetworkEventTransporter().setSleepTime(getAgentNetworkEventTransporter().getRateViolationSleepTime());
                    String msg = COMMON_EVENTS_DISPLAY + "CONSECUTIVE RATE VIOLATIONS ("+getAgentNetworkEventTransporter().getRateViolationPeriod()+") EXCEEDED WITH "+m_commonEventsConsecutiveViolations;
                    trace(5, msg);
                }
                
                // Without syslog listening there is no syslog transporter, so the syslog rate is
                // neither checked nor traced.
                EventRateSample syslogSample = m_neit.getSyslogEventRateSample();
                // syslogSample is fetched regardless, but it is only computed and compared when a
                // syslog transporter exists.
                if (mSyslogEventTransporter != null) {
                    syslogSample.computeCurrentRate();
                    if (syslogSample.getCurrentRate()>syslogSample.getRateThreshold()) {
                        m_syslogEventsConsecutiveViolations++;
                    
                        // Syslog keeps its own counter; with a period of 3 the violation sleep
                        // time starts on the fourth consecutive tick over threshold.
                        if (m_syslogEventsConsecutiveViolations > getAgentSyslogEventTransporter().getRateViolationPeriod()) {
                            getAgentSyslogEventTransporter().setSleepTime(getAgentSyslogEventTransporter().getRateViolationSleepTime());
                            String msg = SYSLOG_EVENTS_DISPLAY + "CONSECUTIVE RATE VIOLATIONS ("+getAgentSyslogEventTransporter().getRateViolationPeriod()+") EXCEEDED WITH "+m_syslogEventsConsecutiveViolations;
                            trace(5, msg);
                        }
                    
                        if (!m_sentSyslogNotification) {
                            m_sentSyslogNotification=true;
                            String msg=SYSLOG_EVENTS_DISPLAY+"THRESHOLD RATE ("+syslogSample.getRateThreshold()+") EXCEEDED. "+syslogSample.toString()+", "+EVENTS_IN_BUFFER+mSyslogEventTransporter.getCurrentQueueSize();
                            AppEventInfo appEventInfo = createRateThresholdExceededEventInfo(msg);
                            addQualifiedEventInfo(appEventInfo, false, false, false);
                            trace(8, msg);
                        }

                    } else {
                        // A single tick at or below threshold restores the default sleep time and
                        // re-arms the notification.
                        m_syslogEventsConsecutiveViolations =0;
                        getAgentSyslogEventTransporter().setSleepTime(getAgentSyslogEventTransporter().getDefaultSleepTime());                                        
                        m_sentSyslogNotification=false;
                    }
                }
                
                // Pre-increment with a strict comparison: with m_logFrequency 4 the counts 1 to 4
                // log nothing, and count 5 logs and resets to 0, so every fifth tick logs.
                if (++m_currentLogCount > m_logFrequency) {
                    m_currentLogCount=0;
                    trace(8, TRAP_EVENTS_DISPLAY+trapSample.toString()+EVENTS_IN_BUFFER+m_eventInfoQueue.size()+EVENTS_SENT_TO_SERVER+getAgentNetworkEventTransporter().getNumEventsSentToServer()+EVENTS_DROPPED+m_numCommonEventsDropped);                
                    trace(8, NIM_EVENTS_DISPLAY+m_appEventRateSample.toString()+EVENTS_IN_BUFFER+m_eventInfoQueue.size());
                    // trace messages for syslog traps
                    if (mSyslogEventTransporter != null) {
                        trace(8, SYSLOG_EVENTS_DISPLAY+syslogSample.toString()+EVENTS_IN_BUFFER+mSyslogEventTransporter.getCurrentQueueSize()+EVENTS_SENT_TO_SERVER+getAgentSyslogEventTransporter().getNumEventsSentToServer());
                    }
                }                      
            } catch (Exception ex) {
                // Exceptions are caught so that none of them leaves timerFired.
                m_tracer.stackTrace(5, "Exception raised in EventRateSamplingThread", ex);
            }
        }   
        /**
         * Setting the timer to null makes a second shutdown call a no-op.
         */
        public void shutdown() {
            if (m_rateSampingMultiTimer!=null) {
                m_rateSampingMultiTimer.stop();
                m_rateSampingMultiTimer=null;
            }
            
        }
    }    
    // Private members
    private BlockingQueue<EventInfo> m_eventInfoQueue;
    /**
     * Created last in initializeEventProcessor but used by the add methods, the create methods and
     * the rate sampler for network event ids and rate samples.
     */
    private NioEventInputThread m_neit;
    
    private JEGateway m_jeg;

    private DefaultThrottleEventInfoFilter m_defaultThrottleEventInfoFilter;
    private IgnoreEventInfoFilter m_ignoreEventInfoFilter;
    private TornadoXportComponentIF m_tornadoXportComponentIF;
    private AppEventPropertiesLoader m_appEventPropertiesLoader;
    private FilterEventInfoOutputThread m_filterEventInfoOutputThread;
    private ImplEventMgrAgentMXBean m_implEventMgrAgentMXBean;
    private EventRateSamplingThread m_eventRateSamplingThread;
    // RateSample for common events arriving as application events. Include NIM/NAM/App events
    private EventRateSample m_appEventRateSample;
    // Counter of common events discarded by the filters
    private volatile long m_numCommonEventsDropped;
    
    /**
     * Written by StartupListener on transport status events and read without locking by
     * isTxportReady and getTxportDownTime.
     */
    private volatile boolean m_txportReady;
    private volatile long m_txportDownTimeBegin;

    protected static final String ROOT_DB_NAME =
            "config/JCEventConfig/JCEvents.prp";
    /**
     * volatile because the add methods read these flags without locking, while the synchronized
     * initializers and shutdown write them.
     */
    private volatile boolean m_bDispatcherCreated;
    private volatile boolean m_bEventProcessorCreated;
    /**
     * Assigned by the CreateJCEventListeners thread, so it can still be null for a while after
     * initializeEventProcessor returns.
     */
    private JCEventListener m_appEventListener;
    /**
     * Status id 1 marks the transport ready and triggers initializeDispatcher, which returns early
     * once a dispatcher exists; id 2 records when the disconnect began; other ids are ignored.
     */
    private class StartupListener extends LocalEventListener {
        public void processEvent(SEvent event) {
            if (event.getID() == 1L) {
                trace(8, " got STATUS_EID_TXPORT_READY from server");
                m_txportReady=true;
                m_txportDownTimeBegin=0L;
                initializeDispatcher();
            } else if (event.getID() == 2L) {
                trace(8, " got STATUS_EID_TXPORT_DISCONNECTED from server");
                m_txportReady=false;
                m_txportDownTimeBegin=System.currentTimeMillis();
            }
        }
    }
    /**
     * A daemon thread so listener creation runs off the initializing thread and does not keep the
     * JVM alive on its own.
     */
    private void initApplicationEventListener() {
        Thread t = Executors.defaultThreadFactory().newThread(new CreateJCEventListeners());  
        t.setDaemon(true);  
        t.setName("Create Agent App Event Listeners");   
        t.start();
    }
    private class CreateJCEventListeners implements Runnable {
        public void run() {
            // The listener must exist before the loop because each addEvent registers it with the
            // gateway.
            m_appEventListener = new JCEventListener();
            trace(8, "Creating Agent JCore Event Listeners");
            // Create listeners
            Vector keyNames =
                m_appEventPropertiesLoader.getJCEventDefinitionDB().getSubkeys(null);
            ListIterator iter = keyNames.listIterator();
            while (iter.hasNext()) {
                String keyName = (String) iter.next();
                PropertyDB tempDB = m_appEventPropertiesLoader.getJCEventDefinitionDB().getSubkeyDB(keyName);
                String appName = tempDB.getString(null, "APPLICATION", null);
                // Pick up PCM apps and entries without an application only
                if (appName==null || appName.trim().equalsIgnoreCase("pcm")) {
                    // A missing ID is registered as -1.
                    m_appEventListener.addEvent(tempDB.getString(null, "EVENT_CATEGORY", null).trim(), tempDB.getLong(null, "ID", -1L));
                }
            }    
        }        
    }

    /**
     * m_events maps the key built by createID from category and id to the id, and m_categories
     * holds the categories this listener has registered with the gateway.
     */
    private class JCEventListener extends LocalEventListener {
        private Map<String, String> m_categories;
        private Map<String, Long> m_events=new HashMap<String, Long>();
        public JCEventListener() {
            m_categories = new HashMap<String, String>();
        }
        /**
         * synchronized because this runs on the creation thread while processEvent may already be
         * receiving events on another thread.
         */
        public synchronized void addEvent(String category, long id) {
            m_events.put(NioEventInputThread.createID(category, id), id);   
            // The gateway registration happens only the first time a category is seen, so several
            // event ids in one category share one registration.
            if (m_categories.get(category)==null) {
                m_categories.put(category, category);
                m_jeg.addListener(category,this);
            }
        }
        /**
         * Unregisters each category and empties m_categories; m_events keeps its entries.
         */
        public void removeAllEvents() {
            Iterator<String> i = m_categories.values().iterator();
            while (i.hasNext()) {
                m_jeg.removeListener(i.next(),this);
                i.remove();
            }
        }
        /**
         * Looks up the exact category and id key first, then falls back to the bare category name
         * as a key; unmatched events are ignored.
         */
        public synchronized void processEvent(SEvent evt) {
            String eventID =  NioEventInputThread.createID(evt.getCategory(),evt.getID());
            trace(8, "processEvent: got eventID:"+eventID);
            Long j =  m_events.get(eventID);
            if (j==null) {
                // try category
                eventID=evt.getCategory();
                j=m_events.get(eventID);
            }
            if (j!=null) {
                trace(8, 
                        "processEvent: found JCE file for eventID:"+eventID+" payload:"+evt.getPayload());
                // The result is cast to AppEventInfo, so the driver must return that type or a
                // ClassCastException leaves processEvent.
                AppEventInfo eventInfo = (AppEventInfo)processJCEvent( evt, eventID);
                if (eventInfo!=null) {
                    // Uses add directly, so a full queue throws IllegalStateException instead of
                    // waiting and notifying as addNetworkEventToPreFilteredQueue does; these
                    // events also skip the readiness flag and the application rate count.
                    m_eventInfoQueue.add(eventInfo);
                }   
            }
        }
        /**
         * Builds a message stamped with server time, lets the loader choose the properties for it,
         * and returns whatever the driver from those properties produces from the message.
         */
        public IEventInfo processJCEvent(SEvent sevent, String eventId) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(getServerTime());

            JCEMessage jceMessage = new JCEMessage(eventId, cal, sevent,
                                                   m_eventAgent.getDomainIndex());
            // This check runs after the message was built, so getServerTime and m_eventAgent must
            // already be usable at this point.
            if (m_appEventPropertiesLoader == null) {
                trace(8, 
                        "Application Event Properties loader is not initialized yet. Will ignore this eventId:"+eventId+" payload:"+sevent.getPayload());
                return null;
            }

            AppEventProperties appEventProperties =
                m_appEventPropertiesLoader.loadProperties(jceMessage);
            jceMessage.setEventProperties(appEventProperties);

            IEventDriver<IEventMessage> driver =
                appEventProperties.getDriver();

            return driver.handleMessage(jceMessage);
        }
    }
}
