/*
 * Message-number constants for this driver, added to those inherited from the shared message
 * class. Each constant's value equals the number in its name. The numbers form two runs without
 * gaps: 10004 through 10024 and 12121 through 12127. A new message should take the next free
 * number in a run and a constant named after that number.
 */
package com.welrovo.jdbc.sforce;

import com.welrovo.jdbc.sforce.phoenix.api.PhoenixLocalMessages;

public class SForceLocalMessages extends PhoenixLocalMessages {
    public static final int MESSAGE_10004 = 10004;
    public static final int MESSAGE_10005 = 10005;
    public static final int MESSAGE_10006 = 10006;
    public static final int MESSAGE_10007 = 10007;
    public static final int MESSAGE_10008 = 10008;
    public static final int MESSAGE_10009 = 10009;
    public static final int MESSAGE_10010 = 10010;
    public static final int MESSAGE_10011 = 10011;
    public static final int MESSAGE_10012 = 10012;
    public static final int MESSAGE_10013 = 10013;
    public static final int MESSAGE_10014 = 10014;
    public static final int MESSAGE_10015 = 10015;
    public static final int MESSAGE_10016 = 10016;
    public static final int MESSAGE_10017 = 10017;
    public static final int MESSAGE_10018 = 10018;
    public static final int MESSAGE_10019 = 10019;
    public static final int MESSAGE_10020 = 10020;
    public static final int MESSAGE_10021 = 10021;
    public static final int MESSAGE_10022 = 10022;
    public static final int MESSAGE_10023 = 10023;
    public static final int MESSAGE_10024 = 10024;
    /**
     * Start of the second run, which is kept apart from the first.
     */
    public static final int MESSAGE_12121 = 12121;
    public static final int MESSAGE_12122 = 12122;
    public static final int MESSAGE_12123 = 12123;
    public static final int MESSAGE_12124 = 12124;
    public static final int MESSAGE_12125 = 12125;
    public static final int MESSAGE_12126 = 12126;
    public static final int MESSAGE_12127 = 12127;
}
