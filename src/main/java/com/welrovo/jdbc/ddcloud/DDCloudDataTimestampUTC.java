/*
 * Holds a UTC timestamp as raw bytes from a response: an 8-byte big-endian millisecond count,
 * optionally followed by a 4-byte nanosecond count. readFrom copies the length-prefixed bytes into
 * byteData, and decodeFields turns them into millis and nanos. getTimestampValue builds a
 * Timestamp from those values and wraps it in a DateValue.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseDataTimestamp;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;
import com.welrovo.jdbc.ddcloud.base.DateValue;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class DDCloudDataTimestampUTC extends BaseDataTimestamp implements DDCloudData
{
   private long millis;
   private int nanos;
   /**
    * Eight millisecond bytes plus four nanosecond bytes.
    */
   static final int LENGTH = 12;

   public DDCloudDataTimestampUTC(BaseConnection connection, int scale)
   {
      super(connection, TIMESTAMP_UTC_TYPE, scale, LENGTH);
   }

   public DDCloudDataTimestampUTC(DDCloudDataTimestampUTC value)
   {
      super(value.connection, TIMESTAMP_UTC_TYPE, value.scale, LENGTH);
      millis = value.millis;
      nanos = value.nanos;
      isNull = value.isNull;
      if (isNull == false && (length = value.length) > 0)
      {
         System.arraycopy(value.byteData, 0, this.byteData, 0, value.length);
      }
   }

   @Override
   public BaseDataValue copy() throws SQLException
   {
      return new DDCloudDataTimestampUTC(this);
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
            // The marker is the byte count; fewer than 12 bytes means the nanosecond field is
            // absent and decodes as 0.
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
   protected DateValue getTimestampValue(Calendar calendar) throws SQLException
   {
      decodeFields();
      // Without nanoseconds the Timestamp keeps the millisecond fraction of millis, so 1500 ms
      // gives 500000000 nanos.
      Timestamp tst = new Timestamp(millis);
      // When present, nanoseconds replace the fractional second held in the millisecond value.
      if (length >= LENGTH)
      {
         tst.setNanos(nanos);
      }
      return new DateValue(tst, calendar);
   }

   /**
    * The upper four bytes are widened to long before shifting. The lower four are summed as an int
    * and then masked with 0xffffffffL, which keeps them unsigned: byte 4 = 0x80 with the rest 0
    * gives 2147483648, not a negative number.
    */
   void decodeFields()
   {
      // 8-byte big-endian milliseconds since the epoch
      millis =  (((long)(byteData[0] & 255)) << 56)
               +(((long)(byteData[1] & 255)) << 48)
               +(((long)(byteData[2] & 255)) << 40)
               +(((long)(byteData[3] & 255)) << 32)
               +((byteData[4] << 24)+((byteData[5] & 255) << 16)+((byteData[6] & 255) << 8)+(byteData[7] & 255) & 0xffffffffL);

      // nanoseconds follow as a 4-byte big-endian value when present
      if (length >= LENGTH)
      {
         // The top nanosecond byte is used signed and the others are masked.
         nanos = (byteData[8] << 24)+((byteData[9] & 255) << 16)+((byteData[10] & 255) <<  8)+(byteData[11] & 255);
      }
      else
      {
         nanos = 0;
      }
   }
}

// EOF
