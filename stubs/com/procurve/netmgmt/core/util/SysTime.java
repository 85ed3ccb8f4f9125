// Stand-in for the SNMP library's system time helper.
package com.procurve.netmgmt.core.util;

import java.lang.management.ManagementFactory;

public class SysTime {

    /** The time this JVM has been up, in hundredths of a second (SNMP TimeTicks). */
    public static long getLocalSysUpTime() {
        return ManagementFactory.getRuntimeMXBean().getUptime() / 10;
    }
}
