/*
 * Turns database text into timestamp values. parseValue picks a route per column: with no format,
 * text that looks like an ISO date-time goes to DateFieldParser.parseIsoTimestamp and anything
 * else goes to the inherited TimestampHandler parsing. With a format, parseDate walks the format
 * one character at a time using PHP-style date letters, reading the input through a single
 * ParseCursor whose offset every reader helper advances. parseDate fills a Calendar that starts at
 * epoch zero, applies any pending 12-hour value last, then subtracts a zone offset in
 * milliseconds. A ParseException becomes null for columns that ignore errors, or a field syntax
 * error otherwise.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.convert.DateFieldParser;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Handles timestamps, optionally parsed with a format pattern.
 * The pattern handling is also used for time values.
 */
public class DateParser extends TimestampHandler {

	/**
	 * Shared instance; parseDate and its helpers work only on locals, a fresh cursor and static
	 * tables that are only read after the static block fills them.
	 */
	public static final DateParser INSTANCE4 = new DateParser();

    /**
     * Three-letter month prefixes mapped to 1-based month numbers; callers subtract 1 for
     * Calendar's 0-based MONTH, so "Mar" becomes 2.
     */
    private static final Map<String, Integer> SHORT_MONTHS = new HashMap<String, Integer>();
    /**
     * Full English month names, matched with startsWith at the cursor by the 'F' letter before the
     * three-letter table is tried.
     */
    private static final Map<String, Integer> LONG_MONTHS = new HashMap<String, Integer>();
    /**
     * Zone abbreviations and single-letter military zones mapped to whole-hour offsets from UTC;
     * parseZone multiplies by 3,600,000, so "EST" gives -18,000,000 ms. Every key is one to three
     * characters long, which matches the three-character peek in parseZone.
     */
    private static final Map<String, Integer> ZONE_OFFSETS = new HashMap<String, Integer>();
    /**
     * Gate for the unformatted path: a four-digit year, month 1-12, a day, 'T' or a space, a
     * 24-hour H:mm:ss time, an optional signed hh[:]mm offset, then any trailing text; matches()
     * must cover the whole string, which the final ".*" allows.
     */
    private static final Pattern ISO_DATE_PATTERN = Pattern.compile(
            "[0-9][0-9][0-9][0-9]-(0?[1-9]|1[012])-(0[1-9]?|[12][0-9]|3[01])[T ](0?[0-9]|1[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]([-+][01][0-9]:?[0-5][0-9])?.*"
            );

    static {
        LONG_MONTHS.put("January", 1);
        LONG_MONTHS.put("February", 2);
        LONG_MONTHS.put("March", 3);
        LONG_MONTHS.put("April", 4);
        LONG_MONTHS.put("May", 5);
        LONG_MONTHS.put("June", 6);
        LONG_MONTHS.put("July", 7);
        LONG_MONTHS.put("August", 8);
        LONG_MONTHS.put("September", 9);
        LONG_MONTHS.put("October", 10);
        LONG_MONTHS.put("November", 11);
        LONG_MONTHS.put("December", 12);

        SHORT_MONTHS.put("Jan", 1);
        SHORT_MONTHS.put("Feb", 2);
        SHORT_MONTHS.put("Mar", 3);
        SHORT_MONTHS.put("Apr", 4);
        SHORT_MONTHS.put("May", 5);
        SHORT_MONTHS.put("Jun", 6);
        SHORT_MONTHS.put("Jul", 7);
        SHORT_MONTHS.put("Aug", 8);
        SHORT_MONTHS.put("Sep", 9);
        SHORT_MONTHS.put("Oct", 10);
        SHORT_MONTHS.put("Nov", 11);
        SHORT_MONTHS.put("Dec", 12);

        ZONE_OFFSETS.put("UT", 0);
        ZONE_OFFSETS.put("UTC", 0);
        ZONE_OFFSETS.put("GMT", 0);
        ZONE_OFFSETS.put("EST", -5);
        ZONE_OFFSETS.put("EDT", -4);
        ZONE_OFFSETS.put("CST", -6);
        ZONE_OFFSETS.put("CDT", -5);
        ZONE_OFFSETS.put("MST", -7);
        ZONE_OFFSETS.put("MDT", -6);
        ZONE_OFFSETS.put("PST", -8);
        ZONE_OFFSETS.put("PDT", -7);
        ZONE_OFFSETS.put("A", 1);
        ZONE_OFFSETS.put("B", 2);
        ZONE_OFFSETS.put("C", 3);
        ZONE_OFFSETS.put("D", 4);
        ZONE_OFFSETS.put("E", 5);
        ZONE_OFFSETS.put("F", 6);
        ZONE_OFFSETS.put("G", 7);
        ZONE_OFFSETS.put("H", 8);
        ZONE_OFFSETS.put("I", 9);
        ZONE_OFFSETS.put("K", 10);
        ZONE_OFFSETS.put("L", 11);
        ZONE_OFFSETS.put("M", 12);
        ZONE_OFFSETS.put("N", -1);
        ZONE_OFFSETS.put("O", -2);
        ZONE_OFFSETS.put("P", -3);
        ZONE_OFFSETS.put("Q", -4);
        ZONE_OFFSETS.put("R", -5);
        ZONE_OFFSETS.put("S", -6);
        ZONE_OFFSETS.put("T", -7);
        ZONE_OFFSETS.put("U", -8);
        ZONE_OFFSETS.put("V", -9);
        ZONE_OFFSETS.put("W", -10);
        ZONE_OFFSETS.put("X", -11);
        ZONE_OFFSETS.put("Y", -12);
        ZONE_OFFSETS.put("Z", 0);
    }

    /**
     * The column format decides the route; the input is cast to String on both the ISO branch and
     * the formatted branch, so those paths expect text. Null input with no format fails the ISO
     * check and goes to the inherited parser.
     */
    @Override
    public TimestampValue parseValue(Object object, BaseColumn column, AbstractPhoenixSession session) throws ConversionException {
        String formatting = column.getFormatting();
        try {
	        if (formatting == null) {
	            if (isIsoDate((String) object)) {
	            	return NumberFactory.timestampFromMillis(DateFieldParser.parseIsoTimestamp((String) object));
	            } else {
	                return super.parseValue(object, column, session);
	            }
	        }
	        return NumberFactory.timestampFromMillis(parseDate((String) object, session, formatting));
        } catch (ParseException e) {
        	// Errors from either parse path land here; a column or native type that tolerates
        	// errors turns unparseable text into a null value instead of an exception.
        	if (column.canIgnoreError() || column.getNativeType().isErrorIgnorable()) {
        		return null;
        	} else {
        		throw ErrorFactory2.fieldSyntaxError(session,  column, e, null);
        	}
        }
    }

    /**
     * Null never matches, so in parseValue it falls through to the inherited parser.
     */
    private static boolean isIsoDate(String input) {
        return input != null && ISO_DATE_PATTERN.matcher(input).matches();
    }
    /**
     * Parses a value using the PHP date formatting.
     */
    static long parseDate(String input, AbstractPhoenixSession session, String format) throws ParseException{
        // The calendar starts at epoch zero in the same zone later used for the default offset, so
        // any field the format never sets keeps its epoch value.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(StringUtils.GMT_ZONE);
        calendar.setTimeInMillis(0);
        // One cursor is shared by every case below and by all the reader helpers, so each letter
        // starts where the previous one stopped.
        ParseCursor cursor = new ParseCursor(input);
        TimeZone zone = StringUtils.GMT_ZONE;
        // Pending 12-hour value from 'g' or 'h'; it is kept out of the calendar until the loop
        // ends so an am/pm marker anywhere in the format can still apply. The 24-hour letters and
        // 'B' reset it to null.
        Integer hours = null;
        // Explicit zone offset in milliseconds from 'e', 'O', 'P', 'T', 'Z' or 'B', where the last
        // such letter wins; when it stays null, the offset of zone is used instead.
        Integer zoneOffset = null;
        // Set only by an 'a' or 'A' marker whose first letter is 'p' or 'P'; cleared by 'G' and
        // 'H'.
        boolean pm = false;

        // The loop index is reassigned inside the loop: 'r' restarts it at -1 after rewriting
        // format, and '\\' skips the escaped character.
        for (int i = 0; i < format.length(); ++i) {
            char ct = format.charAt(i);
            switch (ct) {
                // Reads at most two digits, so "07" and "7" both give 7; readInt also accepts a
                // leading sign.
                case 'd': {
                    // day of month with leading zero
                    calendar.set(Calendar.DAY_OF_MONTH, readInt(cursor, 2));
                    break;
                }
                // Skips a three-letter day name such as "Mon" without checking it; the name has no
                // effect on the date.
                case 'D': {
                    // day of week in textual format
                    cursor.offset += 3;
                    break;
                }
                // Reads every consecutive digit, so a non-digit must follow: "5-" gives 5.
                case 'j': {
                    // day of month without leading zero
                    calendar.set(Calendar.DAY_OF_MONTH, readDigits(cursor));
                    break;
                }
                // The cursor stops just past the 'y', so "Monday" is consumed whole.
                case 'l': {
                    // day name in textual format, skipped through its 'y'
                    while (cursor.more() && cursor.isNotCharAt('y')) {
                        ++cursor.offset;
                    }
                    if (cursor.more()) {
                        ++cursor.offset;
                    }
                    break;
                }
                // Skips two characters, such as "th" or "nd" after a day number.
                case 'S': {
                    // English suffix (ignorable)
                    cursor.offset += 2;
                    break;
                }
                // Skips one character for the numeric weekday; it is not used to set the date.
                case 'w': {
                    // day of week
                    cursor.offset += 1;
                    break;
                }
                // Day of year is zero-based in the input but one-based in Calendar: "0" sets
                // DAY_OF_YEAR 1 and "31" sets 32.
                case 'z': {
                    // day of year (starting from zero)
                    calendar.set(Calendar.DAY_OF_YEAR, 1 + readDigits(cursor));
                    break;
                }
                // The week number is consumed and discarded; it does not move the date.
                case 'W': {
                    // week of year (ISO8601)
                    readDigits(cursor);
                    break;
                }
                // Full names are tried first so that "March" is consumed whole; the first map
                // entry that matches ends the search.
                case 'F': {
                    // month name in textual format (without abbreviation)
                    boolean found = false;
                    for (Map.Entry<String, Integer> entry : LONG_MONTHS.entrySet()) {
                        if (cursor.value.startsWith(entry.getKey(), cursor.offset)) {
                            calendar.set(Calendar.MONTH, entry.getValue() - 1);
                            cursor.offset += entry.getKey().length();
                            found = true;
                            break;
                        }
                    }
                    // Without a full-name match, the first three characters are looked up in the
                    // short table when that many remain.
                    if (!found && cursor.offset + 3 <= cursor.value.length()) {
                        Integer month = SHORT_MONTHS.get(cursor.value.substring(cursor.offset, cursor.offset + 3));
                        if (month != null) {
                            calendar.set(Calendar.MONTH, month - 1);
                        }
                    }
                    break;
                }
                // Calendar months are 0-based, so "03" sets MONTH to 2.
                case 'm': {
                    // month with leading zero
                    calendar.set(Calendar.MONTH, readInt(cursor, 2) - 1);
                    break;
                }
                // The cursor moves three characters even when the letters are not a known
                // abbreviation; in that case the month is left unchanged.
                case 'M': {
                    // month as three-letter abbreviation
                    if (cursor.offset + 3 <= cursor.value.length()) {
                        Integer month = SHORT_MONTHS.get(cursor.value.substring(cursor.offset, cursor.offset + 3));
                        if (month != null) {
                            calendar.set(Calendar.MONTH, month - 1);
                        }
                    }
                    cursor.offset += 3;
                    break;
                }
                // Same 0-based shift as 'm', but reads all consecutive digits.
                case 'n': {
                    // month without leading zero
                    calendar.set(Calendar.MONTH, readDigits(cursor) - 1);
                    break;
                }
                // Skips two characters for the days-in-month number.
                case 't': { //ignored, skip.
                    cursor.offset += 2;
                    break;
                }
                // Skips one character for the leap-year flag.
                case 'L': { //ignored, skip.
                    cursor.offset += 1;
                    break;
                }
                // ISO week-numbering years are rejected outright with a ParseException at the
                // current offset, which parseValue turns into null or a syntax error.
                case 'o': {
                    throw new ParseException("Cannot set date based on ISO-8601 year number", cursor.offset);
                }
                case 'I': { //daylight savings related, skip
                    cursor.offset += 1;
                    break;
                }
                case 'N': { //'1' for monday, weekday ordinal, skip
                    cursor.offset += 1;
                    break;
                }
                // readInt stops after four digits, so "12345" reads 1234 and leaves "5" for the
                // next format letter.
                case 'Y': {
                    // year, exactly 4 digits
                    calendar.set(Calendar.YEAR, readInt(cursor, 4));
                    break;
                }
                // As in PHP, the year falls in 1970-2069: "05" gives 2005 and "95" gives 1995.
                case 'y': {
                    // year, exactly 2 digits
                    int year = readInt(cursor, 2);
                    calendar.set(Calendar.YEAR, year + (year < 70 ? 2000 : 1900));
                    break;
                }
                // Consumes an optional space and then two characters. Only a lowercase 'p' sets
                // pm, so " pm" consumes three characters and "am" leaves pm unchanged.
                case 'a': {
                	if (cursor.more() && cursor.isCharAt(' ')) {
                		//ignore space before
                        ++cursor.offset;
                    }
                    if (cursor.more() && cursor.isCharAt('p')) {
                        pm = true;
                    }
                    cursor.offset += 2;
                    break;
                }
                // Uppercase variant: only 'P' sets pm, so "PM" sets it while "pm" does not.
                case 'A': {
                    if (cursor.more() && cursor.isCharAt(' ')) {
                    	//ignore space before
                        ++cursor.offset;
                    }
                    if (cursor.more() && cursor.isCharAt('P')) {
                        pm = true;
                    }
                    cursor.offset += 2;
                    break;
                }
                // Three beat digits times 86,400 ms: "500" adds 43,200,000 ms, twelve hours, onto
                // a cleared time of day. The fixed GMT+1 raw offset of 3,600,000 ms replaces any
                // earlier zone letter, and the pending 12-hour value is dropped.
                case 'B': {
                    // internet time in beats of 86.4 seconds, counted in UTC+1
                    zoneOffset = TimeZone.getTimeZone("GMT+1").getRawOffset();
                    calendar.set(Calendar.HOUR, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.add(Calendar.MILLISECOND, readInt(cursor, 3) * 86400);
                    hours = null;
                    break;
                }
                // Stored in hours rather than in the calendar so that the am/pm adjustment after
                // the loop can add 12.
                case 'g': {
                    // 12 -hour format - without leading zeros
                    hours = readDigits(cursor);
                    break;
                }
                // Written straight to the calendar; clearing hours and pm stops a later 12-hour
                // adjustment from overriding it.
                case 'G': {
                    // 24 -hour format -  without leading zeros
                    calendar.set(Calendar.HOUR, readDigits(cursor));
                    hours = null;
                    pm = false;
                    break;
                }
                // Like 'g' but reads at most two digits.
                case 'h': {
                    // 12 -hour format - with leading zeros
                    hours = readInt(cursor, 2);
                    break;
                }
                // Two-digit form of 'G', with the same reset of the pending 12-hour state.
                case 'H': {
                    // 24 -hour format - with leading zero
                    calendar.set(Calendar.HOUR, readInt(cursor, 2));
                    hours = null;
                    pm = false;
                    break;
                }
                case 'i': {
                    // minutes with leading zeros
                    calendar.set(Calendar.MINUTE, readInt(cursor, 2));
                    break;
                }
                case 's': {
                    // seconds with leading zeros, exactly 2 digits
                    calendar.set(Calendar.SECOND, readInt(cursor, 2));
                    break;
                }
                // Six-digit microseconds are truncated to milliseconds: "123456" sets MILLISECOND
                // to 123.
                case 'u': {
                    // microseconds
                    calendar.set(Calendar.MILLISECOND, readDigits(cursor)/1000);
                    break;
                }
                // Accepts a signed numeric offset, a table abbreviation or a zone ID read up to
                // the next space; see parseZone.
                case 'e': {
                    // timezone identifier
                    zoneOffset = parseZone(cursor);
                    break;
                }
                case 'O': {
                    // difference to GMT, no colon between hours and minutes
                    zoneOffset = parseOffset(cursor);
                    break;
                }
                // Same parser as 'O'; parseOffset skips a colon if present, so "+05:30" and
                // "+0530" give the same offset.
                case 'P':
                	zoneOffset = parseOffset(cursor);
                    break;
                // Abbreviation form; it shares parseZone with 'e', so numeric offsets are accepted
                // here too.
                case 'T':
                    zoneOffset = parseZone(cursor);
                    break;
                // Seconds become milliseconds, and readDigits accepts a sign: "-18000" gives
                // -18,000,000 ms.
                case 'Z':
                    // timezone offset in seconds
                    zoneOffset = 1000 * readDigits(cursor);
                	break;
                // Parses the whole input string rather than the text at the cursor, then skips 25
                // characters, the length of a date-time with a "+hh:mm" offset; any letters after
                // 'c' continue from there.
                case 'c': {
                    // ISO 8601 date - ignoring additional info
                    calendar.setTimeInMillis(DateFieldParser.parseIsoTimestamp(cursor.value));
                    cursor.offset += 25;
                    break;
                }
                // Splices the expansion in place of 'r' and sets i to -1, so the loop's increment
                // restarts at the first letter of the expansion; format text after 'r' is kept.
                case 'r': {
                    // Defined as "D, d F Y H:i:s O"
                    format = "D, d F Y H:i:s O" + format.substring(i+1);
                    i = -1;
                    break;
                }
                case 'U': {
                    // time since the Unix Epoch, taken as milliseconds
                    calendar.setTimeInMillis(readLong(cursor));
                    break;
                }
                // The character after the backslash must equal the input character, and both are
                // then consumed; a mismatch raises a ParseException that reports the format
                // position.
                case '\\': {
                    // escaped character
                    if (i + 1 < format.length() && cursor.more()) {
                    	if (cursor.isNotCharAt(format.charAt(i + 1))) {
                            throw new ParseException("Problem with format \"\\" + format.charAt(i + 1) + "\" starting at " + i + " in \"" + format + '"', cursor.offset);
                    	}
                        ++i;
                        ++cursor.offset;
                    }
                    break;
                }
                // Any other format character is a literal that must match the input exactly; once
                // the input is used up, remaining literals are ignored rather than failing.
                default: {
                	if (cursor.more()){
	                    if (cursor.isNotCharAt(format.charAt(i))) {
	                        throw new ParseException("Problem with format \"" + format.charAt(i) + "\"  at " + i + " in \"" + format + '"', cursor.offset);
                    	}
	                    ++cursor.offset;
                	}
                }
            }
        }
        // Applied last so a later 'a' or 'A' still adds 12: 'h' = 03 with "pm" sets HOUR to 15.
        // 12 pm is noon and gets nothing added.
        if (hours != null) {
            calendar.set(Calendar.HOUR, hours + (pm && hours != 12 ? 12 : 0));
        }
        // Milliseconds for the calendar fields read in the calendar's own zone, before any offset
        // from the input is applied.
        long result = calendar.getTimeInMillis();
        int offset;
        // An offset parsed from the input takes precedence; otherwise zone, the calendar's zone,
        // supplies its offset at that instant.
        if (zoneOffset != null) {
            offset = zoneOffset;
        } else {
            offset = zone.getOffset(result);
        }
        // Subtracting turns local time into UTC: 10:00 read with "+02:00" (7,200,000 ms) becomes
        // 08:00 UTC.
        return result - offset;
    }
    /**
     * Returns milliseconds. A leading sign hands off to parseOffset. Otherwise the longest table
     * key of three, two or one characters is taken, but only when no letter follows it, so "EST"
     * matches while the "E" of a longer word is rejected. Failing that, the text up to the next
     * space is treated as a zone ID.
     */
    private static int parseZone(ParseCursor cursor) {
        if (cursor.more() && (cursor.isCharAt('+') || cursor.isCharAt('-'))) {
            return parseOffset(cursor);
        } else {
            Integer zone = null;
            String value = peek(cursor, 3);
            while (value.length() > 0) {
                zone = ZONE_OFFSETS.get(value);
                if (zone != null && !letterAt(cursor, cursor.offset + value.length())) {
                    cursor.offset += value.length();
                    return 3600* 1000 * zone;
                } else if (value.length() > 1) {
                    value = peek(cursor, value.length() - 1);
                } else {
                    break;
                }
            }
            // The ID ends at a space or at the end of input and is consumed whole.
            StringBuilder id = new StringBuilder();
            for (int i = cursor.offset; i < cursor.value.length() && cursor.value.charAt(i) != ' '; ++i) {
                id.append(cursor.value.charAt(i));
            }
            if (id.length() == 0) {
                //no zone found.
                return 0;
            }
            cursor.offset += id.length();
            // TimeZone.getTimeZone gives GMT for IDs it does not know, so those yield 0;
            // getRawOffset ignores daylight saving, so a known ID yields its standard offset
            // whatever the parsed date.
            return TimeZone.getTimeZone(id.toString()).getRawOffset();
        }
    }

    /**
     * Optional sign, then two hour digits, an optional colon and two minute digits: "+0530" gives
     * 330 minutes, which is 19,800,000 ms, and "-05:00" gives -18,000,000 ms.
     */
    private static int parseOffset(ParseCursor cursor) {
        boolean minus = false;
        if (cursor.more()) {
            if (cursor.isCharAt('-')) {
                ++cursor.offset;
                minus = true;
            } else if (cursor.isCharAt('+')) {
                ++cursor.offset;
            }
        }
        int offset = 60*readInt(cursor, 2);
        if (cursor.more() && cursor.isCharAt(':')) {
            ++cursor.offset;
        }
        offset += readInt(cursor, 2);
        // offset is in minutes
        return 60 * 1000 * (minus ? -1 : 1) * offset;
    }

    /**
     * Past the end counts as no letter, so an abbreviation at the very end of the input is
     * accepted.
     */
    private static boolean letterAt(ParseCursor cursor, int index) {
        return index < cursor.value.length() && Character.isLetter(cursor.value.charAt(index));
    }

    /**
     * Returns up to length characters from the cursor without moving it; near the end it returns
     * fewer, and an empty string once the input is used up.
     */
    private static String peek(ParseCursor cursor, int length) {
        char[] buf = new char[length];
        int i = 0;
        while (length-- > 0 && cursor.offset + i < cursor.value.length()) {
            buf[i] = cursor.value.charAt(cursor.offset + i);
            ++i;
        }
        return new String(buf, 0, i);
    }

    /**
     * After an optional sign, consumes up to length digits, stopping early at a non-digit or end
     * of input: with length 2, a trailing "7" yields 7.
     */
    private static int readInt(ParseCursor cursor, int length) {
        boolean sign = false;
        if (cursor.more()) {
            if ( cursor.isCharAt('-')) {
                ++cursor.offset;
                sign = true;
            } else if ( cursor.isCharAt('+')) {
                ++cursor.offset;
            }
        }
        // When no digits are present the result is 0 and no error is raised.
        int result = 0;
        while (length-- > 0 && cursor.more() && cursor.isDigitAt()) {
            result = result * 10 + cursor.value.charAt(cursor.offset++) - '0';
        }
        return sign ? -result : result;
    }

    /**
     * Like readInt without a length limit: every consecutive digit is read in int arithmetic, so
     * runs beyond int range wrap around as Java int overflow does.
     */
    private static int readDigits(ParseCursor cursor) {
        boolean sign = false;
        if (cursor.more()) {
            if ( cursor.isCharAt('-')) {
                ++cursor.offset;
                sign = true;
            } else if ( cursor.isCharAt('+')) {
                ++cursor.offset;
            }
        }
        int result = 0;
        while (cursor.more() && cursor.isDigitAt()) {
            result = result * 10 + cursor.value.charAt(cursor.offset++) - '0';
        }
        return sign ? -result : result;
    }

    /**
     * Long-valued variant used only for 'U', where epoch milliseconds exceed int range.
     */
    private static long readLong(ParseCursor cursor) {
        boolean sign = false;
        if (cursor.more()) {
            if ( cursor.isCharAt('-')) {
                ++cursor.offset;
                sign = true;
            } else if ( cursor.isCharAt('+')) {
                ++cursor.offset;
            }
        }
        long result = 0L;
        while (cursor.more() && cursor.isDigitAt()) {
            result = result * 10 + cursor.value.charAt(cursor.offset++) - '0';
        }
        return sign ? -result : result;
    }

    /**
     * Untyped entry point; it casts column and session and takes the same route as parseValue.
     */
    @Override
    public Object toJava(Object value, Object column, Object session) throws ConversionException {
        return parseValue(value, (BaseColumn)column, (AbstractPhoenixSession)session);
    }

    /**
     * Mutable read position over the input, shared by parseDate and every helper; each reader
     * advances offset past what it consumes. Fixed skips can push offset beyond the end, and
     * more() then reports the input as used up.
     */
    private static class ParseCursor {
        String value;
        int offset;

        ParseCursor(String value) {
            this.value = value;
            this.offset = 0;
        }

        /**
         * charAt throws StringIndexOutOfBoundsException past the end, so callers test more()
         * before this and the other character checks.
         */
        boolean isCharAt(char c) {
        	return value.charAt(offset) == c;
        }

        boolean isNotCharAt(char c) {
        	return value.charAt(offset) != c;
        }

        boolean more() {
        	return offset < value.length();
        }
    	boolean isDigitAt() {
    		return value.charAt(offset) >= '0' && value.charAt(offset) <= '9';
    	}
    }

}
