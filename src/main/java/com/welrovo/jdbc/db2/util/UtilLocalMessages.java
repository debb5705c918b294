/*
 * Maps numeric message ids to localized text. A caller installs a ResourceBundle with
 * setResourceBundle and passes one of the MESSAGE_ constants to getMessage, which looks the id up
 * in that bundle by its decimal string.
 */
package com.welrovo.jdbc.db2.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UtilLocalMessages {
    private static String footprint = "$Revision$";
    /**
     * The id range runs from 1000 to 5999 inclusive; the named constants cover only 1000 through
     * 1099.
     */
    protected static final int MIN_MESSAGE_ID = 1000;
    protected static final int MAX_MESSAGE_ID = 5999;
    /**
     * Each MESSAGE_n constant equals n, so MESSAGE_1042 resolves the bundle key "1042". These are
     * compile-time constants, so their values are copied into calling classes, and renumbering one
     * means recompiling its callers.
     */
    public static final int MESSAGE_1000 = 1000;
    public static final int MESSAGE_1001 = 1001;
    public static final int MESSAGE_1002 = 1002;
    public static final int MESSAGE_1003 = 1003;
    public static final int MESSAGE_1004 = 1004;
    public static final int MESSAGE_1005 = 1005;
    public static final int MESSAGE_1006 = 1006;
    public static final int MESSAGE_1007 = 1007;
    public static final int MESSAGE_1008 = 1008;
    public static final int MESSAGE_1009 = 1009;
    public static final int MESSAGE_1010 = 1010;
    public static final int MESSAGE_1011 = 1011;
    public static final int MESSAGE_1012 = 1012;
    public static final int MESSAGE_1013 = 1013;
    public static final int MESSAGE_1014 = 1014;
    public static final int MESSAGE_1015 = 1015;
    public static final int MESSAGE_1016 = 1016;
    public static final int MESSAGE_1017 = 1017;
    public static final int MESSAGE_1018 = 1018;
    public static final int MESSAGE_1019 = 1019;
    public static final int MESSAGE_1020 = 1020;
    public static final int MESSAGE_1021 = 1021;
    public static final int MESSAGE_1022 = 1022;
    public static final int MESSAGE_1023 = 1023;
    public static final int MESSAGE_1024 = 1024;
    public static final int MESSAGE_1025 = 1025;
    public static final int MESSAGE_1026 = 1026;
    public static final int MESSAGE_1027 = 1027;
    public static final int MESSAGE_1028 = 1028;
    public static final int MESSAGE_1029 = 1029;
    public static final int MESSAGE_1030 = 1030;
    public static final int MESSAGE_1031 = 1031;
    public static final int MESSAGE_1032 = 1032;
    public static final int MESSAGE_1033 = 1033;
    public static final int MESSAGE_1034 = 1034;
    public static final int MESSAGE_1035 = 1035;
    public static final int MESSAGE_1036 = 1036;
    public static final int MESSAGE_1037 = 1037;
    public static final int MESSAGE_1038 = 1038;
    public static final int MESSAGE_1039 = 1039;
    public static final int MESSAGE_1040 = 1040;
    public static final int MESSAGE_1041 = 1041;
    public static final int MESSAGE_1042 = 1042;
    public static final int MESSAGE_1043 = 1043;
    public static final int MESSAGE_1044 = 1044;
    public static final int MESSAGE_1045 = 1045;
    public static final int MESSAGE_1046 = 1046;
    public static final int MESSAGE_1047 = 1047;
    public static final int MESSAGE_1048 = 1048;
    public static final int MESSAGE_1049 = 1049;
    public static final int MESSAGE_1050 = 1050;
    public static final int MESSAGE_1051 = 1051;
    public static final int MESSAGE_1052 = 1052;
    public static final int MESSAGE_1053 = 1053;
    public static final int MESSAGE_1054 = 1054;
    public static final int MESSAGE_1055 = 1055;
    public static final int MESSAGE_1056 = 1056;
    public static final int MESSAGE_1057 = 1057;
    public static final int MESSAGE_1058 = 1058;
    public static final int MESSAGE_1059 = 1059;
    public static final int MESSAGE_1060 = 1060;
    public static final int MESSAGE_1061 = 1061;
    public static final int MESSAGE_1062 = 1062;
    public static final int MESSAGE_1063 = 1063;
    public static final int MESSAGE_1064 = 1064;
    public static final int MESSAGE_1065 = 1065;
    public static final int MESSAGE_1066 = 1066;
    public static final int MESSAGE_1067 = 1067;
    public static final int MESSAGE_1068 = 1068;
    public static final int MESSAGE_1069 = 1069;
    public static final int MESSAGE_1070 = 1070;
    public static final int MESSAGE_1071 = 1071;
    public static final int MESSAGE_1072 = 1072;
    public static final int MESSAGE_1073 = 1073;
    public static final int MESSAGE_1074 = 1074;
    public static final int MESSAGE_1075 = 1075;
    public static final int MESSAGE_1076 = 1076;
    public static final int MESSAGE_1077 = 1077;
    public static final int MESSAGE_1078 = 1078;
    public static final int MESSAGE_1079 = 1079;
    public static final int MESSAGE_1080 = 1080;
    public static final int MESSAGE_1081 = 1081;
    public static final int MESSAGE_1082 = 1082;
    public static final int MESSAGE_1083 = 1083;
    public static final int MESSAGE_1084 = 1084;
    public static final int MESSAGE_1085 = 1085;
    public static final int MESSAGE_1086 = 1086;
    public static final int MESSAGE_1087 = 1087;
    public static final int MESSAGE_1088 = 1088;
    public static final int MESSAGE_1089 = 1089;
    public static final int MESSAGE_1090 = 1090;
    public static final int MESSAGE_1091 = 1091;
    public static final int MESSAGE_1092 = 1092;
    public static final int MESSAGE_1093 = 1093;
    public static final int MESSAGE_1094 = 1094;
    public static final int MESSAGE_1095 = 1095;
    public static final int MESSAGE_1096 = 1096;
    public static final int MESSAGE_1097 = 1097;
    public static final int MESSAGE_1098 = 1098;
    public static final int MESSAGE_1099 = 1099;
    /**
     * Null until setResourceBundle is called. The same bundle serves every lookup, so its locale
     * decides the language of all messages.
     */
    protected ResourceBundle resourceBundle;

    /**
     * Replacing the bundle affects only the getMessage calls made after it.
     */
    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    /**
     * Example: getMessage(1005, null) returns the bundle string under key "1005". A missing key
     * throws MissingResourceException, and a call made before any bundle is set throws
     * NullPointerException.
     */
    public String getMessage(int messageId, String[] args) throws MissingResourceException {
        // Integer.toString yields the plain decimal form with no padding or grouping, and the keys
        // in the bundle must match that form.
        return this.resourceBundle.getString(Integer.toString(messageId));
    }
}
