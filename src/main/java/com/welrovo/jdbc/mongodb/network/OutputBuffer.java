/*
 * Collects an outgoing message in a byte array using little-endian encodings, then sends the
 * collected bytes to the connection's socket output stream in a single write. Callers reset the
 * buffer with prepare or ensureCapacity before writing. The write methods do no bounds checks, so
 * the array must already hold the whole message. flush sends bytes from zero up to position.
 */
package com.welrovo.jdbc.mongodb.network;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.SnoopSocketFactory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * OutputBuffer.
 * 
 * Not thread-safe.
 * 
 */
public class OutputBuffer {

  private static String footprint = "$Revision$";
  private byte[] buffer;
  private int position;
  public SocketConnection connection;
  public OutputStream outputStream;

  OutputBuffer(SocketConnection connection, int size) {
    this.connection = connection;
    // The size argument is in kilobytes, so a size of 4 gives a 4096-byte array.
    buffer = new byte[size * 1024];
    try {
      outputStream = connection.socket.getOutputStream();
    } catch (Exception ex) {
    }
  }

  public void writeByte(byte value) {
    buffer[position++] = value;
  }

  public void writeBytes(byte[] bytes, int count) {
    int pos = this.position;
    byte[] buff = buffer;
    for (int i = 0; i < count; i++) {
      buff[pos++] = bytes[i];
    }
    this.position += count;
  }

  public void writeBytesLogged(byte[] bytes, int count, String collectionName) {
    int p = position;
    if (connection.traceSocket != null) {
      // Tracing runs before the copy, so it records the offset where these bytes will start.
      SnoopSocketFactory.trace(connection.traceSocket, p, count, collectionName);
    }
    writeBytes(bytes, count);
  }

  public void writeInt(int value) {
    int p = position;
    // write little endian.
    buffer[p] = (byte) (value);
    buffer[p + 1] = (byte) (value >> 8);
    buffer[p + 2] = (byte) (value >> 16);
    buffer[p + 3] = (byte) (value >> 24);
    position += 4;
  }

  // Writes the low 4 bytes of the value.
  public void writeLongAsInt(long value) {
    int p = position;
    // write little endian.
    buffer[p] = (byte) (value);
    buffer[p + 1] = (byte) (value >> 8);
    buffer[p + 2] = (byte) (value >> 16);
    buffer[p + 3] = (byte) (value >> 24);
    position += 4;
  }

  public void writeLong(long value) {
    int p = position;
    // write little endian.
    buffer[p++] = (byte) (value);
    buffer[p++] = (byte) (value >> 8);
    buffer[p++] = (byte) (value >> 16);
    buffer[p++] = (byte) (value >> 24);
    buffer[p++] = (byte) (value >> 32);
    buffer[p++] = (byte) (value >> 40);
    buffer[p++] = (byte) (value >> 48);
    buffer[p++] = (byte) (value >> 56);
    position += 8;
  }

  public void writeDouble(double value) {
    // The IEEE 754 bit pattern of the double is written little-endian, the same way as a long.
    writeLong(Double.doubleToLongBits(value));
  }

  public void writeCString(String value) {
    byte bytes[] = null;
    try {
      bytes = value.getBytes("UTF-8");
    } catch (UnsupportedEncodingException ex) {
    }
    writeBytes(bytes, bytes.length);
    // The zero byte ends the string, so "ab" takes three bytes.
    writeByte((byte) 0);
  }

  private void flushBuffer(int offset, int length) throws ConversionException {
    // With nothing buffered, the stream is left untouched.
    if (length == 0)
      return;
    // Write the buffered data to the socket.
    try {
      outputStream.write(buffer, offset, length);
      outputStream.flush();
    } catch (InterruptedIOException ex) {
      // An interrupted write reports error 1018 with the message text for 1033, while other I/O
      // errors keep the exception's own message.
      String message = BufferException.formatMessage(1033, (String) null);
      throw connection.errorFactory.utilException(new BufferException(1018, message));
    } catch (IOException e) {
      throw connection.errorFactory.utilException(new BufferException(1018, e.getMessage()));
    }
    // Position resets only after a successful write, so a failed flush keeps the buffered bytes.
    position = 0;
  }

  // Reset the buffer, growing it if needed, and write the capacity as the
  // first 4 bytes.
  public void prepare(int capacity) {
    if (buffer.length < capacity) {
      // This rounds up to a multiple of 4096 that is above capacity, so 5000 becomes 8192. Old
      // contents are not copied into the new array.
      buffer = new byte[(capacity + 4096) & 0x7ffff000];
    }
    position = 0;
    // The capacity becomes a 4-byte little-endian prefix, which leaves position at 4.
    writeInt(capacity);
  }

  // Reset the buffer, growing it if needed.
  public void ensureCapacity(int capacity) {
    if (buffer.length < capacity) {
      buffer = new byte[(capacity + 4096) & 0x7ffff000];
    }
    // Unlike prepare, this writes no prefix and leaves position at 0.
    position = 0;
  }

  public byte[] getBuffer() {
    // This returns the live internal array, which prepare or ensureCapacity may later replace.
    return buffer;
  }

  public int size() {
    return position;
  }

  /**
   * Flush bytes
   * 
   * @throws ConversionException
   */
  public void flush() throws ConversionException {
    flushBuffer(0, position);
  }
}
