/*
 * Chooses the driver that turns a decoded SyslogMessage into an event, and keeps a registry of
 * extra drivers that callers can add to and remove from under a lock on the list. Selection
 * returns the DefaultSyslogDriver built in the constructor for every message, whatever the
 * registry holds, so registering or unregistering drivers does not change the result. Tracing goes
 * through a tracer fetched from NioEventInputThread when the class initializes. While that tracer
 * is null, messages go to standard output and stack traces are printed directly.
 */
package com.hp.nis.eventmgr.agent.msyslog;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.IEventDriver;
import com.hp.nis.eventmgr.common.IEventDriverLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyslogDriverLoader implements IEventDriverLoader<SyslogMessage>
{
    //<editor-fold defaultstate="collapsed" desc="Local Variables">
    private List<IEventDriver<SyslogMessage>> eventDriverRegistry;
    /**
     * Created once per loader and returned for every message, so all callers of loadDriver on this
     * loader share this one instance.
     */
    private IEventDriver<SyslogMessage> defaultDriver;
    private static Tracer s_tracer;

    /**
     * Initial capacity only; the ArrayList grows past 20 entries if more drivers are registered.
     */
    private static final int driverRegistrySize = 20;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Constructor">
    public SyslogDriverLoader()
    {
        // load our list of drivers with a size that we're not likely to exceed
        this.eventDriverRegistry = new ArrayList<IEventDriver<SyslogMessage>>( driverRegistrySize );
        this.defaultDriver = new DefaultSyslogDriver();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="IEventDriverLoader Methods">
    @Override
    public IEventDriver<SyslogMessage> loadDriver( final SyslogMessage networkMessage )
    {
        // registered drivers are not consulted; every message goes to the default driver
        final IEventDriver<SyslogMessage> eventDriver = this.defaultDriver;

        return eventDriver;
    }

    public void registerDriver( final IEventDriver<SyslogMessage> eventDriver )
    {
        // A null driver is accepted and stored; the trace prints "null" for it.
        trace( 8, "registering driver [" + ( eventDriver != null ? eventDriver : "null" ) + "]" );
        // Both registration methods lock on the list itself, so an add and a removal pass never
        // interleave.
        synchronized( eventDriverRegistry )
        {
            eventDriverRegistry.add( eventDriver );
        }
    }

    public void unregisterDriver( final IEventDriver<SyslogMessage> eventDriver )
    {
        if ( eventDriver != null )
        {
            trace( 8,
                    "unregistering driver [" + ( eventDriver != null ? eventDriver : "null" ) + "]" );
            synchronized( eventDriverRegistry )
            {
                final Iterator<IEventDriver<SyslogMessage>> eventDriverIter = eventDriverRegistry.iterator();
                while ( eventDriverIter.hasNext() )
                {
                    final IEventDriver<SyslogMessage> entry = eventDriverIter.next();
                    // Compares by identity rather than equals and keeps iterating, so every
                    // occurrence of an instance registered more than once is removed; removing
                    // through the iterator avoids a ConcurrentModificationException.
                    if ( entry == eventDriver )
                    {
                        eventDriverIter.remove();
                    }
                }
            }
        }
        else
        {
            // Unlike registerDriver, a null argument is rejected here.
            throw new NullPointerException( "driver cannot be null" );
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Tracing Code">
    private static void trace( final int level, final String msg )
    {
        if ( s_tracer != null )
        {
            s_tracer.trace( level, msg );
        }
        else
        {
            System.out.println( msg );
        }
    }

    private static void stackTrace( final int level, final String msg, final Exception e )
    {
        if ( s_tracer != null )
        {
            s_tracer.stackTrace( level, msg, e );
        }
        else
        {
            e.printStackTrace();
        }
    }

    static
    {
        // We need to force the NioEventInputThread to initialize in order to
        // actually fetch the tracer
        NioEventInputThread.getInstance();
        s_tracer = NioEventInputThread.getTracer();
    }
    //</editor-fold>
}
