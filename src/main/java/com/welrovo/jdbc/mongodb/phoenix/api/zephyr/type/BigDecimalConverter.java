/*
 * Converts decimal column values between source text, BigDecimal and the strings used in queries
 * and native form. toJava parses text through parseDecimal, which strips the text down to a sign,
 * digits and one point, applies any M, B or T multiplier and trims the scale to the column's.
 * asQuery and toQuery route to formatQuery, asNative and toNative to formatPlain, and toString to
 * formatString, so the typed and Object-parameter overloads share the same helpers. INSTANCE holds
 * a shared instance, and the class keeps no other state.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.StringConverter;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalConverter extends AbstractTypeConverter {
	public static final BigDecimalConverter INSTANCE = new BigDecimalConverter();

	/**
	 * Builds a cleaned character buffer, parses it, scales it, then rounds to the column scale.
	 * Any character other than digits, the first point and the first multiplier letter is dropped,
	 * so "$1,234.50" parses as 1234.50, while text with no digits, such as "" or "N/A", leaves an
	 * empty buffer that BigDecimal rejects.
	 */
	public BigDecimal parseDecimal(Object o,
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		String val = (String) o;

		char[] chars = new char[val.length()];
		// m, b and t mark a million, billion or trillion multiplier; each branch requires all
		// three flags unset, so only the first such letter counts and "2MB" is scaled by a million
		// only.
		boolean m = false;
		boolean b = false;
		boolean t = false;
		boolean neg;
		int index = 0;
		// A minus sign anywhere in the text makes the value negative and is written first; the
		// loop skips the minus itself, so the buffer never needs more room than the input length.
		neg = val.indexOf('-') > -1;
		if (neg) {
			chars[index++] = '-';
		}

		// keeps digits and the first '.', a leading M, B or T suffix scales the value
		int bcp = '.';
		for (int i = 0; i < val.length(); ++i) {
			char ch = val.charAt(i);
			// bcp becomes -1 after the first point, which no char can equal, so later points fall
			// through and are dropped: "1.2.3" becomes 1.23.
			if (ch == bcp) {
				chars[index++] = '.';
				bcp = -1;
				continue;
			} else if (ch >= '0' && ch <= '9') {
				chars[index++] = ch;
			} else if ((ch == 'M') && !m && !b && !t)
				m = true;
			else if ((ch == 'B') && !m && !b && !t)
				b = true;
			else if ((ch == 'T') && !m && !b && !t)
				t = true;
		}
		BigDecimal result = null;
		try {
			// Parses only the first index characters; an empty buffer, a lone minus or a lone
			// point raises NumberFormatException.
			result = new BigDecimal(chars, 0, index);

			// Multipliers move the point instead of multiplying, so "1.5M" gives 1.5 moved six
			// places, 1500000 with scale 0.
			if (m)
				result = result.movePointRight(6);
			if (b) {
				result = result.movePointRight(9);
			}
			if (t)
				result = result.movePointRight(12);
		} catch (NumberFormatException nfe) {
			// Columns or native types that ignore errors turn unparsable text into null; otherwise
			// the failure is wrapped as a field syntax error.
			if ((column.canIgnoreError())
					|| (column.getNativeType().isErrorIgnorable()))
				return null;
			throw ErrorFactory2.fieldSyntaxError(session, column, nfe, null);
		}
		int scale = column.getScale();

		// Only a larger scale is reduced, and HALF_DOWN rounds an exact half toward zero: with
		// column scale 2, 1.235 becomes 1.23 while 1.2351 becomes 1.24. A smaller scale is left as
		// parsed.
		if (result.scale() > scale) {
			result = result.setScale(scale, RoundingMode.HALF_DOWN);
		}

		return NumberFactory.normalizeDecimal(result);
	}

	public String formatPlain(BigDecimal o,
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		// Converts through the inherited asBigDecimal first; toPlainString never uses exponent
		// notation, so 1E+3 prints as 1000.
		return asBigDecimal(o, column, session).toPlainString();
	}

	public String formatQuery(BigDecimal o,
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		// A null value prints as the keyword null only for the two literal formattings. Suffixed
		// literals get an m suffix, giving 12.50m for 12.50, and other formattings print the plain
		// digits.
		if ((o == null)
				&& ((column.getNativeType().getFormatting() == BaseType.SUFFIXED_LITERAL) || (column
						.getNativeType().getFormatting() == BaseType.QUOTED_LITERAL))) {
			return "null";
		}
		return column.getNativeType().getFormatting() == BaseType.SUFFIXED_LITERAL ? o
				.toPlainString() + 'm' : o.toPlainString();
	}

	public String formatString(BigDecimal o,
			BaseColumn column,
			AbstractPhoenixSession session)
			throws ConversionException {
		return StringConverter.decimalToString(o);
	}

	@Override
	public Object asQuery(Object obj,
			BaseColumn column,
			AbstractPhoenixSession abstractPhoenixSession2)
			throws ConversionException {
		return formatQuery((BigDecimal) obj, column, abstractPhoenixSession2);

	}

	@Override
	public Object asNative(Object obj,
			BaseColumn column,
			AbstractPhoenixSession abstractPhoenixSession2)
			throws ConversionException {
		return formatPlain((BigDecimal) obj, column, abstractPhoenixSession2);

	}

	@Override
	public String toString(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return formatString((BigDecimal) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);

	}

	@Override
	public Object toQuery(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return formatQuery((BigDecimal) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);

	}

	@Override
	public Object toNative(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {
		return formatPlain((BigDecimal) obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);

	}

	@Override
	public Object toJava(Object obj,
			Object column,
			Object abstractPhoenixSession2)
			throws ConversionException {

		return parseDecimal(obj, (BaseColumn) column,
				(AbstractPhoenixSession) abstractPhoenixSession2);
	}
}
