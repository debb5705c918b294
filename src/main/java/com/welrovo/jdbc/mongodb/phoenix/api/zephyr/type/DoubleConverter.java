/*
 * Converts floating-point column values between source text, Double and their query and native
 * string forms. toJava reads text through parseDouble, which goes via float precision and returns
 * null or throws on bad text depending on the column's error settings. Query output comes from
 * formatQuery, whose form depends on the native type's literal formatting, native output from
 * formatDouble, and toString from StringConverter. asDouble is overridden to accept Float as well
 * as Double.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;
import java.math.BigDecimal;

public class DoubleConverter extends AbstractTypeConverter {
	public static final DoubleConverter INSTANCE = new DoubleConverter();

	/**
	 * Parses as a float and widens, so the result carries float precision: "0.1" yields
	 * 0.10000000149011612.
	 */
	public Double parseDouble(Object o,
			BaseColumn column,
			AbstractPhoenixSession session) {
		try {
			return Double.valueOf(Float.parseFloat((String) o));
		} catch (NumberFormatException nfe) {

			// Unparsable text gives null when the column or its native type ignores errors,
			// otherwise a field syntax error.
			if ((column.canIgnoreError())
					|| (column.getNativeType().isErrorIgnorable())) {
				return null;
			}

			throw ErrorFactory2.fieldSyntaxError(session, column, nfe,
					null);
		}
	}

	public String formatDouble(Double o,
			BaseColumn column,
			AbstractPhoenixSession session) {
		// Double.toString may use exponent notation, such as 1.0E10, unlike the literal branch of
		// formatQuery.
		return Double.toString(asDouble(o, column, session));
	}

	public String formatQuery(Double o,
			BaseColumn column,
			AbstractPhoenixSession session) {
		// Non-literal formattings print the float-rounded value through Float.toString, so 1e10
		// prints as 1.0E10.
		if ((o != null) && (column.getNativeType().getFormatting() != BaseType.SUFFIXED_LITERAL)
				&& (column.getNativeType().getFormatting() != BaseType.QUOTED_LITERAL)) {
			return Float.toString(o.floatValue());
		}
		// null prints as the keyword for every formatting, and NaN and the infinities get fixed
		// spellings because BigDecimal cannot represent them.
		if (o == null) {
			return "null";
		}
		if (Double.isNaN(o))
			return "NaN";
		if (o == Double.NEGATIVE_INFINITY)
			return "-INF";
		if (o == Double.POSITIVE_INFINITY)
			return "INF";
		// Going through BigDecimal keeps literals free of exponents: 1.0E-5 becomes 0.000010, and
		// a suffixed literal adds f, giving 0.000010f.
		String result = new BigDecimal(o.toString()).toPlainString();

		if (column.getNativeType().getFormatting() == BaseType.SUFFIXED_LITERAL) {
			result = result + 'f';
		}
		return result;
	}

	public String formatNative(Double o,
			BaseColumn column,
			AbstractPhoenixSession session) {
		return StringConverter.doubleToString(o);
	}

	@Override
	public double asDouble(Object obj,
			BaseColumn column,
			AbstractPhoenixSession abstractPhoenixSession2) {
		// Accepts Float or Double and widens a Float; any other type fails the cast.
		if (obj instanceof Float) {
			return ((Float) obj).floatValue();
		}
		return ((Double) obj).doubleValue();
	}

	@Override
	public Object asQuery(Object obj,
			BaseColumn column,
			AbstractPhoenixSession abstractPhoenixSession2)
			throws ConversionException {
		return formatQuery((Double) obj, column, abstractPhoenixSession2);
	}

	@Override
	public Object asNative(Object obj,
			BaseColumn column,
			AbstractPhoenixSession abstractPhoenixSession2)
			throws ConversionException {
		return formatDouble((Double) obj, column, abstractPhoenixSession2);
	}

	@Override
	public String toString(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return formatNative((Double) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);
	}

	@Override
	public Object toQuery(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return formatQuery((Double) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);
	}

	@Override
	public Object toNative(Object obj, 
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return formatDouble((Double) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);
	}

	@Override
	public Object toJava(Object obj, 
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return parseDouble(obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);
	}
}
