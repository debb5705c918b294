/*
 * Loads rows from a ResultReader into a database table by building a parameterized INSERT from the
 * table's column metadata, binding each source field with a setter chosen by the column's SQL
 * type, and sending the rows as JDBC batches, or one at a time for one database type. load() is
 * the entry point: it resets the counters, opens an appending log, and calls loadRows. loadRows
 * prepares the statement and loops, calling addRows to fill a batch and then executing it. The
 * shared fields rowsRead, batchRowNumbers and errorRows tie each failure back to its source row.
 * Afterwards load() writes summary counts and, when both a discard file and an input file are set,
 * copies the text of the failed rows into the discard file.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Arrays;

public class BulkLoader
{
    private static String footprint = "$Revision$";

    /**
     * Line terminator written after every log and discard line; lines copied from the input file
     * lose their own terminator through readLine, and this one replaces it.
     */
    static String newline = "\r\n";

    protected BaseConnection connection;
    /**
     * Supplies the field values of each row; addRows binds nothing when it is null.
     */
    protected ResultReader   rowSource;
    protected LongList       rowCache; 
    protected String         tableName;
    protected File           inputFile;
    /**
     * Opened by buildInsertSql and left open, with the result set and its metadata, so
     * insertColumnIndex and addRows can read column types during the load; loadRows closes them in
     * its finally block.
     */
    protected BaseStatement     statement;
    protected BaseResultSet     resultSet;
    protected BaseResultSetMetaData resultSetMetaData;
    /**
     * Most rows addRows reads per call; the constructor sets it to 1024, and loadRows forces it to
     * 1 in row-by-row mode.
     */
    protected long   batchSize;
    /**
     * Rows the database accepted, counted from update counts.
     */
    public    long   rowsLoaded;
    protected long   bufferSize;
    /** Rows a load may bring at most under the licence (-1: no limit); see ConnectionUtils. */
    protected long   rowLimit;
    /**
     * Source rows consumed, whether they were batched, failed to parse or failed to bind; reported
     * row numbers are built from it.
     */
    public    long   rowsRead;
    /**
     * Offset added to the 0-based rowsRead to give reported row numbers: with the default 1, the
     * first row (rowsRead 0) is reported as row 1. These numbers also decide which input-file
     * lines load() copies to the discard file.
     */
    protected long   rowStep = 1;
    /**
     * Passed to setQueryTimeout, in seconds, only when positive; 0 keeps the statement's default.
     */
    protected long   timeout = 0;
    /**
     * Carries quote state between successive isCompleteLine calls, so a quoted value spanning
     * several lines keeps one row open; load() resets it before each scan.
     */
    private boolean  inQuote = false;
    
    /**
     * Read from the connection in loadRows; the value 3 switches the load to row-by-row mode.
     */
    protected int    dbType = 0;
    protected boolean rowByRow = false;
    /**
     * Set by addRows when the source has no more rows; it ends the loop in loadRows.
     */
    protected boolean endOfInput;
    /**
     * Number of insert parameters, which is the number of non-auto-increment table columns.
     */
    int columnCount = 0;
    protected String   logFile;
    protected Writer   logWriter;
    protected Date     startDate;
    public    ErrorLogger listener;

    /**
     * Reported numbers (rowsRead plus rowStep) of rows that failed anywhere; load() sorts them,
     * and a duplicate number causes its row to be written once.
     */
    protected LongList errorRows = new LongList();
    /**
     * The rowsRead value of each row added to the current batch, in batch order, so update count i
     * maps back to its source row.
     */
    private LongList batchRowNumbers = new LongList();
    
    protected String   discardFile;
    protected Writer   discardWriter;
   
    protected long   errorTolerance;
    protected long   warningTolerance;
    protected long   errorCount;
    protected long   warningCount;
    
    /**
     * Set when a row cannot be parsed; loadRows throws at the top of its next iteration, after
     * executing the rows already batched.
     */
    protected boolean    rowError;
    
    protected LongList pendingRows;
         
    protected int        bindStyle;
    protected String     fieldTerminator;

    public BulkLoader()
    {
    }

    /**
     * Sets tolerances to -1 (unlimited) and the batch size to 1024; buffer size and row limit come
     * from ConnectionUtils.
     */
    public BulkLoader( BaseConnection connection )
    {
        this.connection = connection;
    
        errorTolerance = -1;       // -1 means no limit
        warningTolerance = -1;     // -1 means no limit
        batchSize = 1024;
           
        bufferSize = ConnectionUtils.getBufferSize(connection);
        rowLimit = ConnectionUtils.getBulkLoadRowLimit(connection);
    }

    public void setRowSource( ResultReader rowSource )
    {
        this.rowSource = rowSource;
    }

    public ResultReader getRowSource()
    {
        return rowSource;
    }
 
    public void setTableName( String tableName )
    {
        this.tableName = tableName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setBatchSize( long batchSize )
    {
        this.batchSize = batchSize;
    }

    public long getBatchSize()
    {
        return batchSize;
    }
    
    public void setBindStyle( int bindStyle )
    {
        this.bindStyle = bindStyle;
    }

    public int getBindStyle()
    {
        return bindStyle;
    }

    public void setTimeout( long timeout )
    {
        this.timeout = timeout;
    }

    public void setInputFile( File inputFile )
    {
        this.inputFile = inputFile;
    }

    public void setRowStep( long rowStep )
    {
        this.rowStep = rowStep;
    }

    public void setLogFile( String logFile )
    {
            this.logFile = logFile;
    }
    public String getLogFile()
    {
            return logFile;
    }

    public void setDiscardFile( String discardFile )
    {
        this.discardFile = discardFile;
    }

    public String getDiscardFile()
    {
        return discardFile;
    }

    /**
     * loadRows stops before the next batch once errorCount reaches this value, so with 3 the third
     * error ends the load, and with 0 the first one does; addRows also returns early once the
     * count exceeds it.
     */
    public void setErrorTolerance( long errorTolerance )
    {
        this.errorTolerance = errorTolerance;
    }

    public long getErrorTolerance()
    {
        return errorTolerance;
    }

    public void setWarningTolerance( long warningTolerance )
    {
        this.warningTolerance = warningTolerance;
    }

    public long getWarningTolerance()
    {
        return warningTolerance;
    }
    
    public void setListener( ErrorLogger listener )
    {
        this.listener = listener;
    }

    public ErrorLogger getListener()
    {
        return listener;
    }

    public void setFieldTerminator( String fieldTerminator )
    {
        this.fieldTerminator = fieldTerminator;
    }

    public String getFieldTerminator()
    {
        return fieldTerminator;
    }

    // build insert statement for a table, skipping auto-increment columns
    // 
    private String buildInsertSql() throws SQLException
    {
        // The false WHERE clause returns no rows but still yields the table's column metadata.
        String tmpSql = "SELECT * FROM " + tableName + " WHERE 0=1";
        // Statement and result set go into fields rather than being closed here, because addRows
        // reads column types from this metadata later.
        statement = (BaseStatement) connection.createStatement();
        resultSet = (BaseResultSet)statement.executeQuery(tmpSql);
        resultSetMetaData = (BaseResultSetMetaData) resultSet.getMetaData();
        StringBuilder sql = new StringBuilder();
        sql.append("insert into " + tableName + " ( ");
        columnCount = 0;
        // Auto-increment columns are left out so the database fills them; for columns id
        // (auto-increment), name and age this builds "insert into T ( name,age) values (?, ?)".
        for (int i=1; i<=resultSetMetaData.getColumnCount(); i++) {
            if (!resultSetMetaData.isAutoIncrement(i)) {
                sql.append(resultSetMetaData.getColumnName(i) + ",");
                columnCount++;
            }    
        }
        // Drops the trailing comma; if every column is auto-increment it drops the space after the
        // parenthesis instead, leaving no columns and no parameters.
        sql.deleteCharAt(sql.length()-1);
        sql.append(") values (");
        for (int i=0; i<columnCount; i++) {
            sql.append("?");
            if (i != columnCount-1)
                sql.append(", ");
        }
        sql.append(")");
        return sql.toString();
    }
    
    // maps a 0-based insert parameter to its 1-based table column, skipping auto-increment columns
    private int insertColumnIndex(int paramNum) throws SQLException {
        int count = 0;
        for (int i=1; i<=resultSetMetaData.getColumnCount(); i++) {
            // count++ runs only for non-auto-increment columns because of the short-circuit; with
            // column 1 auto-increment and columns 2 and 3 plain, parameter 0 maps to 2 and
            // parameter 1 to 3.
            if (!resultSetMetaData.isAutoIncrement(i) && count++ == paramNum)
                return i;
        }
        // A parameter beyond the insertable columns maps straight to paramNum+1.
        return paramNum+1;
    }

    // returns false while inside a quoted value spanning several lines, or for comment lines
    private boolean isCompleteLine(String str) {
        
        // A line starting with "//" never completes a row, so the discard scan does not advance
        // its row counter for it, and inQuote is left as it was.
        if (str.startsWith("//")) {
        	return false;
        }        
        
        for (int i=0; i<str.length(); i++) {
            // Inside a quoted value a doubled quote is an escaped quote and is skipped as a pair:
            // "a""b" opens, skips the pair, closes, and the line is complete.
            if (str.charAt(i) == '\"') {
                if (inQuote && (i < str.length()-1) && str.charAt(i+1)=='\"')
                    i = i + 1;
                else
                    inQuote = !inQuote;
            }
        }
        
        return !inQuote;
    }
    
    protected long load() throws SQLException
    {
        // Every counter and the error list are reset, so the same loader can run more than once.
        rowsLoaded = 0;
        rowsRead = 0;
        endOfInput   = false;
        
        errorCount  = 0;
        warningCount = 0;
        rowError = false;
        
        errorRows.clear();

        startDate = new Date( System.currentTimeMillis() );
            
        // The log path is rejected early if it names a directory or a write-protected file; the
        // file is opened in append mode, so earlier runs stay.
        if ( logFile != null )
        {
            File logFileObj = new File( logFile );

            if ( logFileObj.exists() )
            {
                if ( logFileObj.isFile() == false )
                    throw new SQLException( "Log File Name Used By Directory.", "HY000" );

                if ( logFileObj.canWrite() == false )
                    throw new SQLException( "Log File Write Protected.", "HY000" );
            }
        
            try
            {
                logWriter = new BufferedWriter( new FileWriter( logFileObj, true ) );
                logWriter.write( newline + "/*----- Load Started: <" );
                logWriter.write( DateFormat.getDateTimeInstance( DateFormat.MEDIUM, 
                                                                 DateFormat.LONG )
                                            .format( startDate ) );
                logWriter.write( ">---------------------*/" + newline );
            }
            catch ( IOException e )
            {
                throw connection.getExceptions().wrapException( e );
            }
        }
    
        long loadStatus = 0;

        // loadRows runs inside try so the summary, the discard file and the closing of writers
        // happen even when loading throws.
        try
        {
            loadStatus = loadRows();
        }
        finally
        {    
        	logMessage("Total number of rows read " + rowsRead + newline, null);
        	logMessage("Total number of rows successfully loaded " + rowsLoaded + newline, null);
        	// Failed rows are read minus loaded, covering parse and bind failures, database
        	// rejections, and rows beyond a short list of update counts.
        	logMessage("Total number of rows that failed to load " + (rowsRead - rowsLoaded) + newline, null);
        	
            BufferedReader  inputReader = null;
            
            try
            {
                if ( discardFile != null )
                {                   
                    // The discard file is appended to; its header begins with "//", which
                    // isCompleteLine treats as a non-row line.
                    discardWriter = new BufferedWriter( new FileWriter( discardFile, true ) );
                    discardWriter.write( "//----- Load Started: <" );
                    discardWriter.write( DateFormat.getDateTimeInstance( DateFormat.MEDIUM,
                                                                         DateFormat.LONG )
                                                   .format( startDate ) );
                    discardWriter.write( ">---------------------" + newline );

                    if ( errorRows.size() != 0 )
                    {                   
                        long fileRow = 1;
                        
                        // Without an input file only the header is written, since row text can be
                        // taken only from that file.
                        if ( inputFile != null )
                        {
                            inputReader = new BufferedReader( new FileReader( inputFile ) );

                            // FIND AND OUTPUT ERROR LINES
                            String line;

                            // errorRows is copied to a primitive array and sorted so the input
                            // file is scanned forward once.
                            long size = errorRows.size();
                            long []errorLongArray = new long[(int)size];
                           
                            //copy Long into long
                            for (int i=0; i<size; i++)
                            {
                                errorLongArray[i] = ((Long)(errorRows.get(i))).longValue();
                            }
                           
                            Arrays.sort(errorLongArray);
                           
                            for (int i=0; i<size; i++)
                            {
                                inQuote = false;
                                // Skips physical lines until fileRow, the 1-based logical row
                                // counter, reaches the error row; it advances only when a line
                                // completes a row. With errors {3}, a one-line row 1 and a
                                // two-line quoted row 2, three lines are read before row 3.
                                while ( errorLongArray[i] > fileRow )
                                {
                                    if ( ( line = inputReader.readLine() ) == null )
                                        throw new SQLException( "Can't find error row.", "HY000" );
                    
                                    if (isCompleteLine(line))
                                        ++fileRow;                 
                                }    

                                inQuote = false;
                                // Copies every physical line of the failed row, including
                                // continuation lines of a quoted value, until the row completes.
                                while ( errorLongArray[i] == fileRow )
                                {
                        		    if ( ( line = inputReader.readLine() ) == null )
                        		        throw new SQLException( "Can't write error row.", "HY000" );
                                       
                                    discardWriter.write( line + newline );
                                       
                                    if (isCompleteLine(line))
                                        ++fileRow;                                                        
                                }
                            }
                        }                    
                    }
                }        

                errorRows.clear();
            }
            catch ( IOException e )
            {
                throw connection.getExceptions().wrapException( e );
            }
            finally
            {
               // Close failures are ignored so they do not replace the result or exception of the
               // load.
               try 
               {
                   if ( inputReader != null )
                       inputReader.close();

                   if ( logWriter != null )
                   {
                       logWriter.close();
                       logWriter = null;
                   }
                   
                   if ( discardWriter != null )
                   {
                       discardWriter.close();
                       discardWriter = null;
                   }
               }
               catch ( IOException e ) { }
            }

            // Thrown from the finally block, so when nothing loaded and errors occurred it
            // replaces both a normal return and any exception from loadRows.
            if ( rowsLoaded == 0 && errorCount > 0 )
            {
                logMessage( "Bulk load operation terminated with errors.\n", null );
                throw connection.getExceptions().createException( 6175, "HY000" );
            }
        }

        return loadStatus;
    }

    @SuppressWarnings("deprecation")
    private void addRows( BasePreparedStatement bulkStmt ) throws SQLException
    {
        // Nothing is bound without a source or statement, and endOfInput stays false.
        if ( rowSource == null || bulkStmt == null )
            return; 
        
        int rowSourceColumnCount = rowSource.getFieldCount();
        // Only the smaller count is bound: 5 source fields and 3 insertable columns bind the first
        // 3; 2 fields and 3 columns bind 2 and set the third to NULL further down.
        int numColumn = rowSourceColumnCount < columnCount? rowSourceColumnCount : columnCount;
        
        int  numBatchRows = 0;
        // Cleared per batch so its indexes line up with this batch's update counts only.
        batchRowNumbers.clear();
        
        bulkStmt.clearParameters();
    
        // DB2 gets timestamps bound as strings
        String driverName = connection.getMetaData().getDatabaseProductName();
        // DB2 is detected from the product name to change how timestamps are bound below.
        boolean isDb2 = driverName.startsWith("DB2");
        
        // Reads up to batchSize rows; at end of input it returns with a partial batch, which
        // loadRows still executes.
        for ( int rowCount = 0; rowCount < batchSize; rowCount++ )
        {
            boolean terminateLoading = false;

            try
            {   
                if ( rowSource.read() == false )
                {
                    endOfInput = true;
                    return;
                }
            }
            catch ( SQLException e )
            {
                // A read failure ends this batch: the row is recorded as an error and rowError is
                // set, so loadRows executes the rows batched so far and then throws.
                SQLException exception = e;
                String sqlState = exception.getSQLState();
                if ( sqlState != null && sqlState.equals( "ParserError" ) )
                {
                    exception = new SQLException( exception.getMessage(),
                                         "HY000");
                }

                rowError = true;
               
                // For the third row (rowsRead 2) with rowStep 1 the reported number is 3.
                long errorRowNum = rowsRead + rowStep;
                errorRows.add( new Long( errorRowNum ) );
                logMessage( "Row " + errorRowNum + " Parser Error " + newline, exception );
                errorCount++;
                rowsRead++;
            
                if ( errorTolerance != -1 && errorCount > errorTolerance )
                    return;
                return;
            }
                 
            // Binding stops at the first column of a row that fails.
            for (int columnNum=0; !terminateLoading && columnNum < numColumn; columnNum++)
            {
                    
                int sqlType = Types.OTHER;
                
                // The type comes from the table column this parameter maps to through
                // insertColumnIndex, not from the source.
                if (columnNum < resultSetMetaData.getColumnCount())
                    sqlType = resultSetMetaData.getColumnType(insertColumnIndex(columnNum));
                else //columnNum >= resultSetMetaData.getColumnCount())
                    sqlType =  rowSource.getColumnType(columnNum); 
               
                try
                {
                	// A null field is bound as SQL NULL carrying the column's type.
                	if (rowSource.isNull(columnNum))
                     bulkStmt.setNull(columnNum+1, sqlType);
                	else {
                        // Character, CLOB and XML columns are bound as strings; each other listed
                        // type uses the matching typed getter and setter.
                        switch (sqlType) {
                        case Types.CHAR:
                        case Types.VARCHAR:
                        case Types.LONGVARCHAR:
                        case Types.NCHAR:
                        case Types.NVARCHAR:
                        case Types.LONGNVARCHAR:
                        case Types.NCLOB:
                        case Types.CLOB:
                        case Types.SQLXML:
                            bulkStmt.setString(columnNum+1, rowSource.getString(columnNum));
                            break;
                        case Types.BOOLEAN:
                        case Types.BIT:
                            bulkStmt.setBoolean(columnNum+1, rowSource.getBoolean(columnNum));
                            break;
                        case Types.TINYINT:
                            bulkStmt.setByte(columnNum+1, rowSource.getByte(columnNum));
                            break;
                        case Types.BIGINT:
                            bulkStmt.setLong(columnNum+1, rowSource.getLong(columnNum));
                            break;
                        case Types.BINARY:
                        case Types.VARBINARY:
                        case Types.LONGVARBINARY:
                            bulkStmt.setBytes(columnNum+1, rowSource.getBytes(columnNum));
                            break;
                        case Types.DECIMAL:
                        case Types.NUMERIC:
                            bulkStmt.setBigDecimal(columnNum+1, rowSource.getBigDecimal(columnNum));
                            break;
                        case Types.INTEGER:
                            bulkStmt.setInt(columnNum+1, rowSource.getInt(columnNum));
                            break;
                        case Types.SMALLINT:
                            bulkStmt.setShort(columnNum+1, rowSource.getShort(columnNum));
                            break;
                        case Types.FLOAT:
                        case Types.DOUBLE:
                            bulkStmt.setDouble(columnNum+1, rowSource.getDouble(columnNum));
                            break;
                        case Types.REAL:
                            bulkStmt.setFloat(columnNum+1,rowSource.getFloat(columnNum));
                            break;
                        // Without DB2 this falls through, so TIMESTAMP, DATE and TIME values are
                        // all bound as a Timestamp.
                        case Types.TIMESTAMP:
                            if (isDb2) {
                                bulkStmt.setString(columnNum+1, rowSource.getString(columnNum));
                                break;
                            } // unless DB2, treat like date and time
                        case Types.DATE:
                        case Types.TIME:
                        {
                            DateTimeValue dtv = rowSource.getDateTime(columnNum);
                            if (dtv != null) 
                                bulkStmt.setTimestamp(columnNum+1, dtv.toTimestamp());
                            else {
                                bulkStmt.setTimestamp(columnNum+1, null);
                            }
                            break;
                        }
                        // The BLOB goes as a stream whose length is the byte count.
                        case Types.BLOB:
                        {
                            byte[] bytes = rowSource.getBytes(columnNum);
                            bulkStmt.setBinaryStream(columnNum+1, new ByteArrayInputStream(bytes), bytes.length);
                            break;
                        }
                        default:
                            bulkStmt.setString(columnNum+1, rowSource.getString(columnNum));
                        }
                    }                       
                }
                catch ( SQLException e )
                {
                    // A bind failure keeps the row out of the batch and records it. Only a parser
                    // error sets rowError and returns at once; otherwise the next row is read.
                    terminateLoading = true;
                    SQLException exception = e;
                    String sqlState = exception.getSQLState();
                    if ( sqlState != null && sqlState.equals( "ParserError" ) )
                    {
                        rowError = true;
                        exception = new SQLException( exception.getMessage(),
                                             "HY000");
                    }
                    long errorRowNum = rowsRead + rowStep;
                    logMessage("Row " + errorRowNum + " Error at column =" + (columnNum+1) + newline, exception );
                    errorRows.add( new Long (errorRowNum));
                    errorCount++;
                    if ( errorTolerance != -1 && errorCount > errorTolerance )
                        return ;
                    if (rowError) {
                        rowsRead++;                    
                        return;
                    }
                }
            }
            
            // bind nulls in columns not found in source
            if (rowSourceColumnCount < columnCount) {
                for (int i=rowSourceColumnCount; i<columnCount; i++) 
                    bulkStmt.setNull(i+1, Types.VARCHAR);
            } 
            
            // Only fully bound rows join the batch; rowsRead is stored before it is incremented,
            // so the list holds the 0-based index.
            if (!terminateLoading) {
                bulkStmt.addBatch();
                batchRowNumbers.add(new Long(rowsRead));
                numBatchRows++;
            }
                
            // Every row read is counted, whether it was batched or failed.
            rowsRead++;
        }
        
    }
    
    protected long loadRows() throws SQLException
    {
        BasePreparedStatement bulkStmt = null;
         
        try
        {
            dbType = connection.getDatabaseType();
            // Database type 3 forces one row per batch, executed with runBatchIndividually.
            if ( dbType == 3)
            {
                rowByRow = true;
                batchSize = 1;
            }
        
            //------------------------------------------------------------------------
            // PREPARE STATEMENT
                    
            String bulkSql = buildInsertSql();
            bulkStmt = (BasePreparedStatement) connection.prepareStatement(bulkSql);
            bulkStmt.resetProtocol();

            // The int cast assumes the timeout fits in an int.
            if (timeout > 0)
                bulkStmt.setQueryTimeout((int)timeout);
            
            while (!endOfInput) 
            {
                // Set by addRows after a parse error in the previous batch.
                if (rowError)
                {
                    throw connection.exceptions.createException(6175, "HY000");
                }

                // The errorCount > 0 guard means a tolerance of 0 still permits loading until the
                // first error.
                if ( errorTolerance != -1 && errorCount > 0 && errorCount >= errorTolerance )
                {
                    logMessage("Error tolerance limit exceeded." + newline, null);

                    throw connection.exceptions.createException(6175, "HY000");
                }
                
                // logWarnings returns 0 when no log file is open, so warnings count toward
                // warningTolerance only while logging.
                warningCount += logWarnings( bulkStmt.getWarnings() );

                if ( warningTolerance != -1 && warningCount > 0 && warningCount >= warningTolerance )
                {
                    logMessage("Warning Error tolerance limit exceeded" + newline, null);

                    throw new SQLException( "Bulk load operation terminated with warnings.", 
                                    "HY000");
                }

                addRows(bulkStmt);

                if (rowByRow)
                {
                    try
                    {
                        // Success is counted only for a single update count that is non-negative
                        // or SUCCESS_NO_INFO.
                        int updateCount[] = bulkStmt.runBatchIndividually(); 
                        if ( updateCount != null && updateCount.length == 1 && 
                                (updateCount[0] >= 0 || updateCount[0] == Statement.SUCCESS_NO_INFO)) 
                           rowsLoaded++;
                    } 
                    catch (BatchUpdateException e)
                    {
                        String sqlState = e.getSQLState();

                        // HYT00 is the standard timeout SQLSTATE; it ends the load instead of
                        // being logged as a row failure.
                        if  (sqlState != null && sqlState.equals("HYT00"))
                        {
                            throw connection.getExceptions().createExceptionForCode(6161);                        
                        }

                        logMessage( "Row " + rowsRead + " insertion fail." + newline, e );
                        //in case of error, deduct one because rowsRead is incremented
                        //in addRows
                        errorRows.add(new Long(rowsRead + rowStep - 1));
                        errorCount++;
                    }
                }
                else
                {
                    int updateCount[] = null;           

                    try
                    {
                        updateCount = bulkStmt.executeBatch();
                    } 
                    catch (BatchUpdateException e)
                    {
                        String sqlState = e.getSQLState();

                        if  (sqlState != null && sqlState.equals("HYT00"))
                        {
                            throw connection.getExceptions().createExceptionForCode(6161);                        
                        }

                        // The partial update counts still let rows that succeeded before the
                        // failure be counted.
                        updateCount = e.getUpdateCounts();
                        logException(e);
                    }

                    // Counts other than SUCCESS_NO_INFO that are negative mark failed rows; the
                    // logged number is the 0-based index plus 1, the recorded number the index
                    // plus rowStep.
                    for (int i=0; i<updateCount.length; i++)
                    { 
                        if ( updateCount[i] < 0 && updateCount[i] != Statement.SUCCESS_NO_INFO)
                        {
                            logMessage( "Row " + (((Long)batchRowNumbers.get(i)).longValue() + 1) + " insertion fail." + newline, null );
                            errorRows.add(new Long (((Long)batchRowNumbers.get(i)) + rowStep));
                            errorCount++;
                        }
                        else
                            rowsLoaded++;
                    }
                }    
            }

        }
        finally
        {
            // Closes the prepared statement and the metadata statement and result set opened by
            // buildInsertSql, clearing the fields.
            if ( bulkStmt != null )
                bulkStmt.close();

            if (resultSet != null) {
                resultSet.close();
                resultSet = null;
            }

            if (statement != null) {
                statement.close();
                statement = null;
            }
        }

        return rowsLoaded;
    }
    
    public void logException( Exception e ) throws SQLException
    {
        if ( logWriter == null || e == null )
            return;

        try
        {
            if ( e instanceof SQLException )
            {
                SQLException se = (SQLException)e;

                // Writes code, state and message for each exception in the getNextException chain.
                for ( ; se != null; se = se.getNextException() )
                {
                    logWriter.write( "Error code=" + se.getErrorCode() + newline );
                    logWriter.write( "SQL state=" + se.getSQLState() + newline );
                    logWriter.write( "Message=" + se.getMessage() + newline );

                    e.printStackTrace( new PrintWriter( logWriter ) );
                }
            }
            else
                e.printStackTrace( new PrintWriter( logWriter ) );
        }
        catch ( IOException ioe )
        {
            throw connection.getExceptions().wrapException( ioe );
        }    
    }

    public void logMessage(String message, Exception e) throws SQLException
    {
        // Does nothing without an open log, so summary messages vanish when no log file is set;
        // any exception is written after the message.
        if (logWriter == null)
            return;

        try
        {
            logWriter.write(message);
        }
        catch (IOException ioex)
        {
            throw connection.getExceptions().wrapException( ioex );
        }    

        logException(e);
    }

    public int logWarnings( SQLWarning w ) throws SQLException
    {
        if ( logWriter == null || w == null )
            return 0;
        
        try
        {
            int warningCount = 0;

            // Counts and logs each warning in the chain; loadRows adds the result to warningCount.
            while ( w != null )
            {
                warningCount++;

                logWriter.write( "Error code=" + w.getErrorCode() + newline );
                logWriter.write( "SQL state=" + w.getSQLState() + newline );
                logWriter.write( "Message=" + w.getMessage() + newline );

                w = w.getNextWarning();
            }

            return warningCount;
        }
        catch ( IOException e )
        {
            throw connection.getExceptions().wrapException( e );
        }
    }
    
    public void reset() {}
}
