/*
 * Converts between milliseconds, java.sql.Timestamp and TimestampValue. floorDiv and floorMod keep
 * nanos non-negative before the epoch, so -1 ms gives seconds -1 and nanos 999000000.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.type;

public class Timestamps {
	public static long toMillis(TimestampValue value) {
		return value.getSeconds() * 1000L + value.getNanos() / 1000000;
	}

	public static TimestampValue fromMillis(long millis) {
		return new TimestampValue(Math.floorDiv(millis, 1000L), (int) Math.floorMod(millis, 1000L) * 1000000);
	}

	public static TimestampValue fromTimestamp(java.sql.Timestamp t) {
		return new TimestampValue(Math.floorDiv(t.getTime(), 1000L), t.getNanos());
	}
}
