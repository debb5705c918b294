/*
 * Looks up message texts by numeric code in a ResourceBundle, which must be set through
 * setMessageBundle before getMessage is called. The bundle key is the code in decimal, and the
 * text is returned as stored. The LOCAL_MESSAGE constants name codes 1000 to 1099, such as the
 * 1002, 1018 and 1023 that the data provider and consumer interfaces pass to BufferException.
 */
package com.welrovo.jdbc.mongodb.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UtilLocalMessages {
	private static String footprint = "$Revision$";
	/**
	 * BASE_CODE and MAX_CODE bound the code range at 1000 and 5999; getMessage does not check a
	 * code against them.
	 */
	protected static final int BASE_CODE = 1000;
	protected static final int MAX_CODE = 5999;
	/**
	 * Each constant equals the number in its name, which is also its bundle key after
	 * Integer.toString: LOCAL_MESSAGE_1018 looks up "1018".
	 */
	public static final int LOCAL_MESSAGE_1000 = 1000;
	public static final int LOCAL_MESSAGE_1001 = 1001;
	public static final int LOCAL_MESSAGE_1002 = 1002;
	public static final int LOCAL_MESSAGE_1003 = 1003;
	public static final int LOCAL_MESSAGE_1004 = 1004;
	public static final int LOCAL_MESSAGE_1005 = 1005;
	public static final int LOCAL_MESSAGE_1006 = 1006;
	public static final int LOCAL_MESSAGE_1007 = 1007;
	public static final int LOCAL_MESSAGE_1008 = 1008;
	public static final int LOCAL_MESSAGE_1009 = 1009;
	public static final int LOCAL_MESSAGE_1010 = 1010;
	public static final int LOCAL_MESSAGE_1011 = 1011;
	public static final int LOCAL_MESSAGE_1012 = 1012;
	public static final int LOCAL_MESSAGE_1013 = 1013;
	public static final int LOCAL_MESSAGE_1014 = 1014;
	public static final int LOCAL_MESSAGE_1015 = 1015;
	public static final int LOCAL_MESSAGE_1016 = 1016;
	public static final int LOCAL_MESSAGE_1017 = 1017;
	public static final int LOCAL_MESSAGE_1018 = 1018;
	public static final int LOCAL_MESSAGE_1019 = 1019;
	public static final int LOCAL_MESSAGE_1020 = 1020;
	public static final int LOCAL_MESSAGE_1021 = 1021;
	public static final int LOCAL_MESSAGE_1022 = 1022;
	public static final int LOCAL_MESSAGE_1023 = 1023;
	public static final int LOCAL_MESSAGE_1024 = 1024;
	public static final int LOCAL_MESSAGE_1025 = 1025;
	public static final int LOCAL_MESSAGE_1026 = 1026;
	public static final int LOCAL_MESSAGE_1027 = 1027;
	public static final int LOCAL_MESSAGE_1028 = 1028;
	public static final int LOCAL_MESSAGE_1029 = 1029;
	public static final int LOCAL_MESSAGE_1030 = 1030;
	public static final int LOCAL_MESSAGE_1031 = 1031;
	public static final int LOCAL_MESSAGE_1032 = 1032;
	public static final int LOCAL_MESSAGE_1033 = 1033;
	public static final int LOCAL_MESSAGE_1034 = 1034;
	public static final int LOCAL_MESSAGE_1035 = 1035;
	public static final int LOCAL_MESSAGE_1036 = 1036;
	public static final int LOCAL_MESSAGE_1037 = 1037;
	public static final int LOCAL_MESSAGE_1038 = 1038;
	public static final int LOCAL_MESSAGE_1039 = 1039;
	public static final int LOCAL_MESSAGE_1040 = 1040;
	public static final int LOCAL_MESSAGE_1041 = 1041;
	public static final int LOCAL_MESSAGE_1042 = 1042;
	public static final int LOCAL_MESSAGE_1043 = 1043;
	public static final int LOCAL_MESSAGE_1044 = 1044;
	public static final int LOCAL_MESSAGE_1045 = 1045;
	public static final int LOCAL_MESSAGE_1046 = 1046;
	public static final int LOCAL_MESSAGE_1047 = 1047;
	public static final int LOCAL_MESSAGE_1048 = 1048;
	public static final int LOCAL_MESSAGE_1049 = 1049;
	public static final int LOCAL_MESSAGE_1050 = 1050;
	public static final int LOCAL_MESSAGE_1051 = 1051;
	public static final int LOCAL_MESSAGE_1052 = 1052;
	public static final int LOCAL_MESSAGE_1053 = 1053;
	public static final int LOCAL_MESSAGE_1054 = 1054;
	public static final int LOCAL_MESSAGE_1055 = 1055;
	public static final int LOCAL_MESSAGE_1056 = 1056;
	public static final int LOCAL_MESSAGE_1057 = 1057;
	public static final int LOCAL_MESSAGE_1058 = 1058;
	public static final int LOCAL_MESSAGE_1059 = 1059;
	public static final int LOCAL_MESSAGE_1060 = 1060;
	public static final int LOCAL_MESSAGE_1061 = 1061;
	public static final int LOCAL_MESSAGE_1062 = 1062;
	public static final int LOCAL_MESSAGE_1063 = 1063;
	public static final int LOCAL_MESSAGE_1064 = 1064;
	public static final int LOCAL_MESSAGE_1065 = 1065;
	public static final int LOCAL_MESSAGE_1066 = 1066;
	public static final int LOCAL_MESSAGE_1067 = 1067;
	public static final int LOCAL_MESSAGE_1068 = 1068;
	public static final int LOCAL_MESSAGE_1069 = 1069;
	public static final int LOCAL_MESSAGE_1070 = 1070;
	public static final int LOCAL_MESSAGE_1071 = 1071;
	public static final int LOCAL_MESSAGE_1072 = 1072;
	public static final int LOCAL_MESSAGE_1073 = 1073;
	public static final int LOCAL_MESSAGE_1074 = 1074;
	public static final int LOCAL_MESSAGE_1075 = 1075;
	public static final int LOCAL_MESSAGE_1076 = 1076;
	public static final int LOCAL_MESSAGE_1077 = 1077;
	public static final int LOCAL_MESSAGE_1078 = 1078;
	public static final int LOCAL_MESSAGE_1079 = 1079;
	public static final int LOCAL_MESSAGE_1080 = 1080;
	public static final int LOCAL_MESSAGE_1081 = 1081;
	public static final int LOCAL_MESSAGE_1082 = 1082;
	public static final int LOCAL_MESSAGE_1083 = 1083;
	public static final int LOCAL_MESSAGE_1084 = 1084;
	public static final int LOCAL_MESSAGE_1085 = 1085;
	public static final int LOCAL_MESSAGE_1086 = 1086;
	public static final int LOCAL_MESSAGE_1087 = 1087;
	public static final int LOCAL_MESSAGE_1088 = 1088;
	public static final int LOCAL_MESSAGE_1089 = 1089;
	public static final int LOCAL_MESSAGE_1090 = 1090;
	public static final int LOCAL_MESSAGE_1091 = 1091;
	public static final int LOCAL_MESSAGE_1092 = 1092;
	public static final int LOCAL_MESSAGE_1093 = 1093;
	public static final int LOCAL_MESSAGE_1094 = 1094;
	public static final int LOCAL_MESSAGE_1095 = 1095;
	public static final int LOCAL_MESSAGE_1096 = 1096;
	public static final int LOCAL_MESSAGE_1097 = 1097;
	public static final int LOCAL_MESSAGE_1098 = 1098;
	public static final int LOCAL_MESSAGE_1099 = 1099;
	/**
	 * Stays null until setMessageBundle is called, and getMessage needs it set; a later call
	 * replaces it for every lookup on this instance.
	 */
	protected ResourceBundle messageBundle;

	/**
	 * Any bundle works if its keys are decimal codes; lookups follow ResourceBundle's parent chain
	 * for the locale it was loaded with.
	 */
	public void setMessageBundle(ResourceBundle rb) {
		messageBundle = rb;
	}

	/**
	 * The message array is not applied to the text. A key missing from the bundle and all its
	 * parents throws MissingResourceException, and codes outside 1000 to 5999 are looked up the
	 * same way.
	 */
	public String getMessage(int messageCode, String[] message)
			throws MissingResourceException {
		return messageBundle.getString(Integer.toString(messageCode));
	}
}
