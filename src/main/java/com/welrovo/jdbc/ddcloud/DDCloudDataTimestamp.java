/*
 * Holds a timestamp as raw bytes from a response and decodes them into calendar fields on demand.
 * readFrom copies a length-prefixed byte run into byteData. decodeFields reads a 2-byte year, then
 * single bytes for month, day, hour, minute and second, and it reads a 4-byte nanosecond count
 * only when all 11 bytes are present. getTimestampValue decodes the bytes and passes the fields to
 * DateValue with the caller's calendar.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseDataTimestamp;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;
import com.welrovo.jdbc.ddcloud.base.DateValue;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;

public class DDCloudDataTimestamp extends BaseDataTimestamp implements DDCloudData
{
   private int year, month, day, hour, minute, second, nanos;
   static final int LENGTH = 11;

   public DDCloudDataTimestamp(BaseConnection connection, int scale)
   {
      super(connection, TIMESTAMP_TYPE, scale, LENGTH);
   }

   public DDCloudDataTimestamp(DDCloudDataTimestamp value)
   {
      super(value.connection, TIMESTAMP_TYPE, value.scale, LENGTH);
      year = value.year;
      month = value.month;
      day = value.day;
      hour = value.hour;
      minute = value.minute;
      second = value.second;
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
      return new DDCloudDataTimestamp(this);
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
            // The marker is the byte count; decodeFields treats anything other than exactly 11
            // bytes as having no nanoseconds.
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
      // The fields are decoded afresh on every call, so they match the current byteData.
      return new DateValue(year, month, day, hour, minute, second, nanos,
            calendar);
   }

   void decodeFields()
   {
      // Unsigned big-endian: bytes 1 and 2 give 1*256+2 = 258.
      year =
            ((byteData[0] & 255) << 8)  
                  + ((byteData[1] & 255) << 0);
      // The stored month is 1-based and is shifted to 0-based, so 1 becomes 0.
      month = byteData[2]-1;
      day = byteData[3];
      hour = byteData[4];
      minute = byteData[5];
      second = byteData[6];

      // nanoseconds follow as a 4-byte big-endian value when present
      if (length == LENGTH)
      {
         // Each byte is masked before shifting, so bytes 0, 0, 3, 232 give 1000.
         nanos =
               ((byteData[7] & 255) << 24) + ((byteData[8] & 255) << 16)
                     + ((byteData[9] & 255) << 8) + ((byteData[10] & 255) << 0);
      }
      else
      {
         nanos = 0;
      }
   }
}

// EOF
