package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseBlob;
import com.welrovo.jdbc.db2.data.BlobState;
import com.welrovo.jdbc.db2.data.LobData;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.util.LobAccessException;
import com.welrovo.jdbc.db2.util.LobBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class DB2ImplBlob extends BaseBlob implements DB2SimpleForwardOnlyListNode {

  private static String footprint = "$Revision$";

  public static final int MAX_LENGTH = Integer.MAX_VALUE;

  private DB2ImplConnection connection;
  private DrdaConnection drdaConnection;
  private DB2ImplBlob nextBlob;    // the next Blob in the list

  private long locatorId;
  private BlobState blobState;

  private long dataLength;
  private byte[] buffer; // for storage type 1
  private LobBuffer lobBuffer; // lob data
  /**
   * Storage type 3 starts without data; lobBuffer stays null until loadLob fetches it through
   * blobState.
   */
  private byte storageType; // 1 keeps the data in buffer; 3 loads it into lobBuffer on demand

  public DB2ImplBlob(DB2ImplConnection connection, LobData lobData) throws SQLException {
    super(connection.exceptions);
    this.connection = connection;
    this.drdaConnection = this.connection.drdaSession;
    this.locatorId = this.connection.lobLocatorId;
    initFrom(lobData);
  }

  // getLocatorId() returns 0 unless the storage type is 3
  @Override
  public long getLocatorId() {
    if (storageType == LobData.TYPE_LOCATOR) {
      return locatorId;
    }
    else {
      return 0;
    }
  }

  public byte[] getBuffer() {
    return buffer;
  }

  public LobBuffer getLobBuffer() {
    return lobBuffer;
  }

  /**
   * Returns the length of this Blob in bytes.
   */
  @Override
  public long getLength() throws SQLException {
    // A length of -1 means it is not yet known for a type 3 Blob; it is then found by loading the
    // whole LOB.
    if ((dataLength == -1) && (storageType == LobData.TYPE_LOCATOR)) {
      loadLob();
      if (lobBuffer == null) {
        return 0;
      }
      return lobBuffer.length();
    }
    else {
      return dataLength;
    }
  }

  @Override
  public void close() throws SQLException {
  }

  /**
   * Reads bytes of this Blob into outBuf.
   *
   * @param outBuf
   *  the byte array into which this method will place the BLOB data
   * @param offset
   *  the position in outBuf where to start placing BLOB data
   * @param pos
   *  the ordinal position of the first byte in the BLOB value to be extracted; the first byte is at position 1
   * @param length
   *  the number of bytes to be copied
   *
   * @return
   *  the number of bytes copied into outBuf
   */
  @Override
  public int readBytes(byte outBuf[], int offset, long pos, int length) throws SQLException {

    // A type 3 Blob that is not loaded reads through blobState, so a read alone does not load the
    // LOB.
    if ((storageType == LobData.TYPE_LOCATOR) && lobBuffer == null) {
      return (int) blobState.read(pos, outBuf, offset, length);
    }

    if (storageType == LobData.TYPE_BYTES) { // for in-memory Blob only
      if (length > 0) {
        // pos counts from 1; there is no bounds check, so a range past the buffer throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(buffer, (int) pos - 1, outBuf, offset, length);
      }
      return length;
    }

    return readFromLob(outBuf, offset, pos, length);
  }

  public int readFromLob(byte outBuf[], int offset, long pos, int length) throws SQLException {

    int bytesRead = 0;

    if (lobBuffer == null) {
      return 0;
    }

    try {
      return lobBuffer.read(pos - 1, outBuf, offset, length);
    }
    catch (LobAccessException ex) {
      throw connection.exceptions.toSQLException(ex);
    }
  }

  @Override
  public int writeBytes(long pos, byte buf[], int offset, int length) throws SQLException {

    if (storageType == LobData.TYPE_BYTES) { // data held in buffer
      if (buffer == null) {
        // The new array is sized pos + length, one byte more than the highest 1-based position
        // written.
        buffer = new byte[(int) pos + length];
      }
      else if (buffer.length < (int) pos + length) {
        byte[] temp = new byte[(int) pos + length];
        // Only the first dataLength bytes are copied, as any bytes past them are not Blob data.
        System.arraycopy(buffer, 0, temp, 0, (int) dataLength);
        buffer = temp;
      }
      System.arraycopy(buf, offset, buffer, (int) pos - 1, length);
      if (pos - 1 + length > dataLength) {
        dataLength = ((int) pos - 1) + length;
      }
      return length;
    }

    int bytesWritten = 0;

    if ((storageType == LobData.TYPE_LOCATOR) && lobBuffer == null) {
      loadLob();
      if (lobBuffer == null) {
        throw exceptions.createException(6069, new String[] {"setString"});
      }
    }

    // Writing must not extend the LOB past Integer.MAX_VALUE bytes, e.g. pos 2147483647 with
    // length 2 fails.
    if (length + pos - 1 > 2147483647L) {
      throw exceptions.createException(7079, new String[] {String.valueOf(Integer.MAX_VALUE)});
    }

    if (lobBuffer != null) {
      // A write may start at most one byte past the end (appending), never leave a gap.
      if (pos - 1 > lobBuffer.length()) {
        // expect pos - 1 <= length()
        throw exceptions.createException(7083, new String[] {String.valueOf(pos), String.valueOf(lobBuffer.length())});
      }
    }
    else {
      exceptions.throwException(6009);
    }

    try {
      bytesWritten = lobBuffer.write(pos - 1, buf, offset, length);
      dataLength = lobBuffer.length();
      return bytesWritten;
    }
    catch (LobAccessException ex) {
      throw connection.exceptions.toSQLException(ex);
    }
  }

  /**
   * Return true because BLOB is seekable.
   */
  @Override
  public boolean isSeekable() {
    return true;
  }

  /**
   * Returns the position of a byte pattern in this Blob.
   *
   * @param pattern
   *  the search byte pattern to find
   * @param start
   *  the byte position at which to begin searching; first byte is at 1
   *
   * @return
   *  the starting position of the pattern or -1 if the pattern is not found
   */
  @Override
  public long position(byte[] pattern, long start) throws SQLException {
    try {
      if (storageType == LobData.TYPE_BYTES) {
        return findInMemory(pattern, start);
      }

      if ((storageType == LobData.TYPE_LOCATOR) && lobBuffer == null) {
        loadLob();
      }

      return findInLob(pattern, start);

    }
    catch (Exception ex) {
      throw exceptions.toSQLException(ex);
    }
  }

  private long findInMemory(byte[] pattern, long start) {
    int dataLen = (int) dataLength;
    // Naive scan: on a mismatch it searches for pattern[0] after the current candidate start m,
    // then resumes matching from pattern index 1. An empty pattern returns start.
    int pos = ((int) start) - 1;
    int m = pos; // start of the current candidate match
    int i = 0;
    int patternLen = pattern.length;
    while (i < patternLen) {
      if (pos == dataLen) // Desired pattern was not found.
      {
        return -1;
      }
      if (pattern[i++] != buffer[pos++]) {
        // go back to the start of pattern and look for its first byte after the candidate
        byte b = pattern[0];
        i = 1;
        pos = m + 1;
        do {
          if (pos >= dataLen) {
            return -1;
          }
        } while (b != buffer[pos++]);
        m = pos - 1;
      }
    }
    // Result is 1-based, or -1 when no match.
    return (m + 1); // JDBC API dictates to return BLOB LOCATION & NOT the
    // bytes index
  }

  /**
   * Same scan as findInMemory, but over lobBuffer with long positions; getLength may load the LOB
   * first.
   */
  private long findInLob(byte[] pattern, long start) throws SQLException {
    long len = getLength();
    long pos = start - 1;
    int patternLen = pattern.length;
    int i = 0;
    long m = pos; // start of the current candidate match
    try {
      while (i < patternLen) {
        if (pos == len) // Desired pattern was not found.
        {
          return -1;
        }
        if (pattern[i++] != lobBuffer.byteAt(pos++)) {
          // go back to the start of pattern and look for its first byte after the candidate
          i = 0;
          byte b = pattern[i++];
          pos = m + 1;
          do {
            if (pos == len) {
              return -1;
            }
          } while (b != lobBuffer.byteAt(pos++));
          m = pos - 1;
        }
      }
    }
    catch (Exception ex) {
      throw exceptions.toSQLException(ex);
    }

    return (m + 1); // JDBC API dictates to return BLOB LOCATION & NOT the
    // bytes index
  }

  /**
   * Truncates this Blob to the given length.
   *
   * @exception
   *  SQLException
   *  An error occurred truncating the BLOB.
   */
  @Override
  public void truncate(long length) throws SQLException {
    if (storageType == LobData.TYPE_LOCATOR && lobBuffer == null) {
      loadLob();
    }

    if (length < dataLength) {
      dataLength = length;
    }

    if (storageType == LobData.TYPE_BYTES) { // in-memory data ends at dataLength
      return;
    }

    try {
      // This assumes lobBuffer is set after loading; an in-memory Blob has returned above.
      lobBuffer.truncate(length);
    }
    catch (LobAccessException ex) {
      throw exceptions.toSQLException(ex);
    }
  }

  public boolean isLoaded() {
    // Storage types other than 3 always count as loaded.
    return storageType != LobData.TYPE_LOCATOR || (lobBuffer != null && blobState.isComplete());
  }

  public void ensureLoaded() throws SQLException {
    if (!isLoaded()) {
      loadLob();
    }
  }

  public void loadLob() throws SQLException {
    blobState.load();
    lobBuffer = blobState.getLobBuffer();
  }

  // DB2SimpleForwardOnlyListNode interface
  @Override
  public DB2SimpleForwardOnlyListNode<DB2ImplBlob> getNext() {
    // Returns this Blob and not the next node; the real successor is getNext2.
    return this;
  }

  public DB2ImplBlob getSelf() {
    return this;
  }

  public DB2ImplBlob getNext2() {
    return nextBlob;
  }

  public void setNext(DB2ImplBlob nextNode) {
    this.nextBlob = nextNode;
  }

  /**
   * Walks to the tail on every call, so appending n nodes costs O(n^2) in all.
   */
  public void append(DB2ImplBlob nextNode) {
    DB2ImplBlob n = this;
    while (n.getNext2() != null) {
      n = n.getNext2();
    }
    n.setNext(nextNode);
  }

  // Initializes the fields from the lob data
  public void initFrom(LobData lobData) throws SQLException {
    // The cast requires the LobData to be a BlobState; anything else throws ClassCastException.
    blobState = (BlobState) lobData;
    dataLength = blobState.getLength();
    buffer = blobState.getBytes();
    lobBuffer = blobState.getLobBuffer();
    storageType = blobState.getStorageType();
  }

  public void saveTo(RandomAccessFile out) throws SQLException {
    try {

      if (storageType == LobData.TYPE_BYTES) { // in-memory representation
        // Record format: an 8-byte length followed by that many raw bytes; restore reads the same
        // layout.
        out.writeLong(dataLength);
        out.write(buffer, 0, (int) dataLength);
      }
      else { // data in lobBuffer

        // Load the blob
        if (storageType == LobData.TYPE_LOCATOR && lobBuffer == null) {
          loadLob();
        }

        if (lobBuffer == null) {
          out.writeLong(0);
        }
        else {
          long blobSize = lobBuffer.length();
          out.writeLong(blobSize);

          InputStream is = lobBuffer.getInputStream();
          // The length is narrowed to int, which assumes Blobs under 2 GB.
          int remainingBytes = (int) blobSize;
          byte[] temp = new byte[16384];

          int bytesRead = 0;
          while (remainingBytes > 0) {
            // A -1 from a stream that ends early would pass a negative length to write and throw.
            bytesRead = is.read(temp, 0, Math.min(16384, remainingBytes));
            out.write(temp, 0, bytesRead);
            remainingBytes = remainingBytes - bytesRead;
          }
        }
      }
    }
    catch (IOException ex) {
      throw drdaConnection.exceptions.toSQLException(ex);
    }
  }

  public static DB2ImplBlob restore(RandomAccessFile in, DB2ImplConnection connection) throws SQLException, IOException {
    try {
      // Whatever storage type was saved, the restored Blob is always backed by a new LobBuffer.
      long dataLen = in.readLong();
      LobBuffer lobBuf = new LobBuffer();

      byte[] temp = new byte[32000];
      int remainingLen = (int) dataLen;
      int bytesRead = 0;
      long offset = 0;
      while (remainingLen > 0) {
        bytesRead = in.read(temp, 0, Math.min(32000, remainingLen));
        lobBuf.write(offset, temp, 0, bytesRead);
        remainingLen = remainingLen - bytesRead;
        offset += bytesRead;
      }

      BlobState lobData = new BlobState(connection.connection, connection.drdaSession);
      lobData.setLobBuffer(lobBuf);
      return new DB2ImplBlob(connection, lobData);
    }
    catch (LobAccessException ex) {
      throw connection.exceptions.toSQLException(ex);
    }
  }

  //***** Start implementing interface DB2SimpleForwardOnlyListNode *****//
  @Override
  public void setKey(Object nextNode) {
    append((DB2ImplBlob) nextNode);
  }

  @Override
  public void setValue(Object nextNode) {
    setNext((DB2ImplBlob) nextNode);
  }

  @Override
  public Object getKey() {
    return getNext2();
  }

  @Override
  public Object getValue() {
    return getSelf();
  }
  //****** End implementing interface DB2SimpleForwardOnlyListNode *****//
}
