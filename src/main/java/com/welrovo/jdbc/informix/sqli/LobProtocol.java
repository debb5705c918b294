package com.welrovo.jdbc.informix.sqli;

import com.welrovo.jdbc.informix.util.IfxPacketReader;
import com.welrovo.jdbc.informix.util.SQLIException;

import java.sql.SQLException;

/**
 * Smart LOB (BLOB, CLOB) operations of a connection, each one request: SQ_LODATA, the operation
 * code and its fields, SQ_EOT. The server answers SQ_LODATA with the operation's result. A LOB is
 * named by its 72-byte locator; open gives a LOB id for the operations that follow.
 */
public class LobProtocol
{
  public static final int LO_CREATE = 1;
  public static final int LO_WRITE_STREAM = 2;  // sent by InformixLobOutputStream
  public static final int LO_OPEN = 3;
  public static final int LO_READ = 4;
  public static final int LO_SEEK = 5;
  public static final int LO_CLOSE = 6;
  public static final int LO_STATUS = 7;
  public static final int LO_TRUNCATE = 8;
  public static final int LO_WRITE = 9;

  public static final int STATUS_SIZE = 16;

  private final SQLICommunication comm;
  private int operation;
  private int resultInt;
  private long resultLong;
  private byte[] resultBytes;

  LobProtocol (SQLICommunication comm)
  {
    this.comm = comm;
  }

  /** Reads the SQ_LODATA answer of the operation last sent. */
  void readReply (IfxPacketReader reader) throws SQLIException
  {
    // The answer is parsed by the operation code the server sends back, not the one stored by
    // begin. Every code not listed is read as one int.
    int op = reader.readShort ();
    switch (op)
    {
      case LO_CREATE:
        resultInt = reader.readInt ();
        resultBytes = reader.readBytes (SQLITypes.LOB_LOCATOR_SIZE);
        break;
      case LO_READ:
      {
        resultInt = reader.readInt ();
        resultBytes = reader.readBytes (resultInt);
        // An odd byte count is followed by one pad byte, the same rule writeLob keeps when
        // sending.
        if (resultInt % 2 == 1)
          reader.skipPadByte ();
        break;
      }
      case LO_STATUS:
        resultBytes = reader.readBytes (STATUS_SIZE);
        break;
      case LO_SEEK:
        resultLong = reader.readLong ();
        break;
      default:
        resultInt = reader.readInt ();
        break;
    }
  }

  private void begin (SQLISession s, int op) throws SQLIException
  {
    // The byte result is cleared for each operation, so an answer that brings no bytes never
    // leaves an earlier locator or earlier data to be read.
    operation = op;
    resultBytes = null;
    s.writer.writeShort (SQLITypes.SQ_LODATA);
    s.writer.writeShort (op);
  }

  private void send (SQLISession s) throws SQLException, SQLIException
  {
    s.writer.writeShort (SQLITypes.SQ_EOT);
    // processReply reads the whole answer and passes SQ_LODATA to this connection's LobProtocol,
    // so the results are in its fields when send returns. A server error is thrown instead.
    s.submitRequest ();
    s.processReply ();
  }

  /** Creates an empty LOB; its locator is copied into locator; returns its LOB id (open for writing). */
  public static int createLob (LobProtocol lp, SQLISession s, byte[] locator) throws SQLException, SQLIException
  {
    // Results live in fields of the connection's single LobProtocol, so only one LOB operation may
    // be in flight on it at a time.
    lp.begin (s, LO_CREATE);
    lp.send (s);
    // At most locator.length bytes are copied; a shorter array gets only the start of the locator.
    System.arraycopy (lp.resultBytes, 0, locator, 0, Math.min (locator.length, lp.resultBytes.length));
    return lp.resultInt;
  }

  /** Opens the LOB of the locator (mode 4 read, 8 write); returns its LOB id. */
  public static int openLob (LobProtocol lp, SQLISession s, byte[] locator, int mode) throws SQLException, SQLIException
  {
    lp.begin (s, LO_OPEN);
    // The locator array must hold at least LOB_LOCATOR_SIZE bytes.
    s.writer.writeBytes (locator, 0, SQLITypes.LOB_LOCATOR_SIZE);
    s.writer.writeInt (mode);
    lp.send (s);
    return lp.resultInt;
  }

  public static long seekLob (LobProtocol lp, SQLISession s, int lobId, long pos) throws SQLException, SQLIException
  {
    lp.begin (s, LO_SEEK);
    s.writer.writeInt (lobId);
    s.writer.writeLong (pos);
    lp.send (s);
    return lp.resultLong;
  }

  /** Reads up to len bytes at the LOB's position; returns the number read. */
  public static int readLob (LobProtocol lp, SQLISession s, int lobId, byte[] b, int offset, int len) throws SQLException, SQLIException
  {
    lp.begin (s, LO_READ);
    s.writer.writeInt (lobId);
    s.writer.writeInt (len);
    lp.send (s);
    // b needs room from offset for the count the server returned, which may be less than len.
    System.arraycopy (lp.resultBytes, 0, b, offset, lp.resultInt);
    return lp.resultInt;
  }

  /** Writes len bytes at the LOB's position; returns the number written. */
  public static int writeLob (LobProtocol lp, SQLISession s, int lobId, byte[] b, int offset, int len) throws SQLException, SQLIException
  {
    lp.begin (s, LO_WRITE);
    s.writer.writeInt (lobId);
    s.writer.writeInt (len);
    s.writer.writeBytes (b, offset, len);
    // The count is written unpadded. For example, len 5 sends the count 5, five data bytes and one
    // zero pad byte.
    if (len % 2 == 1)
      s.writer.writeByte (0);
    lp.send (s);
    return lp.resultInt;
  }

  public static void truncateLob (LobProtocol lp, SQLISession s, int lobId, long len) throws SQLException, SQLIException
  {
    lp.begin (s, LO_TRUNCATE);
    s.writer.writeInt (lobId);
    s.writer.writeLong (len);
    lp.send (s);
  }

  /** The LOB's status; bytes 8 to 11 hold its size. */
  public static byte[] getLobStatus (LobProtocol lp, SQLISession s, int lobId) throws SQLException, SQLIException
  {
    lp.begin (s, LO_STATUS);
    s.writer.writeInt (lobId);
    lp.send (s);
    return lp.resultBytes;
  }

  public static void closeLob (LobProtocol lp, SQLISession s, int lobId) throws SQLException, SQLIException
  {
    lp.begin (s, LO_CLOSE);
    s.writer.writeInt (lobId);
    lp.send (s);
  }
}
