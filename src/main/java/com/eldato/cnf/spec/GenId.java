package com.eldato.cnf.spec;

/**
 * Utility used to generate unique identifiers
 * 
 *
 */
public class GenId {

    /**
     * Holds the last value handed out. The first call to next() returns 1.
     */
    private static int fLast = 0;
    private static Object LOCK = new Object();

    /**
     * The lock keeps concurrent callers from receiving the same value. After Integer.MAX_VALUE the
     * int increment wraps around to Integer.MIN_VALUE.
     */
    public static int next() {
        synchronized (LOCK) {
            fLast++;
            return fLast;
        }
    }
}
