/*
 * Converts service text to the Java object for the SQL type given at construction. Null text gives
 * null, and types not listed return the text unchanged. Numeric and boolean text is trimmed before
 * parsing, so bad numbers throw NumberFormatException, while Boolean.valueOf gives false for
 * anything but true in any case.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.type;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.MetaField;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.Session;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.OffsetDateTime;

/** Turns the text of a service value into the Java value of its column's SQL type. */
public class Accessor {
	private final int sqlType;

	public Accessor(int sqlType) {
		this.sqlType = sqlType;
	}

	public Object convert(String text, MetaField field, Session session) {
		if (text == null) {
			return null;
		}
		switch (sqlType) {
		case Types.INTEGER:
			return Integer.valueOf(text.trim());
		case Types.BIGINT:
			return Long.valueOf(text.trim());
		case Types.DECIMAL:
			return new BigDecimal(text.trim());
		case Types.DOUBLE:
			return Double.valueOf(text.trim());
		case Types.BOOLEAN:
			return Boolean.valueOf(text.trim());
		case Types.DATE:
			// Only the first ten characters are kept, so date-time text is cut to its yyyy-mm-dd
			// part.
			return Date.valueOf(text.trim().length() > 10 ? text.trim().substring(0, 10) : text.trim());
		case Types.TIMESTAMP:
			String t = text.trim();
			// Text ending in Z or a ±hh:mm offset is parsed as an ISO date-time with offset and
			// taken as that instant. Other text is read as local yyyy-mm-dd hh:mm:ss, with an ISO
			// T replaced by a space.
			if (t.endsWith("Z") || t.matches(".*[+-]\\d\\d:\\d\\d$")) {
				return Timestamp.from(OffsetDateTime.parse(t).toInstant());
			}
			return Timestamp.valueOf(t.replace('T', ' '));
		default:
			return text;
		}
	}
}
