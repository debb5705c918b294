/*
 * Holds a time-of-day value as raw bytes read from a response and decodes them only when asked.
 * readFrom copies a length-prefixed byte run into byteData, and decodeFields turns bytes 0 to 2
 * into hour, minute and second. getDateValue adds a 4-byte big-endian nanosecond count from bytes
 * 3 to 6 when all 7 bytes are present. getTime builds a java.sql.Time from the caller's Calendar
 * or from a client calendar cached from the connection.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseDataTime;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;
import com.welrovo.jdbc.ddcloud.base.DateValue;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class DDCloudDataTime extends BaseDataTime implements DDCloudData
{
   private int hour;
   private int minute;
   private int second;
   /**
    * Three time bytes plus four nanosecond bytes; shorter values carry no fraction.
    */
   private static final int LENGTH = 7;
   private Calendar calendar;

   DDCloudDataTime(BaseConnection connection)
   {
      super(connection, TIME_TYPE, 0, LENGTH, false);
   }

   public DDCloudDataTime(DDCloudDataTime value)
   {
      super(value.connection, TIME_TYPE, 0, LENGTH, false);
      hour = value.hour;
      minute = value.minute;
      second = value.second;
      isNull = value.isNull;

      // length is copied only from a non-null source, and only that many bytes are copied.
      if (isNull == false && (length = value.length) > 0)
      {
         System.arraycopy(value.byteData, 0, this.byteData, 0, value.length);
      }
   }

   @Override
   public BaseDataValue copy() throws SQLException
   {
      return new DDCloudDataTime(this);
   }

   //---------------------------------------------------------------
   // DDCloudData methods
   //---------------------------------------------------------------

   @Override
   public void readFrom(DDCloudRequest request)
         throws SQLException
   {
      MessageReader reader = request.reader;

      try
      {
         byte len = reader.readByte();
         if (len < 0)
         {
            if (len == -3)
            {
               return;
            }
            if (len == -1)
            {
               isNull = true;
            }
            else
            {
               reader.reset();
               throw ((DDCloudImplConnection) connection.implConnection).readErrorChain(reader, request);
            }
         }
         else
         {
            isNull = false;
            // The marker is the byte count copied into byteData; getDateValue reads nanoseconds
            // only when it is at least 7.
            reader.readFully(byteData, 0, len);
            length = len;
         }
      }
      catch (IOException e)
      {
         throw connection.getExceptions().wrap(e);
      }
   }

   @Override
   public boolean tryReadFrom(DDCloudRequest request) throws SQLException
   {
      readFrom(request);
      return true;
   }

   //---------------------------------------------------------------
   // Date coercion
   //---------------------------------------------------------------

   @Override
   protected DateValue getDateValue(Calendar cal)
   {
      decodeFields();

      int nanos;
      if (length >= LENGTH)
      {
         // The top byte is used signed and the rest are masked, giving a big-endian int: bytes 0,
         // 0, 3, 232 give 1000 nanoseconds.
         nanos = byteData[3] << 24 | (byteData[4] & 0xff) << 16 | (byteData[5] & 0xff) << 8 | byteData[6] & 0xff;
      }
      else
      {
         nanos = 0;
      }
      // The date fields are fixed to the epoch day, so only the time of day carries information.
      return new DateValue(1970, 0, 1, hour, minute, second, nanos, cal);
   }

   @Override
   protected Time getTime(Calendar clientCal)
   {
      decodeFields();

      Calendar cal;
      if (clientCal != null)
      {
         cal = clientCal;
      }
      else
      {
         // reuse a cached client calendar
         if (calendar == null)
            calendar = ((DDCloudImplConnection) connection.implConnection).getClientCalendar();
         cal = calendar;
      }

      cal.clear();
      cal.set(Calendar.HOUR, hour);
      cal.set(Calendar.MINUTE, minute);
      cal.set(Calendar.SECOND, second);
      // Nanoseconds are not applied here, so the Time holds whole seconds.
      return new Time(cal.getTimeInMillis());
   }

   void decodeFields()
   {
      hour = byteData[0];
      minute = byteData[1];
      second = byteData[2];
   }
}

// EOF
