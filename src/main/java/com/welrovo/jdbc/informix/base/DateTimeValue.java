/*
 * Holds a date and time as separate fields with a month counted from 0. It converts to and from
 * java.sql.Timestamp, and toString prints the Timestamp form.
 */
package com.welrovo.jdbc.informix.base;

import java.sql.Timestamp;
import java.time.LocalDateTime;

/**
 * A date and time by its fields (month from 0), as the datetime wire format carries them.
 */
public class DateTimeValue
{
  protected int year, month, day, hour, minute, second, nanos;

  public DateTimeValue (int year, int month, int day, int hour, int minute, int second, int nanos)
  {
    this.year = year;
    this.month = month;
    this.day = day;
    this.hour = hour;
    this.minute = minute;
    this.second = second;
    this.nanos = nanos;
  }

  public DateTimeValue (Timestamp t)
  {
    LocalDateTime l = t.toLocalDateTime ();
    year = l.getYear ();
    // Timestamp months run from 1 to 12, so one is taken off here and added back in toTimestamp.
    month = l.getMonthValue () - 1;
    day = l.getDayOfMonth ();
    hour = l.getHour ();
    minute = l.getMinute ();
    second = l.getSecond ();
    nanos = l.getNano ();
  }

  public int getYear () { return year; }
  public int getMonth () { return month; }
  public int getDay () { return day; }
  public int getHour () { return hour; }
  public int getMinute () { return minute; }
  public int getSecond () { return second; }
  public int getNanos () { return nanos; }

  public Timestamp toTimestamp ()
  {
    // Year and day below 1 are raised to 1, so (0,0,0,10,30,0,0) gives year 1, January, day 1,
    // 10:30. A month outside 0 to 11 makes LocalDateTime.of throw.
    return Timestamp.valueOf (LocalDateTime.of (Math.max (year, 1), month + 1, Math.max (day, 1), hour, minute, second, nanos));
  }

  @Override
  public String toString ()
  {
    return toTimestamp ().toString ();
  }
}
