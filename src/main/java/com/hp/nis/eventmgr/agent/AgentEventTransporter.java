package com.hp.nis.eventmgr.agent;

import com.hp.jcore.logger.LocalLoggerService;
import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.MultiTimer;
import com.hp.jcore.util.TimerListener;
import com.hp.nis.eventmgr.common.AppEventInfo;
import com.hp.nis.eventmgr.common.EventFlowControlMsg;
import com.hp.nis.eventmgr.common.EventListenerTypeEnum;
import com.hp.nis.eventmgr.common.EventMgrConstants;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.tornado.txport.DAddr;
import com.hp.nis.tornado.txport.DispatcherIF;
import com.hp.nis.tornado.txport.Msg;
import com.hp.nis.tornado.txport.MsgListener;
import com.hp.nis.tornado.txport.agent.TornadoXportComponent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The event transport layer for delivering events from eventmgr agent to eventmgr server,
 * for one event category.
 */
public class AgentEventTransporter implements MsgListener, TimerListener
{
	/**
	 * Stopped and cleared by stop(), flushToLocalFile() and setFlowControlTimer(); subclasses may
	 * start it in their constructor.
	 */
	protected MultiTimer m_timer;

	public AgentEventTransporter(EventListenerTypeEnum eventListenerType , int queueSize, int frequency, int maxSize )
	{
		m_agentAddr = new DAddr(TornadoXportComponent.getAgentAddr());
        m_serverAddr = new DAddr(TornadoXportComponent.getServerAddr());
		m_sdaDataType = EventMgrConstants.getSDADataType(eventListenerType);
		m_sdaCategory = EventMgrConstants.getSDACategory(eventListenerType);
		m_eventInfo2ServerQueue = Collections.synchronizedList( new LinkedList<IEventInfo>() );
        // the queue holds 20% more than the qualified event queue size
        m_queueSize = queueSize + (20*queueSize)/100;
        trace(8, m_sdaCategory + " qualified event queue size: " + queueSize);
		m_frequency = frequency;
		m_maxSize = maxSize;
		m_sleepTime = 1000;
		m_listStringsToBeSent = new ArrayList<String>();

		LocalLoggerService llsvc = LocalLoggerService.getLocalLoggerService(
				EventMgrAgentComp.getCompMgr());
		m_eventInfoTracer = llsvc.getTracer(
				"EventMgrAgent",
				EVENT_LOGGER_PATH,
				EVENT_NAME);

		
		// LOCAL_STORE_DIR, EVENT_NAME and EVENT_LOGGER_PATH are static and set by the subclass's
		// static initializer, which runs before this constructor. They are shared by every
		// subclass, so the last subclass to load sets them for all.
		LocalFileFinder localFileFinder = new LocalFileFinder( LOCAL_STORE_DIR );
		m_localStoreFiles = localFileFinder.getLocalStoreFiles();
		trace(8, "Currently has " + m_localStoreFiles.size() + " local store files for " + m_sdaCategory);

		if( m_localStoreFiles.size() > 0 )
		{
			// The first store file is read fully into memory here. The remaining files stay on
			// disk until the earlier ones are emptied.
			m_currentCSVLocalFile = new CSVLocalFile( m_localStoreFiles.remove( 0 ) );
		}
	}

	/**
	 * Returns the agent's domainIndex.
	 * 
	 * @return the domainIndex.
	 */
	public long getDomainIndex()
	{
		return m_agentAddr.getDomainIndex();
	}

	/**
	 * Sets the tornado tracer.
	 * 
	 * @param tracer to be used for tracing.
	 */
	public static void setTracer(Tracer tracer)
	{
		s_tracer = tracer;
	}

	/**
	 * Sets the dispatcher responsible for routing tornado messages between the agent and server.
	 * 
	 * @param dispatcher object to be used for routing tornado messages.
	 */
	public static void setDispatcher(DispatcherIF dispatcher)
	{
		s_dispatcher = dispatcher;
	}
	
	
	/**
	 * The msg listener callback to handle server-to-agent msgs.
	 * 
	 * Only the SERVER_SEND_NETWORK_EVENT_TALLY msg (type 20) carrying an
	 * EventFlowControlMsg is handled.
	 *  
	 * @param msg to be processed.
	 */
	public void processMsg(Msg msg) 
	{
		long data = msg.getDataLong();
		trace(8, "Received msg of type = " + data);

		// Any other message type is only traced and is otherwise ignored.
		if( data == EventMgrConstants.SERVER_SEND_NETWORK_EVENT_TALLY )
		{
			trace(8, m_sdaCategory + ":Received SERVER_SEND_NETWORK_EVENT_TALLY msg of type = " + data);
			EventFlowControlMsg efcm = (EventFlowControlMsg)msg.getPayload();
			// setFlowControlTimer() runs on a new thread. processMsg therefore returns without
			// waiting for the lock on this transporter.
			new InitializeFlowControlTimerThread( efcm );
		}
		else
		{
			trace( 8, m_sdaCategory + ":Received unknown msg of type = " + data);
		}
	}

	/**
	 * Stops the timer thread.
	 */
	public void stop()
	{
		if( m_timer != null )
		{
			m_timer.stop();
			m_timer = null;
		}
	}

	
	/**
	 * Sends the network time stamped event info from agent to server.
	 * 
	 * @return the number of events sent, or -1 if sending failed
	 */
	private int sendEventInfos()
	{
		// sync with flushToLocalFile() which may be called when agents shuts down.
		synchronized (m_listStringsToBeSent)
		{
			int size = m_listStringsToBeSent.size();

			if( size > 0 ) 
			{
				try
				{
					Msg msg = new Msg( m_agentAddr, m_serverAddr, m_sdaCategory, m_sdaDataType, m_listStringsToBeSent.toArray());
					s_dispatcher.postMsg( msg );
					trace(8, "Agent<" + m_agentAddr.getDomainIndex() + "> successfully sent " + size + " event(s) <" + m_sdaCategory + "> to Typhoon");
					// The list is cleared only after postMsg returns. On an exception it is kept
					// whole and resent on a later tick.
					m_listStringsToBeSent.clear();
					m_eventsSentToServer += size;
				}
				catch (Exception ex)
				{
					trace(5, "Agent<" + m_agentAddr.getDomainIndex() + "> failed to send eventinfo strings to server. Will try again later.");
					return -1;
				}
			}
			// Returns 0 when the list is empty. This is how callers tell "nothing pending" from a
			// failed send (-1).
			return size;
		}
	}

	/**
	 * The timer is fired every "n" millisec period.  
	 * Sends pending event strings first, then events from the local store file,
	 * then events from the queue.
	 * 
	 * @param evt the timer event
	 */
	public void timerFired( EventObject evt )
	{
		// dont send any network events to server until the connection is established
		// and txport is ready
		if( !EventMgrAgentComp.getInstance().isTxportReady() )
		{
			if( !isQueueFull() )
				trace(8, "TxPort is not ready. Will try to send events <" + m_sdaCategory + "> later.");
			return;
		}

		// if there is stuff to be sent from last time that still hasn't been sent, let's try again.
		if( sendEventInfos() > 0 )
		{
			return;
		}
		
		// Stored events are drained before the queue, so events kept from an earlier shutdown go
		// out ahead of newer ones.
		if( sendEventsFromLocalFile() > 0 )
		{
			return;
		}
		
		sendEventsFromQueue();
	}

	/**
     * Sends the event str from local file to server.
     */
	private int sendEventsFromLocalFile()
	{
		int numBytes = 0;
		
		if( m_currentCSVLocalFile == null )
			return numBytes;

		// time to change/create local store file
		if( m_currentCSVLocalFile.isRowListEmpty() )
		{
			m_currentCSVLocalFile.delete();
			m_currentCSVLocalFile = null;
			
			while( m_localStoreFiles.size() > 0 )
			{
				m_currentCSVLocalFile = new CSVLocalFile( m_localStoreFiles.remove( 0 ) );
				if( !m_currentCSVLocalFile.isRowListEmpty() )
				{
					break;
				}
				else
				{
					m_currentCSVLocalFile.delete();
					m_currentCSVLocalFile = null;
				}
			}
			
			if(m_currentCSVLocalFile == null )
				return numBytes;
		}
		
		// sync with flushToLocalFile() for agent shutdown
		synchronized (m_listStringsToBeSent)
		{

			// Size is counted in characters, and the check comes before each add. With m_maxSize
			// 1000 and 300-char events, four events (1200 chars) go in one batch.
			while (numBytes < m_maxSize)
			{
				try
				{
					String eventStr = m_currentCSVLocalFile.getEventInfoStr();
					if (eventStr != null)
					{
						m_listStringsToBeSent.add(new String(eventStr));
						numBytes += eventStr.length();
					}
					else
					{
						break;
					}	
				}
				catch( IndexOutOfBoundsException ex)
				{
					break;
				}
			}
		}
		
		// Returns the number of events posted, 0, or -1, not the character count.
		return sendEventInfos();
	}

	/**
	 * Moves up to m_maxSize bytes of events from the queue to the send list
	 * and tries to send them to the server.
	 */
	private void sendEventsFromQueue()
	{
		int numBytes = 0;
		// sync with flushToLocalFile() for agent shutdown
		synchronized (m_listStringsToBeSent)
		{

			while (numBytes < m_maxSize)
			{
				try
				{
					// remove(0) on an empty queue throws, which ends the batch. The list is
					// synchronized, so each removal is atomic against concurrent adds.
					IEventInfo eventInfo = m_eventInfo2ServerQueue.remove(0);
					String eventStr = eventInfo.toServerString();
					m_listStringsToBeSent.add(new String(eventStr));
					numBytes += eventStr.length();
				}
				catch( IndexOutOfBoundsException ex)
				{
					break;
				}
			}
		}

		// try one time to send
		sendEventInfos();
	}

	/**
	 * Called by EventMgrAgentComp to pass on event infos to server.
	 * 
	 * @param eventInfo
	 * @return boolean
	 */
	public final boolean addEvent(IEventInfo eventInfo)
	{
		boolean bOk = true;

		// Full means size >= m_queueSize. When the caller sleeps, that sleep throttles the
		// producer thread.
		if (m_eventInfo2ServerQueue.size() >= m_queueSize)
		{
			// check to see if EventMgr Agent is still connected to Server.
			if (!EventMgrAgentComp.getInstance().isTxportReady())
			{
				trace(8, m_sdaCategory + " Agent to Server event queue is full and server connection is not available. Will drop event  <" + eventInfo.getSource() + ">");
				// Without a connection the event is dropped at once and the caller does not sleep.
				return true;
			}

			trace(
				8,
				m_sdaCategory
					+ " Agent to Server event queue is full ("
					+ m_queueSize
					+ " evts). Will sleep "
					+ m_sleepTime
					+ " millisecs and try again. Occurred on event="
					+ eventInfo.getSource()
					+ ","
					+ eventInfo.getBaseText());

			try
			{
				// add an eventInfo to track which type of events / primitive events are getting dropped.
				if (!m_bWasQueueFull)
				{
					AppEventInfo appEventInfo =
						EventMgrAgentComp.getInstance().createQueueFullEventInfo(m_sdaCategory + " is trying to add:\n event=" + eventInfo.getSource() + "," + eventInfo.getBaseText());
					m_eventInfo2ServerQueue.add(appEventInfo);
					m_eventInfo2ServerQueue.add(eventInfo);
					m_bWasQueueFull = true;
				}
				else
				{
					trace(
						8,
						m_sdaCategory + " Agent to Server event queue is still full. Will drop event=" + eventInfo.getSource() + "," + eventInfo.getBaseText());
				}

				Thread.sleep(m_sleepTime);
			}
			catch (Exception ex)
			{
				return bOk; // event gets thrown away.
			}
		}
		// the queue still has room
		else
		{
			m_bWasQueueFull = false;
			m_eventInfo2ServerQueue.add(eventInfo);
		}

		// Always true, even when the event was dropped.
		return bOk;
	}

	/**
	 * Called by EventMgrAgentComp to pass on event infos to server.
	 * 
	 * @param events
	 * @return true if m_eventInfo2ServerQueue was not previously full
	 */
	public final boolean addAllEvents(Collection<IEventInfo> events)
	{
		boolean bOk = true; // assume nothing was dropped

		if (m_eventInfo2ServerQueue.size() >= m_queueSize)
		{
			// check to see if EventMgr Agent is still connected to Server.
			if (!EventMgrAgentComp.getInstance().isTxportReady())
			{
				trace(8, m_sdaCategory + " Agent to Server event queue is full and server connection is not available. Will drop <" + events.size() + "> events");
				return true;
			}

			// False only when events are dropped while connected. A drop while disconnected
			// returns true.
			bOk = false;
			trace(8, m_sdaCategory + " Agent to Server event queue is full. Will drop " + events.size() + " current syslog events.");
			try
			{
				// record how many events were dropped
				addAppEventInfo(events.size() + " syslog events dropped. ");
				Thread.sleep(m_sleepTime);
			}
			catch (Exception ex)
			{
				return bOk; // events get thrown away.
			}
		}
		// the queue still has room, so transfer the events wholesale
		else
		{
			m_eventInfo2ServerQueue.addAll(events);
		}

		return bOk;
	}

	/**
	 * Method to create an AppEventInfo obj and add it to the queue.
	 * 
	 * @param msg
	 */
	public void addAppEventInfo(String msg)
	{
		// add an eventInfo to track which type of events / primitive events are getting dropped.
		AppEventInfo appEventInfo = EventMgrAgentComp.getInstance().createQueueFullEventInfo(msg + m_sdaCategory);
		m_eventInfo2ServerQueue.add(appEventInfo);
	}

	/**
	 * Returns the event category of the particular transporter.
	 * 
	 * @return the event category
	 */
	public String getSdaCategory()
	{
		return m_sdaCategory;
	}

	/**
	 * Returns the frequency of the timer in millisec.
	 * 
	 * @return int
	 */
	protected int getFrequency()
	{
		return m_frequency;
	}

	protected String getEventTranpsortSchedulerName()
	{
		return EVENT_TRANSPORT_SCHEDULER + DASH + m_sdaCategory;
	}

	/**
	 * Determines the period and the size of the payload to be send based from
	 * the contents of the eventFlowControlMsg message. It sets/starts the timer
	 * to get this period.
	 * 
	 * @param eventFlowControlMsg the message that determines the times at which the events are
	 *           sent.
	 */
	private synchronized void setFlowControlTimer(EventFlowControlMsg eventFlowControlMsg)
	{
		// check if agent is supposed to send events; if yes start timer.
		if (eventFlowControlMsg.getAgentSendingEvents())
		{
			m_bAgentCanSendEventsToServer = true;
			// first check if there is an existing timer - if there is check if the rate
			//  has changed, if yes destroy the old timer
			if (m_timer != null)
			{
				// With the same rate the running timer is kept, and m_maxSize is not updated from
				// the message.
				if (m_frequency != eventFlowControlMsg.getRate())
				{
					m_timer.stop();
					m_timer = null;
					trace(8, "Destroyed <" + m_sdaCategory + "> timer of " + m_frequency + " millisecs.");
				}
			}
			if (m_timer == null)
			{
				// Rate and max size are taken from the message only when no timer is running or
				// the old one was destroyed for a new rate.
				m_frequency = eventFlowControlMsg.getRate();
				m_maxSize = eventFlowControlMsg.getMaxSize();
				//	create a new timer for the flow control frequency
				m_timer = new MultiTimer(m_frequency, this, getEventTranpsortSchedulerName());
				trace(8, "Started <" + m_sdaCategory + "> timer for every " + m_frequency + " millisecs.");
			}
		}
		else
		{
			// check if agent is supposed to send events; if no stop timer.
			m_bAgentCanSendEventsToServer = false;
			if (m_timer != null)
			{
				m_timer.stop();
				m_timer = null;
				trace(8, "Destroyed <" + m_sdaCategory + "> timer of " + m_frequency + " millisecs due to server order");
			}
		}
	}

	/**
	 * Sets the sleep time when addEvent or addAllEvents are called when 
	 * the m_eventInfo2ServerQueue is full. These methods will sleep for this duration.
	 * 
	 * @param milliSecs
	 */
	public void setSleepTime(int milliSecs)
	{
		m_sleepTime = milliSecs;
	}

	/**
	 * Returns the sleep time when addEvent or addAllEvents are called when 
	 * the m_eventInfo2ServerQueue is full. These methods will sleep for this duration.
	 * 
	 * @return the sleep time in millisecs
	 */
	public int getSleepTime()
	{
		return m_sleepTime;
	}

	/**
	 * Returns the default sleep time for when the m_eventInfo2ServerQueue is full.
	 * 
	 * @return the default sleep time
	 */
	public int getDefaultSleepTime()
	{
		return m_defaultSleepTime;
	}

	/**
	 * Sets the default sleep time for when the m_eventInfo2ServerQueue is full.
	 * 
	 * @param time
	 */
	public void setDefaultSleepTime(int time)
	{
		m_defaultSleepTime = time;
	}

	/**
	 * Returns the sleep time for when the m_eventInfo2ServerQueue is full
	 * after a rate violation.
	 * 
	 * @return the rate violation sleep time
	 */
	public int getRateViolationSleepTime()
	{
		return m_rateViolationSleepTime;
	}

	/**
	 * Sets the sleep time for when the m_eventInfo2ServerQueue is full
	 * after a rate violation.
	 * 
	 * @param time
	 */
	public void setRateViolationSleepTime(int time)
	{
		m_rateViolationSleepTime = time;
	}

	/**
	 * Returns the period after a rate violation before the default sleep time is restored.
	 * 
	 * @return the rate violation period
	 */
	public int getRateViolationPeriod()
	{
		return m_rateViolationPeriod;
	}

	/**
	 * Sets the period after a rate violation before the default sleep time is restored.
	 * 
	 * @param period
	 */
	public void setRateViolationPeriod(int period)
	{
		m_rateViolationPeriod = period;
	}

	/**
	 * Returns the queue size of the event queue. If this queue reaches or 
	 * exceeds this number events will be dropped by event category.
	 * 
	 * @return int
	 */
	public int getQueueSize()
	{
		return m_queueSize;
	}
	
	/**
	 * Returns the current queue size of the event queue.
	 * 
	 * @return int
	 */
	public int getCurrentQueueSize()
	{
	    return m_eventInfo2ServerQueue.size();
	}

	/**
	 * Gets the total number of events that have successfully been sent to JM.  
	 * 
	 * @return the number of events sent
	 */
	public long getNumEventsSentToServer()
	{
		return m_eventsSentToServer;
	}
	
	
	/**
	 * Returns true if the queue is full.
	 * queue is full If m_eventInfo2ServerQueue.size()  >= m_queueSize.
	 */
	public boolean isQueueFull()
	{
		return (m_eventInfo2ServerQueue.size() >= m_queueSize);
	}

	/**
	 * Returns true if agent is allowed to send events to server.
	 */
	public boolean canSendEventsToServer()
	{
		return m_bAgentCanSendEventsToServer;
	}

	/**
	 * Inner class to initialize the flow control timer on its own thread.
	 */
	private class InitializeFlowControlTimerThread implements Runnable
	{
		private EventFlowControlMsg m_eventFlowControlMsg;

		InitializeFlowControlTimerThread(EventFlowControlMsg eventFlowControlMsg)
		{
			m_eventFlowControlMsg = eventFlowControlMsg;
			// A new thread is started per flow-control message. Several can queue on
			// setFlowControlTimer's lock, and they then run in whatever order they get it.
			Thread InitializeFlowControlTimerThread = new Thread(this, "InitializeFlowControlTimerThread");
			InitializeFlowControlTimerThread.start();
		}

		public void run()
		{
			s_tracer.trace(8, "Invoking InitializeFlowControlTimerThread");
			setFlowControlTimer(m_eventFlowControlMsg);
		}
	}

	/**
	 * Logging an event info to a file
	 * 
	 * @param msg to be logged
	 */
	private void logEventInfo(String msg)
	{
		// Each event is wrapped in double quotes before it goes to the local-store logger.
		m_eventInfoTracer.trace1("\"" + msg + "\"");
	}

	/**
	 * Flushes the events queued in m_eventInfo2ServerQueue and m_listStringsToBeSent
	 * to the local store files. If a local store file is currently being sent, the
	 * pending strings and its remaining rows are written back to that file, and the queued
	 * events go to a new one.
	 * 
	 * Should NOT be called EXCEPT in EventMgrAgentComp when the component shuts down.
	 * 
	 */
	public void flushToLocalFile()
	{
		// turn off the timer
		if (m_timer != null)
		{
			m_timer.stop();
			m_timer = null;
			trace(5, "Stopped timer for " + m_sdaCategory);
		}

		// sync with sendEventInfos()
		synchronized (m_listStringsToBeSent)
		{
			// While a store file is being drained, pending strings and its remaining rows are
			// rewritten into that same file. The queued events below then go to a new store file.
			if( m_currentCSVLocalFile != null )
			{
				m_currentCSVLocalFile.writeBack();
			}
			
			if (m_listStringsToBeSent.size() > 0)
			{
				for (String str : m_listStringsToBeSent)
				{
					logEventInfo(str);
				}
				m_listStringsToBeSent.clear();
			}
		}

		// do the flush out events that are in main queue now since m_listStringsToBeSent is now empty.
		// NOTE: adds can still be going on in the addXXX() methods.
		int currentSize = m_eventInfo2ServerQueue.size();
		if (currentSize > 0)
		{
			trace(5, "Writing " + currentSize + " events to local file for " + m_sdaCategory);
			for (int i = 0; i < currentSize; i++)
			{
				IEventInfo eventInfo = m_eventInfo2ServerQueue.remove(0);
				logEventInfo(eventInfo.toServerString());
			}
		}

		m_eventInfoTracer.flush();
	}

	/**
	 * Logs the message and appends the transport name
	 * 
	 * @param level of the trace
	 * @param msg to be traced
	 */
	protected void trace(int level, String msg)
	{
		String logMssg = addTransporterNameToLogMessage(msg);

		if (s_tracer != null)
		{
			s_tracer.trace(level, logMssg);
		}
		else
		{
			//	no tracer set
			System.out.println(logMssg);
		}
	}

	/**
	 * Dump a stack trace and the exception message 
	 * with the transporter name appended to it.
	 * 
	 * @param level of the trace
	 * @param msg to be traced
	 * @param e Exception to be traced
	 */
	protected void stackTrace(int level, String msg, Exception e)
	{
		String logMssg = addTransporterNameToLogMessage(msg);

		if (s_tracer != null)
		{
			s_tracer.stackTrace(level, logMssg, e);
		}
		else
		{
			e.printStackTrace();
		}
	}

	/**
	 * Override this to add a specific transporter name to the log message
	 * 
	 * @return the string that identifies this transport type
	 */
	protected String getTransporterName()
	{
		return "AgentEventTransporter";
	}

	/**
	 * Prepends the transport name to the message to be logged.
	 * 
	 * @param msg to be traced
	 */
	private String addTransporterNameToLogMessage(String msg)
	{
		StringBuilder mssgBld = new StringBuilder();

		mssgBld.append(getTransporterName());
		mssgBld.append(DASH);
		mssgBld.append(msg);

		return mssgBld.toString();
	}


	
	/**
	 * Class used to find the all local store files saved during agent shutdown or restart
	 * 
	 * Only care about files like this TrapPacketEvtListener_11.log
	 */
	private class LocalFileFinder
	{
		File m_directory;
		Pattern m_pattern;
		Matcher m_matcher;
        private FileComparator mFileComparator = new FileComparator();
		
		public LocalFileFinder( String path )
		{
			m_directory = new File( path );
			// Matches names like "TrapPacketEvtListener_11.log".
			m_pattern = Pattern.compile(".+_\\d+.log");
		}
		
		
		/** Returns the local store files matching the pattern, sorted by file number, or none if the directory can't be listed */
		public List<File>   getLocalStoreFiles()
		{
			// listFiles returns null when the directory does not exist or cannot be read.
			File[] filenames = m_directory.listFiles(
				new FilenameFilter() 
				{
					public boolean accept(File dir, String name) 
					{
						m_matcher = m_pattern.matcher(name);
						return m_matcher.matches();
					}
				});
			
			if(filenames != null)
			{
			    int fileNum = filenames.length;
		        ArrayList<File> arrayList = new ArrayList<File>(fileNum);
		        for (int i = 0; i < fileNum; ++i)
		        {
		            // Binary-search insertion keeps the list in ascending file-number order. A
		            // file whose number equals one already listed gives index >= 0 and is left
		            // out.
		            int index = Collections.binarySearch(arrayList, filenames[i], 
		            		mFileComparator);
		            if (index < 0)
		            {
		                arrayList.add((-index) - 1, filenames[i]);
		            }
		        }
				return arrayList;
			}
			else
			{
				return new ArrayList<File>();
			}
		}
		
		private class FileComparator implements Comparator<File>
	    {
	        public int compare(File f1, File f2)
	        {
	            // Ordering by number makes "X_2.log" come before "X_10.log", which a plain name
	            // sort would not do.
	            return getFileNumber(f1.getName()) - getFileNumber(f2.getName());
	        }

	        private int getFileNumber(String name)
	        {
	            // name is like "SNMPTrapListener_15.log"
	            int idxU = name.indexOf('_');
	            if (idxU > 0)
	            {
	                int idxD = name.indexOf('.');
	                if(idxD > 0)
	                {
	                    String snum = name.substring(idxU+1, idxD);
	                    int inum = -1;
	                    try
	                    {
	                        inum = Integer.parseInt(snum);
	                    }
	                    catch (NumberFormatException nfe)
	                    {
	                        inum = -1;
	                    }
	                    
	                    return inum;
	                }
	            }
	            
	            return -1;
	        }
	    }
	}
		

	/**
	 * Utility class to store csv file name and the list of events from this file 
	 * 
	 */
	private class CSVLocalFile
	{
		private volatile File m_localFile;
		private volatile List<String> m_rowList;

		CSVLocalFile(File file)
		{
			m_localFile = file;
			m_rowList = new ArrayList<String>();
			readCSVLocalFile();
		}
		
		public String getEventInfoStr()
		{
			String eventInfoStr = null;
			// Null entries are skipped. Returns null once the rows are used up.
			while( m_rowList.size() > 0 )
			{
			    eventInfoStr = m_rowList.remove( 0 );
			    if( eventInfoStr != null )
			    {
			    	break;
			    }
			}
			return eventInfoStr;
		}
		
		public boolean isRowListEmpty()
		{
			return( m_rowList.size() == 0 );
		}
		
		public void delete()
		{
			boolean bDeletedOK = m_localFile.delete();
			if( !bDeletedOK )
			{
				trace(5, "Failed to delete file: " + m_localFile.getName());
			}
			else
			{
				trace(8, "Deleted file: " + m_localFile.getName());
			}
		}

		public void writeBack()
		{
			// try to open the file and dump out the contents to this file
			FileWriter fileWriter = null;
			try
			{
				// FileWriter truncates the file, so anything not rewritten below is lost from it.
				fileWriter = new FileWriter( m_localFile );
			}
			catch( IOException e )
			{
				return;
			}

			BufferedWriter buf = new BufferedWriter(fileWriter);

			try
			{
				if (m_listStringsToBeSent.size() > 0)
				{
					trace(
						8,
						"Writing " + m_listStringsToBeSent.size() + " events from " + m_sdaCategory + " ready string list.");
					for (String str : m_listStringsToBeSent)
					{
						// Pending strings are written before the file's unsent rows, so they are
						// sent first on the next start. Each line is written as TIME,"<event>".
						buf.write("TIME,\"" + str + "\"\n");
					}
					m_listStringsToBeSent.clear();
				}
				
				if( m_rowList.size() > 0 )
				{
					trace(8, "Writing " + m_rowList.size() + " events from " + m_sdaCategory + " local file to itself.");
					
					while( m_rowList.size() > 0 )
					{
						buf.write("TIME,\"" + m_rowList.remove( 0 ) + "\"\n");
					}
				}			
			}
			catch (java.io.IOException ex)
			{
			}
			finally
			{
				try
				{
					if( buf != null )
					{
						buf.close();
					}
					if( fileWriter != null )
					{
						fileWriter.close();
					}
				}
				catch( Exception ex )
				{
				}
			}
		}

	
		/**
		 * Read file contents into rowList by calling getFlushoutEvent(buf)
		 * and close the readers afterwards.
		 */
		private void readCSVLocalFile()
		{
			if( m_localFile != null )
			{
			    // try to open the file and get the contents
				FileReader fileReader = null;
				try
				{
					fileReader = new FileReader( m_localFile );
				}
				catch (FileNotFoundException e)
				{
					// If the file cannot be opened, m_rowList stays empty.
					// sendEventsFromLocalFile() then treats the file as empty and deletes it.
					stackTrace( 5, "readCSVLocalFile: Failed to open flushed out event file - " + m_localFile.getPath(), e );
					return;
				}

				BufferedReader buf = new BufferedReader(fileReader);
			
				String values = getFlushoutEvent(buf);

				while( values != null )
				{
					m_rowList.add(values);
					values = getFlushoutEvent(buf);
				}

				try
				{
					buf.close();
					fileReader.close();
				}
				catch (IOException e)
				{
					stackTrace(5, "readCSVLocalFile: Failed to get flushed out event.", e);
				}
			}
		}


		/**
		 * Reads the next event, delimited by a pair of 0x01 characters
		 * (both included in the result).
		 * 
		 * @return the next event, or null if there is none
		 */
		private String getFlushoutEvent(Reader r)
		{
			String		event = null;

			try
			{
				int		intVal = -1;
				char   	chVal = ' ';
				StringBuilder	sb = new StringBuilder();
				boolean	doneReading = false;
				boolean	bGotBeginLineChar = false;

				intVal = r.read();
				// Characters before the first 0x01 are discarded. Reading stops at the second
				// 0x01, and anything after it stays in the reader for the next call.
				while( (intVal != -1) && !doneReading )
				{
					chVal = (char)intVal;

					if( chVal == 0x01 )
					{
						sb.append(chVal);
						if( !bGotBeginLineChar )
						{
							bGotBeginLineChar = true;
						}
						else
						{
							event = sb.toString();
							doneReading = true;
						}
					}
					else
					{
						if( bGotBeginLineChar ) // skips characters before the begin marker
						{
							sb.append(chVal);
						}
					}
					
					intVal = r.read();
				}
			}
			catch (Exception e)
			{
				stackTrace(5, "getFlushoutEvent: Failed to parse for an event.", e);
			}	

			// Null at end of input, on a read error, or when the input ends before the closing
			// 0x01. Any unterminated trailing event is dropped.
			return event;
		}
	}
	
	
	private static final String EVENT_TRANSPORT_SCHEDULER = "SendEventInfosToServerMultiTimer";
	protected static final String LOCAL_STORE_DB = ".LocalStore.";
	protected static String LOCAL_STORE_DIR;  
	protected static String EVENT_NAME; 
	protected static String EVENT_LOGGER_PATH;

	/**
	 * Set when the class is loaded, so EventMgrAgentComp must already have an instance by then.
	 */
	private static Tracer s_tracer = EventMgrAgentComp.getInstance().getTracer();
	private static DispatcherIF s_dispatcher;

	private Tracer m_eventInfoTracer;

	private volatile int m_maxSize;
	private volatile int m_frequency;

	private DAddr m_agentAddr;
	private DAddr m_serverAddr;
	/**
	 * Passed to every outgoing Msg together with m_sdaCategory.
	 */
	private long m_sdaDataType; //private variable assigned in constructor
	private String m_sdaCategory;
	private List<IEventInfo> m_eventInfo2ServerQueue; //synchronized LinkedList event info object queue
	private int m_queueSize; //Size of m_eventInfo2ServerQueue in terms of number of event info objects.
	private List<String> m_listStringsToBeSent;
	private int m_sleepTime; //currently used sleep time for when queue is full
	private int m_defaultSleepTime; //default sleep time for when queue is full
	private int m_rateViolationSleepTime; //sleep time for when queue is full after a rate violation
	private int m_rateViolationPeriod; //time after a rate violation before the default sleep time is restored
	private List<File> m_localStoreFiles;
	private volatile CSVLocalFile m_currentCSVLocalFile;
	private volatile boolean m_bWasQueueFull;
	private volatile boolean m_bAgentCanSendEventsToServer = true;	
	private volatile long m_eventsSentToServer ;	
	private static final String DASH = "-";
}
