package com.hp.nis.eventmgr.common;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.util.MacFormatter;
import com.hp.nis.util.common.WellKnownNamesEnum;
import com.hp.nis.util.common.eventmgr.EventCategoriesEnum;
import com.hp.nis.util.common.eventmgr.EventEntityEnum;
import com.hp.nis.util.common.eventmgr.EventSubEntity1Enum;
import com.hp.nis.util.common.eventmgr.EventSubEntity2Enum;
import com.hp.nis.util.common.eventmgr.SeverityEnum;
import com.procurve.netmgmt.core.fsnmp.AsnObj;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Properties;

/**
 * Describes a Network Event. Base object for Notification events
 */
public abstract class EventInfo implements IEventInfo {
    
    protected long m_agentId;
    
    /**
     * Each event that can be generated has a unique ID
     */
    protected String m_eventId;
    
    private long m_networkEventId;
    private Calendar m_creationTimestamp;
    private String m_source;
    private int m_severity;
    private String m_baseText;
    private String m_payload;
    private boolean m_hasBeenThrottled;
    private int m_occurences;
    private int m_throttlePeriod;
    private int m_type;
    private int m_categories;
    private byte m_generatingEntity;
    private byte m_generatingSubEntity1;
    private int m_generatingSubEntity2;
    private String m_generatingSubEntity3;
    private String m_securitySourceIp;
    private long m_securitySourceMac;
    private String m_securitySourcePort;
    private String m_securityDestIp;
    private long m_securityDestMac;
    private String m_securityDestPort;
    private String m_securityProtocol;
    private Calendar m_userDefinedTime1; 
    private int m_userDefinedInt1;
    private int m_userDefinedInt2;     
    private int m_userDefinedInt3;      
    private int m_userDefinedInt4;
    private int m_userDefinedInt5;
    private String m_userDefinedText1;      
    private String m_userDefinedText2;     
    private String m_userDefinedText3;    
    private String m_userDefinedText4;
    private String m_userDefinedText5;
    
    private Properties m_properties;
    private String m_hashKey;
    private Properties m_trapDefnProperties = new Properties();

    private boolean m_isLinkUp;
    private boolean m_isLinkDown;
    private boolean m_isLinkStatusChanged;

    protected boolean isAcknowledged = false;

    protected String ackUser = null;
    protected Date ackTime = null;
    protected boolean hasBeenThrottled = false;
    protected int numOccurrences = -1;
    protected int throttlePeriod = -1;
    protected int type;
    protected int eventIndex;
    protected static Tracer s_tracer;
    
    private static final String NO_TEXT = "No Text";
    
    public EventInfo() {
        
        setCategories(EventCategoriesEnum.GENERAL.getIndex());
        
        // Set default values
        setSource("0.0.0.0");
        setPayload(null);
        setSeverity(3);
        setTimestamp(Calendar.getInstance());
        setGeneratingEntity((byte) EventEntityEnum.DEVICE.getIndex());
    }

    /**
     * To be used by all objects that extend this class. This will set the event id
     * that is associated with the supplied object.
     *
     * @param event
     */
    public abstract void setEventId(Object event);
    
    /**
     * Returns the agent id of the event.
     *
     * @return the agent id.
     */
    public long getAgentId() {
        return m_agentId;
    }
    
    /**
     * Returns the text associated with the notification level Event.
     *
     * @return the text.
     */
    public String getBaseText() {
        return m_baseText;
    }

    /**
     * Returns the key used for hashing an event's throttling information.
     * <p> This default implementation will return the source IP_Address and the base text
     * if this value has not been set.
     *
     * @return a hash key
     */
    public String getHashKey() {
        if (m_hashKey == null) {
            // This should uniquely identify a trap
            return getSource() + "-" + getBaseText();
        } else {
            return m_hashKey;
        }
    }
    
    /**
     * Returns the source IP address.
     *
     * @return the source IP address.
     */
    public String getSource() {
        return m_source;
    }

    public Integer getIntegerItem(EventInfoKeys key)  {
        Object item = getItem(key);
        if ((item == null) || (!(item instanceof Integer))) {
            return null;
        }
        return (Integer)item;
    }
    
    /**
     * Returns the value associated with the key
     *
     * @param key
     *
     * @return the value
     */
    public Object getItem(EventInfoKeys key) {
        Object value = null;
        switch (key) {
        case NETWORKEVENTID:
            value = getNetworkEventId();
            break;
        case CREATIONTIMESTAMP:
            value = getTimestamp();
            break;
        case AGENTID:
            value = getAgentId();
            break;
        case HASBEENTHROTTLED:
            value = getHasBeenThrottled();
            break;
        case NUMOCCURRENCES:
            value = getOccurences();
            break;
        case CATEGORIES:
            value = getCategories();
            break;
        case EVENTID:
            value = getEventId();
            break;            
        case SEVERITY:
            value = getSeverity();
            break;
        case SOURCE:
            value = getSource();
            break;                        
        case BASETEXT:
            value = getBaseText();
            break;
        case TYPE:
            value = getType();
            break;
        case PAYLOAD:
            value = getPayload();
            break;
        case GENERATINGENTITY:
            value = getGeneratingEntity();
            break;
        case GENERATINGSUBENTITY1:
            value = getGeneratingSubEntity1();
            break;
        case GENERATINGSUBENTITY2:
            value = getGeneratingSubEntity2();
            break;
        case GENERATINGSUBENTITY3:
            value = getGeneratingSubEntity3();
            break;
        case END_NODE_IP:
        case SECURITY_SOURCE_IP:
            value = getSecuritySourceIp();
            break;
            case END_NODE_MAC:
            case SECURITY_SOURCE_MAC:
                value = getSecuritySourceMac();
                break;
        case END_NODE_PORT_LIST:
        case SECURITY_SOURCE_PORT:
            value = getSecuritySourcePort();
            break;

        case DEST_NODE_IP:
        case SECURITY_DST_IP:
            value = getSecurityDestIp();
            break;
        case DEST_NODE_MAC:
        case SECURITY_DST_MAC:
            value = getSecurityDestMac();
            break;

        case DEST_NODE_PORT:
        case SECURITY_DST_PORT:
            value = getSecurityDestPort();
            break;
                                               
        case SECURITY_PROTOCOL:
            value = getSecurityProtocol();
            break;

        case NI_SIGNATURE_ID:
        case USER_DEFINED_INT_1:
            value = getUserDefinedInt1();
            break;
        case NI_SIGNATURE_NAME:
        case USER_DEFINED_TEXT_1:
            value = getUserDefinedText1();
            break;
        case NI_SUB_SIGNATURE_ID:    
        case USER_DEFINED_INT_2:
            value = getUserDefinedInt2();
            break;
        case NI_SUB_SIGNATURE_NAME:    
        case USER_DEFINED_TEXT_2:
            value = getUserDefinedText2();
            break;
                                                                                                          
        case USER_DEFINED_INT_3:
            value = getUserDefinedInt3();
            break;
        case TEXT:
        case USER_DEFINED_TEXT_3:
            value = getUserDefinedText3();
            break;                        
        case USER_DEFINED_INT_4:
            value = getUserDefinedInt4();
            break;            
        case DEVICE_IP_LIST:
        case USER_DEFINED_TEXT_4:
            value = getUserDefinedText4();
            break;
        case USER_DEFINED_INT_5:
            value = getUserDefinedInt5();
            break;            
        case DEVICE_MAC_LIST:
        case USER_DEFINED_TEXT_5:
            value = getUserDefinedText5();
            break;
                                                                                                                  
        case PORT_LIST:
            value = getProperty(WellKnownNamesEnum.KEY_PORT_LIST);
            break;
           
           case PROPERTIES:
               value = getProperties();
               break; 
               
           case USER_DEFINED_TIMESTAMP_1:
               value = getUserDefinedTime1();
               break;
                                                 
        default:
            value = null;
   
        }
        return value;
    }

    public String getEventId() {
        return m_eventId ;
    }
    
    public String getPayload() {
        return this.m_payload;
    }    
    
    private Properties getProperties() {
        return this.m_properties;
    }
    
    /**
     * Get the value associated with a well known properties key.
     * 
     * @param key The well known key
     * 
     * @return The value associated with the key or null if no value was
     * 	       found
     */
    public String getProperty(WellKnownNamesEnum key) {
    	
    	switch (key) {
    	case KEY_OID: {
    		String oid = "";
    		String eventId = this.getEventId();
    		if(eventId != null) {
    			oid = "." + eventId.replaceAll("_", ".");
    		}
    		return oid;
    	}
    	case KEY_UID:
    		return String.valueOf(this.getNetworkEventId());
    	case KEY_DATE: 
        {
    		return this.getTimestamp().getTime().toString();
        }
    	case KEY_TEXT:
    	    return this.getUserDefinedText3();
    	case KEY_SOURCE:
    		return this.getSource();	
    	case KEY_IP:
    		return this.getSource();
    	case KEY_SEVERITY_INT:
    	case KEY_SEVERITY:
    		return SeverityEnum.get(this.getSeverity()).toString();
    	case KEY_END_NODE_MAC:
    		return String.valueOf(this.getSecuritySourceMac());
        case KEY_END_NODE_IP:
    	    return this.getSecuritySourceIp();
    	case KEY_DEST_NODE_MAC: 
    	    return String.valueOf(this.getSecurityDestMac());
    	case KEY_DEST_NODE_IP:
    	    return this.getSecurityDestIp();
    	case KEY_NI_SIGNATURE_ID:
    	    return String.valueOf(this.getUserDefinedInt1());
    	case KEY_NI_SUB_SIGNATURE_ID:
    	    return String.valueOf(this.getUserDefinedInt2());
    	case KEY_DEVICE_MAC_LIST:
    		return this.getUserDefinedText5();
    	case KEY_DEVICE_IP_LIST:
    		return this.getUserDefinedText4();
        case KEY_NI_SIGNATURE_NAME:
            return this.getUserDefinedText1();
        case KEY_NI_SUB_SIGNATURE_NAME:
            return this.getUserDefinedText2();
        default: 
    	{
    	    if(m_properties != null) {
    	        return m_properties.getProperty(key.getName());
    	    }
    	}
    	}	
    	return null;
    	
    }

    /**
     * Set the value for a well known properties key.
     * 
     * @param key 
     * @param value 
     */
    public void setProperty(WellKnownNamesEnum key, String value) {
        switch (key) {
        case KEY_OID:
        case KEY_UID:
        case KEY_DATE: 
        case KEY_TEXT: 
        case KEY_SOURCE: 
        case KEY_IP: 
        case KEY_SEVERITY_INT: 
        case KEY_SEVERITY: 
        case KEY_END_NODE_MAC: 
        case KEY_END_NODE_IP:
        case KEY_DEST_NODE_MAC:
        case KEY_DEST_NODE_IP:
        case KEY_NI_SIGNATURE_ID: 
        case KEY_NI_SUB_SIGNATURE_ID: 
        case KEY_DEVICE_MAC_LIST: 
        case KEY_DEVICE_IP_LIST: 
        case KEY_NI_SIGNATURE_NAME: 
        case KEY_NI_SUB_SIGNATURE_NAME:
        	trace(8, "Please set value for the well known name<" + key + ">" +
        			" having a dedicated field using setItem method."); 
    		break;
    	default: {
    	    if(m_properties == null) {
    	        m_properties = new Properties();
    	    }
    	    m_properties.setProperty(key.getName(),value);
        break;
    	}
    	}
    }    
    
    /**
     * @return all of the properties defined using the TrapDefinition.
     */
    public Properties getTrapDefnProperties() {
        return m_trapDefnProperties;
    }

    /**
     * @return the property defined using the TrapDefinition for the key.
     */
    public String getTrapDefnProperty(String key) {
        return (String) m_trapDefnProperties.get(key);
    }

    /**
     * Sets a property defined using the TrapDefinition.
     */
    public void setTrapDefnProperty(String key, String value) {
        m_trapDefnProperties.put(key, value);
    }
    
    /**
     * Returns the severity.
     *
     * @return the severity.
     */
    public int getSeverity() {
        return m_severity;
    }

    public int getType() {
    	return m_type;
    } 
    
    public String getStringItem(EventInfoKeys key) {
        return (String)getItem(key);
    }
    
    /**
     * Returns the creation timestamp of the event.
     *
     * @return the timestamp.
     */
    public Calendar getTimestamp() {
        return m_creationTimestamp;
    }

    public Calendar getTimestampItem(EventInfoKeys key) {
    	return (Calendar)getItem(key);
    }
    

    /**
     * Checks the link status.
     *
     * @return the statuses.
     */
    public boolean isLinkUp() {
        return m_isLinkUp;
    }

    /**
     * Marks event as link up event
     *
     */
    public void setLinkUp(boolean flag) {
        m_isLinkUp = flag;
        m_isLinkStatusChanged = true;
    }

    /**
     * Checks the link status.
     *
     * @return the statuses.
     */
    public boolean isLinkDown() {
        return m_isLinkDown;
    }

    /**
     * Marks event as link down event
     *
     */
    public void setLinkDown(boolean flag) {
        m_isLinkDown = flag;
        m_isLinkStatusChanged = true;
    }

    /**
     * Checks if the is link status changed 
     *
     * @return the change status of the link.
     */
    public boolean isLinkStatusChanged() {
        return m_isLinkStatusChanged;
    }

    /**
     * set the status of the link.
     * 
     * @param flag -
     *            boolean to set the status with.
     */
    public void setLinkStatusChanged(boolean flag) {
        m_isLinkStatusChanged = flag;
    }

    /**
     * Sets the agent id of the event.
     *
     * @param id
     */
    public void setAgentId(long id) {
        m_agentId = id;
    }

    /**
     * Sets the text for the event.
     *
     * @param baseText
     */
    public void setBaseText(String baseText) {
        m_baseText = baseText;
    }

    /**
     * Sets the source address for the event.
     *
     * @param source
     */
    public void setSource(String source) {
        m_source = source;
    }

    /**
     * @param key
     * @param value
     */
    public void setItem(EventInfoKeys key, Object value) {
        
        String stringValue = (value instanceof String) ? (String) value : null;

        switch (key) {        
        case NETWORKEVENTID:
            setNetworkEventId((Long)value);
            break;            
        case CREATIONTIMESTAMP:
            setTimestamp((Calendar)value);
            break;
        case AGENTID:
            setAgentId((Long)value);
            break;
        case HASBEENTHROTTLED:
            setHasBeenThrottled((Boolean)value);
            break;
        case NUMOCCURRENCES:
            setOccurences((Integer)value);
            break;
        case CATEGORIES:
        	if (value instanceof String) {
        		setCategories(EventCategoriesEnum.getBitMask(stringValue));
        		break;
        	}
            if (value instanceof EventCategoriesEnum) {
                EventCategoriesEnum catEnum = (EventCategoriesEnum) value;        		
                setCategories(catEnum.getIndex());
            } else {            	
            	trace(8, "Invalid categories<" + value.toString() + "> type." +
            			" Use 1(General).");
                setCategories(EventCategoriesEnum.GENERAL.getIndex());
            }
            break;
        case EVENTID:
            setEventId(value);
            break;
        case SEVERITY:
            if (value instanceof SeverityEnum) {
                setSeverity(((SeverityEnum) value).getIndex());
            } else if (value instanceof Integer) {
            	setSeverity(SeverityEnum.getIndex(((Integer) value).intValue()));
            } else if (value == null) {
            	trace(8, "Invalid severity <null>." +
            			" Use 0(Unknown).");
            	setSeverity(SeverityEnum.UNKNOWN.getIndex());
            } else {
                setSeverity(SeverityEnum.getIndex(value.toString()));
            }
            break;                        
        case SOURCE:
            setSource(stringValue);
            break;            
        case BASETEXT:
            setBaseText(stringValue);
            break;            
        case TYPE:
        	if(value instanceof Integer) {
        		setType((Integer)value);
        	}
            break;                        
        case PAYLOAD:
            setPayload(stringValue);
            break;            
        case GENERATINGENTITY:
            if (value instanceof String) {
            	setGeneratingEntity(
            			(byte) (EventEntityEnum.getIndex(stringValue)));
            } else if (value instanceof EventEntityEnum) {
                setGeneratingEntity(
                        (byte) ((EventEntityEnum) value).getIndex());
            } else {
            	trace(8, "Invalid GeneratingEntity type<" + value.toString() + ">. Assign 0(Unknown)");            	
                setGeneratingEntity((byte) EventEntityEnum.PCM.getIndex());
            }
            break;        
        case GENERATINGSUBENTITY1:
            if (value instanceof String) {
            	setGeneratingSubEntity1(
            			(byte) (EventSubEntity1Enum.getIndex(stringValue)));
            } else if (value instanceof EventSubEntity1Enum) {
                setGeneratingSubEntity1(
                        (byte) ((EventSubEntity1Enum) value).getIndex());
            } else {
            	trace(8, "Invalid GeneratingSubEntity1 type<" + value.toString() +
            			">. Assign 0(Unknown)");            	
                setGeneratingSubEntity1(
                           (byte) EventSubEntity1Enum.UNKNOWN.getIndex());
            }
            break;            
        case GENERATINGSUBENTITY2:
            if (value instanceof String) {
            	setGeneratingSubEntity2(
            			(EventSubEntity2Enum.getIndex(stringValue)));
            } else if (value instanceof EventSubEntity2Enum) {
                setGeneratingSubEntity2(
                        (byte) ((EventSubEntity2Enum) value).getIndex());
            } else {
            	trace(8, "Invalid GeneratingSubEntity2 type<" + value.toString() +
            			">. Assign 0(Unknown)");            	
                setGeneratingSubEntity2(
                           (byte) EventSubEntity1Enum.UNKNOWN.getIndex());
            }
            break;            
        case GENERATINGSUBENTITY3:
            setGeneratingSubEntity3(stringValue);
            break;
        case END_NODE_IP:
        case SECURITY_SOURCE_IP:
            setSecuritySourceIp(stringValue);
            break;
        case END_NODE_MAC:
        case SECURITY_SOURCE_MAC:
            if(value instanceof Long) {
                setSecuritySourceMac(((Long)value).longValue());
            } else if(value instanceof AsnObj) { 
                setSecuritySourceMac(((AsnObj)value).asLong());
            } else { 
                try {
                    setSecuritySourceMac(MacFormatter.convert2long(stringValue));
                } catch(Exception ex) {
                    trace(8, "Invalid type on <" + stringValue + ">. Required Long.");
                }
            }                
            break;
            
        case END_NODE_PORT_LIST:
        case SECURITY_SOURCE_PORT:
            setSecuritySourcePort(stringValue);
            break;
        case DEST_NODE_IP:
        case SECURITY_DST_IP:
            setSecurityDestIp(stringValue);
            break;
            
        case DEST_NODE_MAC:
        case SECURITY_DST_MAC:
            if(value instanceof Long) {
                setSecurityDestMac(((Long)value).longValue())    ;
            } else if(value instanceof AsnObj) { 
                setSecurityDestMac(((AsnObj)value).asLong());
            } else { 
                try {
                    setSecurityDestMac(MacFormatter.convert2long(stringValue));
                } catch(Exception ex) {
                    trace(8, "Invalid type on <" + stringValue + ">. Required Long.");
                }
            }
            
            break;
        case DEST_NODE_PORT:
        case SECURITY_DST_PORT:    
            setSecurityDestPort(stringValue);
            break;            
        case SECURITY_PROTOCOL:
            setSecurityProtocol(stringValue);
            break;            
        case NI_SIGNATURE_ID:
        case USER_DEFINED_INT_1:
            if (value instanceof String) {
            	setUserDefinedInt1(Integer.parseInt(stringValue));
            } else {
            	setUserDefinedInt1((Integer) value);            	
            }	
            break;            
        case NI_SIGNATURE_NAME:
        case USER_DEFINED_TEXT_1:
            setUserDefinedText1(stringValue);
            break;            
        case NI_SUB_SIGNATURE_ID:    
        case USER_DEFINED_INT_2:
            if (value instanceof String) {
            	setUserDefinedInt2(Integer.parseInt(stringValue));
            } else {
            	setUserDefinedInt2((Integer) value);            	
            }	
            break;
        case NI_SUB_SIGNATURE_NAME:            
        case USER_DEFINED_TEXT_2:
            setUserDefinedText2(stringValue);
            break;
        case USER_DEFINED_INT_3:
            setUserDefinedInt3((Integer)value);
            break;
        case TEXT:                
        case USER_DEFINED_TEXT_3:
            setUserDefinedText3(stringValue);
            break;            
        case USER_DEFINED_INT_4:
            setUserDefinedInt4((Integer)value);
            break;            
        case DEVICE_IP_LIST:
        case USER_DEFINED_TEXT_4:
            setUserDefinedText4(stringValue);
            break;            
        case USER_DEFINED_INT_5:
            setUserDefinedInt5((Integer)value);
            break;
        case DEVICE_MAC_LIST:    
        case USER_DEFINED_TEXT_5:
            setUserDefinedText5(stringValue);
            break; 
        case PORT_LIST:
            setProperty(WellKnownNamesEnum.KEY_PORT_LIST, stringValue);
            break;
           case PROPERTIES:
               setProperties((Properties)value);
               break;
           case USER_DEFINED_TIMESTAMP_1:
        	   setUserDefinedTime1((Calendar)value);
        	   break;
           case THROTTLEPERIOD:
        	   setThrottlePeriod((Integer)value);
        	   break;
        default:
        	trace(8, String.format("variable [%s] value [%s] unrecognized",key,value));
   
        }  
    }
        
    public void setProperties(WellKnownNamesEnum key, String value) {
        setProperty(key,value);
    }
    
    public void setProperties(Properties props) {
        m_properties = props;
    }
    
    /**
     * Sets a TrapDefinition property for the event.
     *
     * @param subkey
     * @param value
     */

    public void setTrapDefnProperties(String subkey, String value) {
        m_trapDefnProperties.put(subkey, value);
    }
    
    public void setTrapDefnProperties(Object subkey, Object value) {

        String stringValue = (value instanceof String) ? (String) value : null;
        String stringSubkey = (subkey instanceof String) ? (String) subkey : null;

        setTrapDefnProperties(stringSubkey, stringValue);
    } 
    
    /**
     * The payload for the event
     *
     * @param payload
     */
    public void setPayload(String payload) {
        m_payload = payload;
    }    
    
    /**
     * Sets the severity of the event.
     *
     * @param severity
     */
    public void setSeverity(int severity) {
        m_severity = severity;
    }

    /**
     * Sets the severity of the event.
     *
     * @param sev
     */
    public void setSeverity(String sev) {
        m_severity = SeverityEnum.getIndex(sev.toString());
    }

    /**
     * Sets the severity of the event.
     *
     * @param sev
     */
    public void setSeverity(SeverityEnum sev) {
        m_severity = sev.getIndex();
    }

    public void setType(int type) {
        m_type = type;
    }    
     
    public void setHashKey(String hashKey) {
        m_hashKey = hashKey;
    }
     
    /**
     * Sets the creation timestamp for the event.
     *
     * @param timestamp
     */
    public void setTimestamp(Calendar timestamp) {
        m_creationTimestamp = timestamp;
    }
    
    
    /**
     * Return a short description of the event suitable for debugging.
     * @return This event in String format
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("Event Info{\n");
        sb.append("    SOURCE=[").append(m_source).append("]\n");
        sb.append("    BASETEXT=[").append(m_baseText).append("]\n");
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Return a verbose description of the event suitable for debugging.
     * @return This event in verbose String format
     */
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Event Info{\n");
        sb.append("    CREATIONTIMESTAMP=[").append(m_creationTimestamp.toString()).append("]\n");
        sb.append("    SOURCE=[").append(m_source).append("]\n");
        sb.append("    EVENTID=[").append(m_eventId).append("]\n");
        sb.append("    SEVERITY=[").append(m_severity).append("]\n");
        sb.append("    BASETEXT=[").append(m_baseText).append("]\n");
        sb.append("}");
        return sb.toString();
    }    
    
    /**
     * Return a description of the event intended for transmission to the server.
     * @return The event in a String format acceptable to the server.
     */
    public String toServerString()
    {
        StringBuilder strBuilder = new StringBuilder(1000);
        Object value;
        // Start with the network event id and the creation time.
        strBuilder.append(String.format("%c%d%c%d", 
                '\u0001',
                getNetworkEventId(),
                '\u0002',
                getTimestamp().getTimeInMillis()));

        // Next add the body of the string. Fields are separated by '\u0002' and
        // "\N" marks unspecified fields.
        value = getSource();
        strBuilder.append(String.format("%c%s%c%d%c%d", 
                '\u0002',
                TyphoonAgentUtil.getString(value),
                '\u0002',
                getAgentId(),
                '\u0002',
                getSeverity()));
               
        String str = getBaseText();
        // Default the event text to 'no text' if the string is null
        strBuilder.append(String.format("%c%s%c0%c%s%c0", 
                '\u0002',
                TyphoonAgentUtil.replaceAllSpecialCharacters((str == null) ? NO_TEXT: str),
                '\u0002',
                '\u0002',
                "\\N",
                '\u0002'));
        // Event id
        value = getEventId();
        strBuilder.append(String.format("%c%s", 
                '\u0002',
                TyphoonAgentUtil.getString(value)));

        str = getPayload();
        strBuilder.append(String.format("%c%s",
                '\u0002',
                (str == null ? "" : TyphoonAgentUtil.replaceAllSpecialCharacters(str))));

        // Add the Throttling information
        strBuilder.append(String.format("%c%d%c%d%c%d", 
                '\u0002',
                (getHasBeenThrottled() ? 1 : 0),
                '\u0002',
                getOccurences(),
                '\u0002',
                getThrottlePeriod()));
        
        // Add the EventType, category and generating entities
        strBuilder.append(String.format("%c%d%c%d%c%d",
                '\u0002',
                getType(),
                '\u0002',
                getCategories(),
                '\u0002',
                getGeneratingEntity()));
        strBuilder.append(String.format("%c%d%c%d",
                '\u0002',
                getGeneratingSubEntity1(),
                '\u0002',
                getGeneratingSubEntity2()));
        strBuilder.append(String.format("%c%s",
                '\u0002',
                ((getGeneratingSubEntity3() == null) ? "" : getGeneratingSubEntity3())));
       
        // START_SRC_INFO        
        strBuilder.append(String.format("%c%s",
                '\u0002',
                ((getSecuritySourceIp() == null) ? "" : getSecuritySourceIp())));
        strBuilder.append(String.format("%c%d",
                '\u0002',getSecuritySourceMac(),
                '\u0002'));
        strBuilder.append(String.format("%c%s",
                '\u0002',
                ((getSecuritySourcePort() == null) ? "\\N" : getSecuritySourcePort())));
        // END_SRC_INFO
        
        // START_DST_INFO
        strBuilder.append(String.format("%c%s",
                '\u0002',
                ((getSecurityDestIp() == null) ? "" : getSecurityDestIp())));
        strBuilder.append(String.format("%c%d",
                '\u0002',
                getSecurityDestMac()));
        strBuilder.append(String.format("%c%s",
                '\u0002',
                ((getSecurityDestPort()== null) ? "\\N" : getSecurityDestPort())));
        // END_DST_INFO
        strBuilder.append(String.format("%c%s",
                '\u0002',
                ((getSecurityProtocol()== null) ? "\\N" : getSecurityProtocol())));
        
        if(m_userDefinedTime1 == null) {
            strBuilder.append(String.format("%c0",
                    '\u0002'));         
        } else {
            strBuilder.append(String.format("%c%d",
                    '\u0002',
                    getUserDefinedTime1().getTimeInMillis()));            
        }

        strBuilder.append(String.format("%c%d",
                '\u0002',getUserDefinedInt1()));
        str = getUserDefinedText1();
        strBuilder.append(String.format("%c%s",
                '\u0002',
                TyphoonAgentUtil.replaceAllSpecialCharacters(str))); 
        
        strBuilder.append(String.format("%c%d",
                '\u0002',getUserDefinedInt2()));
        str = getUserDefinedText2();
        strBuilder.append(String.format("%c%s",
                '\u0002',TyphoonAgentUtil.replaceAllSpecialCharacters(str))); 
        
        strBuilder.append(String.format("%c%d",
                '\u0002',getUserDefinedInt3()));
        str = getUserDefinedText3();
        strBuilder.append(String.format("%c%s",
                '\u0002',
                TyphoonAgentUtil.replaceAllSpecialCharacters(str))); 

        strBuilder.append(String.format("%c%d",
                '\u0002',getUserDefinedInt4()));
        str = getUserDefinedText4();
        strBuilder.append(String.format("%c%s",
                '\u0002',
                TyphoonAgentUtil.replaceAllSpecialCharacters(str))); 

        strBuilder.append(String.format("%c%d",
                '\u0002',getUserDefinedInt5()));
        str = getUserDefinedText5();
        strBuilder.append(String.format("%c%s",
                '\u0002',
                TyphoonAgentUtil.replaceAllSpecialCharacters(str)));         

        if(m_properties == null) {
            strBuilder.append(String.format("%c%s%c%c" , 
                    '\u0002',
                    "\\N",
                    '\u0002',
                    '\u0001'));
        } else { 
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try { 
                m_properties.store(os,"Event Properties");
                str = os.toString();
                strBuilder.append(String.format("%c%s%c%c",
                        '\u0002', 
                        TyphoonAgentUtil.replaceAllSpecialCharacters(str),
                        '\u0002',
                        '\u0001'));
            } catch(Exception ex) {
                stackTrace(5,"Failed to save Properties.", ex);
                strBuilder.append(String.format("%c%c%c" , 
                        '\u0002',    
                        '\u0002',
                        '\u0001'));                                                   
            }
        }

        // Return the entire string. There is no trimming.
        return strBuilder.toString();
    }
    
    /**
     * Gets the network event ID associated with this event.
     *
     * @return the ID.
     */
   
    public long getNetworkEventId() {
        return m_networkEventId;
    }
    
    /**
     * Sets the network event ID associated with this event.
     *
     * @param networkEventId
     */
    public void setNetworkEventId(long networkEventId) {
        m_networkEventId = networkEventId;
    }

    /**
     * Gets the hasBeenThrottled flag for the event
     * 
     * @return the flag.
     */
    public boolean getHasBeenThrottled() {
        return m_hasBeenThrottled;
    }

    /**
     * Sets the hasBeenThrottled flag for the event
     * 
     * @param beenThrottled
     */
    public void setHasBeenThrottled(boolean beenThrottled) {
        m_hasBeenThrottled = beenThrottled;
    }
    
    
    /**
     * Gets the number of occurrences of the event.
     * 
     * @return The number of occurrences.
     */
    public int getOccurences() {
        return m_occurences;
    }

    /**
     * Sets the number of occurrences of the event.
     * 
     * @param occurences
     */
    public void setOccurences(int occurences) {
        m_occurences = occurences;
    }
    
    /**
     * Gets the throttle period of the event.
     * 
     * @return The throttle period
     */
    public int getThrottlePeriod() {
        return m_throttlePeriod;
    }

    /**
     * Sets the throttle period of the event.
     * 
     * @param throttlePeriod 
     */
    public void setThrottlePeriod(int throttlePeriod) {
        m_throttlePeriod = throttlePeriod;
    }
    
    public byte getGeneratingEntity() {
        return m_generatingEntity;
    }
    
    public void setGeneratingEntity(byte entity) {
        m_generatingEntity = entity;
    }
    
    public void setGeneratingEntity(String entity) {
        m_generatingEntity = (byte)EventEntityEnum.getIndex(entity);
    }
    
    public void setGeneratingEntity(EventEntityEnum entity) {
        m_generatingEntity = (byte)entity.getIndex();
    }
    
    public byte getGeneratingSubEntity1() {
        return m_generatingSubEntity1;
    }
    
    public void setGeneratingSubEntity1(byte entity1) {
        m_generatingSubEntity1 = entity1;
    }
    
    public void setGeneratingSubEntity1(EventSubEntity1Enum entity1) {
        m_generatingSubEntity1 = (byte)entity1.getIndex();
    }
    
    public void setGeneratingSubEntity1(String subEntity1) {
        m_generatingSubEntity1 = (byte)EventSubEntity1Enum.getIndex(subEntity1);
    }

    public int getGeneratingSubEntity2() {
        return m_generatingSubEntity2;
    }
    
    public void setGeneratingSubEntity2(int entity2) {
        m_generatingSubEntity2 = entity2;
    }    
    
    public void setGeneratingSubEntity2(EventSubEntity2Enum entity2) {
        m_generatingSubEntity2 = entity2.getIndex();
    }
    
    public void setGeneratingSubEntity2(String subEntity2) {
        m_generatingSubEntity2 = EventSubEntity2Enum.getIndex(subEntity2);
    }    
    
    public String getGeneratingSubEntity3() {
        return m_generatingSubEntity3;
    }
    
    public void setGeneratingSubEntity3(String entity3) {
        m_generatingSubEntity3 = entity3;
    }   
        
    public String getSecurityDestIp() {
        return m_securityDestIp;
    }
    
    public void setSecurityDestIp(String securityDestIp) {
        m_securityDestIp = securityDestIp;
    }
    
    public long getSecurityDestMac() {
        return m_securityDestMac;
    }
    
    public void setSecurityDestMac(long securityDestMac) {
        m_securityDestMac = securityDestMac;
    }
    
    public void setSecurityDestMac(String securityDestMac) {
        m_securityDestMac = MacFormatter.convert2long(securityDestMac);
    }
    
    public String getSecurityDestPort() {
        return m_securityDestPort;
    }
    
    public void setSecurityDestPort(String securityDestPort) {
        m_securityDestPort = securityDestPort;
    }
    
    public String getSecuritySourceIp() {
        return m_securitySourceIp;
    }
    
    public void setSecuritySourceIp(String securitySourceIp) {
        m_securitySourceIp = securitySourceIp;
    }
    
    public long getSecuritySourceMac() {
        return m_securitySourceMac;
    }
    
    public void setSecuritySourceMac(long securitySourceMac) {
        m_securitySourceMac = securitySourceMac;
    }
    
    public void setSecuritySourceMac(String securitySourceMac) {
        m_securitySourceMac = MacFormatter.convert2long(securitySourceMac);
    }
    public String getSecuritySourcePort() {
        return m_securitySourcePort;
    }
    
    public void setSecuritySourcePort(String securitySourcePort) {
        m_securitySourcePort = securitySourcePort;
    }
    
    public String getSecurityProtocol() {
        return m_securityProtocol;    
    }
    
    public void setSecurityProtocol(String protocol) {
        m_securityProtocol = protocol;
    }
    
    public int getUserDefinedInt1() {
        return m_userDefinedInt1;
    }   
    public int getSignatureId() {
        return m_userDefinedInt1;
    }
    
    public void setUserDefinedInt1(int userDefinedInt1) {
        m_userDefinedInt1 = userDefinedInt1;
    }
    
    public void setSignatureId(int userDefinedInt1) {
        m_userDefinedInt1 = userDefinedInt1;
    }    
        
    public int getUserDefinedInt2() {
        return m_userDefinedInt2;
    }
    public int getSubSignatureId() {
        return m_userDefinedInt2;
    }    
    public void setUserDefinedInt2(int userDefinedInt2) {
        m_userDefinedInt2 = userDefinedInt2;
    }
    public void setSubSignatureId(int userDefinedInt2) {
        m_userDefinedInt2 = userDefinedInt2;
    }    
    
    public int getUserDefinedInt3() {
        return m_userDefinedInt3;
    }
    
    public void setUserDefinedInt3(int userDefinedInt3) {
        m_userDefinedInt3 = userDefinedInt3;
    }
    
    public int getUserDefinedInt4() {
        return m_userDefinedInt4;
    }
    
    public void setUserDefinedInt4(int userDefinedInt4) {
        m_userDefinedInt4 = userDefinedInt4;
    }
    
    public int getUserDefinedInt5() {
        return m_userDefinedInt5;
    }
    
    public void setUserDefinedInt5(int userDefinedInt5) {
        m_userDefinedInt5 = userDefinedInt5;
    }
    
    public String getUserDefinedText1() {
        return m_userDefinedText1;
    }    
    public String getSignatureName() {
        return m_userDefinedText1;
    }
    public void setUserDefinedText1(String userDefinedText1) {
        m_userDefinedText1 = userDefinedText1;
    }
    public void setSignatureName(String userDefinedText1) {
        m_userDefinedText1 = userDefinedText1;
    }
    
    public String getUserDefinedText2() {
        return m_userDefinedText2;
    }
    public String getSubSignatureName() {
        return m_userDefinedText2;
    }
    
    public void setUserDefinedText2(String userDefinedText2) {
        m_userDefinedText2 = userDefinedText2;
    }
    public void setSubSignatureName(String userDefinedText2) {
        m_userDefinedText2 = userDefinedText2;
    }
    public String getUserDefinedText3() {
        return m_userDefinedText3;
    }
    
    public void setUserDefinedText3(String userDefinedText3) {
        m_userDefinedText3 = userDefinedText3;
    }
    
    public String getUserDefinedText4() {
        return m_userDefinedText4;
    }
    
    public void setUserDefinedText4(String userDefinedText4) {
        m_userDefinedText4 = userDefinedText4;
    }
    
    public String getUserDefinedText5() {
        return m_userDefinedText5;
    }    
    
    public void setUserDefinedText5(String userDefinedText5) {
        m_userDefinedText5 = userDefinedText5;
    }
    
    public Calendar getUserDefinedTime1() {
        return m_userDefinedTime1;
    }    
    
    public void setUserDefinedTime1(Calendar userDefinedTime1) {
        m_userDefinedTime1 = userDefinedTime1;
    }    
    
    /**
     * Returns the category bit mask.
     */
    public int getCategories() {
        return m_categories;
    }
    
    public void setCategories(int categories) {
        m_categories = categories;
    }    
    
    public void setCategories(String categories) {
        if (categories == null) {
            m_categories = EventCategoriesEnum.GENERAL.getIndex();                        
        } else {
            m_categories = EventCategoriesEnum.getBitMask(categories);            
        }
    }
    
    public void setCategories(EventCategoriesEnum categoryEnum) {
        m_categories = categoryEnum.getIndex();
    }

    public void setCategories(EnumSet<EventCategoriesEnum> e) {
        m_categories = EventCategoriesEnum.getBitMask(e);
    }
        
    
    /**
     * Concatenates the category and id using the delimiter '-'.
     * Returns the category alone when the id is -1.
     * @param cat
     * @param id
     * @return A String containing the category and id
     */
    public static String createID(String cat, long id) {
        return ((id == -1) ? cat : cat + "-" + id);
    }
    
    /**
     * Traces through the tracer if one is set, otherwise prints to standard out.
     *
     * @param level
     * @param Msg
     */
    protected static void trace(int level, String Msg) {
        if (s_tracer != null) {
            s_tracer.trace(level, Msg);
        } else {
            System.out.println(Msg);
        }
    }

    /**
     * Traces the exception through the tracer if one is set, otherwise prints the stack trace.
     *
     * @param level
     * @param Msg
     * @param e 
     */
    protected static void stackTrace(int level, String Msg, Exception e) {
        if (s_tracer != null) {
            s_tracer.stackTrace(level, Msg, e);
        } else {
            e.printStackTrace();
        }
    }    
}
