package com.welrovo.jdbc.postgresql.util;

/**
 * interface to represent data that could be supplied from a number of ways --
 * either internal buffer or a stream
 */

public interface UtilDataProvider
{
  public static final String REVISION="$Revision$";
  
  /**
   * The return type is byte, so no value is left to signal end of data; hasMore is the check.
   */
  public byte readByte()
    throws DataStreamException;

  public int readBytes(byte[] dest, int destOffset, int length)
    throws DataStreamException;

  public void mark()
    throws DataStreamException;

  public void closeSource()
    throws DataStreamException;

  public boolean hasMore();
  public void reset();
  
}
