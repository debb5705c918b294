package com.welrovo.jdbc.mongodb.network;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.util.BufferException;

import java.io.IOException;
import java.io.InterruptedIOException;

class SocketInputBuffer extends InputBuffer {

  public static String footprint = "$Revision$";

  SocketInputBuffer(SocketConnection connection, int size) {
    super(connection, size);
  }

  @Override
  protected int fill(byte[] buffer, int offset, int length) throws ConversionException {
    // Returns at least one byte; end of stream is turned into an error rather than returned, so
    // the caller's fill loop cannot spin on -1.
    int read = -1;
    try {
      read = inputStream.read(buffer, offset, length);
    } catch (InterruptedIOException e) {
      throw connection.errorFactory.utilException(new BufferException(1029));
    } catch (IOException ioe) {
      String message = ioe.getMessage();
      // Reset-style messages get a distinct error code from other I/O failures; both are raised
      // with the extra true flag.
      if ((message.indexOf("recv failed") != -1)
          || (message.indexOf("Connection reset") != -1)) {
        throw connection.errorFactory.utilException(new BufferException(1032, ioe.getMessage(), true));
      } else {
        throw connection.errorFactory.utilException(new BufferException(1001, true));
      }
    }
    if (read == -1) {
      throw connection.errorFactory.utilException(new BufferException(1001, true));
    }
    // totalRead counts every byte taken from the stream, which discard compares with the message
    // length.
    totalRead += read;
    return read;
  }

  @Override
  protected void skipBytes(int bytes) throws ConversionException {
    try {
      // InputStream.skip may skip fewer bytes than asked, yet totalRead is advanced by the full
      // request.
      inputStream.skip(bytes);
      totalRead += bytes;
    } catch (Exception ex) {
      throw connection.errorFactory.utilException(new BufferException(1001, ex.getMessage(), true));
    }
  }
}
