/*
 * Streams rows from a row source into a server-side bulk insert, converting each column to a wire
 * value and sending the rows in batches. loadRows drives the sequence: beginBulk opens the job and
 * learns the statement id, target metadata and batch size; initColumnReaders picks one converter
 * per column; flushBatch repeatedly calls fetchBatch and executes the batch; closeAndCollectErrors
 * ends the job; closeCursor releases the statement. The statement id, metadata, readers and the
 * hasMoreRows flag are shared state set by earlier steps and read by later ones. Row numbers of
 * rejected rows are logged and added to errorRows so the caller can find them.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.DateTimeValue;
import com.welrovo.jdbc.mongodb.base.ResultReader;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.map.ValueHelper;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.ParameterBatch;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;
import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Calendar;

public class BulkLoader extends  com.welrovo.jdbc.mongodb.base.BulkLoader
{
  static String footprint = "$Revision$";

  /**
   * Wrapper connection used to execute requests on the core connection and to build driver
   * exceptions; the base class receives only its inner connection.
   */
  private final DriverConnection driverConnection;

  /**
   * Server id of the open bulk statement; zero means no statement is open, which closeCursor
   * relies on.
   */
  private long statementId;
  /**
   * Target column metadata returned by beginBulk; it fixes the column count and the reader chosen
   * for each column.
   */
  private ResultMetaData resultMeta;
  /**
   * One converter per target column, indexed like the columns in resultMeta.
   */
  private ColumnReader[] columnReaders;
  /**
   * True while rowSource is positioned on an unread row; fetchBatch advances it and loadRows reads
   * it to decide whether to flush again.
   */
  private boolean hasMoreRows;
  /**
   * Rows per batch, set by readJobHeader to the smaller of a positive bufferSize and the server's
   * maximum.
   */
  private int batchSize2;
  /**
   * Job id from the server's reply to the bulk request, written to the log when both are present.
   */
  private String jobIdentifier;

  /**
   * Must be followed by loadRows, which opens the job before any other method here is useful.
   */
  BulkLoader(DriverConnection connection)
  {
    super(connection.connection);
    driverConnection = connection;
  }

  /**
   * Returns the rows the server accepted: rows sent in batches, minus rows rejected at close; rows
   * that fail conversion are never sent and so never counted.
   */
  @Override
  protected long loadRows() throws SQLException
  {
    dbType = connection.getDatabaseType();
    rowsLoaded = 0;
    rowsRead = 0;
    boolean success = false;
    // Runs before the try so a failure to open the job skips the close calls in the finally block.
    beginBulk();
    try
    {
      initColumnReaders();
      // Positions the source on its first row; an empty source leaves hasMoreRows false and no
      // batch is sent.
      hasMoreRows = rowSource.read();
      while (hasMoreRows)
      {
        int maxRowsPerFlush = batchSize2;
        // With a row limit the batch is cut to what remains, e.g. limit 2500, batch size 1000 and
        // 2000 loaded gives a batch of 500.
        if (rowLimit > 0)
        {
          int maxRows = (int)(rowLimit - rowsLoaded);
          maxRowsPerFlush = Math.min(maxRowsPerFlush, maxRows);
        }
        long rowsFlushed = flushBatch(maxRowsPerFlush);
        rowsLoaded += rowsFlushed;
        // Only errors counted in the inherited errorCount are checked here; an errorTolerance of
        // -1 disables the check.
        if ((errorTolerance != -1) && (errorCount > errorTolerance))
        {
          logMessage("Error tolerance limit exceeded.\n", null);
          throw driverConnection.exceptions.makeException(6175, "HY000");
        }
        // Keep looping unless rows remain and the positive row limit has been reached.
        if ((!hasMoreRows) || (rowLimit <= 0) || (rowsLoaded < rowLimit)) {
          continue;
        }
        // Row limit reached while input rows remain: report it and stop loading
        SQLException ex = connection.getExceptionFactory().createException(6173);
        logException(ex);
        listener.addWarning(ex);
        System.out.println(listener.getWarnings().getMessage());
        System.err.println(listener.getWarnings().getMessage());
        break;
      }
      // Normal close; rows the server rejects at this point are subtracted from the loaded total.
      long errors = closeAndCollectErrors(false);
      rowsLoaded -= errors;       
      success = true; 
    }
    finally
    {
      // On any exception the job is still ended with the forced close type before the statement is
      // released.
      if (!success) {
        closeAndCollectErrors(true);
      }
      closeCursor();
    }
   
    return rowsLoaded;
  }

  /**
   * Builds one batch of converted rows from the current source position; the caller must ensure a
   * row is available, since the loop body runs once before hasMoreRows is tested.
   */
  private QueryResult fetchBatch(int maxRowsPerFlush)
    throws SQLException
  {
    QueryResult result = QueryResult.createBatch(resultMeta.columns, statementId);
    int columnCount = resultMeta.getColumnCount();
    int rowCount = 0;
    do
    {
      // Counts every row attempted, including ones that fail conversion, so rowsRead keeps
      // matching the source position.
      rowsRead += 1L;
      try
      {
        // A fresh array per row, since the batch keeps a reference to each added row.
        Object[] row = new Object[columnCount];
        for (int i = 0; i < columnCount; i++) {
          columnReaders[i].copyTo(row);
        }
        result.addRow(row);

        rowCount++;
      }
      catch (SQLException ex)
      {
        // A row that fails conversion is left out of the batch and recorded by its source position
        // offset by rowStep.
        long rowNumber = rowsRead + rowStep;
        errorRows.add(new Long(rowNumber));
        logException(ex);
        errorCount += 1L;
        // Exceeding the tolerance aborts the whole load with error 6175 rather than just this
        // batch.
        if ((errorTolerance != -1L) && (errorCount > errorTolerance))
        {
          logMessage("Error tolerance limit exceeded.\n", null);
          throw driverConnection.exceptions.makeException(6175, "HY000");
        }
      }
      // Only rows actually added count toward the batch size, so skipped rows do not shrink the
      // batch.
      hasMoreRows = rowSource.read();
    } while ((hasMoreRows) && (rowCount < maxRowsPerFlush));
    return result;
  }

  /**
   * Ends the bulk job on the server and processes the rejected rows it reports, returning their
   * count.
   */
  private long closeAndCollectErrors(boolean forceClose)
    throws SQLException
  {
    QueryResult cursorResult = null;
    try
    {
      // Type 2 is sent when forceClose is true (the failure path) and type 1 otherwise.
      int closeType = forceClose ? 2 : 
        1;
      QueryResult closeResult = QueryResult.createEnd(statementId, closeType);
      cursorResult = driverConnection.coreConnection.execute(closeResult);
      driverConnection.addWarnings(listener);
    }
    catch (SqlException ex)
    {
      throw driverConnection.toSqlException(ex);
    }
    // The catch always rethrows, so cursorResult is not null here.
    if (cursorResult.isError()) {
      throw driverConnection.resultToSqlException(cursorResult);
    }
    long errors = 0L;
    // Each reply row describes one rejected row: index in batch, batch offset in the bulk job,
    // error code, message and SQL state.
    ParameterBatch parmBatch = cursorResult.getParameterBatch();
    for (boolean hasMoreErrors = parmBatch.next(); hasMoreErrors; hasMoreErrors = parmBatch
      .next())
    {
      errors += 1L;
      Object[] errorInfo = parmBatch.getRow();

      int rowInBatch = ((Integer)errorInfo[0]).intValue();
      int rowInBulk = ((Integer)errorInfo[1]).intValue();
      int errorCode = ((Integer)errorInfo[2]).intValue();
      String errorMessage = (String)errorInfo[3];
      String sqlState = (String)errorInfo[4];
      if (logWriter != null) {
        try
        {
          // Logged numbers are 1-based, e.g. rowInBatch 3 with rowInBulk 200 logs row 204.
          logWriter.write("Row number=" + (rowInBatch + rowInBulk + 1) + "\r\n");
          logWriter.write("Error code=" + errorCode + "\r\n");
          logWriter.write("SQL state=" + sqlState + "\r\n");
          logWriter.write("Message=" + errorMessage + "\r\n");
        }
        catch (IOException ex)
        {
          throw connection.getExceptionFactory().wrapIOException(ex);
        }
      }
      // The stored number uses rowStep in place of the +1 used in the log.
      errorRows.add(new Long(rowInBatch + rowInBulk + rowStep));
    }
    return errors;
  }

  /**
   * Releases the server statement at most once per open job.
   */
  private void closeCursor()
    throws SQLException
  {
    if (statementId == 0L) {
      return;
    }
    try
    {
      driverConnection.coreConnection.execute(
        QueryResult.createClose(statementId));
      driverConnection.addWarnings(listener);
    }
    catch (SqlException ex)
    {
      throw driverConnection.toSqlException(ex);
    }
    finally
    {
      // Cleared even when the close fails, so a later call does not retry a released or broken
      // statement.
      statementId = 0L;
    }
  }

  /**
   * Sends one batch and returns the rows the server accepted, which is the batch row count minus
   * the rows it reported as errors.
   */
  private long flushBatch(int maxRowsPerFlush)
    throws SQLException
  {
    // Captured before fetchBatch advances rowsRead, so reported batch indexes can be turned back
    // into source row numbers.
    long batchStartRow = rowsRead;

    QueryResult dataResult = fetchBatch(maxRowsPerFlush);

    ParameterBatch dataParmBatch = dataResult.getParameterBatch();
    long batchRowCount = dataParmBatch.getRowCount();

    // This local counter shadows the inherited errorCount, so rows rejected here do not count
    // toward errorTolerance.
    long errorCount = 0L;
    QueryResult batchResult = null;
    try
    {
      batchResult = driverConnection.coreConnection.execute(
        dataResult);

      driverConnection.addWarnings(listener);
    }
    catch (SqlException ex)
    {
      throw driverConnection.toSqlException(ex);
    }
    
    if (batchResult.isError()) {
      throw driverConnection.resultToSqlException(batchResult);
    }

    // Each reply row holds batch index, error code, message and SQL state, one field fewer than in
    // the close reply.
    ParameterBatch parmBatch = batchResult.getParameterBatch();
    for (boolean hasMoreErrors = parmBatch.next(); hasMoreErrors; hasMoreErrors = parmBatch
      .next())
    {
      errorCount += 1L;
      Object[] errorInfo = parmBatch.getRow();

      int rowInBatch = ((Integer)errorInfo[0]).intValue();
      int errorCode = ((Integer)errorInfo[1]).intValue();
      String errorMessage = (String)errorInfo[2];
      String sqlState = (String)errorInfo[3];
      if (logWriter != null) {
        try
        {
          // For example, with batchStartRow 100 and rowInBatch 3 the log shows row 104.
          logWriter.write("Row number=" + (batchStartRow + rowInBatch + 1L) + "\r\n");
          logWriter.write("Error code=" + errorCode + "\r\n");
          logWriter.write("SQL state=" + sqlState + "\r\n");
          logWriter.write("Message=" + errorMessage + "\r\n");
        }
        catch (IOException ex)
        {
          throw connection.getExceptionFactory().wrapIOException(ex);
        }
      }
      errorRows.add(new Long(batchStartRow + rowInBatch + rowStep));
    }
    // Example: a batch of 1000 rows with 4 reported errors adds 996 to rowsLoaded.
    return batchRowCount - errorCount;
  }

  /**
   * Opens the bulk job: the request text is BULK, then the field terminator or INSERT, the
   * database type, the timeout and the table name, separated by single spaces.
   */
  private void beginBulk()
    throws SQLException
  {
    QueryResult request = new QueryResult(22);

    StringBuilder sb = new StringBuilder();
    sb.append("BULK ");
    if (fieldTerminator == null) {
      sb.append("INSERT");
    } else {
      sb.append(fieldTerminator);
    }
    sb.append(' ');
    sb.append(dbType);
    sb.append(' ');
    sb.append(timeout);
    sb.append(' ');
    sb.append(tableName);
    request.setSql(sb.toString());
    QueryResult result = null;
    try
    {
      result = driverConnection.coreConnection.execute(request);
      driverConnection.addWarnings(listener);
      // An error reply is turned into an exception; a SqlException from execute itself is
      // converted by the catch below.
      if (result.getType() == QueryResult.ERROR) {
        throw driverConnection.resultToSqlException(result);
      }
    }
    catch (SqlException ex)
    {
      throw driverConnection.toSqlException(ex);
    }

    // The reply supplies the statement id and target metadata used by every later step.
    statementId = result.getStatementId();
    resultMeta = result.metaData;
    readJobHeader(result);
    if ((jobIdentifier != null) && (logWriter != null)) {
      try
      {
        logWriter.write("Job Identifier=" + jobIdentifier + "\r\n");
      }
      catch (IOException ex)
      {
        throw connection.getExceptionFactory().wrapIOException(ex);
      }
    }
  }

  /**
   * Reads the first reply row, if any, as the job id and the server's maximum rows per batch; with
   * no row both fields keep their earlier values.
   */
  private void readJobHeader(QueryResult result)
    throws SQLException
  {
    ParameterBatch parmBatch = result.getParameterBatch();
    if (parmBatch.next()) {
      Object[] headerRow = parmBatch.getRow();
      jobIdentifier = ((String)headerRow[0]);
      int maxBatchRowCount = ((Integer)headerRow[1]).intValue();
      // Example: bufferSize 500 with a maximum of 1000 gives 500; bufferSize 0 or 2000 gives 1000.
      batchSize2 = (bufferSize > 0L) && (bufferSize < maxBatchRowCount) ? (int)bufferSize : 
        maxBatchRowCount;
    }
  }

  /**
   * Must run after beginBulk, since it needs resultMeta; source and target indexes are always the
   * same column position.
   */
  private void initColumnReaders()
    throws SQLException
  {
    int columnCount = resultMeta.getColumnCount();
    columnReaders = new ColumnReader[columnCount];
    // One reader per target column, chosen by the column's SQL type code
    for (int column = 0; column < columnCount; column++) {
      // Cases are grouped by the kind of converter they share.
      switch (resultMeta.columnTypes[column].sqlType)
      {
      case -1:
      case 1:
      case 12:
      case 100:
        columnReaders[column] = new StringColumnReader(rowSource, column, column);
        break;
      case -4:
      case 60:
      case 61:
        columnReaders[column] = new BytesColumnReader(rowSource, column, column);
        break;
      case -6:
      case 4:
      case 5:
        columnReaders[column] = new IntColumnReader(rowSource, column, column);
        break;
      case 25:
        columnReaders[column] = new LongColumnReader(rowSource, column, column);
        break;
      case 2:
      case 3:
        columnReaders[column] = new DecimalColumnReader(rowSource, column, column);
        break;
      case 6:
      case 7:
      case 8:
        columnReaders[column] = new DoubleColumnReader(rowSource, column, column);
        break;
      case 16:
        columnReaders[column] = new BooleanColumnReader(rowSource, column, column);
        break;
      case 91:
        columnReaders[column] = new DateColumnReader(rowSource, column, column);

        break;
      case 92:
        columnReaders[column] = new TimeColumnReader(rowSource, column, column);

        break;
      case 93:
        columnReaders[column] = new TimestampColumnReader(rowSource, column, column);

        break;
      // An unknown type only logs a debug message and leaves that reader slot null.
      default:
        UtilDebug.logMessage(
          "Unexpected target data type", false);
      }
    }
  }

  /**
   * Boolean columns: the source boolean is passed to ValueHelper.ce; a null source value stays
   * null.
   */
  private class BooleanColumnReader extends BulkLoader.ColumnReader
  {
    BooleanColumnReader(ResultReader source, int targetIndex, int sourceIndex)
    {
      super(source, targetIndex, sourceIndex);
    }

    @Override
    void copyTo(Object[] row)
      throws SQLException
    {
      if (source.isNull(sourceIndex)) {
        row[targetIndex] = null;
      } else {
        boolean value = source.getBoolean(sourceIndex);
        row[targetIndex] = ValueHelper.ce(value);
      }
    }
  }

  /**
   * Date columns become whole seconds shifted into the connection calendar's time zone.
   */
  private class DateColumnReader extends BulkLoader.ColumnReader
  {
    DateColumnReader(ResultReader source, int targetIndex, int sourceIndex)
    {
      super(source, targetIndex, sourceIndex);
    }

    @Override
    void copyTo(Object[] row)
      throws SQLException
    {
      if (source.isNull(sourceIndex)) {
        row[targetIndex] = null;
      } else {
        DateTimeValue value = source.getStreamValue(sourceIndex);

        // The offset is taken at the value's own instant, so daylight saving at that date is
        // applied.
        long offset = driverConnection.getCalendar().getTimeZone().getOffset(
          value.getMillis());
        // Example: millis 0 with an offset of 3600000 gives (0 + 3600000) / 1000 = 3600 seconds.
        long secondsSinceEpoch = (value.getMillis() + offset) / 1000L;

        row[targetIndex] = new LongIntPair(secondsSinceEpoch);
      }
    }
  }

  /**
   * Floating columns are sent as the raw bit pattern of a double.
   */
  private class DoubleColumnReader extends BulkLoader.ColumnReader
  {
    DoubleColumnReader(ResultReader source, int targetIndex, int sourceIndex)
    {
      super(source, targetIndex, sourceIndex);
    }

    @Override
    void copyTo(Object[] row)
      throws SQLException
    {
      if (source.isNull(sourceIndex)) {
        row[targetIndex] = null;
      } else {
        double value = source.getDouble(sourceIndex);

        // Double.doubleToLongBits maps every NaN to one canonical bit pattern before the value
        // reaches ValueHelper.aG.
        row[targetIndex] = ValueHelper.aG(Double.doubleToLongBits(value));
      }
    }
  }

  /**
   * Timestamp columns keep whole UTC seconds and nanoseconds, plus the zone offset in seconds for
   * that instant.
   */
  private class TimestampColumnReader extends BulkLoader.ColumnReader
  {
    TimestampColumnReader(ResultReader source, int targetIndex, int sourceIndex)
    {
      super(source, targetIndex, sourceIndex);
    }

    @Override
    void copyTo(Object[] row)
      throws SQLException
    {
      if (source.isNull(sourceIndex)) {
        row[targetIndex] = null;
      } else {
        DateTimeValue value = source.getStreamValue(sourceIndex);

        // Example: an offset of -18000000 milliseconds becomes -18000 seconds.
        int tzoffset = driverConnection.getCalendar().getTimeZone().getOffset(
          value.getMillis()) / 1000;
        row[targetIndex] = new LongIntPair(
          value.getMillis() / 1000L, value.getNanos(), tzoffset);
      }
    }
  }

  /**
   * Time columns become seconds since midnight plus nanoseconds, with the date part dropped.
   */
  private class TimeColumnReader extends BulkLoader.ColumnReader
  {
    TimeColumnReader(ResultReader source, int targetIndex, int sourceIndex)
    {
      super(source, targetIndex, sourceIndex);
    }

    @Override
    void copyTo(Object[] row)
      throws SQLException
    {
      if (source.isNull(sourceIndex)) {
        row[targetIndex] = null;
      } else {
        DateTimeValue timeValue = source.getStreamValue(sourceIndex);

        // Keep only the time-of-day part of the value
        Calendar calendar = driverConnection.getCalendar();
        // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, read in the calendar's
        // time zone; this modifies the calendar returned by the connection.
        calendar.setTimeInMillis(timeValue.getMillis());
        int hrs = calendar.get(11);
        int min = calendar.get(12);
        int sec = calendar.get(13);

        // Clearing resets the date fields so only the hour, minute and second set next remain.
        calendar.clear();
        calendar.set(11, hrs);
        calendar.set(12, min);
        calendar.set(13, sec);

        long millisInDay = calendar.getTimeInMillis();

        int nanos = timeValue.getNanos();

        calendar.setTimeInMillis(millisInDay);
        // Example: 13:45:10 gives 13 * 3600 + 45 * 60 + 10 = 49510 seconds.
        int seconds = calendar.get(11) * 3600 + calendar.get(12) * 60 + 
          calendar.get(13);

        row[targetIndex] = new IntPair(seconds, nanos, 0);
      }
    }
  }

  /**
   * Long columns are read as long and wrapped by NumberFactory.ofLong.
   */
  private class LongColumnReader extends BulkLoader.ColumnReader
  {
    LongColumnReader(ResultReader source, int targetIndex, int sourceIndex)
    {
      super(source, targetIndex, sourceIndex);
    }

    @Override
    void copyTo(Object[] row)
      throws SQLException
    {
      if (source.isNull(sourceIndex)) {
        row[targetIndex] = null;
      } else {
        long value = source.getLong(sourceIndex);

        row[targetIndex] = NumberFactory.ofLong(value);
      }
    }
  }

  /**
   * Decimal columns are read as BigDecimal and passed to ValueHelper.g.
   */
  private class DecimalColumnReader extends BulkLoader.ColumnReader
  {
    DecimalColumnReader(ResultReader source, int targetIndex, int sourceIndex)
    {
      super(source, targetIndex, sourceIndex);
    }

    @Override
    void copyTo(Object[] row)
      throws SQLException
    {
      if (source.isNull(sourceIndex)) {
        row[targetIndex] = null;
      } else {
        BigDecimal value = source.getBigDecimal(sourceIndex);

        row[targetIndex] = ValueHelper.g(value);
      }
    }
  }

  /**
   * Binary columns wrap the source bytes in BinaryBytes; null stays null.
   */
  private class BytesColumnReader extends BulkLoader.ColumnReader
  {
    BytesColumnReader(ResultReader source, int targetIndex, int sourceIndex)
    {
      super(source, targetIndex, sourceIndex);
    }

    @Override
    void copyTo(Object[] row)
      throws SQLException
    {
      if (source.isNull(sourceIndex)) {
        row[targetIndex] = null;
      } else {
        byte[] value = source.getBytes(sourceIndex);

        row[targetIndex] = new BinaryBytes(value, true);
      }
    }
  }

  /**
   * Integer columns take the int value from source.getColumnDisplayPosition and wrap it with
   * NumberFactory.ofInt.
   */
  private class IntColumnReader extends BulkLoader.ColumnReader
  {
    IntColumnReader(ResultReader source, int targetIndex, int sourceIndex)
    {
      super(source, targetIndex, sourceIndex);
    }

    @Override
    void copyTo(Object[] row)
      throws SQLException
    {
      if (source.isNull(sourceIndex)) {
        row[targetIndex] = null;
      } else {
        int value = source.getColumnDisplayPosition(sourceIndex);

        row[targetIndex] = NumberFactory.ofInt(value);
      }
    }
  }

  /**
   * Character columns read a String and pass it through ValueHelper.getString.
   */
  private class StringColumnReader extends BulkLoader.ColumnReader
  {
    StringColumnReader(ResultReader source, int targetIndex, int sourceIndex)
    {
      super(source, targetIndex, sourceIndex);
    }

    @Override
    void copyTo(Object[] row)
      throws SQLException
    {
      if (source.isNull(sourceIndex)) {
        row[targetIndex] = null;
      } else {
        String value = source.getString(sourceIndex);

        row[targetIndex] = ValueHelper.getString(value);
      }
    }
  }

  /**
   * Converts one source column of the current row into one slot of the outgoing row; every
   * subclass writes null when the source value is null.
   */
  private abstract class ColumnReader
  {
    final int targetIndex;

    final int sourceIndex;

    final ResultReader source;

    ColumnReader(ResultReader source, int targetIndex, int sourceIndex)
    {
      this.source = source;
      this.targetIndex = targetIndex;
      this.sourceIndex = sourceIndex;
    }

    /**
     * Reads from the source's current row, so it must be called after rowSource.read() has
     * returned true.
     */
    abstract void copyTo(Object[] row)
      throws SQLException;
  }
}
