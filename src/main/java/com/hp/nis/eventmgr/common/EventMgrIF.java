package com.hp.nis.eventmgr.common;

import java.util.List;

/**
 * This interface is implemented by
 * both remote and local implementers.
 */
public interface EventMgrIF {
   public void addEventInfoFilter(IEventInfoFilter filter);

   public void removeEventInfoFilter(IEventInfoFilter filter);

   public void addEventInfoListener(IEventInfoListener listener);

   public void removeEventInfoListener(IEventInfoListener listener);


   /**
    * Posting a buffer of events.
    * @param eventInfos
    */
   public void addEventInfoBuffer( List < IEventInfo > eventInfos );
   
   /**
    * Posting a buffer of syslog events.
    * @param eventInfos
    */
   public void addSyslogEventBuffer( List < IEventInfo > eventInfos );
   

}
