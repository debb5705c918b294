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

/**
 * Clob value backed by one of three sources chosen by lobType: 1 keeps the characters in an
 * in-memory buffer, 3 is locator-based and only gets an accessor once loadAccessor materializes
 * the data, and any other type reads through the accessor it was given.
 */
public class DB2ImplClob
extends BaseClob
implements DB2SimpleForwardOnlyListNode
{
  private static String footprint = "$Revision$";
  private DB2ImplConnection connection;
  private DrdaConnection drdaConnection;
  private DB2ImplClob nextClob;
  private boolean released = false;
  private long locatorLength;
  public boolean locatorBased;
  private ClobData lobData;
  private long dataLength;
  char[] buffer;
  private LobAccessor accessor;
  private byte lobType;
  private CharsetConverter converter;

  public DB2ImplClob(DB2ImplConnection paramDB2ImplConnection,LobData paramLobData)
  throws SQLException
  {
    super(paramDB2ImplConnection.exceptions);
    this.connection   = paramDB2ImplConnection;
    this.drdaConnection = paramDB2ImplConnection.drdaSession;
    this.locatorLength  = this.connection.lobLocatorLength;
    initFrom(paramLobData);
  }

  @Override
  public long getLocatorLength()
  {
    // The locator length is reported only for locator clobs whose converter uses one byte per
    // character; every other clob reports 0.
    if ((this.lobType == 3) && (this.converter.bytesPerChar() == 1)) {
      return this.locatorLength;
    }
    return 0L;
  }

  public void setReleased(boolean paramBoolean)
  {
    this.released = paramBoolean;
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
    // A locator clob with a known length (not -1) answers without fetching; only an unknown length
    // forces the data to be materialized.
    if ((this.lobType == 3) && (this.accessor == null)) {
      if (this.dataLength != -1L) return this.dataLength;
      loadAccessor();
      if (this.accessor == null) return 0L;
    }
    else if (this.lobType == 1) {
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
  public int readChars(char[] paramArrayOfChar, int paramInt1, long paramLong, int paramInt2)
  throws SQLException
  {
    if ((this.accessor == null) && (this.lobType == 3)) {
      if (this.lobData.isClosed()) {
        return -1;
      }
      // Direct locator reads are used only for single-byte encodings, where character and byte
      // offsets agree; wider encodings are materialized and read through the accessor.
      if (this.converter.bytesPerChar() != 1) {
        loadAccessor();
        if (this.accessor == null) return -1;
        return readAccessorChars(paramArrayOfChar, paramInt1, paramLong, paramInt2);
      }
      // The position passed on is the caller's 1-based value, unlike the accessor paths, which
      // subtract one first.
      return (int)this.lobData.readLocatorChars(paramLong, paramArrayOfChar, paramInt1, paramInt2);
    }


    if (this.lobType == 1) {
      if (paramInt2 > 0) {
        // Positions are 1-based, so position 1 maps to buffer index 0. The caller must keep
        // position plus length within dataLength.
        System.arraycopy(this.buffer, (int)paramLong - 1, paramArrayOfChar, paramInt1, paramInt2);
      }
      return paramInt2;
    }

    return readAccessorChars(paramArrayOfChar, paramInt1, paramLong, paramInt2);
  }

  public int readAccessorChars(char[] paramArrayOfChar, int paramInt1, long paramLong, int paramInt2)
  throws SQLException
  {
    if (this.accessor == null) {
      return 0;
    }
    try
    {
      // The accessor is 0-based, so the 1-based position is shifted down by one.
      return this.accessor.readChars(paramLong - 1L, paramArrayOfChar, paramInt1, paramInt2);
    } catch (Exception localException) {
      throw this.exceptions.wrap(localException);
    }
  }

  @Override
  public int writeChars(long paramLong, char[] paramArrayOfChar, int paramInt1, int paramInt2)
  throws SQLException
  {
    try
    {
      if (this.lobType == 1)
      {
        if (this.buffer == null) {
          // The new buffer holds position plus count characters, one more than needed. For
          // example, writing 5 characters at position 3 allocates 8 slots and fills indexes 2
          // through 6.
          this.buffer = new char[(int)paramLong + paramInt2];
        } else if (this.buffer.length < (int)paramLong + paramInt2) {
          char[] arrayOfChar = new char[(int)paramLong + paramInt2];
          // Only the first dataLength characters are carried over, because anything past them is
          // not part of the value.
          System.arraycopy(this.buffer, 0, arrayOfChar, 0, (int)this.dataLength);
          this.buffer = arrayOfChar;
        }
        System.arraycopy(paramArrayOfChar, paramInt1, this.buffer, (int)paramLong - 1, paramInt2);
        // The length grows only when the write reaches past the current end; overwriting inside
        // the data leaves it unchanged.
        if (paramLong - 1L + paramInt2 > this.dataLength) this.dataLength = ((int)paramLong - 1 + paramInt2);
        return paramInt2;
      }

      if ((this.lobType == 3) && (this.accessor == null))
      {
        loadAccessor();
        if (this.accessor == null)
        {
          String[] arrayOfString = new String[1];
          arrayOfString[0] = "setString";
          throw this.exceptions.create(6069, arrayOfString);
        }
      }
      int i = this.accessor.writeChars(paramLong - 1L, paramArrayOfChar, paramInt1, paramInt2);
      // The length is taken again from the accessor because the write may have extended the data.
      this.dataLength = this.accessor.length();
      return i;
    } catch (LobAccessException localLobAccessException) {
      throw this.exceptions.wrap(localLobAccessException);
    }
  }

  @Override
  public boolean isSeekable()
  {
    return true;
  }

  @Override
  public long position(String paramString, long paramLong)
  throws SQLException
  {
    char[] arrayOfChar = paramString.toCharArray();
    try
    {
      if (this.lobType == 1) {
        return findInBuffer(arrayOfChar, paramLong);
      }
      if ((this.lobType == 3) && (this.accessor == null)) {
        loadAccessor();
      }
      return findInAccessor(arrayOfChar, paramLong);
    } catch (Exception localException) {
      throw this.exceptions.wrap(localException);
    }
  }

  // Returns the 1-based position of the pattern in the accessor data, or -1.
  private long findInAccessor(char[] paramArrayOfChar, long paramLong)
  throws LobAccessException, SQLException
  {
    int i = 0;
    int j = paramArrayOfChar.length;
    // k is the 0-based read index and n the 0-based start of the candidate match; the 1-based
    // start is converted to both.
    int k = (int)(paramLong - 1L);
    int m = (int)this.accessor.length();
    int n = (int)(paramLong - 1L);
    char[] arrayOfChar = new char[1];
    while (i < j)
    {
      if (k == m) {
        return -1L;
      }
      char c = paramArrayOfChar[(i++)];
      this.accessor.readChars(k, arrayOfChar, 0, 1);
      char d = arrayOfChar[0];
      k++;
      if (c != d)
      {
        char e = paramArrayOfChar[0];
        // The first pattern character has already matched at the new start, so comparison resumes
        // at the second one.
        i = 1;
        k = n + 1;
        do {
          if (k >= m) return -1L;
          this.accessor.readChars(k, arrayOfChar, 0, 1);
          k++;
        } while (e != arrayOfChar[0]);

        n = k - 1;
      }
    }
    // n is 0-based, so one is added to return a 1-based position. An empty pattern returns the
    // starting position itself.
    return n + 1;
  }

  // Returns the 1-based position of the pattern in the in-memory buffer, or -1.
  private long findInBuffer(char[] paramArrayOfChar, long paramLong )
  throws LobAccessException
  {
    int i = (int)this.dataLength;
    int j = (int)paramLong - 1;
    int k = j;
    int m = 0;
    int n = paramArrayOfChar.length;
    while (m < n)
    {
      if (j == i) {
        return -1L;
      }
      char c = paramArrayOfChar[(m++)];
      char d = this.buffer[(j++)];
      if (c != d)
      {
        char e = paramArrayOfChar[0];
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
  public void truncate(long paramLong)
  throws SQLException
  {
    try
    {
      if ((this.lobType == 3) && (this.accessor == null)) {
        loadAccessor();
      }
      // A buffered clob shrinks by lowering dataLength only; the characters after it stay in the
      // buffer but are ignored from then on.
      if (this.lobType == 1)
      {
        if ((this.buffer != null) && (this.dataLength > paramLong)) this.dataLength = paramLong;
      } else {
        this.accessor.truncate(paramLong);
      }
    } catch (LobAccessException localLobAccessException) {
      throw this.exceptions.wrap(localLobAccessException);
    }
  }

  public void loadAccessor() throws SQLException
  {
    // The data must be materialized before the accessor is read, because the accessor may not
    // exist until then.
    this.lobData.materialize();
    this.accessor = this.lobData.getAccessor();
  }

  /**
   * Returns itself so the result set can check, by identity, whether this clob is already the head
   * of its pending list.
   */
  @Override
  public DB2SimpleForwardOnlyListNode<DB2ImplClob> getNext()
  {
    return this;
  }

  public DB2ImplClob getSelf()
  {
    return this;
  }

  public DB2ImplClob getNext3() {
    return this.nextClob;
  }

  public void setNext(DB2ImplClob paramDB2ImplClob)
  {
    this.nextClob = paramDB2ImplClob;
  }

  /**
   * Walks to the tail and links there, so the cost grows with list length. Appending a clob that
   * is already in the list would create a cycle.
   */
  public void appendNode(DB2ImplClob paramDB2ImplClob)
  {
    DB2ImplClob localDB2ImplClob;
    for (localDB2ImplClob = this; localDB2ImplClob.getNext3() != null; 
      localDB2ImplClob = localDB2ImplClob.getNext3());
    localDB2ImplClob.setNext(paramDB2ImplClob);
  }

  public void ensureLoaded() throws SQLException
  {
    if (!isLoaded()) loadAccessor();
  }

  public boolean isLoaded()
  {
    // A locator clob counts as loaded only once it has an accessor and its underlying lob data is
    // closed.
    return (this.lobType != 3) || ((this.accessor != null) && (this.lobData.isClosed()));
  }

  public byte getType()
  {
    return this.lobType;
  }

  public void initFrom(LobData paramLobData)
  throws SQLException
  {
    this.lobData = ((ClobData)paramLobData);
    this.converter = this.lobData.getConverter();

    // Locator data with a variable-width encoding is materialized straight away, because character
    // positions cannot be worked out from byte offsets.
    if ((paramLobData.getType() == 3) && (paramLobData.getAccessor() == null) && (this.converter != null) && (!this.converter.isFixedWidth())) loadAccessor();

    this.dataLength = this.lobData.getLength();

    // Fixed-width data reports its length in bytes; convert it to characters.
    this.dataLength = (this.converter.isFixedWidth() && (this.dataLength != -1L) ? this.dataLength / this.converter.bytesPerChar() : this.dataLength);

    this.buffer       = this.lobData.getChars();
    this.accessor      = this.lobData.getAccessor();
    this.lobType      = this.lobData.getType();
    this.locatorBased = (this.lobType == 3);
  }

  // Writes the released flag, the length in bytes and the UTF-16BE content.
  public void writeTo(RandomAccessFile paramRandomAccessFile)
  throws SQLException
  {
    try
    {
      CharsetConverter localCharsetConverter;
      try
      {
        localCharsetConverter = CharsetConverter.forEncoding("UTF-16BE", this.drdaConnection.implConn.conversionOptions);
      }
      catch (LobAccessException localLobAccessException)
      {
        throw this.drdaConnection.exceptions.wrap(localLobAccessException);
      }
      CharsetEncoder localCharsetEncoder = localCharsetConverter.newEncoder();
      if (this.lobType == 1) {
        long l1 = this.dataLength;
        paramRandomAccessFile.writeBoolean(this.released);
        // Shifting left by one doubles the character count to give a byte count: 10 characters are
        // recorded as 20 bytes.
        paramRandomAccessFile.writeLong(l1 << 1);
        if (l1 > 0L) paramRandomAccessFile.write(CharUtil.toBytes(this.buffer, 0, (int)l1)); 
      }
      else {
        if ((this.lobType == 3) && (this.accessor == null)) loadAccessor();

        LobAccessor localLobAccessor = this.accessor;
        long l2 = localLobAccessor.length();
        paramRandomAccessFile.writeBoolean(this.released);
        paramRandomAccessFile.writeLong(l2 << 1);
        int i = 0;
        byte[] arrayOfByte = new byte[16384];
        int j = 16384;
        long l3 = 0L;
        int[] arrayOfInt = new int[1];
        int k = (int)l2;
        while (k > 0) {
          // The last chunk is capped at the remaining characters times two, so the encoder is
          // never asked for more than is left.
          if (j > k << 1) j = k << 1;
          i = localLobAccessor.readBytes(l3, arrayOfByte, 0, j, localCharsetEncoder, arrayOfInt);
          // The accessor reports how many characters it consumed, which is separate from the
          // number of bytes it produced, i; the read offset advances by characters.
          l3 += arrayOfInt[0];
          paramRandomAccessFile.write(arrayOfByte, 0, i);
          k -= arrayOfInt[0];
        }
      }
    }
    catch (IOException localIOException)
    {
      throw this.drdaConnection.exceptions.wrap(localIOException);
    } catch (LobAccessException localLobAccessException2) {
      throw this.drdaConnection.exceptions.wrap(localLobAccessException2);
    }
  }

  // Reads a clob in the format written by writeTo.
  public static BaseClob readFrom(RandomAccessFile paramRandomAccessFile, DB2ImplConnection paramDB2ImplConnection)
  throws IOException, SQLException
  {
    try
    {
      boolean bool = paramRandomAccessFile.readBoolean();
      long l = paramRandomAccessFile.readLong();
      LobAccessor localLobAccessor = new LobAccessor();
      CharsetConverter localCharsetConverter = CharsetConverter.forEncoding("UTF-16BE", paramDB2ImplConnection.conversionOptions);
      CharsetDecoder localCharsetDecoder = localCharsetConverter.newDecoder();
      byte[] arrayOfByte = new byte[32000];
      int i = 0;
      long l3 = 0L;
      int[] arrayOfInt = new int[1];
      for (int k = (int)l; k > 0;) {
        i = paramRandomAccessFile.read(arrayOfByte, 0, Math.min(32000, k));
        int n = 0;
        do {
          // The decoder may consume only part of a chunk, so the loop repeats until every byte
          // read has been fed in.
          l3 += localLobAccessor.writeBytes(l3, arrayOfByte, n, i - n, localCharsetDecoder, arrayOfInt);
          n += arrayOfInt[0];
        } while (n < i);
        k -= i;
      }
      // The final decode call with the end flag set flushes anything the decoder still holds back,
      // such as a partial character at the end of the data.
      localCharsetDecoder.decode(null, 0, 0, null, 0, 0, true);
      localCharsetConverter.releaseDecoder(localCharsetDecoder);
      ClobData localClobData = new ClobData(paramDB2ImplConnection.connection, paramDB2ImplConnection.drdaSession, localCharsetConverter);
      localClobData.setAccessor(localLobAccessor);
      DB2ImplClob localDB2ImplClob = new DB2ImplClob(paramDB2ImplConnection, localClobData);
      localDB2ImplClob.setReleased(bool);
      return localDB2ImplClob;
    }
    catch (LobAccessException localLobAccessException)
    {
      throw paramDB2ImplConnection.exceptions.wrap(localLobAccessException);
    }
  }

  @Override
  public void setKey(Object paramObject)
  {
    appendNode((DB2ImplClob)paramObject);
  }

  @Override
  public void setValue(Object paramObject)
  {
    setNext((DB2ImplClob)paramObject);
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
