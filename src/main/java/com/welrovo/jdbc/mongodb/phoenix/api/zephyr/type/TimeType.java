/*
 * Parses time-of-day values. With no column format, text that looks like H:MM:SS goes to
 * TimeConverter.parseTimeText and other input to the inherited parser. With a format, the
 * PHP-style walk in DateParser.parseDate is reused and its milliseconds are wrapped as a time
 * value. A ParseException becomes null or a field syntax error, depending on the column.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeValue;

import java.text.ParseException;
import java.util.regex.Pattern;

public class TimeType extends TimeConverter {

	public static final TimeType INSTANCE = new TimeType();

    /**
     * Loose H:MM:SS check with an optional signed hh[:]mm offset and any trailing text:
     * "7:05:09+02:00" and "23:59:59.5" both match, but "24:00:00" does not.
     */
    private static final Pattern TIME_PATTERN2 = Pattern.compile("(0?[0-9]|1[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]([-+][01][0-9]:?[0-5][0-9])?.*");

    /**
     * Only String input is checked against the pattern, and parseTimeText receives the column's
     * format, which is null on that branch, together with its error-ignore flag.
     */
    @Override
    public TimeValue parseTimeValue(Object text, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        String formatting = column.getFormatting();
        try {
        	if (formatting  == null) {
        		if (text instanceof String && isIsoTime((String) text)) {
        			return TimeConverter.parseTimeText((String) text, column.getFormatting(), column.canIgnoreError());
        		} else {
        			return super.parseTimeValue(text, column, session);
        		}
        	} else {
               	return NumberFactory.timeFromMillis(DateParser.parseDate((String) text, session, formatting));
        	}
	    } catch (ParseException e) {
	    	// A ParseException from either branch is mapped the same way as in DateParser: null
	    	// for tolerant columns, otherwise a field syntax error.
	    	if (column.canIgnoreError() || column.getNativeType().isErrorIgnorable()) {
	    		return null;
	    	} else {
	    		throw ErrorFactory2.fieldSyntaxError(session,  column, e, null);
	    	}
    	}
    }

    private static boolean isIsoTime(String input) {
    	return input != null && TIME_PATTERN2.matcher(input).matches();
    }

    @Override
    public Object toJava(Object value, Object column, Object session) throws ConversionException {
        return parseTimeValue(value, (BaseColumn)column, (AbstractPhoenixSession)session);
    }
}
