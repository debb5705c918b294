/*
 * Runs SQL for one statement over a DRDA session by building commands into two request objects:
 * staticRequest, used for statement type 1, and dynamicRequest, used for all other types and for
 * batches. setStatement stores the text and marks it for preparation. execute and executeBatch
 * then call prepareExecute, which closes earlier results, sets up package sections, decides
 * whether to re-prepare and checks the text length, before building prepare, execute or open
 * commands. nextResult and getCurrentResultSet send whatever is buffered, read the result state
 * and wrap replies in result sets. The methods share currentRequest, resultState, needsPrepare,
 * firstRun, packageSection and parameterBlock. initRequests or setConnection must run before any
 * method that touches a request.
 */
package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseBatchUpdateException;
import com.welrovo.jdbc.db2.base.BaseColumnList;
import com.welrovo.jdbc.db2.base.BaseData;
import com.welrovo.jdbc.db2.base.BaseEncoding;
import com.welrovo.jdbc.db2.base.BaseExceptions;
import com.welrovo.jdbc.db2.base.BaseImplConnection;
import com.welrovo.jdbc.db2.base.BaseImplResultSet;
import com.welrovo.jdbc.db2.base.BaseImplResultSetEmpty;
import com.welrovo.jdbc.db2.base.BaseImplResultSetRows;
import com.welrovo.jdbc.db2.base.BaseImplStatement;
import com.welrovo.jdbc.db2.base.BaseParameter;
import com.welrovo.jdbc.db2.base.BaseParameterDescriptor;
import com.welrovo.jdbc.db2.base.BaseParameters;
import com.welrovo.jdbc.db2.base.BaseSQL;
import com.welrovo.jdbc.db2.data.DataLob;
import com.welrovo.jdbc.db2.drda.DrdaColumn;
import com.welrovo.jdbc.db2.drda.DrdaColumnMapper;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.drda.DrdaDynamicRequest;
import com.welrovo.jdbc.db2.drda.DrdaPackageSection;
import com.welrovo.jdbc.db2.drda.DrdaReader;
import com.welrovo.jdbc.db2.drda.DrdaRequest;
import com.welrovo.jdbc.db2.drda.DrdaStaticRequest;
import com.welrovo.jdbc.db2.drda.DrdaWriter;
import com.welrovo.jdbc.db2.drda.datatypes.DataType;
import com.welrovo.jdbc.db2.util.LobAccessException;

import java.sql.BatchUpdateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * A statement that executes its SQL through DRDA requests
 */
public class DB2ImplStatement extends BaseImplStatement {

    /**
     * Revision number
     */
    private static String footprint = "$Revision$";

    /**
     * Values kept in resultState: NONE after execute until nextResult reads a reply, OPEN while a
     * result set is current, and DONE when nothing remains, which makes nextResult return 1 at
     * once. The value 3 is also stored, after batches and after calls that produced no result set.
     */
    static final int STATE_OPEN = 2;
    static final int STATE_NONE = 0;
    static final int STATE_DONE = 1;
    /**
     * True while sqlText still needs a prepare command. The constructor and setStatement set it,
     * each path that builds a prepare clears it, and the reconnect checks can set it again.
     */
    private boolean needsPrepare;

    private boolean firstRun; //true if the statement hasn't been run yet
    boolean executed; //true if the statement has been run
    boolean usingStaticRequest;
    public boolean columnsDescribed; // true if param descriptors are complete
    /**
     * Set by initSections and cleared by setStatement and by the execute-immediate path of
     * execute, so that getResultColumns and prepareParameters set the sections up again.
     */
    boolean sectionsPrepared;
    /**
     * Passed to the package manager whenever a section number is pushed back; calls, procedure
     * batches and reply-level-below-4 result sets turn it on.
     */
    boolean usesPackage;
    /**
     * Cleared by setStatement, reset and the finally block of executeBatch, so the next run has to
     * apply descriptors to its parameter block again.
     */
    boolean descriptorsReady; //true if parameterBlock is optimized for execution

    /**
     * Descriptors from the last describe, indexed by parameter position; retries and later batch
     * entries copy them back instead of describing again.
     */
    BaseParameterDescriptor[] paramDescriptors;
    /**
     * Connection counter seen at the last reconnect check; a different value from
     * implConn.connectionCounter means the connection was reopened.
     */
    int lastConnectionCounter;
    /**
     * prepareExecute compares this with the new statement's type to decide whether the old section
     * must be given back and a new one allocated.
     */
    int previousStatementType; //last statement type

    /**
     * Either staticRequest or dynamicRequest, whichever the last build path chose; many methods
     * dereference it, so they need execute, executeBatch or a prepare to have run first.
     */
    DrdaRequest currentRequest;
    DrdaDynamicRequest dynamicRequest; //the dynamic request
    DrdaStaticRequest staticRequest; //the static request

    public DrdaWriter writer; //module that writes requests
    public DrdaReader reader; //module that reads replies
    public DrdaConnection session; //session representing the connection
    public BaseExceptions exceptions;
    public DrdaPackageSection packageSection; //stmt in package for this stmt

    DB2ImplResultSet currentResultSet; //the currently active rs
    /**
     * Shares the array of currentRequest.resultSets; removeResultSet nulls its slots, and
     * closeResults and close walk it up to currentRequest.resultSetCount.
     */
    DB2ImplResultSet[] openResultSets; //the rs's when using pkg
    int resultState; //how the last statement executed
    int savedRowCount; //the rows updated for stored procs
    /**
     * Position in openResultSets of the result set nextResult has reached; closeResults and reset
     * return it to 0.
     */
    int resultSetIndex; //the rs being used when using pkg

    String sqlText; //last sql text (not yet executed)
    /**
     * Taken in setStatement. stripComments only replaces characters and never changes the length,
     * so the value still matches after stripping.
     */
    int sqlLength; // the length of sqlText

    /**
     * Upper bound that prepareExecute checks against sqlLength; it depends on the session protocol
     * level and is recomputed by setConnection.
     */
    int maxSqlLength; //the max length of the statement text
    int resultSetType, concurrency; //the type and concurrency of rs's
    public String qualifier;
    public boolean hasReturnValue; //true if the first param for a sp is a ?
    /**
     * Separate statement created by getGeneratedKeysColumns and read and closed by
     * getGeneratedKeys, so the two must be called in that order.
     */
    private DB2ImplStatement identityStatement; //for getting generated keys
    /**
     * Text used instead of sqlText for prepares and calls when hasReturnValue is set;
     * shiftParametersForReturn copies it into sqlText.
     */
    public String alternateSql; //sql statement for SP when return value is present
    public boolean isSetStatement;
    String addToCreateTable;
    String packageName;
    public String procedureName;
    /**
     * Update counts for the current batch. The same array is handed to
     * dynamicRequest.updateCounts, which is what getBatchUpdateCounts returns.
     */
    int[] batchCounts; //update counts for returning with BUE
    public DB2ImplConnection implConn;
    /**
     * Parameters for the current run; loadBatchEntry replaces it with batch entries and the retry
     * paths move it through the batch.
     */
    public BaseParameters parameterBlock;

    /**
     * forget a result set that is being closed
     *
     * @param set the result set
     */
    public void removeResultSet(DB2ImplResultSet set) {
        // With package result sets, every slot holding this set is cleared so that closeResults
        // and close skip it. Otherwise only an open current set is matched, and forgetting it
        // turns the state to DONE, so nextResult then returns 1.
        if (openResultSets != null) {
            for (int i = 0; i < currentRequest.resultSetCount; i++) {
                if (openResultSets[i] == set) {
                    openResultSets[i] = null;
                }
            }
        } else if (currentResultSet == set && resultState == STATE_OPEN) {
            resultState = STATE_DONE;
            currentResultSet = null;
        }
    }

    //-----------------------------------------------------------------------
    //constructor
    //-----------------------------------------------------------------------
    public DB2ImplStatement(DB2ImplConnection implConn, int resultSetType,
                        int concurrency, BaseExceptions exceptions)
            throws SQLException {
        // The session comes from the connection here, while the reader, the writer and both
        // requests stay null until initRequests runs.
        this.implConn = implConn;
        session = implConn.drdaSession;
        this.resultSetType = resultSetType;
        this.concurrency = concurrency;
        resultState = STATE_NONE;
        this.exceptions = exceptions;
        this.needsPrepare = true;
        this.firstRun = true;
        if (session.protocolLevel >= 7)
            maxSqlLength = 2097152;
        else
            maxSqlLength = 32765;
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    //accessors
    //-----------------------------------------------------------------------

    /**
     *
     * @return true, if the statement's batch is empty
     */
    public boolean isBatchEmpty() {
        // Only a null batch counts as empty, so a batch list holding zero entries returns false.
        return batch == null;
    }

    /**
     * set the reader and writer modules, and create the requests
     *
     * @param reader
     * @param writer
     */

    public void initRequests(DrdaReader reader, DrdaWriter writer,
                             boolean isClosable) {
        // Each request is created only once. Later calls just swap the new reader and writer into
        // both requests, so the section they received at creation stays until initSections
        // replaces it. setConnection nulls both requests first so that new ones are built.
        this.reader = reader;
        this.writer = writer;
        if (staticRequest == null)
            staticRequest = new DrdaStaticRequest(implConn, session,
                    this.reader, this.writer,
                    packageSection, isClosable);
        if (dynamicRequest == null)
            dynamicRequest = new DrdaDynamicRequest(implConn, session,
                    this.reader, this.writer, this,
                    packageSection, isClosable);
        // Assigned even when the requests already existed, so a reader acquired after a reconnect
        // reaches the requests that were kept.
        dynamicRequest.reader = this.reader;
        staticRequest.reader = this.reader;
        staticRequest.writer = this.writer;
        dynamicRequest.writer = this.writer;
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    //execution-related methods
    //-----------------------------------------------------------------------

    /**
     * Clear the state of the dynamic request.
     *
     * @throws SQLException
     */
    @Override
    public void clearRequestState()
            throws SQLException {
        dynamicRequest.clearState();
    }

    public void setAddToCreateTable(String addToCreateTable) {
        this.addToCreateTable = addToCreateTable;
    }

    @Override
    public boolean supportsAutoGeneratedKeys() {
        return session.supportsGeneratedKeys;
    }

    @Override
    public boolean supportsGetGeneratedKeys() {
        return session.supportsGeneratedKeys;
    }

    /**
     * return the column descriptions of the statement's result
     *
     * @param psData the descriptions used when the statement supplies none
     */
    @Override
    public BaseColumnList
    getResultColumns(BaseColumnList psData) throws SQLException {
        // Builds the column list in three steps. It derives owner and table names from the SQL
        // text when cursorType is 0. It sends a describing prepare if the statement has not run
        // yet. It then takes column info from a package result set, the current request or psData,
        // and stamps names and flags onto every column.
        BaseColumnList rpData = null;
        String ownerCard = "";
        String tableCard = "";

        if (sqlStatement != null) {
            if (implConn.cursorType == 0) {
                tableCard = sqlStatement.getTableName(implConn.connection);
                if (tableCard == null) {
                    tableCard = "";
                }
                // Two splits keep the last two dotted parts. "DB.OWN.TAB" gives owner "DB" and
                // table "OWN.TAB" after the first split, then owner "OWN" and table "TAB" after
                // the second. "TAB" alone leaves the owner empty.
                if (!tableCard.isEmpty()) {
                    int qi = tableCard.indexOf("."); // If there is a "."
                    if (qi != -1) {
                        // If so split the sting into ownerCard and tableCard
                        ownerCard = tableCard.substring(0,qi);
                        tableCard = tableCard.substring(qi + 1, tableCard.length());
                    }
                    qi = tableCard.indexOf("."); // If there is a "."
                    if (qi != -1) {
                        // If so split the sting into ownerCard and tableCard
                        ownerCard = tableCard.substring(0,qi);
                        tableCard = tableCard.substring(qi + 1, tableCard.length());
                    }
                }
            }

            // Before the first run only: the earlier cursor is released and sections are set up.
            // For type 1, a prepare with describe is sent on the static request at once, so its
            // reply holds the column info read below. Types 0 and 3 send nothing, and any other
            // type returns psData unchanged.
            if (firstRun) { //needsPrepare isn't always correct here
                if (currentRequest != null) {
                    currentRequest.releaseCursor();
                }
                //determine the type of the statement
                if (!sectionsPrepared) { //init the sections
                    initSections();
                }

                switch (sqlStatement.getType()) {
                    case 0:
                    case 3:
                        break;
                    case 1:
                        currentRequest = staticRequest;
                        currentRequest.buildPrepare(sqlText,
                                true,
                                true,
                                true,
                                concurrency == ResultSet.CONCUR_READ_ONLY);
                        currentRequest.buildRequest();

                        // Reply mode 2 is the same mode prepareParameters uses when it reads a
                        // prepare reply.
                        currentRequest.replyMode = 2;

                        currentRequest.execute(warnings);
                        needsPrepare = false;
                        firstRun = false;
                        usingStaticRequest = true;
                        break;
                    default:
                        return psData;
                }
            }
            // For package result sets a repositioned current set takes its info from
            // openResultSets at resultSetIndex rather than from the request. A metaDataType other
            // than 0 always falls back to psData.
            if (usesPackage && currentResultSet != null
                    && (metaDataType == 0)) {

                if (currentResultSet.repositioned)
                    rpData = openResultSets[resultSetIndex].getColumnInfo();
                else
                    rpData = currentRequest.getColumnInfo();
            } else if (metaDataType == 0 && currentRequest != null)
                rpData = currentRequest.getColumnInfo();
            else
                rpData = psData;
        } else {
            rpData = psData;
        }

        //set the table names and labels on each column
        if (rpData != null)
            for (int i = 0; i < rpData.getColumnCount(0); i++) {
                if (implConn.cursorType == 0) {
                    rpData.getColumn(i+1).tableName = tableCard;
                    rpData.getColumn(i+1).schemaName = ownerCard;
                }
                // Below protocol level 7, the session flag readOnlyColumns marks every column read
                // only.
                if (currentRequest.reader.protocolLevel < 7) {
                    if (session.readOnlyColumns) {
                        rpData.getColumn(i + 1).readOnly = true;
                    }
                }
                if (implConn.columnNameBehavior == 1) {
                    rpData.getColumn(i + 1).label = rpData.getColumn(i + 1).name;
                } else if (implConn.columnNameBehavior == 2) {
                    rpData.getColumn(i + 1).name = rpData.getColumn(i + 1).label;
                }
            }

        return rpData; //return the block created
    }

    /**
     * @return rp data item detailing key info
     */

    @Override
    public BaseColumnList getGeneratedKeysColumns() throws SQLException {
        // A separate statement on the same connection selects identity_val_local(), using SQL
        // chosen by server type. It stays in identityStatement so that getGeneratedKeys can read
        // its row.
        identityStatement =
                (DB2ImplStatement) implConn.createImplStatement(resultSetType,
                        concurrency);
        BaseSQL identitySql = null;
        if (session.serverType == DrdaConnection.SERVER_ZOS) {
            identitySql = new BaseSQL("select identity_val_local() " +
                    "from SYSIBM.SYSDUMMY1",
                    0,
                    implConn.parseOptions,
                    new DB2EscapeTranslator(implConn),
                    implConn.exceptions);
        } else if (session.serverType == DrdaConnection.SERVER_ISERIES) {
            identitySql = new BaseSQL("select identity_val_local() from QSYS2.SYSPACKAGE WHERE PACKAGE_NAME = 'DDJC360A'", 0,
                    implConn.parseOptions,
                    new DB2EscapeTranslator(implConn),
                    implConn.exceptions);

        } else {
            identitySql = new BaseSQL("select t.* from table(values(identity_val_local()))" +
                    " as t(key_value)",
                    0,
                    implConn.parseOptions,
                    new DB2EscapeTranslator(implConn),
                    implConn.exceptions);
        }
        identityStatement.setStatement(identitySql);
        identityStatement.execute();
        // The value 2 here equals STATE_OPEN, meaning a result set is available; any other state
        // makes this method return null.
        int state = identityStatement.nextResult();

        // Free cached statements to release freed identity statements.
        if (session.releaseIdentityStatements && implConn.cachingEnabled) {
            implConn.freeCachedStatements();
            dynamicRequest.endOfChain = true;
        }

        if (state == 2) {
            if (session.serverType == DrdaConnection.SERVER_ISERIES ||
                    session.serverType == DrdaConnection.SERVER_ZOS) {
                // For these two server types the single column is renamed KEY_VALUE in both name
                // and label; the third query already names it key_value through its AS clause.
                BaseColumnList rpData =
                        identityStatement.getResultColumns((BaseColumnList) null);
                BaseEncoding rpDataItem =
                        rpData.getColumn(1);
                rpData.getColumn(1).label = "KEY_VALUE";
                rpDataItem.name = "KEY_VALUE";
                return rpData;
            } else {
                return identityStatement.getResultColumns((BaseColumnList) null);
            }
        } else {
            return null;
        }
    }

    /**
     * @return rp data holding the identity value
     */

    @Override
    public BaseImplResultSet getGeneratedKeys() throws SQLException {
        // Reads only the first row, as INTEGER. A non-null value becomes a one-row result set,
        // while SQL NULL or no row gives an empty set. On both outcomes the identity statement is
        // closed and dropped afterwards.
        BaseImplResultSet resultSet = null;
        DB2ImplResultSet keys =
                (DB2ImplResultSet) identityStatement.getCurrentResultSet();
        if (keys.advance(0)) {
            BaseData[][] keyData = new BaseData[1][1];
            keyData[0][0] =
                    keys.getObjectTracked(1, Types.INTEGER);
            //return the created block
            if (!keyData[0][0].isNull())
                resultSet = new BaseImplResultSetRows(keyData);
            else
                resultSet = new BaseImplResultSetEmpty();
        } else { //no result
            resultSet = new BaseImplResultSetEmpty();
        }
        identityStatement.close();
        identityStatement = null;
        return resultSet;
    }

    /**
     * Prepare the statement if necessary, and optimize the parameter block
     *
     * @param _parameterBlock the parameter block
     */
    @Override
    public void prepareParameters(BaseParameters _parameterBlock)
            throws SQLException {
        // The local copy shadows the parameterBlock field, so descriptors are written into the
        // block passed in, not into the one stored on the statement.
        BaseParameters parameterBlock = _parameterBlock;

        // One of three paths runs: the server cannot describe, a call is described from database
        // metadata, or a DESCRIBE INPUT request is sent. The metadata path is used when dynamic
        // procedure calls are off.
        if (!session.supportsDescribe) {
            //server doesn't support describing a statement
            descriptorsReady = true;
        } else if (sqlStatement.getType() == BaseSQL.TYPE_CALL
                && !session.dynamicProcedureCalls) { //sp or func
            if (!columnsDescribed) { //column info needs describing
                describeProcedureParams(parameterBlock);
            }
        } else {
            // Runs once until descriptorsReady is cleared. Fresh descriptors are installed in each
            // slot, then a single request, with a prepare chained in front when needed, fills them
            // from the server.
            if (!descriptorsReady) { //not done yet
                //allocate memory for actual descriptors
                paramDescriptors = new BaseParameterDescriptor[parameterBlock.getCount()];
                //fill in missing data types, precision, scale
                for (int i = 0; i < parameterBlock.getCount(); i++) {
                    parameterBlock.setDescriptor(i, new BaseParameterDescriptor());
                }
                //ensure sections are set up
                if (!sectionsPrepared) {
                    initSections();
                }

                // The connection counter is checked only when no prepare is pending, so a change
                // since the last check forces one here.
                if (session.reprepareOnReconnect && !needsPrepare) {
                    //if the connection has been closed and reopened, does the
                    //stmt need preparing?
                    boolean val = lastConnectionCounter != implConn.connectionCounter;
                    lastConnectionCounter = implConn.connectionCounter;
                    if (val) {
                        needsPrepare = true;
                    }

                }
                // rqType becomes 2 when a prepare is built first in the same request, which
                // matches the 2 that buildExecute receives after a prepare elsewhere in this
                // class.
                short rqType = 1;
                if (needsPrepare) { //prepare w/o execute
                    rqType++;
                    // Type 1 prepares on the static request with all describe flags set; every
                    // other type prepares on the dynamic request, using alternateSql when a return
                    // value is expected.
                    switch (sqlStatement.getType()) {
                        case 1:
                            staticRequest.startRequest();
                            staticRequest.setParameters(parameterBlock);
                            currentRequest = staticRequest;
                            currentRequest.buildPrepare(sqlText,
                                    true,
                                    true,
                                    true,
                                    concurrency == ResultSet.CONCUR_READ_ONLY);
                            currentRequest.buildRequest();
                            currentRequest.replyMode = 2;
                            currentRequest.execute(warnings);
                            needsPrepare = false;
                            firstRun = false;
                            usingStaticRequest = true;
                            break;
                        default:
                            dynamicRequest.startRequest();
                            dynamicRequest.setParameters(parameterBlock);
                            currentRequest = dynamicRequest;
                            if (hasReturnValue)
                                currentRequest.buildPrepare(alternateSql,
                                        true,
                                        true,
                                        false,
                                        false);
                            else
                                currentRequest.buildPrepare(sqlText,
                                        true,
                                        true,
                                        false,
                                        false);
                            currentRequest.buildRequest();
                            currentRequest.replyMode = 2;

                            currentRequest.execute(warnings);
                            needsPrepare = false;
                            firstRun = false;
                            usingStaticRequest = false;
                            // For calls, the count from the prepare reply is kept because
                            // getUpdateCount returns it when the later count is smaller.
                            if (sqlStatement.getType() == BaseSQL.TYPE_CALL) {
                                savedRowCount =
                                        currentRequest.getUpdateCount();
                            }
                            break;
                    }
                } //if prepare
                //then send request to describe input
                currentRequest.setParameters(parameterBlock);
                currentRequest.buildDescribeInput(rqType);
                currentRequest.buildRequest();

                // Reply mode 4 is used when the request reads the describe reply, both here and in
                // the z/OS batch path.
                currentRequest.replyMode = 4;
                currentRequest.execute(warnings);
                // Fix up type descriptors for any return parameters
                if (hasReturnValue) {
                    //shift previous elements up
                    for (int i = (parameterBlock.getCount() - 1); i >= 1; i--) {
                        parameterBlock.setDescriptor(i, parameterBlock.getDescriptor(i - 1));
                    }
                    DataType type =
                            session.getDataType(3);
                    BaseParameterDescriptor retDesc = new BaseParameterDescriptor();
                    retDesc.mode = 4;
                    retDesc.typeName = type.typeName;
                    retDesc.precision = 10;
                    retDesc.nullable = 1;
                    retDesc.sqlType = type.getSqlType(retDesc);
                    retDesc.length = type.getLength(retDesc);
                    paramDescriptors[0] = retDesc;
                    parameterBlock.setDescriptor(0, retDesc);
                } //if hasReturnValue
            } //if need init
            //copy the types and descriptors in anyway
            for (int i = 0; i < parameterBlock.getCount(); i++) {
                paramDescriptors[i] = parameterBlock.getDescriptor(i);
            }
        }
        // Set on all three paths, including the one for servers without describe support, which
        // never touches the descriptors.
        descriptorsReady = true;
    } //prepareParameters()

    /**
     * open the result set when using packages
     */
    public BaseImplResultSet openResultSet()
            throws SQLException {
        // Picks the set by case. A statement without SQL gets an empty set built by hand, and a
        // call gets the set nextResult reached. A reply level below 4 with request result sets
        // switches to package mode and shares the request's array. Otherwise a new set wraps the
        // request and resultSetPending is cleared.
        if (sqlStatement == null) { //manually created rs
            currentResultSet = new DB2ImplResultSet();
        } else if (sqlStatement.getType() == BaseSQL.TYPE_CALL) {
            currentResultSet = openResultSets[resultSetIndex];
        } else if (currentRequest.reader.getReplyLevel() < 4
                && currentRequest.resultSets != null) {
            openResultSets = currentRequest.resultSets;
            currentResultSet = openResultSets[resultSetIndex];
            usesPackage = true;
        } else {
            if (metaDataType != 0) {
                currentResultSet =
                        new DB2ImplResultSetDatabaseMetaData(currentRequest,
                                session);
            } else {

                currentResultSet = new DB2ImplResultSet(currentRequest,
                        session);
            }
            currentRequest.resultSetPending = false;
        }
        return currentResultSet;
    }

    /**
     * retry a failed execution
     *
     * @return the new execution state
     * @throws SQLException
     */
    private int retryExecute() throws SQLException {
        // Restores the described descriptors, or describes anew when none were kept. It then frees
        // LOB inputs, rebuilds the whole request through execute() and sends it. execute() resets
        // resultState to NONE, so callers store the returned state over it.
        currentRequest.clearReply();
        if (paramDescriptors != null) {
            for (int i = 0; i < parameterBlock.getCount(); i++) {
                parameterBlock.setDescriptor(i, paramDescriptors[i]);
            }
        } else {
            prepareParameters(parameterBlock);
        }
        releaseLobs();
        execute();
        currentRequest.execute(warnings);
        return currentRequest.getResultState();
    }

    /**
     * re-execute the failed entries of a batch
     */
    private void retryBatchExecute() throws SQLException {
        //save off old counts
        int[] saveCounts = dynamicRequest.updateCounts;
        //allocate space for new counts
        int[] newCounts =
                new int[saveCounts.length];
        //reset the dynamic request to "re-prepare" the statement
        dynamicRequest.clearReply();
        // Batch mode is turned off so that each failed entry is sent as a request of its own.
        dynamicRequest.batchMode = false;
        dynamicRequest.batchEnd = true;

        // With reprepareOnReconnect, caching and alwaysReprepare all on, the first resent entry is
        // prepared again; the same check after each resend repeats this for the next one.
        if (session.reprepareOnReconnect && implConn.cachingEnabled) {
            if (implConn.alwaysReprepare) {
                needsPrepare = true;

            }
        }

        //for all successful statements, just copy the original count
        for (int i = 0; i < saveCounts.length; i++) {
            // Entries whose count is not EXECUTE_FAILED keep their count, and each failed entry is
            // run again alone. For example, counts {1, EXECUTE_FAILED, 1} keep entries 0 and 2 and
            // resend entry 1. A successful entry clears descriptorsReady, so the next failed entry
            // takes its descriptors from paramDescriptors.
            if (saveCounts[i] != Statement.EXECUTE_FAILED) //re-execute
            {
                newCounts[i] = saveCounts[i];
                descriptorsReady = false;
            } else {
                //set the parameter block to this index
                parameterBlock = (BaseParameters) batch.get(i);
                if (!descriptorsReady) {
                    // Three fallbacks run in order: saved descriptors, the defaults of
                    // parameterDescriber when the server cannot describe, then a full
                    // prepareParameters.
                    if (paramDescriptors != null) { //optimized, but not ready
                        //set all descriptors to what was returned by DESCRIBE
                        for (int j = 0; j < parameterBlock.getCount(); j++) {
                            parameterBlock.setDescriptor(j,
                                    paramDescriptors[j]);
                        }
                    } else if (session.supportsDescribe == false
                            && parameterDescriber != null) {
                        parameterDescriber.applyDefaults();
                    } else {
                        prepareParameters(parameterBlock);
                    }
                } else { //optimized (certain params are ready)
                    //get the offset into the batch
                    int ps = i == 0 ? 0 : i - 1;
                    //for each parameter
                    for (int j = 0; j < parameterBlock.getCount();
                         j++) {

                        parameterBlock.setDescriptor(
                                j, ((BaseParameters) batch.get(ps)).getDescriptor(j)
                        );
                    }
                }
                releaseLobs();
                dynamicRequest.startRequest();
                dynamicRequest.setParameters(parameterBlock);
                // With a pending prepare, the prepare and execute go together and the execute is
                // numbered 2; otherwise the execute alone is numbered 1.
                if (needsPrepare) { //prepare w/o execute
                    dynamicRequest.buildPrepare(sqlText, false, false, false, false);
                    needsPrepare = false;
                    dynamicRequest.buildExecute(2, false, batch);
                } else {
                    dynamicRequest.buildExecute(1, false, batch);
                }
                dynamicRequest.buildRequest();
                dynamicRequest.execute(warnings);
                dynamicRequest.replyMode = 0;
                // executeBatch set currentRequest to dynamicRequest, so this reads the count of
                // the entry just resent.
                newCounts[i] = currentRequest.getUpdateCount();

                if (session.reprepareOnReconnect && implConn.cachingEnabled) {
                    if (implConn.alwaysReprepare) {
                        needsPrepare = true;

                    }
                }
            } //else
        } //for
        // Replaces the request's counts, so getBatchUpdateCounts reports the merged array and no
        // BatchUpdateException is raised for a batch that was retried.
        dynamicRequest.updateCounts = newCounts;
    } //retryBatchExecute()

    /**
     * return the open result set
     */
    @Override
    public BaseImplResultSet getCurrentResultSet() throws SQLException {
        // A statement without SQL gets a new empty result set on each call, and a call returns
        // null until nextResult has taken the request's result sets.
        if (sqlStatement == null) { //must be a rs created manually
            currentResultSet = new DB2ImplResultSet();
        } else if (sqlStatement.getType() == BaseSQL.TYPE_CALL) {
            //this gets opened during nextResult
            if (openResultSets == null)
                return null;
            currentResultSet = openResultSets[resultSetIndex];
        } else if (currentRequest.reader.getReplyLevel() < 4
                && currentRequest.resultSets != null) {
            openResultSets = currentRequest.resultSets;
            currentResultSet = openResultSets[resultSetIndex];
            usesPackage = true;
        } else {
            // Sends whatever is still buffered. On error -301 with describe support, the statement
            // is rebuilt and resent through retryExecute and a result set is still created. On
            // 802, a result set over the request becomes current before the error is thrown again.
            // Any other error propagates at once.
            try {
                //execute anything in the buffer
                currentRequest.execute(warnings);
            } catch (SQLException ex) { //was there an error?
                if (ex.getErrorCode() == -301
                        && session.supportsDescribe == true) {
                    currentRequest.retrying = true;
                    resultState = retryExecute();
                } else if (ex.getErrorCode() == 802) {
                    currentResultSet =
                            new DB2ImplResultSet(currentRequest,
                                    session);
                    throw ex; //re-throw it
                } else { //re-throw it
                    throw ex;
                }
            }
            //return a "db metadata" rs as applicable
            if (metaDataType != 0) {
                currentResultSet =
                        new DB2ImplResultSetDatabaseMetaData(currentRequest,
                                session);
            } else {
                // The session's object factory builds the plain result set over the request;
                // database metadata statements get their own result set type instead.
                currentResultSet =
                        session.objectFactory.create(
                                DB2ImplResultSet.class,
                                currentRequest);
            }

            currentRequest.resultSetPending = false;
        }
        return currentResultSet;
    }

    @Override
    public int nextResult() throws SQLException {
        // Returns the new state: 1 when nothing remains, 2 for a statement without SQL, and
        // otherwise a state read from the reply or stepped through the call's result sets. Calls,
        // dynamic requests and the static request each follow a separate branch below.
        if (resultState == STATE_DONE)
            return 1;
        else if (sqlStatement == null)
            return 2;
        else if (sqlStatement.getType() == BaseSQL.TYPE_CALL) {
            // On the first nextResult after execute, the buffered call is sent and its state and
            // return value are read.
            if (resultState
                    == STATE_NONE) { //executing for the first time
                currentRequest.execute(warnings);
                resultState = currentRequest.getResultState();
                if (hasReturnValue) {
                    //clear the return value
                    parameterBlock.getOutputParameter(1).setValue(Types.INTEGER, (Object) null);
                    if (currentRequest.returnValueReceived)
                        parameterBlock.getOutputParameter(1).setValue(Types.INTEGER,
                                new Integer ( currentRequest.getReturnValue() ) );
                    parameterBlock.getOutputParameter(1).sqlType =
                            Types.INTEGER;
                }
                // DONE becomes 3 so that the next call takes the else branch, which sends a final
                // request and steps past the result sets, instead of returning 1 at once.
                if (resultState == STATE_DONE) { // then no rs or count
                    resultState = 3;
                }

                // When the call returned result sets, the request's array becomes openResultSets.
                // Otherwise, with caching on, any unread rest of the reply is read in mode 2
                // before cached statements are freed.
                if (currentRequest.resultSetCount >= 1) {

                    openResultSets = currentRequest.resultSets;
                } else {
                    // Free cached statements
                    try {
                        if (implConn.cachingEnabled) {
                            if (!currentRequest.reader.isReplyComplete()) {
                                currentRequest.replyMode = 2;
                                currentRequest.execute(warnings);
                                implConn.freeCachedStatements();
                            } else {
                                implConn.freeCachedStatements();
                            }
                        }   //endif
                    } catch (LobAccessException laex) {
                        throw session.exceptions.wrapException(laex);
                    }   //endcatch
                }
            } else { //resultState != STATE_NONE
                //see if there were sql errors
                if (resultState == 3) { // then check for any counts
                    //execute a ping to check for errors
                    currentRequest.execute(warnings);
                }   //endif
                // Steps through the call's result sets. With resultSetCount 3, index 0 moves to 1
                // and the state becomes OPEN, while at index 2 the test (3 - 1) <= 2 gives DONE. A
                // count of 0 gives DONE at once.
                if ((currentRequest.resultSetCount - 1) <= resultSetIndex)
                    /*
                     * If there are no more result sets after this ,
                     * return Done
                     */
                    resultState = STATE_DONE;
                else {
                    resultSetIndex++;
                    resultState = STATE_OPEN;
                }
            }
        } else {
            // Closes the previous result set. If none was ever taken from the request, one is
            // created over it, bound to this statement and closed, so the open cursor is closed.
            if (resultState == STATE_OPEN) {
                if (currentResultSet != null) {
                    currentResultSet.close();
                } else {
                    //first close the manually opened rs
                    currentResultSet =
                            (DB2ImplResultSet) getCurrentResultSet();
                    currentResultSet.rebind(currentRequest);
                    currentResultSet.attach(this);
                    currentResultSet.close();
                }
                currentResultSet = null;
            }

            if (!usingStaticRequest) {
                try {
                    currentRequest.execute(warnings);

                    // Handle missing update counts.
                    if ( currentRequest.getResultState() == STATE_DONE &&
                         resultState == STATE_NONE )

                    {
                        currentRequest.pendingResultSet = true;
                        currentRequest.resultState = 3;
                        return 3;
                    }

                    resultState = currentRequest.getResultState();
                } catch (SQLException ex) {
                    // Only statements with parameters, on servers with describe support, are
                    // retried, and only for the three listed error codes; anything else is
                    // rethrown.
                    if (session.supportsDescribe == true
                            && parameterBlock != null
                            && parameterBlock.getCount() > 0) {
                        switch (ex.getErrorCode()) {
                            case -301:
                            case -332:
                            case -420: {
                                currentRequest.retrying = true;
                                resultState = retryExecute();
                                break;
                            }
                            default:
                                throw ex;
                        }   //endswitch
                    } else {
                        throw ex;
                    }

                } //endcatch
            } else { //static request
                //no result set exists w the static request
                if (resultState == STATE_NONE) {
                    resultState = STATE_OPEN;
                } else {

                    //an update count was received
                    resultState = STATE_DONE;
                }
            }
        } //else
        return resultState; //return the result state
    } //nextResult()
//-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    //result methods
    //-----------------------------------------------------------------------

    /**
     * @return 1 if the current result is a metadata result set, else 0
     */
    @Override
    public int getResultType() {
        // Returns 1 only while a result set is open on a statement created for database metadata.
        if (resultState == STATE_OPEN)
            if (metaDataType != 0)
                return 1;
        return 0;
    }

    /**
     * @return the update count of the last execution
     */
    @Override
    public int getUpdateCount() throws SQLException {
        // For calls, the larger of the count kept from the prepare reply and the current count is
        // returned: saved 5 and current 0 give 5.
        if (sqlStatement.getType() == BaseSQL.TYPE_CALL
                && currentRequest.getUpdateCount() < savedRowCount)
            return savedRowCount;
        return currentRequest.getUpdateCount();
    }

    /**
     * @return an array of update counts
     */
    @Override
    public int[] getBatchUpdateCounts() throws SQLException {
        // currentRequest must be the dynamic request, as executeBatch sets it. The null counts
        // left by an empty batch come back as an empty array.
        return (((DrdaDynamicRequest) currentRequest).updateCounts == null)
                ? new int[0]
                : ((DrdaDynamicRequest) currentRequest).updateCounts;
    }
    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------
    //statement setup methods
    //-----------------------------------------------------------------------

    /**
     * close earlier results, set up the sections and check the sql text
     *
     * @return false if there is no statement to execute
     */
    private boolean prepareExecute() throws SQLException {
        // Without SQL nothing runs and false is returned. Otherwise results are closed, sections
        // are set up, the re-prepare decision is made, whitespace is stripped and the length is
        // checked.
        if (sqlStatement == null) {
            return false;
        }
        closeResults();
        if (packageSection == null) {
            initSections();
        } else if (sqlStatement.getType() != previousStatementType && previousStatementType != 0) {
            implConn.drdaSession.packageManager.pushSectionNumber(packageSection.sectionNumber, usesPackage);
            initSections();
        }
        // Runs only while no prepare is pending, so a pending prepare is never cancelled here.
        // With caching and alwaysReprepare every run re-prepares; otherwise a prepare is needed
        // only when the connection counter changed.
        if (session.reprepareOnReconnect && !needsPrepare) {
            boolean reconnected = lastConnectionCounter != implConn.connectionCounter;
            lastConnectionCounter = implConn.connectionCounter;
            if (implConn.cachingEnabled && implConn.alwaysReprepare) {
                needsPrepare = true;
            } else {
                needsPrepare = reconnected;
            }
        }
        // Stripping runs unless stripNewlines equals "false" in any letter case.
        if (!implConn.stripNewlines.equalsIgnoreCase("false")) {
            sqlText = stripComments(sqlText);
        }
        // Error 7094 carries the actual length and the limit as its two arguments.
        if (sqlLength > maxSqlLength) {
            String[] args = {Integer.toString(sqlLength), Integer.toString(maxSqlLength)};
            throw session.exceptions.createException(7094, args);
        }
        return true;
    }

    /**
     * execute the statement for every entry of the batch
     */
    @Override
    public void executeBatch() throws SQLException, BatchUpdateException {
        if (!prepareExecute()) {
            return;
        }
        // Without a batch, the count is the number of statements in the SQL text, sent without
        // parameters. A batch of exactly one entry with zero parameters is also sent without
        // parameters.
        int count;
        boolean hasParameters;
        if (batch == null) {
            count = sqlStatement.getStatementCount();
            hasParameters = false;
        } else {
            count = batch.size();
            if (count == 1 && ((BaseParameters) batch.get(0)).getCount() == 0) {
                hasParameters = false;
            } else {
                hasParameters = true;
            }
        }
        batchCounts = new int[count];
        // An empty batch sends nothing and leaves the counts null, which getBatchUpdateCounts
        // reports as an empty array.
        if (count == 0) {
            resultState = STATE_DONE;
            currentRequest = dynamicRequest;
            dynamicRequest.updateCounts = null;
            return;
        }
        usingStaticRequest = false;
        dynamicRequest.startRequest();
        currentRequest = dynamicRequest;
        dynamicRequest.batchMode = true;
        dynamicRequest.batchEnd = false;
        dynamicRequest.batchExecutedCount = 0;
        currentRequest.endOfChain = false;
        if (hasParameters) {
            // With parameters, a query is rejected with error 6090 and no counts. A call goes to
            // executeProcedureBatch with batch mode turned off again.
            if (sqlStatement.getType() == BaseSQL.TYPE_QUERY) {
                throw new BaseBatchUpdateException(exceptions.getException(6090), new int[0]);
            }
            if (sqlStatement.getType() == BaseSQL.TYPE_CALL) {
                dynamicRequest.batchMode = false;
                dynamicRequest.batchEnd = true;
                executeProcedureBatch();
                return;
            }
            int sequence = 1;
            dynamicRequest.arrayBatch = false;
            dynamicRequest.chainedBatch = false;
            // When the server supports parameter arrays, the request's preference picks between
            // chaining one execute per entry and sending the whole batch as one array execute.
            if (session.supportsParameterArrays && batch != null && batch.size() > 0) {
                if (currentRequest.chainingPreferred) {
                    dynamicRequest.chainedBatch = true;
                } else {
                    dynamicRequest.arrayBatch = true;
                }
            }
            // Saved descriptors are applied with no server trip when no prepare is pending and
            // either the first entry has no parameters or deferred parameters exist. Otherwise
            // prepareParameters describes the statement, preparing it if needed, and the request's
            // chaining preference is checked again.
            if (dynamicRequest.arrayBatch) {
                parameterBlock = (BaseParameters) batch.get(0);
                if (!needsPrepare && (parameterBlock == null || parameterBlock.getCount() <= 0
                        || currentRequest.deferredParameters != null && currentRequest.deferredParameters.size() != 0)) {
                    if (paramDescriptors != null) {
                        for (int i = 0; i < parameterBlock.getCount(); i++) {
                            parameterBlock.setDescriptor(i, paramDescriptors[i]);
                        }
                    }
                } else {
                    prepareParameters(parameterBlock);
                    needsPrepare = false;
                    dynamicRequest.batchMode = true;
                    if (currentRequest.chainingPreferred) {
                        dynamicRequest.arrayBatch = false;
                        dynamicRequest.batchEnd = false;
                        dynamicRequest.chainedBatch = true;
                    } else {
                        dynamicRequest.arrayBatch = true;
                    }
                }
                // The whole batch goes as one execute built from entry 0's parameters together
                // with the batch list.
                if (dynamicRequest.arrayBatch) {
                    dynamicRequest.endOfChain = true;
                    dynamicRequest.setParameters((BaseParameters) batch.get(0));
                    dynamicRequest.batchEnd = true;
                    dynamicRequest.buildExecute(1, true, batch);
                }
            }
            if (!dynamicRequest.arrayBatch) {
                // A prepare takes the first command number, so sequence becomes 2. With three
                // entries the executes are numbered 2, 3 and 4 after a prepare, and 1, 2 and 3
                // without one.
                if (needsPrepare) {
                    dynamicRequest.buildPrepare(sqlText, false, false, false, false);
                    dynamicRequest.batchPrepared = true;
                    needsPrepare = false;
                    sequence++;
                }
                // For z/OS servers above version 8 with more than one entry and no chaining chosen
                // yet, the first entry is described once, its descriptors are stored, and the
                // batch switches to chained mode. paramDescriptors is reallocated only when
                // descriptorsReady is false.
                if (!dynamicRequest.chainedBatch && batch.size() > 1 && session.serverType == DrdaConnection.SERVER_ZOS
                        && session.serverVersion > 8) {
                    // describe the input once before chaining the entries
                    BaseParameters first = (BaseParameters) batch.get(0);
                    dynamicRequest.setParameters(first);
                    if (!descriptorsReady) {
                        paramDescriptors = new BaseParameterDescriptor[first.getCount()];
                    }
                    for (int i = 0; i < first.getCount(); i++) {
                        first.setDescriptor(i, new BaseParameterDescriptor());
                    }
                    dynamicRequest.buildDescribeInput((short) 2);
                    dynamicRequest.buildRequest();
                    dynamicRequest.replyMode = 4;
                    dynamicRequest.execute(warnings);
                    for (int i = 0; i < first.getCount(); i++) {
                        paramDescriptors[i] = first.getDescriptor(i);
                    }
                    descriptorsReady = true;
                    dynamicRequest.batchPrepared = false;
                    dynamicRequest.batchMode = true;
                    dynamicRequest.batchEnd = false;
                    dynamicRequest.chainedBatch = true;
                }
                // Only the last entry sets endOfChain and batchEnd, so all entries are sent as one
                // chain.
                for (int i = 0; i < count; i++) {
                    if (i == count - 1) {
                        dynamicRequest.endOfChain = true;
                        dynamicRequest.batchEnd = true;
                    }
                    dynamicRequest.setParameters((BaseParameters) batch.get(i));
                    dynamicRequest.buildExecute(i + sequence, false, batch);
                }
            }
        } else {
            // Each statement of the SQL text goes as an execute-immediate. These are checked
            // against the fixed length 32765 whatever the protocol level.
            for (int i = 0; i < count; i++) {
                if (i == count - 1) {
                    currentRequest.endOfChain = true;
                    dynamicRequest.batchEnd = true;
                }
                sqlStatement.nextStatement();
                String sql = sqlStatement.getSql();
                if (!implConn.stripNewlines.equalsIgnoreCase("false")) {
                    sql = stripComments(sql);
                }
                if (sql.length() > 32765) {
                    String[] args = {Integer.toString(sql.length()), Integer.toString(32765)};
                    throw session.exceptions.createException(7094, args);
                }
                dynamicRequest.buildExecuteImmediate(sql, i);
            }
        }
        dynamicRequest.buildRequest();
        dynamicRequest.replyMode = 0;
        // batchCounts and the request's updateCounts become the same array.
        dynamicRequest.updateCounts = batchCounts;
        executed = true;
        try {
            dynamicRequest.execute(warnings);
        } catch (SQLException ex) {
            // Error -301 is retried when the connection allows batch retries or canRetryBatch()
            // agrees, and -181 only when canRetryBatch() agrees. A batch that was retried returns
            // without throwing.
            int errorCode = ex.getErrorCode();
            if (errorCode == -301 && (implConn.retryBatch || canRetryBatch())) {
                dynamicRequest.retrying = true;
                retryBatchExecute();
                return;
            }
            if (errorCode == -181 && canRetryBatch()) {
                currentRequest.retrying = true;
                retryBatchExecute();
                return;
            }
            // only report the counts of the executed entries
            if (dynamicRequest.updateCounts.length > dynamicRequest.batchExecutedCount) {
                int[] counts = new int[dynamicRequest.batchExecutedCount];
                for (int i = 0; i < dynamicRequest.batchExecutedCount; i++) {
                    counts[i] = dynamicRequest.updateCounts[i];
                }
                dynamicRequest.updateCounts = counts;
            }
            throw new BaseBatchUpdateException(ex, dynamicRequest.updateCounts);
        } finally {
            // The finally block runs on success, on retry and on error. It applies the same
            // re-prepare rule as prepareExecute, turns batch mode off, sets state 3 and clears
            // descriptorsReady.
            if (session.reprepareOnReconnect && !needsPrepare) {
                boolean reconnected = lastConnectionCounter != implConn.connectionCounter;
                lastConnectionCounter = implConn.connectionCounter;
                if (implConn.cachingEnabled && implConn.alwaysReprepare) {
                    needsPrepare = true;
                } else {
                    needsPrepare = reconnected;
                }
            }
            dynamicRequest.batchMode = false;
            dynamicRequest.batchEnd = true;
            resultState = 3;
            descriptorsReady = false;
        }
    }

    /**
     * cleans up the associated rs's returning to initial execution state
     */
    public void closeResults()
            throws SQLException {
        // Only one branch runs. It closes the current set, or every package set, or, when an
        // unread result is open on a cursor outside a package, a set created over the request only
        // to be closed.
        if (currentResultSet != null) { //close out the current rs
            currentResultSet.close();
            currentResultSet = null;
        } else if (openResultSets != null) { //close the package rs's
            for (int i = 0; i < currentRequest.resultSetCount; i++) {
                if (openResultSets[i] != null) {
                    openResultSets[i].close();
                }
            }
            openResultSets = null;
            resultSetIndex = 0;
        } else if (resultState == STATE_OPEN && currentRequest.packageCursor == null) {
            //not executed as package
            currentResultSet =
                    (DB2ImplResultSet) getCurrentResultSet();
            if (currentResultSet != null) { //close it
                currentResultSet.rebind(currentRequest);
                currentResultSet.attach(this);
                currentResultSet.close();
                currentResultSet = null;
            }
        }
        resultSetIndex = 0;
    } //closeResults

    /**
     * frees any resources held by the statement
     */
    @Override
    public void close()
            throws SQLException {

        // Remove it from the open statement list
        if (implConn.statements != null) {
            if (!implConn.statements.isEmpty()) {
                implConn.statements.remove(this);
            }
        }

        try {
            if (currentResultSet != null) {
                try {
                    currentResultSet.close();
                } catch (Exception e) {
                } // Cleanup should not hold up the close

                // The result set's core reply is cleared even when closing the set failed.
                if (currentResultSet.core != null)
                    currentResultSet.core.clearReply();
                currentResultSet = null;
            } else if (openResultSets != null) {
                for (int i = 0;
                     i < currentRequest.resultSetCount;
                     i++) {
                    if (openResultSets[i] != null) {
                        openResultSets[i].close();
                    }
                }
                openResultSets = null;
                resultSetIndex = 0;
            } else if (resultState == STATE_OPEN) {
                //not executed as package
                currentResultSet =
                        (DB2ImplResultSet) getCurrentResultSet();
                currentResultSet.rebind(currentRequest);
                currentResultSet.attach(this);
                currentResultSet.close();
                currentResultSet = null;
            }
        } catch (Exception eh) {
        } // Cleanup should not hold up close
        // Each section number is handed back with a flag that is true only for package use without
        // dynamic procedure calls, then set to 0. After initSections both requests and this
        // statement share one section object, so zeroing it here is seen by the later checks too.
        if ((staticRequest != null) &&
                (staticRequest.packageSection != null )) {
            implConn.drdaSession.
                    packageManager.pushSectionNumber(staticRequest.packageSection.
                                    sectionNumber,
                            (usesPackage && !session.dynamicProcedureCalls));
            staticRequest.packageSection.sectionNumber =
                    0;
        }
        if ((dynamicRequest != null) &&

                (dynamicRequest.packageSection != null )) {

            implConn.drdaSession.
                    packageManager.pushSectionNumber(dynamicRequest.packageSection.
                                    sectionNumber,
                            (usesPackage && !session.dynamicProcedureCalls));
            dynamicRequest.packageSection.sectionNumber =
                    0;
        }
        // With caching and alwaysReprepare on and the statement executed, calls free cached
        // statements. Queries free them too, unless a single cursor is reused and at most one
        // package result set exists.
        if (implConn.cachingEnabled && implConn.alwaysReprepare  &&
                executed) {
            //clean up identity caching
            if (sqlStatement != null) {
                if (sqlStatement.getType() == BaseSQL.TYPE_CALL) {
                    implConn.freeCachedStatements();
                } else if (sqlStatement.getType() == BaseSQL.TYPE_QUERY &&
                        (!implConn.reuseSingleCursor ||
                                (openResultSets != null
                                        && openResultSets.
                                        length > 1))) {
                    implConn.freeCachedStatements();
                }
                if (executed) {
                    implConn.
                            drdaSession.
                            packageManager.pushSectionNumber(
                            packageSection.
                                    sectionNumber,
                            (usesPackage && !session.dynamicProcedureCalls));
                    packageSection.
                            sectionNumber = 0;
                }
            } //if sqlStatement != null
            else {
                implConn.
                        drdaSession.
                        packageManager.pushSectionNumber(packageSection.
                                        sectionNumber,
                                (usesPackage && !session.dynamicProcedureCalls));
                packageSection.sectionNumber = 0;
            }
        }
        else if (packageSection != null) {
            implConn.
                    drdaSession.
                    packageManager.pushSectionNumber(packageSection.
                                    sectionNumber,
                            (usesPackage && !session.dynamicProcedureCalls));
            packageSection.sectionNumber = 0;
        }
        if (currentRequest != null) {
            currentRequest.releaseCursor();
        }

        try {
            if (reader != null) {
                // The reader goes back to the session that supplied it; setConnection acquires a
                // new one when the statement is attached again.
                session.releaseReader(reader);
                reader = null;
            }
        } catch (Exception eh) {
        } // Cleanup should not hold up the close
        reset();
    }

    /**
     * restores the statement to before execution
     */
    @Override
    public void reset()
            throws SQLException {
        // Clears result and describe state, then clears the dynamic request and the writer; a
        // LobAccessException from either is wrapped as an SQLException.
        resultState = STATE_NONE;
        resultSetIndex = 0;
        columnsDescribed = false;
        descriptorsReady = false;
        try {
            dynamicRequest.clearState();
            writer.clear();
        } catch (LobAccessException ex) {
            throw exceptions.wrapException(ex);
        }
        super.reset();
    } //reset

    /**
     * Return the FETCH FIRST clause for servers that need one
     *
     * @throws SQLException
     */
    public String getFetchFirstClause() throws SQLException {
        // Only z/OS servers get the clause; every other server type gets null.
        if (session.serverType == DrdaConnection.SERVER_ZOS) {
            return " FETCH FIRST 1 ROW ONLY";
        } else
            return null;
    }

    /**
     * replace tabs and line breaks outside string literals and "--" comments
     * with spaces
     *
     * @param stmt the sql to modify
     * @return the modified sql
     */
    private String stripComments(String stmt)
            throws SQLException {
        // Replaces tabs, line feeds and carriage returns with spaces, except inside quoted
        // literals and "--" comments, and removes nothing. States: 0 plain text, 1 after one '-',
        // 2 inside a comment, 3 inside a literal. For example, "a\t'x\ty'\n" becomes "a 'x\ty' ",
        // with the tab in the literal kept.
        int len = stmt.length();
        int state = 0;
        StringBuilder sql = new StringBuilder(stmt);
        for (int i = 0; i < len; i++) {
            char ch = sql.charAt(i);
            switch (state) {
                case 0: // plain text
                    switch (ch) {
                        case '\t':
                            sql.setCharAt(i, ' ');
                            continue;
                        case '\n':
                            sql.setCharAt(i, ' ');
                            state = 0;
                            continue;
                        case '\r':
                            sql.setCharAt(i, ' ');
                            state = 0;
                            continue;
                        case '\'':
                            state = 3;
                            continue;
                        case '-':
                            state = 1;
                            continue;
                        default:
                            state = 0;
                            continue;
                    }
                case 1: // after a single '-'
                    switch (ch) {
                        case '\t':
                            sql.setCharAt(i, ' ');
                            continue;
                        case '\n':
                            sql.setCharAt(i, ' ');
                            state = 0;
                            continue;
                        case '\r':
                            sql.setCharAt(i, ' ');
                            state = 0;
                            continue;
                        case '-':
                            // Start of comment done
                            state = 2;
                            continue;
                        default:
                            state = 0;
                            continue;
                    }
                // The line break that ends a comment is kept, so the comment still stops there
                // once the other breaks have become spaces.
                case 2: // inside a comment, up to the end of the line
                    if (ch != '\n' && ch != '\r') {
                        state = 2;
                        break;
                    }
                    state = 0;
                    break;
                // Literal text is never changed; a doubled quote leaves state 3 and enters it
                // again at once, so it needs no special case.
                case 3: // inside a string literal
                    if (ch == '\'') {
                        state = 0;
                        break;
                    }
                    state = 3;
                    break;
                default:
                    break;
            }
        }
        return sql.toString();
    }

    /**
     * attach the statement to a connection and recreate its requests
     *
     * @param liveConn the connection
     */
    @Override
    public void setConnection(BaseImplConnection liveConn) {
        // Holdability 1 makes new requests closable, but an existing dynamic request's setting
        // wins. All requests are nulled, so initRequests builds new ones with a reader from the
        // session and the connection's channel as writer.
        this.baseConnection = liveConn;
        implConn = (DB2ImplConnection) baseConnection;
        session = ((DB2ImplConnection) baseConnection).drdaSession;
        boolean isClosable =
                (implConn.getDefaultHoldability() == 1) ? true : false;
        if (dynamicRequest != null)
            isClosable = dynamicRequest.closable;
        currentRequest = null;
        dynamicRequest = null;
        staticRequest = null;
        initRequests(session.acquireReader(), implConn.drdaChannel, isClosable);
        if (session.protocolLevel >= 7)
            maxSqlLength = 2097152;
        else
            maxSqlLength = 32765;
    }

    /**
     * Allocates the statement's section and gives both requests the same section object. The
     * dynamic request also gets a separate release section, with op type 1, from the alternate
     * package name.
     */
    private void initSections() throws SQLException {
        sectionsPrepared = true;
        int opType = 0;

        // The package name depends on whether the result set holdability is 1 and on whether this
        // is a call on a server without dynamic procedure calls.
        boolean withResult = getResultSetHoldability() == 1;
        if (sqlStatement.getType() == BaseSQL.TYPE_CALL
                && !session.dynamicProcedureCalls) {
            //get a static sections
            usesPackage = true;
            packageName = session.packageManager.selectPackageName(true,
                    withResult);
            // For a call batch, op type 2 is used when the first entry has parameters beyond the
            // return slot and 1 otherwise. With a return value and a count of 1 the op type is 1.
            // Statements that are not calls keep op type 0.
            if (batch != null) {
                if ((hasReturnValue && ((BaseParameters)batch.get(0)).getCount() > 1) ||
                        (!hasReturnValue && ((BaseParameters)batch.get(0)).getCount() > 0))
                    opType = 2;
                else
                    opType = 1;
            }
        }

        else
            packageName = session.packageManager.selectPackageName(false, withResult);
        packageSection = new DrdaPackageSection(implConn.databaseName,
                implConn.collectionId,
                packageName, opType, null);
        //set all the sections
        staticRequest.packageSection =
                packageSection;
        dynamicRequest.packageSection =
                packageSection;

        dynamicRequest.releaseSection =
                new DrdaPackageSection(implConn.databaseName,
                        implConn.collectionId,
                        session.packageManager.selectPackageNameAlt(false, withResult),
                        1,
                        null);

    }   //initSections()

    /**
     * set a new sql statement and reset the execution state
     *
     * @param newStatement the sql statement
     */

    @Override
    protected void setStatement(BaseSQL newStatement) throws SQLException {
        //remember the type of the previous statement
        if (sqlStatement != null)
            previousStatementType = sqlStatement.getType();
        // The old type is recorded before the new statement replaces it, so prepareExecute can see
        // the change. All prepare and describe state then starts over.
        sqlStatement = newStatement;
        //set up for execution later
        sqlText = newStatement.getSql();
        sqlLength = sqlText.length();
        needsPrepare = true;
        firstRun = true;
        sectionsPrepared = false;
        descriptorsReady = false;
        paramDescriptors = null;
        executed = false;
        staticRequest.newStatement = true;
    }

    /**
     * Cancel running transaction.
     *
     * @throws SQLException
     */
    @Override
    public void cancel() throws SQLException {
        // Each cancel builds its own request through prepareCancel. After sending, the request's
        // session is closed and dropped, so the next cancel starts from scratch.
        implConn.prepareCancel(); // Prepare for request
        implConn.cancelRequest.
                buildCancel(implConn.cancelTarget);
        implConn.cancelRequest.
                buildRequest();
        // Send request to host
        implConn.cancelRequest.execute(warnings);
        implConn.cancelRequest.session.close(); // Close alternate connection session
        implConn.cancelRequest.session = null;
        implConn.cancelRequest = null;
    } // cancel()

    /**
     * execute a stored procedure once for every entry of the batch
     */
    public void executeProcedureBatch()
            throws SQLException, BatchUpdateException {
        // Each entry is built and sent as its own request. A result set from any entry raises
        // error 6053 with no counts, and every entry that succeeds is counted as SUCCESS_NO_INFO.
        int count = batch.size();
        usesPackage = true;
        usingStaticRequest = false;
        batchCounts = new int[count];
        for (int i = 0; i < count; i++) {
            // Loads entry i into parameterBlock; when the call is not described yet, it is
            // described from metadata before the parameters are shifted.
            loadBatchEntry(i);
            //describe the statement if necessary
            if (!columnsDescribed && parameterBlock != null)
                describeProcedureParams(parameterBlock);
            //if a return value is expected, shift the parameters
            BaseParameters parameterList =
                    shiftParametersForReturn(parameterBlock);
            dynamicRequest.startRequest();
            dynamicRequest.setParameters(parameterList);
            dynamicRequest.procedureCall = true;
            dynamicRequest.procedureName = procedureName;
            currentRequest = dynamicRequest;
            if (session.dynamicProcedureCalls) {
                if (needsPrepare) {
                    dynamicRequest.buildPrepare(sqlText, false, false, false, false);
                    needsPrepare = false;
                    dynamicRequest.buildExecute(2, false, batch);
                } else { //parameterBlock is still o.k. too
                    dynamicRequest.buildExecute(1, false, batch);
                }
            } else {
                dynamicRequest.buildExecute(1, false, batch);
            }
            dynamicRequest.replyMode = 0;
            dynamicRequest.buildRequest();
            executed = true;
            firstRun = false;
            dynamicRequest.execute(warnings);
            resultState = dynamicRequest.getResultState();
            // The return value is written into output parameter 1 of parameterBlock after each
            // entry, so later entries overwrite it.
            if (hasReturnValue) {
                //get the return code and put it in the block
                parameterBlock.getOutputParameter(1).setValue(Types.INTEGER,
                        (Object) null);
                parameterBlock.getOutputParameter(1).setValue(Types.INTEGER,
                        new Integer (
                                currentRequest.getReturnValue()) );
                parameterBlock.getOutputParameter(1).sqlType =
                        Types.INTEGER;
            }
            if (resultState
                    == STATE_DONE) {
                resultState = 3;
            } else if (resultState == STATE_OPEN
                    || currentRequest.resultSetCount > 0) {
                //a result set in a batch is an error
                throw new BaseBatchUpdateException(
                        exceptions.getException(6053), new int[0]
                );
            }
            batchCounts[i] = Statement.SUCCESS_NO_INFO;
        }
        dynamicRequest.updateCounts = batchCounts;
    }

    /**
     * build the request that executes the statement
     */
    @Override
    public void execute() throws SQLException {
        // Builds commands into the chosen request. Only type 1 on its first run sends at once;
        // everything else is sent later by nextResult or getCurrentResultSet. resultState is reset
        // to NONE at the end for that first read.
        if (!prepareExecute()) {
            return;
        }
        loadBatchEntry(0);
        switch (sqlStatement.getType()) {
            case 1:
                staticRequest.startRequest();
                staticRequest.setParameters(parameterBlock);
                currentRequest = staticRequest;
                if (needsPrepare) {
                    // A re-prepare after the first run, with columns already known, leaves out the
                    // describe flag. Otherwise the cursor is released and the prepare includes a
                    // describe, read in reply mode 3.
                    if (!firstRun && currentRequest.columns != null) {
                        staticRequest.buildPrepare(sqlText, false, false, true,
                                concurrency == ResultSet.CONCUR_READ_ONLY);
                    } else {
                        staticRequest.releaseCursor();
                        staticRequest.buildPrepare(sqlText, true, false, true,
                                concurrency == ResultSet.CONCUR_READ_ONLY);
                        staticRequest.replyMode = 3;
                    }
                    staticRequest.buildOpen(warnings, false, (short) 2);
                } else {
                    staticRequest.buildOpen(warnings, false, (short) 1);
                }
                staticRequest.buildRequest();
                // On the first run the prepare and open are sent at once; later runs leave the
                // open buffered.
                if (firstRun) {
                    staticRequest.execute(warnings);
                    firstRun = false;
                }
                staticRequest.replyMode = 1;
                needsPrepare = false;
                usingStaticRequest = true;
                break;
            case 2:
                // On z/OS, type 2 text gets addToCreateTable appended before it falls into the
                // default path.
                if (session.serverType == DrdaConnection.SERVER_ZOS && addToCreateTable != null) {
                    sqlText = sqlText + " " + addToCreateTable;
                }
                // falls through
            default:
                usingStaticRequest = false;
                dynamicRequest.startRequest();
                dynamicRequest.setParameters(parameterBlock);
                currentRequest = dynamicRequest;
                // Under releaseIdentityStatements with autocommit on, the chain is kept open after
                // this request.
                if (session.releaseIdentityStatements && autoCommit) {
                    dynamicRequest.endOfChain = false;
                }
                // Without parameters, except in server mode 6, the text goes as an
                // execute-immediate, or as an execute-set for SET statements marked
                // isSetStatement. The section number goes back at once and sectionsPrepared is
                // cleared.
                if (parameterBlock == null && session.serverMode != 6) {
                    if (sqlStatement.getVerb().equalsIgnoreCase("SET") && isSetStatement) {
                        dynamicRequest.buildExecuteSet(sqlText, 0);
                    } else {
                        dynamicRequest.buildExecuteImmediate(sqlText, 0);
                    }
                    dynamicRequest.buildRequest();
                    dynamicRequest.replyMode = 0;
                    session.packageManager.pushSectionNumber(packageSection.sectionNumber,
                            usesPackage && !session.dynamicProcedureCalls);
                    packageSection.sectionNumber = 0;
                    if (packageSection != null) {
                        packageSection.sectionNumber = 0;
                    }
                    sectionsPrepared = false;
                } else {
                    // A pending prepare goes in front of execute number 2; otherwise execute
                    // number 1 is built alone.
                    if (needsPrepare) {
                        dynamicRequest.buildPrepare(sqlText, false, false, false, false);
                        dynamicRequest.buildExecute(2, false, batch);
                    } else {
                        dynamicRequest.buildExecute(1, false, batch);
                    }
                    dynamicRequest.buildRequest();
                    needsPrepare = false;
                    dynamicRequest.replyMode = 0;
                }
                break;
            case 3:
                {
                    // This branch runs the call on the dynamic request. It describes parameters if
                    // needed, shifts them for a return value and builds the execute; with dynamic
                    // procedure calls off, no prepare is ever built.
                    usesPackage = true;
                    usingStaticRequest = false;
                    currentRequest = dynamicRequest;
                    currentRequest.returnValueReceived = false;
                    if (!columnsDescribed && parameterBlock != null) {
                        prepareParameters(parameterBlock);
                    }
                    BaseParameters parameterList = shiftParametersForReturn(parameterBlock);
                    dynamicRequest.startRequest();
                    dynamicRequest.setParameters(parameterList);
                    dynamicRequest.procedureCall = true;
                    dynamicRequest.procedureName = procedureName;
                    if (session.dynamicProcedureCalls) {
                        if (needsPrepare) {
                            dynamicRequest.buildPrepare(sqlText, false, false, false, false);
                            dynamicRequest.buildExecute(2, false, batch);
                        } else {
                            dynamicRequest.buildExecute(1, false, batch);
                        }
                    } else {
                        dynamicRequest.buildExecute(1, false, batch);
                    }
                    dynamicRequest.replyMode = 0;
                    dynamicRequest.buildRequest();
                    needsPrepare = false;
                    firstRun = false;
                    break;
                }
        }
        // Same re-prepare rule as prepareExecute, applied after building so that the next run
        // prepares again when the connection was reopened.
        if (session.reprepareOnReconnect && !needsPrepare) {
            boolean reconnected = lastConnectionCounter != implConn.connectionCounter;
            lastConnectionCounter = implConn.connectionCounter;
            if (implConn.cachingEnabled && implConn.alwaysReprepare) {
                needsPrepare = true;
            } else {
                needsPrepare = reconnected;
            }
        }
        executed = true;
        resultState = STATE_NONE;
    }

    /**
     * describe the parameters of a stored procedure from the database metadata
     *
     * @param parameters the parameter block to fill in
     */
    public void describeProcedureParams(BaseParameters parameters) throws SQLException {
        // Splits the procedure name by dots. "P" has no qualifier, "S.P" gives collection S, and
        // "DB.S.P" also replaces the database name. On iSeries an unqualified name takes the
        // connection's collection, which is also stored back into procedureName.
        columnsDescribed = true;
        String databaseName = implConn.databaseName;
        int indexOf = this.procedureName.indexOf(".");
        String collectionId;
        String procedure;
        if (indexOf == -1) {
            if (session.serverType == DrdaConnection.SERVER_ISERIES) {
                collectionId = implConn.collectionId;
                procedure = this.procedureName;
                this.procedureName = implConn.collectionId + "." + this.procedureName;
            } else {
                procedure = this.procedureName;
                // On other servers an unqualified name is searched in every collection ("%") when
                // a function path is set, and in alternateID otherwise.
                if (implConn.currentFunctionPath != null && implConn.currentFunctionPath.length() != 0) {
                    collectionId = "%";
                } else {
                    collectionId = implConn.alternateID;
                }
            }
        } else {
            int secondIndex = this.procedureName.indexOf(".", indexOf + 1);
            if (secondIndex == -1) {
                collectionId = this.procedureName.substring(0, indexOf);
                procedure = this.procedureName.substring(indexOf + 1);
            } else {
                databaseName = this.procedureName.substring(0, indexOf);
                collectionId = this.procedureName.substring(indexOf + 1, secondIndex);
                procedure = this.procedureName.substring(secondIndex + 1);
            }
        }
        ResultSet procedureColumns = implConn.connection.getMetaData()
                .getProcedureColumns(databaseName.toUpperCase(), collectionId.toUpperCase(),
                        procedure.toUpperCase(), "%");
        int count = parameters.getCount();
        // With a return value, one fewer row is read and slot 0 gets a return descriptor at the
        // type's maximum precision.
        if (hasReturnValue) {
            count--;
            DataType type = session.getDataType(3);
            BaseParameterDescriptor retDesc = new BaseParameterDescriptor();
            retDesc.mode = 4;
            retDesc.typeName = type.typeName;
            retDesc.precision = type.maxPrecision;
            retDesc.nullable = 1;
            retDesc.sqlType = type.getSqlType(retDesc);
            retDesc.length = type.getLength(retDesc);
            parameters.setDescriptor(0, retDesc);
        }
        // Reads one metadata row per parameter in result order and ignores extra rows. Too few
        // rows raise -10013 with the procedure name when there are none at all, and 7075
        // otherwise.
        for (int i = 0; i < count; i++) {
            if (!procedureColumns.next()) {
                if (i == 0) {
                    String[] args = {this.procedureName};
                    throw exceptions.createSQLException(-10013, args, "HY000", -10013);
                }
                throw exceptions.getException(7075);
            }
            BaseParameterDescriptor desc = new BaseParameterDescriptor();
            desc.defaulted = false;
            // JDBC COLUMN_TYPE values for in, in-out and out map to modes 1, 2 and 4; any other
            // value, such as result or return columns, becomes mode 0.
            switch (procedureColumns.getInt(5)) {
                case 1:
                    desc.mode = 1;
                    break;
                case 2:
                    desc.mode = 2;
                    break;
                case 4:
                    desc.mode = 4;
                    break;
                default:
                    desc.mode = 0;
                    break;
            }
            // Columns 7, 8, 10 and 12 are the JDBC TYPE_NAME, PRECISION, SCALE and NULLABLE
            // fields; a type name is mapped to the session's type code.
            String typeName = procedureColumns.getString(7).trim();
            desc.codePage = -1;
            desc.precision = procedureColumns.getInt(8);
            desc.scale = procedureColumns.getInt(10);
            if (procedureColumns.getInt(12) == 1) {
                desc.nullable = 1;
            } else {
                desc.nullable = 0;
            }
            DataType type = session.getDataType(session.typeNames.getTypeCode(typeName));
            desc.typeName = type.typeName;
            desc.sqlType = type.getSqlType(desc);
            desc.length = type.getLength(desc);
            if (hasReturnValue) {
                parameters.setDescriptor(i + 1, desc);
            } else {
                parameters.setDescriptor(i, desc);
            }
        }
        // give input values without an output part the described type
        for (int i = 0; i < count; i++) {
            int index = i + 1;
            if (hasReturnValue) {
                index++;
            }
            BaseParameterDescriptor desc = parameters.getDescriptor(index - 1);
            if (parameters.getParameter(index, BaseParameters.SLOT_OUT) == null) {
                BaseParameter value = parameters.getParameter(index, BaseParameters.SLOT_IN);
                if (value != null && value.sqlType != Types.BINARY && value.sqlType != Types.VARBINARY && value.sqlType != Types.LONGVARBINARY) {
                    value.sqlType = desc.sqlType;
                    value.scale = desc.scale;
                }
            }
        }
        procedureColumns.close();
    }

    /**
     * load the parameterBlock with the unloaded batch entry
     */
    private final void loadBatchEntry(int i)
            throws SQLException {
        // Entries without parameters leave parameterBlock as it is. When the current block is
        // already described, its descriptors are copied onto the new entry, so no new describe is
        // needed.
        if (batch != null) {
            if (((BaseParameters) batch.get(i)).getCount()
                    > 0) { //if it has parameters
                if (parameterBlock != null
                        && (columnsDescribed
                        || descriptorsReady)) {
                    //then add the parameter block
                    BaseParameters newPb =
                            (BaseParameters) batch.get(i);
                    for (int p = 0; p < newPb.getCount(); p++) {
                        newPb.setDescriptor(p, parameterBlock.getDescriptor(p));
                    }
                    parameterBlock = newPb;
                } else {
                    parameterBlock = (BaseParameters) batch.get(i);
                }

            }
        }

    }

    /**
     * shift parameters over to handle return value
     */
    private BaseParameters shiftParametersForReturn(BaseParameters pb)
            throws SQLException {
        // With a return value, sqlText is switched to alternateSql and a block one smaller is
        // built. Descriptor i+1 moves to slot i, and the value at position i+2 of parameterBlock
        // moves to position i+1. With three parameters, old 2 becomes new 1 and old 3 becomes new
        // 2.
        BaseParameters newBlock = null;

        if (hasReturnValue) {
            //shift all the parameters over 1 and add a return type
            sqlText = alternateSql;
            int size = pb.getCount() - 1;
            newBlock =
                    new BaseParameters(pb.getCount() - 1,
                            exceptions,
                            implConn.connection);
            for (int i = 0; i < size; i++) {
                BaseParameterDescriptor curDesc =
                        pb.getDescriptor(i + 1);
                newBlock.setDescriptor(i, curDesc);
                // The mode picks the slot copied across: mode 1 uses slot 1, mode 2 slot 4 and
                // mode 4 slot 2; any other mode leaves the position without a value.
                switch (curDesc.mode) {
                    case 1:
                        newBlock.setParameter(i + 1,
                                1,
                                parameterBlock.getParameter(i + 2,
                                        1));
                        break;
                    case 2:
                        newBlock.setParameter(i + 1,
                                4,
                                parameterBlock.getParameter(i + 2,
                                        4));
                        break;
                    case 4:
                        newBlock.setParameter(i + 1,
                                2,
                                parameterBlock.getParameter(i + 2,
                                        2));
                        break;
                    default:
                        break;
                }
            } //for
        } else {
            newBlock = pb;
        }
        return newBlock;
    }

    /**
     * free the lobs of the current parameter block
     */
    private final void releaseLobs() throws SQLException {
        // Positions are 1-based; only non-null input values holding a DataLob are freed.
        for (int i = 0; i < parameterBlock.getCount(); i++) {
            BaseParameter value = parameterBlock.getParameter(i + 1, BaseParameters.SLOT_IN);
            if (value != null && !value.isNull() && value.getValue() instanceof DataLob) {
                ((DataLob) value.getValue()).free();
            }
        }
    }

    @Override
    public void reuseResultSet(BaseImplResultSet resultSet) throws SQLException {
        // The set is reset and becomes current, so the next close or nextResult sees it.
        DB2ImplResultSet set = (DB2ImplResultSet) resultSet;
        set.reset();
        currentResultSet = set;
    }

    @Override
    public BaseImplResultSet[] getReturnedResultSets() {
        return currentRequest.returnedResultSets;
    }

    /**
     * @return the indexes of the cursor parameters, followed by -1 entries
     */
    @Override
    public int[] getCursorParameterIndexes() {
        // The result has one entry per descriptor, with the 0-based cursor positions packed at the
        // front and -1 after them. Types [a, -100008, b, -100008] give {1, 3, -1, -1}. A position
        // is written at count ≤ i, so later -1 writes never overwrite it.
        int[] indexes = new int[parameterBlock.descriptors.length];
        int count = 0;
        for (int i = 0; i < parameterBlock.descriptors.length; i++) {
            indexes[i] = -1;
            if (parameterBlock.descriptors[i] != null && parameterBlock.descriptors[i].sqlType == -100008) {
                indexes[count] = i;
                count++;
            }
        }
        return indexes;
    }

    /**
     * @return the number of cursor parameters
     */
    public int getCursorParameterCount() {
        // Counts the same descriptors that getCursorParameterIndexes lists; a null parameter block
        // gives 0.
        int count = 0;
        if (parameterBlock != null) {
            for (int i = 0; i < parameterBlock.descriptors.length; i++) {
                if (parameterBlock.descriptors[i] != null && parameterBlock.descriptors[i].sqlType == -100008) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * describe the columns of a result set returned by the statement
     *
     * @param index the index of the result set
     */
    @Override
    public BaseColumnList getResultSetColumns(int index) throws SQLException {
        // Copies each returned column into a new DB2Column: the mapper sets type fields, and names
        // and flags are copied across. Type codes 30 and 31 are always marked searchable 1. The
        // local implConn is taken from the session, not from the field.
        DrdaColumn[] columns = currentRequest.returnedResultSets[index].core.columns;
        BaseColumnList columnList = new BaseColumnList();
        int length = columns.length;
        DB2ImplConnection implConn = session.implConn;
        for (int i = 0; i < length; i++) {
            DB2Column column = new DB2Column();
            DrdaColumn source = columns[i];
            DrdaColumnMapper.mapColumn(column, source, implConn.xmlDescribeType, implConn.timestampScaleGT9Behavior);
            column.displaySize = source.displaySize;
            column.caseSensitive = source.dataType.caseSensitive;
            column.autoIncrement = source.autoIncrement;
            column.currency = source.dataType.currency ? 1 : 0;
            column.signed = source.dataType.signed;
            column.name = source.name;
            column.label = source.label;
            column.catalogName = source.catalogName;
            column.baseColumnName = source.baseColumnName;
            column.tableName = source.tableName;
            column.schemaName = source.schemaName;
            column.typeName = source.dataType.typeName;
            if (source.dataType.typeCode != 30 && source.dataType.typeCode != 31) {
                column.searchable = source.dataType.searchable;
            } else {
                column.searchable = 1;
            }
            if (currentRequest.reader.protocolLevel < 7 && session.readOnlyColumns) {
                column.readOnly = true;
            }
            columnList.add(column);
        }
        return columnList;
    }
}
