package com.welrovo.jdbc.hive.base;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

/**
 * A character-stream parameter: the caller's reader cut to the given length (-1: to its end).
 * prepare readies it for reading from the start of the remaining length.
 */
public class WrappedReader extends FilterReader
{
  private final long length;
  private final BaseExceptions exceptions;
  /**
   * remaining is -1 only when length is -1; it then never changes and no limit applies.
   */
  private long remaining;

  public WrappedReader(Reader in, long length, BaseConnection connection, BaseExceptions exceptions)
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
    int c = super.read();
    // Counts down only while a limit is set; an end-of-reader read (-1) leaves remaining as it is.
    if (c >= 0 && remaining > 0) remaining--;
    return c;
  }

  public int read(char[] buf, int off, int len) throws IOException
  {
    if (remaining == 0) return -1;
    // Caps the request at what is left: len 8192 with 100 left reads at most 100 chars.
    if (remaining > 0 && len > remaining) len = (int) remaining;
    int n = super.read(buf, off, len);
    if (n > 0 && remaining > 0) remaining -= n;
    return n;
  }

  /** Reads what is left of the reader; an I/O failure is error 6001. */
  public String readAll() throws SQLException
  {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    try
    {
      // Reads from the current position; the loop ends on -1 and also on a read of 0 chars.
      for (int n; (n = read(buf, 0, buf.length)) > 0; )
      {
        sb.append(buf, 0, n);
      }
    }
    catch (IOException e)
    {
      throw exceptions.create(6001, new Object[] {e.getMessage()});
    }
    return sb.toString();
  }
}
