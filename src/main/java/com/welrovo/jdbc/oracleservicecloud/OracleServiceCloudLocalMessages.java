/*
 * Message code constants added to the base message set: 25 codes running without gaps from 10800
 * to 10824, each value equal to the number in its name.
 */
package com.welrovo.jdbc.oracleservicecloud;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixLocalMessages;

public class OracleServiceCloudLocalMessages extends PhoenixLocalMessages {
	/**
	 * The class holds no message text or lookup logic, only int codes, which are compile-time
	 * constants inlined into any class that uses them.
	 */
	public static final int LOCAL_MSG_10800 = 10800;
	public static final int LOCAL_MSG_10801 = 10801;
	public static final int LOCAL_MSG_10802 = 10802;
	public static final int LOCAL_MSG_10803 = 10803;
	public static final int LOCAL_MSG_10804 = 10804;
	public static final int LOCAL_MSG_10805 = 10805;
	public static final int LOCAL_MSG_10806 = 10806;
	public static final int LOCAL_MSG_10807 = 10807;
	public static final int LOCAL_MSG_10808 = 10808;
	public static final int LOCAL_MSG_10809 = 10809;
	public static final int LOCAL_MSG_10810 = 10810;
	public static final int LOCAL_MSG_10811 = 10811;
	public static final int LOCAL_MSG_10812 = 10812;
	public static final int LOCAL_MSG_10813 = 10813;
	public static final int LOCAL_MSG_10814 = 10814;
	public static final int LOCAL_MSG_10815 = 10815;
	public static final int LOCAL_MSG_10816 = 10816;
	public static final int LOCAL_MSG_10817 = 10817;
	public static final int LOCAL_MSG_10818 = 10818;
	public static final int LOCAL_MSG_10819 = 10819;
	public static final int LOCAL_MSG_10820 = 10820;
	public static final int LOCAL_MSG_10821 = 10821;
	public static final int LOCAL_MSG_10822 = 10822;
	public static final int LOCAL_MSG_10823 = 10823;
	public static final int LOCAL_MSG_10824 = 10824;
}
