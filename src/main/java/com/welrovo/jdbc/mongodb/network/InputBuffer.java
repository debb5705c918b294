package com.welrovo.jdbc.mongodb.network;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.Utf8Codec;
import com.welrovo.jdbc.mongodb.wireprotocol.MessageVisitor;

import java.io.InputStream;

/**
 * InputBuffer.
 * 
 * Not thread-safe.
 * 
 */
public abstract class InputBuffer {
  private static String footprint = "$Revision$";

  public InputStream inputStream;
  public SocketConnection connection;
  public byte[] buffer;
  public int readPos;
  public int writeEnd;
  public int totalRead;
  private static final int DEFAULT_BUFFER_SIZE = 4096;
  public int messageLength; // for tracking server message size.

  protected InputBuffer(SocketConnection connection, int aproxKbytes) {
    int bytes = aproxKbytes * 1024; // kb to bytes
    int size = bytes < DEFAULT_BUFFER_SIZE ? DEFAULT_BUFFER_SIZE : bytes;
    buffer = new byte[size];
    this.connection = connection;
    try {
      inputStream = connection.socket.getInputStream();
    } catch (Exception ex) {
    }
  }

  /**
   * Returns the Unicode transliteration buffer of the connection.
   * 
   * @return the connection's transliterator.
   */
  public Utf8Codec getTransliterator() {
    return connection.bufferPool;
  }

  /**
   * Reset the buffer to default state.
   */
  public void reset2() {
    writeEnd = readPos = totalRead = 0;
  }

  protected abstract int fill(byte[] buffer, int offset, int len) throws ConversionException;

  protected abstract void skipBytes(int bytes) throws ConversionException;

  /**
   * Read in at least the specified number of bytes into the buffer. At the end
   * of invocation of this method, all the requested bytes are present in the
   * buffer.
   * 
   * @param waterMark
   *          the minimum number of bytes to read in.
   */
  public void ensureBytes(int waterMark) throws ConversionException {
    // Compacts any unread bytes to the front so the whole free tail is available to fill; the
    // watermark then counts only bytes still missing. Nothing is checked against buffer.length, so
    // a watermark larger than the buffer cannot be met.
    int available = writeEnd - readPos;
    if (available > 0) {
      if (0 != readPos) {
        System.arraycopy(buffer, readPos, buffer, 0, available);
        readPos = 0;
        writeEnd = available;
      }
      waterMark -= available;
    } else {
      writeEnd = readPos = 0;
    }
    int read;
    // fill may return fewer bytes than asked, so loop until the cumulative count reaches the
    // watermark. Reads can overshoot it by up to the free space.
    for (int total = 0; total < waterMark; total += read) {
      read = fill(buffer, writeEnd, buffer.length - writeEnd);
      writeEnd += read;
    }
  }

  public void skip(int bytes) throws ConversionException {
    // Bytes already buffered are consumed first; only the remainder is skipped on the stream, and
    // the buffer is left empty.
    if (bytes <= (writeEnd - readPos)) {
      readPos += bytes;
    } else {
      // Skip data in the buffer.
      bytes = bytes - (writeEnd - readPos);
      writeEnd = readPos = 0;
      skipBytes(bytes); // skip bytes in the connection.
    }
  }

  public int readFully(byte[] destBuffer, int destOffset, int destLength) throws ConversionException {
    int left = destLength;
    while (left > 0) {
      int avail = writeEnd - readPos;
      if (left > avail) {
        // Copy what ever available and read more
        System.arraycopy(buffer, readPos, destBuffer, destOffset, avail);
        destOffset += avail;
        left -= avail;
        readPos += avail;
        // Requests at most one buffer's worth per round, so a destination larger than the buffer
        // is filled over several iterations.
        ensureBytes(left < buffer.length ? left : buffer.length);
      } else {
        // Copy what we need and break
        System.arraycopy(buffer, readPos, destBuffer, destOffset, left);
        readPos += left;
        left = 0;
      }
    }
    // Always returns the requested length, since the loop only ends when every byte was copied or
    // a read threw.
    return destLength;
  }

  public byte readByte() throws ConversionException {
    int pos = this.readPos;
    int avail = this.writeEnd - pos;
    // Local copy of the array is safe because ensureBytes compacts in place and never replaces it;
    // readPos must be reloaded after it.
    byte[] buffer = this.buffer;
    if (avail < 1) {
      ensureBytes(1);
      pos = this.readPos;
    }
    this.readPos++;
    return buffer[pos];
  }

  public int readInt() throws ConversionException {
    int pos = this.readPos;
    int avail = this.writeEnd - pos;
    byte[] buffer = this.buffer;
    if (avail < 4) {
      ensureBytes(4);
      pos = this.readPos;
    }
    this.readPos += 4;
    // Little-endian: byte pos is least significant. The top byte is not masked so its sign becomes
    // the sign of the int, e.g. bytes 01 00 00 80 give 0x80000001.
    return (buffer[pos + 3] << 24) | ((buffer[pos + 2] & 0xff) << 16) | ((buffer[pos + 1] & 0xff) << 8)
        | (buffer[pos] & 0xff);
  }

  public long readLong() throws ConversionException {
    int pos = this.readPos;
    int avail = this.writeEnd - pos;
    byte[] buffer = this.buffer;
    if (avail < 8) {
      ensureBytes(8);
      pos = this.readPos;
    }
    this.readPos += 8;
    return (long) buffer[pos + 7] << 56 |
        (long) (buffer[pos + 6] & 0xff) << 48 |
        (long) (buffer[pos + 5] & 0xff) << 40 |
        (long) (buffer[pos + 4] & 0xff) << 32 |
        (long) (buffer[pos + 3] & 0xff) << 24 |
        (long) (buffer[pos + 2] & 0xff) << 16 |
        (long) (buffer[pos + 1] & 0xff) << 8 |
        (long) (buffer[pos] & 0xff);
  }

  /**
   * Read and return the header fields and validate the response id and
   * opcode.
   * 
   * @param opcode
   *          expected opcode.
   * @param requestId
   *          expected requestId
   * @return the opcode read from the header
   * @throws ConversionException
   */
  public int readHeader(int opcode, int requestId) throws ConversionException {
    // Header is four little-endian ints; the second is read only to advance past it.
    messageLength = readInt();
    readInt(); // RequestId
    int responseId = readInt();
    int replyId = readInt();
    if (requestId != responseId) {
      fail(10203);
    }
    // An opcode of 2012 is accepted in place of the expected one and returned to the caller to
    // distinguish.
    if ((replyId != opcode) && replyId != 2012) {
      fail(10202);
    }
    return replyId;
  }

  public void accept(MessageVisitor visitor) throws ConversionException {
    visitor.readFrom(this);
  }

  private void fail(int code) throws ConversionException {
    discard();
    throw ErrorFactory2.error(code);
  }

  /**
   * Discard any buffered bytes and skip the rest of the current message.
   * 
   * @throws ConversionException
   */
  public void discard() throws ConversionException {
    // Drops unread buffered bytes, then skips whatever of the message the stream has not yet
    // delivered, judged by totalRead against messageLength.
    readPos = writeEnd;
    if (messageLength != totalRead) {
      int skip = messageLength - totalRead;
      skip(skip);
    }
    readPos = writeEnd;
  }
}
