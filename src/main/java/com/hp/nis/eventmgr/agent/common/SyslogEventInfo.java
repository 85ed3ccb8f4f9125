package com.hp.nis.eventmgr.agent.common;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.EventMgrAgentComp;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.agent.msyslog.SyslogMessage;
import com.hp.nis.eventmgr.agent.msyslog.SyslogSeverity;
import com.hp.nis.eventmgr.common.AbstractEventInfo;
import com.hp.nis.eventmgr.common.EventInfoKeys;
import com.hp.nis.eventmgr.common.TyphoonAgentUtil;
import com.hp.nis.util.common.WellKnownNamesEnum;

import java.util.Calendar;

/**
 * A class for holding syslog event input
 */
public class SyslogEventInfo extends AbstractEventInfo {
	private static final String defaultCategory = "Syslog Message";
	private static final int    defaultType = 2;
	
    /**
     * The syslog message represented by this event.
     */
    private SyslogMessage syslogMessage;
    private Calendar m_creationTimestamp;
    private String m_hashKey;

    /**
     * Constructor ensuring that there is always a syslog message associated
     * with this event.
     */
    public SyslogEventInfo() {
    	this(new SyslogMessage());
    }
    
    public SyslogEventInfo(SyslogMessage syslogMessage) {
    	this.syslogMessage = syslogMessage;
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(EventMgrAgentComp.getInstance() == null ? System.currentTimeMillis() : EventMgrAgentComp.getInstance().getServerTime());
    	m_creationTimestamp = cal;
    }

    @Override
	public String getSource() {
    	return syslogMessage.getSource();
	}

    @Override
	public String getBaseText() {
		return syslogMessage.getMessage();
	}

	@Override
	public Integer getIntegerItem(EventInfoKeys key) {
		Object item = getItem(key);
		if ( (item != null) && (item instanceof Integer) ) {
			return (Integer)item;
		}
		return null;
	}

	@Override
	public Object getItem(EventInfoKeys key) {
    	Object toReturn = null;
    	switch(key) {
        case CATEGORIES:
        	toReturn = defaultCategory;
        	break;
        case CREATIONTIMESTAMP:
            toReturn = m_creationTimestamp;
            break;
        case PAYLOAD:
            toReturn = syslogMessage;
            break;
        case SOURCE:
            toReturn = syslogMessage.getSource();
            break;
        case SEVERITY:
            //PCM uses a different severity scheme.  Using that one when getting a message.
            toReturn = syslogMessage.getSeverity().toPcm();
            break;
        case BASETEXT:
            toReturn = syslogMessage.getMessage();
            break;
        case TYPE:
            toReturn = defaultType;
            break;
    	case NETWORKEVENTID:
    		toReturn = Long.valueOf(syslogMessage.getSyslogEventId());
    	}
    	return toReturn;
	}

	@Override
	public String getProperty(WellKnownNamesEnum key) {
    	return null;
	}

	@Override
	public String getStringItem(EventInfoKeys key) {
    	return (String )getItem(key);
	}

	@Override
	public Calendar getTimestampItem(EventInfoKeys key) {
    	return (Calendar )getItem(key);
	}

	@Override
	public String getHashKey() {
		return m_hashKey;
	}

	public Calendar getTimestamp() {
		return m_creationTimestamp;
	}

    public int getSeverity() {
        //PCM uses a different severity scheme.  Using that one when getting a message.
        return syslogMessage.getSeverity().toPcm();
    }

	@Override
	public void setItem(EventInfoKeys key, Object value) {
    	String stringValue = value instanceof String ? (String)value : null;
    	switch ( key ) {
        case CATEGORIES:
        	break;
    	case CREATIONTIMESTAMP:
    		if ( value instanceof Calendar ) {
    			setTimestamp((Calendar )value);
    		}
    		break;
    	case PAYLOAD:
    		if ( value instanceof SyslogMessage ) {
    			syslogMessage = (SyslogMessage)value;
    		}
    		break;
    	case SOURCE:
    		syslogMessage.setSource(stringValue);
    		break;
    	case SEVERITY:
            if ( value instanceof Integer ) {
            	//Using the PCM severity scheme
                syslogMessage.setSeverity((Integer )value);
            }
            else if ( value instanceof String ) {
            	//Using the syslog severity scheme
                syslogMessage.setSeverity(SyslogSeverity.valueOf(stringValue) == null
                    ? syslogMessage.getSeverity() : SyslogSeverity.valueOf(stringValue));
            }
    		break;
    	case BASETEXT:
    		syslogMessage.setMessage(stringValue);
    		break;
        case NETWORKEVENTID:
        	syslogMessage.setSyslogEventId((Long)value);
        case TYPE:
        	break;
    	default:
    		trace(8, "variable [" + key + "] value [" + value + "] unrecognized");
    	}
	}
	public void setTimestamp(Calendar timestamp) {
		m_creationTimestamp = timestamp;
	}

	@Override
	public void setProperty(WellKnownNamesEnum key, String value) {
    	return;
		
	}

	@Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Syslog Event {\n");
        sb.append("    SOURCE=[").append(syslogMessage.getSource()).append("]\n");
        sb.append("    BASETEXT=[").append(syslogMessage.getMessage()).append("]\n");
        sb.append("}");
        return sb.toString();
    }

	@Override
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Syslog Event {\n");
    	sb.append("    CREATIONTIMESTAMP=[").append(m_creationTimestamp.toString()).append("]\n");
        sb.append("    SOURCE=[").append(syslogMessage.getSource()).append("]\n");
        sb.append("    SEVERITY=[").append(getSeverity()).append("]\n");
        sb.append("    BASETEXT=[").append(syslogMessage.getMessage()).append("]\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds the syslog event in the format expected by PCM.
     */
    @Override
    public String toServerString() {
        StringBuilder strBuilder = new StringBuilder();
        // delimited out strings
        //1 HEADER.NETWORKEVENTID xTypeLong(field)
        strBuilder.append(String.format("%c%d", '\u0001', syslogMessage.getSyslogEventId()));
        //2 HEADER.CREATIONTIMESTAMP xTypeLong(epoch)
        strBuilder.append(String.format("%c%d", '\u0002', getTimestamp().getTimeInMillis()));
        //3 HEADER.SOURCE xTypeStr
        Object value = syslogMessage.getSource();
        strBuilder.append(String.format("%c%s", '\u0002', TyphoonAgentUtil.getString(value)));
        //4 HEADER.AGENT_ID alongValue
        strBuilder.append(String.format("%c%d", '\u0002',
        		NioEventInputThread.getInstance().getAgentId()));
        //5 HEADER.SEVERITY intValue ( encoded )
        strBuilder.append(String.format("%c%d", '\u0002', getSeverity()));
        //6 HEADER.BASETEXT x
        //replace the delimiters with space
        String str = syslogMessage.getMessage();
        strBuilder.append(String.format("%c%s", '\u0002',
            TyphoonAgentUtil.replaceAllSpecialCharacters(str)));
        //7 HEADER.GENTITY xTypeStr
        //8 HEADER.GSUBENTITY1 xTypeStr
        //9 HEADER.GSUBENTITY2 xTypeStr
        strBuilder.append(String.format("%c0%cnull%c0", '\u0002', '\u0002', '\u0002'));
        //10 HEADER.CATEGORIES intValue
        strBuilder.append(String.format("%c111", '\u0002'));
        //11 Custom Field 1
        strBuilder.append(String.format("%c%d", '\u0002', syslogMessage.getFacility().toWire()));
        //12 Custom Field 2
        strBuilder.append(String.format("%c%d", '\u0002', syslogMessage.getPriority()));
        //13 Custom Field 3
        str = syslogMessage.getTag();
        strBuilder.append(String.format("%c%s", '\u0002',
            TyphoonAgentUtil.replaceAllSpecialCharacters(str)));
        //14 Custom Field 4
        //15 Custom Field 5
        strBuilder.append(String.format("%c%d%c%c", '\u0002',
        		syslogMessage.getTimestamp().getTimeInMillis(),'\u0002','\u0001'));
        return(strBuilder.toString());
    }

	
    //-------------------------- Helper Methods of Syslog event------------------------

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
    
    private static Tracer s_tracer;
    
    static {
    	NioEventInputThread.getInstance();
        s_tracer = NioEventInputThread.getTracer();
    }

    
 
    
}
