/*
 * Collects an SQLI request in memory in big-endian order and sends nothing until flush writes the
 * whole buffer to the target stream. Fields are appended in the order the write calls are made.
 * Strings are encoded with the CodePageUtil set through setCodePageUtil, or with ISO-8859-1 while
 * none is set.
 */
package com.welrovo.jdbc.informix.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds an SQLI request in memory (big-endian fields) and sends it with flush().
 */
public class IfxPacketWriter
{
  private final OutputStream target;
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream (8192);
  private final DataOutputStream out = new DataOutputStream (buffer);
  private CodePageUtil codePage;

  public IfxPacketWriter (OutputStream target)
  {
    this.target = target;
  }

  public void setCodePageUtil (CodePageUtil codePage)
  {
    this.codePage = codePage;
  }

  public CodePageUtil getCodePageUtil ()
  {
    return codePage;
  }

  public void writeByte (int b) throws SQLIException
  {
    buffer.write (b);
  }

  public void writeShort (int v) throws SQLIException
  {
    // Writes only the low 16 bits, high byte first, so 0x1234 gives 12 34 and 0x12345 loses its
    // top bits.
    buffer.write ((v >>> 8) & 0xFF);
    buffer.write (v & 0xFF);
  }

  public void writeInt (int v) throws SQLIException
  {
    // Writing into a ByteArrayOutputStream does not itself fail, but DataOutputStream declares
    // IOException, so it is wrapped here.
    try { out.writeInt (v); } catch (IOException e) { throw new SQLIException (-49999, e); }
  }

  public void writeLong (long v) throws SQLIException
  {
    try { out.writeLong (v); } catch (IOException e) { throw new SQLIException (-49999, e); }
  }

  public void writeFloat (float v) throws SQLIException
  {
    writeInt (Float.floatToIntBits (v));
  }

  public void writeDouble (double v) throws SQLIException
  {
    writeLong (Double.doubleToLongBits (v));
  }

  public void writeBytes (byte[] b) throws SQLIException
  {
    writeBytes (b, 0, b.length);
  }

  public void writeBytes (byte[] b, int off, int len) throws SQLIException
  {
    buffer.write (b, off, len);
  }

  public void writeRepeated (byte b, int count) throws SQLIException
  {
    for (int i = 0; i < count; i++)
      buffer.write (b);
  }

  public void writePadding (byte b, int count) throws SQLIException
  {
    writeRepeated (b, count);
  }

  /** A string field: short length and the bytes in the code page; returns the byte length. */
  public int writeString (String s) throws SQLIException
  {
    // The length field counts encoded bytes, not characters, so with a multi-byte code page it can
    // be larger than s.length().
    byte[] b = codePage == null ? s.getBytes (java.nio.charset.StandardCharsets.ISO_8859_1) : codePage.encode (s);
    writeShort (b.length);
    writeBytes (b, 0, b.length);
    return b.length;
  }

  /** A string field followed by a pad byte when its length is odd. */
  public void writePaddedString (String s) throws SQLIException
  {
    // The pad test uses the returned byte length, so "abc" gives 00 03 61 62 63 00. A null string
    // is sent as an empty one, 00 00, with no pad.
    if (writeString (s == null ? "" : s) % 2 == 1)
      writeByte (0);
  }

  /** Sends what was built. */
  public void flush () throws SQLIException
  {
    try
    {
      buffer.writeTo (target);
      target.flush ();
    }
    catch (IOException e)
    {
      throw new SQLIException (-49998, e);
    }
    finally
    {
      // The reset runs even when sending fails, so a failed request is discarded and is not sent
      // again with the next one.
      buffer.reset ();
    }
  }
}
