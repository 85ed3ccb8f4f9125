/*
 * Handles transport messages sent to the agent and keeps asking the server for decoder properties
 * until one request has been posted. The constructor takes the agent and server addresses from
 * TornadoXportComponent and creates a MultiTimer with m_defaultTimerPeriod. Each timerFired call
 * goes to sendRequestDecoderProperties, which posts the request only once the transport is ready,
 * then clears the retry flag and stops the timer. processMsg picks its action from the message's
 * long data code: a server event is wrapped and posted to the component's event server, and a
 * decoder-properties payload starts event-processor initialization on a separate thread. The
 * dispatcher and tracer are static, so setDispatcher or a later constructor call replaces them for
 * every instance.
 */
package com.hp.nis.eventmgr.agent;

import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.MultiTimer;
import com.hp.jcore.util.TimerListener;
import com.hp.nis.eventmgr.agent.common.RemoteJCEvent;
import com.hp.nis.eventmgr.common.EventMgrConstants;
import com.hp.nis.eventmgr.common.EventMgrDecoderProperties;
import com.hp.nis.tornado.txport.DAddr;
import com.hp.nis.tornado.txport.DispatcherIF;
import com.hp.nis.tornado.txport.Msg;
import com.hp.nis.tornado.txport.MsgListener;
import com.hp.nis.tornado.txport.agent.TornadoXportComponent;

import java.util.EventObject;

public class EventMgrAgent implements MsgListener, TimerListener {
	public EventMgrAgent(DispatcherIF dispatcher) {
		s_dispatcher = dispatcher;
		m_agentAddr = new DAddr(TornadoXportComponent.getAgentAddr());
		m_serverAddr = new DAddr(TornadoXportComponent.getServerAddr());
		m_multiTimer = new MultiTimer(m_defaultTimerPeriod, this, "EventMgrAgent Timer");	
	}	
	
	public long getDomainIndex() {
		return m_agentAddr.getDomainIndex();
	}

	public static void setDispatcher(DispatcherIF dispatcher) {
		s_dispatcher = dispatcher;
	}

	public static void setTracer(Tracer tracer) {
		s_tracer = tracer;
	}

	public void processMsg(Msg msg) {
		// The long data code selects the branch; codes matching none of the three constants are
		// traced and otherwise ignored.
		long data = msg.getDataLong();
		s_tracer.trace(8, "EventMgrAgent:process received msg of type = " + data);
		if (data == EventMgrConstants.MSG_REQUEST_NETWORK_EVENTS) {
			s_tracer.trace(8, "EventMgrAgent:process received MSG_REQUEST_NETWORK_EVENTS from Typhoon");
			// The payload must be an Object[] whose first element is an Integer count; any other
			// shape throws ClassCastException here.
			Object[] objs = (Object[])msg.getPayload();
			Integer numEvents = (Integer)objs[0];
			s_tracer.trace(8, "EventMgrAgent:process received request for " + numEvents);
		} else if (data == EventMgrConstants.SERVER_SEND_SEVENT) {
			// The payload must be an SEvent; it is wrapped in a RemoteJCEvent before being handed
			// to the component's event server.
			EventMgrAgentComp.getEventServer().postEvent(
					new RemoteJCEvent((SEvent) msg.getPayload()));
		} else if (data == EventMgrConstants.AGENT_REQUEST_DECODER_PROPERTIES) {
			EventMgrDecoderProperties eventMgrDecoderProperties = (EventMgrDecoderProperties) msg.getPayload();
			
			// initialization runs on its own thread
			new InitializeEventProcessorThread(eventMgrDecoderProperties);
		}
	}

	public void sendRequestDecoderProperties() {
		// Returning here leaves m_requestDecoderPropertiesAgain true, so the next timer tick tries
		// again.
		if (!EventMgrAgentComp.getInstance().isTxportReady()) {
			trace(8, "TxPort is not ready. Will try sendRequestDecoderProperties later.");
			return;
		}

		// After one successful post the flag is false, so any further call does nothing.
		if (!m_requestDecoderPropertiesAgain) {
			return;
		}

		trace(8, "EventMgrAgent:sendRequestDecocerProperties will send request to Typhoon");
		Msg msg;
		try {
			msg = new Msg(m_agentAddr, m_serverAddr, EventMgrConstants.SDA_CATEGORY, EventMgrConstants.AGENT_REQUEST_DECODER_PROPERTIES, null);
			s_dispatcher.postMsg(msg);
			trace(8, "Agent sent AGENT_REQUEST_DECODER_PROPERTIES to Typhoon");
			// The flag is cleared and the timer stopped only after postMsg returns normally; if it
			// throws, both are left as they were and the timer retries.
			m_requestDecoderPropertiesAgain = false;
			m_multiTimer.stop();
		} catch (Exception ex) {
			trace(8, "FAILED: sendRequestDecoderProperties could not send AGENT_REQUEST_DECODER_PROPERTIES to Typhoon. Will try again");
		}
	}

	public void timerFired(EventObject evt) {
		if (m_requestDecoderPropertiesAgain) {
			sendRequestDecoderProperties();
			return;
		}
	}

	private static int m_defaultTimerPeriod = 10000;

	private DAddr m_agentAddr;
	private DAddr m_serverAddr;
	private MultiTimer m_multiTimer;
	/**
	 * Volatile because the timer callback reads it while sendRequestDecoderProperties may write it
	 * from the caller's thread.
	 */
	private volatile boolean m_requestDecoderPropertiesAgain = true;
	private static Tracer s_tracer;
	private static DispatcherIF s_dispatcher;
	
	private class InitializeEventProcessorThread implements Runnable {
		private EventMgrDecoderProperties m_eventMgrDecoderProperties;
		/**
		 * The constructor starts the thread itself, so creating an instance is enough and
		 * processMsg returns without waiting for initialization.
		 */
		InitializeEventProcessorThread
			(EventMgrDecoderProperties eventMgrDecoderProperties) {
			m_eventMgrDecoderProperties = eventMgrDecoderProperties;
			Thread initializeEventProcessorThread = 
					new Thread(this, "initializeEventProcessorThread");
			initializeEventProcessorThread.start();	
		}
		
		public void run() {
			s_tracer.trace(8,
				"Invoking initializeEventProcessor from initializeEventProcessorThread");
			EventMgrAgentComp.getInstance().
					initializeEventProcessor(m_eventMgrDecoderProperties);	
		}
	}
	
	/**
	 * Falls back to standard output when no tracer has been set.
	 */
	private static void trace(int level, String msg) {
		if (s_tracer != null) {
			s_tracer.trace(level, msg);
		} else {
			System.out.println(msg);
		}
	}
	
	private static void stackTrace(int level, String msg, Exception e) {
		if (s_tracer != null) {
			s_tracer.stackTrace(level, msg, e);
		} else {
			e.printStackTrace();
		}
	}

}
