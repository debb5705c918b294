package com.welrovo.jdbc.postgresql.postcore.wp;

import com.welrovo.jdbc.postgresql.base.BaseExceptions;
import com.welrovo.jdbc.postgresql.util.DataStreamException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * The message stream of the PostgreSQL frontend/backend protocol (version 3) over one socket.
 * Outgoing messages gather in a {@link WireMessage} until {@link #flush()}; incoming messages are
 * read as a type byte, a length, then the body through the read methods. Starting the next
 * message skips whatever of the current one was not read.
 */
public class WireProtocol
{
  private final InputStream in;
  private final OutputStream out;
  private final BaseExceptions exceptions;
  private final WireMessage message = new WireMessage();
  private int remaining;
  private byte type;

  public WireProtocol(InputStream in, OutputStream out, BaseExceptions exceptions)
  {
    this.in = in;
    this.out = out;
    this.exceptions = exceptions;
  }

  private SQLException fail(IOException e)
  {
    DataStreamException dse;
    // A read timeout and an end of stream leave the connection alive; only other I/O errors mark
    // it dead.
    if (e instanceof SocketTimeoutException)
    {
      dse = new DataStreamException(1029, e.getMessage(), e);
    }
    else if (e instanceof EOFException)
    {
      dse = new DataStreamException(1046, "", e);
    }
    else
    {
      dse = new DataStreamException(1018, e.getMessage(), e);
      dse.setConnectionDead(true);
    }
    return exceptions.translateException(dse);
  }

  /** Adds a message of the given type to those waiting to be sent. */
  public WireMessage beginMessage(char type)
  {
    return message.nextMessage(type);
  }

  /** Sends the waiting messages. */
  public void flush() throws SQLException
  {
    try
    {
      if (message.size() > 0)
      {
        out.write(message.toBytes());
      }
      out.flush();
    }
    catch (IOException e)
    {
      throw fail(e);
    }
    finally
    {
      // Reset even after a failed write, so the next flush does not send these messages again.
      message.reset();
    }
  }

  private int read() throws SQLException
  {
    try
    {
      int b = in.read();
      if (b < 0) throw new EOFException("Connection closed by the server");
      return b;
    }
    catch (IOException e)
    {
      throw fail(e);
    }
  }

  private void readFully(byte[] b, int off, int len) throws SQLException
  {
    try
    {
      while (len > 0)
      {
        int n = in.read(b, off, len);
        if (n < 0) throw new EOFException("Connection closed by the server");
        off += n;
        len -= n;
      }
    }
    catch (IOException e)
    {
      throw fail(e);
    }
  }

  /** Reads the type and length of the next message, skipping the rest of the current one. */
  public byte readMessageType() throws SQLException
  {
    // Skipping the unread rest of the previous message keeps reads aligned on message boundaries.
    skipMessage();
    type = (byte) read();
    // Setting remaining to 4 first lets readInt32 bring it to 0; the length counts itself, so a
    // length of 12 leaves 8 body bytes.
    remaining = 4;
    remaining = readInt32() - 4;
    return type;
  }

  /** Reads a single byte with no message frame (the answer to an SSL request). */
  public byte readRawByte() throws SQLException
  {
    return (byte) read();
  }

  public byte getMessageType()
  {
    return type;
  }

  public int getRemaining()
  {
    return remaining;
  }

  /** Skips what is left of the current message. */
  public void skipMessage() throws SQLException
  {
    while (remaining > 0)
    {
      try
      {
        long n = in.skip(remaining);
        // skip may return 0 before end of stream; reading one byte forces progress or reports the
        // end.
        if (n <= 0)
        {
          read();
          n = 1;
        }
        remaining -= (int) n;
      }
      catch (IOException e)
      {
        throw fail(e);
      }
    }
  }

  /** Ends reading the current response message. */
  public void finishResponse() throws SQLException
  {
    skipMessage();
  }

  public byte readByte() throws SQLException
  {
    remaining--;
    return (byte) read();
  }

  public int readInt16() throws SQLException
  {
    byte[] b = readBytes(2);
    // The cast to short sign-extends, so bytes FF FF give -1.
    return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
  }

  public int readInt32() throws SQLException
  {
    byte[] b = readBytes(4);
    return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
  }

  public byte[] readBytes(int n) throws SQLException
  {
    byte[] b = new byte[n];
    readFully(b, 0, n);
    remaining -= n;
    return b;
  }

  /** Reads a zero-terminated UTF-8 string. */
  public String readString() throws SQLException
  {
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    int b;
    while ((b = read()) != 0)
    {
      bytes.write(b);
    }
    // The +1 counts the zero terminator.
    remaining -= bytes.size() + 1;
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }

  /** Reads a value of n bytes as UTF-8 text. */
  public String readText(int n) throws SQLException
  {
    return new String(readBytes(n), StandardCharsets.UTF_8);
  }
}
