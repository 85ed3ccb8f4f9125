package com.hp.nis.eventmgr.common;

import com.hp.jcore.eventserver.SEvent;

import java.util.Calendar;
import java.util.Formatter;

/**
 * JCEMessage is used to hold events in a timestamped format
 */
@SuppressWarnings("nls")
public class JCEMessage implements IEventMessage
{
	
	/**
	 * Instantiates a new JC event.
	 * 
	 * @param timestamp the timestamp
	 * @param sevent the sevent
	 * @param source the source
	 */
	public JCEMessage(String source, Calendar timestamp, SEvent sevent)
	{
		this(source, timestamp, sevent, 0L);
	}
	
	/**
	 * Instantiates a new JC event.
	 * 
	 * @param source the source
	 * @param timestamp the timestamp
	 * @param sevent the sevent
	 * @param agentId the agent id
	 */
	public JCEMessage(String source, Calendar timestamp, SEvent sevent, long agentId)
	{
		setSource(source);
		setTimestamp(timestamp);
		setSEvent(sevent);
		setAgentId(agentId);
	}

	/* (non-Javadoc)
	 * @see com.hp.nis.eventmgr.common.IEventMessage#getSource()
	 */
	@Override
	public String getSource() { return m_source; }
	
	/* (non-Javadoc)
	 * @see com.hp.nis.eventmgr.common.IEventMessage#getTimestamp()
	 */
	@Override
	public Calendar getTimestamp() { return m_timestamp; }
	public String getTimestampStr()
	{
		StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);

        // Calendar.MONTH is zero-based
        f.format("%d-%02d-%02d %02d:%02d:%02d", m_timestamp.get(Calendar.YEAR),
        		m_timestamp.get(Calendar.MONTH) + 1,
        		m_timestamp.get(Calendar.DAY_OF_MONTH),
        		m_timestamp.get(Calendar.HOUR_OF_DAY),
        		m_timestamp.get(Calendar.MINUTE),
        		m_timestamp.get(Calendar.SECOND));        	
		return sb.toString();
	}
	
	public SEvent getSEvent() { return m_sevent; }

	/* (non-Javadoc)
	 * @see com.hp.nis.eventmgr.common.IEventMessage#getAgentId()
	 */
	@Override
	public long getAgentId() { return m_agentId; }	
	public void setAgentId(long agentId) { m_agentId = agentId; }	

	/**
	 * set Source
	 * @param source
	 */
	public void setSource(String source) { this.m_source = source; }
	
	/**
	 * set the Timestamp
	 * @param timestamp
	 */
	public void setTimestamp(Calendar timestamp) { this.m_timestamp = timestamp; }
	
	/**
	 * set the SEvent
	 * @param sevent
	 */
	public void setSEvent(SEvent sevent) { this.m_sevent = sevent; }

	
	/* (non-Javadoc)
	 * @see com.hp.nis.eventmgr.common.IEventMessage#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("source [").append(getSource()).append("]\n");
		sb.append("timestamp [").append(getTimestampStr()).append("]\n");
		sb.append("Jcore\n").append(getSEvent().getPayload().toString());
		
		return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.hp.nis.eventmgr.common.IEventMessage#getClassName()
	 */
	@Override
	public String getClassName() { return m_className; }
	public void setClassName(String name) { m_className = name; }
	
	/* (non-Javadoc)
	 * @see com.hp.nis.eventmgr.common.IEventMessage#getJarName()
	 */
	@Override
	public String getJarName() { return m_jarName; }
	public void setJarName(String name) { m_jarName = name; }
	
	/* (non-Javadoc)
	 * @see com.hp.nis.eventmgr.common.IEventMessage#getEventProperties()
	 */
	@Override
	public IEventProperties getEventProperties() { return m_appEventProperties; }
	public void setEventProperties(IEventProperties appEventProperties)
	{
		m_appEventProperties = appEventProperties;
	}

	// ====================================================
	// Member variables
	// ====================================================
	protected long m_agentId;
	private String m_source;
	private Calendar m_timestamp;
	private SEvent m_sevent;
	private String m_className;
	private String m_jarName;
	private IEventProperties m_appEventProperties;
}
