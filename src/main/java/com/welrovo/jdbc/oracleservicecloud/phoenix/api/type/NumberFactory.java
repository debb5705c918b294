package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.types.SqlTimestamp;

/** Shared boxed values and value constructors of the SQL layer. */
public final class NumberFactory {
	private NumberFactory() {
	}

	public static Boolean cached(boolean b) {
		return Boolean.valueOf(b);
	}

	public static Integer getInteger(int i) {
		return Integer.valueOf(i);
	}

	public static Integer valueOf(int i) {
		return Integer.valueOf(i);
	}

	/** Strings are kept once: equal texts give the same instance. */
	public static String normalizeString(String s) {
		return s == null ? null : s.intern();
	}

	public static PhoenixDateTime createDateTime(long seconds, int nanos, int zoneOffsetSeconds) {
		return new SqlTimestamp(seconds, nanos, zoneOffsetSeconds);
	}
}
