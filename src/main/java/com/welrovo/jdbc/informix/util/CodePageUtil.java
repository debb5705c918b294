/*
 * Maps the server's code page name to a Java Charset once, then uses that charset for every
 * conversion between text and bytes. getConverter and toCharset pick the charset, and the encode
 * and decode methods apply it. The stream helpers copy a given count of characters or bytes to an
 * output stream, or read an input stream to its end. The chosen charset never changes, so all
 * conversions through one instance agree.
 */
package com.welrovo.jdbc.informix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Converts between Java text and the bytes of the database's code page. The code page is given as
 * the server names it (the number after the locale, e.g. 819 for ISO-8859-1, 57372 for UTF-8) or
 * as a Java charset name.
 */
public class CodePageUtil
{
  private final Charset charset;

  public CodePageUtil (Charset charset)
  {
    this.charset = charset;
  }

  public static CodePageUtil getConverter (String codePage, String clientEncoding)
  {
    return new CodePageUtil (toCharset (codePage, clientEncoding));
  }

  /**
   * Only the part after the last dot counts, so "en_us.819" resolves like "819". A name that is
   * neither listed below nor a Java charset name falls through to the client encoding, and if that
   * is empty or unknown, to ISO-8859-1.
   */
  static Charset toCharset (String codePage, String clientEncoding)
  {
    String cp = codePage == null ? "" : codePage.trim ();
    int dot = cp.lastIndexOf ('.');
    if (dot >= 0)
      cp = cp.substring (dot + 1);
    switch (cp.toLowerCase ())
    {
      case "819":
      case "8859-1":
        return StandardCharsets.ISO_8859_1;
      case "57372":
      case "utf8":
        return StandardCharsets.UTF_8;
      case "ascii":
        return StandardCharsets.US_ASCII;
      case "1252":
        return Charset.forName ("windows-1252");
      // An empty or null code page skips the lookup and goes straight to the client encoding.
      case "":
        break;
      default:
        try
        {
          return Charset.forName (cp);
        }
        catch (Exception e)
        {
          // not a Java name either: fall back below
        }
    }
    try
    {
      if (clientEncoding != null && clientEncoding.length () > 0)
        return Charset.forName (clientEncoding);
    }
    catch (Exception e)
    {
      // unknown client encoding
    }
    return StandardCharsets.ISO_8859_1;
  }

  public Charset getCharset ()
  {
    return charset;
  }

  public boolean isFixedWidth ()
  {
    // Only single-byte charsets pass this test; UTF-8 reports up to 3 bytes per character and
    // fails it.
    return charset.newEncoder ().maxBytesPerChar () <= 1.0f;
  }

  public int getBytesPerChar ()
  {
    // Rounds the encoder's worst case up to whole bytes, so UTF-8 gives 3 and ISO-8859-1 gives 1.
    return (int) Math.ceil (charset.newEncoder ().maxBytesPerChar ());
  }

  public String decode (byte[] buf, int offset, int len)
  {
    return new String (buf, offset, len, charset);
  }

  public byte[] encode (String s)
  {
    return s.getBytes (charset);
  }

  /** Writes count characters of the reader in this code page. */
  public void writeCharacters (Reader reader, int count, OutputStream out) throws IOException
  {
    // The buffer has one more slot than a read asks for, so a high surrogate carried into buf[0]
    // still leaves room for a full read after it.
    char[] buf = new char[Math.max (1, Math.min (count, 8192)) + 1];
    int left = count;
    int carry = 0;
    while (left > 0)
    {
      int n = reader.read (buf, carry, Math.min (left, buf.length - 1));
      if (n < 0)
        break;
      left -= n;
      int end = carry + n;
      // A high surrogate at the end of a chunk is held back and encoded with its low half on the
      // next pass, because encoding it alone would not give the pair's bytes. With 8192 characters
      // read ending in a high surrogate, 8191 are written and one is carried.
      carry = (left > 0 && Character.isHighSurrogate (buf[end - 1])) ? 1 : 0;
      out.write (new String (buf, 0, end - carry).getBytes (charset));
      if (carry == 1)
        buf[0] = buf[end - 1];
    }
    // The reader ended before the low half arrived, so the held-back character is encoded by
    // itself.
    if (carry == 1)
      out.write (new String (buf, 0, 1).getBytes (charset));
  }

  /** Copies count bytes of ASCII text. */
  public void writeAsciiStream (InputStream in, int count, OutputStream out) throws IOException
  {
    byte[] buf = new byte[8192];
    int left = count;
    while (left > 0)
    {
      // Stops early if the stream ends, so fewer than count bytes may be written.
      int n = in.read (buf, 0, Math.min (left, buf.length));
      if (n < 0)
        break;
      out.write (buf, 0, n);
      left -= n;
    }
  }

  public byte[] readAsBytes (InputStream in) throws SQLIException
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream ();
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read (buf)) >= 0)
        out.write (buf, 0, n);
      return out.toByteArray ();
    }
    catch (IOException e)
    {
      throw new SQLIException (-49998, e);
    }
  }

  public String readAsString (InputStream in) throws SQLIException
  {
    return new String (readAsBytes (in), charset);
  }
}
