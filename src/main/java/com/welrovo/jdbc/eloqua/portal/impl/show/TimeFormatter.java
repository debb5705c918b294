package com.welrovo.jdbc.eloqua.portal.impl.show;

/** Formats durations for log lines. */
public class TimeFormatter {
	/** A duration in milliseconds as h:mm:ss.SSS (hours only when non-zero). */
	public static String duration(long millis) {
		// 3723004 ms gives "1:02:03.004"; 62004 ms gives "1:02.004".
		long h = millis / 3600000, m = millis / 60000 % 60, s = millis / 1000 % 60, ms = millis % 1000;
		return h > 0 ? String.format("%d:%02d:%02d.%03d", h, m, s, ms) : String.format("%d:%02d.%03d", m, s, ms);
	}
}
