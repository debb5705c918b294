package com.welrovo.jdbc.mongodb.util;

/**
 * This class represents a fixed point number that has conversion function for
 * little-and-big-endian representation.
 */

public class FixedPointNumber {
  static String footprint = "$Revision$";
  /**
   * This attribute represents the wrapped number as a long value.
   */
  long mValue;

  /**
   * This attribute represents the scaling count for the long value above.
   */
  int scale;

  /**
   * Builds a fixed point number value, from a primitive type.
   * @param fx long value to copied into the new fixed number.
   * @param sc scaling to the new fixed point number.
   */
  public FixedPointNumber(long fx, int sc) {
    mValue = fx;
    scale = sc;
  }

  /**
   * Builds a fixed point number from two 32-bit halves.
   *
   * @param hiInt
   *          upper 32 bits of the value
   * @param loInt
   *          lower 32 bits of the value
   * @param sc
   *          the scaling definition
   */
  public FixedPointNumber(int hiInt, int loInt, int sc) {
    // The low half is masked to 32 bits so that sign extension of a negative loInt does not
    // overwrite the high half; for example hiInt 1 and loInt -1 give 0x1FFFFFFFF.
    mValue = ((long) hiInt << 32) | ((long) loInt & 0xFFFFFFFFL);
    scale = sc;
  }

  /**
   * Builds a fixed point number from little-endian magnitude bytes and a
   * separate sign.
   * @param bd binary data stored in a byte array (where the first byte is
   * the 0-th element.
   * @param sc scaling to the new fixed point number.
   * @param sign the sign bit (positive if >= zero, or negative otherwise!)
   */
  public FixedPointNumber(byte[] bd, int sign, int sc) {
    setFromBytes(bd, sign, sc);
  }

  /**
   * Builds a fixed point number from a signed little-endian binary representation.
   * @param bd data to be converted.
   * @param sc scaling applied to this value.
   */
  public FixedPointNumber(byte[] bd, int sc) {
    loadFromBytes(bd, sc);
  }

  /**
   * Converts binary data stored in a byte array that keeps an unsigned
   * little-endian magnitude. Only the first 8 bytes are used; an empty array
   * gives zero.
   * @param bd      binary data stored in a byte array (where the first byte is
   *                the 0-th element.
   * @param sign    the sign bit (positive if >= zero, negative otherwise).
   * @param sc      scaling to the new fixed point number.
   */
  public void setFromBytes(byte[] bd, int sign, int sc) {
    int n = bd.length;
    if (n >= 8) {
      // Every byte is masked, so the result is an unsigned magnitude; bytes past index 7 are
      // ignored, and 8 bytes with the top bit set give a negative long before the sign is applied.
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16) & 0x00FF0000) | (((long) bd[3] << 24) & 0x00FF000000L)
          | (((long) bd[4] << 32) & 0x00FF00000000L)
          | (((long) bd[5] << 40) & 0x00FF0000000000L)
          | (((long) bd[6] << 48) & 0x00FF000000000000L)
          | (((long) bd[7] << 56) & 0xFF00000000000000L);
    } else if (n == 7) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16) & 0x00FF0000) | (((long) bd[3] << 24) & 0x00FF000000L)
          | (((long) bd[4] << 32) & 0x00FF00000000L)
          | (((long) bd[5] << 40) & 0x00FF0000000000L)
          | (((long) bd[6] << 48) & 0x00FF000000000000L);
    } else if (n == 6) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16) & 0x00FF0000) | (((long) bd[3] << 24) & 0x00FF000000L)
          | (((long) bd[4] << 32) & 0x00FF00000000L)
          | (((long) bd[5] << 40) & 0x00FF0000000000L);
    } else if (n == 5) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16) & 0x00FF0000) | (((long) bd[3] << 24) & 0x00FF000000L)
          | (((long) bd[4] << 32) & 0x00FF00000000L);
    } else if (n == 4) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16) & 0x00FF0000) | (((long) bd[3] << 24) & 0x00FF000000L);
    } else if (n == 3) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16) & 0x00FF0000);
    } else if (n == 2) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00);
    } else if (n == 1) {
      mValue = (((long) bd[0]) & 0x00FF);
    } else {
      mValue = 0x0000000000000000L;
    }
    // The sign is applied after assembly; for example bytes {0x10, 0x27} with a negative sign give
    // -10000.
    if (sign < 0){
      mValue = -mValue;
    }
    scale = sc;
  }

  /**
   * Converts binary data stored in a byte array that keeps a signed
   * little-endian value; the last used byte carries the sign. Only the first
   * 8 bytes are used; an empty array gives zero.
   * @param bd  binary data stored in a byte array (where the first byte is the 0-th element.
   * @param sc  scaling to the new fixed point number.
   */
  private void loadFromBytes(byte[] bd, int sc) {
    int n = bd.length;
    if (n >= 8) {
      // Unlike setFromBytes, the highest byte used is left unmasked so its sign extends through
      // the long; for example {0xFF, 0xFF} gives -1.
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16) & 0x00FF0000) | (((long) bd[3] << 24) & 0x00FF000000L)
          | (((long) bd[4] << 32) & 0x00FF00000000L)
          | (((long) bd[5] << 40) & 0x00FF0000000000L)
          | (((long) bd[6] << 48) & 0x00FF000000000000L) | (((long) bd[7] << 56) & 0xFF00000000000000L);
    } else if (n == 7) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16) & 0x00FF0000) | (((long) bd[3] << 24) & 0x00FF000000L)
          | (((long) bd[4] << 32) & 0x00FF00000000L)
          | (((long) bd[5] << 40) & 0x00FF0000000000L) | (((long) bd[6] << 48));
    } else if (n == 6) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16) & 0x00FF0000) | (((long) bd[3] << 24) & 0x00FF000000L)
          | (((long) bd[4] << 32) & 0x00FF00000000L)
          | (((long) bd[5] << 40));
    } else if (n == 5) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16) & 0x00FF0000) | (((long) bd[3] << 24) & 0x00FF000000L)
          | (((long) bd[4] << 32));
    } else if (n == 4) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16) & 0x00FF0000) | (((long) bd[3] << 24));
    } else if (n == 3) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8) & 0x00FF00)
          | (((long) bd[2] << 16));
    } else if (n == 2) {
      mValue = (((long) bd[0]) & 0x00FF) | (((long) bd[1] << 8));
    } else if (n == 1) {
      mValue = ((long) bd[0]);
    } else {
      mValue = 0x0000000000000000L;
    }
    scale = sc;
  }
  
  /**
   * Sets the value of an existing FixedPointNumber from magnitude bytes and a sign.
   *
   * @param bd data to be converted.
   * @param sc scaling applied to this value.
   * @param sign the sign bit (positive if >= zero, or negative otherwise!)
   */
  public void assignFromBytes(byte[] bd, int sign, int sc) {
    setFromBytes(bd, sign, sc);
  }

  /**
   * Sets the value of an existing FixedPointNumber from signed bytes.
   *
   * @param bd data to be converted.
   * @param sc scaling applied to this value.
   */
  public void assignFromBytesNoScale(byte[] bd, int sc) {
    loadFromBytes(bd, sc);
  }  

  /**
   * Converts the raw representation of fixed-point number to a double value.
   *
   * @return double representation for the given scaled integer.
   */
  public double doubleValue() {
    // Scale must lie between 0 and 20; any other value throws ArrayIndexOutOfBoundsException.
    return mValue / POWERS_OF_TEN_DOUBLE[scale];
  }
  
  /**
   * Converts this fixed-point number to a long value.
   *
   * @return long representation for the given scaled integer.
   */
  public long longValue() {
    // Scales above 18 return 0, because 10^19 does not fit in a long; a negative scale throws
    // ArrayIndexOutOfBoundsException.
    if (scale > 18){ return 0L; }
    // Integer division truncates toward zero, so 12345 at scale 2 gives 123 and -12345 gives -123.
    return mValue / POWERS_OF_TEN_LONG[scale];
  }
  
  /**
   * Generates a string representation for the given fixed-point.
   *
   * @return string representation for the given scaled integer.
   */
  public String toString() {
    int bodyLength;
    final StringBuilder result = new StringBuilder(24);

    result.append(mValue);
    if (scale > 0) {
      // bodyLength counts the digits missing before the decimal point; the minus sign is not a
      // digit, so it is added back for negative values.
      bodyLength = scale - result.length();
      if (mValue < 0L){
        bodyLength++;
      }
      // Leading zeros are padded so that at least one digit comes before the point; for example 5
      // at scale 3 becomes "0005" and then "0.005", and -5 becomes "-0.005".
      if (bodyLength >= 0) {
        if (mValue >= 0L) {
          // Padding is limited to ZERO_CHARS, which holds 20 zeros, so a scale large enough to
          // need more than 20 zeros throws.
          result.insert(0, ZERO_CHARS, 0, bodyLength + 1);
        } else {
          result.insert(1, ZERO_CHARS, 0, bodyLength + 1);
        }
      }
      // A negative scale is not handled and prints only the raw digits.
      result.insert(result.length() - scale, '.');
    }
    return result.toString();
  }

  /**
   * Generates a byte representation for the given fixed-point presented in the big-endian format.
   *
   * @return an array of bytes.
   */
  public byte[] toByteArray() {
    // The bytes are written big-endian, which is the reverse of the little-endian order read by
    // the byte-array constructors.
    final byte[] buf = new byte[8];
    long temp = mValue;
    buf[7] = (byte) temp; temp = temp>>8;
    buf[6] = (byte) temp; temp = temp>>8;
    buf[5] = (byte) temp; temp = temp>>8;
    buf[4] = (byte) temp; temp = temp>>8;
    buf[3] = (byte) temp; temp = temp>>8;
    buf[2] = (byte) temp; temp = temp>>8;
    buf[1] = (byte) temp; temp = temp>>8;
    buf[0] = (byte) temp;
    return buf;
  }

  /**
   * Generates a byte representation for the given fixed-point presented in the big-endian format.
   *
   * @param buf an array of bytes.
   * @return an array of bytes.
   */
  public byte[] toByteArrayInto(byte[] buf) {
    // The caller's buffer must hold at least 8 bytes; the same buffer is returned.
    long temp = mValue;
    buf[7] = (byte) temp; temp = temp>>8;
    buf[6] = (byte) temp; temp = temp>>8;
    buf[5] = (byte) temp; temp = temp>>8;
    buf[4] = (byte) temp; temp = temp>>8;
    buf[3] = (byte) temp; temp = temp>>8;
    buf[2] = (byte) temp; temp = temp>>8;
    buf[1] = (byte) temp; temp = temp>>8;
    buf[0] = (byte) temp;
    return buf;
  }
  
  /**
   * Gets the scaling information.
   *
   * @return scaling information.
   */
  public int getScale() {
    return scale;
  }

  /**
   * Gets the long value representation.
   *
   * @return the long value representation.
   */
  public long getUnscaledValue() {
    return mValue;
  }

  private char hexDigit(int hd) {
    switch (hd) {
      case 0:
        return '0';
      case 1:
        return '1';
      case 2:
        return '2';
      case 3:
        return '3';
      case 4:
        return '4';
      case 5:
        return '5';
      case 6:
        return '6';
      case 7:
        return '7';
      case 8:
        return '8';
      case 9:
        return '9';
      case 10:
        return 'a';
      case 11:
        return 'b';
      case 12:
        return 'c';
      case 13:
        return 'd';
      case 14:
        return 'e';
      case 15:
        return 'f';
      default:
        return '?';
    }
  }

  private String toHexByte(byte b) {
    char[] bb = new char[2];
    bb[0] = hexDigit((b & 0xf0)>>4);
    bb[1] = hexDigit((b & 0xf));
    return new String(bb);
  }

  /**
   * Each byte of v is written from the right end, so the result is 16 lowercase hex digits with
   * the most significant digit first.
   */
  private String toHexString(long v) {
    char[] bb = new char[16];
    long x = v;
    long y = 0x00000000000000FFL;
    for (int i=0; i<8; i++) {
      String hb = toHexByte((byte) (x&y));
      x = x>>8;
      bb[15-(i<<1)-1] = hb.charAt(0);
      bb[15-(i<<1)] = hb.charAt(1);
    }
    return new String(bb);
  }

  private final static char[] ZERO_CHARS = {
    '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
    '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
  
  /**
   * The table covers scales 0 through 20; the last two entries are written as doubles because they
   * exceed the long range.
   */
  private final static double[] POWERS_OF_TEN_DOUBLE = {
    1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000,
    10000000000l, 100000000000l, 1000000000000L, 10000000000000L, 100000000000000L,
    1000000000000000L, 10000000000000000L, 100000000000000000L, 1000000000000000000L,
    10000000000000000000D, 1E20};

  /**
   * The table stops at 10^18, the largest power of ten that fits in a long, which is why longValue
   * rejects scales above 18.
   */
  private final static long[] POWERS_OF_TEN_LONG = {
    1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000,
    10000000000l, 100000000000l, 1000000000000L, 10000000000000L, 100000000000000L,
    1000000000000000L, 10000000000000000L, 100000000000000000L, 1000000000000000000L};

  private final static boolean DEBUG = false;

}
