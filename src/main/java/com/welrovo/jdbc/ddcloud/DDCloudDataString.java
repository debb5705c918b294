/*
 * Reads a nullable string into the inherited charData array by decoding a length-prefixed byte run
 * with a ChunkSource, growing the array as needed; tryReadFrom delegates to readFrom.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseDataString;
import com.welrovo.jdbc.ddcloud.util.ChunkSource;
import com.welrovo.jdbc.ddcloud.util.ConversionException;

import java.io.IOException;
import java.sql.SQLException;

/***
* Holds a string value read from a request.
*/
public class DDCloudDataString extends BaseDataString implements DDCloudData
{

   final ChunkSource converter;

   protected DDCloudDataString(BaseConnection connection, int colSz, ChunkSource converter)
   {
      super(connection, STRING_TYPE, colSz + 1);
      this.converter = converter;
   }

   @Override
   public void readFrom(DDCloudRequest request)
         throws SQLException
   {
      MessageReader reader = request.reader;
      try
      {
         int len = reader.readInt();
         if (len >= 0)
         {
            isNull = false;
            // The bytes go into the converter's buffer; len is a byte count, not a char count.
            byte[] bytes = converter.allocate(len);
            reader.readFully(bytes, 0, len);
            
            // grow the char buffer until the decoded value fits
            for (length = converter.decode(bytes, 0, len, charData, 0); length >= charData.length; length = converter.decode(bytes, 0, len, charData, 0))
            {
               // Decoding repeats after each doubling until the char count is below the array
               // length, so a spare slot always remains: with room for 8 chars and 8 decoded, the
               // array grows to 16 and the second pass fits.
               charData = new char[charData.length * 2];
            }

         }
         else if (len == -3)
         {
            return;
         }
         else if (len == -1)
         {
            isNull = true;
         }
         else
         {
            // Any negative marker other than -1 and -3 is treated as an error chain, which is read
            // from a reset reader and thrown.
            reader.reset();
            throw ((DDCloudImplConnection) connection.implConnection).readErrorChain(reader, request);
         }

      }
      catch (IOException e)
      {
         throw connection.getExceptions().wrap(e);
      }
      catch (ConversionException e)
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
