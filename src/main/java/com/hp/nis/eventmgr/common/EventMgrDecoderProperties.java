/*
 * Bundles the settings an event decoder needs into one serializable bean with a getter and setter
 * per field and no other logic. These cover trap and syslog ports, the socket buffer, batching,
 * queue sizes, send thresholds, sleep times, rate-violation limits and file paths. The no-argument
 * constructor fills in only some defaults. Every field it leaves alone reads zero, false or null
 * until a setter is called, except listenForTrap, which takes its value from its field
 * initializer.
 */
package com.hp.nis.eventmgr.common;

import java.io.Serializable;

/**
 * Serialzable decoder properties
 */
public class EventMgrDecoderProperties implements Serializable
{

  /**
   * Fixing the UID keeps older streams readable when fields are added. Deserialization does not
   * run this class's constructor or field initializers, so a field absent from the stream comes
   * back as zero, false or null rather than its usual default.
   */
  private static final long serialVersionUID = 1L;
    public int getEventBatchMillis()
  {
    return m_eventBatchMillis;
  }
  public void setEventBatchMillis(int batchMillis)
  {
    m_eventBatchMillis = batchMillis;
  }
  public int getEventBatchSize()
  {
    return m_eventBatchSize;
  }
  public void setEventBatchSize(int batchSize)
  {
    m_eventBatchSize = batchSize;
  }
  public int getNumOfSnmpTrapPorts()
  {
    return m_numOfSnmpTrapPorts;
  }
  /**
   * The count is stored independently of the port array, and neither setter adjusts the other.
   * After setSnmpTrapPorts(new int[]{162, 1162}) the count still reads 1 unless
   * setNumOfSnmpTrapPorts(2) is also called.
   */
  public void setNumOfSnmpTrapPorts(int ofSnmpTrapPorts)
  {
    m_numOfSnmpTrapPorts = ofSnmpTrapPorts;
  }
  /**
   * Returns the stored array itself, so a caller that writes into it changes these properties
   * directly.
   */
  public int[] getSnmpTrapPorts()
  {
    return m_snmpTrapPorts;
  }
  /**
   * Keeps the caller's array reference, so later changes to that array show through
   * getSnmpTrapPorts.
   */
  public void setSnmpTrapPorts(int[] trapPorts)
  {
    m_snmpTrapPorts = trapPorts;
  }
  public int getSocketBufferSize()
  {
    return m_socketBufferSize;
  }
  public void setSocketBufferSize(int bufferSize)
  {
    m_socketBufferSize = bufferSize;
  }
  public int getSyslogPort()
  {
    return m_syslogPort;
  }
  public void setSyslogPort(int port)
  {
    m_syslogPort = port;
  }
  public int getTimeoutMillis()
  {
    return m_timeoutMillis;
  }
  public void setTimeoutMillis(int millis)
  {
    m_timeoutMillis = millis;
  }
  public long getAgentId()
  {
    return m_agentId;
  }
  public void setAgentId(long id)
  {
    m_agentId = id;
  }
  public String getEventUniqueIdFile()
  {
    return m_eventUniqueIdFile;
  }
  public void setEventUniqueIdFile(String uniqueIdFile)
  {
    m_eventUniqueIdFile = uniqueIdFile;
  }

  public String getSyslogUniqueIdFile()
  {
    return m_syslogUniqueIdFile;
  }
  public void setSyslogUniqueIdFile(String uniqueIdFile)
  {
    m_syslogUniqueIdFile = uniqueIdFile;
  }

  public String getTrapEventConfigPath()
  {
    return m_trapEventConfigPath;
  }

  public void setTrapEventConfigPath(String eventConfigPath)
  {
    this.m_trapEventConfigPath = eventConfigPath;
  }
  
  public String getServerAddrNNM()
  {
    return m_serverAddrNNM;
  }
  public void setServerAddrNNM(String serverAddrNNM)
  {
    this.m_serverAddrNNM = serverAddrNNM;
  }
  
  /**
   * False by default, from both the field initializer and the constructor.
   */
  public boolean getForwardAppEvents()
  {
    return m_forwardAppEvents;
  }
  public void setForwardAppEvents(boolean forwardAppEvents)
  {
    this.m_forwardAppEvents = forwardAppEvents;
  }
  
  public boolean getListenForTrap()
  {
    return m_listenForTrap;
  }
  public void setListenForTrap(boolean bListendForTrap)
  {
    this.m_listenForTrap = bListendForTrap;
  }
  
  public boolean getListenForSyslog()
  {
    return m_listenForSyslog;
  }
  public void setListenForSyslog(boolean bListendForSyslog)
  {
    this.m_listenForSyslog = bListendForSyslog;
  }
  
  public int getSyslogEventQueueSize()
  {
    return this.m_syslogEventQueueSize;
  }
  /**
   * The constructor gives no default for this or for the event-info queue size; both read 0 until
   * set.
   */
  public void setSyslogEventQueueSize(int syslogEventQueueSize)
  {
    this.m_syslogEventQueueSize = syslogEventQueueSize;
  }
  
  public int getEventInfoQueueSize()
  {
    return this.m_eventInfoQueueSize;
  }
  public void setEventInfoQueueSize(int eventInfoQueueSize)
  {
    this.m_eventInfoQueueSize = eventInfoQueueSize;
  }
  
   public int getNetworkEventSentFrequency()
  {
    return m_networkEventSentFrequency;
  }
  public void setNetworkEventSentFrequency(int frequency)
  {
    m_networkEventSentFrequency = frequency;
  }
  
   public int getNetworkEventSentMaxSize()
  {
    return m_networkEventSentMaxSize;
  }
  public void setNetworkEventSentMaxSize(int maxSize)
  {
    m_networkEventSentMaxSize = maxSize;
  }
  
  
   public int getNetworkEventHighNumber()
  {
    return m_networkEventHighNumber;
  }
  /**
   * The constructor gives no default for the network high or low numbers, nor for their syslog
   * counterparts; all four read 0 until set.
   */
  public void setNetworkEventHighNumber(int value)
  {
    m_networkEventHighNumber = value;
  }

   public int getNetworkEventLowNumber()
  {
    return m_networkEventLowNumber;
  }
  public void setNetworkEventLowNumber(int value)
  {
    m_networkEventLowNumber = value;
  }
    
  public int getUniqueIdFlushOutUnit()
  {
    return m_uniqueIdFlushOutUnit;
  }

   public int getSyslogEventSentFrequency()
  {
    return m_syslogEventSentFrequency;
  }
  public void setSyslogEventSentFrequency(int frequency)
  {
    m_syslogEventSentFrequency = frequency;
  }
  
   public int getSyslogEventSentMaxSize()
  {
    return m_syslogEventSentMaxSize;
  }
  public void setSyslogEventSentMaxSize(int maxSize)
  {
    m_syslogEventSentMaxSize = maxSize;
  }
  
  
   public int getSyslogEventHighNumber()
  {
    return m_syslogEventHighNumber;
  }
  public void setSyslogEventHighNumber(int value)
  {
    m_syslogEventHighNumber = value;
  }

   public int getSyslogEventLowNumber()
  {
    return m_syslogEventLowNumber;
  }
  public void setSyslogEventLowNumber(int value)
  {
    m_syslogEventLowNumber = value;
  }
    
  public void setUniqueIdFlushOutUnit(int uniqueIdFlushOutUnit)
  {
    this.m_uniqueIdFlushOutUnit = uniqueIdFlushOutUnit;
  }

  /**
   * Defaults to 1000 ms, as does the syslog sleep time.
   */
  public int getEventSleepTime()
  {
      return m_eventSleepTime;
  }
  
  public void setEventSleepTime(int milliSecs)
  {
      m_eventSleepTime = milliSecs;
  }
  
  public int getSyslogSleepTime()
  {
      return m_syslogSleepTime;
  }
  
  public void setSyslogSleepTime(int milliSecs)
  {
      m_syslogSleepTime = milliSecs;
  }
  
  /*****************************************************/
  // for rate violation monitor
  
  public int getRateSamplingInterval() 
  {
      return m_rateSamplingInterval;
  }
  
  public void setRateSamplingInterval(int value) 
  {
      m_rateSamplingInterval = value;
  }
  
  public int getNumPeakRates() 
  {
      return m_numPeakRates;
  }
  
  public void setNumPeakRates(int value) 
  {
      m_numPeakRates = value;
  }
  
  /**
   * Reads m_trapRateThreshold; the application-event threshold is kept separately, under
   * getAppRateThreshold.
   */
  public int getRateThreshold() 
  {
      return m_trapRateThreshold;
  }
  
  public void setRateThreshold(int value) 
  {
      m_trapRateThreshold = value;
  }

  public int getAppRateThreshold() 
  {
      return m_appRateThreshold;
  }
  
  public void setAppRateThreshold(int value) 
  {
      m_appRateThreshold = value;
  }
  
  
  public int getCommonEventRateViolationSleepTime()
  {
      return m_commonEventRateViolationSleepTime;
  }
  
  public void setCommonEventRateViolationSleepTime(int time)
  {
      m_commonEventRateViolationSleepTime = time;
  }
  
  public int getCommonEventRateViolationPeriod()
  {
    return m_commonEventRateViolationPeriod;
  }
  
  public void setCommonEventRateViolationPeriod(int period)
  {
    m_commonEventRateViolationPeriod = period;
  }

  
  
  
  /******************* sylog *************************/
  public int getSyslogRateThreshold() 
  {
      return m_syslogRateThreshold;
  }
  
  /**
   * Kept apart from the trap and application thresholds; reads 0 until set.
   */
  public void setSyslogRateThreshold(int value) 
  {
      m_syslogRateThreshold = value;
  }
  
  public int getSyslogEventRateViolationSleepTime()
  {
      return m_syslogEventRateViolationSleepTime;
  }
  
  public void setSyslogEventRateViolationSleepTime(int time)
  {
      m_syslogEventRateViolationSleepTime = time;
  }
  
  public int getSyslogEventRateViolationPeriod()
  {
    return m_syslogEventRateViolationPeriod;
  }
  
  public void setSyslogEventRateViolationPeriod(int period)
  {
    m_syslogEventRateViolationPeriod = period;
  }
  
  /**
   * Leaves these at 0 or null: the queue sizes, send frequencies, max sizes, high and low numbers,
   * every rate-violation setting and the server address. A caller must set those for them to carry
   * meaning.
   */
  public EventMgrDecoderProperties()
  {
    m_numOfSnmpTrapPorts = 1;
    // The array length and m_numOfSnmpTrapPorts are set together, so by default they agree on one
    // port, 162.
    m_snmpTrapPorts = new int[1];
    m_snmpTrapPorts[0] = 162;
    m_socketBufferSize = 65536;
    m_eventBatchMillis = 10000;
    m_eventBatchSize  = 1000;
    m_timeoutMillis = 30000;
    // Overrides the false initializer on m_listenForSyslog; initializers run before this body, so
    // the effective default is true.
    m_listenForSyslog = true;
    m_syslogPort = 514;
    m_agentId = 1;
    m_forwardAppEvents = false;
    m_eventUniqueIdFile = "data/events/event_unique_id.txt";
    m_syslogUniqueIdFile = "data/events/syslog_unique_id.txt";
    m_trapEventConfigPath = "config/TrapEventConfig";
    m_uniqueIdFlushOutUnit = 1000;
    m_eventSleepTime = 1000;
    m_syslogSleepTime = 1000;
  }

  private int m_numOfSnmpTrapPorts;

  private int m_snmpTrapPorts[];

  private int m_socketBufferSize;

  // the maximum number of events to be received at once
  private int m_eventInfoQueueSize;

  // the time interval to send events to server, in ms
  private int m_networkEventSentFrequency;

  // maximum number of events sent at once
  private int m_networkEventSentMaxSize;
  
  // the threshold to activate events sending 
  private int m_networkEventHighNumber;
  
  // the threshold to stop events sending
  private int m_networkEventLowNumber;
  
  /**
   * The constructor leaves this untouched, so trap listening is enabled by this initializer alone.
   */
  private boolean m_listenForTrap = true;
  
  private boolean m_listenForSyslog = false;
  
  private int m_appRateThreshold;
  
  private boolean m_forwardAppEvents = false;
  
  // the path of the event unique id file
  private String m_eventUniqueIdFile;

  // the path for Configuration files
  private String m_trapEventConfigPath;
  
  
  /**
   * Has no default and stays null until setServerAddrNNM is called.
   */
  private String m_serverAddrNNM;
  
  private int m_eventSleepTime;
  
  private int m_eventBatchMillis;

  private int m_timeoutMillis;

  private int m_eventBatchSize;
  
  private int m_syslogPort;

  private int m_syslogEventQueueSize;

  private int m_syslogEventSentFrequency;
  
  private int m_syslogEventSentMaxSize;
  
  private int m_syslogEventHighNumber;
  
  private int m_syslogEventLowNumber;
  
  private int m_syslogSleepTime;
  
  private long m_agentId;
  
  private String m_syslogUniqueIdFile;
  
  private int m_uniqueIdFlushOutUnit;
  
  /**
   * This and the rate-violation fields below get no default and read 0 until their setters are
   * called.
   */
  private int m_rateSamplingInterval;
  
  private int m_numPeakRates;
  
  private int m_trapRateThreshold;
  
  private int m_commonEventRateViolationSleepTime;
  
  private int m_commonEventRateViolationPeriod;
  
  private int m_syslogRateThreshold;
  
  private int m_syslogEventRateViolationSleepTime;
  
  private int m_syslogEventRateViolationPeriod;
  
}
