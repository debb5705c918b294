/*
 * Maps integer message codes to localized text through a ResourceBundle supplied after
 * construction. Callers hand in a bundle with setBundle and then call getMessage with a code. The
 * code's decimal string is the bundle key, so the bundle's keys must be plain numbers such as
 * "1001". Named code constants and a base and limit pair mark the range of codes, and subclasses
 * can reach the bundle and the range constants directly.
 */
package com.welrovo.jdbc.postgresql.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class used to provide localized messages from Exceptions
 */

public class UtilLocalMessages
{
  private static String footprint="$Revision$";

  /**
   * base for locale message codes
   */
  protected static final int MESSAGE_CODE_BASE=1000;

  /**
   * Limit for valid message codes
   */
  protected static final int MESSAGE_CODE_LIMIT=5999;
  /**
   * Named codes run from 1000 to 1099 in steps of one, each equal to the digits in its name. So
   * MESSAGE_CODE_1000 is MESSAGE_CODE_BASE plus 0 and MESSAGE_CODE_1099 is MESSAGE_CODE_BASE plus
   * 99, well under MESSAGE_CODE_LIMIT.
   */
  public static final int MESSAGE_CODE_1000=1000;
public static final int MESSAGE_CODE_1001=1001;
public static final int MESSAGE_CODE_1002=1002;
public static final int MESSAGE_CODE_1003=1003;
public static final int MESSAGE_CODE_1004=1004;
public static final int MESSAGE_CODE_1005=1005;
public static final int MESSAGE_CODE_1006=1006;
public static final int MESSAGE_CODE_1007=1007;
public static final int MESSAGE_CODE_1008=1008;
public static final int MESSAGE_CODE_1009=1009;
public static final int MESSAGE_CODE_1010=1010;
public static final int MESSAGE_CODE_1011=1011;
public static final int MESSAGE_CODE_1012=1012;
public static final int MESSAGE_CODE_1013=1013;
public static final int MESSAGE_CODE_1014=1014;
public static final int MESSAGE_CODE_1015=1015;
public static final int MESSAGE_CODE_1016=1016;
public static final int MESSAGE_CODE_1017=1017;
public static final int MESSAGE_CODE_1018=1018;
public static final int MESSAGE_CODE_1019=1019;
public static final int MESSAGE_CODE_1020=1020;
public static final int MESSAGE_CODE_1021=1021;
public static final int MESSAGE_CODE_1022=1022;
public static final int MESSAGE_CODE_1023=1023;
public static final int MESSAGE_CODE_1024=1024;
public static final int MESSAGE_CODE_1025=1025;
public static final int MESSAGE_CODE_1026=1026;
public static final int MESSAGE_CODE_1027=1027;
public static final int MESSAGE_CODE_1028=1028;
public static final int MESSAGE_CODE_1029=1029;
public static final int MESSAGE_CODE_1030=1030;
public static final int MESSAGE_CODE_1031=1031;
public static final int MESSAGE_CODE_1032=1032;
public static final int MESSAGE_CODE_1033=1033;
public static final int MESSAGE_CODE_1034=1034;
public static final int MESSAGE_CODE_1035=1035;
public static final int MESSAGE_CODE_1036=1036;
public static final int MESSAGE_CODE_1037=1037;
public static final int MESSAGE_CODE_1038=1038;
public static final int MESSAGE_CODE_1039=1039;
public static final int MESSAGE_CODE_1040=1040;
public static final int MESSAGE_CODE_1041=1041;
public static final int MESSAGE_CODE_1042=1042;
public static final int MESSAGE_CODE_1043=1043;
public static final int MESSAGE_CODE_1044=1044;
public static final int MESSAGE_CODE_1045=1045;
public static final int MESSAGE_CODE_1046=1046;
public static final int MESSAGE_CODE_1047=1047;
public static final int MESSAGE_CODE_1048=1048;
public static final int MESSAGE_CODE_1049=1049;
/**
 * Passing MESSAGE_CODE_1050 to getMessage looks up bundle key "1050", so the bundle must carry a
 * string under exactly that key.
 */
public static final int MESSAGE_CODE_1050=1050;
public static final int MESSAGE_CODE_1051=1051;
public static final int MESSAGE_CODE_1052=1052;
public static final int MESSAGE_CODE_1053=1053;
public static final int MESSAGE_CODE_1054=1054;
public static final int MESSAGE_CODE_1055=1055;
public static final int MESSAGE_CODE_1056=1056;
public static final int MESSAGE_CODE_1057=1057;
public static final int MESSAGE_CODE_1058=1058;
public static final int MESSAGE_CODE_1059=1059;
public static final int MESSAGE_CODE_1060=1060;
public static final int MESSAGE_CODE_1061=1061;
public static final int MESSAGE_CODE_1062=1062;
public static final int MESSAGE_CODE_1063=1063;
public static final int MESSAGE_CODE_1064=1064;
public static final int MESSAGE_CODE_1065=1065;
public static final int MESSAGE_CODE_1066=1066;
public static final int MESSAGE_CODE_1067=1067;
public static final int MESSAGE_CODE_1068=1068;
public static final int MESSAGE_CODE_1069=1069;
public static final int MESSAGE_CODE_1070=1070;
public static final int MESSAGE_CODE_1071=1071;
public static final int MESSAGE_CODE_1072=1072;
public static final int MESSAGE_CODE_1073=1073;
public static final int MESSAGE_CODE_1074=1074;
public static final int MESSAGE_CODE_1075=1075;
public static final int MESSAGE_CODE_1076=1076;
public static final int MESSAGE_CODE_1077=1077;
public static final int MESSAGE_CODE_1078=1078;
public static final int MESSAGE_CODE_1079=1079;
public static final int MESSAGE_CODE_1080=1080;
public static final int MESSAGE_CODE_1081=1081;
public static final int MESSAGE_CODE_1082=1082;
public static final int MESSAGE_CODE_1083=1083;
public static final int MESSAGE_CODE_1084=1084;
public static final int MESSAGE_CODE_1085=1085;
public static final int MESSAGE_CODE_1086=1086;
public static final int MESSAGE_CODE_1087=1087;
public static final int MESSAGE_CODE_1088=1088;
public static final int MESSAGE_CODE_1089=1089;
public static final int MESSAGE_CODE_1090=1090;
public static final int MESSAGE_CODE_1091=1091;
public static final int MESSAGE_CODE_1092=1092;
public static final int MESSAGE_CODE_1093=1093;
public static final int MESSAGE_CODE_1094=1094;
public static final int MESSAGE_CODE_1095=1095;
public static final int MESSAGE_CODE_1096=1096;
public static final int MESSAGE_CODE_1097=1097;
public static final int MESSAGE_CODE_1098=1098;
  /**
   * This is the last named code. Codes from 1100 up to the 5999 limit have no constant here, but
   * getMessage takes any int, so they can still be looked up by number.
   */
  public static final int MESSAGE_CODE_1099=1099;

  /**
   * Resource bundle holding localized messages
   */
  protected ResourceBundle bundle;

  /**
   * setter for property bundle.
   *
   * @param b New value of property bundle.
   */
  public void setBundle(ResourceBundle b)
  {
    // Stores the reference it is given, and a later call replaces it. Until the first call the
    // field is null, so getMessage would throw NullPointerException.
    bundle=b;
  }

  /**
   * Return the localized message pointed to by messageCode; the args are not applied
   * @param messageCode message code
   * @param args values for parameters of the message
   * @exception MissingResourceException if the code does not exist in the bundle
   * @return the message
   */
  public String getMessage(int messageCode, String[] args)
    throws MissingResourceException
  {
	  // Integer.toString gives a plain decimal key with no padding or prefix: code 1001 reads key
	  // "1001" and a negative code such as -5 reads "-5". If the bundle holds a non-string object
	  // under that key, getString throws ClassCastException.
	  return bundle.getString(Integer.toString(messageCode));
  }
}
