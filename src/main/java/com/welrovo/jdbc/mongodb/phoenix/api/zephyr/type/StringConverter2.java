/*
 * Converts enumerated string columns by resolving text against the native ZephyrType's enum table.
 * lookupEnum is the shared step: it normalizes the text, looks up an ordinal and maps it back to
 * the canonical enum value. toJava passes that result through NumberFactory.normalizeString,
 * native output returns it as is, and query output quotes it for literal formattings. The
 * constructor is private, so INSTANCE is the only instance.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrType;

public class StringConverter2 extends AbstractTypeConverter {

	public static final StringConverter2 INSTANCE = new StringConverter2();

	private StringConverter2() {
	}

	public String unquote(Object obj, 
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		// The looked-up value is cast to String, so a non-String enum value fails here, while a
		// null from an ignored error is passed on to normalizeString.
		return NumberFactory.normalizeString((String) lookupEnum((String) obj, column, session));
	}

	public Object lookupEnum(String o,
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		// Trims and upper-cases before the lookup, so " red " and "Red" both look up "RED"; an
		// error still reports the text as given.
		String val = o.trim().toUpperCase();
		int ordinal = ((ZephyrType) column.getNativeType())
				.enumOrdinal(val);
		// Ordinal 0 marks an unknown value: it yields null when the column or its native type
		// ignores errors, otherwise a field syntax error.
		if (ordinal == 0) {
			if ((column.canIgnoreError())
					|| (column.getNativeType().isErrorIgnorable()))
				return null;
			throw ErrorFactory2.fieldSyntaxError(session, column, null,
					o.toString());
		}
		return ((ZephyrType) column.getNativeType())
				.enumValue(ordinal);
	}

	public Object quote(String t,
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		// A null value becomes the bare keyword, with no quoting.
		if (t == null)
			return "null";
		String mv = (String) lookupEnum(t, column, session);

		// A null from an ignored lookup error is still rejected here, so a query never gets an
		// unknown enum value.
		if (mv == null) {
			throw ErrorFactory2.fieldSyntaxError(session, column, null,
					t.toString());
		}
		// Literal formats quote the resolved enum value, doubling
		// single quotes: it's becomes 'it''s'.
		if ((column.getNativeType().getFormatting() == BaseType.SUFFIXED_LITERAL)
				|| (column.getNativeType().getFormatting() == BaseType.QUOTED_LITERAL))
			return '\'' + mv.replace("'", "''") + '\'';
		// Other formattings get the canonical value unquoted.
		return mv;
	}

	public String formatString(String v, 
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		// toString output skips the enum lookup and prints the text as stored.
		return StringConverter.toString(v);
	}

	@Override
	public Object asQuery(Object obj,
			BaseColumn column,
			AbstractPhoenixSession abstractPhoenixSession2)
			throws ConversionException {
		return quote((String) obj, column, abstractPhoenixSession2);
	}

	@Override
	public Object asNative(Object obj,
			BaseColumn column,
			AbstractPhoenixSession abstractPhoenixSession2)
			throws ConversionException {
		return lookupEnum((String) obj, column, abstractPhoenixSession2);
	}

	@Override
	public String toString(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return formatString((String) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);
	}

	@Override
	public Object toQuery(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return quote((String) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);
	}

	@Override
	public Object toNative(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return lookupEnum((String) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);
	}

	@Override
	public Object toJava(Object obj, 
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return unquote(obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);
	}
}
