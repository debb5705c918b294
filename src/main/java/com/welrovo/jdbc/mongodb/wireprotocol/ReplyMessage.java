/*
 * Reads the fixed header of a server reply from an InputBuffer and turns a query-failure flag into
 * an exception. readReply first unwraps a compressed reply through the session's compressor. It
 * then reads the flags and, for OP_MSG, one more byte; for other opcodes it reads the cursor id,
 * skips four bytes and reads the returned-document count. readReplyHeader parses the same fields
 * but does no decompression and no failure check. The parsed cursorId and count stay in fields for
 * later getCursorId calls, while computeLength reports zero and writeTo writes nothing.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBError;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.network.InputBuffer;
import com.welrovo.jdbc.mongodb.network.OutputBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.util.DataException;

class ReplyMessage
  extends WireMessage
{
  static String footprint = "$Revision$";
  private static final int QUERY_FAILURE_FLAG = 2;
  private int flags;
  private long cursorId;
  private int numberReturned;
  
  ReplyMessage(MongoDBSession session, InputBuffer in, MongoDBError errorFactory)
    throws ConversionException
  {
    this.session = session;
    this.errorFactory = errorFactory;
    this.input = in;
  }
  
  private InputBuffer input;
  
  public long getCursorId()
  {
    return this.cursorId;
  }
  
  /**
   * Returns 1 for OP_MSG, or else the document count from the header. For a compressed reply, the
   * opcode returned by decompressReply replaces the argument and chooses the layout that follows.
   */
  int readReply(int opCode)
    throws ConversionException
  {
    if (opCode == BsonTypes.OP_COMPRESSED) {
      opCode = this.session.getCompressor().decompressReply(this.input);
    }
    this.flags = this.input.readInt();
    // OP_MSG carries no cursor id or count. One byte follows the flags and the reply counts
    // as exactly one document, so cursorId keeps its previous value.
    if (opCode == BsonTypes.OP_MSG)
    {
      this.input.readByte();
      
      this.numberReturned = 1;
    }
    else
    {
      this.cursorId = this.input.readLong();
      this.input.skip(4);
      this.numberReturned = this.input.readInt();
    }
    // Bit 0x2 is QUERY_FAILURE_FLAG. The rest of the reply is visited as a document. If
    // errKeyBytes is found, its string and the int32 under codeKeyBytes are thrown as a bson
    // error; if it is absent or fails to decode, error 10209 is thrown instead.
    if (0 != (0x2 & this.flags))
    {
      MessageVisitor mv = new MessageVisitor();
      this.input.accept(mv);
      
      int[] valPos = mv.findValueBytes(errKeyBytes);
      if (null != valPos) {
        try
        {
          int[] valPos2 = null;
          byte[] buf = mv.getBuffer();
          MessageVisitor.getInt32(buf, valPos[1]);
          // The offsets +4 and -5 step over the int32 length prefix and the trailing NUL of a BSON
          // string, so a 10-byte value decodes its middle 5 bytes.
          String msg = this.input.connection.bufferPool.decode(buf, valPos[1] + 4, valPos[2] - 5);
          
          valPos2 = mv.findValueBytes(codeKeyBytes);
          int code = MessageVisitor.getInt32(mv.getBuffer(), valPos2[1]);
          
          throw this.errorFactory.bsonError("Request FAILED with error: " + msg + ".", code);
        }
        catch (DataException e) {}
      }
      throw ErrorFactory2.newException(10209);
    }
    return this.numberReturned;
  }
  
  /**
   * This repeats the header parse of readReply for input that needs no decompression. The failure
   * flag is stored but never checked here.
   */
  int readReplyHeader(int opCode)
    throws ConversionException
  {
    this.flags = this.input.readInt();
    if (opCode == BsonTypes.OP_MSG)
    {
      this.input.readByte();
      this.numberReturned = 1;
    }
    else
    {
      this.cursorId = this.input.readLong();
      this.input.skip(4);
      this.numberReturned = this.input.readInt();
    }
    return this.numberReturned;
  }
  
  private static final byte[] errKeyBytes = { 36, 101, 114, 114 };
  private static final byte[] codeKeyBytes = { 99, 111, 100, 101 };
  private final MongoDBError errorFactory;
  MongoDBSession session;
  
  @Override
  int computeLength()
  {
    this.length = 0;
    return this.length;
  }
  
  @Override
  public void writeTo(OutputBuffer output) {}
}
