/*
 * Wraps an application's Blob so it can be passed on as a parameter. Every call goes straight to
 * the wrapped Blob except the two getBinaryStream calls, which return the wrapped stream inside a
 * LengthInputStream along with a length.
 */
package com.welrovo.jdbc.informix.base;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * An application's Blob given as a parameter: its stream comes with its length.
 */
public class BlobProxy implements Blob
{
  /**
   * The application's Blob; each method here reads or changes it and keeps no data of its own.
   */
  private final Blob target;

  public BlobProxy (Blob target)
  {
    this.target = target;
  }

  public Blob getTarget ()
  {
    return target;
  }

  @Override public long length () throws SQLException { return target.length (); }
  @Override public byte[] getBytes (long pos, int length) throws SQLException { return target.getBytes (pos, length); }
  /**
   * Asks the target twice, once for the stream and once for length(), so the length paired with
   * the stream is that of the whole Blob.
   */
  @Override public InputStream getBinaryStream () throws SQLException { return new LengthInputStream (target.getBinaryStream (), target.length ()); }
  /**
   * Pairs the stream with the length the caller asked for, not with a length read from the target.
   */
  @Override public InputStream getBinaryStream (long pos, long length) throws SQLException { return new LengthInputStream (target.getBinaryStream (pos, length), length); }
  @Override public long position (byte[] pattern, long start) throws SQLException { return target.position (pattern, start); }
  @Override public long position (Blob pattern, long start) throws SQLException { return target.position (pattern, start); }
  @Override public int setBytes (long pos, byte[] bytes) throws SQLException { return target.setBytes (pos, bytes); }
  @Override public int setBytes (long pos, byte[] bytes, int offset, int len) throws SQLException { return target.setBytes (pos, bytes, offset, len); }
  @Override public OutputStream setBinaryStream (long pos) throws SQLException { return target.setBinaryStream (pos); }
  @Override public void truncate (long len) throws SQLException { target.truncate (len); }
  @Override public void free () throws SQLException { target.free (); }
}
