package com.welrovo.jdbc.mongodb.util;

/**
 * Very common byte encoding into printable hex characters.
 */
public final class HexEncoder {
   private HexEncoder() {
   }

   /** Maps hex digits to ascii characters. */
   public static final char[] HEX_DIGITS;

   static {
      int pos = 0;
      HEX_DIGITS = new char[16];
      // Fills '0' to '9', then 'A' to 'F', so all output is upper-case.
      for (int i = 48; i <= 57; i++) {
         HEX_DIGITS[pos++] = (char) i;
      }
      for (int i = 65; i <= 70; i++) {
         HEX_DIGITS[pos++] = (char) i;
      }
   }

   /**
    * Output a pair of hex digits that represents the specified byte.
    */
   public static String toHex(int c) {
      char[] chars = new char[2];
      // Only the low 8 bits of c are used; for example 0x1AB gives "AB".
      chars[0] = HEX_DIGITS[(c >> 4) & 0xf];
      chars[1] = HEX_DIGITS[(c) & 0xf];
      return String.valueOf(chars);
   }

   /** Encode an entire data block into a character buffer. */
   public static char[] encode(byte[] data, int offset, char[] chars, int coffset, int len) {
      // When chars is null a buffer of coffset + 2*len is allocated. Otherwise the caller's buffer
      // must already hold that many.
      if (chars == null)
         chars = new char[len * 2 + coffset];
      int max = offset + len;
      byte c = 0;
      int pos = coffset;
      for (int i = offset; i < max; i++) {
         c = data[i];
         // The mask removes the sign extension of the shifted byte: (byte)0xF0 >> 4 is -1, and
         // masking turns it into 15, giving 'F'.
         chars[pos++] = HEX_DIGITS[(c >> 4) & 0xf];
         chars[pos++] = HEX_DIGITS[(int) (c) & 0xf];
      }
      return chars;
   }

}
