/*
 * Holds one syslog message: facility, severity, timestamp, source, tag, text and an event id
 * requested from NioEventInputThread at construction. The numeric priority is never stored.
 * setPriority splits it into facility and severity, and getPriority rebuilds it as facility times
 * eight plus severity. toWire renders the fields as one "<priority>Mmm dd HH:mm:ss source tag:
 * message" line in US-ASCII, and toString gives a multi-line form for traces.
 */
package com.hp.nis.eventmgr.agent.msyslog;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class SyslogMessage implements Serializable
{
    //<editor-fold defaultstate="collapsed" desc="Constants">
    private static final int nativeFacilityMask = ~0x07;
    private static final int nativeSeverityMask = 0x07;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Local Variables">
    private SyslogFacility facility;
    private SyslogSeverity severity;
    /**
     * Stored and returned as the same Calendar object given to the constructor or setter, so
     * changes made through either reference show in both.
     */
    private Calendar timestamp;
    private String source;
    private String message;
    private String tag;
    private long syslogEventId;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Constructors">
    public SyslogMessage() {
        // Even the no-argument form gets an event id, through the six-argument constructor.
        this( SyslogFacility.UNKNOWN, SyslogSeverity.UNKNOWN,
                Calendar.getInstance(), "127.0.0.1", "", "" );
    }

    public SyslogMessage( final String priority, final Calendar timestamp,
                          final String source, final String tag,
                          final String message )
    {
        // The priority string is parsed first; a bad string leaves facility and severity UNKNOWN,
        // and the other fields are still set.
        this.setPriorityStr( priority );
        this.setTimestamp( timestamp );
        this.setSource( source );
        this.setTag( tag );
        this.setMessage( message );
        // Every constructor ends here or delegates to one that does, so each new message asks the
        // NioEventInputThread instance for an id.
        this.setNewSyslogEventId();
    }

    public SyslogMessage( final SyslogFacility facility, final SyslogSeverity severity,
                          final String source, final String tag,
                          final String message )
    {
        this( facility, severity, Calendar.getInstance(), source, tag, message );
    }

    public SyslogMessage( final SyslogFacility facility, final SyslogSeverity severity,
                          final Calendar timestamp, final String source,
                          final String tag, final String message )
    {
        this.setFacility( facility );
        this.setSeverity( severity );
        this.setTimestamp( timestamp );
        this.setSource( source );
        this.setTag( tag );
        this.setMessage( message );
        this.setNewSyslogEventId();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Getters">
    public Date getDate()
    {
        return this.timestamp.getTime();
    }

    public SyslogFacility getFacility()
    {
        return this.facility;
    }

    public String getMessage()
    {
        return this.message;
    }

    public int getPriority()
    {
        // E.g. AUTH1 (4) and CRITICAL (2): 4 << 3 = 32, and 32 | 2 = 34.
        final int facilityInt = this.facility.toWire() << 3;
        final int severityInt = ( this.severity.toWire() & SyslogMessage.nativeSeverityMask ) << 0;
        final int priorityInt = ( facilityInt | severityInt );

        return priorityInt;
    }

    public SyslogSeverity getSeverity()
    {
        return this.severity;
    }

    public String getSource()
    {
        return this.source;
    }

    public String getTag()
    {
        return this.tag;
    }

    public long getSyslogEventId() {
        return syslogEventId;
    }

    public Calendar getTimestamp()
    {
        return this.timestamp;
    }

    /**
     * This is a non-standard method and only exists to give
     * a string representation of the timestamp for the
     * toString function
     *
     * @return the timestamp formatted as year-month-day hour:minute:second
     */
    public String getTimestampStr()
    {
        final StringBuilder sb = new StringBuilder();
        final Formatter f = new Formatter( sb );
        // Calendar months count from 0, hence the + 1, so month value 9 prints as 10.
        f.format( "%d-%02d-%02d %02d:%02d:%02d", this.timestamp.get( Calendar.YEAR ),
                                                 this.timestamp.get( Calendar.MONTH ) + 1,
                                                 this.timestamp.get( Calendar.DAY_OF_MONTH ),
                                                 this.timestamp.get( Calendar.HOUR_OF_DAY ),
                                                 this.timestamp.get( Calendar.MINUTE ),
                                                 this.timestamp.get( Calendar.SECOND ) );
        return sb.toString();
    }

    public String getTimestampWire()
    {
        // Month names are the English ones syslog receivers accept, whatever the default locale.
        final SimpleDateFormat df = new SimpleDateFormat( "MMM dd HH:mm:ss", Locale.ENGLISH );
        // The dd field pads the day to two digits, so the 5th prints as "05".
        return df.format( this.getDate() );
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Setters">
    public void setFacility( final SyslogFacility facility )
    {
        this.facility = facility;
    }

    public void setMessage( final String message )
    {
        this.message = message;
    }

    public void setPriority( final int priorityInt )
    {
        // Arithmetic shift after masking; e.g. 200 gives facility 25, beyond LOCAL7 and so
        // UNKNOWN, and severity 0, EMERGENCY. A negative input such as -5 gives facility -1
        // (UNKNOWN) and severity 3 (ERROR).
        final int facilityInt = ( priorityInt & SyslogMessage.nativeFacilityMask ) >> 3;
        final int severityInt = ( priorityInt & SyslogMessage.nativeSeverityMask ) >> 0;
        this.facility = SyslogFacility.fromWire( facilityInt );
        this.severity = SyslogSeverity.fromWire( severityInt );
    }

    /**
     * Parses the raw priority string taken from the syslog header and splits
     * the resulting number into facility and severity. Parse failures are
     * traced and give UNKNOWN facility and severity.
     *
     * @param priorityStr the priority as a decimal string
     */
    public void setPriorityStr( final String priorityStr )
    {
        try {
            final int priorityInt = Integer.parseInt( priorityStr );
            this.setPriority( priorityInt );
        }
        catch ( Exception e ) {
            stackTrace( 5, "exception raised when setting priority", e );
            this.facility = SyslogFacility.UNKNOWN;
            this.severity = SyslogSeverity.UNKNOWN;
        }
    }

    public void setSeverity( final int severity ) {
        // Codes outside 0 to 7 become UNKNOWN.
        this.setSeverity( SyslogSeverity.fromWire( severity ) );
    }

    public void setSeverity( final SyslogSeverity severity )
    {
        this.severity = severity;
    }

    public void setSource( final String source )
    {
        this.source = source;
    }

    public void setTag( final String tag )
    {
        this.tag = tag;
    }

    public void setTimestamp( final Calendar timestamp )
    {
        this.timestamp = timestamp;
    }

    public void setSyslogEventId(long id) {
        this.syslogEventId = id;
    }

    public void setNewSyslogEventId() {
        // Overwrites any id set earlier with setSyslogEventId.
        final long id = NioEventInputThread.getInstance().getSyslogEventId();
        this.setSyslogEventId( id );
    }
    //</editor-fold>

    @Override
    public String toString()
    {
        return "facility [" + this.getFacility() + "]\n" + "severity [" + this.getSeverity()
                + "]\n" +
                "timestamp [" + this.getTimestampStr() + "]\n"
                + "source [" + this.getSource() + "]\n"
                + "tag [" + this.getTag() + "]\n"
                + "message [" + this.getMessage() + "]";
    }

    public byte[] toWire()
    {
        final StringBuilder sb = new StringBuilder();
        byte[] toReturn = null;

        // E.g. facility AUTH1, severity CRITICAL, Oct 11 22:14:15, source host1, tag app and
        // message hi give "<34>Oct 11 22:14:15 host1 app: hi".
        sb.append( "<" ).append( this.getPriority() ).append( ">" );
        // No space separates the priority from the timestamp; the decoder's " *" accepts that.
        sb.append( this.getTimestampWire() );
        sb.append( " " ).append( this.source );
        sb.append( " " ).append( this.tag ).append( ":" );
        sb.append( " " ).append( this.message );

        try {
            // If this throws, the text is traced and null is returned, so callers must handle a
            // null array.
            toReturn = sb.toString().getBytes( "US-ASCII" );
        }
        catch ( Exception e ) {
            trace( 8, "attempt to log corrupt syslog message [" + sb + "]" );
        }

        return toReturn;
    }

    //<editor-fold defaultstate="collapsed" desc="Tracing Stuff">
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

    /**
     * Null until the static block below runs; trace and stackTrace fall back to standard output
     * and printed stack traces while it is null.
     */
    private static Tracer s_tracer;

    static
    {
        // We need to force the NioEventInputThread to initialize in
        // order to actually fetch the tracer
        NioEventInputThread.getInstance();
        s_tracer = NioEventInputThread.getTracer();
    }
    //</editor-fold>
}
