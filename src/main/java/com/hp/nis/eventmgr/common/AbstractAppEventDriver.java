package com.hp.nis.eventmgr.common;

import com.hp.jcore.eventserver.SEvent;

public abstract class AbstractAppEventDriver implements IEventDriver<IEventMessage>
{
	/**
	 * Return a UID for the given id
	 */
	public abstract long getUid(long id);
			
	/**
	 * Return the key to use for the event hash. Defaults to the event text.
	 */
	public String createHashKey(SEvent data)
	{
		// Events with equal text share a hash key unless a subclass overrides this.
		return getText(data);
	}

    /**
     * Return the text of the event, taken from its payload
     */
	public String getText(SEvent data)
	{
		return data.getPayload().toString();
	}
	
	/**
	 * Prefers the message's own source and falls back to its event category; a null message yields
	 * null.
	 */
	public String getSource(JCEMessage jceMessage)
	{

        String source = null;

        if (jceMessage != null)
        {
            source = jceMessage.getSource();      
            
            if (source == null)              
            {               
                source = jceMessage.getSEvent().getCategory();            
            }        
        }  

        return source;
	}	

}
