/*
 * Wraps an application's Clob so that every character or ASCII stream it hands out is a
 * LengthReader or LengthInputStream that carries its length before it is read. All other Clob
 * calls pass straight to the wrapped object. The length comes from the wrapped Clob's length(), or
 * from the length argument for the ranged reader.
 */
package com.welrovo.jdbc.informix.base;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * An application's Clob given as a parameter: its reader comes with its length.
 */
public class ClobProxy implements Clob
{
  /**
   * The wrapped Clob is fixed at construction, and all reads, writes, truncation and free act on
   * it.
   */
  private final Clob target;

  public ClobProxy (Clob target)
  {
    this.target = target;
  }

  public Clob getTarget ()
  {
    return target;
  }

  @Override public long length () throws SQLException { return target.length (); }
  @Override public String getSubString (long pos, int length) throws SQLException { return target.getSubString (pos, length); }
  /**
   * The whole value's length in characters comes from target.length(), so a 10-character Clob
   * yields a reader that reports 10.
   */
  @Override public Reader getCharacterStream () throws SQLException { return new LengthReader (target.getCharacterStream (), target.length ()); }
  /**
   * The requested length is reported as given: for pos 3 and length 5, the reader reports 5.
   */
  @Override public Reader getCharacterStream (long pos, long length) throws SQLException { return new LengthReader (target.getCharacterStream (pos, length), length); }
  /**
   * The ASCII stream reports the Clob's character count as its byte length, at one byte per
   * character.
   */
  @Override public InputStream getAsciiStream () throws SQLException { return new LengthInputStream (target.getAsciiStream (), target.length ()); }
  @Override public long position (String search, long start) throws SQLException { return target.position (search, start); }
  @Override public long position (Clob search, long start) throws SQLException { return target.position (search, start); }
  @Override public int setString (long pos, String str) throws SQLException { return target.setString (pos, str); }
  @Override public int setString (long pos, String str, int offset, int len) throws SQLException { return target.setString (pos, str, offset, len); }
  @Override public OutputStream setAsciiStream (long pos) throws SQLException { return target.setAsciiStream (pos); }
  @Override public Writer setCharacterStream (long pos) throws SQLException { return target.setCharacterStream (pos); }
  @Override public void truncate (long len) throws SQLException { target.truncate (len); }
  @Override public void free () throws SQLException { target.free (); }
}
