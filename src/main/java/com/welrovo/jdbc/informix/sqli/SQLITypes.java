package com.welrovo.jdbc.informix.sqli;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * The message codes of the SQLI protocol as this driver speaks it, and the value codecs that the
 * reply data needs (decimal, date).
 *
 * A request is a sequence of messages, each a short code and its fields, ended by SQ_EOT; the
 * server answers with reply messages, also ended by SQ_EOT. Strings are a short length and the
 * bytes in the database code page, with a pad byte when the length is odd.
 */
public final class SQLITypes
{
  /**
   * Codes are sent and read as shorts. A reply tag other than the expected one fails in
   * SQLIResponse.
   */
  public static final int SQ_COMMAND = 1;     // string sql                    -> SQ_DONE
  public static final int SQ_PREPARE = 2;     // short inputs, int id, string  -> SQ_DESCRIBE
  public static final int SQ_ID = 4;          // int statement id (selects the statement)
  public static final int SQ_BIND = 5;        // the parameter values
  public static final int SQ_OPEN = 6;        // opens the cursor of the statement
  public static final int SQ_EXECUTE = 7;     // runs the statement             -> SQ_DONE
  public static final int SQ_DESCRIBE = 8;    // short type, int id, short n, n columns
  public static final int SQ_NFETCH = 9;      // int rows                      -> SQ_TUPLE..., SQ_DONE
  public static final int SQ_CLOSE = 10;      // closes the cursor
  public static final int SQ_RELEASE = 11;    // frees the statement
  public static final int SQ_EOT = 12;        // end of a request or a reply
  public static final int SQ_ERR = 13;        // short sqlcode, short isam, int offset, string
  public static final int SQ_TUPLE = 14;      // int length, the row, pad
  public static final int SQ_DONE = 15;       // int rows, short end of data
  public static final int SQ_COMMIT = 19;
  public static final int SQ_ROLLBACK = 20;
  public static final int SQ_BEGIN = 35;
  public static final int SQ_FETCHBLOB = 38;  // 56-byte descriptor            -> SQ_BLOB chunks
  public static final int SQ_BLOB = 39;       // short length, bytes, pad; length 0 ends
  public static final int SQ_BBIND = 41;      // the TEXT/BYTE data of the parameters
  public static final int SQ_EXIT = 56;
  public static final int SQ_LODATA = 97;     // smart LOB operation (LobProtocol)
  public static final int SQ_GETROUTINE = 101; // string routine signature     -> SQ_FPROUTINE
  public static final int SQ_EXFPROUTINE = 102; // int handle, short inputs, short flag
  public static final int SQ_FPROUTINE = 103; // int handle, short values, short parameter
  public static final int SQ_RETTYPE = 104;   // asks for the return values of a routine
  public static final int SQ_LOGIN = 110;     // the login request (SQLIHandshake)
  public static final int SQ_LOGINOK = 111;   // the server's answer to it
  public static final int SQ_XASTATE = 73;    // short status, (recover) the xids

  /** Size of the descriptor of a TEXT or BYTE value and of a smart LOB locator. */
  public static final int BLOB_DESCRIPTOR_SIZE = 56;
  public static final int LOB_LOCATOR_SIZE = 72;

  /** Days from the server's day 0 (1899-12-31) to 1970-01-01. */
  public static final int DATE_OFFSET = 25568;

  /**
   * Day 1 is 1900-01-01. DATE_OFFSET days after DAY_ZERO is 1970-01-01.
   */
  private static final LocalDate DAY_ZERO = LocalDate.of (1899, 12, 31);

  private SQLITypes ()
  {
  }

  /** Packs a length and a qualifier (or a precision and a scale) into one short. */
  public static int PREC_MAKE (int length, int qualifier)
  {
    // The length goes to the high byte and the qualifier to the low byte. The qualifier is not
    // masked, so it must fit in 8 bits or it overlaps the length. Example: PREC_MAKE (16, 2) =
    // 0x1002 = 4098.
    return (length << 8) | qualifier;
  }

  public static java.sql.Date toDate (int days)
  {
    // toDate (0) is 1899-12-31 and toDate (DATE_OFFSET) is 1970-01-01. Negative days give earlier
    // dates.
    return java.sql.Date.valueOf (DAY_ZERO.plusDays (days));
  }

  /**
   * Decodes a decimal: the first byte holds the sign (high bit set: positive) and the base-100
   * exponent biased by 64 (complemented when negative), the others base-100 digits (complemented
   * to 99 when negative). scale &lt; 0 or 255 keeps the scale the digits give.
   */
  public static BigDecimal decodeDecimal (byte[] b, int scale)
  {
    int expByte = b[0] & 0xFF;
    int sign = (expByte & 0x80) == 0 ? -1 : 1;
    // The low seven bits carry the exponent, biased by 64.
    int exponent = expByte & 0x7F;
    if (sign < 0)
      exponent ^= 0x7F;
    exponent -= 64;
    StringBuilder digits = new StringBuilder ();
    for (int i = 1; i < b.length; i++)
    {
      int d = b[i] & 0xFF;
      if (sign < 0)
        d = 99 - d;
      digits.append (d / 10).append (d % 10);
    }
    // A value of only the exponent byte, with no digit bytes, is zero.
    if (digits.length () == 0)
      return BigDecimal.ZERO;
    BigDecimal v = new BigDecimal (digits.toString ());
    // Taking 99 minus each digit and then adding one undoes a base-100 complement of the whole
    // digit string.
    if (sign < 0)
      v = v.add (BigDecimal.ONE).negate ();
    // Each byte adds two decimal digits, and the exponent counts base-100 digits before the point.
    // Example: {0xC1, 12, 34} is positive with exponent 65 - 64 = 1, digits "1234", shifted left
    // (2 - 1) * 2 = 2 places, giving 12.34.
    v = v.movePointLeft ((b.length - 1 - exponent) * 2);
    // A given scale rounds HALF_UP. 255 is treated like a negative scale.
    if (scale >= 0 && scale != 255)
      return v.setScale (scale, java.math.RoundingMode.HALF_UP);
    v = v.stripTrailingZeros ();
    // stripTrailingZeros can leave a negative scale (100 becomes 1E+2). setScale (0) turns it back
    // into 100.
    return v.scale () < 0 ? v.setScale (0) : v;
  }
}
