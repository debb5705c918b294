/*
 * Serves rows already held in memory as a read-only JDBC result set. Each row is an array of
 * column texts, null for SQL NULL; a zero-based cursor starts before the first row, and every
 * getter goes through value(), which checks the open flag, the cursor and the column index and
 * records wasNull. Typed getters convert the text on each read: numbers through BigDecimal,
 * temporal values through the TIMESTAMP formatter and binary columns from hex, while getObject
 * picks among them by the column's jdbcType. Moving backward or to a chosen row needs a type other
 * than forward only, taken from the statement; label reads resolve through findColumn, and updates
 * and unmapped types throw through notSupported.
 */
package com.welrovo.jdbc.postgresql.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * A read-only result set over rows held in memory; each value is the server's text form, or
 * null for SQL NULL, and is converted when read.
 */
public class BaseResultSet implements ResultSet
{
  /**
   * Accepts a date and a time separated by an optional space and an optional 'T', with optional
   * seconds, zero to nine fraction digits and an optional offset written as +HH:mm, +HH or Z.
   * Hours and minutes are required, so text holding only a date does not match; callers test for a
   * length of 10 first.
   */
  private static final DateTimeFormatter TIMESTAMP = new DateTimeFormatterBuilder()
      .appendPattern("yyyy-MM-dd[ ]['T']HH:mm[:ss]")
      .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
      .optionalStart().appendOffset("+HH:mm", "Z").optionalEnd()
      .optionalStart().appendOffset("+HH", "Z").optionalEnd()
      .toFormatter();

  protected final BaseStatement statement;
  protected final BaseColumn[] columns;
  /**
   * One array per row, one text per column in column order; the list is only read here.
   */
  protected final List<String[]> rows;
  protected final BaseExceptions exceptions;
  /**
   * Zero-based cursor: -1 before the first row, rows.size() after the last.
   */
  protected int row = -1;
  protected boolean closed;
  /**
   * Set by each value() call, so it describes the most recent read.
   */
  protected boolean wasNull;
  /**
   * Replaced in the constructor by the statement's resultSetType when there is a statement.
   */
  protected int type = ResultSet.TYPE_FORWARD_ONLY;
  /**
   * Stored and returned only; the rows are all in memory already.
   */
  protected int fetchSize;
  protected SQLWarning warnings;

  /**
   * The columns and rows are kept as given, not copied, so later changes by the caller show
   * through.
   */
  public BaseResultSet(BaseStatement statement, BaseColumn[] columns, List<String[]> rows,
      BaseExceptions exceptions)
  {
    this.statement = statement;
    this.columns = columns;
    this.rows = rows;
    this.exceptions = exceptions;
    // Without a statement the set stays forward only and next() applies no row limit.
    if (statement != null) type = statement.resultSetType;
  }

  public BaseColumn[] getColumns()
  {
    return columns;
  }

  /**
   * Counts every held row, whatever maxRows or the cursor say.
   */
  public int getRowCount()
  {
    return rows.size();
  }

  protected SQLException error(String message, String state)
  {
    // Builds the exception from a plain message and SQLState, with vendor code 0.
    return exceptions.newExceptionFromMessage(message, state, 0, null);
  }

  protected void checkOpen() throws SQLException
  {
    if (closed) throw error("The result set is closed.", "HY010");
  }

  protected void checkScrollable() throws SQLException
  {
    checkOpen();
    // Every positioning method except next() calls this, so a forward-only set refuses them with
    // HY106.
    if (type == ResultSet.TYPE_FORWARD_ONLY)
    {
      throw error("The result set is forward only.", "HY106");
    }
  }

  protected SQLException notSupported(String what)
  {
    // Message 6003 with the method name as its argument, SQLState HYC00.
    return exceptions.newExceptionWithTaggedMessage(6003, new String[] {what}, "HYC00", what);
  }

  /** The text of a column of the current row; sets wasNull. */
  protected String value(int column) throws SQLException
  {
    checkOpen();
    // Before the first row or after the last there is no current row: SQLState 24000.
    if (row < 0 || row >= rows.size())
    {
      throw error("The cursor is not on a row.", "24000");
    }
    // Columns are numbered from 1 and map to array index column - 1.
    if (column < 1 || column > columns.length)
    {
      throw error("Column index " + column + " is out of range 1.." + columns.length + ".", "07009");
    }
    String v = rows.get(row)[column - 1];
    wasNull = v == null;
    return v;
  }

  private SQLException conversion(String v, String target, Exception cause)
  {
    // SQLState 22018; the cause, when given, is kept for the caller.
    SQLException e = error("Cannot convert \"" + v + "\" to " + target + ".", "22018");
    if (cause != null) e.initCause(cause);
    return e;
  }

  private static boolean isBinary(int jdbcType)
  {
    // Only for these types is "\x" hex text decoded by getBytes.
    return jdbcType == Types.BINARY || jdbcType == Types.VARBINARY || jdbcType == Types.LONGVARBINARY;
  }

  @Override
  public boolean next() throws SQLException
  {
    checkOpen();
    // The index stops at rows.size(), so calls after the end keep returning false without moving
    // further.
    if (row < rows.size()) row++;
    int max = statement == null ? 0 : statement.maxRows;
    // With maxRows 2 over five rows, the third call moves the index to 2, which reaches the limit,
    // so the cursor is put after the last row at index 5 and isAfterLast then reports true.
    if (max > 0 && row >= max)
    {
      row = Math.max(row, rows.size());
      return false;
    }
    return row < rows.size();
  }

  @Override
  public void close() throws SQLException
  {
    // Only sets the flag; later calls that go through checkOpen fail with HY010.
    closed = true;
  }

  @Override
  public boolean wasNull() throws SQLException
  {
    return wasNull;
  }

  @Override
  public String getString(int column) throws SQLException
  {
    // The text as the server sent it, without conversion; null for SQL NULL.
    return value(column);
  }

  @Override
  public boolean getBoolean(int column) throws SQLException
  {
    String v = value(column);
    // SQL NULL reads as false; wasNull tells the two apart.
    if (v == null) return false;
    // Case and surrounding spaces are ignored; any other text, "2" for instance, is a conversion
    // error.
    switch (v.trim().toLowerCase())
    {
      case "t": case "true": case "1": case "y": case "yes": case "on": return true;
      case "f": case "false": case "0": case "n": case "no": case "off": return false;
      default: throw conversion(v, "boolean", null);
    }
  }

  private BigDecimal number(int column, String target) throws SQLException
  {
    String v = value(column);
    // SQL NULL gives null here; integral and floating turn it into 0.
    if (v == null) return null;
    String t = v.trim();
    // Boolean columns hold words such as "t" or "f", which BigDecimal cannot parse, so numeric
    // getters read them as 1 or 0.
    if (columns[column - 1].jdbcType == Types.BIT || columns[column - 1].jdbcType == Types.BOOLEAN)
    {
      return getBoolean(column) ? BigDecimal.ONE : BigDecimal.ZERO;
    }
    try
    {
      // Accepts plain and exponent forms such as "12.50", "-3" or "1E+3".
      return new BigDecimal(t);
    }
    catch (NumberFormatException e)
    {
      throw conversion(v, target, e);
    }
  }

  private long integral(int column, String target, long min, long max) throws SQLException
  {
    BigDecimal d = number(column, target);
    // SQL NULL reads as 0.
    if (d == null) return 0;
    try
    {
      // The fraction is cut toward zero, "-7.9" giving -7; longValueExact throws for values beyond
      // long, and the bounds check then rejects, for example, "300" in getByte.
      long l = d.setScale(0, RoundingMode.DOWN).longValueExact();
      if (l < min || l > max) throw conversion(d.toString(), target, null);
      return l;
    }
    catch (ArithmeticException e)
    {
      throw conversion(d.toString(), target, e);
    }
  }

  @Override
  public byte getByte(int column) throws SQLException
  {
    // integral has already checked the range, so the cast keeps the value.
    return (byte) integral(column, "byte", Byte.MIN_VALUE, Byte.MAX_VALUE);
  }

  @Override
  public short getShort(int column) throws SQLException
  {
    return (short) integral(column, "short", Short.MIN_VALUE, Short.MAX_VALUE);
  }

  @Override
  public int getInt(int column) throws SQLException
  {
    return (int) integral(column, "int", Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  @Override
  public long getLong(int column) throws SQLException
  {
    return integral(column, "long", Long.MIN_VALUE, Long.MAX_VALUE);
  }

  private double floating(int column, String target) throws SQLException
  {
    String v = value(column);
    // SQL NULL reads as 0.0.
    if (v == null) return 0;
    try
    {
      // The special values are matched exactly, after trimming, because BigDecimal rejects them.
      switch (v.trim())
      {
        case "NaN": return Double.NaN;
        case "Infinity": return Double.POSITIVE_INFINITY;
        case "-Infinity": return Double.NEGATIVE_INFINITY;
        // Goes through number, so a boolean column reads as 1.0 or 0.0.
        default: return number(column, target).doubleValue();
      }
    }
    catch (NumberFormatException e)
    {
      throw conversion(v, target, e);
    }
  }

  @Override
  public float getFloat(int column) throws SQLException
  {
    return (float) floating(column, "float");
  }

  @Override
  public double getDouble(int column) throws SQLException
  {
    return floating(column, "double");
  }

  @Override
  @Deprecated
  public BigDecimal getBigDecimal(int column, int scale) throws SQLException
  {
    BigDecimal d = getBigDecimal(column);
    // Rounds half up: "2.345" with scale 2 gives 2.35.
    return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
  }

  @Override
  public BigDecimal getBigDecimal(int column) throws SQLException
  {
    return number(column, "BigDecimal");
  }

  @Override
  public byte[] getBytes(int column) throws SQLException
  {
    String v = value(column);
    if (v == null) return null;
    // Only binary-typed columns in the "\x" form are decoded, two hex digits per byte after the
    // prefix, so "\x414a" gives the bytes 0x41 and 0x4a; any other text is returned as its UTF-8
    // bytes.
    if (isBinary(columns[column - 1].jdbcType) && v.startsWith("\\x"))
    {
      byte[] b = new byte[(v.length() - 2) / 2];
      for (int i = 0; i < b.length; i++)
      {
        b[i] = (byte) Integer.parseInt(v.substring(2 + 2 * i, 4 + 2 * i), 16);
      }
      return b;
    }
    return v.getBytes(StandardCharsets.UTF_8);
  }

  private OffsetDateTime offsetTimestamp(String v) throws SQLException
  {
    try
    {
      java.time.temporal.TemporalAccessor t = TIMESTAMP.parse(v.trim());
      // Returns null when the text has no offset, so callers can fall back to local parsing.
      if (t.isSupported(ChronoField.OFFSET_SECONDS)) return OffsetDateTime.from(t);
      return null;
    }
    catch (RuntimeException e)
    {
      // Any parse failure, a date without a time included, becomes a 22018 error.
      throw conversion(v, "timestamp", e);
    }
  }

  private LocalDateTime localTimestamp(String v) throws SQLException
  {
    String t = v.trim();
    try
    {
      // Exactly ten characters is taken as a date alone, at midnight.
      if (t.length() == 10) return LocalDate.parse(t).atStartOfDay();
      OffsetDateTime odt = offsetTimestamp(t);
      // An offset is converted to the same instant in the JVM's default zone, and that zone's
      // wall-clock time is returned.
      if (odt != null) return odt.atZoneSameInstant(java.time.ZoneId.systemDefault()).toLocalDateTime();
      // Without an offset the fields are taken as written.
      return LocalDateTime.from(TIMESTAMP.parse(t));
    }
    catch (RuntimeException e)
    {
      // Failures from the date parser surface as the same 22018 error.
      throw conversion(v, "timestamp", e);
    }
  }

  @Override
  public Date getDate(int column) throws SQLException
  {
    String v = value(column);
    if (v == null) return null;
    // A plain date is parsed directly; longer text goes through localTimestamp, so a timestamp
    // with an offset yields its date in the default zone.
    if (v.trim().length() == 10)
    {
      try
      {
        return Date.valueOf(LocalDate.parse(v.trim()));
      }
      catch (RuntimeException e)
      {
        throw conversion(v, "date", e);
      }
    }
    return Date.valueOf(localTimestamp(v).toLocalDate());
  }

  @Override
  public Time getTime(int column) throws SQLException
  {
    String v = value(column);
    if (v == null) return null;
    String t = v.trim();
    try
    {
      // Text longer than ten characters with '-' at index 4 is a full timestamp, and only its time
      // of day is kept.
      if (t.length() > 10 && t.charAt(4) == '-') return Time.valueOf(localTimestamp(t).toLocalTime());
      int end = t.length();
      // A time with zone such as "10:15:30.5-05" is cut at the first '+' or '-' from index 8, past
      // hours, minutes and seconds; the offset is dropped, not applied.
      for (int i = 8; i < t.length(); i++)
      {
        if (t.charAt(i) == '+' || t.charAt(i) == '-') { end = i; break; }
      }
      // LocalTime.parse takes hours and minutes with optional seconds and fraction.
      return Time.valueOf(LocalTime.parse(t.substring(0, end)));
    }
    catch (RuntimeException e)
    {
      throw conversion(v, "time", e);
    }
  }

  @Override
  public Timestamp getTimestamp(int column) throws SQLException
  {
    String v = value(column);
    if (v == null) return null;
    // Only text longer than a date can carry an offset; with one, the exact instant is returned.
    OffsetDateTime odt = v.trim().length() > 10 ? offsetTimestamp(v) : null;
    if (odt != null) return Timestamp.from(odt.toInstant());
    // Without one, Timestamp.valueOf reads the fields as local time in the default zone.
    return Timestamp.valueOf(localTimestamp(v));
  }

  @Override
  public InputStream getAsciiStream(int column) throws SQLException
  {
    String v = value(column);
    // Characters outside ASCII are encoded as '?' by String.getBytes.
    return v == null ? null : new ByteArrayInputStream(v.getBytes(StandardCharsets.US_ASCII));
  }

  @Override
  @Deprecated
  public InputStream getUnicodeStream(int column) throws SQLException
  {
    String v = value(column);
    // Two bytes per char, high byte first.
    return v == null ? null : new ByteArrayInputStream(v.getBytes(StandardCharsets.UTF_16BE));
  }

  @Override
  public InputStream getBinaryStream(int column) throws SQLException
  {
    // The stream carries the same bytes getBytes returns, decoded from hex for binary columns.
    byte[] b = getBytes(column);
    return b == null ? null : new ByteArrayInputStream(b);
  }

  @Override
  public Reader getCharacterStream(int column) throws SQLException
  {
    String v = value(column);
    // Reads the stored text; nothing is fetched from the server.
    return v == null ? null : new StringReader(v);
  }

  @Override
  public Object getObject(int column) throws SQLException
  {
    String v = value(column);
    if (v == null) return null;
    // Each case reuses the typed getter, so getObject converts exactly as that getter does.
    switch (columns[column - 1].jdbcType)
    {
      case Types.BIT: case Types.BOOLEAN: return getBoolean(column);
      // TINYINT and SMALLINT columns come back as Integer too.
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return getInt(column);
      case Types.BIGINT: return getLong(column);
      case Types.REAL: return getFloat(column);
      case Types.FLOAT: case Types.DOUBLE: return getDouble(column);
      case Types.NUMERIC: case Types.DECIMAL:
        // BigDecimal has no NaN, so a numeric NaN is returned as a Double.
        return "NaN".equals(v) ? Double.NaN : getBigDecimal(column);
      case Types.DATE: return getDate(column);
      case Types.TIME: case Types.TIME_WITH_TIMEZONE: return getTime(column);
      case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return getTimestamp(column);
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return getBytes(column);
      default:
        // Other types come back as their text, except a column whose type name is uuid.
        if ("uuid".equals(columns[column - 1].typeName)) return UUID.fromString(v);
        return v;
    }
  }

  @Override
  public <T> T getObject(int column, Class<T> cls) throws SQLException
  {
    String v = value(column);
    // SQL NULL gives null for every target class, boxed numbers included, before any conversion.
    if (v == null) return null;
    Object o;
    // Each supported class maps to one typed getter; LocalDateTime goes through localTimestamp, so
    // an offset is converted to the default zone, and a class not listed is a 22018 conversion
    // error.
    if (cls == String.class) o = v;
    else if (cls == Integer.class) o = getInt(column);
    else if (cls == Long.class) o = getLong(column);
    else if (cls == Short.class) o = getShort(column);
    else if (cls == Byte.class) o = getByte(column);
    else if (cls == Boolean.class) o = getBoolean(column);
    else if (cls == Double.class) o = getDouble(column);
    else if (cls == Float.class) o = getFloat(column);
    else if (cls == BigDecimal.class) o = getBigDecimal(column);
    else if (cls == byte[].class) o = getBytes(column);
    else if (cls == Date.class) o = getDate(column);
    else if (cls == Time.class) o = getTime(column);
    else if (cls == Timestamp.class) o = getTimestamp(column);
    else if (cls == LocalDate.class) o = getDate(column).toLocalDate();
    else if (cls == LocalTime.class) o = getTime(column).toLocalTime();
    else if (cls == LocalDateTime.class) o = localTimestamp(v);
    else if (cls == OffsetDateTime.class)
    {
      OffsetDateTime odt = offsetTimestamp(v);
      // Unlike getTimestamp, this target needs an offset in the text; a plain timestamp is
      // refused.
      if (odt == null) throw conversion(v, "OffsetDateTime", null);
      o = odt;
    }
    else if (cls == UUID.class) o = UUID.fromString(v);
    else if (cls == Object.class) o = getObject(column);
    else throw conversion(v, cls.getName(), null);
    // o was boxed on assignment, so the cast only changes its static type.
    return cls.cast(o);
  }

  @Override
  public Object getObject(int column, Map<String, Class<?>> map) throws SQLException
  {
    // The type map is ignored; the column is read as getObject(int) reads it.
    return getObject(column);
  }

  @Override
  public Object getObject(String label, Map<String, Class<?>> map) throws SQLException
  {
    return getObject(findColumn(label));
  }

  @Override
  public <T> T getObject(String label, Class<T> cls) throws SQLException
  {
    return getObject(findColumn(label), cls);
  }

  @Override
  public Blob getBlob(int column) throws SQLException
  {
    byte[] b = getBytes(column);
    // SerialBlob keeps its own copy of the array.
    return b == null ? null : new SerialBlob(b);
  }

  @Override
  public Clob getClob(int column) throws SQLException
  {
    String v = value(column);
    // The Clob is built over a copy of the text's characters.
    return v == null ? null : new SerialClob(v.toCharArray());
  }

  @Override
  public URL getURL(int column) throws SQLException
  {
    String v = value(column);
    try
    {
      return v == null ? null : new URL(v);
    }
    catch (MalformedURLException e)
    {
      throw conversion(v, "URL", e);
    }
  }

  @Override
  public String getNString(int column) throws SQLException
  {
    // National-character reads return the same text as the plain ones.
    return getString(column);
  }

  @Override
  public Reader getNCharacterStream(int column) throws SQLException
  {
    return getCharacterStream(column);
  }

  @Override
  public NClob getNClob(int column) throws SQLException
  {
    // Refuses with HYC00 even though getClob works on the same column.
    throw notSupported("getNClob");
  }

  @Override
  public Date getDate(int column, Calendar cal) throws SQLException
  {
    // The calendar plays no part for dates.
    return getDate(column);
  }

  @Override
  public Time getTime(int column, Calendar cal) throws SQLException
  {
    // As with getDate, the calendar is ignored.
    return getTime(column);
  }

  @Override
  public Timestamp getTimestamp(int column, Calendar cal) throws SQLException
  {
    String v = value(column);
    if (v == null) return null;
    OffsetDateTime odt = v.trim().length() > 10 ? offsetTimestamp(v) : null;
    // With an offset in the text, or no calendar, the result matches getTimestamp(int).
    if (odt != null || cal == null) return getTimestamp(column);
    LocalDateTime ldt = localTimestamp(v);
    // Otherwise the fields are read in the calendar's zone: a stored noon read with a UTC calendar
    // gives the instant noon UTC, whatever the default zone.
    Timestamp ts = Timestamp.from(ldt.atZone(cal.getTimeZone().toZoneId()).toInstant());
    return ts;
  }

  @Override
  public int findColumn(String label) throws SQLException
  {
    // Checked first, so a closed set reports HY010 rather than a missing column.
    checkOpen();
    for (int i = 0; i < columns.length; i++)
    {
      // Labels match without regard to case and the first matching column wins when names repeat;
      // no match gives S0022.
      if (columns[i].name.equalsIgnoreCase(label)) return i + 1;
    }
    throw error("Column \"" + label + "\" is not in the result set.", "S0022");
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException
  {
    checkOpen();
    // A new metadata object over the same columns on each call.
    return new BaseResultSetMetaData(columns, exceptions);
  }

  @Override
  public boolean isBeforeFirst() throws SQLException
  {
    checkOpen();
    // An empty result is never before the first row.
    return row < 0 && !rows.isEmpty();
  }

  @Override
  public boolean isAfterLast() throws SQLException
  {
    checkOpen();
    // Needs rows, so an empty result never reports after last either.
    return row >= rows.size() && !rows.isEmpty();
  }

  @Override
  public boolean isFirst() throws SQLException
  {
    checkOpen();
    return row == 0 && !rows.isEmpty();
  }

  @Override
  public boolean isLast() throws SQLException
  {
    checkOpen();
    // With no rows, size - 1 is -1, the before-first index, so the emptiness test keeps isLast
    // false there.
    return row == rows.size() - 1 && !rows.isEmpty();
  }

  @Override
  public void beforeFirst() throws SQLException
  {
    // Only the index moves; no row data is touched.
    checkScrollable();
    row = -1;
  }

  @Override
  public void afterLast() throws SQLException
  {
    checkScrollable();
    row = rows.size();
  }

  @Override
  public boolean first() throws SQLException
  {
    checkScrollable();
    // On an empty result, index 0 equals rows.size(), which is the after-last position.
    row = 0;
    return !rows.isEmpty();
  }

  @Override
  public boolean last() throws SQLException
  {
    checkScrollable();
    // On an empty result this gives -1, before the first row.
    row = rows.size() - 1;
    return !rows.isEmpty();
  }

  @Override
  public int getRow() throws SQLException
  {
    checkOpen();
    // One-based; 0 when the cursor is on no row.
    return row >= 0 && row < rows.size() ? row + 1 : 0;
  }

  @Override
  public boolean absolute(int r) throws SQLException
  {
    checkScrollable();
    // With five rows, absolute(2) gives index 1, absolute(9) stops after the last row at 5,
    // absolute(-1) gives index 4, the last row, absolute(-9) stops at -1, and absolute(0) goes
    // before the first row.
    if (r > 0) row = Math.min(r - 1, rows.size());
    else if (r < 0) row = Math.max(rows.size() + r, -1);
    else row = -1;
    // True only when the new index is on a row.
    return row >= 0 && row < rows.size();
  }

  @Override
  public boolean relative(int r) throws SQLException
  {
    checkScrollable();
    // Moves through absolute with the one-based target row + 1 + r: from index 1, relative(2)
    // calls absolute(4) and lands on index 3; a target of zero or less goes before the first row.
    return absolute(Math.max(0, row + 1 + r) == 0 ? 0 : row + 1 + r);
  }

  @Override
  public boolean previous() throws SQLException
  {
    checkScrollable();
    // Stops at -1, so repeated calls stay before the first row.
    if (row >= 0) row--;
    return row >= 0 && row < rows.size();
  }

  @Override
  public void setFetchDirection(int direction) throws SQLException
  {
    // A forward-only set accepts only FETCH_FORWARD; other directions pass on scrollable sets but
    // are not kept.
    if (direction != FETCH_FORWARD) checkScrollable();
  }

  @Override
  public int getFetchDirection() throws SQLException
  {
    // Always forward, whatever setFetchDirection was given.
    return FETCH_FORWARD;
  }

  @Override
  public void setFetchSize(int rows) throws SQLException
  {
    fetchSize = rows;
  }

  @Override
  public int getFetchSize() throws SQLException
  {
    return fetchSize;
  }

  @Override
  public int getType() throws SQLException
  {
    // The type fixed at construction from the statement.
    return type;
  }

  @Override
  public int getConcurrency() throws SQLException
  {
    return CONCUR_READ_ONLY;
  }

  @Override
  public int getHoldability() throws SQLException
  {
    return HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    return closed;
  }

  @Override
  public Statement getStatement() throws SQLException
  {
    // Null for a set built without a statement.
    return statement;
  }

  @Override
  public SQLWarning getWarnings() throws SQLException
  {
    // Returns the warnings field; this class only ever clears it.
    return warnings;
  }

  @Override
  public void clearWarnings() throws SQLException
  {
    warnings = null;
  }

  @Override
  public String getCursorName() throws SQLException
  {
    // No cursor name is offered; the call refuses with HYC00.
    throw notSupported("getCursorName");
  }

  @Override
  public boolean rowUpdated() throws SQLException
  {
    // Rows never change here, so these report false.
    return false;
  }

  @Override
  public boolean rowInserted() throws SQLException
  {
    return false;
  }

  @Override
  public boolean rowDeleted() throws SQLException
  {
    return false;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // Only this object itself can be unwrapped; anything else fails with HY000.
    if (iface.isInstance(this)) return iface.cast(this);
    throw error("Not a wrapper for " + iface.getName(), "HY000");
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    // Matches unwrap: true only for types this object itself has.
    return iface.isInstance(this);
  }

  // Reads by column label.

  @Override
  public String getString(String label) throws SQLException
  {
    // Label methods resolve the column through findColumn, which checks the open flag and throws
    // S0022 for an unknown label, then delegate to the index form.
    return getString(findColumn(label));
  }

  @Override
  public boolean getBoolean(String label) throws SQLException
  {
    return getBoolean(findColumn(label));
  }

  @Override
  public byte getByte(String label) throws SQLException
  {
    return getByte(findColumn(label));
  }

  @Override
  public short getShort(String label) throws SQLException
  {
    return getShort(findColumn(label));
  }

  @Override
  public int getInt(String label) throws SQLException
  {
    return getInt(findColumn(label));
  }

  @Override
  public long getLong(String label) throws SQLException
  {
    return getLong(findColumn(label));
  }

  @Override
  public float getFloat(String label) throws SQLException
  {
    return getFloat(findColumn(label));
  }

  @Override
  public double getDouble(String label) throws SQLException
  {
    return getDouble(findColumn(label));
  }

  @Override
  public BigDecimal getBigDecimal(String label) throws SQLException
  {
    return getBigDecimal(findColumn(label));
  }

  @Override
  public byte[] getBytes(String label) throws SQLException
  {
    return getBytes(findColumn(label));
  }

  @Override
  public Date getDate(String label) throws SQLException
  {
    return getDate(findColumn(label));
  }

  @Override
  public Time getTime(String label) throws SQLException
  {
    return getTime(findColumn(label));
  }

  @Override
  public Timestamp getTimestamp(String label) throws SQLException
  {
    return getTimestamp(findColumn(label));
  }

  @Override
  public InputStream getAsciiStream(String label) throws SQLException
  {
    return getAsciiStream(findColumn(label));
  }

  @Override
  public InputStream getBinaryStream(String label) throws SQLException
  {
    return getBinaryStream(findColumn(label));
  }

  @Override
  public Reader getCharacterStream(String label) throws SQLException
  {
    return getCharacterStream(findColumn(label));
  }

  @Override
  public Object getObject(String label) throws SQLException
  {
    return getObject(findColumn(label));
  }

  @Override
  public Blob getBlob(String label) throws SQLException
  {
    return getBlob(findColumn(label));
  }

  @Override
  public Clob getClob(String label) throws SQLException
  {
    return getClob(findColumn(label));
  }

  @Override
  public URL getURL(String label) throws SQLException
  {
    return getURL(findColumn(label));
  }

  @Override
  public String getNString(String label) throws SQLException
  {
    return getNString(findColumn(label));
  }

  @Override
  public Reader getNCharacterStream(String label) throws SQLException
  {
    return getNCharacterStream(findColumn(label));
  }

  @Override
  public NClob getNClob(String label) throws SQLException
  {
    return getNClob(findColumn(label));
  }

  @Override
  public Date getDate(String label, Calendar cal) throws SQLException
  {
    return getDate(findColumn(label), cal);
  }

  @Override
  public Time getTime(String label, Calendar cal) throws SQLException
  {
    return getTime(findColumn(label), cal);
  }

  @Override
  public Timestamp getTimestamp(String label, Calendar cal) throws SQLException
  {
    return getTimestamp(findColumn(label), cal);
  }

  @Override
  @Deprecated
  public BigDecimal getBigDecimal(String label, int scale) throws SQLException
  {
    return getBigDecimal(findColumn(label), scale);
  }

  @Override
  @Deprecated
  public InputStream getUnicodeStream(String label) throws SQLException
  {
    return getUnicodeStream(findColumn(label));
  }

  // The result set is read-only: updates, and the types the driver does not map, are refused.

  @Override
  public void updateBytes(int columnIndex, byte[] x) throws SQLException
  {
    // Every update method throws through notSupported before looking at its arguments, so the
    // message names the method whatever the column given.
    throw notSupported("updateBytes");
  }

  @Override
  public void updateBytes(String columnLabel, byte[] x) throws SQLException
  {
    throw notSupported("updateBytes");
  }

  @Override
  public java.sql.Ref getRef(String columnLabel) throws SQLException
  {
    // getRef, getArray, getRowId, getSQLXML and getNClob refuse too; the text of such columns can
    // still be read through getString.
    throw notSupported("getRef");
  }

  @Override
  public java.sql.Ref getRef(int columnIndex) throws SQLException
  {
    throw notSupported("getRef");
  }

  @Override
  public java.sql.Array getArray(String columnLabel) throws SQLException
  {
    throw notSupported("getArray");
  }

  @Override
  public java.sql.Array getArray(int columnIndex) throws SQLException
  {
    throw notSupported("getArray");
  }

  @Override
  public void updateTime(int columnIndex, java.sql.Time x) throws SQLException
  {
    throw notSupported("updateTime");
  }

  @Override
  public void updateTime(String columnLabel, java.sql.Time x) throws SQLException
  {
    throw notSupported("updateTime");
  }

  @Override
  public void updateNull(int columnIndex) throws SQLException
  {
    throw notSupported("updateNull");
  }

  @Override
  public void updateNull(String columnLabel) throws SQLException
  {
    throw notSupported("updateNull");
  }

  @Override
  public void updateBoolean(int columnIndex, boolean x) throws SQLException
  {
    throw notSupported("updateBoolean");
  }

  @Override
  public void updateBoolean(String columnLabel, boolean x) throws SQLException
  {
    throw notSupported("updateBoolean");
  }

  @Override
  public void updateByte(String columnLabel, byte x) throws SQLException
  {
    throw notSupported("updateByte");
  }

  @Override
  public void updateByte(int columnIndex, byte x) throws SQLException
  {
    throw notSupported("updateByte");
  }

  @Override
  public void updateShort(int columnIndex, short x) throws SQLException
  {
    throw notSupported("updateShort");
  }

  @Override
  public void updateShort(String columnLabel, short x) throws SQLException
  {
    throw notSupported("updateShort");
  }

  @Override
  public void updateInt(int columnIndex, int x) throws SQLException
  {
    throw notSupported("updateInt");
  }

  @Override
  public void updateInt(String columnLabel, int x) throws SQLException
  {
    throw notSupported("updateInt");
  }

  @Override
  public void updateLong(int columnIndex, long x) throws SQLException
  {
    throw notSupported("updateLong");
  }

  @Override
  public void updateLong(String columnLabel, long x) throws SQLException
  {
    throw notSupported("updateLong");
  }

  @Override
  public void updateFloat(String columnLabel, float x) throws SQLException
  {
    throw notSupported("updateFloat");
  }

  @Override
  public void updateFloat(int columnIndex, float x) throws SQLException
  {
    throw notSupported("updateFloat");
  }

  @Override
  public void updateDouble(int columnIndex, double x) throws SQLException
  {
    throw notSupported("updateDouble");
  }

  @Override
  public void updateDouble(String columnLabel, double x) throws SQLException
  {
    throw notSupported("updateDouble");
  }

  @Override
  public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException
  {
    throw notSupported("updateBigDecimal");
  }

  @Override
  public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException
  {
    throw notSupported("updateBigDecimal");
  }

  @Override
  public void updateString(String columnLabel, String x) throws SQLException
  {
    throw notSupported("updateString");
  }

  @Override
  public void updateString(int columnIndex, String x) throws SQLException
  {
    throw notSupported("updateString");
  }

  @Override
  public void updateDate(String columnLabel, java.sql.Date x) throws SQLException
  {
    throw notSupported("updateDate");
  }

  @Override
  public void updateDate(int columnIndex, java.sql.Date x) throws SQLException
  {
    throw notSupported("updateDate");
  }

  @Override
  public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException
  {
    throw notSupported("updateTimestamp");
  }

  @Override
  public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException
  {
    throw notSupported("updateTimestamp");
  }

  @Override
  public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException
  {
    throw notSupported("updateAsciiStream");
  }

  @Override
  public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException
  {
    throw notSupported("updateAsciiStream");
  }

  @Override
  public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException
  {
    throw notSupported("updateAsciiStream");
  }

  @Override
  public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException
  {
    throw notSupported("updateAsciiStream");
  }

  @Override
  public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException
  {
    throw notSupported("updateAsciiStream");
  }

  @Override
  public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException
  {
    throw notSupported("updateAsciiStream");
  }

  @Override
  public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException
  {
    throw notSupported("updateBinaryStream");
  }

  @Override
  public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException
  {
    throw notSupported("updateBinaryStream");
  }

  @Override
  public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException
  {
    throw notSupported("updateBinaryStream");
  }

  @Override
  public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException
  {
    throw notSupported("updateBinaryStream");
  }

  @Override
  public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException
  {
    throw notSupported("updateBinaryStream");
  }

  @Override
  public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException
  {
    throw notSupported("updateBinaryStream");
  }

  @Override
  public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException
  {
    throw notSupported("updateCharacterStream");
  }

  @Override
  public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException
  {
    throw notSupported("updateCharacterStream");
  }

  @Override
  public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException
  {
    throw notSupported("updateCharacterStream");
  }

  @Override
  public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException
  {
    throw notSupported("updateCharacterStream");
  }

  @Override
  public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException
  {
    throw notSupported("updateCharacterStream");
  }

  @Override
  public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException
  {
    throw notSupported("updateCharacterStream");
  }

  @Override
  public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
  {
    throw notSupported("updateObject");
  }

  @Override
  public void updateObject(int columnIndex, Object x) throws SQLException
  {
    throw notSupported("updateObject");
  }

  @Override
  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
  {
    throw notSupported("updateObject");
  }

  @Override
  public void updateObject(String columnLabel, Object x) throws SQLException
  {
    throw notSupported("updateObject");
  }

  /**
   * The row-editing methods refuse as well, matching the CONCUR_READ_ONLY that getConcurrency
   * reports.
   */
  @Override
  public void insertRow() throws SQLException
  {
    throw notSupported("insertRow");
  }

  @Override
  public void updateRow() throws SQLException
  {
    throw notSupported("updateRow");
  }

  @Override
  public void deleteRow() throws SQLException
  {
    throw notSupported("deleteRow");
  }

  @Override
  public void refreshRow() throws SQLException
  {
    throw notSupported("refreshRow");
  }

  @Override
  public void cancelRowUpdates() throws SQLException
  {
    throw notSupported("cancelRowUpdates");
  }

  @Override
  public void moveToInsertRow() throws SQLException
  {
    throw notSupported("moveToInsertRow");
  }

  @Override
  public void moveToCurrentRow() throws SQLException
  {
    throw notSupported("moveToCurrentRow");
  }

  @Override
  public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException
  {
    throw notSupported("updateRef");
  }

  @Override
  public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException
  {
    throw notSupported("updateRef");
  }

  @Override
  public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws SQLException
  {
    throw notSupported("updateBlob");
  }

  @Override
  public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException
  {
    throw notSupported("updateBlob");
  }

  @Override
  public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws SQLException
  {
    throw notSupported("updateBlob");
  }

  @Override
  public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException
  {
    throw notSupported("updateBlob");
  }

  @Override
  public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException
  {
    throw notSupported("updateBlob");
  }

  @Override
  public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException
  {
    throw notSupported("updateBlob");
  }

  @Override
  public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException
  {
    throw notSupported("updateClob");
  }

  @Override
  public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException
  {
    throw notSupported("updateClob");
  }

  @Override
  public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException
  {
    throw notSupported("updateClob");
  }

  @Override
  public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException
  {
    throw notSupported("updateClob");
  }

  @Override
  public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException
  {
    throw notSupported("updateClob");
  }

  @Override
  public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException
  {
    throw notSupported("updateClob");
  }

  @Override
  public void updateArray(int columnIndex, java.sql.Array x) throws SQLException
  {
    throw notSupported("updateArray");
  }

  @Override
  public void updateArray(String columnLabel, java.sql.Array x) throws SQLException
  {
    throw notSupported("updateArray");
  }

  @Override
  public java.sql.RowId getRowId(String columnLabel) throws SQLException
  {
    throw notSupported("getRowId");
  }

  @Override
  public java.sql.RowId getRowId(int columnIndex) throws SQLException
  {
    throw notSupported("getRowId");
  }

  @Override
  public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException
  {
    throw notSupported("updateRowId");
  }

  @Override
  public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException
  {
    throw notSupported("updateRowId");
  }

  @Override
  public void updateNString(int columnIndex, String nString) throws SQLException
  {
    throw notSupported("updateNString");
  }

  @Override
  public void updateNString(String columnLabel, String nString) throws SQLException
  {
    throw notSupported("updateNString");
  }

  @Override
  public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException
  {
    throw notSupported("updateNClob");
  }

  @Override
  public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException
  {
    throw notSupported("updateNClob");
  }

  @Override
  public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException
  {
    throw notSupported("updateNClob");
  }

  @Override
  public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException
  {
    throw notSupported("updateNClob");
  }

  @Override
  public void updateNClob(String columnLabel, java.sql.NClob nClob) throws SQLException
  {
    throw notSupported("updateNClob");
  }

  @Override
  public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException
  {
    throw notSupported("updateNClob");
  }

  @Override
  public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException
  {
    throw notSupported("getSQLXML");
  }

  @Override
  public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException
  {
    throw notSupported("getSQLXML");
  }

  @Override
  public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws SQLException
  {
    throw notSupported("updateSQLXML");
  }

  @Override
  public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException
  {
    throw notSupported("updateSQLXML");
  }

  /**
   * National-character stream updates refuse like the others; reads go through
   * getNCharacterStream, which returns the plain character stream.
   */
  @Override
  public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException
  {
    throw notSupported("updateNCharacterStream");
  }

  @Override
  public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException
  {
    throw notSupported("updateNCharacterStream");
  }

  @Override
  public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException
  {
    throw notSupported("updateNCharacterStream");
  }

  @Override
  public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException
  {
    throw notSupported("updateNCharacterStream");
  }
}
