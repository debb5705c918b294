package com.welrovo.jdbc.postgresql.util;

public interface UtilDataConsumer
{
  /**
   * Writes may be held in a buffer until flush. getAvailable reports how much fits before a flush
   * is needed, and setLength is only an approximate size hint.
   */
  final static String REVISION="$Revision$";

  /**
   * Writes a byte
   * @param b byte to write
   * @exception DataStreamException if an error occurs
   */
  void writeByte(byte b)
    throws DataStreamException;

  /**
   * Writes bytes
   *
   * @param src source array to write
   * @param offset offset into src to start read from
   * @param length length of bytes to write
   * @exception DataStreamException if an error occurs
   */
  void writeBytes(byte[] src, int offset, int length)
    throws DataStreamException;

  /**
   * flush the container
   *
   * @exception DataStreamException if an error occurs
   */
  void flush()
    throws DataStreamException;

  /**
   * getter for number of bytes which can be written to buffer without needing flush
   *
   * @return value of field
   */
  int getAvailable()
    throws DataStreamException;

  /**
   * set the approximate size of the data stream that will be written to this.
   * @param length approximate size of data stream to be written
   */
  void setLength(int length)
    throws DataStreamException;
}
