package com.welrovo.jdbc.postgresql.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Arrays;

/**
 * The parameter values of a prepared statement, numbered from 1, with the SQL type each was set
 * as. Values go to the server as text.
 */
public class BaseParameters
{
  private Object[] values = new Object[0];
  private int[] types = new int[0];
  private boolean[] set = new boolean[0];

  /**
   * Parameters are numbered from 1. When the arrays are too short they grow to at least index, and
   * to double the old length when that is larger. For example, length 4 and index 5 gives 8, and
   * length 0 and index 3 gives 3. Index 0 or below fails on the array access.
   */
  public void set(int index, Object value, int sqlType)
  {
    if (index > values.length)
    {
      int size = Math.max(index, values.length * 2);
      values = Arrays.copyOf(values, size);
      types = Arrays.copyOf(types, size);
      set = Arrays.copyOf(set, size);
    }
    values[index - 1] = value;
    types[index - 1] = sqlType;
    set[index - 1] = true;
  }

  public void clear()
  {
    // The array lengths and the stored types stay; only the values and set flags are reset.
    Arrays.fill(values, null);
    Arrays.fill(set, false);
  }

  public boolean isSet(int index)
  {
    // An index past the arrays counts as not set instead of throwing.
    return index <= set.length && set[index - 1];
  }

  public Object get(int index)
  {
    return values[index - 1];
  }

  public int getType(int index)
  {
    return types[index - 1];
  }

  /** The values of parameters 1..count, for a batch row. */
  public Object[] toRow(int count)
  {
    // If count exceeds the stored length, the copy is padded with nulls.
    return Arrays.copyOf(values, count);
  }

  public void fromRow(Object[] row)
  {
    for (int i = 0; i < row.length; i++)
    {
      set(i + 1, row[i], row[i] == null ? Types.NULL : Types.OTHER);
    }
  }

  /**
   * The text form of a value, or null for SQL NULL. Byte arrays use the hex form "\x...";
   * streams and readers are read to their end.
   */
  public static String toText(Object v) throws IOException
  {
    if (v == null) return null;
    if (v instanceof String) return (String) v;
    if (v instanceof Boolean) return ((Boolean) v) ? "true" : "false";
    if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
    if (v instanceof byte[]) return toHex((byte[]) v);
    if (v instanceof InputStream)
    {
      // The stream is read to its end and sent in the same hex form as a byte array.
      return toHex(((InputStream) v).readAllBytes());
    }
    if (v instanceof Reader)
    {
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[4096];
      int n;
      while ((n = ((Reader) v).read(buf)) > 0) sb.append(buf, 0, n);
      return sb.toString();
    }
    if (v instanceof java.util.UUID) return v.toString();
    return v.toString();
  }

  public static String toHex(byte[] b)
  {
    StringBuilder sb = new StringBuilder(2 + b.length * 2).append("\\x");
    for (byte x : b)
    {
      // Each byte becomes two lowercase hex digits, high nibble first. The mask drops sign
      // extension, so byte -1 gives "ff".
      sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
    }
    return sb.toString();
  }

  public static byte[] utf8(String s)
  {
    return s.getBytes(StandardCharsets.UTF_8);
  }
}
