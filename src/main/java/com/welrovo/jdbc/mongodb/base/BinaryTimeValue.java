package com.welrovo.jdbc.mongodb.base;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** This class represents date/time values stored as a big-endian
  * count of 1/300-second ticks.
  */
public class BinaryTimeValue
extends BinaryDateTimeValue
{

  // |  |   Constructor(s)   |  |

  BinaryTimeValue(int containerType)
  {
    super();

    columnType  = containerType;

    // The container type decides whether getObject and getString produce a timestamp or only a
    // time.
    timestampMode = (containerType == 121);
  }


  // |  |  Implementation  |  |
  
  @Override
  public DateTimeValue getDateTimeValue()
  {
    int totalSeconds;
    int fraction;

    {
      totalSeconds = readSeconds();

      // Ticks are 1/300 second. The seconds part is ticks / 300, and the remainder is scaled to
      // milliseconds by *10/3 (rounded down), then to nanoseconds. Example: 450 ticks gives 1
      // second, remainder 150, 500 ms, 500,000,000 ns. Example: 301 ticks gives 1 s and 3 ms.
      if (totalSeconds != 0)
      {
        int coeff;

        coeff = totalSeconds / 300;

        fraction = (totalSeconds - 300 * coeff);

        fraction = fraction * 10 / 3;

        fraction *= 1000000; // convert to nanos.
        
        totalSeconds = coeff;
      }
      else
      {
        totalSeconds = 0;

        fraction = 0;
      }
    }

    GregorianCalendar calendar = new GregorianCalendar();

    // clear() leaves the month at January and the time fields at zero, so the base is 1970-01-01
    // 00:00 in the default time zone. The lenient calendar rolls seconds past 59 into minutes,
    // hours and days.
    calendar.clear();

    calendar.set(Calendar.YEAR, 1970);
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.SECOND,totalSeconds);

    return new DateTimeValue(calendar, fraction);
  }

  /** Read the big-endian tick count (1/300 second units) from this
    * object's byte buffer.
    */
  int readSeconds()
  {
    int seconds1, seconds2, seconds3, seconds4;

    // The buffer must hold at least 4 bytes. The low three bytes are masked to 0..255.
    seconds1 = bytes[3] & 0xff;
    seconds2 = bytes[2] & 0xff;
    seconds3 = bytes[1] & 0xff;
    // Byte 0 is left signed. Shifted by 24, its sign becomes the sign of the result, so the count
    // is read as a signed 32-bit big-endian value.
    seconds4 = bytes[0];

    return (seconds3 << 16) |
      (seconds2 << 8) |
      seconds1 |
      (seconds4 << 24);
  }
}
