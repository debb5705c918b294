package com.welrovo.jdbc.eloqua.phoenix.api.zephyr.type;

import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.eloqua.phoenix.api.type.Timestamps;
import com.welrovo.jdbc.eloqua.phoenix.api.type.ValueConverter;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;

/** Converts between the text of the service's JSON and the values of a column's type. */
public class TypeHandler implements ValueConverter {
	public static final TypeHandler INSTANCE = new TypeHandler();

	@Override
	public Object parse(String text, MetaColumn column, Session session) {
		// Numbers are parsed from trimmed text, while the default case returns the original text,
		// so text columns keep their spaces. text must not be null.
		String t = text.trim();
		switch (column.getSqlType()) {
		case Types.BIGINT:
			// Empty or non-numeric text throws NumberFormatException here and in the cases below.
			return Long.valueOf(t);
		case Types.INTEGER:
			return Integer.valueOf(t);
		case Types.DECIMAL:
			return new BigDecimal(t);
		case Types.DOUBLE:
			return Double.valueOf(t);
		case Types.BOOLEAN:
			// Anything other than "true", in any case, reads as false.
			return Boolean.valueOf(t);
		case Types.TIMESTAMP:
		case Types.DATE:
			// The REST API sends epoch seconds; other texts are read as JDBC timestamp text.
			if (t.matches("-?\\d+")) {
				// "60" gives 60 seconds after the epoch, with no fraction.
				return new TimestampValue(Long.parseLong(t), 0);
			}
			// A 'T' between the date and the time becomes a space. Any other text that is not JDBC
			// timestamp text makes valueOf throw IllegalArgumentException.
			return Timestamps.fromTimestamp(Timestamp.valueOf(t.replace('T', ' ')));
		default:
			return text;
		}
	}

	/** The id of a row as the REST paths take it. */
	public Object toId(Object value, MetaColumn column, Session session) {
		// A number becomes whole-number text with its fraction dropped, so 12.7 gives "12". Other
		// values give trimmed text, and null gives "null".
		return value instanceof Number ? Long.toString(((Number) value).longValue()) : String.valueOf(value).trim();
	}

	/** Text of the service read as the column's value; any other value given as it is. */
	public Object toValue(Object value, MetaColumn column, Session session) {
		return value instanceof String ? parse((String) value, column, session) : value;
	}

	public Integer toInteger(Object value, MetaColumn column, Session session) {
		// Numbers are narrowed with intValue, which drops any fraction; other values are parsed
		// from their trimmed text.
		return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
	}

	public Long toLong(Object value, MetaColumn column, Session session) {
		return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
	}

	public BigDecimal toBigDecimal(Object value, MetaColumn column, Session session) {
		// Other values go through their text, so a Double 0.1 gives 0.1 and not its binary
		// expansion.
		return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
	}

	public Double toDouble(Object value, MetaColumn column, Session session) {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
	}
}
