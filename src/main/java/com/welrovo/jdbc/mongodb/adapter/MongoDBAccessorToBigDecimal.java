/*
 * Converts a BSON int32, int64, decimal128, double, string or boolean value into a BigDecimal,
 * choosing the path by the type byte. BSON null gives null silently; an unhandled type or a failed
 * parse is logged at fine level and also yields null rather than an exception.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.DataException;

import java.math.BigDecimal;
import java.math.MathContext;

public class MongoDBAccessorToBigDecimal extends MongoDBAccessor<BigDecimal> {
	public static MongoDBAccessorToBigDecimal INSTANCE = new MongoDBAccessorToBigDecimal();

	/**
	 * A column described with precision 68 or scale 34 gets its doubles rounded to 34 significant
	 * digits instead of the exact binary expansion.
	 */
	private final static int DECIMAL128_PRECISION = 68;
	private final static int DECIMAL128_SCALE = 34;

	private static final BigDecimal nativeIntegerToBigDecimal(byte[] b,
			int[] offs) {
		return new BigDecimal(readS32(b, offs[1]));
	}

	private static final BigDecimal nativeLongToBigDecimal(byte[] b, int[] offs) {

		return new BigDecimal(readS64(b, offs[1]));
	}

	public static final BigDecimal nativeDoubleToBigDecimal(
			MongoDBAccessorContext context, MongoDBMetaField mf, byte[] b,
			int[] offs) {
		BigDecimal number = null;
		final double dValue = Double.longBitsToDouble(readS64(b, offs[1]));
		try {
			if (mf.getPrecision() == DECIMAL128_PRECISION
					|| mf.getScale() == DECIMAL128_SCALE) {
				// Example: 0.1 becomes 0.1000000000000000055511151231257827 here, while the exact
				// constructor gives 0.1000000000000000055511151231257827021181583404541015625.
				number = new BigDecimal(dValue, MathContext.DECIMAL128);
			} else {
				number = new BigDecimal(dValue);
			}
		} catch (NumberFormatException nfe) {
			handleConversionError(context, mf,
					"MongoDBAccessorToBigDecimal.nativeDoubleToBigDecimal",
					getBsonType(b, offs), nfe.getMessage());
		}
		return number;
	}

	private static final BigDecimal nativeStringToBigDecimal(
			MongoDBAccessorContext context, MongoDBMetaField mf, byte[] b,
			int[] offs) {
		BigDecimal rv = null;
		final int offset = offs[1];
		try {
			// A BSON string is an int32 byte count, the bytes and a terminating NUL, so offs[2]
			// covers 4 + n + 1 bytes. For "12.5", offs[2] is 9 and four bytes are decoded from
			// offset + 4.
			final String sVal = context.session.getTransliterator().decode(b,
					offset + 4, offs[2] - 5);
			rv = new BigDecimal(sVal);
		} catch (NumberFormatException | DataException rpe) {
			handleConversionError(context, mf,
					"MongoDBAccessorToBigDecimal.nativeStringToBigDecimal",
					getBsonType(b, offs), rpe.getMessage());
		}
		return rv;
	}

	private static final BigDecimal nativeBooleanToBigDecimal(byte[] b,
			int[] offs) {
		// Any nonzero byte counts as true and gives 1.
		final boolean boolValue = (0 != b[offs[1]]);
		return new BigDecimal(boolValue ? 1 : 0);
	}

	@Override
	public BigDecimal
		toJava(Object raw, MongoDBMetaField mf, MongoDBAccessorContext context)
	throws ConversionException {
		byte[] b = context.nativeData;
		int[] offs = context.nativeOffsets;
		byte nativeType = b[offs[0]];
		BigDecimal result = null;
		switch (nativeType)
		{
			case 10: // null
				break;
	
			case 16: // int32
				result = nativeIntegerToBigDecimal(b, offs);
				break;
	
			case 18: // int64
				result = nativeLongToBigDecimal(b, offs);
				break;

			case 19: // decimal128
				result = MongoDBDecimal128.fromReturnedBytes(b, offs[1]);
				break;

			case 1: // double
				result = nativeDoubleToBigDecimal(context, mf, b, offs);
				break;
	
			case 2: // string
				result = nativeStringToBigDecimal(context, mf, b, offs);
				break;

			case 8: // boolean
				result = nativeBooleanToBigDecimal(b, offs);
				break;
	
			default:
				handleConversionError(context, mf, "MongoDBAccessorToBigDecimal.toJava", nativeType, null);
		}
	
		return result;
	}
}
