package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.util.DigitWriter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeUtil {
  private TimeUtil() {
  }

  /**
   * Both the calendar and formatBuffer are shared. Every use in this class holds the utcCalendar
   * lock, and any new use must do the same.
   */
  private static GregorianCalendar utcCalendar = new GregorianCalendar(StringUtils.GMT_ZONE);
  private static char[] formatBuffer = new char[30];

  /**
   * Parse a date of the form yyyy-MM-dd into UTC epoch seconds.
   *
   * @param stamp
   * @return
   */
  public static TimestampValue parseDate(String stamp) {
    // Fixed positions: year at 0-3, month at 5-6, day at 8-9. Separators are not checked, and a
    // shorter string throws StringIndexOutOfBoundsException.
    int y =
        1000 * (stamp.charAt(0) - '0') + 100 * (stamp.charAt(1) - '0') +
            10 * (stamp.charAt(2) - '0') + (stamp.charAt(3) - '0');

    int month = 10 * (stamp.charAt(5) - '0') + (stamp.charAt(6) - '0');

    int dom = 10 * (stamp.charAt(8) - '0') + (stamp.charAt(9) - '0');

    // A per-call calendar needs no lock. clear() zeroes milliseconds that would otherwise survive
    // set(), so the result is whole seconds.
    Calendar cal = Calendar.getInstance(StringUtils.GMT_ZONE);
    cal.clear();
    // Calendar months are zero-based
    cal.set(y, month - 1, dom, 0, 0, 0);
    return NumberFactory.timestampOfSecondsAndNanos(cal.getTimeInMillis() / 1000, 0);
  }

  /**
   * truncate a timestamp to a date.
   * <p/>
   * the calendar provided is used for conversion to java epoch, and modified on return
   *
   * @param timestamp
   * @param cal
   * @return
   */
  public static TimestampValue truncateToDate(long timestamp, Calendar cal) {
    // timestamp is in milliseconds here. The date fields are read in cal's zone, and that date's
    // midnight is then taken in GMT.
    cal.clear();
    cal.setTimeInMillis(timestamp);
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH);
    int day = cal.get(Calendar.DAY_OF_MONTH);

    Calendar baseTime = Calendar.getInstance(StringUtils.GMT_ZONE);
    baseTime.clear();
    baseTime.set(year, month, day, 0, 0, 0);
    return NumberFactory.timestampOfSecondsAndNanos(baseTime.getTimeInMillis() / 1000, 0);
  }

  /**
   * Computes the millis at the start of the UTC date of the timestamp, in the calendar's time zone
   *
   * @param timestamp
   * @param cal       cleared and set to the start of that date on return
   * @return
   */
  public static long toEpochMillisDay(TimestampValue timestamp, Calendar cal) {
    Calendar source = Calendar.getInstance(StringUtils.GMT_ZONE);
    source.clear();
    // getLongValue is treated as seconds. The date is read in UTC and midnight is built in cal's
    // zone, the reverse of truncateToDate.
    source.setTimeInMillis(timestamp.getLongValue() * 1000L);
    int year = source.get(Calendar.YEAR);
    int month = source.get(Calendar.MONTH);
    int day = source.get(Calendar.DAY_OF_MONTH);
    cal.clear();
    cal.set(year, month, day, 0, 0, 0);
    return cal.getTimeInMillis();
  }

  /**
   * Parse a time string
   *
   * @param stamp
   * @return
   * @throws ConversionException
   */
  public static TimestampValue parseTime(String stamp) throws ConversionException {
    return DateTimeFormatter.parseTime(stamp);
  }

  /**
   * Parse a time of the form HH:mm:ss with an optional fraction; more than nine fraction digits are rounded
   *
   * @param stamp
   * @return
   */
  public static TimeValue parseTimestamp(String stamp) {
    String rawTime;
    int nanos = 0;
    int carry = 0;
    // The character at index 8 is skipped unchecked. A 9-character stamp leaves an empty fraction,
    // and Integer.parseInt then throws NumberFormatException.
    if (stamp.length() > 8) {
      rawTime = stamp.substring(0, 8);
      String rawFraction = stamp.substring(9);
      int len = rawFraction.length();
      if (len > 9) {
        nanos = Integer.parseInt(rawFraction.substring(0, 9));
        if (rawFraction.charAt(9) >= '5') {
          int test = roundNanosToMillis(nanos);
          // The tenth digit adds one nanosecond only when that leaves the millisecond rounding
          // unchanged. For example, 123456789 followed by 5 becomes 123456790.
          if (test == roundNanosToMillis(nanos + 1)) {
            nanos = nanos + 1;
            // 999999999 plus one wraps to 0 nanos and carries one second into the epoch seconds.
            if (nanos >= 1000000000) {
              nanos = 0;
              carry = 1;
            }
          }
        }
      } else {
        nanos = Integer.parseInt(rawFraction);
        if (len < 9) {
          // A fraction shorter than nine digits is scaled by POWERS_OF_TEN[9 - len], with index 1
          // to 9. A nine-digit fraction is used as is.
          nanos = nanos * DigitWriter.POWERS_OF_TEN[9 - len];
        }
      }
    } else {
      rawTime = stamp;
    }
    int epochSeconds;
    synchronized (utcCalendar) {
      epochSeconds = DateTimeFormatter.toEpochSeconds(rawTime, utcCalendar);
    }
    return new com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair(epochSeconds + carry, nanos);
  }

  public static String formatTimestamp(TimeValue stamp) {
    long seconds = stamp.toIntValue();
    // Rounding can reach 1000. For example, 999600000 nanos adds a full second through seconds *
    // 1000 + millis.
    long millis = roundNanosToMillis(stamp.getNanos());
    String temp;
    synchronized (utcCalendar) {
      temp = DateTimeFormatter.formatWithFraction(seconds * 1000 + millis, utcCalendar, formatBuffer);
    }
    return temp;
  }


  public static String formatDate(TimestampValue stamp) {
    long seconds = stamp.getLongValue();
    String temp;
    synchronized (utcCalendar) {
      // Any nanos on the value are ignored.
      temp = DateTimeFormatter.format(seconds * 1000, utcCalendar, formatBuffer);
    }
    return temp;
  }

  /**
   * Convert the time to milliseconds, including fractions of a second (truncated)
   *
   * @param time
   * @return
   */
  public static final long toMillisWithFraction(TimeValue time) {
    int nano = time.getNanos();
    // This truncates: 1999999 nanos gives 1 ms. The 1000L keeps the seconds product in long range.
    return (nano - (nano % 1000000)) / 1000000 + time.toIntValue() * 1000L;
  }

  /**
   * Convert the time to milliseconds, including fractions of a second (truncated)
   *
   * @param time
   * @return
   */
  public static final long toMillisWithFractionDate(TimestampValue time) {
    int nano = time.getNanos();
    // Same truncation as toMillisWithFraction, using the long seconds value.
    return (nano - (nano % 1000000)) / 1000000 + time.getLongValue() * 1000L;
  }

  public static int roundNanosToMillis(int nano) {
    // Rounds half up: 1499999 gives 1, 1500000 gives 2. The sum stays within int range for nanos
    // below one billion.
    return (nano + 500_000) / 1_000_000;
  }

  public static StringBuilder appendField(StringBuilder sb, Calendar cal, int field) {
    int value = cal.get(field);
    if (field == Calendar.YEAR) {
      // Only the year goes through toPaddedString with width 4; the other fields use the
      // single-zero pad below.
      sb.append(NumberUtils.toPaddedString(value, 10, 4));
      return sb;
    }
    if (field == Calendar.MONTH) {
      // Calendar.MONTH is zero-based.
      value += 1;
    }
    // This pads one-digit values to two digits. Longer values are appended whole, never cut.
    if (value < 10) {
      sb.append('0');
    }
    sb.append(value);
    return sb;
  }

  public static StringBuilder appendDate(StringBuilder sb, Calendar cal) {
    appendField(sb, cal, Calendar.YEAR);
    sb.append('-');
    appendField(sb, cal, Calendar.MONTH);
    sb.append('-');
    appendField(sb, cal, Calendar.DAY_OF_MONTH);
    return sb;
  }

  public static StringBuilder appendTime(StringBuilder sb, Calendar cal) {
    appendField(sb, cal, Calendar.HOUR_OF_DAY);
    sb.append(':');
    appendField(sb, cal, Calendar.MINUTE);
    sb.append(':');
    appendField(sb, cal, Calendar.SECOND);
    return sb;
  }

  public static String toDateString(Calendar cal) {
    return appendDate(new StringBuilder(), cal).toString();
  }

  public static String toTimeString(Calendar cal) {
    return appendTime(new StringBuilder(), cal).toString();
  }

  public static String toDateTimeString(Calendar cal) {
    StringBuilder sb = new StringBuilder();
    appendDate(sb, cal).append(' ');
    appendTime(sb, cal);
    return sb.toString();
  }

  /*
   * The conversions under the names the converters and statements use.
   */

  /** Milliseconds of a time value, fraction truncated. */
  public static long toMillis(TimeValue time) {
    return toMillisWithFraction(time);
  }

  /** Milliseconds of a timestamp value, fraction truncated. */
  public static long toMillis(TimestampValue time) {
    return toMillisWithFractionDate(time);
  }

  /** Milliseconds of the date of a timestamp as read in the calendar's zone. */
  public static long toMillis(TimestampValue timestamp, Calendar cal) {
    return toEpochMillisDay(timestamp, cal);
  }

  /** The date (midnight) of the instant, as read in the calendar's zone. */
  public static TimestampValue toDate(long millis, Calendar cal) {
    return truncateToDate(millis, cal);
  }
}
