/*
 * Wraps the connection's input in a 16 KB buffer and reads SQLI reply fields from it in big-endian
 * order. Every read turns an IOException into an SQLIException, with one code for end of stream
 * and another for other failures. String reads decode with the CodePageUtil set through
 * setCodePageUtil, or with ISO-8859-1 while none is set.
 */
package com.welrovo.jdbc.informix.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the big-endian fields of SQLI replies from the connection's input stream.
 */
public class IfxPacketReader
{
  private final DataInputStream in;
  private CodePageUtil codePage;

  public IfxPacketReader (InputStream in)
  {
    this.in = new DataInputStream (new java.io.BufferedInputStream (in, 16384));
  }

  public void setCodePageUtil (CodePageUtil codePage)
  {
    this.codePage = codePage;
  }

  public CodePageUtil getCodePageUtil ()
  {
    return codePage;
  }

  /**
   * Keeps end of stream apart from other I/O errors, so callers can tell a closed connection from
   * a failed read.
   */
  private SQLIException fail (IOException e)
  {
    return new SQLIException (e instanceof EOFException ? -49998 : -49999, e);
  }

  public byte readByte () throws SQLIException
  {
    try { return in.readByte (); } catch (IOException e) { throw fail (e); }
  }

  public short readUnsignedByte () throws SQLIException
  {
    try { return (short) in.readUnsignedByte (); } catch (IOException e) { throw fail (e); }
  }

  public short readShort () throws SQLIException
  {
    try { return in.readShort (); } catch (IOException e) { throw fail (e); }
  }

  public int readUnsignedShort () throws SQLIException
  {
    try { return in.readUnsignedShort (); } catch (IOException e) { throw fail (e); }
  }

  public int readInt () throws SQLIException
  {
    try { return in.readInt (); } catch (IOException e) { throw fail (e); }
  }

  public long readUnsignedInt () throws SQLIException
  {
    // Masking keeps the sign bit as a value, so bytes FF FF FF FF give 4294967295 and not -1.
    return readInt () & 0xFFFFFFFFL;
  }

  public long readLong () throws SQLIException
  {
    try { return in.readLong (); } catch (IOException e) { throw fail (e); }
  }

  public float readFloat () throws SQLIException
  {
    return Float.intBitsToFloat (readInt ());
  }

  public double readDouble () throws SQLIException
  {
    return Double.longBitsToDouble (readLong ());
  }

  public void readFully (byte[] b, int off, int len) throws SQLIException
  {
    try { in.readFully (b, off, len); } catch (IOException e) { throw fail (e); }
  }

  public void readBytes (byte[] b, int off, int len) throws SQLIException
  {
    readFully (b, off, len);
  }

  public byte[] readBytes (int len) throws SQLIException
  {
    byte[] b = new byte[len];
    readFully (b, 0, len);
    return b;
  }

  public void skip (int n) throws SQLIException
  {
    // Reads the bytes into a discarded array instead of calling skip, so the call blocks until all
    // n bytes have arrived or throws at end of stream.
    readFully (new byte[n], 0, n);
  }

  public void skipPadByte () throws SQLIException
  {
    readByte ();
  }

  /** len bytes of text in the code page. */
  public String readString (int len) throws SQLIException
  {
    byte[] b = readBytes (len);
    // Before a code page is set, bytes map one to one to characters.
    return codePage == null ? new String (b, java.nio.charset.StandardCharsets.ISO_8859_1) : codePage.decode (b, 0, len);
  }

  /** A string field: short length, the bytes, and a pad byte when the length is odd. */
  public String readPaddedString () throws SQLIException
  {
    int len = readUnsignedShort ();
    String s = readString (len);
    // The pad keeps the next field on an even offset: a length of 5 reads 5 bytes and then one pad
    // byte.
    if (len % 2 == 1)
      skipPadByte ();
    return s;
  }
}
