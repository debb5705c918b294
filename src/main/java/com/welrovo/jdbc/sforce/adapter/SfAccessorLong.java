/*
 * Converts long column values between service text and Java Long. toJava accepts only plain
 * integer text through Long.parseLong. toJavaFromText and toJavaFromBulk parse through BigDecimal,
 * so they accept decimal or exponent forms and drop fractions; only the bulk path checks the long
 * range. toQuery adds ".0" to values outside an int-sized range. Failures are logged at FINE and
 * rethrown with code 458, and bulk reads of error-tolerant fields return null instead.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueFactory;

import java.math.BigDecimal;
import java.util.logging.Level;

class SfAccessorLong extends SfAccessor<Long> {

    static String footprint="$Revision$";

    static final SfAccessor<Long> instance = new SfAccessorLong();

    /**
     * This bound and the next mark the range toQuery writes without ".0": Integer.MAX_VALUE down
     * to Integer.MIN_VALUE + 1. Integer.MIN_VALUE itself therefore counts as outside the range.
     */
    static final long intMaxValue = (long) Integer.MAX_VALUE;
    static final long negIntMaxValue = (long) (Integer.MIN_VALUE + 1);

    /** {@inheritDoc} */
    @Override
    public Long toJava(Object obj, SfMetaField metaField,
                              SfAccessorContext context) {
        SfBuffer valueSource = ((SfBuffer) obj).parse(context.reader);
        if (valueSource == null) {
            return null;
        }

        try {
            // Text such as "5.0" or "1E3" throws NumberFormatException here, although the text and
            // bulk paths accept it.
            return Long.parseLong(valueSource.toString());
        } catch (NumberFormatException e) {
            ClientLogger logger = context.logger;
            if (logger.isFineLoggable()) {
                logger.startLogMessage();
                logger.addLogPair(metaField.getName(), valueSource.toString());
                logger.log(Level.FINE, "SfAccessorLong.toJava", e);
            }
            throw ErrorFactory.newException(null, e, 458);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object toQuery(Object obj, SfMetaField metaField,
                               SfAccessorContext context) {
        long lObj = (long) obj;
        String str = Long.toString(lObj);

        // Add ".0" for values out of integer range
        boolean outOfRange = false;
        // Example: 2147483648 becomes "2147483648.0" and -2147483648 becomes "-2147483648.0",
        // while 2147483647 stays "2147483647".
        if (lObj < negIntMaxValue || lObj > intMaxValue) {
            outOfRange = true;
        }
        if (outOfRange) {
            str += ".0";
        }
        return str;
    }
    
    /** {@inheritDoc} */
    @Override
    public Long toJavaFromText(CharSequence input, SfMetaField metaField,
                              SfAccessorContext context) {
        if ((null == input) || input.length() < 1) {
            return null;
        }
        try {
            // BigDecimal accepts forms like "12.0" or "1.5E2", and longValue drops any fraction,
            // so "150.9" becomes 150.
            long longVal = new BigDecimal(input.toString()).longValue();
            return ValueFactory.boxLong(longVal);
        } catch (NumberFormatException e) {
            ClientLogger logger = context.logger;
            if (logger.isFineLoggable()) {
                logger.startLogMessage();
                logger.addLogPair(metaField.getName(), input.toString());
                logger.log(Level.FINE, "SfAccessorLong.toJavaFromText", e);
            }
            throw ErrorFactory.newException(null, e, 458);
        } catch (Exception e) {
            // Any other exception is wrapped with code 458 without a FINE log entry.
            throw ErrorFactory.newException(null, e, 458);
        }
    }
    
    @Override
    public Long toJavaFromBulk(Object obj, SfMetaField metaField,
            SfAccessorContext context) {
        if (obj == null) return null;
        String str = (String)obj;

        try {
            BigDecimal bd = new BigDecimal(str);
            // The comparison uses the exact decimal, so "9223372036854775807.5" is rejected while
            // "-3.9" passes and becomes -3.
            if (bd.compareTo(new BigDecimal(Long.MIN_VALUE)) < 0 ||
                    bd.compareTo(new BigDecimal(Long.MAX_VALUE)) > 0) {
                throw ErrorFactory.numberOutOfRangeError(str);
            }

            return bd.longValue();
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
                logger.log(Level.FINE, "SfAccessorLong.toJavaFromBulk", e);
            }
            throw ErrorFactory.newException(null, e, 458);
        }
      }
}
