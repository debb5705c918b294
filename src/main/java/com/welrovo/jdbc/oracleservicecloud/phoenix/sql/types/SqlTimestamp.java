/*
 * Holds an instant as epoch seconds plus nanoseconds, with a zone offset carried alongside but
 * left out of ordering, equality and hashing.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.sql.types;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.PhoenixDateTime;

import java.sql.Timestamp;

/** A timestamp value of the SQL layer. */
public class SqlTimestamp implements PhoenixDateTime, Comparable<SqlTimestamp> {
	private final long seconds;
	private final int nanos;
	/**
	 * Only returned by getZoneOffsetSeconds; two values at the same instant with different offsets
	 * compare equal.
	 */
	private final int zoneOffset;

	public SqlTimestamp(long seconds) {
		this(seconds, 0, 0);
	}

	public SqlTimestamp(long seconds, int nanos, int zoneOffsetSeconds) {
		this.seconds = seconds;
		this.nanos = nanos;
		this.zoneOffset = zoneOffsetSeconds;
	}

	@Override
	public long getEpochSeconds() {
		return seconds;
	}

	@Override
	public long getSeconds() {
		return seconds;
	}

	@Override
	public int getNanos() {
		return nanos;
	}

	@Override
	public int getZoneOffsetSeconds() {
		return zoneOffset;
	}

	public Timestamp toTimestamp() {
		// setNanos replaces the sub-second part, so the millisecond argument carries whole seconds
		// only; nanos must lie in 0..999999999 or setNanos throws.
		Timestamp t = new Timestamp(seconds * 1000L);
		t.setNanos(nanos);
		return t;
	}

	@Override
	public int compareTo(SqlTimestamp o) {
		int c = Long.compare(seconds, o.seconds);
		return c != 0 ? c : Integer.compare(nanos, o.nanos);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SqlTimestamp && compareTo((SqlTimestamp) o) == 0;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(seconds) * 31 + nanos;
	}

	@Override
	public String toString() {
		// Prints the instant in ISO-8601 form in UTC.
		return toTimestamp().toInstant().toString();
	}
}
