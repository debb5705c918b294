/*
 * Holds one value with its TypeConstants kind and converts it on demand to the Java type a getter
 * asks for. The first time a getter resolves a stream value, the stream is read fully into bytes
 * or a String, and that buffered form replaces the stream for later calls. Numeric getters go
 * through a BigDecimal, and date and time getters go through a Timestamp. A value that cannot
 * convert raises SQLState 22018, which the given BaseExceptions builds when it is not null.
 */
package com.welrovo.jdbc.informix.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * One value read from the server or given by the application, with its kind (TypeConstants), and
 * its conversions to every Java type JDBC asks for. Conversions go by the Java class of the value
 * held; character data held as bytes (kind CHARACTERSTREAM) is text in ISO-8859-1.
 */
public class ColumnValue
{
  protected int kind;
  protected Object value;

  /**
   * The connection is not consulted, and each call returns a fresh value with kind 0 and no value.
   */
  public static ColumnValue create (BaseConnection connection)
  {
    return new ColumnValue ();
  }

  public void setValue (int kind, Object value)
  {
    this.kind = kind;
    this.value = value;
  }

  public void setObject (int kind, Object value)
  {
    setValue (kind, value);
  }

  public void setString (String v) { setValue (TypeConstants.STRING, v); }
  public void setShort (short v) { setValue (TypeConstants.SHORT, Short.valueOf (v)); }
  public void setInt (int v) { setValue (TypeConstants.INT, Integer.valueOf (v)); }
  public void setLong (long v) { setValue (TypeConstants.LONG, Long.valueOf (v)); }
  public void setFloat (float v) { setValue (TypeConstants.FLOAT, Float.valueOf (v)); }
  public void setDouble (double v) { setValue (TypeConstants.DOUBLE, Double.valueOf (v)); }
  public void setBigDecimal (BigDecimal v) { setValue (TypeConstants.BIGDECIMAL, v); }
  public void setBoolean (boolean v) { setValue (TypeConstants.BOOLEAN, Boolean.valueOf (v)); }
  public void setDate (Date v) { setValue (TypeConstants.DATE, v); }
  /**
   * An IntervalValue is stored under kind TIMESTAMP, and the getters convert it through its
   * DateTimeValue fields.
   */
  public void setInterval (IntervalValue v) { setValue (TypeConstants.TIMESTAMP, v); }

  public int getType ()
  {
    return kind;
  }

  public Object getObject ()
  {
    return value;
  }

  public boolean isNull ()
  {
    return value == null;
  }

  private SQLException conversion (String to, BaseExceptions e)
  {
    // The message names the held value's class, as in "Cannot convert Integer to Timestamp."
    String[] args = {"Cannot convert " + (value == null ? "null" : value.getClass ().getSimpleName ()) + " to " + to + "."};
    return e == null ? new SQLException (args[0], "22018") : e.getExceptionWithArgs (BaseLocalMessages.ERR_CONVERSION, args, "22018");
  }

  private Object resolved (BaseExceptions e) throws SQLException
  {
    try
    {
      // readAllBytes drains the stream, and storing the bytes in its place lets a second getter
      // read them again.
      if (value instanceof InputStream)
      {
        value = ((InputStream) value).readAllBytes ();
      }
      else if (value instanceof Reader)
      {
        StringBuilder sb = new StringBuilder ();
        char[] buf = new char[4096];
        int n;
        Reader r = (Reader) value;
        // Reads 4096 characters at a time until read returns -1, so 10000 characters take three
        // reads of data.
        while ((n = r.read (buf)) >= 0)
          sb.append (buf, 0, n);
        value = sb.toString ();
      }
    }
    catch (IOException ex)
    {
      // 08S01 is the standard SQLState for a communication link failure.
      throw e == null ? new SQLException (ex.getMessage (), "08S01", ex) : e.wrap (ex);
    }
    return value;
  }

  private boolean isText ()
  {
    return kind == TypeConstants.CHARACTERSTREAM || kind == TypeConstants.ASCIISTREAM || kind == TypeConstants.STRING
      || kind == TypeConstants.CLOB;
  }

  public String getString (int maxLength, BaseExceptions e) throws SQLException
  {
    Object v = resolved (e);
    String s;
    // Bytes of a text kind decode as ISO-8859-1 at one character per byte, and other bytes become
    // lowercase hex. toPlainString prints a BigDecimal of 1E+3 as 1000. Clob and Blob values are
    // read whole, with their lengths cast to int.
    if (v == null)
      return null;
    else if (v instanceof byte[])
      s = isText () ? new String ((byte[]) v, StandardCharsets.ISO_8859_1) : hex ((byte[]) v);
    else if (v instanceof BigDecimal)
      s = ((BigDecimal) v).toPlainString ();
    else if (v instanceof Clob)
      s = ((Clob) v).getSubString (1, (int) ((Clob) v).length ());
    else if (v instanceof Blob)
      s = hex (((Blob) v).getBytes (1, (int) ((Blob) v).length ()));
    else if (v instanceof DateTimeValue)
      s = ((DateTimeValue) v).toTimestamp ().toString ();
    else
      s = v.toString ();
    // A maxLength of 0 or below means no limit; with 5, "abcdefgh" becomes "abcde".
    if (maxLength > 0 && s.length () > maxLength)
      s = s.substring (0, maxLength);
    return s;
  }

  private static String hex (byte[] b)
  {
    StringBuilder sb = new StringBuilder (b.length * 2);
    // Each byte gives two digits: -1 gives "ff" and 10 gives "0a". The 0xF masks drop the sign
    // bits.
    for (byte x : b)
      sb.append (Character.forDigit ((x >> 4) & 0xF, 16)).append (Character.forDigit (x & 0xF, 16));
    return sb.toString ();
  }

  private BigDecimal number (String to, BaseExceptions e) throws SQLException
  {
    Object v = resolved (e);
    // Null reads as zero, so the primitive getters return 0 or false for SQL NULL.
    if (v == null)
      return BigDecimal.ZERO;
    if (v instanceof BigDecimal)
      return (BigDecimal) v;
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue () ? BigDecimal.ONE : BigDecimal.ZERO;
    // Float and Double values go through their decimal string, so 0.1f becomes 0.1 rather than the
    // float's binary expansion.
    if (v instanceof Double || v instanceof Float)
      return new BigDecimal (v.toString ());
    if (v instanceof Number)
      return BigDecimal.valueOf (((Number) v).longValue ());
    if (v instanceof String)
    {
      try
      {
        // Text is trimmed first, so " 42 " gives 42. Text that is not a number raises the
        // conversion error, as does any class not handled above.
        return new BigDecimal (((String) v).trim ());
      }
      catch (NumberFormatException ex)
      {
        throw conversion (to, e);
      }
    }
    throw conversion (to, e);
  }

  public boolean getBoolean (BaseExceptions e) throws SQLException
  {
    Object v = resolved (e);
    if (v instanceof Boolean)
      return (Boolean) v;
    if (v instanceof String)
    {
      String s = ((String) v).trim ();
      // Besides true, false, t and f in any case, text is read as a number: "0" is false, "2" is
      // true, and "yes" raises the conversion error.
      if (s.equalsIgnoreCase ("true") || s.equalsIgnoreCase ("t"))
        return true;
      if (s.equalsIgnoreCase ("false") || s.equalsIgnoreCase ("f"))
        return false;
    }
    return number ("boolean", e).signum () != 0;
  }

  /**
   * Narrowing keeps the low bits and drops fractions: 300 gives byte 44, and 3.9 gives int 3.
   */
  public byte getByte (BaseExceptions e) throws SQLException { return number ("byte", e).byteValue (); }
  public short getShort (BaseExceptions e) throws SQLException { return number ("short", e).shortValue (); }
  public int getInt (BaseExceptions e) throws SQLException { return number ("int", e).intValue (); }
  public long getLong (BaseExceptions e) throws SQLException { return number ("long", e).longValue (); }
  public float getFloat (BaseExceptions e) throws SQLException
  {
    Object v = resolved (e);
    // Binary numbers convert directly, without the decimal round trip. The second resolve inside
    // number sees the already buffered value.
    return v instanceof Number && !(v instanceof BigDecimal) ? ((Number) v).floatValue () : number ("float", e).floatValue ();
  }
  public double getDouble (BaseExceptions e) throws SQLException
  {
    Object v = resolved (e);
    return v instanceof Number && !(v instanceof BigDecimal) ? ((Number) v).doubleValue () : number ("double", e).doubleValue ();
  }
  public BigDecimal getBigDecimal (BaseExceptions e) throws SQLException
  {
    // Unlike the primitive getters, SQL NULL stays null here instead of becoming zero.
    return isNull () ? null : number ("BigDecimal", e);
  }

  public Timestamp getTimestamp (BaseExceptions e) throws SQLException
  {
    Object v = resolved (e);
    if (v == null)
      return null;
    if (v instanceof Timestamp)
      return (Timestamp) v;
    if (v instanceof DateTimeValue)
      return ((DateTimeValue) v).toTimestamp ();
    if (v instanceof java.util.Date)
      return new Timestamp (((java.util.Date) v).getTime ());
    if (v instanceof String)
    {
      String s = ((String) v).trim ();
      try
      {
        // Trimmed text of 10 characters is read as yyyy-mm-dd at midnight, and 8 characters as
        // hh:mm:ss with java.sql.Time's date part. Anything else must follow yyyy-mm-dd
        // hh:mm:ss[.f...].
        if (s.length () == 10)
          return new Timestamp (Date.valueOf (s).getTime ());
        if (s.length () == 8)
          return new Timestamp (Time.valueOf (s).getTime ());
        return Timestamp.valueOf (s);
      }
      catch (IllegalArgumentException ex)
      {
        throw conversion ("Timestamp", e);
      }
    }
    throw conversion ("Timestamp", e);
  }

  public Date getDate (BaseExceptions e) throws SQLException
  {
    Object v = resolved (e);
    if (v == null)
      return null;
    if (v instanceof Date)
      return (Date) v;
    // Any other value goes through getTimestamp and keeps only the date, dropping the time of day.
    Timestamp t = getTimestamp (e);
    return Date.valueOf (t.toLocalDateTime ().toLocalDate ());
  }

  public Time getTime (BaseExceptions e) throws SQLException
  {
    Object v = resolved (e);
    if (v == null)
      return null;
    if (v instanceof Time)
      return (Time) v;
    // Time.valueOf(LocalTime) keeps hours, minutes and seconds and drops the nanoseconds.
    Timestamp t = getTimestamp (e);
    return Time.valueOf (t.toLocalDateTime ().toLocalTime ());
  }

  public DateTimeValue getDateTime (BaseExceptions e) throws SQLException
  {
    Object v = resolved (e);
    if (v == null)
      return null;
    if (v instanceof DateTimeValue)
      return (DateTimeValue) v;
    return new DateTimeValue (getTimestamp (e));
  }

  public byte[] getBytes (int maxLength, BaseExceptions e) throws SQLException
  {
    Object v = resolved (e);
    byte[] b;
    if (v == null)
      return null;
    // Strings encode as ISO-8859-1 and Clobs go through getString(-1, e), both uncut until the
    // maxLength step below. Numbers and dates raise the conversion error. With maxLength 4, six
    // bytes come back as the first four.
    if (v instanceof byte[])
      b = (byte[]) v;
    else if (v instanceof Blob)
      b = ((Blob) v).getBytes (1, (int) ((Blob) v).length ());
    else if (v instanceof String)
      b = ((String) v).getBytes (StandardCharsets.ISO_8859_1);
    else if (v instanceof Clob)
      b = getString (-1, e).getBytes (StandardCharsets.ISO_8859_1);
    else
      throw conversion ("byte[]", e);
    if (maxLength > 0 && b.length > maxLength)
      b = java.util.Arrays.copyOf (b, maxLength);
    return b;
  }

  public LengthInputStream getBinaryStream (int maxLength, BaseConnection connection, BaseExceptions e) throws SQLException
  {
    // These checks look at the raw held value before any resolve, so a LengthInputStream comes
    // back unread and not cut to maxLength, as does a Blob's stream. Once another getter has
    // buffered the value, the byte path below is used instead.
    if (value instanceof LengthInputStream)
      return (LengthInputStream) value;
    if (value instanceof Blob)
      return new LengthInputStream (((Blob) value).getBinaryStream (), ((Blob) value).length ());
    byte[] b = getBytes (maxLength, e);
    return b == null ? null : new LengthInputStream (new ByteArrayInputStream (b), b.length);
  }

  public LengthInputStream getAsciiStream (int maxLength, BaseConnection connection, BaseExceptions e) throws SQLException
  {
    if (value instanceof LengthInputStream)
      return (LengthInputStream) value;
    String s = getString (maxLength, e);
    if (s == null)
      return null;
    // The stream's length is the byte count of the ISO-8859-1 text.
    byte[] b = s.getBytes (StandardCharsets.ISO_8859_1);
    return new LengthInputStream (new ByteArrayInputStream (b), b.length);
  }

  public LengthReader getCharacterStream (int maxLength, BaseConnection connection, BaseExceptions e) throws SQLException
  {
    if (value instanceof LengthReader)
      return (LengthReader) value;
    String s = getString (maxLength, e);
    return s == null ? null : new LengthReader (new StringReader (s), s.length ());
  }

  /** The value as the Java object JDBC getObject returns. */
  public Object getJavaObject (BaseExceptions e) throws SQLException
  {
    Object v = resolved (e);
    // Text kinds held as bytes come back as a String, and a DateTimeValue comes back as a
    // Timestamp. Everything else, including buffered stream bytes, comes back as held.
    if (v instanceof byte[] && isText ())
      return getString (-1, e);
    if (v instanceof DateTimeValue)
      return ((DateTimeValue) v).toTimestamp ();
    return v;
  }
}
