/*
 * Maps the syslog severity codes 0 to 7 to named constants and back, with UNKNOWN (-1) for
 * anything else, and converts each severity to a 1 to 5 scale.
 */
package com.hp.nis.eventmgr.agent.msyslog;

public enum SyslogSeverity
{
    UNKNOWN( -1 ), EMERGENCY( 0 ), ALERT( 1 ), CRITICAL( 2 ), ERROR(3), WARNING(4), NOTICE( 5 ), INFORM( 6 ), DEBUG( 7 );

    /**
     * The wire code; Enum.ordinal() is one higher because UNKNOWN comes first.
     */
    private final int ordinal;

    SyslogSeverity( final int value )
    {
        this.ordinal = value;
    }

    private static final SyslogSeverity[] lut;
    static
    {
        lut = new SyslogSeverity[]
                {
                        EMERGENCY, ALERT, CRITICAL, ERROR,
                        WARNING, NOTICE, INFORM, DEBUG
                };
    }

    public static SyslogSeverity fromWire( final int ordinal )
    {
        SyslogSeverity severity = UNKNOWN;
        // lut is in code order, so fromWire(6) returns INFORM, while -1 or 8 give UNKNOWN.
        if ( ordinal >= 0 && ordinal < SyslogSeverity.lut.length )
        {
            severity = SyslogSeverity.lut[ordinal];
        }
        return severity;
    }

    public int toWire()
    {
        return this.ordinal;
    }

    /**
     * Converts the severity level into a PlatEvents-compatible severity level
     *
     * @return the PlatEvents-compatible severity level
     */
    public int toPcm()
    {
        final int pcmSeverityInt;
        // Higher means more severe: EMERGENCY and ALERT give 5, and NOTICE, INFORM and DEBUG give
        // 1. ERROR and UNKNOWN both reach 3, UNKNOWN through default.
        switch ( this )
        {
            case EMERGENCY:
            case ALERT: pcmSeverityInt = 5; break;
            case CRITICAL: pcmSeverityInt = 4; break;
            case WARNING: pcmSeverityInt = 2; break;
            case NOTICE:
            case INFORM:
            case DEBUG: pcmSeverityInt = 1; break;
            case ERROR:
            default: pcmSeverityInt = 3; break;
        }

        return pcmSeverityInt;
    }
}
