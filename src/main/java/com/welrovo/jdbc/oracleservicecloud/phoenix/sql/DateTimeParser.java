/*
 * Tries up to three readings of the text in turn, each yielding whole epoch seconds.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.sql;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

/** Parses the service's date and date-time text (ISO 8601) to seconds since 1970 UTC. */
public final class DateTimeParser {
	private DateTimeParser() {
	}

	public static long parseDate(String text) {
		String s = text.trim();
		try {
			// Text of up to ten characters is read as a bare yyyy-MM-dd date at midnight UTC;
			// longer text without Z or a ±hh:mm suffix gets Z appended, so it is read as UTC.
			if (s.length() <= 10) {
				return LocalDate.parse(s).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
			}
			return OffsetDateTime.parse(s.endsWith("Z") || s.matches(".*[+-]\\d\\d:\\d\\d$") ? s : s + "Z")
					.toEpochSecond();
		} catch (DateTimeParseException e) {
			// Any failure above, such as a space instead of T, is retried as a local date-time in
			// UTC; a second failure propagates.
			return java.time.LocalDateTime.parse(s.replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC);
		}
	}
}
