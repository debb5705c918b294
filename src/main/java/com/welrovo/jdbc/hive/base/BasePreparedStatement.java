/*
 * Implements a JDBC PreparedStatement on top of BaseStatement and its executor: the setters fill
 * the ParameterSet held in currentParams, and each execute method binds that set to the executor
 * before the base class runs it. addBatch stores the current set as a batch row and carries on
 * with a copy. executeBatch then runs the rows in one of several ways: array binding in the
 * executor, one joined statement, chunked multi-row VALUES text that reuses server handles between
 * equal-sized chunks, inlined literals run through a helper Statement, or one execution per row.
 * Parameter metadata comes from the executor or, failing that, from probe queries or from a small
 * tokenizer that reads INSERT, UPDATE or DELETE text to query the target table's columns. Setters
 * and execute methods that reach the executor synchronize on the inherited lock and throw error
 * 6009 when the statement is in state 4 or the session is missing or in status 1.
 */
package com.welrovo.jdbc.hive.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Statement whose SQL is fixed when it is initialized; callers bind parameters by 1-based index
 * and then execute repeatedly, or queue rows with addBatch and run them together.
 */
public class BasePreparedStatement extends BaseStatement implements PreparedStatement
{
  private static String footprint = "$Revision$";

  /**
   * Parameter set the setters write into; bindStatement creates it lazily from the parsed
   * parameter count, and addBatch replaces it with a copy after storing it as a batch row.
   */
  public ParameterSet currentParams;

  /**
   * Set once prepareParameterMetaData has run its describe step, so executor and server lookups
   * for parameter types happen at most once per statement.
   */
  private boolean metaDataLoaded = false;

  /**
   * Rows queued by addBatch. Only the first batchSize entries are live; slots past that survive
   * resetBatch so that addBatch can reuse their ParameterSet objects.
   */
  private com.welrovo.jdbc.hive.util.ObjectList batchParams;

  /**
   * Copy of the live batch rows handed to the executor by prepareBatchForExecute; allocated once
   * and cleared on later executions.
   */
  private com.welrovo.jdbc.hive.util.ObjectList savedBatchParams;

  /**
   * True while executeBatch runs, so prepareBatchForExecute does not add the current parameters as
   * an extra row.
   */
  private boolean inBatch = false;

  /**
   * Switches addBatch into its internal mode, where the current set becomes the single row at slot
   * 0 with no copy and no batch restriction check.
   */
  private boolean addingBatch = false;

  /**
   * Number of live rows in batchParams; resetBatch sets it back to 0 after every execution.
   */
  private int batchSize = 0;

  /**
   * When set, getEffectiveStatement returns it in place of this statement.
   */
  DelegatePreparedStatement delegateStatement;

  /**
   * Result set type as requested at creation, returned by getRequestedResultSetType; -1 until
   * initialize stores it.
   */
  int resultSetType = -1;

  int resultSetConcurrency = -1;

  int resultSetHoldability = -1;

  public boolean returnKeysEnabled = true;


  /**
   * Cleared by initialize; nothing shown here sets it to true.
   */
  boolean batchPending;

  /**
   * VALUES group text taken from the parsed SQL, cached on first use by the chunked and literal
   * batch paths and appended once for each extra row in a chunk.
   */
  private String placeholderFragment = null;

    /**
     * Parameter count of the last multi-row statement text built. The chunked path keeps it across
     * executeBatch calls to decide whether text and server handle can be reused; the literal path
     * resets it to 0 on entry.
     */
    private int lastBatchParamCount = 0;

    /**
     * Server handle of the last prepared multi-row statement in the chunked path; it is closed
     * before a chunk of a different size is prepared.
     */
    private String previousBatchSql = null;

    /**
     * Multi-row SQL text currently used by the chunked or literal batch path.
     */
    private String currentBatchSql = null;

    /**
     * Plain Statement created on demand by executeBatchWithStatement to run SQL with inlined
     * literals; close closes it.
     */
    private Statement fallbackStatement;

    public BasePreparedStatement()
    {

    }

    /**
     * Builds a prepared statement by delegating to initialize; the no-argument constructor leaves
     * initialization to a later initialize call.
     */
    public BasePreparedStatement( BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, boolean returnGeneratedKeys, GeneratedKeyIndexes keyIndexes, String[] columnNames) throws SQLException
    {
        initialize(connection, sql, resultSetType, resultSetConcurrency, resultSetHoldability, returnGeneratedKeys, keyIndexes, columnNames);
    }

    /**
     * Reports whether a java.sql.Types code is one of the four national-character types; the
     * setObject overloads use it to send such Clob values through setNCharacterStream.
     */
    public static boolean isNationalType(int jdbcType) {
        switch(jdbcType) {
            case Types.LONGNVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.NCLOB:
                return true;
            default: return false;
        }
    }

    /**
     * Sets up the base statement, copies generated-key options and the connection's execution mode
     * into the executor, validates and prepares the SQL, then derives the JDBC result set type and
     * concurrency from the base-class codes.
     */
    public void initialize(BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, boolean returnGeneratedKeys, GeneratedKeyIndexes keyIndexes, String[] columnNames) throws SQLException {
        // The base statement is initialized before any executor field below is written and before
        // the SQL is prepared.
        super.initStatement(connection, resultSetType, resultSetConcurrency, resultSetHoldability, returnGeneratedKeys);
        // Lets the executor refer back to this statement.
        executor.owner = this;
        executor.returnGeneratedKeys = returnGeneratedKeys;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.resultSetHoldability = resultSetHoldability;

        executor.generatedKeyIndexes = keyIndexes;
        executor.generatedKeyColumns = columnNames;

        executor.executionMode = connection.executionMode;

        // Validation runs before prepareSql, so rejected SQL never reaches preparation.
        validateSql(sql);


        prepareSql(sql);


        // Each initialize starts with an empty batch row list.
        this.batchParams = new com.welrovo.jdbc.hive.util.ObjectList();

        // concurrencyCode 1 maps to CONCUR_READ_ONLY; every other value maps to CONCUR_UPDATABLE.
        if (concurrencyCode == 1) {
            jdbcConcurrency = ResultSet.CONCUR_READ_ONLY;
        } else {
            jdbcConcurrency = ResultSet.CONCUR_UPDATABLE;
        }

        // typeCode 1 gives TYPE_FORWARD_ONLY, 2 and 3 give TYPE_SCROLL_INSENSITIVE, and any other
        // code falls through to TYPE_SCROLL_SENSITIVE.
        if(typeCode == 1)
        {
            jdbcResultSetType = ResultSet.TYPE_FORWARD_ONLY;
        }
        else if(typeCode == 3 || typeCode == 2)
        {
            jdbcResultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
        }
        else
        {
            jdbcResultSetType = ResultSet.TYPE_SCROLL_SENSITIVE;
        }

        this.batchPending = false;
    }

    /**
     * On Java 1.6 or later, -8 becomes -15 and -10 becomes 2011; every other code, and every code
     * on older runtimes, passes through unchanged. setNull and the typed setObject overloads apply
     * it before choosing an internal type.
     */
    protected int mapJdbcType(int jdbcType) {
        if(com.welrovo.jdbc.hive.util.SystemInfo.javaVersion() < 1.6) {
            return jdbcType;
        } else {
            if(jdbcType == -8) {
                return -15;
            }
            if(jdbcType == -10) {
                return 2011;
            }
            return jdbcType;
        }
    }

    public int getRequestedResultSetType() {
        return this.resultSetType;
    }

    public int getRequestedResultSetConcurrency() {
        return this.resultSetConcurrency;
    }

    public boolean isGeneratedKeysRequested() {
        return executor.returnGeneratedKeys;
    }

    public String[] getGeneratedKeyColumns() {
        return executor.generatedKeyColumns;
    }

    public int getBatchSize() {
        return this.batchSize;
    }

    /**
     * Called by the base class when a parsed statement is attached: marks the statement not yet
     * executed, gives the executor the parsed form and binds the current parameters with execution
     * type 2.
     */
    @Override
    final void bindStatement(ParsedStatement pStatement, boolean isBatch) throws SQLException 
    {
        setExecuted(false);
        executor.setParsedStatement(pStatement);

        // The parameter set is created only once, sized by the first parsed statement, and is kept
        // through later rebinding.
        if (this.currentParams == null) {
            this.currentParams = new ParameterSet(executor.parsedStatement.getParameterCount(), exceptions,connection);
        }

        executor.bindParameters(this.currentParams);
        setExecutionType(2);
    }

    /**
     * Callers that need the outward-facing statement use this, so a delegate, when present, is
     * returned instead of this instance.
     */
    final PreparedStatement getEffectiveStatement()
    {
        if (this.delegateStatement != null) {
            return this.delegateStatement;
        }
        return this;
    }

    /**
     * Drops parameter and batch state and the helper statement under the lock before the base
     * close runs.
     */
    public void close() throws SQLException
    {
        synchronized (this.lock) {
            // Parameters are cleared only when the statement is not already in state 4.
            if (this.state != 4) {
                clearParameters();
            }
            this.currentParams = null;
            this.savedBatchParams = null;
            this.batchParams = null;
            // The field is cleared before the helper is closed, so a close that throws leaves no
            // stale reference for a later close to retry.
            if (this.fallbackStatement != null) {
                Statement helper = this.fallbackStatement;
                this.fallbackStatement = null;
                helper.close();
            }
            super.close();
        }
    }

    /**
     * Binds the current parameter set and lets the base class run the query.
     */
    public ResultSet executeQuery()
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            // Execution type 2 is used by the single-execution paths; the batch paths use 1.
            setExecutionType(2);
            executor.bindParameters(this.currentParams);

            return super.doExecuteQuery();
        }
    }

    /**
     * Called before an execution. Outside executeBatch, the current parameters are turned into a
     * one-row batch; then every live row is checked for completeness and a copy of the live rows
     * is given to the executor before the base preparation.
     */
    @Override
    void prepareBatchForExecute()
            throws SQLException
    {
        // When batchSize is already 1 the existing row is kept as it stands.
        if ((!this.inBatch) && (this.batchSize != 1)) {
            this.addingBatch = true;
            addBatch();
            this.addingBatch = false;
        }

        // Throws error 6010 with SQLState 07009 if any live row lacks a value, before anything is
        // sent.
        checkAllParametersSet();

        // The copy list is allocated on the first call and cleared on later ones.
        if (this.savedBatchParams == null)
        {

            this.savedBatchParams = new com.welrovo.jdbc.hive.util.ObjectList(this.batchSize);
        } else {
            this.savedBatchParams.clear();
        }
        // Only the live rows are copied; stale slots past batchSize stay out.
        for (int i = 0; i < this.batchSize; i++) {
            this.savedBatchParams.append(this.batchParams.elementAt(i));
        }


        executor.setBatchParameters(this.savedBatchParams);

        super.prepareBatchForExecute();
    }

    /**
     * Every execution ends by setting batchSize back to 0, so queued rows never carry into the
     * next execute.
     */
    @Override
    final void afterExecute(boolean isBatch) throws SQLException
    {
        super.afterExecute(isBatch);
        resetBatch();
    }

    /**
     * SQL text cannot be passed to a prepared statement; this and the other String overloads throw
     * error 6011 naming the rejected method.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        String[] args = new String[1];
        args[0] = "executeQuery(String sql)";
        throw this.exceptions.create(6011, args);
    }

    /**
     * Checks rows 0 to batchSize-1 in order; the first incomplete row stops the check with an
     * exception.
     */
    private void checkAllParametersSet() throws SQLException
    {
        for (int i = 0; i < this.batchSize; i++)
            checkParameterSet((ParameterSet)this.batchParams.elementAt(i));
    }

    /**
     * A row passes when it exists and isComplete reports all its parameters set; a null row counts
     * as incomplete.
     */
    private void checkParameterSet(ParameterSet params)
            throws SQLException
    {
        if ((params != null) && (params.isComplete())) {
            return;
        }
        throw this.exceptions.createWithState(6010, "07009");
    }

    /**
     * Same binding path as executeQuery, but the base class returns an update count.
     */
    public int executeUpdate()
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            setExecutionType(2);
            executor.bindParameters(this.currentParams);

            return super.doExecuteUpdate();
        }
    }

    public int executeUpdate(String sql) throws SQLException {
        String[] args = new String[1];
        args[0] = "executeUpdate(String sql)";
        throw this.exceptions.create(6011, args);
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        String[] args = new String[1];
        args[0] = "executeUpdate(String sql, int autoGeneratedKeys)";
        throw exceptions.create(6011, args);
    }

    /**
     * Rejects JAVA_OBJECT, DISTINCT, REF and NULL with error 6022 and SQLState HY004, and allows
     * STRUCT and ARRAY only when the session supports them; every other type passes.
     */
    final void checkSupportedParamType(int sqlType) throws SQLException
    {
        switch (sqlType) {
            case Types.JAVA_OBJECT:
            case Types.DISTINCT:
            case Types.REF:
            case Types.NULL:
                throw this.exceptions.createWithState(6022, "HY004");
            case Types.STRUCT:
                if (!this.connection.session.supportsStruct()) {
                    throw this.exceptions.createWithState(6022, "HY004"); }
                break;
            case Types.ARRAY:
                if (!this.connection.session.supportsArray())
                    throw exceptions.createWithState(6022, "HY004");
                break;
        }
    }

    /**
     * Returns false, allowing grouped execution, only when the session allows grouped execution
     * and the connection is in compatibility mode; otherwise the base-class decision applies.
     */
    @Override
    protected final boolean shouldExecuteSeparately()
    {
        return (!this.connection.session.allowsGroupedExecution()) || (!this.connection.isCompatibilityMode()) ? super.shouldExecuteSeparately() : false;
    }

    /**
     * Runs the queued rows and returns one count per row. An empty batch returns an empty array
     * without touching the executor. Failures that are not already BatchUpdateException are
     * wrapped with an empty count array, and the batch is reset whether or not execution succeeds.
     */
    public int[] executeBatch()
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw this.exceptions.create(6009);
            }

            if (this.batchSize == 0) {
                return new int[0];
            }
            int[] updateCounts;
            try {
                this.inBatch = true;
                this.pendingResults.clear();
                // Array batching sends all rows in one executor call; otherwise
                // executeBatchInternal picks among chunked, literal and base-class strategies.
                if (executor.supportsArrayBatch() && (!shouldExecuteSeparately())) {
                    setExecutionType(1);
                    this.batchExecuting = true;
                    try {
                        doExecuteBatch();
                    } catch (SQLException e) {
                    // A recoverable error gets one retry after connection.recover; a second
                    // failure goes to the outer handler.
                    if (!this.connection.canRecover(e))
                        {
                            handleError(e);
                            throw e;
                        }
                        this.connection.recover(this);
                        doExecuteBatch();
                    }

                    // Counts come from the executor after the array execution.
                    updateCounts = executor.getBatchUpdateCounts();
                }
                else
                {
                    updateCounts = executeBatchInternal(this.batchParams);
                }
            }
            catch (SQLException e) {
                // Keeps the counts already attached by lower layers instead of wrapping them
                // again.
                if ((e instanceof BatchUpdateException)) {
                    throw e;
                }
                throw new BaseBatchUpdateException(e, new int[0]);
            } finally {
                // Runs on success and failure alike, so a failed batch is not run again by a later
                // executeBatch.
                resetBatch();
                this.inBatch = false;
                this.batchExecuting = false;
            }

            // A strategy that produced no counts is reported as error 6090 inside a batch
            // exception.
            if (updateCounts == null) {
                throw new BaseBatchUpdateException(this.exceptions.create(6090), new int[0]);
            }
            return updateCounts;
        }
    }

    @Override
    boolean isInBatch()
    {
        return this.inBatch;
    }

    /**
     * Order of choice: chunked multi-row statements when the executor asks for them, otherwise
     * literal inlining, otherwise the base-class behaviour.
     */
    @Override
    protected final int[] executeBatchInternal(com.welrovo.jdbc.hive.util.ObjectList arg)
            throws SQLException
    {
        if (executor.useChunkedBatch())
            return executeBatchChunked();
        if (executor.useLiteralBatch()) {
            return executeBatchWithStatement();
        }
        return super.executeBatchInternal(arg);
    }

    /**
     * Joins batchSize copies of the SQL with the executor's separator and flattens all rows into
     * one parameter set, so the whole batch runs as a single execution; the original SQL and
     * parameters are restored afterwards.
     */
    @Override
    protected final int[] executeMultiValueBatch()
            throws SQLException
    {
        // Saved so the finally block can put the caller's parameter set back.
        ParameterSet savedParams = this.currentParams;
        String sql = executor.parsedStatement.getSql();
        int parameterCount = executor.parsedStatement.getParameterCount();
        // Example: 3 rows of 2 parameters give a 6-slot combined set.
        int batchParameterCount = this.batchSize * parameterCount;
        ParameterSet allParams = new ParameterSet(batchParameterCount, this.exceptions, this.connection);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.batchSize; i++) {
            ParameterSet params = (ParameterSet)this.batchParams.elementAt(i);
            // Row i, parameter j lands at slot i*count+j; with 2 parameters, row 1 parameter 2
            // goes to slot 4.
            for (int j = 1; j <= params.getCount(); j++) {
                ParameterValue val = params.getValue(j, 1);
                // A missing value in any row fails the batch with 6010/07009 before anything is
                // sent.
                if (val == null) {
                    throw this.exceptions.createWithState(6010, "07009");
                }
                allParams.setValue(i * params.getCount() + j, 1, val);
            }

            // The separator goes only between copies, so n rows give n copies joined by n-1
            // separators.
            if (i != 0) {
                sb.append(executor.getStatementSeparator());
            }
            sb.append(executor.parsedStatement.getSql());
        }
        try {
            com.welrovo.jdbc.hive.util.ObjectList sp = new com.welrovo.jdbc.hive.util.ObjectList();
            sp.append(allParams);
            setExecutionType(1);
            executor.setBatchParameters(sp);
            String sql2 = sb.toString();
            // The joined text is parsed again so the executor sees the combined parameter count.
            ParsedStatement preparedStatement = new ParsedStatement(sql2, executor.analyzeSql(sql2),this.connection.session.sqlDialect, this.connection.getParserOptions(), this.exceptions);
            executor.setParsedStatement(preparedStatement);
            try {
                // With config-level logging enabled, the same prepare, execute and finish steps
                // run between logEnter and logExit.
                com.welrovo.jdbc.hive.util.logging.DriverLogger clog = this.connection.session.getLogger();
                if (clog.isConfigLoggable()) {
                    executeWithLogging(clog);
                }
                else {
                    super.prepareBatchForExecute();
                    executor.execute();
                    super.afterExecute(true);
                }
            } catch (SQLException sqle) {
                // Recovery repeats only execute and afterExecute; the preparation from the first
                // attempt is not redone.
                if (!this.connection.canRecover(sqle)) {
                    handleError(sqle);
                    throw sqle;
                }

                this.connection.recover(this);
                executor.execute();
                super.afterExecute(true);
            }
            // One count per original row is requested from the base class.
            return getUpdateCounts(this.batchSize);
        }
        finally {
            // Re-prepares the original SQL so the statement stays usable for later executions,
            // also after a failure.
            prepareSql(sql);
            setExecutionType(1);
            this.currentParams = savedParams;
        }
    }

    /**
     * Surrounds the prepare, execute and finish sequence with entry and exit log records; the exit
     * record gets true only when all three steps completed.
     */
    void executeWithLogging(com.welrovo.jdbc.hive.util.logging.DriverLogger clog) throws SQLException {
        boolean loggable = false;
        logEnter(clog, "BasePreparedStatement.executeAllStatementsAtOnce");
        try {
            super.prepareBatchForExecute();
            executor.execute();
            super.afterExecute(true);
            loggable = true;
        } finally {
            logExit(clog, "BasePreparedStatement.executeAllStatementsAtOnce", loggable);
        }
    }

    /**
     * Splits the batch into chunks that fit the executor's parameter limit and runs each as one
     * statement: the original SQL followed by a comma and another VALUES group for each extra row.
     * Chunks of the same size reuse the last server handle; a new size closes it and prepares a
     * new one.
     */
    protected final int[] executeBatchChunked()
            throws SQLException
    {
        ParameterSet savedParams = this.currentParams;
        ParsedStatement preparedStatement = executor.parsedStatement;
        String sql = preparedStatement.getSql();

        // The fragment is parsed once per statement and then cached.
        if (this.placeholderFragment == null) {
            ParsedStatement preparedStmt = new ParsedStatement(sql, executor.analyzeSql(sql), this.connection.session.sqlDialect, this.connection.getParserOptions(), this.exceptions);

            this.placeholderFragment = preparedStmt.getValuesFragment();
        }
        // Handle of the ordinary prepared form, kept so the finally block can restore it after
        // chunk handles were swapped in.
        String preparedStatementHoldOnTo = executor.getServerHandle();

        int chunkSize = executor.getMaxParameterCount();
        int batchNum = 0;
        int[] updateCountsSum = new int[this.batchSize];
        int parametersPerBatch = preparedStatement.getParameterCount();
        // Rows per chunk. Example: a limit of 2100 and 3 parameters per row give 700 rows, so a
        // 1500-row batch runs as chunks of 700, 700 and 100. When the limit is not above the
        // per-row count, each chunk holds one row.
        int batchesPerChunk = chunkSize > parametersPerBatch ? chunkSize / parametersPerBatch : 1;

        StringBuilder statementText = new StringBuilder();
        try
        {
            while (batchNum < this.batchSize) {
                // The last chunk takes whatever rows remain.
                int batchesInThisChunk = this.batchSize - batchNum < batchesPerChunk ? this.batchSize - batchNum : batchesPerChunk;

                int batchParamCount = batchesInThisChunk * parametersPerBatch;

                boolean needNewStatementString = false;

                // lastBatchParamCount survives earlier chunks and earlier executeBatch calls, so
                // an equal-sized chunk skips rebuilding text and handle.
                if (batchParamCount != this.lastBatchParamCount) {
                    needNewStatementString = true;
                }

                // Each chunk gets a fresh parameter set sized for all its rows.
                ParameterSet chunkParams = new ParameterSet(batchParamCount, this.exceptions, this.connection);

                if (needNewStatementString) {
                    statementText.setLength(0);
                }

                // Fills the chunk set row by row and, when new text is needed, builds it
                // alongside: row 0 contributes the full SQL, each later row a comma and the
                // fragment.
                for (int batchNumInSingleCall = 0; batchNumInSingleCall < batchesInThisChunk; batchNumInSingleCall++) {
                    ParameterSet params = (ParameterSet)this.batchParams.elementAt(batchNumInSingleCall + batchNum);

                    for (int j = 1; j <= params.getCount(); j++) {
                        ParameterValue val = params.getValue(j, 1);
                        ParameterDescriptor ftype = params.getDescriptor(j - 1);
                        if (val == null) {
                            throw this.exceptions.createWithState(6010, "07009");
                        }

                        // Value and descriptor share one flattened position, with descriptors
                        // zero-based: in a 3-parameter chunk, row 2 parameter 1 goes to value slot
                        // 7 and descriptor slot 6.
                        chunkParams.setValue(batchNumInSingleCall * params.getCount() + j, 1, val);

                        chunkParams.setDescriptor(batchNumInSingleCall * params.getCount() + j - 1, ftype);
                    }

                    if ((needNewStatementString) && (batchNumInSingleCall != 0)) {
                        statementText.append(',');
                        statementText.append(this.placeholderFragment);
                    } else if (needNewStatementString) {
                        statementText.append(sql);
                    }
                }

                // Remembers the size and text so following chunks of the same size skip the
                // rebuild.
                if (needNewStatementString) {
                    this.lastBatchParamCount = batchParamCount;
                    this.currentBatchSql = statementText.toString();
                }

                // The executor receives the whole chunk as a single parameter row.
                com.welrovo.jdbc.hive.util.ObjectList sp = new com.welrovo.jdbc.hive.util.ObjectList();
                sp.append(chunkParams);
                setExecutionType(1);

                executor.setBatchParameters(sp);

                // Parsed again for every chunk, even when the text is unchanged.
                ParsedStatement chunkStatement = new ParsedStatement(this.currentBatchSql, executor.analyzeSql(this.currentBatchSql), this.connection.session.sqlDialect, this.connection.getParserOptions(), this.exceptions);
                executor.setParsedStatement(chunkStatement);


                // Calls the base-class preparation directly, bypassing this class's override and
                // its one-row batch handling.
                super.prepareBatchForExecute();

                if (needNewStatementString) {
                    // Closes the handle left from the previous chunk size before a new one is
                    // prepared.
                    if (this.previousBatchSql != null) {
                        executor.setServerHandle(this.previousBatchSql);
                        executor.close();
                    }
                    // Binding the new chunk prepares it; the resulting handle is kept for later
                    // chunks of the same size.
                    executor.bindParameters(chunkParams);
                    this.previousBatchSql = executor.getServerHandle();
                } else {
                    // Reuses the handle prepared for the last chunk of this size.
                    executor.setServerHandle(this.previousBatchSql);
                }
                executor.execute();
                super.afterExecute(true);

                int[] updateCounts = getUpdateCounts(batchesInThisChunk);
                updateCountsSum[0] += updateCounts[0];

                batchNum += batchesInThisChunk;
            }
        } catch (SQLException sqle) {
            // The executor builds the batch exception from the counts so far and batchNum, the
            // number of rows in chunks that completed.
            throw executor.toBatchException(sqle, updateCountsSum, batchNum);
        }
        finally {
            // Restores the original parsed statement, its server handle, execution type 1 and the
            // caller's parameters, whether or not a chunk failed.
            ParsedStatement restoredStatement = new ParsedStatement(sql, executor.analyzeSql(sql), this.connection.session.sqlDialect, this.connection.getParserOptions(), this.exceptions);

            executor.setParsedStatement(restoredStatement);
            executor.setServerHandle(preparedStatementHoldOnTo);
            setExecutionType(1);
            this.currentParams = savedParams;
        }
        return updateCountsSum;
    }

    /**
     * Runs the batch with values inlined as SQL literals: rows are grouped into chunks as in
     * executeBatchChunked, each chunk's multi-row text receives its values through setLiteral, and
     * the resulting SQL runs as a plain update on a helper Statement.
     */
    @com.welrovo.jdbc.hive.util.annotation.ChangeNote(author="devuser", date="2022-05-27", issue="89:sql-preparer")
    protected final int[] executeBatchWithStatement()
            throws SQLException
    {
        ParsedStatement preparedStatement = executor.parsedStatement;
        String sql = preparedStatement.getSql();

        if (this.placeholderFragment == null) {
            ParsedStatement preparedStmt = new ParsedStatement(sql, executor.analyzeSql(sql), this.connection.session.sqlDialect, this.connection.getParserOptions(), this.exceptions);

            this.placeholderFragment = preparedStmt.getValuesFragment();
        }

        int[] updateCountsSum = new int[this.batchSize];

        int chunkSize = executor.getMaxParameterCount();
        int parametersPerBatch = preparedStatement.getParameterCount();
        int batchesPerChunk = chunkSize > parametersPerBatch ? chunkSize / parametersPerBatch : 1;

        int i = 0; // batch number
        // Reset on entry so the first chunk always builds its text from scratch.
        this.lastBatchParamCount = 0;

        while (i < this.batchSize) {
            int batchesInThisChunk = this.batchSize - i < batchesPerChunk ? this.batchSize - i : batchesPerChunk;

            int batchParamCount = batchesInThisChunk * parametersPerBatch;

            if (batchParamCount != this.lastBatchParamCount) {
                // Only the first chunk builds text; after it, chunks are full-sized until the
                // smaller final one, so a later size change is always a trim.
                if (0 == this.lastBatchParamCount)
                {
                    StringBuilder statementText = new StringBuilder();

                    for (int batchNumInSingleCall = 0; batchNumInSingleCall < batchesInThisChunk; batchNumInSingleCall++) {
                        if (batchNumInSingleCall != 0) {
                            statementText.append(',');
                            statementText.append(this.placeholderFragment);
                        } else {
                            statementText.append(sql);
                        }
                    }

                    this.currentBatchSql = statementText.toString();
                }
                else
                {
                    // cut the surplus value groups of the previous, larger chunk
                    int paramsToRemove = this.lastBatchParamCount - batchParamCount;
                    // Example: 4-row chunks of 2 parameters leave a count of 8; a final 1-row
                    // chunk has 2, so 6 parameters, that is 3 groups, are removed.
                    int placeHoldersToRemove = paramsToRemove / parametersPerBatch;

                    // Each removed group is the fragment plus its leading comma; with a
                    // 5-character fragment, 3 groups cut 18 characters.
                    int extraLength = placeHoldersToRemove * (this.placeholderFragment.length() + 1);

                    this.currentBatchSql = this.currentBatchSql.substring(0, this.currentBatchSql.length() - extraLength);
                }

                this.lastBatchParamCount = batchParamCount;
            }

            // Parsed per chunk because setLiteral writes values into this object.
            ParsedStatement chunkStatement = new ParsedStatement(this.currentBatchSql, executor.analyzeSql(this.currentBatchSql), this.connection.session.sqlDialect, this.connection.getParserOptions(), this.exceptions);

            for (int batchNumInSingleCall = 0; batchNumInSingleCall < batchesInThisChunk; batchNumInSingleCall++) {
                ParameterSet backupInsertParams = (ParameterSet) this.batchParams.elementAt(i + batchNumInSingleCall);

                for (int j = 1; j <= backupInsertParams.getCount(); j++) {
                    ParameterValue val = backupInsertParams.getValue(j, 1);
                    if (val == null) {
                        throw this.exceptions.createWithState(6010, "07009");
                    }

                    // Literal slots are zero-based: row r, parameter j fills slot r*count+j-1,
                    // with the executor converting each value into literal text.
                    chunkStatement.setLiteral(batchNumInSingleCall * backupInsertParams.getCount() + j - 1, executor.toLiteral(val));
                }
            }

            // The helper Statement is created once and reused for all chunks and later batches
            // until close.
            if (this.fallbackStatement == null) {
                this.fallbackStatement = this.connection.createStatement();
            }

            // Execution mode 3 is set on the helper only when it is one of this driver's own
            // statements.
            if ((this.fallbackStatement instanceof BaseStatement)) {
                ((BaseStatement)this.fallbackStatement).executor.executionMode = 3;
            }

            // Each chunk's update count is added into element 0.
            int rc = this.fallbackStatement.executeUpdate(chunkStatement.toSql());

            updateCountsSum[0] += rc;

            i += batchesInThisChunk;
        }

        // Post-processing of the summed count: a total of -1 marks every row -2, and a total equal
        // to batchSize marks every row 1. Example: 3 rows each affecting one row sum to 3, giving
        // {1,1,1}; any other total leaves the sum in element 0 and zeros elsewhere.
        if (updateCountsSum[0] == -1) {
            for (int k = 0; k < this.batchSize; k++)
                updateCountsSum[k] = -2;
        }
        else if (updateCountsSum[0] == this.batchSize) {
            for (int k = 0; k < this.batchSize; k++) {
                updateCountsSum[k] = 1;
            }
        }

        return updateCountsSum;
    }


    /**
     * Runs each row as its own one-row batch. batchParams is swapped for an empty list so the
     * internal addBatch can hold one row at slot 0, and the original list is put back on success
     * or failure.
     */
    @Override
    protected final int[] executeBatchIndividually() throws SQLException {
        int[] updateCounts = new int[this.batchSize];

        com.welrovo.jdbc.hive.util.ObjectList savedBatchParams = this.batchParams;
        this.batchParams = new com.welrovo.jdbc.hive.util.ObjectList();
        ParameterSet savedParams = this.currentParams;

        int sz = this.batchSize;
        for (int i = 0; i < sz; i++) {
            try {
                // Row i becomes the current set so the internal addBatch places it at slot 0.
                this.currentParams = ((ParameterSet)savedBatchParams.elementAt(i));
                this.addingBatch = true;
                addBatch();
                this.addingBatch = false;
                setExecutionType(1);
                try {
                    doExecuteBatch();
                } catch (SQLException sqle) {
                    // Same single retry after recovery as executeBatch.
                    if (!this.connection.canRecover(sqle))
                    {
                        handleError(sqle);
                        throw sqle;
                    }
                    this.connection.recover(this);
                    doExecuteBatch();
                }

                // Maps the base-class result kind to a count: kind 1 gives 0, kind 3 the
                // executor's update count, kind 0 gives -2, and kind 2 fails the batch with error
                // 6053; any other kind leaves 0.
                switch (resultKind) {
                    case 1:
                        updateCounts[i] = 0;
                        break;
                    case 3:
                        updateCounts[i] = executor.getUpdateCount(); break;
                    case 0:
                        updateCounts[i] = -2;
                        break;
                    case 2:
                        throw this.exceptions.create(6053);
                }
            }
            catch (SQLException sqle) {
                // The exception carries counts only for rows 0 to i-1, which completed; a failure
                // at row 2 reports two counts.
                int[] newUpdateCounts = new int[i];
                for (int j = 0; j < i; j++) {
                    newUpdateCounts[j] = updateCounts[j];
                }
                this.batchParams = savedBatchParams;
                throw new BaseBatchUpdateException(sqle, newUpdateCounts);
            }
            finally {
                // Restores the caller's parameter set after each row, including the failing one.
                this.currentParams = savedParams;
            }
        }

        this.batchParams = savedBatchParams;
        return updateCounts;
    }

    /**
     * Stores a null of the given type. Types 0 and 1111 are bound as a null CHAR under internal
     * code 10, which keeps Types.NULL away from the rejection in checkSupportedParamType; other
     * types take their internal code from TypeConverter.
     */
    public void setNull(int parameterIndex, int jdbcType) throws SQLException {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            jdbcType = mapJdbcType(jdbcType);
            switch (jdbcType)
            {
                case 0:
                case 1111:
                    setParameterValue(parameterIndex, null, 10, Types.CHAR, -1); break;
                default:

                    setParameterValue(parameterIndex, null, TypeConverter.internalTypeForSqlType(jdbcType), jdbcType, -1);
            }
        }
    }

    /**
     * The primitive setters write the value straight into the slot and skip
     * checkSupportedParamType, recording a type change only when the slot held a different SQL
     * type.
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            ParameterValue val = this.currentParams.valueAt(parameterIndex);
            // The flag is raised only on an actual type change, so setting the same type again
            // leaves it as it was.
            if (val.sqlType != Types.BIT) {
                this.currentParams.typesChanged = true;
            }

            val.setBoolean(x);
            val.sqlType = Types.BIT;
        }
    }

    public void setByte(int parameterIndex, byte x) throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            ParameterValue val = this.currentParams.valueAt(parameterIndex);
            if (val.sqlType != Types.TINYINT) {
                this.currentParams.typesChanged = true;
            }

            val.setByte(x);
            val.sqlType = Types.TINYINT;
        }
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            ParameterValue val = this.currentParams.valueAt(parameterIndex);
            if (val.sqlType != Types.SMALLINT) {
                this.currentParams.typesChanged = true;
            }

            val.setShort(x);
            val.sqlType = Types.SMALLINT;
        }
    }

    public void setInt(int parameterIndex, int x) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            ParameterValue val = this.currentParams.valueAt(parameterIndex);
            if (val.sqlType != Types.INTEGER) {
                this.currentParams.typesChanged = true;
            }

            val.setInt(x);
            val.sqlType = Types.INTEGER;
        }
    }

    public void setLong(int parameterIndex, long x) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            ParameterValue val = this.currentParams.valueAt(parameterIndex);
            if (val.sqlType != Types.BIGINT) {
                this.currentParams.typesChanged = true;
            }

            val.setLong(x);
            val.sqlType = Types.BIGINT;
        }
    }

    public void setFloat(int parameterIndex, float x) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            ParameterValue val = this.currentParams.valueAt(parameterIndex);
            if (val.sqlType != Types.REAL) {
                this.currentParams.typesChanged = true;
            }

            val.setFloat(x);
            val.sqlType = Types.REAL;
        }
    }

    public void setDouble(int parameterIndex, double x) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            ParameterValue val = this.currentParams.valueAt(parameterIndex);
            if (val.sqlType != Types.DOUBLE) {
                this.currentParams.typesChanged = true;
            }

            val.setDouble(x);
            val.sqlType = Types.DOUBLE;
        }
    }

    /**
     * Goes through setParameterValue with internal code 8 and NUMERIC; scale -1 skips the
     * rescaling there.
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x)
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            setParameterValue(parameterIndex, x, 8, Types.NUMERIC, -1);
        }
    }

    /**
     * The value is stored under internal code 10, the same code setNull uses for CHAR nulls; the
     * slot's type becomes VARCHAR.
     */
    public void setString(int parameterIndex, String x) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            ParameterValue val = this.currentParams.valueAt(parameterIndex);
            if (val.sqlType != Types.VARCHAR) {
                val.sqlType = Types.VARCHAR;
                this.currentParams.typesChanged = true;
            }

            val.setValue(10, x);
        }
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            setParameterValue(parameterIndex, x, 2, Types.VARBINARY, -1);
        }
    }

    /**
     * The Date is cloned before locking, so later changes to the caller's object do not alter the
     * bound value.
     */
    public void setDate(int parameterIndex, Date x) throws SQLException
    {
        if (x != null) {
            x = (Date)x.clone();
        }
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            setParameterValue(parameterIndex, x, 11, Types.DATE, -1);
        }
    }

    public void setTime(int parameterIndex, Time x) throws SQLException 
    {
        if (x != null) {
            x = (Time)x.clone();
        }
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            setParameterValue(parameterIndex, x, 12, Types.TIME, -1);
        }
    }

    /**
     * A non-null timestamp is wrapped in a CalendarTimestamp with no calendar; the Calendar
     * overload passes its calendar instead.
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if (x == null)
            {
                setParameterValue(parameterIndex, null, 13, Types.TIMESTAMP, -1);
            } else {
                setParameterValue(parameterIndex, new CalendarTimestamp(x, null), 13, Types.TIMESTAMP, -1);
            }
        }
    }

    /**
     * Widens the int length and delegates to the long overload, which does the state check.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException 
    {
        synchronized (this.lock) {
            setAsciiStream(parameterIndex, x, (long) length);
        }
    }

    /**
     * Allowed only when the session supports Unicode streams; otherwise the connection's exception
     * factory raises error 6003.
     */
    @Deprecated
    public void setUnicodeStream(int parameterIndex, InputStream x, int length)
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if (!this.connection.session.supportsUnicodeStream()) {
                String[] args = new String[1];
                args[0] = "PreparedStatement.setUnicodeStream";
                throw this.connection.exceptions.create(6003, args);
            }

            if (x != null)
            {
                // The stream is wrapped with its declared length and prepared before binding; a
                // null stream binds a null of the same types.
                WrappedInputStream wrappedInputStream = new WrappedInputStream(x, length, this.connection, this.exceptions);

                wrappedInputStream.prepare();

                setParameterValue(parameterIndex, wrappedInputStream, 17, Types.LONGVARCHAR, -1);
            } else {
                setParameterValue(parameterIndex, null, 17, Types.LONGVARCHAR, -1);
            }
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException 
    {
        synchronized (this.lock) {
            setBinaryStream(parameterIndex, x, (long) length);
        }
    }

    /**
     * Empties only the current set; queued batch rows are untouched. Does nothing when no set has
     * been created yet.
     */
    public void clearParameters() throws SQLException 
    {
        synchronized (this.lock) {
            if (this.currentParams != null)
                this.currentParams.clear();
        }
    }

    public void setArray(int parameterIndex, Array x) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            // Array support is checked here with error 6003, ahead of setParameterValue's own
            // check, which would raise 6022.
            if (!this.connection.session.supportsArray()) {
                String[] args = new String[1];
                args[0] = "PreparedStatement.setArray";
                throw this.exceptions.create(6003, args);
            }

            ParameterValue val = this.currentParams.valueAt(parameterIndex);
            if (val.sqlType != Types.ARRAY) {
                val.sqlType = Types.ARRAY;
                this.currentParams.typesChanged = true;
            }

            setParameterValue(parameterIndex, x, 22, Types.ARRAY, -1);
        }
    }

    /**
     * Common path for most setters: rejects unsupported types, optionally rescales decimals,
     * records the SQL type in the slot, then stores the value. STRUCT and ARRAY values must be
     * this driver's BaseStruct or BaseArray and are stored in structured form, while null clears
     * the structured value.
     */
    protected void setParameterValue(int parameterIndex, Object x, int targetSqlType, int sqlType, int scale)
            throws SQLException
    {
        checkSupportedParamType(sqlType);

        // With a scale for DECIMAL or NUMERIC, the value is converted by the session and rescaled
        // now, then stored under internal code 8 with scale -1 so it is not scaled again.
        if ((scale != -1) && ((sqlType == Types.DECIMAL) || (sqlType == Types.NUMERIC))) {
            x = this.connection.session.convertValue(targetSqlType, ConversionContext.DEFAULT, x).withScale(scale, this.exceptions);

            targetSqlType = 8;
            scale = -1;
        }

        // The slot's SQL type is updated before the value, so a later failure still leaves the new
        // type recorded.
        ParameterValue val = this.currentParams.valueAt(parameterIndex);
        if (val.sqlType != sqlType) {
            val.sqlType = sqlType;
            this.currentParams.typesChanged = true;
        }

        if (sqlType == Types.STRUCT) {
            if (x == null) {
                val.setStructuredValue(null);
            } else if ((x instanceof BaseStruct)) {
                val.setStructuredValue(((BaseStruct)x).toStructValue());
            } else {
                String[] args = new String[1];
                args[0] = "java.sql.Types.STRUCT";
                throw this.exceptions.create(6185, args);
            }
        } else if (sqlType == Types.ARRAY) {
            if (x == null) {
                val.setStructuredValue(null);
            }
            else
            if ((x instanceof BaseArray)) {
                val.setStructuredValue(((BaseArray)x).toArrayValue());
            } else {
                String[] args = new String[1];
                args[0] = "java.sql.Types.ARRAY";
                throw this.exceptions.create(6185, args);
            }
        } else {
            // Every other type keeps the raw object and the scale as given.
            val.setValue(targetSqlType, x);
            val.scale = scale;
        }
    }

    /**
     * Binds an arbitrary object for a target type with a scale. NClob and SQLXML are handled
     * first, Clob and Blob objects not owned by this connection are streamed, timestamps are
     * wrapped, and streams and readers are wrapped with the scale as their length.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            targetSqlType = mapJdbcType(targetSqlType);
            int sqlType;
            if ((x != null) && ((x instanceof NClob))) {
                // An NClob of this connection is stored as is; any other NClob is read through its
                // character stream, with its length cast to int.
                if (((x instanceof BaseNClob)) && (((BaseNClob)x).connection == this.connection)) {
                    setParameterValue(parameterIndex, x, 20, targetSqlType, scale);
                } else {
                    setNCharacterStream(parameterIndex, ((NClob)x).getCharacterStream(), (int)((NClob)x).length());
                }

            } else if ((x != null) && ((x instanceof SQLXML))) {
                Reader charStream;
                if ((x instanceof BaseSQLXML)) {
                    charStream = ((BaseSQLXML)x).getReader();
                }
                else
                {
                    charStream = ((SQLXML)x).getCharacterStream();
                }

                // A null character stream binds a null reader.
                WrappedReader wrappedReader = null;
                if (charStream != null) {
                    wrappedReader = new WrappedReader(charStream, -1L, this.connection, this.exceptions);
                    wrappedReader.prepare();
                }

                setParameterValue(parameterIndex, wrappedReader, 18, targetSqlType, scale);
            } else if ((x == null) && (targetSqlType == 0)) {
                // An untyped null, target 0, becomes a null CHAR as in setNull.
                setParameterValue(parameterIndex, null, 10, Types.CHAR, -1);
            } else {
                // TypeConverter picks the internal code from object and target; 0 means no
                // conversion exists and raises error 6069.
                sqlType = TypeConverter.internalTypeFor(x, targetSqlType);

                if (sqlType == 0) {
                    throw this.exceptions.create(6069);
                }

                // Internal code 20, the one setClob uses, needs streaming unless the object is a
                // BaseClob of this connection; a DetachedClob is first attached to this
                // connection.
                if ((sqlType == 20) && ((!(x instanceof BaseClob)) || (((BaseClob)x).connection != this.connection)))
                {
                    if ((x instanceof DetachedClob)) {
                        x = new BaseClob((DetachedClob)x, this.connection, this.exceptions);
                    }

                    // National target types go through setNCharacterStream, the rest through
                    // setCharacterStream.
                    if (isNationalType(targetSqlType))
                        setNCharacterStream(parameterIndex, ((Clob)x).getCharacterStream(), (int)((Clob)x).length());
                    else {
                        setCharacterStream(parameterIndex, ((Clob)x).getCharacterStream(), (int)((Clob)x).length());
                    }
                }
                else if ((sqlType == 19) && ((!(x instanceof BaseBlob)) || (((BaseBlob)x).connection != this.connection)))
                {
                    // Internal code 19, the one setBlob uses, streams Blobs not owned by this
                    // connection the same way.
                    if ((x instanceof DetachedBlob)) {
                        x = new BaseBlob((DetachedBlob)x, this.connection, this.exceptions);
                    }

                    setBinaryStream(parameterIndex, ((Blob)x).getBinaryStream(), (int)((Blob)x).length());
                }
                else {
                    // Internal code 13, the timestamp code, wraps a non-null value in a
                    // CalendarTimestamp without a calendar.
                    if (sqlType == 13) {
                        if (x != null) {
                            x = new CalendarTimestamp((Timestamp)x, null);
                        }

                    }
                    else
                    {
                        // Streams and readers are wrapped with the scale argument passed as
                        // length; other objects pass through unchanged.
                        x = wrapStreamArgument(x, scale);
                    }

                    // Target 1111 lets TypeMapping derive the SQL type from the internal code.
                    if (targetSqlType == 1111)
                        setParameterValue(parameterIndex, x, sqlType, TypeMapping.sqlTypeFor(sqlType), scale);
                    else
                        setParameterValue(parameterIndex, x, sqlType, targetSqlType, scale);
                }
            }
        }
    }

    /**
     * Like the four-argument form without a scale, except that target 1111 is delegated to
     * setObject(int, Object), null Clob and Blob values bind null streams, and an unknown
     * conversion raises error 6033.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            targetSqlType = mapJdbcType(targetSqlType);
            int sqlType;
            if ((x != null) && ((x instanceof NClob))) {
                if (((x instanceof BaseNClob)) && (((BaseNClob)x).connection == this.connection)) {
                    setParameterValue(parameterIndex, x, 20, targetSqlType, -1);
                } else {
                    setNCharacterStream(parameterIndex, ((NClob)x).getCharacterStream(), (int)((NClob)x).length());
                }

            } else if ((x != null) && ((x instanceof SQLXML))) {
                Reader charStream;
                if ((x instanceof BaseSQLXML)) {
                    charStream = ((BaseSQLXML)x).getReader();
                }
                else
                {
                    charStream = ((SQLXML)x).getCharacterStream();
                }

                WrappedReader wrappedReader = null;
                if (charStream != null) {
                    wrappedReader = new WrappedReader(charStream, -1L, this.connection, this.exceptions);
                    wrappedReader.prepare();
                }

                setParameterValue(parameterIndex, wrappedReader, 18, targetSqlType, -1);
            } else {
                // The one-argument overload infers everything from the object's class.
                if (targetSqlType == 1111) {
                    setObject(parameterIndex, x);
                    return;
                }

                if ((x == null) && (targetSqlType == 0)) {
                    setParameterValue(parameterIndex, null, 10, Types.CHAR, -1);
                    return;
                }
                sqlType = TypeConverter.internalTypeFor(x, targetSqlType);

                if (sqlType == 0) {
                    throw this.exceptions.create(6033);
                }

                if ((sqlType == 20) && ((!(x instanceof BaseClob)) || (((BaseClob)x).connection != this.connection)))
                {
                    if ((x instanceof DetachedClob)) {
                        x = new BaseClob((DetachedClob)x, this.connection, this.exceptions);
                    }

                    // A null value binds a null character stream of length 0.
                    if (x == null)
                        setCharacterStream(parameterIndex, null, 0);
                    else if (isNationalType(targetSqlType))
                        setNCharacterStream(parameterIndex, ((Clob)x).getCharacterStream(), (int)((Clob)x).length());
                    else {
                        setCharacterStream(parameterIndex, ((Clob)x).getCharacterStream(), (int)((Clob)x).length());
                    }

                }
                else if ((sqlType == 19) && ((!(x instanceof BaseBlob)) || (((BaseBlob)x).connection != this.connection)))
                {
                    if ((x instanceof DetachedBlob)) {
                        x = new BaseBlob((DetachedBlob)x, this.connection, this.exceptions);
                    }

                    if (x == null)
                        setBinaryStream(parameterIndex, null, 0);
                    else {
                        setBinaryStream(parameterIndex, ((Blob)x).getBinaryStream(), (int)((Blob)x).length());
                    }
                }
                else {
                    if (sqlType == 13) {
                        if (x != null) {
                            x = new CalendarTimestamp((Timestamp)x, null);
                        }

                    }
                    else
                    {
                        x = wrapStreamArgument(x, -1L);
                    }

                    setParameterValue(parameterIndex, x, sqlType, targetSqlType, -1);
                }
            }
        }
    }

    /**
     * Infers everything from the object's class: TypeConverter.internalTypeOf gives the internal
     * code and TypeMapping the SQL type; NClob and SQLXML get the NCLOB and SQLXML types, and an
     * unknown class raises error 6033.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            int sqlType;
            if ((x != null) && ((x instanceof NClob))) {
                if (((x instanceof BaseNClob)) && (((BaseNClob)x).connection == this.connection)) {
                    setParameterValue(parameterIndex, x, 20, Types.NCLOB, -1);
                } else {
                    setNCharacterStream(parameterIndex, ((NClob)x).getCharacterStream(), (int)((NClob)x).length());
                }

            } else if ((x != null) && ((x instanceof SQLXML))) {
                Reader charStream;
                if ((x instanceof BaseSQLXML)) {
                    charStream = ((BaseSQLXML)x).getReader();
                }
                else
                {
                    charStream = ((SQLXML)x).getCharacterStream();
                }

                WrappedReader wrappedReader = null;
                if (charStream != null) {
                    wrappedReader = new WrappedReader(charStream, -1L, this.connection, this.exceptions);
                    wrappedReader.prepare();
                }

                setParameterValue(parameterIndex, wrappedReader, 18, Types.SQLXML, -1);
            } else {
                sqlType = TypeConverter.internalTypeOf(x);

                if (sqlType == 0) {
                    throw this.exceptions.create(6033);
                }

                if ((sqlType == 20) && ((!(x instanceof BaseClob)) || (((BaseClob)x).connection != this.connection)))
                {
                    if ((x instanceof DetachedClob)) {
                        x = new BaseClob((DetachedClob)x, this.connection, this.exceptions);
                    }

                    setCharacterStream(parameterIndex, ((Clob)x).getCharacterStream(), (int)((Clob)x).length());
                }
                else if ((sqlType == 19) && ((!(x instanceof BaseBlob)) || (((BaseBlob)x).connection != this.connection)))
                {
                    if ((x instanceof DetachedBlob)) {
                        x = new BaseBlob((DetachedBlob)x, this.connection, this.exceptions);
                    }

                    setBinaryStream(parameterIndex, ((Blob)x).getBinaryStream(), (int)((Blob)x).length());
                }
                else {
                    // A Timestamp becomes a CalendarTimestamp without a calendar; any other value
                    // only goes through stream wrapping.
                    if (sqlType == 13) {
                        x = new CalendarTimestamp((Timestamp)x, null);
                    }
                    else
                    {
                        x = wrapStreamArgument(x, -1L);
                    }

                    setParameterValue(parameterIndex, x, sqlType, TypeMapping.sqlTypeFor(sqlType), -1);
                }
            }
        }
    }

    /**
     * Binds the current parameters and lets the base class report whether the first result is a
     * result set.
     */
    public boolean execute()
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            setExecutionType(2);
            executor.bindParameters(this.currentParams);

            return super.doExecute();
        }
    }
    public boolean execute(String sql) throws SQLException {
        String[] args = new String[1];
        args[0] = "execute(String sql)";
        throw this.exceptions.create(6011, args);
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        String[] args = new String[1];
        args[0] = "execute(String sql, int autoGeneratedKeys)";
        throw this.exceptions.create(6011, args);
    }

    /**
     * The public form queues the current parameters as a new row and continues with a copy; the
     * internal form, selected by addingBatch, makes the current set the only row.
     */
    public void addBatch()
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if (this.addingBatch) {
                // Slot 0 is reused when present, so the internal form never grows the list.
                if (this.batchParams.size() == 0) {
                    this.batchParams.add(this.currentParams);
                } else {
                    this.batchParams.setAt(this.currentParams, 0);
                }
                this.batchSize = 1;
            } else {
                // Procedure calls, and statements of parsed type 4 in compatibility mode, may be
                // batched only when the connection allows unrestricted batches or BatchSupport
                // permits it; otherwise error 6172.
                if (((executor.isProcedureCall()) || ((this.connection.isCompatibilityMode()) &&
                        (executor.getParsedStatement().getType() == 4))) && (
                        (!this.connection.allowUnrestrictedBatch) && (!BatchSupport.isBatchAllowed(this.connection))))
                {
                    throw this.exceptions.create(6172);
                }
                ParameterSet newParams;
                // With no spare slot, the current set is appended and a copy becomes the new
                // current set, so setters after addBatch start from the values just queued.
                if (this.batchParams.size() <= this.batchSize) {
                    this.batchParams.add(this.currentParams);
                    newParams = new ParameterSet(this.currentParams, this.exceptions, this.connection);
                } else {
                    // A spare slot left by an earlier batch is recycled: its object receives the
                    // current values and becomes the current set, while the current set takes the
                    // slot. Example: after resetBatch with three old slots, the first addBatch
                    // copies into old slot 0's object and stores the current set at slot 0.
                    newParams = (ParameterSet)this.batchParams.get(this.batchSize);
                    // If the spare slot already holds the current set, copying into it would leave
                    // the row and the current set sharing one object, so a fresh copy is made.
                    if (newParams == this.currentParams) {
                        newParams = new ParameterSet(this.currentParams, this.exceptions, this.connection);
                    } else {
                        newParams.copyFrom(this.currentParams, this.exceptions, this.connection);
                    }
                    this.batchParams.setAt(this.currentParams, this.batchSize);
                }
                this.currentParams = newParams;
                this.batchSize += 1;
            }
        }
    }

    public void addBatch(String sql)
            throws SQLException
    {
        String[] args = new String[1];
        args[0] = "addBatch(String sql)";
        throw this.exceptions.create(6011, args);
    }

    /**
     * Only the live count is reset; the list and its objects stay for reuse by addBatch.
     */
    @Override
    void resetBatch()
            throws SQLException
    {
        this.batchSize = 0;
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        synchronized (this.lock) {
            setCharacterStream(parameterIndex, reader, (long) length);
        }
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        String[] args = new String[1];
        args[0] = "PreparedStatement.setRef";
        throw this.exceptions.create(6003, args);
    }

    /**
     * A null or this connection's BaseBlob is stored directly under internal code 19; any other
     * Blob is copied through its binary stream with its length.
     */
    public void setBlob(int parameterIndex, Blob x)
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if ((x == null) ||
                    (((x instanceof BaseBlob)) && (((BaseBlob)x).connection == this.connection))) {
                setParameterValue(parameterIndex, x, 19, Types.BLOB, -1);
            }
            else
            {
                setBinaryStream(parameterIndex, x.getBinaryStream(), x.length());
            }
        }
    }

    public void setClob(int parameterIndex, Clob x)
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if ((x == null) ||
                    (((x instanceof BaseClob)) && (((BaseClob)x).connection == this.connection))) {
                setParameterValue(parameterIndex, x, 20, Types.CLOB, -1);
            }
            else
            {
                setCharacterStream(parameterIndex, x.getCharacterStream(), (int)x.length());
            }
        }
    }

    /**
     * Has the base class describe the results and returns null when no description is available,
     * otherwise metadata built by the object factory.
     */
    public ResultSetMetaData getMetaData()
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            describeResults();

            if (this.resultDescription == null) {
                return null;
            }

            return ObjectFactory.INSTANCE.createResultSetMetaData(this, this.exceptions);
        }
    }

    /**
     * The date is turned into a Timestamp with the same millisecond value and stored under
     * timestamp code 13 with DATE as SQL type, carrying the calendar; a null date binds a null
     * under the same codes.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if (x == null)
                setParameterValue(parameterIndex, null, 13, Types.DATE, -1);
            else {
                Timestamp ts = new Timestamp(x.getTime());
                setParameterValue(parameterIndex, new CalendarTimestamp(ts, cal), 13, Types.DATE, -1);
            }
        }
    }

    /**
     * x and cal go to TypeConverter.toCalendarTime as given, null included, and the result is
     * bound under internal code 12.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            setParameterValue(parameterIndex, TypeConverter.toCalendarTime(x, cal, true), 12, Types.TIME, -1);
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if (x == null)
                setParameterValue(parameterIndex, null, 13, Types.TIMESTAMP, -1);
            else
                setParameterValue(parameterIndex, new CalendarTimestamp(x, cal), 13, Types.TIMESTAMP, -1);
        }
    }

    /**
     * Same type mapping as setNull(int, int), then the type name is recorded on the slot.
     */
    public void setNull(int parameterIndex, int jdbcType, String typeName)
            throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            jdbcType = mapJdbcType(jdbcType);
            if ((jdbcType == 0) || (jdbcType == 1111))
                setParameterValue(parameterIndex, null, 10, Types.CHAR, -1);
            else {
                setParameterValue(parameterIndex, null, TypeConverter.internalTypeForSqlType(jdbcType), jdbcType, -1);
            }

            // Writes into the values array at parameterIndex-1, the slot setParameterValue has
            // just filled.
            this.currentParams.values[(parameterIndex - 1)].typeName = typeName;
        }
    }

    /**
     * Wraps an InputStream or Reader with its length and prepares it; any other value, null
     * included, is returned unchanged.
     */
    final Object wrapStreamArgument(Object val, long length)
    {
        if ((val instanceof InputStream)) {
            WrappedInputStream wrappedInputStream = new WrappedInputStream((InputStream)val, length, this.connection, this.exceptions);

            wrappedInputStream.prepare();
            val = wrappedInputStream;
        } else if ((val instanceof Reader)) {
            WrappedReader wrappedReader = new WrappedReader((Reader)val, length, this.connection, this.exceptions);

            wrappedReader.prepare();
            val = wrappedReader;
        }

        return val;
    }

    /**
     * URL parameters are unsupported and raise error 6003.
     */
    public void setURL(int parameterIndex, URL x)
            throws SQLException
    {
        String[] args = new String[1];
        args[0] = "PreparedStatement.setURL";
        throw this.exceptions.create(6003, args);
    }

    /**
     * Loads parameter descriptors when needed and builds the metadata from the current set.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException 
    {
        synchronized (this.lock)
        {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            prepareParameterMetaData();

            return BaseParameterMetaData.create(this.currentParams);
        }
    }

    /**
     * Describes parameters once per statement: the executor is asked first, and if it leaves no
     * descriptors the statement is probed on the server for parsed type 1, or its target table's
     * columns are looked up otherwise. Batched rows without descriptors then share the current
     * set's descriptor array.
     */
    public final void prepareParameterMetaData() throws SQLException {
        // Skipped when there are no parameters; metaDataLoaded then stays false.
        if ((!this.metaDataLoaded) && (this.currentParams.getCount() > 0)) {
            executor.describeParameters(this.currentParams);

            if (!this.currentParams.hasDescriptors())
            {
                if (executor.parsedStatement.getType() == 1) { loadParameterTypesFromServer(this.currentParams);
                } else {
                    loadColumnMetaData(this.currentParams);
                }
            }

            this.metaDataLoaded = true;
        }

        // Only row 0 is tested; when it lacks descriptors, every live row receives the same array
        // reference.
        if ((this.batchSize > 0) && (((ParameterSet)this.batchParams.elementAt(0)).descriptors == null))
            for (int i = 0; i < this.batchSize; i++)
                ((ParameterSet)this.batchParams.elementAt(i)).descriptors = this.currentParams.descriptors;
    }

    // Skips the remaining tokens of a quoted literal that the tokenizer split on whitespace.
    void skipQuotedValue(SqlTokenizer sqlTok) {
        // Example: the value 'New York' gives the tokens "'New" and "York'"; starting on "'New",
        // the loop advances until a token that ends in a quote.
        String tokVal = sqlTok.getTokenValue();

        // A token that both starts and ends with a quote is complete, and nothing is skipped.
        if ((tokVal != null) && (tokVal.charAt(0) == '\'') && (tokVal.charAt(tokVal.length() - 1) != '\'')) {
            sqlTok.nextToken();
            for (tokVal = sqlTok.getTokenValue(); (tokVal == null) || (tokVal.charAt(tokVal.length() - 1) != '\''); tokVal = sqlTok.getTokenValue()) {
                sqlTok.nextToken();
            }
        }
    }

    // Extracts the target table and column list of an INSERT, UPDATE or DELETE statement;
    // returns null when the statement cannot be recognised.
    protected SqlTableInfo parseInsertTable(String sql)
    {
        SqlTableInfo sti = new SqlTableInfo();
        SqlTokenizer sqlTok;
        int state;
        int tokType;
        int parenDepth;
        int parenDepth2;
        try
        {
            // The identifier quote string from database metadata sets the character the tokenizer
            // treats as a quote; failing to obtain it makes the statement unrecognised.
            String quoteString = this.connection.getMetaData().getIdentifierQuoteString();

            sqlTok = new SqlTokenizer(sql, quoteString);
            // Parser state 0 is the start; state 1 means unrecognised and state 2 finished, the
            // two values that end the loop.
            state = 0;
            tokType = -2;
            parenDepth = 0;
            parenDepth2 = 0;
        }
        catch (Exception e)
        {
            return null;
        }

        while ((state != 2) && (state != 1)) {
            // The previous token type lets the SET and WHERE states tell a column name from a
            // value after an operator.
            int lastTok = tokType;
            tokType = sqlTok.nextToken();

            switch (state)
            {
                // First keyword: INSERT leads to 3, UPDATE to 5 and DELETE to 13; anything else
                // fails.
                case 0:
                    switch (tokType) {
                        case 0:
                            state = 3; break;
                        case 1:
                            state = 5; break;
                        case 15:
                            state = 13; break;
                        default:
                            state = 1;
                    }

                    break;
                // INSERT must be followed by INTO.
                case 3:
                    switch (tokType) {
                        case 4:
                            state = 6; break;
                        default:
                            state = 1;
                    }

                    break;
                // Column list after the table name: identifiers are collected, commas ignored, and
                // the closing parenthesis returns to state 12.
                case 4:
                    switch (tokType) {
                        case 9:
                            state = 12; break;
                        case 10:
                            break;
                        case 14:
                            sti.columnNames.add(sqlTok.getTokenValue());
                            break;
                        default:
                            state = 1;
                    }

                    break;
                // Table name state, reached after UPDATE, INSERT INTO or DELETE FROM. The first
                // identifier becomes tableName and leads to state 12; in state 6 the word "table"
                // is passed over, so INSERT INTO TABLE t reads t.
                case 5:
                case 6:
                case 14:
                    switch (tokType) {
                        case 14:
                            if ((6 == state) && (sqlTok.getTokenValue().equalsIgnoreCase("table")))
                                break;
                            sti.tableName = sqlTok.getTokenValue();
                            state = 12;
                            break;

                        default:
                            state = 1;
                    }

                    break;
                // SET assignments (state 7) and WHERE conditions (state 9): end of input finishes,
                // while operators, placeholders, logical words and parentheses are passed over.
                case 7:
                case 9:
                    switch (tokType) {
                        case -1:
                            state = 2; break;
                        case 2:
                        case 10:
                            // Inside SET, a WHERE or comma keeps the state; inside WHERE, another
                            // WHERE or a comma fails.
                            if (state == 9) {
                                state = 1;
                            }
                            break;
                        case 8:
                        case 9:
                        case 11:
                        case 12:
                        case 13:
                            break;
                        case 14:
                            // An identifier that follows neither an operator nor another
                            // identifier is a column name.
                            if ((lastTok != 12) && (lastTok != 14)) {
                                sti.columnNames.add(sqlTok.getTokenValue());
                                break;
                            }
                            // Otherwise the identifier is a literal: a quoted value is skipped,
                            // further identifiers consumed, and the column recorded before it
                            // dropped. Example: SET a = 'x', b = ? keeps only b, because a is
                            // removed at 'x' and the consumed comma makes b look like a name.
                            skipQuotedValue(sqlTok);
                            // The first non-identifier token after the literal decides the next
                            // state: end of input finishes, WHERE moves to state 9, anything else
                            // stays.
                            do {
                                tokType = sqlTok.nextToken(); } while (tokType == 14);
                            if (tokType == -1)
                                state = 2;
                            else if (tokType == 2) {
                                state = 9;
                            }

                            sti.columnNames.remove(sti.columnNames.size() - 1);
                            break;
                        default:
                            state = 1;
                    }

                    break;
                // VALUES list: placeholders are counted in parenDepth, each other value marks its
                // position in skippedColumns, and the closing parenthesis finishes.
                case 8:
                    switch (tokType) {
                        case 8:
                        case 10:
                            break;
                        case 9:
                            state = 2; break;
                        case 11:
                            parenDepth++;
                            break;
                        case 14:
                            skipQuotedValue(sqlTok);

                            // Advances past the rest of the value to the next comma or closing
                            // parenthesis; a closing parenthesis also ends parsing.
                            for (tokType = sqlTok.nextToken(); (tokType != 10) && (tokType != 9); tokType = sqlTok.nextToken());
                            if (tokType == 9) {
                                state = 2;
                            }
                            // The value's position is placeholders seen plus values already
                            // skipped: in VALUES (?, 5, ?) the literal 5 is at offset 1.
                            int offset = parenDepth + sti.skippedColumnCount;
                            // When the flag array is too short it grows to twice the needed
                            // offset, keeping earlier flags.
                            if (offset >= sti.skippedColumns.length) {
                                boolean[] sc = new boolean[offset * 2];
                                System.arraycopy(sti.skippedColumns, 0, sc, 0, sti.skippedColumns.length);

                                sti.skippedColumns = sc;
                            }

                            sti.skippedColumns[offset] = true;
                            sti.skippedColumnCount += 1;
                            break;
                        default:
                            state = 1;
                    }

                    break;
                // After the table name or column list: WHERE, SET, VALUES, an opening column-list
                // parenthesis or WITH choose the next state; anything else fails.
                case 12:
                    switch (tokType) {
                        case 2:
                            state = 9; break;
                        case 3:
                            state = 7; break;
                        case 5:
                            state = 8; break;
                        case 8:
                            state = 4; break;
                        case 17:
                            state = 15; break;
                        default:
                            state = 1;
                    }

                    break;
                // DELETE must be followed by FROM.
                case 13:
                    if (tokType == 16) {
                        state = 14;
                    }
                    else
                    {
                        state = 1;
                    }
                    break;
                // WITH must be followed by an opening parenthesis; state 16 then passes over the
                // parenthesised part.
                case 15:
                    if (tokType == 8) {
                        state = 16;
                    }
                    else
                    {
                        state = 1;
                    }
                    break;
                case 16:
                    if (tokType == 8) {
                        // A nested opening parenthesis sets the depth to 1 rather than adding to
                        // it. Example: WITH (a (b) c) sets depth 1 at "(b", clears it at "b)", and
                        // returns to state 12 at the final parenthesis.
                        parenDepth2 = 1;
                    }
                    else if (tokType == 9) {
                        if (parenDepth2 > 0) {
                            parenDepth2--;
                        }
                        else
                        {
                            state = 12;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // An unrecognised statement yields null; a finished parse returns the collected info, even
        // with an empty column list.
        if (state == 1) {
            return null;
        }
        return sti;
    }

    /**
     * Builds a zero-row query over the target table and copies its column metadata into the
     * parameter descriptors; any failure or count mismatch leaves the descriptors as they were.
     */
    private void loadColumnMetaData(ParameterSet params)
            throws SQLException
    {
        // The executor's source SQL, when present, takes priority over the parsed text.
        String sql = executor.sourceSql != null ? executor.sourceSql : executor.parsedStatement.getSql();

        SqlTableInfo sti = parseInsertTable(sql);
        if (sti == null) {
            return;
        }

        StringBuilder columnMetaQuery = new StringBuilder("SELECT ");

        int endColName = sti.columnNames.size();
        int skippedColCount = 0;
        // Without an explicit column list every column is selected.
        if (endColName > 0) {
            for (int i = 0; i < endColName; i++) {
                if (i != 0) {
                    columnMetaQuery.append(", ");
                }
                columnMetaQuery.append((String)sti.columnNames.get(i));
            }
        }
        else {
            columnMetaQuery.append("* ");
        }

        columnMetaQuery.append(" FROM ");
        columnMetaQuery.append(sti.tableName);
        // The condition is false for every row, so the query returns metadata without data.
        columnMetaQuery.append(" WHERE 0=1");
        BaseStatement toMeta = null;
        try
        {
            // Forward-only, read-only statement with the session's default holdability, closed in
            // the finally block.
            toMeta = ObjectFactory.INSTANCE.createStatement(this.connection, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, this.connection.session.getDefaultHoldability());

            ResultSet toMetaRs = toMeta.executeQuery(columnMetaQuery.toString());
            BaseResultSetMetaData metaData = (BaseResultSetMetaData)toMetaRs.getMetaData();
            int columnCount = metaData.getColumnCount();
            boolean hasAutoInc = false;
            // Expected columns are the parameters plus skipped literal values. Example: INSERT
            // INTO t (a, b) VALUES (?, 5) has one parameter and one skipped value, matching two
            // columns.
            if (columnCount != params.getCount() + sti.skippedColumnCount)
            {
                hasAutoInc = hasAutoIncrementColumn(metaData, columnCount);

                // One auto-increment column is accepted as extra; any other mismatch returns
                // without setting descriptors.
                if (columnCount != params.getCount() + sti.skippedColumnCount + (hasAutoInc ? 1 : 0)) {
                    toMetaRs.close();
                    return;
                }
            }
            int skippedColumnsLength = sti.skippedColumns.length;
            for (int i = 1; i <= columnCount; i++) {
                // Columns holding literal values are skipped and shift later parameter positions
                // down; in the example above, a fills descriptor 0 and b is skipped.
                if ((i <= skippedColumnsLength) && (sti.skippedColumns[(i - 1)])) {
                    skippedColCount++;
                }
                else if ((!hasAutoInc) || (!metaData.isAutoIncrement(i))) {
                    // When an auto-increment column was counted as extra, auto-increment columns
                    // get no descriptor.
                    ParameterDescriptor col = new ParameterDescriptor();
                    col.typeName = metaData.getColumnTypeName(i);
                    col.setType(metaData.getColumnType(i));
                    col.mode = 0;
                    col.nullable = metaData.isNullable(i);
                    col.precision = metaData.getPrecision(i);
                    col.scale = metaData.getScale(i);
                    col.className = metaData.getColumnClassName(i);
                    col.signed = metaData.isSigned(i);
                    col.flags = metaData.getColumnFlags(i);
                    col.internalType = metaData.getInternalType(i);

                    params.setDescriptor(i - skippedColCount - 1, col);
                }
            }
            toMetaRs.close();
        } catch (Exception e) {
            // Errors from the metadata query are swallowed; the helper statement is still closed
            // in finally.
            return;
        }
        finally {
            if (toMeta != null)
                toMeta.close();
        }
    }

    private boolean hasAutoIncrementColumn(BaseResultSetMetaData qmd, int columnCount)
            throws SQLException
    {
        for (int j = 1; j <= columnCount; j++) {
            if (qmd.isAutoIncrement(j)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills descriptors by probing: for each parameter the parsed statement offers candidate
     * queries, and the first one that prepares with a one-column result supplies that column's
     * metadata. Stops at the first parameter nothing can describe, and swallows SQL errors.
     */
    private void loadParameterTypesFromServer(ParameterSet params)
    {
        try
        {
            ParsedStatement mutated = new ParsedStatement(executor.parsedStatement, 12);

            com.welrovo.jdbc.hive.util.ObjectList mutations = mutated.getProbeQueries();

            // Gives up when there are no probe lists or their number differs from the parameter
            // count.
            if (mutations == null) {
                return;
            }

            int numMutations = mutations.size();

            if (numMutations != mutated.getParameterCount()) {
                return;
            }

            for (int i = 0; i < numMutations; i++) {
                com.welrovo.jdbc.hive.util.ObjectList att = (com.welrovo.jdbc.hive.util.ObjectList)mutations.elementAt(i);

                int thisParamSuccess = 0;
                boolean sawCharish = false;
                boolean needLongString = false;

                int numTrials = att.size();
                PreparedStatement ps = null;
                // Candidates are tried in order; the entry "charish" is a marker, not a query, and
                // allows the character type fallback below.
                for (int j = 0; j < numTrials; j++) {
                    String tryIt = (String)att.get(j);

                    if (tryIt.equals("charish")) {
                        sawCharish = true;
                    } else {
                        try {
                            // A candidate that fails to prepare is skipped.
                            ps = this.connection.prepareStatement(tryIt);
                        } catch (Exception sqlEx) {
                            ps = null;

                            continue;
                        }

                        BaseResultSetMetaData rsmd = (BaseResultSetMetaData)ps.getMetaData();

                        // Only a single-column result describes the parameter.
                        if ((rsmd == null) || (rsmd.getColumnCount() != 1)) {
                            continue;
                        }
                        ParameterDescriptor newFD = new ParameterDescriptor();

                        newFD.typeName = rsmd.getColumnTypeName(1);
                        newFD.setType(rsmd.getColumnType(1));
                        newFD.mode = 0;
                        newFD.nullable = rsmd.isNullable(1);
                        newFD.precision = rsmd.getPrecision(1);
                        newFD.scale = rsmd.getScale(1);
                        newFD.className = rsmd.getColumnClassName(1);
                        newFD.signed = rsmd.isSigned(1);

                        newFD.internalType = rsmd.getInternalType(1);

                        // The descriptor goes to zero-based position i, matching the probe list
                        // index.
                        params.setDescriptor(i, newFD);

                        // When the probed type is one of these five codes, the character fallback
                        // below is not applied.
                        if ((newFD.sqlType == 12) || (newFD.sqlType == -9) || (newFD.sqlType == 1) || (newFD.sqlType == -8) || (newFD.sqlType == -15))
                        {
                            needLongString = true;
                        }

                        ps.close(); ps = null;

                        thisParamSuccess = 1;
                        break;
                    }

                }

                // Runs when the marker was seen and no probe returned one of the listed codes,
                // overwriting any probed descriptor: getTypeInfo rows with codes 12 or -9 are
                // scanned and the one with the largest precision is kept, reading columns 1, 2, 3,
                // 7 and 15 for name, type, precision, nullable and scale.
                if ((sawCharish) && (!needLongString)) {
                    ResultSet rs = this.connection.getMetaData().getTypeInfo();
                    ParameterDescriptor newFD = null;
                    int bestSize = 0;
                    while (rs.next()) {
                        String typeName = rs.getString(1);
                        int sqlType = rs.getInt(2);

                        if ((sqlType != 12) && (sqlType != -9))
                            continue;
                        int precision = rs.getInt(3);
                        // Strictly greater precision keeps the first of equal-sized types.
                        if (precision > bestSize) {
                            bestSize = precision;
                            if (newFD == null) {
                                newFD = new ParameterDescriptor();
                            }
                            newFD.typeName = typeName;
                            newFD.setType(sqlType);
                            newFD.mode = 0;
                            newFD.precision = precision;
                            newFD.nullable = rs.getInt(7);
                            newFD.scale = rs.getInt(15);
                            newFD.className = "java.lang.String";
                        }
                    }

                    params.setDescriptor(i, newFD);

                    thisParamSuccess = 1;
                }

                // A parameter left undescribed ends the probe, so later parameters are not probed.
                if (thisParamSuccess == 0)
                    return;
            }
        }
        catch (SQLException sqlEx) {
            return;
        }
    }

    /**
     * Length -1 is passed when no length is given, the value used for unknown lengths throughout
     * this class.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
        synchronized (this.lock) {
            setAsciiStream(parameterIndex, x, -1L);
        }
    }

    /**
     * Streams are wrapped with their length under internal code 15 and LONGVARCHAR; null binds a
     * null of those types.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if (x != null)
            {
                WrappedInputStream wrappedInputStream = new WrappedInputStream(x, length, this.connection, this.exceptions);

                wrappedInputStream.prepare();

                setParameterValue(parameterIndex, wrappedInputStream, 15, Types.LONGVARCHAR, -1);
            } else {
                setParameterValue(parameterIndex, null, 15, Types.LONGVARCHAR, -1);
            }
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
        synchronized (this.lock) {
            setBinaryStream(parameterIndex, x, -1L);
        }
    }

    /**
     * Binary streams use internal code 14 and LONGVARBINARY; the stream forms of setBlob, the
     * int-length overload and foreign Blobs from setBlob and setObject route here.
     */
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if (x != null)
            {
                WrappedInputStream wrappedInputStream = new WrappedInputStream(x, length, this.connection, this.exceptions);

                wrappedInputStream.prepare();

                setParameterValue(parameterIndex, wrappedInputStream, 14, Types.LONGVARBINARY, -1);
            } else {
                setParameterValue(parameterIndex, null, 14, Types.LONGVARBINARY, -1);
            }
        }
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
        synchronized (this.lock) {
            setBinaryStream(parameterIndex, inputStream, -1L);
        }
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        synchronized (this.lock) {
            setBinaryStream(parameterIndex, inputStream, length);
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        synchronized (this.lock) {
            setCharacterStream(parameterIndex, reader, -1L);
        }
    }

    /**
     * Readers use internal code 18 and LONGVARCHAR; the Reader forms of setClob, the int-length
     * overload and foreign Clobs from setClob and setObject route here.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if (reader != null)
            {
                WrappedReader wrappedReader = new WrappedReader(reader, length, this.connection, this.exceptions);
                wrappedReader.prepare();
                setParameterValue(parameterIndex, wrappedReader, 18, Types.LONGVARCHAR, -1);
            } else {
                setParameterValue(parameterIndex, null, 18, Types.LONGVARCHAR, -1);
            }
        }
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        synchronized (this.lock) {
            setCharacterStream(parameterIndex, reader, -1L);
        }
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        synchronized (this.lock) {
            setCharacterStream(parameterIndex, reader, length);
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
    {
        synchronized (this.lock) {
            setNCharacterStream(parameterIndex, value, -1L);
        }
    }

    /**
     * Same as setCharacterStream but with LONGNVARCHAR; the NClob setters and national setObject
     * targets route here.
     */
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if (value != null)
            {
                WrappedReader wrappedReader = new WrappedReader(value, length, this.connection, this.exceptions);
                wrappedReader.prepare();
                setParameterValue(parameterIndex, wrappedReader, 18, Types.LONGNVARCHAR, -1);
            } else {
                setParameterValue(parameterIndex, null, 18, Types.LONGNVARCHAR, -1);
            }
        }
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        synchronized (this.lock) {
            setNCharacterStream(parameterIndex, reader, -1L);
        }
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        synchronized (this.lock) {
            setNCharacterStream(parameterIndex, reader, length);
        }
    }

    /**
     * Slot type becomes NVARCHAR and the value is stored under internal code 10, as in setString.
     */
    public void setNString(int parameterIndex, String value) throws SQLException
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            ParameterValue val = this.currentParams.valueAt(parameterIndex);
            if (val.sqlType != Types.NVARCHAR) {
                val.sqlType = Types.NVARCHAR;
                this.currentParams.typesChanged = true;
            }

            val.setValue(10, value);
        }
    }

    @Override
    public void beginCall()
    {
        super.beginCall();
    }

    @Override
    public void endCall()
    {
        super.endCall();
    }

    /**
     * Minimal tokenizer used by parseInsertTable: it yields punctuation, operators, keywords and
     * identifiers one at a time, and returns quoted text whole as an identifier token.
     */
    class SqlTokenizer
    {
        /**
         * Token types returned by nextToken; types 6 and 7 are never produced by it.
         */
        static final int TOKEN_NONE = -2;
        static final int TOKEN_END = -1;
        static final int TOKEN_INSERT = 0;
        static final int TOKEN_UPDATE = 1;
        static final int TOKEN_WHERE = 2;
        static final int TOKEN_SET = 3;
        static final int TOKEN_INTO = 4;
        static final int TOKEN_VALUES = 5;
        static final int TOKEN_AND_OR = 6;
        static final int TOKEN_CLAUSE_OTHER = 7;
        static final int TOKEN_LPAREN = 8;
        static final int TOKEN_RPAREN = 9;
        static final int TOKEN_COMMA = 10;
        static final int TOKEN_PLACEHOLDER = 11;
        static final int TOKEN_OPERATOR = 12;
        static final int TOKEN_LOGICAL = 13;
        static final int TOKEN_IDENTIFIER = 14;
        static final int TOKEN_DELETE = 15;
        static final int TOKEN_FROM = 16;
        static final int TOKEN_WITH = 17;
        /**
         * Scanner states used inside nextToken.
         */
        private static final int STATE_START = 0;
        private static final int STATE_WORD = 1;
        private static final int STATE_DONE = 2;
        private String sql;
        private String quoteString;
        /**
         * Index of the next unread character; it only moves forward, apart from the one-character
         * step back at the end of a word.
         */
        private int pos = 0;
        private StringBuilder tokenBuffer = new StringBuilder();
        private String value;
        private int type = -2;

        SqlTokenizer(String sql, String quote)
        {
            this.sql = sql;
            this.quoteString = quote;
        }

        /**
         * Scans from pos to the end of one token and returns its type, storing the text in value
         * for words and quoted text; punctuation and operators leave value null.
         */
        int nextToken()
        {
            // Per-token state is cleared so getTokenValue never reports an earlier token.
            this.value = null;
            this.tokenBuffer.setLength(0);
            this.type = -2;
            int state = 0;
            boolean endOfInput = false;
            char c = '\000';
            boolean inQuotes = false;
            do
            {
                // End of input is flagged rather than read, so the loop runs once more to close
                // the pending token.
                if (this.pos == this.sql.length()) {
                    endOfInput = true;
                } else {
                    c = this.sql.charAt(this.pos++);
                }

                switch (state) {
                    // Start state: end of input gives TOKEN_END, a quote character opens quoted
                    // text, whitespace is skipped, each punctuation or operator character is a
                    // token of its own, and anything else starts a word.
                    case 0:
                        if (endOfInput)
                        {
                            state = 2;
                            this.type = -1;
                        }
                        else if (c == this.quoteString.charAt(0))
                        {
                            // Only the first character of the quote string is checked.
                            this.tokenBuffer.append(c);
                            state = 1;
                            inQuotes = true;
                        }
                        else
                        {
                            if (isWhitespace(c)) break;
                            if (c == '(')
                            {
                                state = 2;
                                this.type = 8;
                            }
                            else if (c == ')')
                            {
                                state = 2;
                                this.type = 9;
                            }
                            else if (c == ',')
                            {
                                state = 2;
                                this.type = 10;
                            }
                            else if (c == '?')
                            {
                                state = 2;
                                this.type = 11;
                            }
                            else if ((c == '=') || (c == '<') || (c == '>'))
                            {
                                state = 2;
                                this.type = 12;
                            }
                            else
                            {
                                this.tokenBuffer.append(c);
                                state = 1;
                            }
                        }

                        break;
                    case 1:
                        if (endOfInput)
                        {
                            state = 2;
                        }
                        else if (inQuotes)
                        {
                            // Quoted text takes every character, delimiters included, until the
                            // closing quote, and the whole text with both quotes becomes an
                            // identifier.
                            this.tokenBuffer.append(c);
                            if (c == this.quoteString.charAt(0))
                            {
                                this.value = this.tokenBuffer.toString();
                                inQuotes = false;
                                state = 2;
                                this.type = 14;
                            }
                        }
                        else if ((isWhitespace(c)) || (c == '(') || (c == ')') || (c == ',') || (c == '?') || (c == '=') || (c == '<') || (c == '>'))
                        {
                            // A delimiter ends a word.
                            state = 2;

                            // Steps back one character so the delimiter is read as the next token.
                            this.pos -= 1;

                            // Keyword matching is case-insensitive: the lowercase text is
                            // compared, and AND and OR both map to TOKEN_LOGICAL.
                            this.value = this.tokenBuffer.toString().toLowerCase();

                            if (this.value.equals("insert"))
                                this.type = 0;
                            else if (this.value.equals("update"))
                                this.type = 1;
                            else if (this.value.equals("where"))
                                this.type = 2;
                            else if (this.value.equals("set"))
                                this.type = 3;
                            else if (this.value.equals("into"))
                                this.type = 4;
                            else if (this.value.equals("values"))
                                this.type = 5;
                            else if (this.value.equals("and"))
                                this.type = 13;
                            else if (this.value.equals("or"))
                                this.type = 13;
                            else if (this.value.equals("delete"))
                                this.type = 15;
                            else if (this.value.equals("from"))
                                this.type = 16;
                            else if (this.value.equals("with"))
                                this.type = 17;
                            else {
                                this.type = 14;
                            }

                            // The stored value keeps the original case for use as table or column
                            // name.
                            this.value = this.tokenBuffer.toString();
                        } else {
                            this.tokenBuffer.append(c);
                        }

                }

            }
            while (state != 2);
            return this.type;
        }

        String getTokenValue()
        {
            return this.value;
        }

        int getTokenType()
        {
            return this.type;
        }

        /**
         * Control characters and the space count as whitespace; NUL does not.
         */
        private boolean isWhitespace(char c)
        {
            return ((c <= ' ') && (c != 0));
        }
    }

    /**
     * Result of parseInsertTable: table name, collected column names, and which VALUES positions
     * held literals instead of placeholders.
     */
    class SqlTableInfo
    {
        String tableName = null;
        ArrayList columnNames = new ArrayList();
        int skippedColumnCount = 0;

        /**
         * Flags indexed by VALUES position; starts with 100 entries and grows on demand.
         */
        boolean[] skippedColumns = new boolean[100];

        SqlTableInfo()
        {	
        }
    }

    /**
     * Same ownership test as setClob, with the NCLOB type and setNCharacterStream for objects from
     * elsewhere.
     */
    public void setNClob(int parameterIndex, NClob nClob) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) ||
                    (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if ((nClob == null) ||
                    (((nClob instanceof BaseNClob)) && (((BaseNClob)nClob).connection == this.connection))) {
                setParameterValue(parameterIndex, nClob, 20, Types.NCLOB, -1);
            }
            else
            {
                setNCharacterStream(parameterIndex, nClob.getCharacterStream(), (int)nClob.length());
            }
        }
    }

    /**
     * RowId parameters raise error 6137.
     */
    public void setRowId(int parameterIndex, RowId x) throws SQLException 
    {
        String[] args = new String[1];
        args[0] = "PreparedStatement.setRowId(int parameterIndex, RowId x)";
        throw this.exceptions.create(6137, args);
    }

    /**
     * Reads the XML through BaseSQLXML.getReader for this driver's objects and getCharacterStream
     * otherwise; a null reader binds null.
     */
    public void setSQLXML(int parameterIndex, SQLXML value) throws SQLException 
    {
        synchronized (this.lock) {
            if ((this.state == 4) || (this.connection.session == null) || (this.connection.session.status == 1))
            {
                throw exceptions.create(6009);
            }

            if (value != null)
            {
                Reader charStream;
                if ((value instanceof BaseSQLXML)) {
                    charStream = ((BaseSQLXML)value).getReader();
                }
                else
                {
                    charStream = value.getCharacterStream();
                }

                WrappedReader wrappedReader = null;
                if (charStream != null) {
                    wrappedReader = new WrappedReader(charStream, -1L, this.connection, this.exceptions);
                    wrappedReader.prepare();
                }
                setParameterValue(parameterIndex, wrappedReader, 18, Types.SQLXML, -1);
            }
            else {
                setParameterValue(parameterIndex, null, 18, Types.SQLXML, -1);
            }
        }
    }

    /**
     * Returns null when there is no executor or parsed statement.
     */
    public String getOriginalSQL() {
        if (this.executor == null)
            return null;
        ParsedStatement pstmt = this.executor.getParsedStatement();
        return pstmt == null ? null : pstmt.getSql();
    }

    /**
     * Formats every current parameter in index order with format(-1, exceptions).
     */
    public List<String> getParametersAsString() throws SQLException{

        List list = new LinkedList();

        for (int i = 1; i <= currentParams.getCount(); i++) {
            ParameterValue p = currentParams.valueAt(i);

            list.add(p.format(-1, exceptions));
        }
        return list;
    }
    public boolean isWrapperFor(Class<?> iface) {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    /**
     * Fails with SQLState HY000 when WrapperSupport finds no matching object.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        T result = (T) WrapperSupport.unwrap(iface, this);
        if (result == null)
            throw new SQLException("Cannot unwrap object to class "+
                    iface.getCanonicalName(), "HY000");
        return result;
    }
}
