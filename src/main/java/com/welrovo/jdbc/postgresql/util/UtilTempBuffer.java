package com.welrovo.jdbc.postgresql.util;

import java.io.InputStream;
import java.io.OutputStream;

public interface UtilTempBuffer
{
  public static final String REVISION="$Revision$";
  
  /**
   * The three modes are distinct ints 0, 1 and 2, for read only, write only and read-write.
   */
  public static final int MODE_READ=0;
  public final static int MODE_WRITE=1;
  public final static int MODE_READ_WRITE=2;

  /**
   * Offsets are long while per-call lengths are int, so the buffer can extend past int range but a
   * single transfer cannot.
   */
  public int setByte(long offset, byte b)
    throws DataStreamException;

  public int setBytes(long offset, byte[] bytes)
    throws DataStreamException;

  public int getBytesRange(long offset, byte[] buffer, int bufferOffset, int length)
    throws DataStreamException;
  public int setFromProvider(long offset, UtilDataProvider provider, int length)
    throws DataStreamException;
  
  public int appendFrom(UtilDataProvider provider)
    throws DataStreamException;
  /**
   * Reads a byte from the buffer
   * @return byte at the given offset
   * @exception DataStreamException
   */
  public byte getByte(long offset)
    throws DataStreamException;

  /**
   * Reads a consecutive sequence of bytes of specified length and return it as a byte[]
   * @return byte[] containing :length bytes from buffer
   * @param offset index of first byte to start from
   * @exception DataStreamException if there is some IO error occurs
   */
  public byte[] readBytes(long offset, int length)
    throws DataStreamException;

  /**
   * Sets bytes from the specified byte[] into this buffer
   * @param offset index to start writing the data to
   * @param bytes bytearray containing the data to write
   * @param bufferOffset absolute position on bytes to start writing data from
   * @param length number of bytes to get from position, length and write to this buffer
   * @exception DataStreamException
   */
  public int setBytesRange(long offset, byte[] bytes, int bufferOffset, int length)
    throws DataStreamException;
  public int writeTo(long offset, UtilDataConsumer consumer, int length)
    throws DataStreamException;

  public InputStream getInputStream();
  public OutputStream getOutputStream();
  /**
   * Ensures this buffer has at least capacity
   * @param capacity minimum capacity for the buffer
   * @exception DataStreamException
   */
  public void ensureCapacity(int capacity)
    throws DataStreamException;

  /**
       * Close the buffer and any resources associated with it.
       */
  public void close()
    throws DataStreamException;
  /**
   * truncate and size use long lengths, in line with the long offsets above, while ensureCapacity
   * takes only an int.
   */
  public void truncate(long length)
    throws DataStreamException;
  public void setReadOnly(boolean readOnly)
    throws DataStreamException;

  public long size();
    
  
}
