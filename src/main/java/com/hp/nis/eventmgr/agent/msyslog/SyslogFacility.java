/*
 * Maps the numeric syslog facility codes 0 to 23 to named constants and back, with UNKNOWN (-1)
 * for any code outside that range.
 */
package com.hp.nis.eventmgr.agent.msyslog;

public enum SyslogFacility
{
    UNKNOWN( -1 ), KERNEL( 0 ), USER( 1 ), MAIL( 2 ), DAEMON( 3 ), AUTH1( 4 ), SYSLOG( 5 ), LPD( 6 ), NNTP( 7 ), UUCP( 8 ), CRON1( 9 ), AUTH2( 10 ), FTP( 11 ), NTP( 12 ), AUDIT( 13 ), ALERT( 14 ), CRON2( 15 ), LOCAL0( 16 ), LOCAL1( 17 ), LOCAL2( 18 ), LOCAL3( 19 ), LOCAL4( 20 ), LOCAL5( 21 ), LOCAL6( 22 ), LOCAL7( 23 );

    /**
     * Holds the wire code, which is not Enum.ordinal(): because UNKNOWN is declared first,
     * ordinal() is one more than this value, e.g. KERNEL has ordinal() 1 and code 0.
     */
    private final int ordinal;

    SyslogFacility( int value )
    {
        ordinal = value;
    }

    private static final SyslogFacility[] lut;
    static
    {
        lut = new SyslogFacility[]
                {
                        KERNEL, USER, MAIL, DAEMON, AUTH1,
                        SYSLOG, LPD, NNTP, UUCP, CRON1,
                        AUTH2, FTP, NTP, AUDIT, ALERT,
                        CRON2, LOCAL0, LOCAL1, LOCAL2, LOCAL3,
                        LOCAL4, LOCAL5, LOCAL6, LOCAL7
                };
    }

    public static SyslogFacility fromWire( int ordinal )
    {
        SyslogFacility facility = UNKNOWN;
        // lut lists the constants in code order, so index n holds the facility whose code is n;
        // e.g. 16 gives LOCAL0, while -1 or 24 fall through to UNKNOWN.
        if ( ordinal >= 0 && ordinal < lut.length )
        {
            facility = lut[ordinal];
        }
        return facility;
    }

    public int toWire()
    {
        return ordinal;
    }
}
