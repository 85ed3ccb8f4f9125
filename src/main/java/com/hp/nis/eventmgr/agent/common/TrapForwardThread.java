/*
 * Buffers batches of NIO events in a queue and hands them, one batch at a time, to a worker thread
 * that the constructor starts at once. Producers call handleEvents, which drops a batch when the
 * queue is at its size limit. The worker loop in run takes each batch, passes it to
 * handleEventsImpl, which subclasses override, and then clears it. Tracing goes to the component
 * tracer, or to standard output when none is set.
 */
package com.hp.nis.eventmgr.agent.common;

import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.ObjectQueue;
import com.hp.nis.eventmgr.agent.EventMgrAgentComp;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;

import java.util.Collection;

/**
 * Common code for trap and syslog message forwarding.
 */
public class TrapForwardThread implements ITrapForwardThread, Runnable {
	protected static final String s_threadName = "trapForwardThread";
	
	protected ObjectQueue m_trapObjectQueue;
	protected Thread m_trapForwardThread;
	private int m_queueSizeLimit;

	
	// Constructor
	
	/**
	 * Construct a forwarder thread when it starts
	 */
	public TrapForwardThread(int queueSizeLimit) {
		m_queueSizeLimit = queueSizeLimit;
		m_trapObjectQueue = new ObjectQueue();
		m_trapForwardThread = new Thread(this, s_threadName);
		m_trapForwardThread.start();
	}

	// ITrapForwardThread Interface 

	/*
	 * Place NIO event data into a queue to be handled asynchronously
	 */
	@Override
	public final void handleEvents(Collection<NioEventInputThread.Event> workUnits) {
		// Batches are dropped, not blocked, once the queue size reaches the limit; with a limit of
		// 100 and a size of 100 the batch is only traced and discarded.
		if ( m_trapObjectQueue.getSize() < m_queueSizeLimit ) {
			trace(8, "adding [" + workUnits.size() + "] items to event object queue");
			m_trapObjectQueue.postObject(workUnits);		    
		}
		else
			trace(8, "ignoring [" + workUnits.size() + "] items posted to event output queue");


	}

	// Runnable Interface

	/*
	 * Event queue thread implementation
	 */
	@Override
	public final void run() {
		try {
			while (true) {
				try {
					@SuppressWarnings("unchecked")
					Collection<NioEventInputThread.Event> workUnits = (Collection<NioEventInputThread.Event> )m_trapObjectQueue.waitForObject();
					this.handleEventsImpl(workUnits);
					// Clearing happens only after handleEventsImpl returns normally; if it throws,
					// the batch is left as it is.
					workUnits.clear();
				}
				catch (Exception e) {
					// Interruption is rethrown to the outer catch so that it ends the loop; any
					// other exception is traced and the thread goes back to waiting for the next
					// batch.
					if (e instanceof InterruptedException) {
						throw (InterruptedException )e;
					}

					stackTrace(5, "exception raised in event output thread", e);
				}
			}
		}
		catch (InterruptedException e) {
			stackTrace(5, "shutting down event output thread", e);
		}

	}
	// Default Implementation
	
	protected void handleEventsImpl(Collection<NioEventInputThread.Event> workUnits) {}
	


	// TRACING HELPER METHODS

	private static void trace(int level, String msg) {
		if (s_tracer != null) {
			s_tracer.trace(level, msg);
		}
		else {
			System.out.println(msg);
		}
	}

	private static void stackTrace(int level, String msg, Exception e) {
		if (s_tracer != null) {
			s_tracer.stackTrace(level, msg, e);
		}
		else {
			e.printStackTrace();
		}
	}

    // Tracer

    private static Tracer s_tracer = EventMgrAgentComp.getInstance().getTracer();
}
