/*
 * Turns one received syslog datagram into an event. processMessage drops datagrams from addresses
 * that DiscoveryUtil does not report as discovered, then decodes the bytes as US-ASCII text.
 * decodeSyslog tries three patterns from most to least complete: priority, timestamp, hostname and
 * tag; priority and tag; then priority alone. Text that fits none becomes a relay message with
 * fixed facility and severity. The resulting SyslogMessage goes to the driver SyslogDriverLoader
 * picks, and that driver's event is returned, or null if any step throws.
 */
package com.hp.nis.eventmgr.agent.msyslog;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.common.IEventInputPlugin;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.agent.msnmp.DiscoveryUtil;
import com.hp.nis.eventmgr.common.IEventDriver;
import com.hp.nis.eventmgr.common.IEventInfo;

import java.util.Calendar;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyslogInputPlugin implements IEventInputPlugin
{
    //<editor-fold defaultstate="collapsed" desc="Regexps to define our decoders">
    private static final String priorityRegex = "<([0-9]+)>";
    /**
     * Captures month name, day, hour, minute and second as five groups; the day may follow any
     * number of spaces, so both "Oct  5" and "Oct 05" match.
     */
    private static final String timeRegex = "(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|" + "Oct|Nov|Dec) +([0-9]+) ([0-9]+):([0-9]+):([0-9]+)";
    private static final String hostnameRegex = "([-A-Za-z0-9\\.]+)";
    private static final String tagRegex = "([A-Za-z0-9]+):";
    private static final String messageRegex = "\\s*(.+)";

    /**
     * Group layout: 1 priority, 2 to 6 timestamp, 7 hostname, 8 tag, 9 message; the tag's colon
     * must be followed by one non-word character, typically a space, before the message text.
     */
    private static final String syslogRegex = priorityRegex + " *" + timeRegex + " " + hostnameRegex + " " + tagRegex + "[^\\w]" + messageRegex;

    /**
     * Group layout: 1 priority, 2 tag, 3 message.
     */
    private static final String syslogRegexWithoutTS = priorityRegex + " *" + tagRegex + "[^\\w]" + messageRegex;

    /**
     * Group layout: 1 priority, 2 message; at least one character must follow the priority.
     */
    private static final String syslogRegexWithoutTSAndTag = priorityRegex + messageRegex;

    /**
     * Anchored at the start, so decodeSyslogException strips only a leading priority and leaves
     * any later "<n>" in the text.
     */
    private static final String priorityRegexBegin = "^" + priorityRegex;

    private static final String syslogCharset = "US-ASCII";
    private static final String NO_TAG = "No Tag";
    private static final String NO_MSG = "No Message";
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Components">
    private SyslogDriverLoader driverLoader;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Local Variables">
    private Pattern syslogPattern;
    private Pattern syslogPatternWithoutTS;
    private Pattern syslogPatternWithoutTSAndTag;
    private Pattern priorityRegexCompile;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Constructor">
    public SyslogInputPlugin()
    {
        this.driverLoader =  new SyslogDriverLoader();
        // Patterns are compiled once per plugin; DOTALL lets the message group span line breaks.
        // Each decode creates its own Matcher, so the shared Patterns hold no per-message state.
        this.syslogPattern = Pattern.compile( syslogRegex, Pattern.DOTALL );
        this.syslogPatternWithoutTS = Pattern.compile( syslogRegexWithoutTS, Pattern.DOTALL );
        this.syslogPatternWithoutTSAndTag = Pattern.compile( syslogRegexWithoutTSAndTag, Pattern.DOTALL );
        this.priorityRegexCompile = Pattern.compile( priorityRegexBegin, Pattern.DOTALL );
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="IEventInputPlugin Methods">
    @Override
    public IEventInfo processMessage( final byte[] receiveBuffer,
                                      final int receiveBufferOffset,
                                      final int receiveBufferLength,
                                      final String remoteHostIp )
    {
        IEventInfo eventInfo = null;
        if( !DiscoveryUtil.isDiscovered( remoteHostIp ) )
        {
            trace( 8, remoteHostIp + " is not a discovered IP. Dropping this event." );
            return null;
        }

        try
        {
            // Bytes outside ASCII are decoded to replacement characters by the String constructor
            // rather than raising an exception.
            final String buffer = new String( receiveBuffer, receiveBufferOffset,
                    receiveBufferLength, syslogCharset );

            final SyslogMessage message = decodeSyslog( remoteHostIp, buffer );

            eventInfo = handleSyslog( message );
        }
        catch( Exception e )
        {
            // Any decoding or driver failure drops the datagram, including an unsupported charset
            // or a number too long for parseInt.
            stackTrace( 5, "exception raised when decoding syslog from " + remoteHostIp, e );
            return null;
        }

        return eventInfo;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Private Methods">
    private IEventInfo handleSyslog( final SyslogMessage syslogMessage )
    {
        IEventInfo eventInfo = null;
        // The loader returns its single default driver for every message.
        final IEventDriver<SyslogMessage> syslogDriver = driverLoader.loadDriver( syslogMessage );

        eventInfo = syslogDriver.handleMessage( syslogMessage );

        if ( eventInfo == null )
        {
            trace( 8, "no event info for message [" + syslogMessage + "]" );
        }

        return eventInfo;
    }

    private SyslogMessage decodeSyslog( final String source, final String buffer )
    {
        Matcher syslogMatcher = syslogPattern.matcher( buffer );
        MatchResult syslogMatches;
        boolean bSyslogWithoutTS = false;
        boolean bSyslogWithoutTSAndTag = false;

        // lookingAt anchors at the start but not the end. The most specific pattern is tried first
        // so a full header isn't absorbed by a looser one; e.g. "<13>Oct 11 22:14:15 host app: hi"
        // fits the first, "<13>app: hi" the second, and "<13>hi" only the third.
        if ( !syslogMatcher.lookingAt() )
        {
            syslogMatcher = syslogPatternWithoutTS.matcher( buffer );
            if ( !syslogMatcher.lookingAt() )
            {
                syslogMatcher = syslogPatternWithoutTSAndTag.matcher( buffer );
                if ( !syslogMatcher.lookingAt() )
                {
                    // Reached only when the buffer lacks a leading "<digits>" followed by at least
                    // one more character.
                    return decodeSyslogException( source, buffer );
                }
                else
                {
                    bSyslogWithoutTSAndTag = true;
                }
            }
            else
            {
                bSyslogWithoutTS = true;
            }
        }
        // Freezes the groups of whichever matcher succeeded; the two flags say which group layout
        // applies.
        syslogMatches = syslogMatcher.toMatchResult();

        String priority_;
        String tag = NO_TAG;
        String message = NO_MSG;
        final Calendar timestamp = Calendar.getInstance();

        // Priority is passed on as text; SyslogMessage parses it and splits it into facility and
        // severity.
        priority_ = syslogMatches.group( 1 );

        if ( bSyslogWithoutTS )
        {
            // Without a header timestamp, the time of decoding is used.
            timestamp.setTimeInMillis( System.currentTimeMillis() );
            tag = syslogMatches.group( 2 );
            message = syslogMatches.group( 3 );
        }
        else if ( bSyslogWithoutTSAndTag )
        {
            timestamp.setTimeInMillis( System.currentTimeMillis() );
            message = syslogMatches.group( 2 );
        }
        else
        {
            // Only month, day, hour, minute and second come from the header; year and milliseconds
            // keep the values of the decoding time from Calendar.getInstance(). E.g. "Oct 11
            // 22:14:15" gives October 11 of the current year at 22:14:15.
            timestamp.set( Calendar.MONTH, fixMonth( syslogMatches.group( 2 ) ) );
            timestamp.set( Calendar.DATE, Integer.parseInt( syslogMatches.group( 3 ) ) );
            timestamp.set( Calendar.HOUR_OF_DAY, Integer.parseInt( syslogMatches.group( 4 ) ) );
            timestamp.set( Calendar.MINUTE, Integer.parseInt( syslogMatches.group( 5 ) ) );
            timestamp.set( Calendar.SECOND, Integer.parseInt( syslogMatches.group( 6 ) ) );
            // Group 7, the hostname, is skipped: the source stays the sender address passed in.
            tag = syslogMatches.group( 8 );
            message = syslogMatches.group( 9 );
        }

        // This constructor parses the priority string itself; a value too big for int gives
        // UNKNOWN facility and severity instead of an exception.
        final SyslogMessage syslogMessage = new SyslogMessage( priority_,
                timestamp, source,
                tag, message );

        return syslogMessage;
    }

    private SyslogMessage decodeSyslogException( final String source, String buffer )
    {
        // First look for the syslog priority field at the beginning of the buffer
        // and remove it if we find it.
        buffer = priorityRegexCompile.matcher( buffer ).replaceAll( "" );
        // Undecodable text is filed as LOCAL0 and INFORM with tag RELAY, stamped with the current
        // time.
        final SyslogMessage syslogMessage = new SyslogMessage( SyslogFacility.LOCAL0,
                SyslogSeverity.INFORM,
                Calendar.getInstance(),
                source,
                "RELAY",
                buffer );

        return syslogMessage;
    }

    /**
     * Maps a three-letter month abbreviation to its Calendar month value.
     *
     * @param month - The abbreviated month name.
     * @return the integer defined by Calendar which corresponds to the month
     */
    private static int fixMonth( final String month )
    {
        // The time pattern admits only these twelve names, so decodeSyslog never reaches the final
        // throw.
        if ( month.equals( "Jan" ) )
        {
            return Calendar.JANUARY;
        }
        if ( month.equals( "Feb" ) )
        {
            return Calendar.FEBRUARY;
        }
        if ( month.equals( "Mar" ) )
        {
            return Calendar.MARCH;
        }
        if ( month.equals( "Apr" ) )
        {
            return Calendar.APRIL;
        }
        if ( month.equals( "May" ) )
        {
            return Calendar.MAY;
        }
        if ( month.equals( "Jun" ) )
        {
            return Calendar.JUNE;
        }
        if ( month.equals( "Jul" ) )
        {
            return Calendar.JULY;
        }
        if ( month.equals( "Aug" ) )
        {
            return Calendar.AUGUST;
        }
        if ( month.equals( "Sep" ) )
        {
            return Calendar.SEPTEMBER;
        }
        if ( month.equals( "Oct" ) )
        {
            return Calendar.OCTOBER;
        }
        if ( month.equals( "Nov" ) )
        {
            return Calendar.NOVEMBER;
        }
        if ( month.equals( "Dec" ) )
        {
            return Calendar.DECEMBER;
        }

        throw new IllegalArgumentException( "nonexistent month" );
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Tracing Code">
    private static void trace( final int level, final String msg )
    {
        if( s_tracer != null )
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
        if( s_tracer != null )
        {
            s_tracer.stackTrace( level, msg, e );
        }
        else
        {
            e.printStackTrace();
        }
    }

    /**
     * Read once at class initialization; trace and stackTrace print to standard output while it is
     * null.
     */
    private static Tracer s_tracer = NioEventInputThread.getTracer();
    //</editor-fold>
}
