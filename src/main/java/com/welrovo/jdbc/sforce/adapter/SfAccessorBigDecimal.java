/*
 * Converts decimal field values. Stream, text and bulk inputs are parsed into BigDecimal, and
 * outgoing values are checked against the field's scale. Stream reads round or pad to the field's
 * scale, bulk reads only round, and text reads keep whatever scale they find. Writing never
 * rounds: it raises an out-of-range error when the value has more decimal places than the field
 * allows.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.NameValuePair;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueFactory;

import java.math.BigDecimal;
import java.util.logging.Level;

class SfAccessorBigDecimal extends SfAccessor<BigDecimal> {
    static String footprint =
            "$Revision$";

    static final SfAccessor<BigDecimal> INSTANCE = new SfAccessorBigDecimal();

    /**
     * {@inheritDoc}
     *
     * @see ValueAccessor#toJava(Object, SfMetaField, SfAccessorContext)
     */
    @Override
    public BigDecimal toJava(Object value, SfMetaField metaField, SfAccessorContext context) {
        // The field's text is read through the context's reader, and a null buffer is returned as
        // null.
        SfBuffer buffer = ((SfBuffer) value).parse(context.reader);
        if (buffer == null) {
            return null;
        }

        int scale;

        try {
            BigDecimal number = new BigDecimal(buffer.toString());

            scale = metaField.getScale();
            // With a field scale of 2, "1.005" becomes 1.00 under half-even rounding and "3"
            // becomes 3.00.
            if (number.scale() > scale) {
                number = number.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
            } else if (number.scale() < scale) {
                number = number.setScale(scale);
            }
            return ValueFactory.createDecimal(number);
        } catch (NumberFormatException nfe) {
            ClientLogger logger = context.logger;
            if (logger.isFineLoggable()) {
                logger.startLogMessage();
                logger.addLogPair(metaField.getName(), buffer.toString());
                logger.log(Level.FINE, "SfAccessorBigDecimal.toJava", nfe);
            }
            // The field name and raw text are logged at FINE, then the failure is raised as error
            // 458 with the parse exception as its cause.
            throw ErrorFactory.newException(null, nfe, 458);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see SfAccessor#toQuery(Object, SfMetaField, SfAccessorContext)
     */
    @Override
    public Object toQuery(Object value, SfMetaField metaField, SfAccessorContext context) {
        // Plain notation avoids exponents, and whole numbers get a decimal point: 1E+3 gives
        // "1000.0", while 12.50 stays "12.50".
        String s = ((BigDecimal) value).toPlainString();
        if (s.indexOf('.') == -1) {
            s += ".0";
        }
        return s;
    }

    /**
     * This only checks the value. With a field scale of 2, 1.234 throws out-of-range, while 1.2
     * comes back as given, without padding.
     */
    private static BigDecimal validateAndFixValue(BigDecimal value, SfMetaField metaField, SfAccessorContext context) {
        int scale;
        scale = metaField.getScale();
        if (value.scale() > scale) {
            throw ErrorFactory.numberOutOfRangeError(value);
        }
        return value;
    }

    @Override
    public NameValuePair toNative(Object value, SfMetaField metaField, SfAccessorContext context) {
        BigDecimal number = (BigDecimal) value;
        int scale = metaField.getScale();
        if (number.scale() > scale) {
            throw ErrorFactory.numberOutOfRangeError((BigDecimal) value);
        }
        // The pair carries BigDecimal.toString, which can use exponent notation, unlike the plain
        // form that toQuery produces.
        return super.toNative(number.toString(), metaField, context);
    }

    @Override
    public Object toNativeForBulk(Object value, SfMetaField metaField, SfAccessorContext context) {
        // validate and fix the value beforehand
        value = validateAndFixValue((BigDecimal) value, metaField, context);

        return this.toQuery(value, metaField, context);
    }

    @Override
    public BigDecimal toJavaFromText(CharSequence value, SfMetaField metaField, SfAccessorContext context) {
        // Null or empty text gives null. Other text keeps its own scale, so "1.5" stays 1.5
        // whatever the field's scale is.
        if (value != null && value.length() >= 1) {
            BigDecimal number;
            try {
                number = new BigDecimal(value.toString());
            } catch (NumberFormatException nfe) {
                ClientLogger logger = context.logger;
                if (logger.isFineLoggable()) {
                    logger.startLogMessage();
                    logger.addLogPair(metaField.getName(), value.toString());
                    logger.log(Level.FINE, "SfAccessorBigDecimal.toJavaFromText", nfe);
                }
                throw ErrorFactory.newException(null, nfe, 458);
            } catch (Exception e) {
                throw ErrorFactory.newException(null, e, 458);
            }
            return ValueFactory.createDecimal(number);
        }
        return null;
    }

    @Override
    public BigDecimal toJavaFromBulk(Object value, SfMetaField metaField, SfAccessorContext context) {
        if (value == null) {
            return null;
        }

        try {
            // Bulk values must be Strings. Only excess decimal places are rounded half-even;
            // shorter values are not padded, unlike in toJava.
            BigDecimal number = new BigDecimal((String) value);

            int scale = metaField.getScale();
            if (number.scale() > scale) {
                number = number.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
            }

            return ValueFactory.createDecimal(number);
        } catch (NumberFormatException nfe) {
            ClientLogger logger = context.logger;
            if (logger.isFineLoggable()) {
                logger.startLogMessage();
                logger.addLogPair(metaField.getName(), value);
                logger.log(Level.FINE, "SfAccessorBigDecimal.toJavaFromBulk", nfe);
            }
            throw ErrorFactory.newException(null, nfe, 458);
        }
    }
}
