package com.welrovo.jdbc.eloqua.phoenix.api.type;

import java.sql.Timestamp;

/** A point in time as seconds and nanoseconds since the epoch (UTC). */
public class TimestampValue {
	private final long seconds;
	private final int nanos;

	public TimestampValue(long seconds, int nanos) {
		this.seconds = seconds;
		this.nanos = nanos;
	}

	public long getSeconds() {
		return seconds;
	}

	public int getNanos() {
		return nanos;
	}

	public Timestamp toTimestamp() {
		// setNanos replaces the sub-second part, so nanos must be 0 to 999,999,999: (1, 500000000)
		// gives 1.5 s after the epoch.
		Timestamp t = new Timestamp(seconds * 1000L);
		t.setNanos(nanos);
		return t;
	}

	@Override
	public String toString() {
		return toTimestamp().toString();
	}
}
