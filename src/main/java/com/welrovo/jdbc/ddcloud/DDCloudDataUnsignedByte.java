/*
 * Reads a nullable unsigned byte into the inherited short value, which can hold 0 to 255;
 * tryReadFrom delegates to readFrom.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseDataShort;

import java.io.IOException;
import java.sql.SQLException;

public class DDCloudDataUnsignedByte extends BaseDataShort implements DDCloudData
{
   public DDCloudDataUnsignedByte(BaseConnection connection)
   {
      super(connection, UNSIGNED_BYTE_TYPE);
   }

   @Override
   public void readFrom(DDCloudRequest request)
         throws SQLException
   {
      MessageReader reader = request.reader;

      try
      {
         // The first byte is a marker: -3 keeps the value, -1 sets null, any other negative value
         // means an error chain, and 0 or more means one value byte follows.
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
            // Masking with 255 undoes sign extension, so the byte 0xFF gives 255 instead of -1.
            shortValue = (short) (reader.readByte() & 255);
         }
      }
      catch (IOException e)
      {
         throw connection.getExceptions().wrap(e);
      }
   }

   @Override
   public boolean tryReadFrom(DDCloudRequest request)
         throws SQLException
   {
      readFrom(request);
      return true;
   }
}

// EOF
