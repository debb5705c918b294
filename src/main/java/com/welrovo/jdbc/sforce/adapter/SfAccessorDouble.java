/*
 * Converts double-precision column values between the service's text forms and Java Double. toJava
 * reads an element's text through SfBuffer, while toJavaFromText and toJavaFromBulk parse strings
 * that were already extracted. toQuery and toNative turn a Double back into text. When parsing
 * fails, the field name and raw text are logged at FINE and the failure is rethrown through
 * ErrorFactory with code 458.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.NameValuePair;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.api.io.IoErrors;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueFactory;

import java.math.BigDecimal;
import java.util.logging.Level;

class SfAccessorDouble extends SfAccessor<Double> {

    static String footprint="$Revision$";

	static final SfAccessor<Double> instance = new SfAccessorDouble();

    /** {@inheritDoc} */
    @Override
	public Double toJava(Object obj, SfMetaField metaField,
                              SfAccessorContext context) {
        // parse consumes the element's character events from the reader and returns null only for
        // an element marked xsi:nil="true". An empty element without nil therefore reaches
        // parseDouble as "" and fails there.
        SfBuffer valueSource = ((SfBuffer) obj).parse(context.reader);
        if (valueSource == null) {
            return null;
        }

        String str = valueSource.toString();
        try {
            double dbl = Double.parseDouble(str);
            // Both 0.0 and -0.0 compare equal to 0, so either one returns the shared ZERO_DOUBLE
            // from ValueFactory rather than a newly boxed Double.
            if (dbl == 0)
                return ValueFactory.ZERO_DOUBLE;
            else
                return dbl;
        } catch (NumberFormatException e) {
            ClientLogger logger = context.logger;
            // The name/value pair is only assembled when FINE logging is enabled, so successful
            // parses and unlogged failures build no extra strings.
            if (logger.isFineLoggable()) {
                logger.startLogMessage();
                logger.addLogPair(metaField.getName(), str);
                logger.log(Level.FINE, "SfAccessorDouble.toJava", e);
            }
            throw ErrorFactory.newException(null, e, 458);
        }
    }

    /** {@inheritDoc} */
    @Override
	public Object toQuery(Object obj, SfMetaField metaField,
                               SfAccessorContext context) {
        // The unboxing cast requires obj to be a Double; a null or any other boxed type fails
        // here.
        double dObj = (double) obj;
        /*
         * String.valueOf returns a result in scientific notation if the number is too large or small
         */
        String s = String.valueOf(dObj);
        /* change scientific notation to plain big decimal */
        if (s.indexOf('E') != -1) {
            // Example: 1.0E10 prints as "1.0E10", BigDecimal.valueOf builds from that same string,
            // and toPlainString gives "10000000000"; 1.0E-5 becomes "0.000010".
            BigDecimal bd = BigDecimal.valueOf(dObj);
            s = bd.toPlainString();
        }
        // A plain form can lack a decimal point, as in the 10000000000 example, so ".0" is
        // appended and the literal always carries a fraction part.
        if (s.indexOf('.') == -1) {
            s += ".0";
        }
        return s;
    }

    /** {@inheritDoc} */
    @Override
	public NameValuePair toNative(
                                   Object obj,
                                   SfMetaField metaField,
                                   SfAccessorContext context) {
        Double dbl = (Double) obj;
        // Positive and negative infinity are rejected as out of range; NaN is not infinite and is
        // passed on as "NaN".
        if (dbl.isInfinite())
            throw IoErrors.numberOutOfRangeError(dbl);
        // The value is sent as Double.toString text, which can be in scientific notation, unlike
        // the plain form toQuery produces.
        return super.toNative(dbl.toString(), metaField, context);
    }

    /** {@inheritDoc} */
    @Override
	public Double toJavaFromText(CharSequence input, SfMetaField metaField,
                              SfAccessorContext context) {
        // Null or empty input maps to null here, whereas toJavaFromBulk passes an empty string on
        // to parseDouble.
        if ((null == input) || input.length() < 1) {
            return null;
        }
        try {
            double dbl = Double.parseDouble(input.toString());
            if (dbl == 0)
                return ValueFactory.ZERO_DOUBLE;
            else
                return dbl;
        } catch (NumberFormatException e) {
            ClientLogger logger = context.logger;
            if (logger.isFineLoggable()) {
                logger.startLogMessage();
                logger.addLogPair(metaField.getName(), input.toString());
                logger.log(Level.FINE, "SfAccessorDouble.toJavaFromText", e);
            }
            throw ErrorFactory.newException(null, e, 458);
        } catch (Exception e) {
            // Any other exception is wrapped with the same code 458 but without the FINE log
            // entry.
            throw ErrorFactory.newException(null, e, 458);
        }
    }
    
    @Override
    public Double toJavaFromBulk(Object obj, SfMetaField metaField,
            SfAccessorContext context) {
        if (obj == null) 
          return null;
        
        try {
            // obj must be a String, and a zero result is boxed directly rather than replaced by
            // ZERO_DOUBLE as the other read paths do.
            return Double.parseDouble((String) obj);
        } catch (NumberFormatException e) {
            ClientLogger logger = context.logger;
            if (logger.isFineLoggable()) {
                logger.startLogMessage();
                logger.addLogPair(metaField.getName(), obj);
                logger.log(Level.FINE, "SfAccessorDouble.toJavaFromBulk", e);
            }
            throw ErrorFactory.newException(null, e, 458);
        }
      }        
}
