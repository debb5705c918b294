package com.welrovo.jdbc.hive.base;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A timestamp parameter with the calendar it was set with; without a calendar the JVM's zone
 * applies. toString gives its fields as read in that zone.
 */
public class CalendarTimestamp
{
  public final Timestamp timestamp;
  public final Calendar calendar;

  public CalendarTimestamp(Timestamp timestamp, Calendar calendar)
  {
    this.timestamp = timestamp;
    this.calendar = calendar;
  }

  public String toString()
  {
    if (calendar == null)
    {
      return timestamp.toString();
    }
    // Cloned so that setting the time leaves the caller's calendar unchanged.
    Calendar c = (Calendar) calendar.clone();
    c.setTimeInMillis(timestamp.getTime());
    // Trailing zeros of the nanos are cut but one digit always stays: nanos 500000000 gives .5,
    // and nanos 0 gives .0.
    return String.format("%04d-%02d-%02d %02d:%02d:%02d.%09d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
        c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
        timestamp.getNanos()).replaceAll("0+$", "").replaceAll("\\.$", ".0");
  }
}
