/*
 * Reads a nullable short from a response as one marker byte followed, for a non-negative marker,
 * by a short value; tryReadFrom just delegates to readFrom.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseDataShort;

import java.io.IOException;
import java.sql.SQLException;

public class DDCloudDataShort extends BaseDataShort implements DDCloudData
{
   public DDCloudDataShort(BaseConnection connection)
   {
      super(connection, SHORT_TYPE);
   }

   @Override
   public void readFrom(DDCloudRequest request)
         throws SQLException
   {
      MessageReader reader = request.reader;

      try
      {
         // The marker is only a flag here: -3 keeps the current value, -1 sets null, any other
         // negative value means an error chain follows, and 0 or more means a short follows.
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
            shortValue = reader.readShort();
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
