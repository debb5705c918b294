package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowInputStream;
import com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowWriter;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.TimeZone;

public class RequestReader extends RowInputStream {

  static String footprint = "$Revision$";

  /**
   * The calendar to use, if any date is read.
   */
  public Calendar calendar;

  /**
   *
   * @param b the buffer
   * @param pos the read position
   * @param len the length
   * @param calendar the client side calendar
   */
  public RequestReader(final byte b[], final int pos, final int len, final Calendar calendar) {
    super(b, pos, len);
    this.calendar = calendar;
  }

  /**
   *
   * @param reader the query result stream
   * @param calendar the calendar
   */
  public RequestReader(final RowWriter reader, final Calendar calendar) {
    super(reader);
    this.calendar = calendar;
  }

  /** The stream replies are read from; null when a reply comes as a buffer. */
  private java.io.InputStream inputStream;

  /** Whether a large result comes in blocks, read as the rows are needed. */
  private boolean streaming;

  public void setInputStream(final java.io.InputStream in) {
    this.inputStream = in;
  }

  public void setStreaming(final boolean streaming) {
    this.streaming = streaming;
  }

  /** Whether the request comes from a native (JNI) client rather than from the Java driver. */
  private boolean nativeMode;

  public void setNativeMode(final boolean nativeMode) {
    this.nativeMode = nativeMode;
  }

  /** {@inheritDoc} */
  @Override
  protected IntPair readTime(final Collator cl) throws IOException {
    final int hh = readUnsignedByte();
    final int mi = readUnsignedByte();
    // Seconds of the day: for example, 13:45:30 gives 30 + 45*60 + 13*3600 = 49530.
    final int ss = readUnsignedByte() + mi * 60 + hh * 60 * 60;
    final int nano = readInt();
    return new IntPair(ss, nano, 0);
  }

  /** {@inheritDoc} */
  @Override
  protected LongIntPair readDate(final Collator cl) throws IOException {
    // The year comes as two bytes, e.g. 20 and 24 give 2024. The month is 1-based on input, but
    // Calendar wants it 0-based.
    final int yyyy = readUnsignedByte() * 100 + readUnsignedByte();
    final int MM = readUnsignedByte() - 1;
    final int dd = readUnsignedByte();

    calendar.clear();
    calendar.set(yyyy, MM, dd);

    final long ss = calendar.getTimeInMillis();
    // The default zone offset is added to the calendar millis before converting to seconds.
    final long tt = ss + (TimeZone.getDefault().getOffset(ss));
    final long seconds = tt == 0 ? 0 : tt / 1000;
    return new LongIntPair(seconds, 0, 0);
  }

  /** {@inheritDoc} */
  @Override
  protected LongIntPair readTimestamp(final Collator cl) throws IOException {

    final int yyyy = readUnsignedByte() * 100 + readUnsignedByte();
    final int MM = readUnsignedByte() - 1;
    final int dd = readUnsignedByte();

    final int hh = readUnsignedByte();
    final int mi = readUnsignedByte();
    final int ss = readUnsignedByte();

    final int nano = readInt();

    calendar.clear();
    calendar.set(yyyy, MM, dd, hh, mi, ss);

    final long ms = calendar.getTimeInMillis();
    // The offset is passed in seconds, taken from the default zone at that instant.
    int offset = TimeZone.getDefault().getOffset(ms);
    offset /= 1000;

    final long seconds = ms == 0 ? 0 : ms / 1000;
    return new LongIntPair(seconds, nano, offset);
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal readBigDecimal(final Collator cl) throws IOException {
    final BigInteger i;
    final int t = readByte();
    // Tag 0 means two's-complement bytes; any other tag means a decimal string. Example: unscaled
    // 12345 with scale 2 gives 123.45.
    if (t == 0) {
      final byte bt[] = readByteArray();
      i = new BigInteger(bt);
    } else {
      final String s = readString();
      i = new BigInteger(s);
    }
    final int scale = readInt();
    return NumberFactory.ofDecimal(new BigDecimal(i, scale));
  }
}
