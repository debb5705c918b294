/*
 * Maps JDBC's 1-based Clob and NClob calls onto subclass hooks that read, write and measure the
 * server-held characters at 0-based offsets. getSubString loops over readChars, and the readers,
 * the ASCII stream and the position searches all work on a string copied through it. Writes go to
 * writeChars, either directly from setString or, for the ASCII stream and the writer, buffered
 * until close. free hands off to close.
 */
package com.welrovo.jdbc.informix.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

/**
 * A Clob kept on the server: the engine reads and writes its characters from a 0-based offset;
 * this class gives JDBC's 1-based calls over them.
 */
public abstract class BaseClob implements NClob
{
  protected BaseExceptions exceptions;

  protected BaseClob (BaseExceptions exceptions)
  {
    this.exceptions = exceptions;
  }

  public abstract int readChars (char[] c, int offset, long pos, int len) throws SQLException;

  public abstract long fetchLength () throws SQLException;

  public abstract int writeChars (long pos, char[] c, int offset, int len) throws SQLException;

  public abstract void truncate (long len) throws SQLException;

  public abstract void close () throws SQLException;

  @Override
  public long length () throws SQLException
  {
    return fetchLength ();
  }

  @Override
  public String getSubString (long pos, int length) throws SQLException
  {
    if (pos < 1 || length < 0)
      throw exceptions.getExceptionWithArgs (BaseLocalMessages.ERR_BAD_INDEX, new String[] {"Invalid position or length."}, "22023");
    // The read is limited to what lies past pos: a 6-char clob read from pos 5 with length 4 gives
    // n = min(4, 6 - 4) = 2; a pos past the end gives n = 0 and an empty string.
    int n = (int) Math.max (0, Math.min (length, fetchLength () - (pos - 1)));
    char[] c = new char[n];
    int done = 0;
    while (done < n)
    {
      int r = readChars (c, done, pos - 1 + done, n - done);
      if (r <= 0)
        break;
      done += r;
    }
    // Only the chars actually read are kept, since readChars returning 0 or less stops the loop
    // before n.
    return new String (c, 0, done);
  }

  private String all () throws SQLException
  {
    return getSubString (1, (int) fetchLength ());
  }

  @Override
  public Reader getCharacterStream () throws SQLException
  {
    String s = all ();
    return new LengthReader (new StringReader (s), s.length ());
  }

  @Override
  public Reader getCharacterStream (long pos, long length) throws SQLException
  {
    String s = getSubString (pos, (int) length);
    return new LengthReader (new StringReader (s), s.length ());
  }

  @Override
  public InputStream getAsciiStream () throws SQLException
  {
    // Each char becomes one ISO-8859-1 byte; chars above 255 become '?' by String.getBytes'
    // replacement for unmappable chars.
    byte[] b = all ().getBytes (StandardCharsets.ISO_8859_1);
    return new LengthInputStream (new ByteArrayInputStream (b), b.length);
  }

  @Override
  public long position (String search, long start) throws SQLException
  {
    // indexOf works on 0-based indexes, hence start - 1 and i + 1: in abcabc, bc searched from
    // start 3 is found at index 4 and reported as 5; not found gives -1.
    int i = all ().indexOf (search, (int) start - 1);
    return i < 0 ? -1 : i + 1;
  }

  @Override
  public long position (Clob search, long start) throws SQLException
  {
    return position (search.getSubString (1, (int) search.length ()), start);
  }

  @Override
  public int setString (long pos, String str) throws SQLException
  {
    return setString (pos, str, 0, str.length ());
  }

  @Override
  public int setString (long pos, String str, int offset, int len) throws SQLException
  {
    // offset and len pick the slice of str that is written at the 0-based position pos - 1.
    return writeChars (pos - 1, str.toCharArray (), offset, len);
  }

  @Override
  public OutputStream setAsciiStream (long pos) throws SQLException
  {
    return new java.io.ByteArrayOutputStream ()
    {
      @Override
      public void close () throws IOException
      {
        try
        {
          // Each buffered byte is read back as one ISO-8859-1 char before writing, so nothing
          // reaches the clob until close runs.
          char[] c = new String (toByteArray (), StandardCharsets.ISO_8859_1).toCharArray ();
          BaseClob.this.writeChars (pos - 1, c, 0, c.length);
        }
        catch (SQLException e)
        {
          throw new IOException (e);
        }
      }
    };
  }

  @Override
  public Writer setCharacterStream (long pos) throws SQLException
  {
    return new StringWriter ()
    {
      @Override
      public void close () throws IOException
      {
        try
        {
          char[] c = toString ().toCharArray ();
          // The writer's whole text is written in one call when it is closed; a failed write is
          // rethrown as an IOException wrapping the SQLException.
          BaseClob.this.writeChars (pos - 1, c, 0, c.length);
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
