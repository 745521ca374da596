package com.selnero.java.client;

/**
 * Display messages used by the client.
 */
public class CvConstants {

    /**
     * Message to display for date fields with no data
     */
    public static String NO_DATE = "";

    /**
     * Message to display for no date time value
     */
    public static String NO_DATE_TIME = "";

    /**
     * Message to display when empty time values are encountered
     */
    public static String NO_TIME = "";

    /**
     * Message when query list encounters no data
     */
    public static String NO_LIST_DATA = "(no records found)";

    /**
     * Message when server is busy, try your request again later
     */
    public static String BUSY = "Busy, try again...";

}
