/*
 * Adds eleven message id constants, 10800 through 10810, to what LocalMessages supplies.
 */
package com.welrovo.jdbc.googleanalytics4;

import com.welrovo.jdbc.googleanalytics4.pxrest.LocalMessages;

public class GoogleAnalytics4LocalMessages extends LocalMessages {
    /**
     * Each value equals the number in its name, and the ids run without gaps.
     */
    public static final int MESSAGE_ID_10800 = 10800;
    public static final int MESSAGE_ID_10801 = 10801;
    public static final int MESSAGE_ID_10802 = 10802;
    public static final int MESSAGE_ID_10803 = 10803;
    public static final int MESSAGE_ID_10804 = 10804;
    public static final int MESSAGE_ID_10805 = 10805;
    public static final int MESSAGE_ID_10806 = 10806;
    public static final int MESSAGE_ID_10807 = 10807;
    public static final int MESSAGE_ID_10808 = 10808;
    public static final int MESSAGE_ID_10809 = 10809;
    public static final int MESSAGE_ID_10810 = 10810;
}
