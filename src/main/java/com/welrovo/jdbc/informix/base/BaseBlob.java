/*
 * Maps JDBC's 1-based Blob calls onto subclass hooks that read, write and measure the server-held
 * bytes at 0-based offsets, subtracting one from each position. getBytes loops over readBytes, and
 * the streams and position searches work on bytes copied through it. Writes go to writeBytes
 * directly, or are buffered by setBinaryStream until close.
 */
package com.welrovo.jdbc.informix.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A Blob kept on the server: the engine reads and writes its bytes from a 0-based offset; this
 * class gives JDBC's 1-based calls over them.
 */
public abstract class BaseBlob implements Blob
{
  protected BaseExceptions exceptions;

  protected BaseBlob (BaseExceptions exceptions)
  {
    this.exceptions = exceptions;
  }

  /**
   * Fills b from offset with up to len bytes starting at 0-based position pos and returns the
   * count read; getBytes treats a count of 0 or less as the end.
   */
  public abstract int readBytes (byte[] b, int offset, long pos, int len) throws SQLException;

  public abstract long fetchLength () throws SQLException;

  public abstract int writeBytes (long pos, byte[] b, int offset, int len) throws SQLException;

  public abstract void truncate (long len) throws SQLException;

  public abstract void close () throws SQLException;

  @Override
  public long length () throws SQLException
  {
    return fetchLength ();
  }

  @Override
  public byte[] getBytes (long pos, int length) throws SQLException
  {
    if (pos < 1 || length < 0)
      throw exceptions.getExceptionWithArgs (BaseLocalMessages.ERR_BAD_INDEX, new String[] {"Invalid position or length."}, "22023");
    // The read is cut to what lies past pos: for a 10-byte blob, pos 8 and length 5 give n =
    // min(5, 10 - 7) = 3; a pos past the end gives 0 and an empty array.
    int n = (int) Math.max (0, Math.min (length, fetchLength () - (pos - 1)));
    byte[] b = new byte[n];
    int done = 0;
    while (done < n)
    {
      int r = readBytes (b, done, pos - 1 + done, n - done);
      // A read of 0 or fewer bytes ends the loop early, so the result can be shorter than n.
      if (r <= 0)
        break;
      done += r;
    }
    return done == n ? b : java.util.Arrays.copyOf (b, done);
  }

  @Override
  public InputStream getBinaryStream () throws SQLException
  {
    byte[] b = getBytes (1, (int) fetchLength ());
    return new LengthInputStream (new ByteArrayInputStream (b), b.length);
  }

  @Override
  public InputStream getBinaryStream (long pos, long length) throws SQLException
  {
    byte[] b = getBytes (pos, (int) length);
    return new LengthInputStream (new ByteArrayInputStream (b), b.length);
  }

  @Override
  public long position (byte[] pattern, long start) throws SQLException
  {
    // The whole blob is loaded and scanned: with bytes 1 2 3 2 3, pattern 2 3 and start 3, the
    // scan begins at index 2, matches at index 3 and returns 4; no match gives -1.
    byte[] all = getBytes (1, (int) fetchLength ());
    outer:
    for (int i = (int) start - 1; i <= all.length - pattern.length; i++)
    {
      for (int j = 0; j < pattern.length; j++)
        if (all[i + j] != pattern[j])
          continue outer;
      return i + 1;
    }
    return -1;
  }

  @Override
  public long position (Blob pattern, long start) throws SQLException
  {
    return position (pattern.getBytes (1, (int) pattern.length ()), start);
  }

  @Override
  public int setBytes (long pos, byte[] bytes) throws SQLException
  {
    return setBytes (pos, bytes, 0, bytes.length);
  }

  @Override
  public int setBytes (long pos, byte[] bytes, int offset, int len) throws SQLException
  {
    return writeBytes (pos - 1, bytes, offset, len);
  }

  @Override
  public OutputStream setBinaryStream (long pos) throws SQLException
  {
    // Written bytes stay in memory and reach the blob only when close runs; a failed write comes
    // out of close as an IOException wrapping the SQLException.
    return new ByteArrayOutputStream ()
    {
      @Override
      public void close () throws IOException
      {
        try
        {
          BaseBlob.this.writeBytes (pos - 1, toByteArray (), 0, size ());
        }
        catch (SQLException e)
        {
          throw new IOException (e);
        }
      }
    };
  }

  @Override
  public void free () throws SQLException
  {
    close ();
  }
}
