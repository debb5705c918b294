package com.welrovo.jdbc.informix.base;

/**
 * A datetime value read field by field from a fast-path reply, with the qualifier it came with
 * (null when the fields alone say it).
 */
public class IntervalValue extends DateTimeValue
{
  /**
   * Inherits the 0-based month and toTimestamp, so fields the qualifier leaves at 0 still convert.
   */
  private final Object qualifier;

  public IntervalValue (int year, int month, int day, int hour, int minute, int second, int nanos, Object qualifier)
  {
    super (year, month, day, hour, minute, second, nanos);
    this.qualifier = qualifier;
  }

  /**
   * The qualifier's type is not fixed here; callers must know what the reader stored.
   */
  public Object getQualifier ()
  {
    return qualifier;
  }
}
