package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

/**
 * Message numbers of the framework; each driver adds its own range in a subclass. The text of a
 * message is its number and its arguments.
 */
public class PhoenixLocalMessages {
	public static final int MISSING_PROPERTY = 6097;
	public static final int INVALID_PROPERTY_VALUE = 9087;
	public static final int NOT_SUPPORTED = 9516;
	public static final int NO_CONNECTION = 9506;
	public static final int FAILOVER_RETRY = 9508;
	public static final int RETRY_SUCCEEDED = 9509;
	public static final int VALUE_OUT_OF_RANGE = 9510;
	public static final int ROQL_TOO_LONG = 9511;

	/** SQL state for a message number: connection errors 08001, missing features 0A000. */
	public static String sqlStateFor(int code) {
		// Any code not listed, including a subclass's own range, maps to HY000.
		switch (code) {
		case MISSING_PROPERTY:
		case NO_CONNECTION:
			return "08001";
		case NOT_SUPPORTED:
			return "0A000";
		case INVALID_PROPERTY_VALUE:
		case VALUE_OUT_OF_RANGE:
			return "HY024";
		case FAILOVER_RETRY:
		case RETRY_SUCCEEDED:
			return "01000";
		default:
			return "HY000";
		}
	}

	public static String format(int code, Object... args) {
		// format(6097, "user") gives "[6097] user". Null args give "[6097]", and a null argument
		// prints as "null".
		StringBuilder sb = new StringBuilder("[").append(code).append(']');
		if (args != null) {
			for (Object arg : args) {
				sb.append(' ').append(arg);
			}
		}
		return sb.toString();
	}
}
