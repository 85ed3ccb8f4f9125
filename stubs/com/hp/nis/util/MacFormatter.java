// Stand-in for the shared MAC address formatter.
package com.hp.nis.util;

public class MacFormatter {

    /** "00:11:22:aa:bb:cc", "001122-aabbcc" or plain hex to a long; other text throws NumberFormatException. */
    public static long convert2long(String mac) {
        return Long.parseLong(mac.replaceAll("[:.\\-\\s]", ""), 16);
    }
}
