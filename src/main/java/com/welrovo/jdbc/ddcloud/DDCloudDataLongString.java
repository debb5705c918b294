/*
 * Reads a long character value from a response into a LargeCharBuffer, either inline or across
 * follow-up responses. readFrom reads an int marker: a non-negative one is an inline byte count,
 * while -4 starts a loop in which requestNextChunk loads the current message into pendingMessage,
 * stores its cursor on the request and sends a continue request, and readChunks appends each
 * response's chunks. tryReadFrom moves past a value without decoding it, but it still loads
 * pendingMessage for a chunked one, and the next readFrom clears that message.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageBuffer;
import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseDataLongString;
import com.welrovo.jdbc.ddcloud.base.BaseExceptions;
import com.welrovo.jdbc.ddcloud.base.LargeCharBuffer;
import com.welrovo.jdbc.ddcloud.util.ChunkSource;
import com.welrovo.jdbc.ddcloud.util.ConversionException;

import java.io.IOException;
import java.sql.SQLException;

public class DDCloudDataLongString extends BaseDataLongString implements DDCloudData
{
   /**
    * Created on first use by tryReadFrom or requestNextChunk; its cursor is what request.cursor
    * points at during a chunked read.
    */
   private MessageBuffer pendingMessage;
   private long dataLength;
   final int maxInMemory;
   final ChunkSource converter;

   public DDCloudDataLongString(BaseConnection connection, DDCloudImplConnection implConn, ChunkSource converter)
   {
      super(connection, LONG_STRING_TYPE);
      this.converter = converter;

      // Read once from the connection's option set at construction, so later option changes do not
      // reach this instance.
      this.maxInMemory = implConn.optionSet.getInt(33);
   }
   
    //---------------------------------------------------------------
   // DDCloudData methods
   //---------------------------------------------------------------

   @Override
   public void readFrom(DDCloudRequest request)
         throws SQLException
   {
      MessageReader reader = request.reader;
      // Size 0 means nothing is pending; otherwise the message left by the previous chunked value
      // is released before this value is read.
      if (pendingMessage != null && pendingMessage.size != 0)
      {
         if (dataLength > maxInMemory)
         {
            // Only totals above maxInMemory cause a clear request to be sent; smaller ones are
            // cleared locally.
            request.connection.getHttpRequest().sendClearRequest(pendingMessage);
         }
         pendingMessage.clear();
      }
      dataLength = 0;
      try
      {
         int len = reader.readInt();
         if (len < 0)
         {
            // -3: the current value is kept
            if (len == -3)
            {
               return;
            }
            closeStreams();
            // -1: null value
            if (len == -1)
            {
               isNull = true;
               return;
            }
            // -4: the value continues in further chunks
            if (len == -4)
            {
               isNull = false;
               if (longData == null)
               {
                  longData = new LargeCharBuffer(2048, connection.getExceptions());
               }
               else
               {
                  longData.reset();
               }
               reader.reset();
               MessageReader chunkReader = requestNextChunk(reader, request);
               // The total length is read from the first response's reader after the continue
               // request has been sent; it feeds only the clear check in the next readFrom.
               dataLength = reader.readLong();
               boolean hasMoreData = readChunks(chunkReader);
               // A response ending in -4 triggers another continue request built from that
               // response's reader; any other terminator ends the value.
               while (hasMoreData)
               {
                  chunkReader.reset();
                  chunkReader = requestNextChunk(chunkReader, request);
                  hasMoreData = readChunks(chunkReader);
               }
               return;
            }
            // -2: an error chain follows
            else if (len == -2)
            {
               reader.reset();
               throw request.connection.readErrorChain(reader, request);
            }
            return;
         }
         
         isNull = false;

         closeStreams();

         if (longData == null)
         {
            longData = new LargeCharBuffer(2048, connection.getExceptions());
         }
         else
         {
            longData.reset();
         }
         dataAvailable = true;
         // Inline case, where the marker is the byte count: for len 5, five bytes are read into
         // the converter's shared buffer and decoded, and the returned char count, not 5, sets how
         // many chars are written at position 0.
         converter.ensureCapacity(len);
         byte[] bytes = converter.byteBuffer();
         reader.readFully(bytes, 0, len);

         char[] chars = converter.charBuffer();
         int charLen = converter.decode(bytes, 0, len, chars, 0);
         (longData).write(0, chars, 0, charLen);
      }
      catch (IOException e)
      {
         closeStreams();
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
      MessageReader reader = request.reader;

      try
      {
         // Returns false only for the -2 marker and leaves the error chain unread in the reader.
         int len = reader.readInt();
         if (len >= 0)
         {
            byte[] buf = converter.allocate(len);
            if (len != 0)
            {
               reader.readFully(buf, 0, len); // read to skip the data
            }
            return true;
         }
         if (len == -1)
         {
            isNull = true;
            return true;
         }

         if (len == -4)
         {
            if (pendingMessage == null)
            {
               pendingMessage = new MessageBuffer();
            }
            // Unlike readFrom, no continue request is sent here, and the length that follows is
            // read and discarded.
            reader.reset();
            pendingMessage.load(reader);
            request.cursor = pendingMessage.cursor;
            reader.readLong();
            return true;
         }
         else if (len == -2)
         {
            return false;
         }
      }
      catch (IOException e)
      {
         throw connection.getExceptions().wrap(e);
      }

      return true;
   }

   @Override
   public long getLong(BaseExceptions typeMap)
         throws SQLException
   {
      if (isNull)
      {
         return 0;
      }
      
      try
      {
         // Surrounding whitespace is trimmed first, so "  42 " gives 42; an SQLException passes
         // through, while any other exception becomes typeMap's exception for code 6024.
         return parseLong(getString(-1, typeMap).trim());
      }
      catch (Exception e)
      {
         if (e instanceof SQLException)
         {
            throw (SQLException) e;
         }
         throw typeMap.getException(6024);
      }
   }

   private MessageReader requestNextChunk(MessageReader currentReader, DDCloudRequest request) throws IOException, SQLException
   {
      if (pendingMessage == null)
      {
         pendingMessage = new MessageBuffer();
      }
      pendingMessage.load(currentReader);
      request.cursor = pendingMessage.cursor;
      return request.connection.getHttpRequest().sendContinueRequest(pendingMessage);
   }

   // Appends the chunks of one response; returns true when more chunks follow.
   private boolean readChunks(MessageReader reader) throws IOException, ConversionException, SQLException
   {
      char[] chars;
      // Starting at the buffer's current length makes each call append after the chunks of earlier
      // responses.
      long ldriLength = longData.length();
      int charLen = 0;
      // Each chunk is preceded by an int byte count; a count of 0 or less ends this response.
      int lastChunkSize = reader.readInt();
      while (lastChunkSize > 0)
      {
         converter.ensureCapacity(lastChunkSize);
         byte[] bytes = converter.byteBuffer();
         reader.readFully(bytes, 0, lastChunkSize);

         chars = converter.charBuffer();
         charLen = converter.decode(bytes, 0, lastChunkSize, chars, 0);
         (longData).write(ldriLength, chars, 0, charLen);
         // The offset advances by decoded chars, not bytes: a 6-byte chunk that decodes to 3 chars
         // moves it by 3.
         ldriLength += charLen;
         lastChunkSize = reader.readInt();
      }
      return (lastChunkSize == -4);
   }
}

// EOF
