package com.welrovo.jdbc.hive.base;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * A stream parameter: the caller's stream cut to the given length (-1: to its end). prepare
 * readies it for reading from the start of the remaining length.
 */
public class WrappedInputStream extends FilterInputStream
{
  private final long length;
  private final BaseExceptions exceptions;
  /**
   * remaining is -1 only when length is -1; it then never changes and no limit applies.
   */
  private long remaining;

  public WrappedInputStream(InputStream in, long length, BaseConnection connection, BaseExceptions exceptions)
  {
    super(in);
    this.length = length;
    this.exceptions = exceptions;
    this.remaining = length;
  }

  public void prepare()
  {
    remaining = length;
  }

  public int read() throws IOException
  {
    if (remaining == 0) return -1;
    int b = super.read();
    // Counts down only while a limit is set; an end-of-stream read (-1) leaves remaining as it is.
    if (b >= 0 && remaining > 0) remaining--;
    return b;
  }

  public int read(byte[] buf, int off, int len) throws IOException
  {
    if (remaining == 0) return -1;
    // Caps the request at what is left: len 8192 with 100 left reads at most 100 bytes.
    if (remaining > 0 && len > remaining) len = (int) remaining;
    int n = super.read(buf, off, len);
    if (n > 0 && remaining > 0) remaining -= n;
    return n;
  }

  /** Reads what is left of the stream; an I/O failure is error 6001. */
  public byte[] readAll() throws SQLException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    try
    {
      // Reads from the current position; the loop ends on -1 and also on a read of 0 bytes.
      for (int n; (n = read(buf, 0, buf.length)) > 0; )
      {
        out.write(buf, 0, n);
      }
    }
    catch (IOException e)
    {
      // The IOException's message is the only argument passed to error 6001.
      throw exceptions.create(6001, new Object[] {e.getMessage()});
    }
    return out.toByteArray();
  }
}
