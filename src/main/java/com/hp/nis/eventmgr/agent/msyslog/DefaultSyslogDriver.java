/*
 * Wraps each syslog message it receives in a new SyslogEventInfo without filtering, so
 * handleMessage never returns null; SyslogDriverLoader returns this driver for every message, and
 * toString gives a fixed display name.
 */
package com.hp.nis.eventmgr.agent.msyslog;

import com.hp.nis.eventmgr.agent.common.SyslogEventInfo;
import com.hp.nis.eventmgr.common.IEventDriver;
import com.hp.nis.eventmgr.common.IEventInfo;

public class DefaultSyslogDriver implements IEventDriver<SyslogMessage>
{
    //<editor-fold defaultstate="collapsed" desc="IEventDriver Methods">
    @Override
    public IEventInfo handleMessage( final SyslogMessage networkMessage )
    {
        final SyslogEventInfo eventInfo = new SyslogEventInfo( networkMessage );

        return eventInfo;
    }

    @Override
    public String toString()
    {
        return "Default Syslog Driver";
    }
    //</editor-fold>
}
