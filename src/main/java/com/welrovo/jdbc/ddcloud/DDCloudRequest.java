/*
 * Runs request and reply exchanges with the cloud SQL service over HTTP. Each operation writes an
 * opcode-tagged message through the shared httpRequest writer and posts it under the base path. It
 * then reads one-byte reply codes from the returned MessageReader until an end code. Code 12 marks
 * a continuation, which readNextReply follows by recording execId and fetching the next part, so
 * every read loop handles it the same way. The reader, columns, done, endOfStream and execId are
 * shared by the execute methods, fetchRow, close and the inner Upload and AutoGenKeys classes. The
 * execute methods call reset first, and fetchRow reads rows only after a reply has supplied column
 * metadata.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.cloud.message.ErrorReply;
import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.cloud.message.Command;
import com.welrovo.cloud.message.MessageBuffer;
import com.welrovo.jdbc.ddcloud.base.ColumnSet;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;
import com.welrovo.jdbc.ddcloud.base.FieldInfo;
import com.welrovo.jdbc.ddcloud.base.Row;
import com.welrovo.jdbc.ddcloud.util.ConversionException;
import com.welrovo.jdbc.ddcloud.util.ChunkSource;
import com.welrovo.jdbc.ddcloud.util.RowList;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

class DDCloudRequest
{
  final DDCloudImplStatement  statement;
  final DDCloudImplConnection connection;
  public final DDCloudHttpRequest httpRequest;
  /**
   * Writer size, read from option 30, beyond which batch and upload code stops adding to the
   * current message and sends what it has.
   */
  private final int sendLimit;
  private final int receiveLimit;
  /**
   * Reused by every sendChunk call, which empties it with setLength(0) before building the upload
   * URL.
   */
  private final StringBuilder urlBuilder = new StringBuilder(256);
  /**
   * Set by reset and fetchRow; readNextReply measures the continuation time limit from this
   * moment.
   */
  private long lastActivity;
  /**
   * stmt_id of the last posted execute; closeOrCancel uses it to cancel, and to clear when execId
   * is 0.
   */
  int requestId;
  /**
   * Execution id from the latest continuation buffer or upload reply; a nonzero value means close
   * must send a clear for it.
   */
  int execId;
  /**
   * Incremented before each uploadBytes or uploadChars call to number that upload; reset puts it
   * back to 0.
   */
  int uploadSeq;
  // Position and buffer of the chunked value being read, as its continuation token gives them.
  int cursor;
  int bufferId;
  /**
   * True once nothing more is to be read from reader for this execution; fetchRow then returns
   * false without reading.
   */
  private boolean done;
  AutoGenKeys autoGenKeys;
  MessageReader reader;
  /**
   * -1 until a code 11 reply supplies an update count.
   */
  int updateCount = -1;
  /**
   * Set by executeCommand; the value 17 lets getColumn return META_COLUMNS entries past the real
   * column count.
   */
  int commandCode;
  private static final DDCloudColumn[] EMPTY_COLUMNS = new DDCloudColumn[0];
  /**
   * Slots 0 to 5 stay null; slots 6 to 10 are filled by the static initializer and looked up by
   * raw column number.
   */
  private static final DDCloudColumn[] META_COLUMNS = { null, null, null, null, null, null, new DDCloudColumn(), new DDCloudColumn(), new DDCloudColumn(), new DDCloudColumn(), new DDCloudColumn() };
  /**
   * EMPTY_COLUMNS means no result set; close uses a nonzero length to decide whether unread rows
   * remain.
   */
  DDCloudColumn[] columns = EMPTY_COLUMNS;
  /**
   * Set by readColumns even when the column count is 0, and left true after generated keys clear
   * columns.
   */
  boolean hasColumns;
  /**
   * Set only when the end code 255 is read or markEndOfStream is called; done is also set by code
   * 8 and by errors.
   */
  private boolean endOfStream;
  
  /**
   * Code 6 messages go to the statement's log when the request belongs to a statement, otherwise
   * to the connection.
   */
  private void handleServerMessage(MessageReader reader) throws IOException {
    if (this.statement != null) {
      this.statement.logServerMessage(reader);
    } else {
      this.connection.handleServerMessage(reader);
    }
  }
  
  DDCloudRequest(DDCloudImplConnection connection)
  {
    this(connection, null);
  }
  
  /**
   * Both buffers get 1024 bytes beyond their limits from options 29 and 30, because the size check
   * runs before a row is added and a message can pass the limit by that row.
   */
  DDCloudRequest(DDCloudImplConnection connection, DDCloudImplStatement statement) {
    this.connection = connection;
    this.statement = statement;
    this.sendLimit = connection.optionSet.getInt(30);
    this.receiveLimit = connection.optionSet.getInt(29);
    this.httpRequest = new DDCloudHttpRequest(connection, this.sendLimit + 1024, this.receiveLimit + 1024);
  }
  private String getBasePath() {
    // Under PDC authentication every path is prefixed with the connection's proxy path.
    if (this.connection.isPdcAuthentication()) {
      return this.connection.getProxyPath() + "/cloudservice/CloudSql";
    }
    return "/cloudservice/CloudSql";
  }
  
  private String clearUrl()
  {
    // The URL ends with "exec_id=", so callers append the numeric id.
    return new StringBuilder().append(getBasePath()).append("/clear").append("?").append("exec_id").append("=").toString();
  }
  
  private String cancelUrl() {
    return new StringBuilder().append(getBasePath()).append("/cancel").append("?").append("stmt_id").append("=").toString();
  }
  
  private String executeUrl() {
    return new StringBuilder().append(getBasePath()).append("/execute").append("?").append("stmt_id").append("=").toString();
  }
  
  private String transactionUrl() {
    return getBasePath() + "/transaction";
  }
  
  private String attributeUrl()
  {
    return getBasePath() + "/attribute";
  }
  
  private String uploadUrl()
  {
    return getBasePath() + "/upload";
  }
  
  /**
   * On close, clears by execId when one is known and zeroes it so it is not cleared twice,
   * otherwise by requestId; a cancel always names requestId. The reply loop ends on 255, throws
   * the error chain on 5, logs code 6 messages and raises 18001 for any other code.
   */
  void closeOrCancel(boolean isClose, int timeoutSeconds) throws SQLException
  {
    try {
      String path;
      if (isClose) {
        if (this.execId != 0) {
          path = clearUrl() + this.execId;
          this.execId = 0;
        } else {
          path = clearUrl() + this.requestId;
        }
      } else {
        path = cancelUrl() + this.requestId;
      }
      // A local reader: a cancel from another thread must not replace the running request's reader.
      MessageReader reader = this.httpRequest.executeGet(path, true, true, timeoutSeconds);
      int response = reader.readUnsignedByte();
      while (response != 255) {
        switch (response) {
        case 5: 
          throw this.connection.readErrorChain(reader, this);
        case 6: 
          handleServerMessage(reader);
          response = reader.readUnsignedByte();
          continue;
        default: 
          throw this.connection.exceptions.createException(18001);
        }
      }
    }
    catch (IOException ex)
    {
      throw this.connection.translateIOException(ex, false);
    }
  }
  
  /**
   * Ends the current execution. If rows are still pending and the server holds no execId, they are
   * drained here; with an execId the server-side state is cleared instead of read.
   */
  void close() throws SQLException
  {
    // Zeroed first, so a cancel issued after close no longer names this request.
    this.requestId = 0;
    if ((this.columns.length != 0) && (!this.done))
    {
      if (this.execId == 0) {
        try {
          // skip the remaining rows until a column can no longer be read
          int response = this.reader.readUnsignedByte();
          rows:
          while (response == 7) {
            for (int i = 0; i < this.columns.length; i++) {
              DDCloudColumn column = this.columns[i];
              if (!column.data.tryReadFrom(this))
                break rows;
            }
            response = this.reader.readUnsignedByte();
          }
          // A continuation buffer is read only to learn its execId, without fetching the next
          // part, so the clear below can release it.
          if (response == 12)
          {
            MessageBuffer buffer = new MessageBuffer();
            buffer.readFrom(this.reader);
            this.execId = buffer.execId;
          }
        } catch (IOException ex) {
          throw this.connection.translateIOException(ex, false);
        }
      }
      // Set even when draining stopped early, so fetchRow returns false from now on.
      this.done = true;
    }
    if (this.execId != 0) {
      try {
        String path = clearUrl() + this.execId;
        // Zeroed before the request, so if it throws, a later close does not retry the clear.
        this.execId = 0;
        this.reader = this.httpRequest.executeGet(path, true, false, -1);
        int response = this.reader.readUnsignedByte();
        while (response != 255) {
          switch (response) {
          case 5: 
            throw this.connection.readErrorChain(this.reader, this);
          case 6: 
            handleServerMessage(this.reader);
            response = this.reader.readUnsignedByte();
            continue;
          default: 
            throw this.connection.exceptions.createException(18001);
          }
        }
      }
      catch (IOException ex)
      {
        throw this.connection.translateIOException(ex, false);
      }
    }
  }
  
  /**
   * Restores per-execution state before a new request; requestId and reader are left as they are.
   * sendTransaction and sendAttribute do not call it.
   */
  private void reset() throws SQLException
  {
    this.columns = EMPTY_COLUMNS;
    this.hasColumns = false;
    this.updateCount = -1;
    this.execId = 0;
    this.uploadSeq = 0;
    this.done = false;
    this.endOfStream = false;
    this.autoGenKeys = null;
    this.commandCode = 0;
    this.lastActivity = System.currentTimeMillis();
    // Runs on every execution, so each execute is inside a transaction before its message is sent.
    this.connection.ensureTransactionStarted();
  }
  
  /**
   * Sends opcode 49 with the SQL and returns the parameter descriptions from a code 50 reply, or
   * null when the server sends none. A code 10 reply also loads column metadata. The posted
   * stmt_id is not stored in requestId, so closeOrCancel still names the previous request.
   */
  FieldInfo[] prepare(String sql) throws SQLException
  {
    FieldInfo[] parameters = null;
    reset();
    try {
      MessageWriter writer = this.httpRequest.getRequestWriter();
      writer.writeByte(49);
      writer.writeString(sql);
      writer.writeByte(255);
      
      this.reader = this.httpRequest.executePost(executeUrl() + this.connection.nextRequestId(), true);
      int response = this.reader.readUnsignedByte();
      while (response != 255) {
        switch (response) {
        case 5: 
          this.done = true;
          throw this.connection.readErrorChain(this.reader, this);
        case 6: 
          handleServerMessage(this.reader);
          response = this.reader.readUnsignedByte();
          continue;
        case 8: 
          break;
        case 10: 
          readColumns(this.reader);
          break;
        case 12: 
          response = readNextReply();
          continue;
        case 50: {
          int parameterCount = this.reader.readInt();
          parameters = new FieldInfo[parameterCount];
          for (int i = 0; i < parameterCount; i++) {
            FieldInfo parameter = new FieldInfo();
            parameter.sqlType = this.reader.readInt();
            parameter.precision = this.reader.readInt();
            parameter.scale = this.reader.readInt();
            parameter.nullable = this.reader.readUnsignedByte();
            parameter.typeName = this.reader.readString();
            parameter.signed = this.reader.readBoolean();
            parameter.mode = this.reader.readInt();
            // Each parameter gets an empty value holder matching its reported SQL type.
            parameter.value = BaseDataValue.forSqlType(parameter.sqlType);
            parameters[i] = parameter;
          }
          response = this.reader.readUnsignedByte();
          continue;
        }
        default: 
          // An unknown code raises error 18001.
          throw this.connection.exceptions.createException(18001);
        }
        // After code 8 or 10 the next code is read and done is set, so fetchRow will not try to
        // read rows from this reply.
        response = this.reader.readUnsignedByte();
        this.done = true;
      }
    }
    catch (IOException ex) {
      throw this.connection.translateIOException(ex, false);
    }
    this.connection.markTransactionInProgress();
    return parameters;
  }
  
  /**
   * Sends opcode 52, the SQL, parameter metadata, then each row as code 53 followed by its input
   * values (modes 1 and 2). The terminator 54 follows, and the update counts come back in a code
   * 55 reply.
   */
  int[] executeBatch(String sql, RowList parameterLists, DDCloudParameter[] parameters) throws SQLException
  {
    int[] result = null;
    int executeError = 0;
    reset();
    try {
      MessageWriter writer = this.httpRequest.getRequestWriter();
      writer.writeByte(52);
      writer.writeString(sql);
      
      int count = parameters.length;
      writer.writeInt(count);
      for (int i = 0; i < count; i++) {
        parameters[i].writeMetadata(writer);
      }
      
      int size = parameterLists.size();
      for (int r = 0; r < size; r++) {
        // Checked before each row: when the message already exceeds sendLimit, rows from r onward
        // go through Upload and its continuation buffer replaces the terminator 54. For example,
        // if rows 0 to 39 push the writer past the limit, rows 40 to the end are uploaded.
        if (writer.size() > this.sendLimit) {
          new Upload().upload(r, parameterLists, parameters).writeTo(writer);
          // Flags that the uploaded data already ends with 54, so it must not be written again
          // below.
          executeError = 1;
          break;
        }
        writer.writeByte(53);
        Row row = (Row)parameterLists.get(r);
        for (int j = 0; j < count; j++) {
          DDCloudParameter parameter = parameters[j];
          int parameterType = parameter.getMode();
          if ((parameterType == 1) || (parameterType == 2)) {
            parameter.writeValue(row.getInputValue(j + 1), writer, this);
          }
        }
      }
      if (executeError == 0) {
        writer.writeByte(54);
      }
      writer.writeByte(255);
      
      this.requestId = this.connection.nextRequestId();
      // Continuations are followed inside this loop, so a later close or cancel can find the
      // execution by requestId or execId.
      this.reader = this.httpRequest.executePost(executeUrl() + this.requestId, false);
      
      BatchUpdateException batchUpdateException = null;
      SQLException sqlException = null;
      int response = this.reader.readUnsignedByte();
      while (response != 255) {
        switch (response) {
        // An error before any counts arrive is thrown at once. After counts, the first error
        // becomes a BatchUpdateException carrying them, and later errors are chained behind the
        // previous one. The whole chain is thrown only once 255 is reached.
        case 5: {
          ErrorReply error = new ErrorReply(5);
          error.readFrom(this.reader);
          
          if (result == null) {
            throw this.connection.createSQLException(error);
          }
          
          SQLException exception;
          if (batchUpdateException == null) {
            exception = batchUpdateException = this.connection.createBatchException(error, result);
          }
          else {
            exception = this.connection.createSQLException(error);
            sqlException.setNextException(exception);
          }
          sqlException = exception;
          response = this.reader.readUnsignedByte();
          continue;
        }
        case 6: 
          handleServerMessage(this.reader);
          response = this.reader.readUnsignedByte();
          continue;
        case 12: 
          response = readNextReply();
          continue;
        case 55: {
          int length = this.reader.readInt();
          // Each count is read as it arrives; a second code 55 would replace the earlier array.
          result = new int[length];
          for (int c = 0; c < length; c++) {
            result[c] = this.reader.readInt();
          }
          response = this.reader.readUnsignedByte();
          continue;
        }
        default: 
          throw this.connection.exceptions.createException(18001);
        }
      }
      if (batchUpdateException != null) {
        throw batchUpdateException;
      }
    }
    catch (IOException ex)
    {
      throw this.connection.translateIOException(ex, false);
    }
    
    this.connection.markTransactionInProgress();
    return result;
  }
  
  /**
   * Reads replies up to the first result. It returns 2 after column metadata, with the reader
   * positioned before the first row, and 3 after an update count. It returns 1 at end code 255,
   * which also sets endOfStream and done. Without parameters, row is never touched.
   */
  int processResponse(int response, Row row, DDCloudParameter[] parameters)
    throws IOException, SQLException
  {
    int parameterCount = parameters != null ? parameters.length : 0;
    
    while (response != 255) {
      switch (response) {
      case 5: 
        this.done = true;
        throw this.connection.readErrorChain(this.reader, this);
      case 6: 
        handleServerMessage(this.reader);
        response = this.reader.readUnsignedByte();
        continue;
      case 10: 
        readColumns(this.reader);
        return 2;
      case 11: 
        this.updateCount = this.reader.readInt();
        return 3;
      case 12: 
        response = readNextReply();
        continue;
      // Generated keys arrive as a complete result set: its rows are copied into AutoGenKeys, then
      // columns are cleared so the statement exposes no result set, and reading goes on.
      case 51: 
        readColumns(this.reader);
        this.autoGenKeys = new AutoGenKeys();
        this.autoGenKeys.fetchAll();
        this.columns = EMPTY_COLUMNS;
        response = this.reader.readUnsignedByte();
        continue;
      // Output values are read in parameter order, only for modes 4 and 2, into the row's 1-based
      // output slots.
      case 62: 
        for (int i = 0; i < parameterCount; i++) {
          DDCloudParameter parameter = parameters[i];
          int parameterType = parameter.getMode();
          if ((parameterType == 4) || (parameterType == 2)) {
            parameter.readValue(this, row.getOutputValue(i + 1));
          }
        }
        response = this.reader.readUnsignedByte();
        continue;
      default: 
        throw this.connection.exceptions.createException(18001);
      }
    }
    this.endOfStream = true;
    this.done = true;
    return 1;
  }
  
  /**
   * Sends opcode 48 with bufferSize, a flag byte, the timeout, the SQL, parameter metadata and
   * then the input values. The flag is 1 when requireCols, 3 followed by the resultFormats list,
   * or 0 otherwise. parameters must not be null, since its length is read directly.
   */
  int executeQuery(String sql, int bufferSize, int timeoutSeconds, Row row, DDCloudParameter[] parameters, boolean requireCols, String[] resultFormats, boolean isProcCall)
    throws SQLException
  {
    reset();
    try {
      MessageWriter writer = this.httpRequest.getRequestWriter();
      writer.writeByte(48);
      writer.writeInt(bufferSize);
      if (requireCols) {
        writer.writeByte(1);
      } else if (resultFormats != null) {
        writer.writeByte(3);
        writer.writeInt(resultFormats.length);
        for (int i = 0; i < resultFormats.length; i++) {
          writer.writeString(resultFormats[i]);
        }
      } else {
        writer.writeByte(0);
      }
      writer.writeInt(timeoutSeconds);
      writer.writeString(sql);
      
      int parameterCount = parameters.length;
      writer.writeInt(parameterCount);
      for (int i = 0; i < parameterCount; i++) {
        parameters[i].writeMetadata(writer);
      }
      for (int i = 0; i < parameterCount; i++) {
        DDCloudParameter parameter = parameters[i];
        int parameterType = parameter.getMode();
        if ((parameterType == 1) || (parameterType == 2)) {
          parameter.writeValue(row.getInputValue(i + 1), writer, this);
        }
      }
      writer.writeByte(255);
      
      this.requestId = this.connection.nextRequestId();
      this.reader = this.httpRequest.executePost(executeUrl() + this.requestId, isProcCall);
      int result = processResponse(this.reader.readUnsignedByte(), row, parameters);
      this.connection.markTransactionInProgress();
      return result;
    }
    catch (IOException ex) {
      throw this.connection.translateIOException(ex, false);
    }
  }
  
  /**
   * Sends opcode 13 with maxRows, the same flag scheme as executeQuery, the timeout and the SQL.
   * It has no parameters, so processResponse gets null for the row and parameters.
   */
  int executeStatement(String sql, int maxRows, int timeoutSeconds, boolean requireCols, String[] fetchCols, boolean isProcCall) throws SQLException
  {
    reset();
    try {
      MessageWriter writer = this.httpRequest.getRequestWriter();
      writer.writeByte(13);
      writer.writeInt(maxRows);
      if (requireCols) {
        writer.writeByte(1);
      } else if (fetchCols != null) {
        writer.writeByte(3);
        writer.writeInt(fetchCols.length);
        for (int i = 0; i < fetchCols.length; i++) {
          writer.writeString(fetchCols[i]);
        }
      } else {
        writer.writeByte(0);
      }
      writer.writeInt(timeoutSeconds);
      writer.writeString(sql);
      writer.writeByte(255);
      
      this.requestId = this.connection.nextRequestId();
      this.reader = this.httpRequest.executePost(executeUrl() + this.requestId, isProcCall);
      int result = processResponse(this.reader.readUnsignedByte(), null, null);
      this.connection.markTransactionInProgress();
      return result;
    }
    catch (IOException ex) {
      throw this.connection.translateIOException(ex, false);
    }
  }
  
  /**
   * Unlike the other executes, it loops until code 10 and then reads column metadata; rows are
   * read later by fetchRow. An end code 255 before any columns falls into the default case and
   * raises 18001.
   */
  void executeCommand(Command command) throws SQLException
  {
    reset();
    this.commandCode = command.getCommandCode();
    
    MessageWriter writer = this.httpRequest.getRequestWriter();
    try {
      command.writeTo(writer);
      writer.writeByte(255);
      
      this.requestId = this.connection.nextRequestId();
      this.reader = this.httpRequest.executePost(executeUrl() + this.requestId, true);
      
      int response = this.reader.readUnsignedByte();
      while (response != 10) {
        switch (response) {
        case 5: 
          this.done = true;
          throw this.connection.readErrorChain(this.reader, this);
        case 6: 
          handleServerMessage(this.reader);
          response = this.reader.readUnsignedByte();
          continue;
        case 12: 
          response = readNextReply();
          continue;
        default: 
          throw this.connection.exceptions.createException(18001);
        }
      }
      readColumns(this.reader);
    }
    catch (IOException ex) {
      throw this.connection.translateIOException(ex, false);
    }
    this.connection.markTransactionInProgress();
  }
  
  /**
   * Posts to the transaction path without reset or a stmt_id; only messages and the end code are
   * accepted in reply.
   */
  void sendTransaction(Command command) throws SQLException {
    MessageWriter writer = this.httpRequest.getRequestWriter();
    try {
      command.writeTo(writer);
      writer.writeByte(255);
      this.reader = this.httpRequest.executePost(transactionUrl(), true);
      int response = this.reader.readUnsignedByte();
      while (response != 255) {
        switch (response)
        {
        case 5: 
          this.done = true;
          throw this.connection.readErrorChain(this.reader, this);
        case 6: 
          handleServerMessage(this.reader);
          response = this.reader.readUnsignedByte();
          continue;
        default: 
          throw this.connection.exceptions.createException(18001);
        }
      }
    } catch (IOException ex) {
      throw this.connection.translateIOException(ex, false);
    }
  }
  
  /**
   * Same exchange as sendTransaction, posted to the attribute path.
   */
  void sendAttribute(Command command) throws SQLException {
    MessageWriter writer = this.httpRequest.getRequestWriter();
    try {
      command.writeTo(writer);
      writer.writeByte(255);
      this.reader = this.httpRequest.executePost(attributeUrl(), true);
      int response = this.reader.readUnsignedByte();
      while (response != 255) {
        switch (response)
        {
        case 5: 
          this.done = true;
          throw this.connection.readErrorChain(this.reader, this);
        case 6: 
          handleServerMessage(this.reader);
          response = this.reader.readUnsignedByte();
          continue;
        default: 
          throw this.connection.exceptions.createException(18001);
        }
      }
    } catch (IOException ex) {
      throw this.connection.translateIOException(ex, false);
    }
  }
  
  /**
   * Reads the column descriptions in fixed wire order and gives each column a value holder. The
   * holder is chosen by SQL type and by the connection's size thresholds.
   */
  private void readColumns(MessageReader reader) throws IOException
  {
    int count = reader.readInt();
    this.hasColumns = true;
    this.columns = new DDCloudColumn[count];
    for (int i = 0; i < count; i++) {
      DDCloudColumn column = new DDCloudColumn();
      column.sqlType = reader.readInt();
      column.precision = reader.readInt();
      column.scale = reader.readInt();
      column.nullability = reader.readUnsignedByte();
      column.typeName = reader.readString();
      column.signed = reader.readBoolean();
      column.displaySize = reader.readInt();
      column.autoIncrement = reader.readBoolean();
      column.currency = reader.readBoolean();
      column.caseSensitive = reader.readBoolean();
      // When the flag is set, searchable comes from the connection's type-name map, then its
      // type-code map, and is 4 if neither matches; without the flag it is 1.
      if (reader.readBoolean()) {
        Short typeCode = this.connection.typeNameToCode.get(column.typeName);
        if (typeCode == null)
          typeCode = this.connection.typeCodeToCode.get((short)column.sqlType);
        if (typeCode == null) {
          column.searchable = 4;
        } else {
          column.searchable = typeCode.shortValue();
        }
      } else {
        column.searchable = 1;
      }
      // A byte of 0 marks the column read-only; any other value makes it writable.
      int nullable = reader.readUnsignedByte();
      column.readOnly = (nullable == 0);
      column.writable = (nullable != 0);
      column.catalogName = reader.readString();
      column.schemaName = reader.readString();
      column.tableName = reader.readString();
      column.name = reader.readString();
      column.label = reader.readString();
      switch (column.sqlType)
      {
      case Types.BIT: 
      case Types.BOOLEAN: 
        column.value = new DDCloudDataBoolean(this.connection.context);
        column.internalType = DDCloudData.BOOLEAN_TYPE;
        break;
      case Types.TINYINT: 
        if (column.signed) {
          column.value = new DDCloudDataByte(this.connection.context);
          column.internalType = DDCloudData.BYTE_TYPE;
        } else {
          column.value = new DDCloudDataUnsignedByte(this.connection.context);
          column.internalType = DDCloudData.UNSIGNED_BYTE_TYPE;
        }
        break;
      case Types.SMALLINT: 
        column.value = new DDCloudDataShort(this.connection.context);
        column.internalType = DDCloudData.SHORT_TYPE;
        break;
      case Types.INTEGER: 
        column.value = new DDCloudDataInteger(this.connection.context);
        column.internalType = DDCloudData.INTEGER_TYPE;
        break;
      case Types.REAL: 
        column.value = new DDCloudDataFloat(this.connection.context);
        column.internalType = DDCloudData.FLOAT_TYPE;
        break;
      case Types.FLOAT: 
      case Types.DOUBLE: 
        column.value = new DDCloudDataDouble(this.connection.context);
        column.internalType = DDCloudData.DOUBLE_TYPE;
        break;
      case Types.NUMERIC: 
      case Types.DECIMAL: 
        column.value = new DDCloudDataDecimal(this.connection.context, this.connection, column.precision, column.scale, DDCloudDataDecimal.precisionToBytes(column.precision, column.scale));
        
        column.internalType = DDCloudData.DECIMAL_TYPE;
        break;
      case Types.BIGINT: 
        column.value = new DDCloudDataLong(this.connection.context);
        column.internalType = DDCloudData.LONG_TYPE;
        break;
      case Types.TIME: 
        column.value = new DDCloudDataTime(this.connection.context);
        column.internalType = DDCloudData.TIME_TYPE;
        break;
      case Types.DATE: 
        column.value = new DDCloudDataDate(this.connection.context);
        column.internalType = DDCloudData.DATE_TYPE;
        break;
      case Types.TIMESTAMP: 
        column.value = new DDCloudDataTimestamp(this.connection.context, column.scale);
        column.internalType = DDCloudData.TIMESTAMP_TYPE;
        break;
      // Type code 2100 gets a UTC timestamp holder but is reported to callers as TIMESTAMP.
      case 2100: 
        column.value = new DDCloudDataTimestampUTC(this.connection.context, column.scale);
        column.internalType = DDCloudData.TIMESTAMP_UTC_TYPE;
        column.sqlType = Types.TIMESTAMP;
        break;
      
      case Types.VARBINARY: 
      case Types.BINARY: 
        // A binary column wider than varbinaryThreshold falls through to the long binary holder.
        if (column.precision <= this.connection.varbinaryThreshold) {
          column.value = new DDCloudDataBinary(this.connection.context, column.precision);
          column.internalType = DDCloudData.BINARY_TYPE;
          break;
        }
      case Types.LONGVARBINARY: 
      case Types.BLOB: 
        column.value = new DDCloudDataLongBinary(this.connection.context, this.connection, this.connection.dataConverter);
        
        column.internalType = DDCloudData.LONG_BINARY_TYPE;
        break;
      // Other types become fixed strings when displaySize is within varcharThreshold, otherwise
      // they fall through. For example, a displaySize of 8000 over a threshold of 4000 gets
      // DDCloudDataLongString.
      default: 
        if (column.displaySize <= this.connection.varcharThreshold) {
          column.value = new DDCloudDataString(this.connection.context, column.displaySize, this.connection.dataConverter);
          
          column.internalType = DDCloudData.STRING_TYPE;
          break;
        }
      case Types.CLOB: 
      case Types.NCLOB: 
      case Types.LONGVARCHAR: 
      case Types.LONGNVARCHAR: 
        column.value = new DDCloudDataLongString(this.connection.context, this.connection, this.connection.dataConverter);
        
        column.internalType = DDCloudData.LONG_STRING_TYPE;
      }
      
      // data and value refer to the same object, so reading through data fills the value that
      // callers see.
      column.data = ((DDCloudData)column.value);
      this.columns[i] = column;
    }
  }
  
  /**
   * Reads one row into the column holders and returns true, or returns false when the rows end.
   * Code 8 ends the rows without setting endOfStream, while 255 also sets endOfStream. Code 5
   * marks done and throws the server error chain.
   */
  boolean fetchRow() throws SQLException {
    if (this.done) {
      return false;
    }
    // Refreshed on each fetch, so readNextReply's time limit counts from the latest row request
    // rather than from the execute.
    this.lastActivity = System.currentTimeMillis();
    try {
      int response;
      // Continuations are followed until a part starts with a real row or end code.
      for (response = this.reader.readUnsignedByte(); response == 12; response = readNextReply()) {}
      
      if ((response == 8) || (response == 255)) {
        if (response == 255)
          this.endOfStream = true;
        this.done = true;
        return false;
      }
      if (response == 7) {
        for (int i = 0; i < this.columns.length; i++) {
          DDCloudColumn column = this.columns[i];
          column.data.readFrom(this);
        }
        return true;
      }
      if (response == 5) {
        this.done = true;
        throw this.connection.readErrorChain(this.reader, this);
      }
      throw this.connection.exceptions.createException(18001);
    }
    catch (IOException ex)
    {
      throw this.connection.translateIOException(ex, false);
    }
  }
  
  /**
   * columnNo is 1-based. When commandCode is 17 and columnNo is past the real columns, the raw
   * index selects a META_COLUMNS entry. For example, 6 real columns and columnNo 8 give TYPE_NAME.
   */
  DDCloudColumn getColumn(int columnNo) { if ((columnNo > this.columns.length) && (17 == this.commandCode))
      return META_COLUMNS[columnNo];
    return this.columns[(columnNo - 1)];
  }
  
  /**
   * Reads a continuation buffer and keeps its execId, then requests the next part and returns that
   * part's first reply code.
   */
  private int readNextReply()
    throws IOException, SQLException
  {
    MessageBuffer executeRequest = new MessageBuffer();
    executeRequest.readFrom(this.reader);
    this.execId = executeRequest.execId;
    
    // give up and clear the execution once the time limit has passed
    if ((this.connection.serverCommandCount > 0) && (this.connection.serverCommandCount * 1000 < System.currentTimeMillis() - this.lastActivity))
    {
      closeOrCancel(true, 0);
      throw this.connection.exceptions.createException(6085);
    }
    
    this.reader = this.httpRequest.sendContinueRequest(executeRequest);
    return this.reader.readUnsignedByte();
  }
  
  public boolean isDone() {
    return this.done;
  }
  
  public void setDone() {
    this.done = true;
  }
  
  /**
   * After this call, fetchRow reads from reader again instead of returning false.
   */
  public void clearDone() {
    this.done = false;
  }
  
  public boolean isEndOfStream() {
    return this.endOfStream;
  }
  
  public void markEndOfStream() {
    this.endOfStream = true;
  }
  
  /**
   * length counts all bytes or characters taken from the source, including the first block; buffer
   * is the continuation from the first chunk sent.
   */
  static class UploadResult
  {
    long length;
    MessageBuffer buffer;
    
    public UploadResult(long lobSize, MessageBuffer resultHolder)
    {
      this.length = lobSize;
      this.buffer = resultHolder;
    }
  }
  
  /**
   * Sends data over its own HTTP request, whose 1024-byte reply buffer is separate from the outer
   * request, so the outer reader is left in place.
   */
  class Upload
  {
    private final DDCloudHttpRequest uploadRequest;
    
    Upload()
    {
      this.uploadRequest = new DDCloudHttpRequest(DDCloudRequest.this.connection, DDCloudRequest.this.sendLimit + 1024, 1024);
    }
    
    /**
     * Writes rows from startRow onward as code 53 plus input values. When the writer passes
     * sendLimit before a row, it sends a chunk with more=1 and starts a fresh writer. It ends with
     * 54 and a final chunk with more=0. It returns a copy of the reply buffer from the first chunk
     * sent.
     */
    MessageBuffer upload(int startRow, RowList parameterLists, DDCloudParameter[] parameters)
      throws SQLException
    {
      MessageBuffer firstBuffer = new MessageBuffer();
      MessageBuffer reuseableBuffer = new MessageBuffer();
      // The first chunk's URL carries the current execution id.
      reuseableBuffer.execId = DDCloudRequest.this.execId;
      
      MessageBuffer result = null;
      try {
        MessageWriter writer = this.uploadRequest.getRequestWriter();
        
        int count = parameters.length;
        int size = parameterLists.size();
        
        for (int r = startRow; r < size; r++) {
          if (writer.size() > DDCloudRequest.this.sendLimit) {
            sendChunk(firstBuffer, reuseableBuffer, 1);
            if (result == null) {
              result = firstBuffer.copy();
            }
            writer = this.uploadRequest.getRequestWriter();
          }
          writer.writeByte(53);
          Row row = (Row)parameterLists.get(r);
          for (int j = 0; j < count; j++) {
            DDCloudParameter parameter = parameters[j];
            int parameterType = parameter.getMode();
            if ((parameterType == 1) || (parameterType == 2)) {
              parameter.writeValue(row.getInputValue(j + 1), writer, DDCloudRequest.this);
            }
          }
        }
        writer.writeByte(54);
        sendChunk(firstBuffer, reuseableBuffer, 0);
        if (result == null) {
          result = firstBuffer.copy();
        }
      }
      catch (IOException ex) {
        throw DDCloudRequest.this.connection.translateIOException(ex, false);
      }
      return result;
    }
    
    /**
     * bytes must already hold the first chunkSize bytes; each block is written with its length.
     * Further blocks are read full from inputStream, and the first short block ends the upload
     * with a 0 length and more=0. For example, chunkSize 4096 and 10000 more bytes give blocks
     * 4096, 4096 and 1808, and a length of 14096.
     */
    DDCloudRequest.UploadResult uploadBytes(byte[] bytes, int chunkSize, InputStream inputStream) throws SQLException
    {
      MessageBuffer firstBuffer = new MessageBuffer();
      MessageBuffer reuseableBuffer = new MessageBuffer();
      reuseableBuffer.execId = DDCloudRequest.this.execId;
      reuseableBuffer.sequence = (++DDCloudRequest.this.uploadSeq);
      
      MessageBuffer result = null;
      long length = chunkSize;
      try
      {
        MessageWriter writer = this.uploadRequest.getRequestWriter();
        writer.writeInt(chunkSize);
        writer.writeBytes(bytes, 0, chunkSize);
        while (true) {
          int byteCount = 0;
          int chunkLength;
          // Reads repeat until the block is full or the stream ends, since one read may return
          // fewer bytes than asked.
          do { chunkLength = inputStream.read(bytes, byteCount, chunkSize - byteCount);
            if (chunkLength == -1) break;
            byteCount += chunkLength; } while (byteCount < chunkSize);
          
          // The -4 marker and an intermediate send happen only while the stream has not reported
          // its end; the block just read then starts the new writer.
          if ((chunkLength != -1) && (writer.size() > DDCloudRequest.this.sendLimit)) {
            writer.writeInt(-4);
            sendChunk(firstBuffer, reuseableBuffer, 1);
            if (result == null) {
              result = firstBuffer.copy();
            }
            writer = this.uploadRequest.getRequestWriter();
          }
          if (byteCount > 0) {
            writer.writeInt(byteCount);
            writer.writeBytes(bytes, 0, byteCount);
          }
          length += byteCount;
          // When the stream length is an exact multiple of chunkSize, the last read yields 0
          // bytes, so no segment is written and only the 0 terminator goes out.
          if (byteCount != chunkSize) {
            writer.writeInt(0);
            sendChunk(firstBuffer, reuseableBuffer, 0);
            if (result == null) {
              result = firstBuffer.copy();
            }
            break;
          }
        }
      }
      catch (IOException ex)
      {
        throw DDCloudRequest.this.connection.translateIOException(ex, false);
      }
      return new DDCloudRequest.UploadResult(length, result);
    }
    
    /**
     * Same chunk protocol as uploadBytes, but each block of characters is encoded by the
     * connection's dataConverter before writing. lobSize counts characters, not encoded bytes.
     */
    DDCloudRequest.UploadResult uploadChars(char[] chars, int charCount, Reader reader)
      throws SQLException
    {
      MessageBuffer firstBuffer = new MessageBuffer();
      MessageBuffer reuseableBuffer = new MessageBuffer();
      reuseableBuffer.execId = DDCloudRequest.this.execId;
      reuseableBuffer.sequence = (++DDCloudRequest.this.uploadSeq);
      
      MessageBuffer resultHolder = null;
      ChunkSource chunkSource = DDCloudRequest.this.connection.dataConverter;
      long lobSize = charCount;
      try {
        MessageWriter writer = this.uploadRequest.getRequestWriter();
        // Sized to charCount times the widest encoding, so any block of up to charCount characters
        // fits without resizing.
        byte[] encodedBytes = chunkSource.getByteBuffer(charCount * chunkSource.maxBytesPerChar());
        int byteCount = chunkSource.encode(chars, 0, charCount, encodedBytes, 0);
        writer.writeInt(byteCount);
        writer.writeBytes(encodedBytes, 0, byteCount);
        
        while (true) {
          int charsCopied = 0;
          int chunkLength;
          do { chunkLength = reader.read(chars, charsCopied, charCount - charsCopied);
            if (chunkLength == -1) break;
            charsCopied += chunkLength; } while (charsCopied < charCount);
          
          if ((chunkLength != -1) && (writer.size() > DDCloudRequest.this.sendLimit)) {
            writer.writeInt(-4);
            sendChunk(firstBuffer, reuseableBuffer, 1);
            if (resultHolder == null) {
              resultHolder = firstBuffer.copy();
            }
            writer = this.uploadRequest.getRequestWriter();
          }
          if (charsCopied > 0) {
            byteCount = chunkSource.encode(chars, 0, charsCopied, encodedBytes, 0);
            writer.writeInt(byteCount);
            writer.writeBytes(encodedBytes, 0, byteCount);
          }
          lobSize += charsCopied;
          if (charsCopied != charCount) {
            writer.writeInt(0);
            sendChunk(firstBuffer, reuseableBuffer, 0);
            if (resultHolder == null) {
              resultHolder = firstBuffer.copy();
            }
            break;
          }
        }
      }
      catch (IOException ex) {
        throw DDCloudRequest.this.connection.translateIOException(ex, false);
      }
      catch (ConversionException ex) {
        throw DDCloudRequest.this.connection.exceptions.wrapConversionError(ex);
      }
      
      return new DDCloudRequest.UploadResult(lobSize, resultHolder);
    }
    
    /**
     * The URL holds the upload path, the fields of reuseableBuffer, the more flag and a fresh
     * stmt_id. In each reply, the first code 12 buffer fills firstBuffer and updates the outer
     * execId, and any later one fills reuseableBuffer for the next URL. firstBuffer is refilled on
     * every chunk, so callers copy it after the first.
     */
    private void sendChunk(MessageBuffer firstBuffer, MessageBuffer reuseableBuffer, int flag) throws SQLException
    {
      try {
        DDCloudRequest.this.urlBuilder.setLength(0);
        DDCloudRequest.this.urlBuilder.append(DDCloudRequest.this.uploadUrl());
        reuseableBuffer.appendTo(DDCloudRequest.this.urlBuilder, 3);
        DDCloudRequest.this.urlBuilder.append("&more=");
        DDCloudRequest.this.urlBuilder.append(flag);
        
        DDCloudRequest.this.urlBuilder.append("&stmt_id=");
        DDCloudRequest.this.urlBuilder.append(DDCloudRequest.this.connection.nextRequestId());
        MessageReader response = this.uploadRequest.executePost(DDCloudRequest.this.urlBuilder.toString(), true);
        int responseCount = 0;
        for (int r = response.readUnsignedByte(); 
            r != 255; r = response.readUnsignedByte()) {
          switch (r) {
          case 12: 
            if (++responseCount == 1) {
              firstBuffer.readFrom(response);
              DDCloudRequest.this.execId = firstBuffer.execId;
            } else {
              reuseableBuffer.readFrom(response);
            }
            break;
          case 5: 
            // The error chain is read with no request attached.
            throw DDCloudRequest.this.connection.readErrorChain(response, null);
          case 6: 
            DDCloudRequest.this.handleServerMessage(response);
            break;
          default: 
            throw DDCloudRequest.this.connection.exceptions.createException(18001);
          }
        }
        
      }
      catch (IOException ex)
      {
        throw DDCloudRequest.this.connection.translateIOException(ex, false);
      }
    }
  }
  
  /**
   * Holds the generated-key rows. The constructor copies the current columns into a ColumnSet, so
   * it must be built right after readColumns, as processResponse does.
   */
  class AutoGenKeys
  {
    final ColumnSet keySet;
    final ArrayList<BaseDataValue[]> rows = new ArrayList<>();
    
    AutoGenKeys()
    {
      this.keySet = new ColumnSet();
      for (int i = 0; i < DDCloudRequest.this.columns.length; i++)
        this.keySet.addColumn(DDCloudRequest.this.columns[i]);
    }
    
    /**
     * Reads rows until fetchRow returns false, which happens on code 8 or 255 and sets done.
     */
    void fetchAll()
      throws SQLException
    {
      for (boolean hasRow = DDCloudRequest.this.fetchRow(); hasRow; hasRow = DDCloudRequest.this.fetchRow()) {
        BaseDataValue[] row = new BaseDataValue[DDCloudRequest.this.columns.length];
        for (int i = 0; i < DDCloudRequest.this.columns.length; i++) {
          // Each value is copied because the next fetchRow reads into the same column objects.
          row[i] = DDCloudRequest.this.columns[i].value.copy();
        }
        this.rows.add(row);
      }
    }
    
    /**
     * The stored row arrays are returned as they are, not copied.
     */
    BaseDataValue[][] toArray() {
      int size = this.rows.size();
      BaseDataValue[][] autoGenKeys = new BaseDataValue[size][];
      for (int r = 0; r < size; r++)
        autoGenKeys[r] = this.rows.get(r);
      return autoGenKeys;
    }
  }
  
  static {
    // Fills slots 6 to 10 as nullable, read-only VARCHAR(128) columns whose label equals their
    // name and whose value is a null string.
    for (int ix = 6; ix <= 10; ix++) {
      DDCloudColumn col = META_COLUMNS[ix];
      col.sqlType = Types.VARCHAR;
      col.precision = 128;
      col.scale = 0;
      col.nullability = java.sql.ResultSetMetaData.columnNullable;
      col.typeName = "STRING";
      col.signed = false;
      col.displaySize = 128;
      col.autoIncrement = false;
      col.currency = false;
      col.caseSensitive = true;
      col.searchable = 4;
      col.readOnly = true;
      col.writable = false;
      col.catalogName = "";
      col.schemaName = "";
      col.tableName = "";
      switch (ix) {
      case 6: 
        col.name = "TYPE_CAT";
        break;
      case 7: 
        col.name = "TYPE_SCHEM";
        break;
      case 8: 
        col.name = "TYPE_NAME";
        break;
      case 9: 
        col.name = "TYPE_RERENCING_COL_NAME";
        break;
      case 10: 
        col.name = "REF_GENERATION";
      }
      col.label = col.name;
      col.value = new DDCloudDataString(null, col.displaySize, null);
      col.value.setNull();
      col.internalType = DDCloudData.STRING_TYPE;
    }
  }
}
