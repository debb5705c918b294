/*
 * Carries one statement's traffic over the connection's shared reader and writer. Each request
 * writes a message sequence ending in SQ_EOT, flushes it with submitRequest, and then processReply
 * reads tagged reply messages up to SQ_EOT. Each message goes to processReplyToken, which updates
 * this session's state (describe, rows, counts, error, routine handle) and is where subclasses add
 * tags. A statement is prepared, which sets stmtId from the describe, and is then executed or
 * opened as a cursor. fetch pulls rows in batches into tuples, and buildRow decodes the current
 * row into the columns. Because the link is shared, a request and its reply must not be
 * interleaved with another session's.
 */
package com.welrovo.jdbc.informix.sqli;

import com.welrovo.jdbc.informix.InformixColumn;
import com.welrovo.jdbc.informix.InformixImplStatement;
import com.welrovo.jdbc.informix.InformixParameter;
import com.welrovo.jdbc.informix.base.ColumnInfo;
import com.welrovo.jdbc.informix.base.ColumnList;
import com.welrovo.jdbc.informix.base.DateTimeValue;
import com.welrovo.jdbc.informix.base.TypeConstants;
import com.welrovo.jdbc.informix.util.IfxPacketReader;
import com.welrovo.jdbc.informix.util.IfxPacketWriter;
import com.welrovo.jdbc.informix.util.SQLIException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * One statement (or connection-level request) on the SQLI link: writes its messages, sends them
 * and reads the reply. It keeps the statement's id, its described columns, its parameters and, for
 * a cursor, the rows fetched and not yet read.
 */
public class SQLISession
{
  protected final SQLICommunication comm;
  protected final InformixImplStatement statement;
  /**
   * These are the connection's reader and writer, taken once at construction, not copies of them.
   */
  public IfxPacketReader reader;
  public IfxPacketWriter writer;

  public ColumnList columns = new ColumnList ();
  /** The parameters a routine described (fast path). */
  public ColumnList paramDescs = new ColumnList ();

  protected String sql;
  /**
   * -1 means not prepared or already released. openCursor prepares when it is negative, and
   * closeCursor and closeStatement send nothing then.
   */
  protected int stmtId = -1;
  protected int stmtType;
  protected int inputCount;
  protected int fetchSize;
  /**
   * Stays -1 until an SQ_DONE reply sets it.
   */
  protected int rowsAffected = -1;
  protected InformixParameter[] inputParameters;

  // cursor state
  protected final List<byte[]> tuples = new ArrayList<> ();
  /**
   * The index of the current row in tuples. It is -1 before the first fetch of each batch.
   */
  protected int tupleIndex = -1;
  /**
   * Set once buildRow has decoded the current row and cleared by fetch, so one row is decoded at
   * most once.
   */
  protected boolean rowBuilt;
  protected boolean cursorOpen;
  /**
   * Set from the SQ_DONE flag. Once true, fetch stops asking the server for rows.
   */
  public boolean allRowsReturnedFromServer;

  // fast path state
  public int fastpathRoutineHandle = -1;
  public int fastpathNumOfReturnValues;
  public int fastpathReturnParameter;
  public boolean fastpathReturnValuesProcessed;

  /**
   * Holds an SQ_ERR until the rest of the reply has been read.
   */
  private SQLIException serverError;

  public SQLISession (SQLICommunication comm, InformixImplStatement statement)
  {
    this.comm = comm;
    this.statement = statement;
    this.reader = comm.getReader ();
    this.writer = comm.getWriter ();
  }

  public SQLICommunication getSQLICommunication ()
  {
    return comm;
  }

  public void setInputParameterCount (int n)
  {
    inputCount = n;
  }

  public void setFetchSize (int rows)
  {
    fetchSize = rows;
  }

  public int getNumberOfColumns ()
  {
    return columns.count (0);
  }

  public int getRowsAffected ()
  {
    return rowsAffected;
  }

  public void setInputParameters (InformixParameter[] params)
  {
    inputParameters = params;
  }

  /** Clears the rows buffered for the cursor. */
  public void setupTupleBuffer ()
  {
    tuples.clear ();
    tupleIndex = -1;
    rowBuilt = false;
  }

  // ------------------------------------------------------------------ messages

  /** Writes one message of the request. */
  public void writePacket (int t) throws SQLException, SQLIException
  {
    switch (t)
    {
      case SQLITypes.SQ_ID:
        writer.writeShort (t);
        writer.writeInt (stmtId);
        break;
      case SQLITypes.SQ_BIND:
        writer.writeShort (t);
        // With no parameters an empty array is written, so the bind message still has a complete
        // body.
        InformixParameter.writeParameters (inputParameters == null ? new InformixParameter[0] : inputParameters, comm);
        break;
      case SQLITypes.SQ_NFETCH:
        writer.writeShort (t);
        // The row count asked for is fetchSize when positive, otherwise fetchBufferSize / 64 but
        // at least 1. A buffer of 4096 asks for 64 rows, one of 32 asks for 1.
        writer.writeInt (fetchSize > 0 ? fetchSize : Math.max (1, comm.getConnection ().fetchBufferSize / 64));
        break;
      default:
        writer.writeShort (t);
        break;
    }
  }

  public void submitRequest () throws SQLException, SQLIException
  {
    writer.flush ();
  }

  /** Reads reply messages up to SQ_EOT; an error reply is thrown once the reply is read. */
  public void processReply () throws SQLException
  {
    // Cleared so that an error from an earlier reply is not thrown again.
    serverError = null;
    try
    {
      while (true)
      {
        int tag = reader.readShort ();
        if (tag == SQLITypes.SQ_EOT)
          break;
        // The length of an unknown message cannot be known, so reading stops with a protocol
        // error.
        if (!processReplyToken (tag))
          throw new SQLIException (-49999, 0, "Protocol error: unexpected reply message " + tag, "08S01");
      }
    }
    catch (SQLIException e)
    {
      throw comm.exceptions.toSQLException (e);
    }
    // The error is thrown only after SQ_EOT has been read, so no part of the reply is left on the
    // link to confuse the next request.
    if (serverError != null)
      throw comm.exceptions.toSQLException (serverError);
  }

  /** Reads one reply message; false when the code is not one this session knows. */
  protected boolean processReplyToken (int tag) throws SQLException
  {
    try
    {
      switch (tag)
      {
        case SQLITypes.SQ_ERR:
        {
          // SQ_ERR carries the error code, the ISAM code, an int that is skipped, the message and
          // the SQLSTATE. An empty state is stored as null.
          int code = reader.readShort ();
          int isam = reader.readShort ();
          reader.readInt ();
          String message = comm.readString ();
          String state = comm.readString ();
          serverError = new SQLIException (code, isam, message, state.isEmpty () ? null : state);
          return true;
        }
        case SQLITypes.SQ_DONE:
          // SQ_DONE gives the row count, then a flag that is nonzero when no rows remain.
          rowsAffected = reader.readInt ();
          allRowsReturnedFromServer = reader.readShort () != 0;
          return true;
        case SQLITypes.SQ_DESCRIBE:
          readDescribe ();
          return true;
        case SQLITypes.SQ_TUPLE:
        {
          int len = reader.readInt ();
          byte[] row = new byte[len];
          reader.readFully (row, 0, len);
          // An odd length is followed by a pad byte, which must be skipped before the next tag.
          if (len % 2 == 1)
            reader.skipPadByte ();
          tuples.add (row);
          return true;
        }
        case SQLITypes.SQ_LODATA:
          // The LOB result is kept in the connection's LobProtocol for the LobProtocol call that
          // sent the request.
          comm.getLobProtocol ().readReply (reader);
          return true;
        case SQLITypes.SQ_FPROUTINE:
          // SQ_FPROUTINE gives the routine handle, the number of return values and the return
          // parameter, all used by the fast path.
          fastpathRoutineHandle = reader.readInt ();
          fastpathNumOfReturnValues = reader.readShort ();
          fastpathReturnParameter = reader.readShort ();
          return true;
        default:
          return false;
      }
    }
    catch (SQLIException e)
    {
      throw comm.exceptions.toSQLException (e);
    }
  }

  private void readDescribe () throws SQLException, SQLIException
  {
    // A describe holds the statement type, the statement id, the column count and then each
    // column's metadata.
    stmtType = reader.readShort ();
    stmtId = reader.readInt ();
    int n = reader.readShort ();
    // A new list replaces the old one, so describing the statement again does not append columns.
    columns = new ColumnList ();
    for (int i = 0; i < n; i++)
    {
      InformixColumn col = new InformixColumn ();
      col.readMetadata (comm);
      col.applyTypeCode (false);
      ((ColumnInfo) col).columnName = col.columnName;
      col.columnLabel = col.columnName;
      ((ColumnInfo) col).nullable = col.nullFlag;
      col.sqlType = col.typeCode;
      col.valueType = valueKind (col);
      columns.addColumn (col);
    }
    // The login session has no statement. Otherwise the type and id are passed on to the owning
    // statement.
    if (statement != null)
    {
      statement.setStmtType (stmtType);
      statement.setStmtId (stmtId);
    }
  }

  /** The kind (TypeConstants) the values of a column are read as. */
  static int valueKind (InformixColumn col)
  {
    // Unknown codes fall to STRING, which matches decode's text fallback. Code 10 is TIME only for
    // a TIME jdbcType, and 44 is a CLOB only when extendedType is 11.
    switch (col.typeCode)
    {
      case 1: return TypeConstants.SHORT;
      case 2: case 6: return TypeConstants.INT;
      case 3: return TypeConstants.DOUBLE;
      case 4: return TypeConstants.FLOAT;
      case 5: case 8: return TypeConstants.BIGDECIMAL;
      case 7: return TypeConstants.DATE;
      case 10: return col.jdbcType == Types.TIME ? TypeConstants.TIME : TypeConstants.TIMESTAMP;
      case 11: return TypeConstants.BINARYSTREAM;
      case 12: return TypeConstants.CHARACTERSTREAM;
      case 17: case 18: return TypeConstants.LONG;
      case 44: return col.extendedType == 11 ? TypeConstants.CLOB : TypeConstants.BLOB;
      case 45: return TypeConstants.BOOLEAN;
      default: return TypeConstants.STRING;
    }
  }

  // ------------------------------------------------------------------ requests

  /** Prepares the statement; the server describes it (type, id, columns). */
  public void prepare () throws SQLException
  {
    try
    {
      // The text is kept for loadQuerySource, and querySource is cleared.
      comm.lastSql = sql;
      comm.querySource = null;
      writer.writeShort (SQLITypes.SQ_PREPARE);
      writer.writeShort (inputCount);
      // stmtId is taken from the server's describe, so a failed prepare leaves no id to release.
      writer.writeInt (comm.getConnection ().nextStatementId ());
      writer.writePaddedString (sql);
      writer.writeShort (SQLITypes.SQ_EOT);
      submitRequest ();
    }
    catch (SQLIException e)
    {
      throw comm.exceptions.toSQLException (e);
    }
    processReply ();
  }

  /** Uploads the smart LOB values of the parameters, then writes SQ_ID and the bind message. */
  protected void writeStatementAndBind () throws SQLException, SQLIException
  {
    // LOB uploads are done before any of this request's messages are written, so they are not
    // mixed into its sequence.
    if (inputParameters != null && inputParameters.length > 0)
      InformixParameter.sendLobParameters (inputParameters, comm);
    writePacket (SQLITypes.SQ_ID);
    if (inputParameters != null && inputParameters.length > 0)
      writePacket (SQLITypes.SQ_BIND);
  }

  /** Runs the prepared statement with its parameters. */
  public void executePrepared () throws SQLException
  {
    try
    {
      writeStatementAndBind ();
      writePacket (SQLITypes.SQ_EXECUTE);
      writePacket (SQLITypes.SQ_EOT);
      submitRequest ();
    }
    catch (SQLIException e)
    {
      throw comm.exceptions.toSQLException (e);
    }
    processReply ();
  }

  /** Runs the statement's text at once, without parameters. */
  public void execute () throws SQLException
  {
    // The text is sent as an SQ_COMMAND, not through the prepared id.
    executeSQL (sql);
  }

  public void executeSQL (String text) throws SQLException
  {
    try
    {
      comm.lastSql = text;
      // A command gets no describe, so the type left from an earlier query is cleared.
      if (statement != null)
        statement.setStmtType (0);
      writer.writeShort (SQLITypes.SQ_COMMAND);
      writer.writePaddedString (text);
      writer.writeShort (SQLITypes.SQ_EOT);
      submitRequest ();
    }
    catch (SQLIException e)
    {
      throw comm.exceptions.toSQLException (e);
    }
    processReply ();
  }

  private void simpleRequest (int code) throws SQLException
  {
    try
    {
      writer.writeShort (code);
      writer.writeShort (SQLITypes.SQ_EOT);
      submitRequest ();
    }
    catch (SQLIException e)
    {
      throw comm.exceptions.toSQLException (e);
    }
    processReply ();
  }

  public void startTransaction () throws SQLException
  {
    simpleRequest (SQLITypes.SQ_BEGIN);
  }

  public void commitTransaction () throws SQLException
  {
    simpleRequest (SQLITypes.SQ_COMMIT);
  }

  public void rollbackTransaction () throws SQLException
  {
    simpleRequest (SQLITypes.SQ_ROLLBACK);
  }

  /** Ends the session; the server closes the link. */
  public void closeConnection () throws SQLException
  {
    simpleRequest (SQLITypes.SQ_EXIT);
  }

  /** Opens the cursor with the parameters and fetches the first rows (preparing it first if needed). */
  public void openCursor () throws SQLException
  {
    // A session that was never prepared, or was released, is prepared first.
    if (stmtId < 0)
      prepare ();
    // The previous cursor's rows and end flag are cleared before the open, so none of them are
    // read again.
    setupTupleBuffer ();
    allRowsReturnedFromServer = false;
    try
    {
      writeStatementAndBind ();
      writePacket (SQLITypes.SQ_OPEN);
      // Sending OPEN and the first NFETCH in one request brings the first batch back in the open's
      // reply.
      writePacket (SQLITypes.SQ_NFETCH);
      writePacket (SQLITypes.SQ_EOT);
      submitRequest ();
    }
    catch (SQLIException e)
    {
      throw comm.exceptions.toSQLException (e);
    }
    // Set before the reply is read, so if the open fails, closeCursor still sends SQ_CLOSE.
    cursorOpen = true;
    processReply ();
  }

  /** Moves to the next row, fetching more from the server when the buffered ones are read. */
  public boolean fetch () throws SQLException, SQLIException
  {
    rowBuilt = false;
    // Buffered rows are served without asking the server.
    if (tupleIndex + 1 < tuples.size ())
    {
      tupleIndex++;
      return true;
    }
    if (!cursorOpen || allRowsReturnedFromServer)
      return false;
    // The new batch replaces the old one, and reading starts at its first row.
    tuples.clear ();
    tupleIndex = -1;
    writePacket (SQLITypes.SQ_ID);
    writePacket (SQLITypes.SQ_NFETCH);
    writePacket (SQLITypes.SQ_EOT);
    submitRequest ();
    processReply ();
    // An empty batch means the end of the rows.
    if (tuples.isEmpty ())
      return false;
    tupleIndex = 0;
    return true;
  }

  /** Decodes the current row into the data of each column. */
  public void buildRow () throws SQLException
  {
    // Does nothing when the row is already decoded or when there is no current row.
    if (rowBuilt || tupleIndex < 0 || tupleIndex >= tuples.size ())
      return;
    java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap (tuples.get (tupleIndex));
    for (int i = 1; i <= columns.count (0); i++)
    {
      InformixColumn col = (InformixColumn) columns.getColumn (i);
      // Each value starts with a short indicator. -1 means NULL and no value bytes follow. Any
      // other indicator is read and dropped.
      col.data = b.getShort () == -1 ? null : decode (col, b);
      col.value = col.data;
    }
    rowBuilt = true;
  }

  private byte[] bytes (java.nio.ByteBuffer b, int n, boolean padded)
  {
    byte[] v = new byte[n];
    b.get (v);
    if (padded && n % 2 == 1)
      b.get ();
    return v;
  }

  private Object decode (InformixColumn col, java.nio.ByteBuffer b)
  {
    switch (col.typeCode)
    {
      case 1:
        return Short.valueOf (b.getShort ());
      case 2:
      case 6:
        return Integer.valueOf (b.getInt ());
      case 17:
      case 18:
      {
        // The value is built from a sign short, an unsigned low int and a high int. For sign -1,
        // low 5 and high 1 it gives -(4294967296 + 5) = -4294967301.
        int sign = b.getShort ();
        long lo = b.getInt () & 0xFFFFFFFFL;
        long hi = b.getInt ();
        return Long.valueOf (((hi << 32) + lo) * sign);
      }
      case 3:
        return Double.valueOf (b.getDouble ());
      case 4:
        return Float.valueOf (b.getFloat ());
      case 5:
      case 8:
        // The length short is followed by the bytes, padded to an even count, and they are decoded
        // with the column's scale.
        return SQLITypes.decodeDecimal (bytes (b, b.getShort (), true), col.scale);
      case 7:
        return SQLITypes.toDate (b.getInt ());
      case 10:
      {
        // The first byte is a start code that counts down by one per following byte. For bytes
        // 199, 20, 24, 3, 15 this gives year 2024, month 2 (stored as v - 1) and day 15.
        byte[] f = bytes (b, b.getShort (), true);
        int code = f[0] & 0xFF;
        int year = 0, month = 0, day = 1, hour = 0, minute = 0, second = 0, nanos = 0;
        for (int i = 1; i < f.length; i++, code--)
        {
          int v = f[i] & 0xFF;
          switch (code)
          {
            case 199: year = v * 100; break;
            case 198: year += v; break;
            case 197: month = v - 1; break;
            case 196: day = v; break;
            case 195: hour = v; break;
            case 194: minute = v; break;
            case 193: second = v; break;
            // Each fraction byte carries two decimal digits. For example, 5 here adds 50,000,000
            // ns.
            case 192: nanos = v * 10000000; break;
            case 191: nanos += v * 100000; break;
            case 190: nanos += v * 1000; break;
            default: break;
          }
        }
        // A TIME column keeps only the hour, minute and second; the fraction is dropped.
        if (col.jdbcType == Types.TIME)
          return java.sql.Time.valueOf (java.time.LocalTime.of (hour, minute, second));
        // When no year field was present, year 0 becomes 1970.
        return new DateTimeValue (year == 0 ? 1970 : year, month, day, hour, minute, second, nanos).toTimestamp ();
      }
      case 11:
      case 12:
        // Codes 11 and 12 return the fixed-size descriptor bytes, not the data they describe.
        return bytes (b, SQLITypes.BLOB_DESCRIPTOR_SIZE, false);
      case 44:
      {
        // The locator is followed by an int that is skipped.
        byte[] loc = bytes (b, SQLITypes.LOB_LOCATOR_SIZE, false);
        b.getInt ();
        return loc;
      }
      case 45:
      {
        // The boolean is read as an int that is skipped, then one value byte where 1 means true,
        // then a pad byte.
        b.getInt ();
        boolean v = b.get () == 1;
        b.get ();
        return Boolean.valueOf (v);
      }
      default:
      {
        // The length is read unsigned, so lengths up to 65535 work. The text is decoded with the
        // connection's current converter.
        byte[] text = bytes (b, b.getShort () & 0xFFFF, true);
        return comm.cachedConverter.decode (text, 0, text.length);
      }
    }
  }

  public void closeCursor () throws SQLException
  {
    // The buffer is cleared even when nothing needs to be sent.
    setupTupleBuffer ();
    if (!cursorOpen || stmtId < 0)
      return;
    // The flag is cleared before sending, so a failed close is not attempted again.
    cursorOpen = false;
    try
    {
      writePacket (SQLITypes.SQ_ID);
      writePacket (SQLITypes.SQ_CLOSE);
      writePacket (SQLITypes.SQ_EOT);
      submitRequest ();
    }
    catch (SQLIException e)
    {
      throw comm.exceptions.toSQLException (e);
    }
    processReply ();
  }

  /** Closes the cursor and frees the statement on the server. */
  public void closeStatement () throws SQLException
  {
    closeCursor ();
    if (stmtId < 0)
      return;
    try
    {
      writePacket (SQLITypes.SQ_ID);
      writePacket (SQLITypes.SQ_RELEASE);
      writePacket (SQLITypes.SQ_EOT);
      submitRequest ();
    }
    catch (SQLIException e)
    {
      throw comm.exceptions.toSQLException (e);
    }
    // Cleared before the reply is read, so an error on release still leaves the session
    // unprepared.
    stmtId = -1;
    processReply ();
  }

  // ------------------------------------------------------------------ fast path

  /** Asks the server for the handle of a routine, by its signature. */
  public void writeGetRoutine (String signature, boolean withReturnTypes) throws SQLException, SQLIException
  {
    // Only writes the message. The caller adds SQ_EOT, submits the request and reads the reply,
    // whose SQ_FPROUTINE fills the fastpath fields.
    writer.writeShort (SQLITypes.SQ_GETROUTINE);
    writer.writePaddedString (signature);
    writer.writeShort (withReturnTypes ? 1 : 0);
  }

  /** Runs a routine by its handle; the parameters follow in a SQ_BIND message. */
  public void writeExecuteFastPath (int handle, int inputs, boolean withReturnValues) throws SQLException, SQLIException
  {
    // Also only writes. The SQ_BIND with the parameters, SQ_EOT, submitRequest and processReply
    // are left to the caller.
    writer.writeShort (SQLITypes.SQ_EXFPROUTINE);
    writer.writeInt (handle);
    writer.writeShort (inputs);
    writer.writeShort (withReturnValues ? 1 : 0);
  }
}
