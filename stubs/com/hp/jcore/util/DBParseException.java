// Stand-in for the JCore host framework's property database parse error.
package com.hp.jcore.util;

public class DBParseException extends Exception {

    public DBParseException(String msg) {
        super(msg);
    }
}
