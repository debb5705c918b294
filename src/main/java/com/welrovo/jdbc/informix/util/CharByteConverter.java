package com.welrovo.jdbc.informix.util;

/**
 * One byte per character, as the server keeps CLOB data in a single-byte code page.
 */
public final class CharByteConverter
{
  private CharByteConverter ()
  {
  }

  public static void toChars (byte[] b, int bOff, char[] c, int cOff, int len)
  {
    for (int i = 0; i < len; i++)
      c[cOff + i] = (char) (b[bOff + i] & 0xFF);
  }

  public static void toBytes (char[] c, int cOff, byte[] b, int bOff, int len)
  {
    for (int i = 0; i < len; i++)
      b[bOff + i] = (byte) c[cOff + i];
  }
}
