/*
 * Converts integer column values between service text and Java Integer. Every read path parses
 * through BigDecimal, so text like "42.0" or "1E3" is accepted and intValue drops any fraction.
 * The text and bulk paths first check the exact value against the int range. Parse failures are
 * logged at FINE and rethrown with code 458. The exception is bulk reads of fields whose metadata
 * allows ignoring errors, which yield null instead.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueFactory;

import java.math.BigDecimal;
import java.util.logging.Level;

class SfAccessorInteger extends SfAccessor<Integer> {

    static String footprint="$Revision$";

	static final SfAccessor<Integer> instance = new SfAccessorInteger();

    /** {@inheritDoc} */
    @Override
	public Integer toJava(Object obj, SfMetaField metaField,
                              SfAccessorContext context) {
        SfBuffer valueSource = ((SfBuffer) obj).parse(context.reader);
        if (valueSource == null) {
            return null;
        }

        try {
            // Example: "12.9" parses and intValue truncates it to 12, and "-0.5" becomes 0.
            BigDecimal intDec = new BigDecimal(valueSource.toString());
            return ValueFactory.boxInt(intDec.intValue());
        } catch (NumberFormatException e) {
            ClientLogger logger = context.logger;
            if (logger.isFineLoggable()) {
                logger.startLogMessage();
                logger.addLogPair(metaField.getName(), valueSource.toString());
                logger.log(Level.FINE, "SfAccessorInteger.toJava", e);
            }
            throw ErrorFactory.newException(null, e, 458);
        }
    }

    /**
     * Built once at class load and holds "-2147483648.0", the text toQuery returns for
     * Integer.MIN_VALUE.
     */
    private static final String minValueString = Integer.toString(Integer.MIN_VALUE) + ".0";

    /** {@inheritDoc} */
    @Override
	public Object toQuery(Object obj, SfMetaField metaField,
                               SfAccessorContext context) {
        int iObj = (int) obj;
        // Only Integer.MIN_VALUE takes the decimal form; every other int, Integer.MAX_VALUE
        // included, is written plainly, e.g. 7 becomes "7". SfAccessorLong.toQuery likewise starts
        // its plain range at Integer.MIN_VALUE + 1.
        if (iObj == Integer.MIN_VALUE) {
            return minValueString;
        } else {
            return Integer.toString(iObj);
        }
    }

    /** {@inheritDoc} */
    @Override
	public Integer toJavaFromText(CharSequence input, SfMetaField metaField,
                              SfAccessorContext context) {
        if ((null == input) || input.length() < 1) {
            return null;
        }
        try {
            BigDecimal intDec = new BigDecimal(input.toString());
            // The bounds are checked on the exact decimal before intValue. So "2147483648" is
            // reported as out of range rather than narrowed, and "2147483647.5" is also rejected
            // even though it would truncate into range.
            if (intDec.compareTo(new BigDecimal(Integer.MIN_VALUE)) < 0 ||
                    intDec.compareTo(new BigDecimal(Integer.MAX_VALUE)) > 0) {
                throw ErrorFactory.numberOutOfRangeError(input.toString());
            }
            return ValueFactory.boxInt(intDec.intValue());
        } catch (NumberFormatException e) {
            ClientLogger logger = context.logger;
            if (logger.isFineLoggable()) {
                logger.startLogMessage();
                logger.addLogPair(metaField.getName(), input.toString());
                logger.log(Level.FINE, "SfAccessorInteger.toJavaFromText", e);
            }
            throw ErrorFactory.newException(null, e, 458);
        } catch (Exception e) {
            // Any other exception is wrapped with code 458 without a FINE log entry.
            throw ErrorFactory.newException(null, e, 458);
        }
    }

    /**
     * The bulk and text paths reject values outside the int range; toJava wraps them.
     */
    @Override
    public Integer toJavaFromBulk(Object obj, SfMetaField metaField,
            SfAccessorContext context) {
        if (obj == null) return null;
        
        // obj must be a String; the cast fails for any other type before the try block.
        String str = (String)obj;
        try {
            BigDecimal bd = new BigDecimal(str);
            // Example: "-2147483649" is below Integer.MIN_VALUE and is rejected, while "12.5"
            // passes and is truncated to 12 by intValue.
            if (bd.compareTo(new BigDecimal(Integer.MIN_VALUE)) < 0 ||
                    bd.compareTo(new BigDecimal(Integer.MAX_VALUE)) > 0) {
                throw ErrorFactory.numberOutOfRangeError(str);
            }
            
            return bd.intValue();
        } catch (NumberFormatException e)
        {
            // When either the field or its native type allows ignoring errors, unparseable text
            // becomes null and nothing is logged.
            if ((metaField.canIgnoreError() || 
                    metaField.getNativeType().isErrorIgnorable())) {
                return null;
            }
            ClientLogger logger = context.logger;
            if (logger.isFineLoggable()) {
                logger.startLogMessage();
                logger.addLogPair(metaField.getName(), str);
                logger.log(Level.FINE, "SfAccessorInteger.toJavaFromBulk", e);
            }
            throw ErrorFactory.newException(null, e, 458);
        }
      }
}
