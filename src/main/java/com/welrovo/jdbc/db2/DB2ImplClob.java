/*
 * Holds one CLOB value in one of three forms, chosen by lobType: an in-memory char buffer, a
 * server locator read directly, or a LobAccessor obtained by materializing the locator. initFrom
 * copies that state out of a ClobData, and each read, write, search and truncate branches on the
 * form, calling loadAccessor first when a locator has no accessor yet. writeTo and readFrom store
 * a value in a RandomAccessFile as a released flag, a byte count and UTF-16BE bytes. Instances
 * also chain through nextClob into a singly linked list, which the result set uses to track lobs
 * still to be loaded.
 */
package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseClob;
import com.welrovo.jdbc.db2.data.ClobData;
import com.welrovo.jdbc.db2.data.LobData;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.util.CharUtil;
import com.welrovo.jdbc.db2.util.CharsetDecoder;
import com.welrovo.jdbc.db2.util.CharsetEncoder;
import com.welrovo.jdbc.db2.util.CharsetConverter;
import com.welrovo.jdbc.db2.util.LobAccessException;
import com.welrovo.jdbc.db2.util.LobAccessor;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class DB2ImplClob
extends BaseClob
implements DB2SimpleForwardOnlyListNode
{
  private static String footprint = "$Revision$";
  private DB2ImplConnection connection;
  private DrdaConnection drdaConnection;
  private DB2ImplClob nextClob;
  private boolean released = false;
  /**
   * Taken from the connection's lobLocatorLength; getLocatorLength reports it only for locators
   * whose converter uses one byte per character.
   */
  private long locatorLength;
  public boolean locatorBased;
  private ClobData lobData;
  /**
   * Length in characters; -1 means unknown, which makes length() materialize a locator. For buffer
   * data it is the used prefix of buffer, which can be shorter than the array after truncate.
   */
  private long dataLength;
  /**
   * In-memory characters for buffer data; the 1-based position pos maps to index pos-1.
   */
  char[] buffer;
  private LobAccessor accessor;
  private byte lobType;
  private CharsetConverter converter;

  public DB2ImplClob(DB2ImplConnection conn,LobData data)
  throws SQLException
  {
    super(conn.exceptions);
    this.connection   = conn;
    this.drdaConnection = conn.drdaSession;
    this.locatorLength  = this.connection.lobLocatorLength;
    initFrom(data);
  }

  @Override
  public long getLocatorLength()
  {
    if ((this.lobType == LobData.TYPE_LOCATOR) && (this.converter.bytesPerChar() == 1)) {
      return this.locatorLength;
    }
    return 0L;
  }

  public void setReleased(boolean released)
  {
    this.released = released;
  }

  public boolean isReleased()
  {
    return this.released;
  }

  public char[] getBuffer()
  {
    return this.buffer;
  }

  public LobAccessor getAccessor()
  {
    return this.accessor;
  }

  @Override
  public long length()
  throws SQLException
  {
    // An unmaterialized locator answers from the cached length when it is known, e.g. 500, without
    // loading anything; only -1 forces loadAccessor, and a failed load reports 0.
    if ((this.lobType == LobData.TYPE_LOCATOR) && (this.accessor == null)) {
      if (this.dataLength != -1L) return this.dataLength;
      loadAccessor();
      if (this.accessor == null) return 0L;
    }
    else if (this.lobType == LobData.TYPE_BYTES) {
      return this.dataLength;
    }
    else if (this.accessor == null) {
      return 0L;
    }

    return this.accessor.length();
  }

  @Override
  public void close()
  throws SQLException
  {
  }

  @Override
  public int readChars(char[] buf, int offset, long pos, int length)
  throws SQLException
  {
    // A locator that is not yet materialized returns -1 once lobData is closed. With a multi-byte
    // converter it must be materialized so positions count characters; with one byte per character
    // it reads straight through the locator.
    if ((this.accessor == null) && (this.lobType == LobData.TYPE_LOCATOR)) {
      if (this.lobData.isClosed()) {
        return -1;
      }
      if (this.converter.bytesPerChar() != 1) {
        loadAccessor();
        if (this.accessor == null) return -1;
        return readAccessorChars(buf, offset, pos, length);
      }
      return (int)this.lobData.readLocatorChars(pos, buf, offset, length);
    }


    if (this.lobType == LobData.TYPE_BYTES) {
      if (length > 0) {
        // pos is 1-based, so pos 3 copies from buffer index 2; the requested length is copied as
        // given and returned unchanged.
        System.arraycopy(this.buffer, (int)pos - 1, buf, offset, length);
      }
      return length;
    }

    return readAccessorChars(buf, offset, pos, length);
  }

  public int readAccessorChars(char[] buf, int offset, long pos, int length)
  throws SQLException
  {
    if (this.accessor == null) {
      return 0;
    }
    try
    {
      // Accessor offsets are 0-based while JDBC positions start at 1.
      return this.accessor.readChars(pos - 1L, buf, offset, length);
    } catch (Exception e) {
      throw this.exceptions.wrap(e);
    }
  }

  @Override
  public int writeChars(long pos, char[] buf, int offset, int length)
  throws SQLException
  {
    try
    {
      if (this.lobType == LobData.TYPE_BYTES)
      {
        // Grows the array to pos+length and keeps the first dataLength chars; e.g. dataLength 10,
        // pos 9, length 5 makes a 14-char array, fills indexes 8 to 12 and sets dataLength to 13.
        if (this.buffer == null) {
          this.buffer = new char[(int)pos + length];
        } else if (this.buffer.length < (int)pos + length) {
          char[] grown = new char[(int)pos + length];
          System.arraycopy(this.buffer, 0, grown, 0, (int)this.dataLength);
          this.buffer = grown;
        }
        System.arraycopy(buf, offset, this.buffer, (int)pos - 1, length);
        if (pos - 1L + length > this.dataLength) this.dataLength = ((int)pos - 1 + length);
        return length;
      }

      // A locator has to be materialized before it can be written; if no accessor results, error
      // 6069 is raised naming setString.
      if ((this.lobType == LobData.TYPE_LOCATOR) && (this.accessor == null))
      {
        loadAccessor();
        if (this.accessor == null)
        {
          String[] messageArgs = new String[1];
          messageArgs[0] = "setString";
          throw this.exceptions.create(6069, messageArgs);
        }
      }
      int written = this.accessor.writeChars(pos - 1L, buf, offset, length);
      // The write may extend the data, so the cached length is refreshed from the accessor.
      this.dataLength = this.accessor.length();
      return written;
    } catch (LobAccessException e) {
      throw this.exceptions.wrap(e);
    }
  }

  @Override
  public boolean isSeekable()
  {
    return true;
  }

  @Override
  public long position(String pattern, long start)
  throws SQLException
  {
    char[] patternChars = pattern.toCharArray();
    try
    {
      if (this.lobType == LobData.TYPE_BYTES) {
        return findInBuffer(patternChars, start);
      }
      // Buffer data is searched in memory; any other form is searched through the accessor,
      // loading it first for a locator.
      if ((this.lobType == LobData.TYPE_LOCATOR) && (this.accessor == null)) {
        loadAccessor();
      }
      return findInAccessor(patternChars, start);
    } catch (Exception e) {
      throw this.exceptions.wrap(e);
    }
  }

  // Returns the 1-based position of the pattern in the accessor data, or -1.
  private long findInAccessor(char[] pattern, long start)
  throws LobAccessException, SQLException
  {
    // k is the next 0-based read index, n the 0-based start of the current candidate and m the
    // data length. On a mismatch the scan restarts after n, looks for the pattern's first char,
    // makes that the new candidate and resumes at pattern index 1. E.g. data "abcab", pattern
    // "ca", start 1: 'c' fails against 'a', 'c' is found at index 2, 'a' matches index 3, and 3 is
    // returned. An empty pattern returns start.
    int i = 0;
    int j = pattern.length;
    int k = (int)(start - 1L);
    int m = (int)this.accessor.length();
    int n = (int)(start - 1L);
    char[] readChar = new char[1];
    while (i < j)
    {
      if (k == m) {
        return -1L;
      }
      char c = pattern[(i++)];
      this.accessor.readChars(k, readChar, 0, 1);
      char d = readChar[0];
      k++;
      if (c != d)
      {
        char e = pattern[0];
        i = 1;
        k = n + 1;
        do {
          if (k >= m) return -1L;
          this.accessor.readChars(k, readChar, 0, 1);
          k++;
        } while (e != readChar[0]);

        n = k - 1;
      }
    }
    return n + 1;
  }

  // Returns the 1-based position of the pattern in the in-memory buffer, or -1.
  private long findInBuffer(char[] pattern, long start )
  throws LobAccessException
  {
    // Same candidate-and-restart scan as findInAccessor, over buffer and bounded by dataLength
    // instead of the accessor length.
    int i = (int)this.dataLength;
    int j = (int)start - 1;
    int k = j;
    int m = 0;
    int n = pattern.length;
    while (m < n)
    {
      if (j == i) {
        return -1L;
      }
      char c = pattern[(m++)];
      char d = this.buffer[(j++)];
      if (c != d)
      {
        char e = pattern[0];
        m = 1;
        j = k + 1;
        do {
          if (j >= i) return -1L;
          d = this.buffer[(j++)]; } while (e != d);
        k = j - 1;
      }
    }
    return k + 1;
  }

  @Override
  public void truncate(long length)
  throws SQLException
  {
    try
    {
      if ((this.lobType == LobData.TYPE_LOCATOR) && (this.accessor == null)) {
        loadAccessor();
      }
      if (this.lobType == LobData.TYPE_BYTES)
      {
        // For buffer data only dataLength shrinks; the array keeps its size, and a length at or
        // above the current one changes nothing.
        if ((this.buffer != null) && (this.dataLength > length)) this.dataLength = length;
      } else {
        this.accessor.truncate(length);
      }
    } catch (LobAccessException e) {
      throw this.exceptions.wrap(e);
    }
  }

  public void loadAccessor() throws SQLException
  {
    // The accessor can still be null afterwards, so callers check it before use.
    this.lobData.materialize();
    this.accessor = this.lobData.getAccessor();
  }

  @Override
  public DB2SimpleForwardOnlyListNode<DB2ImplClob> getNext()
  {
    // Returns the node itself rather than nextClob; the chain is walked with getNext3.
    return this;
  }

  public DB2ImplClob getSelf()
  {
    return this;
  }

  public DB2ImplClob getNext3() {
    return this.nextClob;
  }

  public void setNext(DB2ImplClob next)
  {
    this.nextClob = next;
  }

  public void appendNode(DB2ImplClob clob)
  {
    DB2ImplClob tail;
    // Walks nextClob to the last node, so each append costs time proportional to the list length.
    for (tail = this; tail.getNext3() != null; 
      tail = tail.getNext3());
    tail.setNext(clob);
  }

  public void ensureLoaded() throws SQLException
  {
    if (!isLoaded()) loadAccessor();
  }

  public boolean isLoaded()
  {
    // Buffer and accessor forms count as loaded; a locator counts only once it has an accessor and
    // lobData reports closed.
    return (this.lobType != LobData.TYPE_LOCATOR) || ((this.accessor != null) && (this.lobData.isClosed()));
  }

  public byte getType()
  {
    return this.lobType;
  }

  public void initFrom(LobData data)
  throws SQLException
  {
    this.lobData = ((ClobData)data);
    this.converter = this.lobData.getConverter();

    // A locator with a variable-width converter is materialized here, before the length and
    // accessor are read below.
    if ((data.getType() == LobData.TYPE_LOCATOR) && (data.getAccessor() == null) && (this.converter != null) && (!this.converter.isFixedWidth())) loadAccessor();

    // A length of -1 passes through the conversion unchanged; otherwise fixed-width byte counts
    // are divided, e.g. 200 bytes at 2 bytes per char give 100 characters.
    this.dataLength = this.lobData.getLength();

    // Fixed-width data reports its length in bytes; convert it to characters.
    this.dataLength = (this.converter.isFixedWidth() && (this.dataLength != -1L) ? this.dataLength / this.converter.bytesPerChar() : this.dataLength);

    // These are read after the possible loadAccessor above, so a materialized locator already
    // exposes its accessor.
    this.buffer       = this.lobData.getChars();
    this.accessor      = this.lobData.getAccessor();
    this.lobType      = this.lobData.getType();
    this.locatorBased = (this.lobType == LobData.TYPE_LOCATOR);
  }

  // Writes the released flag, the length in bytes and the UTF-16BE content.
  public void writeTo(RandomAccessFile file)
  throws SQLException
  {
    try
    {
      CharsetConverter utf16;
      try
      {
        utf16 = CharsetConverter.forEncoding("UTF-16BE", this.drdaConnection.implConn.conversionOptions);
      }
      catch (LobAccessException e)
      {
        throw this.drdaConnection.exceptions.wrap(e);
      }
      CharsetEncoder encoder = utf16.newEncoder();
      if (this.lobType == LobData.TYPE_BYTES) {
        long charCount = this.dataLength;
        file.writeBoolean(this.released);
        // The header stores bytes, two per UTF-16BE char, e.g. 100 chars are written as 200; the
        // buffer path writes CharUtil.toBytes output instead of using the encoder.
        file.writeLong(charCount << 1);
        if (charCount > 0L) file.write(CharUtil.toBytes(this.buffer, 0, (int)charCount)); 
      }
      else {
        if ((this.lobType == LobData.TYPE_LOCATOR) && (this.accessor == null)) loadAccessor();

        LobAccessor accessor = this.accessor;
        long charCount = accessor.length();
        file.writeBoolean(this.released);
        file.writeLong(charCount << 1);
        int produced = 0;
        byte[] chunk = new byte[16384];
        int chunkSize = 16384;
        long position = 0L;
        int[] consumed = new int[1];
        int remaining = (int)charCount;
        while (remaining > 0) {
          // The last read is clamped to the bytes still due, e.g. 3000 chars remaining limit the
          // request to 6000 bytes.
          if (chunkSize > remaining << 1) chunkSize = remaining << 1;
          produced = accessor.readBytes(position, chunk, 0, chunkSize, encoder, consumed);
          // The accessor reports how many characters it consumed, which is separate from the
          // number of bytes it produced; the read offset advances by characters.
          position += consumed[0];
          file.write(chunk, 0, produced);
          remaining -= consumed[0];
        }
      }
    }
    catch (IOException e)
    {
      throw this.drdaConnection.exceptions.wrap(e);
    } catch (LobAccessException e) {
      throw this.drdaConnection.exceptions.wrap(e);
    }
  }

  // Reads a clob in the format written by writeTo.
  public static BaseClob readFrom(RandomAccessFile file, DB2ImplConnection conn)
  throws IOException, SQLException
  {
    try
    {
      boolean released = file.readBoolean();
      long byteCount = file.readLong();
      // A fresh accessor receives the decoded characters; position counts characters written into
      // it.
      LobAccessor accessor = new LobAccessor();
      CharsetConverter utf16 = CharsetConverter.forEncoding("UTF-16BE", conn.conversionOptions);
      CharsetDecoder decoder = utf16.newDecoder();
      byte[] chunk = new byte[32000];
      int bytesRead = 0;
      long position = 0L;
      int[] consumed = new int[1];
      // Reads at most 32000 bytes per pass; the inner loop keeps feeding the decoder until it has
      // consumed every byte read in that pass.
      for (int remaining = (int)byteCount; remaining > 0;) {
        bytesRead = file.read(chunk, 0, Math.min(32000, remaining));
        int fed = 0;
        do {
          position += accessor.writeBytes(position, chunk, fed, bytesRead - fed, decoder, consumed);
          fed += consumed[0];
        } while (fed < bytesRead);
        remaining -= bytesRead;
      }
      // A final call with the end flag set and no input flushes the decoder before it is released.
      decoder.decode(null, 0, 0, null, 0, 0, true);
      utf16.releaseDecoder(decoder);
      ClobData data = new ClobData(conn.connection, conn.drdaSession, utf16);
      data.setAccessor(accessor);
      // The rebuilt ClobData carries the UTF-16BE converter and the filled accessor, and initFrom
      // takes its state from them.
      DB2ImplClob clob = new DB2ImplClob(conn, data);
      clob.setReleased(released);
      return clob;
    }
    catch (LobAccessException e)
    {
      throw conn.exceptions.wrap(e);
    }
  }

  @Override
  public void setKey(Object key)
  {
    // The map-style accessors drive the list: setKey appends to the tail, setValue replaces the
    // direct successor, getKey returns the successor and getValue returns the node itself.
    appendNode((DB2ImplClob)key);
  }

  @Override
  public void setValue(Object value)
  {
    setNext((DB2ImplClob)value);
  }

  @Override
  public Object getKey()
  {
    return getNext3();
  }

  @Override
  public Object getValue()
  {
    return getSelf();
  }
}
