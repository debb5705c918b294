/*
 * Keeps the per-connection state of a SQL engine that runs over adapter connections: transaction
 * and isolation flags, read-only settings, savepoints, current schema, warnings and cached clock
 * values. Requests arrive as QueryResult messages through execute. An unfinished asynchronous
 * fetch is served from the session's AsyncResultQueue on the shared thread pool; other requests go
 * to the synchronized dispatch, which switches on the request mode. runStatement is the common
 * execution path: it commits earlier work before mutating statements, loops through begin, wait,
 * lock and execute under an optional timeout watched by AbortCounter, then commits or rolls back.
 * Static connect parses connection properties, builds the database name and creates a session
 * through SessionFactory.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.base.BaseDriverFactory;
import com.welrovo.jdbc.mongodb.base.BaseURLParser;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.AdapterConnector;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiErrors;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.SeedSource;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.IoService;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableDescriptor;
import com.welrovo.jdbc.mongodb.phoenix.api.props.CreateMapOptions;
import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertySet;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexEncoder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.IntParser;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ArrayUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.LinkedObjectList;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectIterator;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectList;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectSet;
import org.hsqldb.HsqlDateTime;
import org.hsqldb.lib.StringUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ValueMap;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.WaitLatch;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.java.JavaContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.map.Values;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowNavigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowStore;
import org.hsqldb.persist.HsqlProperties;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.Persistence;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.LobRequest;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.rights.GrantedRights;
import com.welrovo.jdbc.mongodb.phoenix.sql.rights.Rights;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BlobValue;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.ClobValue;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.SqlType;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyDef;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyDefinitions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyFormatter;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyParseException;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyParser;
import com.welrovo.jdbc.mongodb.portal.impl.util.DigestProvider;
import com.welrovo.jdbc.mongodb.util.CharConstants;
import com.welrovo.jdbc.mongodb.util.FileLocator;
import com.welrovo.jdbc.mongodb.util.ResourceException;
import com.welrovo.jdbc.mongodb.util.ResourceLoader;
import com.welrovo.jdbcx.mongodb.base.BaseDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * A session.
 */
public class Session implements SessionApi, OwnerSession, ExecState {

    /**
     * Set only as the last step of disconnect. Most public operations check it first and then
     * either return quietly or report an error, so a closed session is never touched again.
     */
    private volatile boolean isClosed;
    public Database database;
    /**
     * The user the session was opened with. reset copies it back into rights, and commitTx asks it
     * whether a checkpoint may be started.
     */
    private final Rights initialRights;
    private Rights rights;
    private GrantedRights grantedRights;
    public boolean readOnly;
    /**
     * Session default isolation level. isolationLevel below is the level of the current
     * transaction; applyIsolationLevel copies the default into it once a transaction has ended.
     */
    int defaultIsolation = 2;
    int isolationLevel = 2;
    /**
     * True only while the level in effect equals 1. isReadOnly and checkWritable combine it with
     * state.readOnlyFlag.
     */
    boolean readOnlyTx;
    /**
     * Size of pendingStatements when the current statement began; set again on each pass of
     * runStatement and by beginCommand.
     */
    int savepointBase;
    long startTime;
    /**
     * Taken from database.operations.nextCommitId for each non-immediate statement. refreshClock
     * compares it to decide when to read the clock again, AbortCounter compares it to see whether
     * the timed statement has moved on, and setSavepoint records it in savepointLog.
     */
    long commitId;
    long lastRowId;
    long lastUpdateCount;
    boolean caseSensitiveNames;
    boolean batchFlag;
    boolean inTransaction;
    boolean batchMode;
    /**
     * Set when a wait on waitQueue is interrupted. runStatement checks it before and after each
     * stage and then rolls back and returns error 4861.
     */
    volatile boolean interrupted;
    /**
     * When set after a statement has run, runStatement clears it, waits on waitQueue again and
     * runs the statement once more.
     */
    volatile boolean rerunRequested;
    /**
     * Its size marks the position in the transaction: savepoints store it, and commitTx treats an
     * empty list with no open transaction as nothing to commit.
     */
    ObjectList pendingStatements;
    volatile boolean cancelled;
    public ValueMap sessionMapA;
    public ValueMap sessionMapB;
    ValueMap sessionMapC;
    /**
     * runStatement blocks here before each execution; AbortCounter.tick signals it with 0 when a
     * query timeout runs out, so a waiting statement wakes and sees the abort.
     */
    public WaitLatch waitQueue = new WaitLatch();
    Statement currentStatement;
    AbortCounter abortCounter;
    /**
     * Client time zone ID used lazily by getCalendar; null means the JVM default zone.
     */
    final String timeZoneName;
    /**
     * Holds the timeZoneOffset passed to the constructor; reset restores timeOffset from it.
     */
    final int initialCapacity;
    int timeOffset;
    int rawTimeOffset;
    /**
     * Set by markMutated and passed to persistence.registerResult for every data result that
     * finish registers.
     */
    boolean mutated;
	/**
	 * Upper bound on the number of rows the next compound statement may return.
	 */
	private int pendingRowLimit;
	
	/**
	 * Identifier of this session within its database.
	 */
	private final long sessionId;

    int statementIndex = -1;
    /**
     * When either lock flag is set, checkNotReadOnly skips the writable check.
     */
    boolean ddlLock;
    boolean ddlLockAlt;
	
    /**
     * Only sets the flag; shown code has no place that clears it.
     */
    public void markMutated() {
        this.mutated = true;
    }

    boolean inheritFlag = false;

    /**
     * Holds auto-commit, read-only flag, savepoints, last result, maxRows and nesting depth. A
     * depth above 0 turns commitTx and rollbackTx into no-ops and makes runStatement refuse
     * mutating statements.
     */
    public SessionContext state;
    int tempDirOffset;
    long fetchCounter;
    int rowCounter;
    int maxDepth = 1;
    public Persistence persistence;
    public StatementCache statementCache;
    public final Logger logger;
    public final AsyncLogger logBuilder;
    /**
     * Both call limits are pushed into ioHandler before batch, compound and prepared executions in
     * dispatch.
     */
    int stmtCallLimit;
    int stmtCallLimitAlt = 2;
    public int appWorkarounds;
    int queueDepth;
    public final IoService ioHandler;
    public Calendar calendarOverride;
    public boolean appliesClientTz;

    /**
     * Grown on demand by getCharBuffer and reused across calls; it starts empty.
     */
    private char[] charBuffer = CharConstants.EMPTY;
    public static final String LOGGING_PROPERTIES_FILE = "ddlogging.properties";
    /**
     * Guarded by the static synchronized initLogging; it becomes true after the first attempt
     * whether or not a file was found, so later calls do nothing.
     */
    private static boolean loggingInitialized;
    public static String loggingFilePath;
    public static String buildId;
    static File appDataDir;

    /**
     * Lets code without a session argument find the session whose dispatch is running on this
     * thread.
     */
    static final ThreadLocal<Session> currentSession = new ThreadLocal<>();
    /**
     * One pool shared by every session in the JVM.
     */
    static ExecutorService executor = createExecutor();
    /**
     * Created lazily by execute and reused for later asynchronous fetches of this session.
     */
    AsyncResultQueue batchTask;


    /**
     * Core size 0, unbounded maximum and a SynchronousQueue mean nothing is queued: each task goes
     * to an idle thread or a new one, and idle threads exit after 60 seconds. With no upper bound,
     * AbortPolicy only rejects after shutdown.
     */
    private static ThreadPoolExecutor createExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                                                             new NamedThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

        Runtime runtime = Runtime.getRuntime();
        // At JVM exit the hook stops the pool from taking new tasks while letting running ones
        // finish.
        Thread shutdownHook = new Thread() {
            @Override
            public void run() {
                executor.shutdown();
            }
        };
        // The hook name draws from the same counter as the pool threads, so no two names repeat.
        shutdownHook.setName("px-shutdown-" + NamedThreadFactory.nextThreadNumber());
        runtime.addShutdownHook(shutdownHook);
        return executor;
    }

    /**
     * Names threads "px-" followed by a counter, makes them daemon threads so they never keep the
     * JVM alive, and resets priority to normal whatever the creating thread's priority was.
     */
    public static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger threadCounter = new AtomicInteger(1);

        private final ThreadGroup threadGroup;
        private final String namePrefix;

        NamedThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, else the group of
            // the creating thread.
            threadGroup = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "px-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 lets the JVM choose its default.
            Thread thread = new Thread(threadGroup, runnable, namePrefix + nextThreadNumber(), 0);
            thread.setDaemon(true);
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }

        public static int nextThreadNumber() {
            return threadCounter.getAndIncrement();
        }
    }

    /**
     * Runs the task on the shared pool; after shutdown execute throws RejectedExecutionException.
     */
    public static void submitTask(Runnable ioTask) {
        executor.execute(ioTask);
    }

    /**
     * Three per-session counters addressed by the COUNTER_ constants below.
     */
    private AtomicLong[] counters = new AtomicLong[] {new AtomicLong(), new AtomicLong(), new AtomicLong()};
    public static final int COUNTER_A = 0;
    public static final int COUNTER_B = 1;
    public static final int COUNTER_C = 2;

    /**
     * An index of -1 returns the number of counters (3) without changing anything; other indexes
     * outside 0 to 2 throw ArrayIndexOutOfBoundsException. Example: COUNTER_B at 10 with value 5
     * returns 15.
     */
    public long addToCounter(int counterInd, long value) {
        if (counterInd == -1) return counters.length;
        return counters[counterInd].addAndGet(value);
    }

    /**
     * Constructor.
     * <p/>
     * @param aDatabase          The database.
     * @param theUser            The current user for the session.
     * @param autoCommit         The flag for Auto Commit mode.
     * @param readOnly           The flag for Read Only mode.
     * @param databaseSessionId  The DatabaseId for this session.
     * @param aTimeZoneName      Client-specified TimeZone.
     * @param timeZoneOffset     Client-specific time zone offset (in seconds).
     * @param ioService          The Io Service for this session.
     * @param aTempDirOffset     The temporary directory offset for temporary storage for session.
     */
    Session(Database aDatabase,
            Rights theUser,
            boolean autoCommit,
            boolean readOnly,
            long databaseSessionId,
            String aTimeZoneName,
            int timeZoneOffset,
            IoService ioService,
            int aTempDirOffset) {

        // Logger and identity come first, then isolation and name rules copied from the database;
        // state is built before the parser pool, which is given this session.
        logger = aDatabase.logger;
        logBuilder = new AsyncLogger(logger);

        sessionId = databaseSessionId;
        database = aDatabase;
        rights = theUser;
        initialRights = theUser;
        timeZoneName = aTimeZoneName;
        initialCapacity = timeZoneOffset;
        timeOffset = timeZoneOffset;
        ioHandler = ioService;
        pendingStatements = new ObjectList(32, true);
        sessionMapA = new ValueMap();
        sessionMapB = new ValueMap();
        sessionMapC = new ValueMap();
        defaultIsolation = database.defaultIsolation;
        ignoreCase = database.ignoreCaseDefault;
        isolationLevel = defaultIsolation;
        caseSensitiveNames = database.caseSensitiveNames;
        this.readOnly = readOnly;
        // True only when the database default isolation is 1.
        readOnlyTx = (isolationLevel == 1);
        state = new SessionContext(this);
        state.autoCommit = autoCommit ? Boolean.TRUE : Boolean.FALSE;
        state.readOnlyFlag = this.readOnly;
        parser = new ObjectPool(this, new NativeStatementInput(database));

        Integer initialViewMode = null;

        // A negative offset asks for the database default; setTempDirOffset ignores it anyway when
        // there is no temporary directory.
        if (aTempDirOffset < 0) {
            aTempDirOffset = database.defaultTempDirOffset();
        }

        setTempDirOffset(aTempDirOffset);

        if (ioService != null) {

            ioService.bind(this);

            // Only when the first executor of the bound service is an AbstractPhoenixSession does
            // its SchemaView option set the view mode; otherwise the mode is 0.
            if (ioService.size() > 0 && ioService.get(0) instanceof AbstractPhoenixSession) {
                initialViewMode = ((AbstractPhoenixSession) ioService.get(0)).getOptions().getInteger("SchemaView");
            }
        }

        // byteValue keeps only the low 8 bits of the option value.
        schemaViewMode  = initialViewMode == null? (byte)0 : initialViewMode.byteValue();

        // Needs rights already set, because the default schema comes from them.
        resetSchema();

        persistence = new Persistence(database, this);
        statementCache = new StatementCache(database);
        abortCounter = new AbortCounter();
    }

    public static Session currentSession() {
        return currentSession.get();
    }

    public static void setCurrentSession(Session session) {
        currentSession.set(session);
    }

    /**
     * Clears any pending schema and returns to the user's default schema; used by the constructor
     * and reset.
     */
    void resetSchema() {

        pendingSchema = null;
        currentSchema = rights.getDefaultSchema();
    }

	@Override
	public long getSessionId() {
		return sessionId;
	}

	/**
     * Closes the session.
     */
    @Override
    public void close() {

        // An unfinished asynchronous fetch is told to skip to its result before disconnect
        // releases the session's resources.
        if (batchTask != null && !batchTask.isFinished()) {
            batchTask.skipToResult();
        }

        disconnect();
    }

    /**
     * Releases all resources used by this session.
     */
    public synchronized void disconnect() {

        // disconnect is synchronized and returns at once on a second call, so closing twice is
        // harmless.
        if (isClosed) {
            return;
        }

        AbstractSqlExecutor r = ioHandler.get(0);
        persistence.closeAllCursors();

        persistence.transactionLock.release();
        statementCache.reset();
        database.sessions.remove(this);
        SessionFactory.detach(database);
        // Runs while isClosed is still false; rollbackTx returns early on a closed session, so
        // this order is needed for the rollback to happen.
        rollbackTx(false);

        // Errors from closing the executor and from logging the event are swallowed, so the
        // cleanup always reaches the final step that marks the session closed.
        try {
            if (r instanceof AbstractPhoenixSession) {
                ((AbstractPhoenixSession)r).closeInternal();
            }
            else {
                r.close();
            }
        } catch (SqlException se) {}

        try {
            database.events.logEvent(this, "DISCONNECT");
        } catch (SqlException se) {}



         pendingStatements.clear();
         // Later calls that reach database fail, which is why most entry points test isClosed
         // first.
         database = null;
         rights = null;
         state.savepoints = null;
         state.lastResult = null;
         isClosed = true;
    }

    @Override
    public boolean isClosed() {
        return isClosed;
    }

    /**
     * Sets the default isolation level of this session. Read uncommitted (1)
     * is treated as read committed (2).
     * <p/>
     * @param level The isolation level
     */
    @Override
    public synchronized void setIsolationLevel(int level) {

        // Level 1 is stored as 2, so the default is never 1 after this setter. An unchanged level
        // returns at once.
        if (level == 1) {
            level = 2;
        }

        if (level == defaultIsolation) {
            return;
        }

        defaultIsolation = level;

        // Inside a transaction only the default changes; the running transaction keeps its level.
        // Example: at level 2 in a transaction, setting 8 makes defaultIsolation 8 while
        // isolationLevel stays 2.
        if (!isInTransaction()) {
            isolationLevel = defaultIsolation;
            readOnlyTx = (level == 1);
        }
    }

    /**
     * Unlike setIsolationLevel this changes the level in effect at once and throws 3701 inside a
     * transaction; level 1 is also stored as 2.
     */
    public void applyIsolationLevel(int level) {

        if (isInTransaction()) {
            throw ErrorFactory.error(3701);
        }

        if (level == 1) {
            level = 2;
        }

        if (isolationLevel != level) {
            isolationLevel = level;
            readOnlyTx = (level == 1);
        }
    }

    /**
     * Gets the isolation mode.
     *
     * @return The isolation mode.
     */
    @Override
    public synchronized int getIsolationLevel() {
        return isolationLevel;
    }

    void setLastResult(Number aResult) {
        state.lastResult = aResult;
    }

    public Number getLastResult() {
        return state.lastResult;
    }

    public Database getDatabase() {
        return database;
    }

    public String getUsername() {
        return rights.getGrantee().getNameString();
    }

    public Rights getRights() {
        return rights;
    }

    public GrantedRights getRightsView() {
        return rights;
    }

    public GrantedRights getGrantedRights() {
        return grantedRights;
    }

    public void setRights(Rights grantees) {
        this.rights = grantees;
    }

    public void setGrantedRights(GrantedRights granted) {
        this.grantedRights = granted;
    }

	int getMaxRows() {
		return state.maxRows;
	}
	
	public int getPendingRowLimit() {
		return pendingRowLimit;
	}
	
	void setPendingRowLimit(int rowLimit) {
		this.pendingRowLimit = rowLimit;
	}
	
    void flushRights() {
        rights.flush();
    }

    /**
     * Throws 3706 when either the session-level flag or the transaction's read-only state is set.
     */
    void checkWritable() {

        if (state.readOnlyFlag || readOnlyTx) {
            throw ErrorFactory.error(3706);
        }
    }

    /**
     * The DDL lock flags bypass the writable check entirely.
     */
    void checkNotReadOnly() {

        if (!ddlLock && !ddlLockAlt) {
            checkWritable();
        }
    }

    public long getCommitId() {
        return commitId;
    }

    public void runPersist(TableMeta meta, RowContext ctx, Row mode, int[] map) {

        if (interrupted) {
        }

        database.operations.execute(this, meta, ctx, mode, map);
    }

    void executeAfterPersist(TableMeta meta, RowContext ctx, Row mode, int[] map) {

        database.operations.executeAfter(this, meta, ctx, mode, map);

        if (interrupted) {
        }
    }

    /**
     * Sets the AutoCommit mode to on or off.
     * <p/>
     * @param autocommit true or false
     */
    @Override
    public synchronized void setAutoCommit(boolean autocommit) {

        if (isClosed) {
            return;
        }

        // in passthrough mode the setting is forwarded to the current connection
        if (database.adapter.isPurePassthrough()) {
            // In passthrough mode the setting goes to the executor named after the current schema
            // and is recorded only when that executor exists.
            AbstractSqlExecutor io = getIoByName(currentSchema().name);
            if (io != null) {
                new MetadataStatement(null, null, io).setAutoCommit(autocommit);
                state.autoCommit = Values.ofBoolean(autocommit);
            }
        } else {
            // A real change commits any open work first, so switching auto-commit on never leaves
            // earlier statements uncommitted.
            if (state.autoCommit.booleanValue() != autocommit) {

                commitTx(false);

                state.autoCommit = Values.ofBoolean(autocommit);
            }
        }
    }

    /**
     * Same opening steps as runStatement's loop: record the statement start position, begin the
     * statement, then take all locks.
     */
    public void beginCommand(Statement statement) {
        savepointBase = pendingStatements.size();
        database.operations.beginStatement(this, statement);
        database.operations.lockAll(this);
    }

    /**
     * Lock state is reset before the outcome is reported.
     */
    public void completeResult(QueryResult result) {

        persistence.transactionLock.resetLocks();

        // An error result hands the session commitId to the transaction lock and reports
        // commitDone; otherwise the update count is kept in updateCounts[2], or the null number
        // for non-update results.
        if (result.mode == QueryResult.ERROR) {
            persistence.transactionLock.setCommitId(commitId);
            database.operations.commitDone(this);
        } else {
            state.updateCounts[2] = (result.mode == QueryResult.UPDATECOUNT) ? Integer.valueOf(result.getUpdateCount()) : Values.NULL_NUMBER;
            database.operations.rowsDone(this);
        }
    }

    /**
     * True only for the session's current statement, and then only when isolation is 4 or 8 or the
     * statement takes no parameters.
     */
    public boolean isCurrent(Statement statement) {
        if (currentStatement == statement) {
            if (isolationLevel == 4 || isolationLevel == 8) {
                return true;
            }
            if (statement.getParamTypes().length == 0) {
                return true;
            }
        }
        return false;
    }

    public void afterStatement() {
        database.operations.afterCommand(this);
    }

    @Override
    public synchronized void flush() {
    }

    /**
     * Tries to acquire locks for the current transaction.
     */
    @Override
    public synchronized void acquireLocks() {

        if (isClosed){
            throw ErrorFactory.error(1303);
        }

        // A failed lock attempt rolls back the whole transaction before reporting error 4861.
        if (!database.operations.tryLock(this)) {
            rollbackTx(false);
            throw ErrorFactory.error(4861);
        }
    }

    /**
     * Commits the actions done upto now in the current transaction.
     * <p/>
     * @param releaseLocks unlock only if true
     */
    @Override
    public synchronized void commitTx(boolean releaseLocks) {

        if (isClosed) {
            return;
        }

        // Nested execution never commits; only the outermost level may.
        if (state.depth > 0) {
            return;
        }

        // no transaction was in progress
        if (!inTransaction && pendingStatements.size() == 0) {

            state.readOnlyFlag = readOnly;

            applyIsolationLevel(defaultIsolation);

            return;
        }

        // A refused commit rolls back and throws 4861, so the caller never sees a half-committed
        // state.
        if (!database.operations.tryCommit(this)) {
            rollbackTx(releaseLocks);
            throw ErrorFactory.error(4861);
        }

        // in passthrough mode the commit is forwarded to the current connection
        if (database.adapter.isPurePassthrough()) {
            AbstractSqlExecutor io = getIoByName(currentSchema().name);
            if (io != null) {
                new MetadataStatement(null, null, io).commit();
            }
        }

        finishTransaction(true, releaseLocks);

        // Checks database for null first, then starts a checkpoint only for a session whose
        // initial user is not an admin and only when events report one is needed.
        if (database != null && initialRights.isAdmin() == false && database.events.needsCheckpoint()) {
            database.checkpointTask.start();
        }
    }

    /**
     * Rolls back actions in the current transaction.
     * <p/>
     * @param releaseLocks unlock only if true
     */
    @Override
    public synchronized void rollbackTx(boolean releaseLocks) {

        if (isClosed) {
            return;
        }

        if (state.depth > 0) {
            return;
        }

        // rollback for passthrough
        if (database.adapter.isPurePassthrough()) {
            // Passthrough rollback goes to the executor of the current schema before the engine's
            // own rollback; unlike commitTx there is no check for pending work, so it runs even
            // with nothing to undo.
            AbstractSqlExecutor io = getIoByName(currentSchema().name);
            if (io != null) {
                new MetadataStatement(null, null, io).rollback();
            }
        }

        database.operations.rollbackDone(this);

        finishTransaction(false, releaseLocks);
    }

    /**
     * Shared end of commit and rollback: clears savepoints, pending statements, locks, row sets
     * and cursors, and logs queued notices.
     */
    private void finishTransaction(boolean commit, boolean isTransactionCommited) {

        state.savepoints.clear();
        state.savepointLog.clear();
        pendingStatements.clear();
        persistence.transactionLock.releaseAll();
        persistence.clearRowSets();
        persistence.clearCursors();
        currentStatement = null;
        closeHoldCursors();

        // When the second argument is false the read-only flag and isolation level go back to the
        // session defaults.
        if (!isTransactionCommited) {
            state.readOnlyFlag = readOnly;
            applyIsolationLevel(defaultIsolation);
        }

        TransactionEvent txEvent = commit ? TransactionEvent.COMMIT
                                          : TransactionEvent.ROLLBACK;
        // The transaction event is logged only when listeners are registered.
        if (database.events.listenerCount() > 0) {
            database.events.logTransaction(this, txEvent, null, QueryResult.EMPTY, 1);
        }
    }

    /**
     * Rolls back all actions in the current transaction and resets the
     * session settings.
     */
    @Override
    public synchronized void reset() {

        if (isClosed) {
            return;
        }

        // The rollback comes first so the work is undone before cursors and locks are dropped.
        rollbackTx(false);
        persistence.closeAllCursors();
        persistence.transactionLock.clearLocks();
        persistence.clearCursors();

        statementCache.reset();
        state.lastResult = Values.NULL_NUMBER;
        state.autoCommit = Boolean.TRUE;

        setTempDirOffset(database.defaultTempDirOffset());
        rights  = initialRights;
        resetSchema();
        setTimeOffset(initialCapacity);
        pendingRowLimit = 0;
        ignoreCase = database.ignoreCaseDefault;
        // Goes back to defaultIsolation, not the database default, so an earlier setIsolationLevel
        // outlives reset.
        applyIsolationLevel(defaultIsolation);
        caseSensitiveNames = database.caseSensitiveNames;
    }

    @Override
    public synchronized void setSavepoint(String name) {

        // A reused name removes the old entry and its log entry at the same index, keeping
        // savepoints and savepointLog aligned. The name is then added at the end with the current
        // statement count. Example: [a, b] and set a gives [b, a].
        int index = state.savepoints.indexOf(name);

        if (index != -1) {
            state.savepoints.remove(name);
            state.savepointLog.removeAt(index);
        }

        state.savepoints.put(name, NumberFactory.ofInt(pendingStatements.size()));
        state.savepointLog.add(commitId);
    }

    @Override
    public synchronized void releaseSavepoint(String name) {

        if (isClosed) {
            return;
        }

        // An unknown name raises 4821; the index of a known one goes to database.operations.
        int index = state.savepoints.indexOf(name);

        if (index < 0) {
            throw ErrorFactory.error(4821, name);
        }

        database.operations.releaseSavepoint(this, index);
    }

    public synchronized void cancelStatement() {

        if (isClosed) {
            return;
        }

        // Passes index 0, the first savepoint position, to the same release operation.
        database.operations.releaseSavepoint(this, 0);
    }

    public synchronized void logCounter(int code, long now) {

        if (isClosed) {
            return;
        }

        database.operations.addCounter(this, code, now);
    }

    @Override
    public synchronized void rollbackToSavepoint(String name) {

        // Removes from the end while the size exceeds the index, so the named savepoint and all
        // later ones go. Example: [a, b, c] rolled back to b (index 1) leaves [a]; savepointLog
        // shrinks in step.
        int index = state.savepoints.indexOf(name);

        if (index < 0) {
            throw ErrorFactory.error(4821, name);
        }

        while (state.savepoints.size() > index) {

            state.savepoints.remove(state.savepoints.size() - 1);
            state.savepointLog.removeLast();
        }
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void enableLocalMode() {
        state.forceCommitFlag = Boolean.TRUE;
    }

    private boolean ignoreCase;

    public void setIgnoreCase(boolean mode) {
        this.ignoreCase = mode;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setReadOnly(boolean readonly) {

        // Turning writes on for a read-only database raises 455; any change inside a transaction
        // raises 3701. Only the state flag changes, not the session default.
        if (!readonly && database.readOnlyDatabase) {
            throw ErrorFactory.error(455);
        }

        if (isInTransaction()) {
            throw ErrorFactory.error(3701);
        }

        state.readOnlyFlag = readonly ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public synchronized void applyReadOnly(boolean readonly) {

        if (!readonly && database.readOnlyDatabase) {
            throw ErrorFactory.error(455);
        }

        // Sets the session default; inside a transaction the state flag keeps its value until
        // finishTransaction restores it from this default.
        this.readOnly = readonly;

        if (!isInTransaction()) {
            state.readOnlyFlag = this.readOnly;
        }
    }

    /**
     * Reports the effective state: the state flag or the transaction's read-only flag.
     * isReadOnlyFlag below returns only the session default.
     */
    public boolean isReadOnly() {
        return state.readOnlyFlag || readOnlyTx;
    }

    @Override
    public synchronized boolean isReadOnlyFlag() {
        return readOnly;
    }

    @Override
    public boolean getAutoCommitFlag() {
        return state.autoCommit;
    }

    @Override
    public synchronized int getMaxLobSize() {
        // 512 KiB, i.e. 524288 bytes.
        return 1024 * 512;
    }

    @Override
    public String getProductName() {
        return database.productName();
    }

    final private long creationTime = System.currentTimeMillis();
    /**
     * clockMillis is one clock reading shared by all date and time functions within one commitId;
     * the cached values below are rebuilt lazily after refreshClock clears them.
     */
    long clockBase;
    long clockCommitId;
    long clockMillis;
    private LongIntPair cachedDateA;
    private LongIntPair cachedDateB;
    private LongIntPair cachedDateC;
    private IntPair cachedTimeA;
    private IntPair cachedTimeB;

    LinkedObjectList warnings;
    private Calendar calendar;
    private Calendar utcCalendar;

    SqlType.TypeRegistry typeInfo;
    NativeStatementInput typeMap;

    SimpleDateFormat dateFormatA;
    SimpleDateFormat monthFormat;

    public boolean isSchemaAware() {
        return rights.isSchemaAware();
    }

    public long getCreationTime() {
        return creationTime;
    }

    public byte schemaViewMode;

    public SchemaManager.Schema currentSchema;

    public SchemaManager.Schema pendingSchema;

    ObjectPool parser;


    public int getPendingCount() {
        return pendingStatements.size();
    }

    public long getLastRowId() {
        return lastRowId;
    }

    /**
     * redoCode is handed to the parser; the one-argument form below parses with 0.
     */
    public Statement compile(String sql, int redoCode) {
        parser.reset(sql);
        return parser.parseOne(redoCode);
    }

    public Statement compile(String sql) {
        parser.reset(sql);
        Statement cs = parser.parseOne(0);
        // Long.MAX_VALUE removes any row limit on directly compiled statements.
        cs.setMaxRows(Long.MAX_VALUE);
        return cs;
    }

    @Override
    public QueryResult execute(QueryResult displacement) {

        long start = System.currentTimeMillis();
        QueryResult response = null;
        int ctype = 0;

        // While an async fetch is running, requests for its result id are served from the queue. A
        // request for another result flushes the queue and returns that flush instead of being
        // dispatched.
        if (batchTask != null && !batchTask.isFinished()) {

            if (displacement.mode == QueryResult.REQUESTDATA && displacement.getResultId() == batchTask.result.getResultId()) {
                response = batchTask.takeResultBatch();
            } else if (displacement.mode == QueryResult.CLOSE_RESULT && displacement.getResultId() == batchTask.result.getResultId()) {
                response = batchTask.skipToResult();
            } else if (displacement.mode == QueryResult.DISCONNECT) {
                // DISCONNECT ends the fetch but leaves response null, so the request still reaches
                // dispatch.
                batchTask.skipToResult();
            } else {
                response = batchTask.flushResults();
            }
        }

        if (response == null) {

            // asynchronous fetch of cached or direct statements
            if (displacement.mode == 1
                && (displacement.mode == QueryResult.EXECUTE
                    || displacement.mode == QueryResult.EXECDIRECT) && displacement.getFetchSize() > 0) {

                // The queue is reused between fetches; it is started on the shared pool and this
                // thread waits for its first result, whose queue capacity is kept for logging.
                if (batchTask == null) {
                    batchTask = new AsyncResultQueue(this);
                }

                batchTask.initResult(displacement);

                executor.execute(batchTask);
                response = batchTask.takeResult();
                ctype = batchTask.queueCapacity;

            } else {
                response = dispatch(displacement);
            }
        }

        // Logging builds a fresh AsyncLogger for each call, and any exception while logging is
        // caught so it never changes the response.
        if (logger.isLoggable(Level.CONFIG)) {

            try {

                AsyncLogger logBuilder = new AsyncLogger(logger);

                logBuilder.startLogMessage((response.isError() == false), start);

                // database is null after a close request, so the session identifiers are logged
                // only while it is set.
                if (database != null) {
                    logBuilder.addLogPair("databaseID", Integer.valueOf(database.databaseId)).addLogPair("sessionID", Long.valueOf(sessionId));

                    if (ctype != 0) {
                        logBuilder.addLogPair("queueCapacity", Integer.valueOf(ctype));
                    }
                }

                displacement.logTo(logBuilder, true);
                response.logTo(logBuilder, false);
                logBuilder.log(Level.CONFIG, "Session.execute");
            } catch (Exception e) {
                logger.logp(Level.CONFIG, logger.getName(), "Session.execute","error while logging", e);
            }
        }

        return response;
    }

    /**
     * Executes the given data operation.
     * <p/>
     * @param displacement The given data operation (a displacement).
     * @return The result.
     */
    public synchronized QueryResult dispatch(QueryResult displacement) {

        // A closed session gets a 1353 failure result rather than an exception.
        if (isClosed) {

            return QueryResult.failure(ErrorFactory.error(1353));
        }

        // The thread-local is set for the whole call and removed in finally, so it never leaks to
        // the next request on a pooled thread.
        currentSession.set(this);
        try {
        // Requests whose SQL starts with the metadata prefix run directly in passthrough mode and
        // skip the state reset below; otherwise the SQL is translated and handled like any other
        // request.
        boolean isMetadataQuery = displacement.getSql() != null && displacement.getSql().startsWith(ddDirect);
        if (isMetadataQuery) {
            if (database.adapter.isPurePassthrough()) {
                return executeMetadata(displacement);
            } else {
                displacement.setSqlText(MetadataQuery.translate(displacement.getSql()));
            }
        }

            // Per-request reset: no row limit, not in batch mode, fresh Java routine context.
            state.batchTask = displacement.batchTask;
            state.maxRows = 0;
            batchMode = false;
            JavaContext.reset();

            switch (displacement.mode) {
                case 6:
                    return applySetting(displacement);

                case 7:
                    return getMeta(displacement.getMode());

                // Modes 8 and 9 are string batches and prepared-statement batches; both run with
                // the current call limits pushed into ioHandler.
                case 8:
                    batchMode = true;

                    ioHandler.setStmtCallLimit(stmtCallLimit);
                    ioHandler.setStmtCallLimitAlt(stmtCallLimitAlt);

                    return finish(displacement, executeStringBatch(displacement));

                case 9:
                    batchMode = true;

                    ioHandler.setStmtCallLimit(stmtCallLimit);
                    ioHandler.setStmtCallLimitAlt(stmtCallLimitAlt);

                    return finish(displacement, executeCachedBatch(displacement));

                // Mode 13 fetches rows of a stored result by id, offset and fetch size.
                case 13:
                    return persistence.fetchRows(displacement.getResultId(), displacement.getOffset(), displacement.getFetchSize());

                case 18:
                    return executeLob((LobRequest) displacement);

                // Mode 22 starts a bulk load for a cached statement and wraps its result with the
                // statement.
                case 22: {
                    Statement bulkLoad = statementCache.acquire(this, displacement);
                    QueryResult loadResult = runBulkLoad(bulkLoad);
                    return QueryResult.newBulkLoadResult(bulkLoad, loadResult);
                }

                case 24:
                    return flushLobRows(displacement);

                case 25:
                    return fetchLobErrors(displacement);

                // Mode 32 closes the session; database is null afterwards.
                case 32:
                    close();
                    return QueryResult.EMPTY;

                case 33:
                    // Transaction control: 0 commit, 1 rollback, 2 release savepoint, 4 rollback
                    // to savepoint, 6 and 7 commit or rollback with locks released, 12 acquire
                    // locks; other codes are ignored. Savepoint names travel in the SQL field.
                    switch (displacement.getOpCode()) {
                        case 0:
                            commitTx(false);
                            break;
                        case 1:
                            rollbackTx(false);
                            break;
                        case 2:
                            releaseSavepoint(displacement.getSql());
                            break;
                        case 4:
                            rollbackToSavepoint(displacement.getSql());
                            break;
                        case 6:
                            commitTx(true);
                            break;
                        case 7:
                            rollbackTx(true);
                            break;
                        case 12:
                            acquireLocks();
                            break;
                        default:
                            break;
                    }
                    return QueryResult.EMPTY;

                case 34:
                    ioHandler.setStmtCallLimit(stmtCallLimit);
                    ioHandler.setStmtCallLimitAlt(stmtCallLimitAlt);
                    return finish(displacement, executeCompound(displacement));

                case 35: {
                    // An update count of -1 means no row limit; any other value becomes maxRows.
                    final int updateCount = displacement.getUpdateCount();

                    if (updateCount == -1) {
                        state.maxRows = 0;
                    } else {
                        state.maxRows = updateCount;
                    }
                    ioHandler.setStmtCallLimit(stmtCallLimit);
                    ioHandler.setStmtCallLimitAlt(stmtCallLimitAlt);

                    Statement statement = displacement.statement;

                    // A statement missing from the request or compiled against an older schema
                    // version is fetched again from the cache; if it is gone the request fails
                    // with 1252.
                    if (statement == null || statement.version < database.catalog.schemaVersion) {
                        final long sid = displacement.getStatementId();
                        statement = statementCache.getById(this, sid);
                        displacement.setStatement(statement);
                        if (statement == null) {
                            return QueryResult.failure(ErrorFactory.error(1252));
                        }
                    }

                    return finish(displacement, runStatement(statement, displacement.params, displacement.queryTimeout));
                }

                case 36:
                    statementCache.release(displacement.getStatementId());
                    return QueryResult.EMPTY;

                case 37: {
                    Statement statement = statementCache.acquire(this, displacement);
                    QueryResult result = QueryResult.newPrepareResult(statement);

                    // Statements of kinds 85 and 7 also have their prepare result kept by
                    // persistence.
                    if (statement.getKind() == 85 || statement.getKind() == 7) {
                        persistence.addPreparedResult(displacement, result);
                    }

                    return finish(displacement, result);
                }

                case 38:
                    // Only error code 10027 sets a savepoint, named by the SQL field; other codes
                    // do nothing.
                    switch (displacement.getErrorCode()) {
                        case 10027:
                            setSavepoint(displacement.getSql());
                            break;
                        default:
                            break;
                    }
                    return QueryResult.EMPTY;

                case 40:
                    releaseRowStore(displacement.getResultId());
                    return QueryResult.EMPTY;

                case 41:
                    return finish(displacement, executeParamBatch(displacement));

                default:
                    return QueryResult.failure(ErrorFactory.runtimeError(201, "Session"));
            }
        } catch (Throwable t) {

            // Any Throwable becomes a failure result; for PREPARE requests in settings mode 1 the
            // SQL text is left out of it.
            String statement = displacement.getSql();

            if (displacement.mode == QueryResult.PREPARE && database.getSettings().getMode() == 1) {
                statement = null;
            }

            return QueryResult.fromThrowable(t, statement);
        } finally {
            // Clears the thread-local on every exit path, including early returns.
            currentSession.remove();
        }
    }

    private QueryResult executeMetadata(QueryResult displacement) {

        // directly execute json string
        AbstractSqlExecutor io = getIoByName(currentSchema().name);
        return new MetadataStatement(null, displacement.getSql(), io).getMetadata();

    }

    private QueryResult finish(QueryResult displacement, QueryResult response) {

        // Data results are registered with persistence, which may return a different result
        // object.
        if (response.mode == QueryResult.DATA) {
            response = persistence.registerResult(displacement, response, mutated);
        }

        if (warnings != null && warnings.size() > 0) {
            // An update count is rebuilt as a new result with the same count, so the warnings go
            // on a fresh object rather than the one the statement returned.
            if (response.mode == QueryResult.UPDATECOUNT) {
                response = new QueryResult(QueryResult.UPDATECOUNT, response.getUpdateCount());
            }
            response.setWarnings(drainWarnings());
        }

        return response;
    }

    /**
     * Gets a row store.
     * <p/>
     * @param resultId The result id.
     * @param pos      The position.
     * @param extent   The extent.
     * @return The row store.
     */
    @Override
    public RowStore getRowStore(long resultId, int pos, int extent) {
        return persistence.getRowStore(resultId, pos, extent);
    }

    /**
     * Release a row store.
     * <p/>
     * @param resultId The result id.
     */
    @Override
    public synchronized void releaseRowStore(long resultId) {
        persistence.releaseRowStore(resultId);
    }

    /**
     * Execute a compound statements.
     *
     * @param displacement The statements for execution.
     * @return The result.
     */
    public QueryResult executeCompound(QueryResult displacement) {

        final String sqlText = displacement.getSql();
        final int updateCount = displacement.getUpdateCount();
        List<Statement> statements;

        // -1 means no limit. Otherwise a pending row limit wins once and is cleared. Example:
        // pending 50 with count 10 gives maxRows 50, and the next call uses its own count.
        if (updateCount == -1) {
            state.maxRows = 0;
        } else if (pendingRowLimit == 0) {
            state.maxRows = updateCount;
        } else {
            // responds with setMaxRows(int) value.
            state.maxRows = pendingRowLimit;
            pendingRowLimit = 0;
        }

        // A parse failure returns before any statement has run.
        try {
            statements =  parser.parseAll(sqlText, displacement, this);
        } catch (Throwable t) {
            return QueryResult.failure(t);
        }

        // With more than one statement any SELECT-type statement (type 2003) rejects the whole
        // text before anything runs, and the async task is cleared.
        if(statements.size() > 1){
            state.batchTask = null;
            //Check all statements for Select statements
            for(Statement statement: statements){
                if(statement.getType() == 2003){
                    return QueryResult.failure(ErrorFactory2.unsupportedCommand("Compound SELECT"));

                }
            }
        }

        QueryResult response = null;
        QueryResult updateResponse = null;
        // Statements run in order with the request's range and no parameters; the first error
        // stops the loop.
        for (Statement statement : statements) {
            statement.setRange(displacement.getRangeStart(), displacement.getRangeEnd());
            response = runStatement(statement, Values.EMPTY_ARGS, displacement.queryTimeout);

            if (response.mode == QueryResult.ERROR) {
                break;
            } else if (response.mode == QueryResult.UPDATECOUNT) {
                // The first update result is kept as it is, except the shared empty-update result,
                // which is replaced by a newly built one.
                if(updateResponse == null){
                    if(response == QueryResult.EMPTY_UPDATE){
                       updateResponse = new QueryResult(1,1);
                    } else {
                        updateResponse = response;
                    }
                } else {
                    // Update counts of later statements are summed into a fresh update result,
                    // as the first may be a shared one. For example, counts 2 and 3 give 5.
                    updateResponse = new QueryResult(QueryResult.UPDATECOUNT, response.getUpdateCount() + updateResponse.getUpdateCount());
                }
            }
        }

        //if there are no resultsets, then return update counts
        if(updateResponse != null && response.mode == QueryResult.UPDATECOUNT){
            return updateResponse;
        }
        // If the last statement produced data or an error, that result is returned and the summed
        // update counts are dropped. Example: counts 2 and 3 followed by an error return the
        // error.
        return response;

    }

    /**
     * Execute direct SQL
     *
     * @param statement the SQL text
     * @return the result
     */
    public QueryResult executeDirect(String statement) {
        // Only SqlException is turned into a failure result; other exceptions from compile or
        // execution propagate.
        try {
            return runStatement(compile(statement), Values.EMPTY_ARGS, 0);
        } catch (SqlException e) {
            return QueryResult.failure((Throwable) e);
        }
    }

    /**
     * Executes an already compiled statement.
     */
    public QueryResult runStatement(Statement statement, Object[] parameters, int queryTimeout) {
        // An interrupt left over from earlier rolls back and fails before anything else happens.
        if (interrupted) {
            rollbackTx(false);

            return QueryResult.failure(ErrorFactory.error(4861));
        }

        // Nested execution may not mutate or force a commit; such statements fail with 6000.
        if (state.depth > 0 && (state.forceCommitFlag || statement.isMutating())) {
            return QueryResult.failure(ErrorFactory.error(6000));
        }

        // Before a mutating statement the earlier pending work is committed. A commit failure is
        // logged and returned, and the new statement does not run.
        if (statement.isMutating()) {
            // The read-only check comes before the commit, so a rejected statement leaves earlier
            // work pending.
            if (isReadOnly()) {
                return QueryResult.failure(ErrorFactory.error(3706));
            }

            try {
                commitTx(false);
            } catch (SqlException se) {
                database.events.logWarning("Exception at commit");
                return QueryResult.failure(se);
            }
        }

        state.currentStatement = statement;


        // Non-immediate statements get a new commitId and bound arguments, are logged with an
        // empty result before running, and run once without the wait, lock and auto-commit steps
        // below.
        if (!statement.isImmediate()) {
            commitId = database.operations.nextCommitId();
            state.bindArgs(parameters);

            // Statements are logged only when at least two listeners are registered.
            if (database.events.listenerCount() >= 2) {
                database.events.logStatement(this,
                                             statement,
                                             parameters,
                                             QueryResult.EMPTY,
                                             2);
            }

            QueryResult result = statement.execute(this);

            state.currentStatement = null;
            return result;
        }

        QueryResult result = null;

        // Each pass begins the statement, waits on waitQueue, takes locks, binds arguments,
        // executes and completes the result; a rerun request sends control back through a wait and
        // another pass.
        do {

            savepointBase = pendingStatements.size();

            database.operations.beginStatement(this, statement);

            // the statement may have been replaced while beginning
            statement = state.currentStatement;
            // beginStatement may replace or clear the current statement; a cleared one fails with
            // 1252.
            if(statement == null){
                return QueryResult.failure(ErrorFactory.error(1252));
            }

            if (interrupted) {
                rollbackTx(false);
                state.currentStatement = null;

                return QueryResult.failure(ErrorFactory.error(4861));
            }

            // Arms the timeout; a timeout of 0 only clears an old abort.
            abortCounter.arm(queryTimeout);
            try {
                waitQueue.await();
            } catch (InterruptedException interrupt) {
                interrupted = true;
            }

            // A timeout yields error 4872 and leaves the loop, so the auto-commit block below
            // rolls back. consumeAbort clears the flag so the next statement starts clean.
            if (abortCounter.consumeAbort()) {
                result = QueryResult.failure(ErrorFactory.error(4872));
                completeResult(result);
                break;
            }

            if (interrupted) {
                rollbackTx(false);
                state.currentStatement = null;

                return QueryResult.failure(ErrorFactory.error(4861));
            }


            // Locks are taken only after the wait, right before execution.
            database.operations.lockAll(this);

            state.bindArgs(parameters);

            result = statement.execute(this);

            // Logged here after execution, with the real result.
            if (database.events.listenerCount() >= 2) {
                database.events.logStatement(this,
                                             statement,
                                             parameters,
                                             result,
                                             2);
            }

            currentStatement = state.currentStatement;

            completeResult(result);

            if (interrupted) {
                rollbackTx(false);
                state.currentStatement = null;

                // The result's SQL code is combined with 4861 in the failure returned after a late
                // interrupt.
                return QueryResult.failure(ErrorFactory.error(result.getSqlCode(), 4861, null));
            }

            // A rerun waits on waitQueue again; an interrupt there is noticed on the next pass.
            if (rerunRequested) {
                rerunRequested = false;

                try {
                    waitQueue.await();
                } catch (InterruptedException interrupt) {
                    interrupted = true;
                }
            } else {
                break;
            }
        } while (true);

        // If auto-commit is on, commit after succesful statement execution
        if (state.depth == 0 && (state.autoCommit || statement.isMutating())) {
            // At depth 0 with auto-commit on or a mutating statement, an error result rolls back
            // and any other commits. Any exception here becomes a 4861 failure wrapping the cause.
            try {
                if (result.mode == QueryResult.ERROR) {
                    rollbackTx(false);
                } else {
                    commitTx(false);

                }
            } catch (Exception e) {
                state.currentStatement = null;

                return QueryResult.failure(ErrorFactory.error(4861, e));
            }
        }

        state.currentStatement = null;
        return result;
    }

    /**
     * Execute a native parameter batch.
     * <p/>
     * @param displacement The displacement.
     * @return The result.
     */
    private QueryResult executeCachedBatch(QueryResult displacement) {

        // Same stale-statement check as mode 35, except the reloaded statement is not stored back
        // on the request.
        Statement statement = displacement.statement;

        if (statement == null || statement.version < database.catalog.schemaVersion) {
            final long sid = displacement.getStatementId();
            statement = statementCache.getById(this, sid);
            if (statement == null) {
                return QueryResult.failure(ErrorFactory.error(1252));
            }
        }

        database.operations.lockAll(this);

        int updateCounts[];
        int count = 0;
        QueryResult response = null;
        RowNavigator batch;

        batch = displacement.getBatch();

        // Statements that can run a whole batch do so in one call; the current statement is
        // cleared afterwards even on failure.
        if (statement.canExecuteBatch()) {
            state.currentStatement = statement;
            try {
                return statement.executeBatch(this, batch);
            } finally {
                state.currentStatement = null;
            }
        }

        // Otherwise each parameter row runs through runStatement, one update count per row.
        updateCounts = new int[batch.size()];
        QueryResult returnKeys = null;

        // When the statement has a warning, its result rows are gathered into returnKeys from
        // every successful update.
        if (statement.hasWarning()) {
            returnKeys = QueryResult.newDataResult(statement.getWarning());
        }

        while (batch.hasNext()) {

            QueryResult result = runStatement(statement, batch.next(), displacement.queryTimeout);

            if (result.isUpdate()) {
                if (statement.hasWarning()) {
                    RowNavigator rowstore = result.getResultRows().getRows();

                    while (rowstore.hasNext()) {
                        Object[] vals = rowstore.next();

                        returnKeys.getRows().add(vals);
                    }
                }
                updateCounts[count++] = result.getUpdateCount();
            } else if (result.isNoData()) {
                updateCounts[count++] = -2;
            } else if (result.mode == QueryResult.CALL_RESPONSE) {
                updateCounts[count++] = -2;
            } else if (result.mode == QueryResult.ERROR) {
                // An error truncates the counts to the rows already done and ends the batch.
                // Example: three rows with the second failing leave one count plus the error.
                // No-data and call results count as -2; any other mode throws runtime error 201.
                updateCounts = ArrayUtil.copyRange(updateCounts, 0, count);
                response = result;
                break;
            } else {
                throw ErrorFactory.runtimeError(201, "Session");
            }
        }

        response = QueryResult.newBatchResult(updateCounts, returnKeys, response);

        return response;
    }

    /**
     * Execute a string batch.
     *
     * @param displacement The displacement.
     * @return The result.
     */
    private QueryResult executeStringBatch(QueryResult displacement) {

        int count = 0;
        QueryResult response = null;
        RowNavigator batch;

        batch = displacement.getBatch();

        int updateCounts[] = new int[batch.size()];
        while (batch.hasNext()) {
            // Each batch row holds one SQL string in its first column.
            final String statementSql = (String) batch.next()[0];
            QueryResult result;

            // Compile failures become failure results, so they stop the batch the same way
            // execution errors do.
            try {
                result = runStatement(compile(statementSql), Values.EMPTY_ARGS, displacement.queryTimeout);
            } catch (Throwable t) {
                result = QueryResult.failure(t);
            }

            if (result.isUpdate()) {
                updateCounts[count++] = result.getUpdateCount();
            } else if (result.isNoData()) {
                updateCounts[count++] = -2;
            } else if (result.mode == QueryResult.CALL_RESPONSE) {
                updateCounts[count++] = -2;
            } else if (result.mode == QueryResult.ERROR) {
                updateCounts = ArrayUtil.copyRange(updateCounts, 0, count);
                response = result;
                break;
            } else {
                throw ErrorFactory.runtimeError(201, "Session");
            }
        }

        // Unlike executeCachedBatch, no generated keys are returned.
        response = QueryResult.newBatchResult(updateCounts, null, response);
        return response;
    }

    /**
     * Execute a parameter batch.
     * <p/>
     * @param displacement The displacement.
     * @return The result.
     */
    private QueryResult executeParamBatch(QueryResult displacement) {

        // The stored result is looked up by id, and a missing one fails with 3601. The op code
        // carries the iteration count.
        final long rsid = displacement.getResultId();
        final int iterations = displacement.getOpCode();

        QueryResult pending = persistence.getResult(rsid);

        if (pending == null) {
            return QueryResult.failure(ErrorFactory.error(3601));
        }

        Object[] parameters = displacement.params;
        Collator[] compatible = displacement.parameterTypes;
        TableStatement ts = ((QueryStatement) pending.getStatement()).table;
        TableMeta persistMeta = ts.getTableMeta();
        int[] persistMap = ts.getColumnIndexes();

        // The session's row store statement is set up with the target table, parameter types and
        // column map, then runs as a normal statement.
        state.rowStore.init(pending, iterations, persistMeta, compatible, persistMap);

        return runStatement(state.rowStore, parameters, displacement.queryTimeout);
    }

    QueryResult runBulkLoad(Statement bulkLoad) throws SqlException {
        // The cast throws ClassCastException for anything other than a BulkLoadCommand; dispatch
        // turns that into a failure result.
        BulkLoadCommand loadStatement = (BulkLoadCommand) bulkLoad;
        return loadStatement.startBulkLoad();
    }

    private QueryResult flushLobRows(QueryResult resource) {

        Statement statement = resource.statement;

        // Same stale-statement reload as mode 35; any exception from flushing becomes a failure
        // result.
        if (statement == null || statement.version < database.catalog.schemaVersion) {
            long sqlid = resource.getStatementId();
            statement = statementCache.getById(this, sqlid);
            resource.setStatement(statement);

            if (statement == null) {
                return QueryResult.failure(ErrorFactory.error(1252));
            }
        }

        try {
            return ((BulkLoadCommand) statement).flushRows(resource);
        } catch (Throwable t) {
            return QueryResult.fromThrowable(t, null);
        }
    }

    private QueryResult fetchLobErrors(QueryResult resource) {

        Statement statement = resource.statement;

        if (statement == null || statement.version < database.catalog.schemaVersion) {
            long sqlid = resource.getStatementId();
            statement = statementCache.getById(this, sqlid);
            resource.setStatement(statement);

            if (statement == null) {
                return QueryResult.failure(ErrorFactory.error(1252));
            }
        }
        try {
            return ((BulkLoadCommand) statement).fetchErrors(resource);
        } catch (Throwable t) {
            return QueryResult.fromThrowable(t, null);
        }
    }

    @Override
    public synchronized LongIntPair getDateValue() {

        // Reuses the clock reading of the current commitId, so all date values within one
        // statement agree.
        refreshClock();

        if (cachedDateA == null) {
            // Shifts UTC seconds by the session offset and rounds down to a whole day. Example:
            // 90,000,000 ms with offset 3600 gives 93,600 seconds, which rounds down to 86,400.
            final long second = ((clockMillis / 1000L + getTimeOffset()) / 86400L) * 86400L;

            cachedDateA = new LongIntPair(second, 0, 0);
        }

        return cachedDateA;
    }

    synchronized IntPair getTimeValue(boolean isTimeTZ) {

        refreshClock();

        // The offset comes from calendarOverride, so it must be set before this call, as connect
        // does.
        int timeZoneOffset = calendarOverride.getTimeZone().getOffset(clockMillis) / 1000;

        if (isTimeTZ) {
            if (cachedTimeA == null) {
                // With zone: normalized seconds of the day plus the offset kept separately. Nanos
                // come from the millisecond part; 123 ms gives 123,000,000.
                final int seconds = (int) HsqlDateTime.getNormalisedTime(getCalendar(), clockMillis) / 1000;
                final int nanos = (int) (clockMillis % 1000L) * 1000000;

                cachedTimeA = new IntPair(seconds, nanos, timeZoneOffset);
            }

            return cachedTimeA;
       } else {

            if(cachedTimeB == null){
                // Without zone: seconds since epoch shifted by the offset, with offset 0 recorded.
                int seconds = (int)(clockMillis / 1000L);
                int nanos = ((int)(clockMillis % 1000L)) * 1000000;

                cachedTimeB = new IntPair(seconds + timeZoneOffset, nanos, 0);
            }

            return cachedTimeB;
       }
    }

    synchronized LongIntPair getTimestampValue(boolean isTimestampTZ) {

        refreshClock();

        // The offset comes from the session calendar, not calendarOverride as in getTimeValue.
        int offset = getCalendar().getTimeZone().getOffset(clockMillis)/1000;

        if(isTimestampTZ){

            if(cachedDateB == null){
                int nanos = ((int)(clockMillis %1000L))*1000000;
                // With zone: UTC seconds plus the offset as a separate field. Example: 1,000,000
                // ms at offset 7200 gives 1000 here and 8200 in the local form below.
                cachedDateB = new LongIntPair(clockMillis/1000L, nanos, offset);
            }

            return cachedDateB;
        } else {

            if(cachedDateC ==null){
                int nanos = ((int)(clockMillis % 1000L))*1000000;
                cachedDateC = new LongIntPair(clockMillis/1000L + offset, nanos, 0);
            }

            return cachedDateC;
        }
    }

    synchronized LongIntPair getNowTimestamp(boolean returnedZoneOffset) {
        // Reads the clock afresh on every call and caches nothing, so values differ within one
        // statement, unlike the cached getters above.
        final long now = System.currentTimeMillis();
        long second = now / 1000L;
        final int nanos = ((int) (now % 1000L)) * 1000000;
        int offset = getCalendar().getTimeZone().getOffset(now) / 1000;
        if (!returnedZoneOffset) {
            second += (long) offset;
            offset = 0;
        }
        return new LongIntPair(second, nanos, offset);
    }

    private void refreshClock() {

        // The clock is read again only when commitId has changed, which keeps CURRENT_DATE,
        // CURRENT_TIME and similar values fixed within one statement.
        if (clockCommitId != commitId) {

            clockCommitId = commitId;
            clockMillis = System.currentTimeMillis();
            cachedDateA = null;
            cachedDateB = null;
            cachedDateC = null;
            cachedTimeA = null;
            cachedTimeB = null;
        }
    }

    private QueryResult getMeta(int ordinal) {

        QueryResult resource = QueryResult.createEmpty();
        // One-row result: slot 0 holds the option, and the value goes in slot 1 for isolation, 2
        // for auto-commit and read-only, 3 for catalog. Unknown options carry only the option.
        Object[] row = resource.getRow(); // one row only in result

        row[0] = ordinal;

        switch (ordinal) {
            case 0:
                row[1] = NumberFactory.ofInt(isolationLevel);
                break;
            case 1:
                row[2] = state.autoCommit;
                break;
            case 2:
                row[2] = state.readOnlyFlag;
                break;
            case 3:
                row[3] = database.getDefaultCatalog().name;
                break;
            default:
                break;
        }

        return resource;
    }

    /**
     * Sets session data.
     * <p/>
     * 0 - isolation level; 1 - autocommit 2 - readonly 3 - catalog
     * @param displacement The displacement.
     * @return The result.
     */
    private QueryResult applySetting(QueryResult displacement) {
        Object[] properties = displacement.getOptions();

        // Reads values from the same slots getMeta writes: the option code in slot 0, the value in
        // slot 1, 2 or 3.
        int code = (Integer) properties[0];

        // Only SqlException is turned into a failure here; a bad cast propagates to dispatch,
        // which also returns a failure result.
        try {
            switch (code) {
                case 0:
                    setIsolationLevel((Integer) properties[1]);
                    break;
                case 1:
                    setAutoCommit((Boolean) properties[2]);
                    break;
                case 2:
                    applyReadOnly((Boolean) properties[2]);
                    break;
                case 3:
                    setCatalog((String) properties[3]);
                    break;
                default:
                    break;
            }
        } catch (SqlException se) {
            return QueryResult.failure((Throwable) se);
        }

        return QueryResult.EMPTY;
    }

    /**
     * Retrieves session data.
     * <p/>
     * @param option The option value
     * @return The value.
     */
    @Override
    public synchronized Object getProperty2(int option) {

        switch (option) {
            case 0:
                return NumberFactory.ofInt(isolationLevel);

            case 1:
                return state.autoCommit;

            case 2:
                // Returns the session default, whereas getMeta option 2 reports the state flag.
                return Boolean.valueOf(readOnly);

            case 3:
                return database.getDefaultCatalog().name;

            default:
                return null;
        }
    }

    /**
     * Sets session data.
     * <p/>
     * @param option The option value
     * @param value  The set value.
     */
    @Override
    public synchronized void setProperty(int option, Object value) {

        switch (option) {
            case 0:
                setIsolationLevel(((Integer) value).intValue());
                break;

            case 1:
                setAutoCommit(((Boolean) value).booleanValue());
                break;

            case 2:
                applyReadOnly(((Boolean) value).booleanValue());
                break;

            case 3:
                setCatalog((String) value);
                break;

            default:
                break;
        }
    }

    @Override
    public BlobValue createBlob(long length) {

        // An id of 0 means no LOB was created and raises 3474; other ids are registered with
        // persistence.
        long lobId = database.lobs.createBlob(this, length);

        if (lobId == 0) {
            throw ErrorFactory.error(3474);
        }

        persistence.addLob(lobId);

        return new BlobValue(lobId);
    }

    @Override
    public ClobValue createClob(long length) {

        long lobId = database.lobs.createClob(this, length);

        if (lobId == 0) {
            throw ErrorFactory.error(3474);
        }

        persistence.addLob(lobId);

        return new ClobValue(lobId);
    }


    public void setSavedResult(QueryResult displacement) {

        persistence.storeResult(displacement);
    }

    /**
     * Output LOB data from a stream.
     * <p/>
     * @param displacement The LOB request.
     * @param extent       The data stream.
     */
    @Override
    public void writeLob(LobRequest displacement, InputStream extent) {
        persistence.writeLob(displacement, extent);

    }

    /**
     * Executes a LOB operation.
     * <p/>
     * @param displacement The displacement.
     * @return The result.
     */
    QueryResult executeLob(LobRequest displacement) {

        final long lobId = displacement.getId();

        // Lengths are cast to int for reads and writes, so values above Integer.MAX_VALUE wrap.
        // Types 5 to 8 raise 1551; unknown types raise runtime error 201.
        switch (displacement.getType()) {
            case 1: {
                return database.lobs.readBytes(lobId, displacement.getPosition(), (int) displacement.getLength());
            }
            case 2: {
                return database.lobs.writeBytes(lobId, displacement.getPosition(), displacement.getByteArray(), (int) displacement.getLength());
            }
            case 3: {
                return database.lobs.readBlob(lobId, displacement.getPosition(), (int) displacement.getLength());
            }
            case 4: {
                return database.lobs.readBlobStream(lobId, displacement.getPosition(), displacement.getStream(), (int) displacement.getLength());
            }
            case 5:
            case 6:
            case 7:
            case 8: {
                throw ErrorFactory.error(1551);
            }
            case 9: {
                return database.lobs.lobLength(lobId, displacement.getPosition());
            }
            case 10: {
                return database.lobs.openLobStream(lobId);
            }
            case 11: {
                return database.lobs.truncateLob(lobId, displacement.getPosition(), displacement.getLength());
            }
            case 12: {
                return database.lobs.freeLob(lobId);
            }
            default: {
                throw ErrorFactory.runtimeError(201, "Session");
            }
        }
    }

    /**
     * Gets the connection URL.
     * @return The connection URL.
     */
    @Override
    public String getUrl() {
        return "jdbc:hsqldb:" + database.getPath();
    }



    class AbortCounter {

        /**
         * Tracks one statement timeout for this session; the watchdog is registered at most once,
         * and remaining counts down with each tick.
         */
        boolean scheduled;
        volatile long startCommitId;
        volatile int remaining;
        volatile boolean aborted;

        /**
         * Each arm clears any old abort; a timeout of 0 leaves counting off.
         */
        void arm(int timeoutSecs) {
            aborted = false;

            if (timeoutSecs == 0) {
                return;
            }

            remaining       = timeoutSecs;
            startCommitId   = commitId;

            if (!scheduled) {
                database.watchdog.register(Session.this);
                scheduled = true;
            }
        }

        /**
         * Reports whether a timeout fired and resets the counter, so each abort is seen once.
         */
        boolean consumeAbort() {
            boolean result = aborted;

            remaining = 0;

            aborted = false;

            return result;
        }

        /**
         * Returns true when there is nothing left to count and false while counting continues.
         * Example: arm(3) then ticks give 2 and false, 1 and false, then 0, an abort and true.
         */
        public boolean tick() {
            if (remaining == 0) {
                return true;
            }

            // A new commitId means the timed statement is over, so counting stops without an
            // abort.
            if (aborted || startCommitId != commitId) {
                startCommitId = 0;
                remaining = 0;
                aborted = false;
                return true;
            }

            if (--remaining > 0) {
                return false;
            } else {
                remaining = 0;
                aborted = true;
                // Wakes the statement waiting in runStatement so it sees the abort.
                waitQueue.signal(0);
                return true;
            }
        }
    }

    public boolean isInheritFlag() {
        return ddlLock;
    }

    boolean isDdlFlag() {
        return ddlLockAlt;
    }

    public boolean isInheritFlagValue() {
        return inheritFlag;
    }

    public void setInheritFlag(boolean mode) {
        this.inheritFlag = mode;
    }


    public void setSchema(String schema) {
        // The name is normalized before the catalog looks it up.
        currentSchema = database.catalog.resolveSchema(StringUtils.normalizeName(schema));
    }

    public void setCatalog(String catalog) {

        // Only the default catalog name, compared case-sensitively, is accepted; any other value,
        // null included, raises 4840.
        String dbname = database.getDefaultCatalog().name;

        if (dbname.equals(catalog)) {
            return;
        }

        throw ErrorFactory.error(4840);
    }

    SchemaManager.Schema resolveSchema(String namespace) {
        // A null namespace means the current schema.
        return namespace == null ? currentSchema : database.catalog.resolveSchema(namespace);
    }

    public String resolveSchemaName(String namespace) {
        return namespace == null ? currentSchema.name : database.catalog.resolveSchemaName(namespace);
    }

    public void setCurrentSchema(SchemaManager.Schema currentNamespace) {
        this.currentSchema = currentNamespace;
    }

    public SchemaManager.Schema currentSchema() {
        return currentSchema;
    }

    public SchemaManager.Schema getCurrentSchema() {
        return currentSchema;
    }

    @Override
    public ExecContext currentContext() {
        return currentSchema;
    }

    /** makes the schema path the current schema */
    public void switchContext(ExecContext context) {
        currentSchema = (SchemaManager.Schema) context;
    }

    /** the routine of this specific name in the catalog */
    public Routine findRoutine(String specificName) {
        return database.schemaManager.findRoutine(specificName);
    }

    /** makes a routine of the catalog callable in the current schema */
    public void addRoutine(Routine routine, int kind, int flags) {
        database.schemaManager.addRoutine(currentSchema, routine, kind);
    }

    /**
     * Gets the current temp dir offset.
     */
    public int getTempDirOffset() {
        return tempDirOffset;
    }

    /**
     * Sets temp dir offset; ignored without a temporary directory.
     */
    public void setTempDirOffset(int tempDirOffset) {
        // Without a temporary directory the call is ignored; otherwise negative offsets become 0,
        // so -5 stores 0.
        if (database.events.getTempDirectoryPath() != null) {

            if (tempDirOffset < 0) {
                tempDirOffset = 0;
            }

            this.tempDirOffset = tempDirOffset;

        }
    }

    public long getFetchCounter() {
        return fetchCounter;
    }

    public int getRowCounter() {
        return state.rowCount;
    }

    /**
     * Wraps the warning as an engine SqlException and keeps at most ten. With ten stored, the
     * oldest is dropped first; an equal earlier warning is then removed so the new one sits at the
     * end, and in that case nine remain.
     */
    @Override
    public void addWarning(ConversionException warning) {

        // kept as the engine's warning, the form drainWarnings hands on
        SqlException engineWarning = new SqlException(warning, warning.getMessage(), warning.getSqlState(),
                warning.getErrorCode());

        if (warnings == null) {
            warnings = new LinkedObjectList();
        }

        // keep at most ten warnings
        if (warnings.size() > 9) {
            warnings.removeFirst();
        }

        int i = warnings.indexOf(engineWarning);
        if (i >= 0) {
            warnings.remove(i);
        }

        warnings.add(engineWarning);
    }

    public SqlException[] drainWarnings() {

        // Returns and clears the list; a session with no warning list returns the shared empty
        // array.
        if (warnings == null) {
            return SqlException.NO_WARNINGS;
        }

        SqlException[] wn = new SqlException[warnings.size()];
        warnings.toArray(wn);

        warnings.clear();
        return wn;
    }

    public SqlException getLastWarning() {
        // Returns the most recent warning, or null when there are none.
        return ((warnings == null) || (warnings.size() == 0)) ? null : (SqlException) warnings.getLast();
    }

    public void clearWarnings() {

        if (warnings != null) {
            warnings.clear();
        }
    }

    @Override
    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int offset) {
        this.timeOffset = offset;
    }

    @Override
    public int getRawTimeOffset() {
        // Called for its side effect: rawTimeOffset is set only when the calendar is first built.
        getCalendar();
        return rawTimeOffset;
    }

    @Override
    public Calendar getCalendar() {

        if (calendar == null) {
            // A null zone name uses the JVM default; TimeZone.getTimeZone gives GMT for unknown
            // IDs.
            if (timeZoneName == null) {
                calendar = new GregorianCalendar();
            } else {
                final TimeZone clientZone = TimeZone.getTimeZone(timeZoneName);

                calendar = new GregorianCalendar(clientZone);
            }

            // Raw offset in seconds, without daylight saving; a zone of +1 hour gives 3600.
            rawTimeOffset = calendar.getTimeZone().getRawOffset() / 1000;
        }

        return calendar;
    }

    @Override
    public Calendar getUtcCalendar() {

        if (utcCalendar == null) {
            utcCalendar = new GregorianCalendar(StringUtils.UTC_ZONE);
        }

        return utcCalendar;
    }

    /**
     * Returns an English month name format on the UTC calendar.
     *
     * @return the month format
     */
    @Override
    public SimpleDateFormat getMonthFormat() {

        if (monthFormat == null) {
            // Full English month names such as "March", formatted on the UTC calendar.
            monthFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);
            monthFormat.setCalendar(getUtcCalendar());
        }

        return monthFormat;
    }

    SeedSource random     = new SeedSource();
    long               randomSeed = -1;
    HsqlProperties props;

    static {
        try {
            // Falls back to "????" when the resource cannot be loaded or has no buildid key;
            // connect puts this value at the front of the reported version.
            buildId = new ResourceLoader(PhoenixDriver.class, "cloud.properties").load().getProperty("buildid", "????");
        } catch (ResourceException e) {
            buildId = "????";
        }
    }

    public SqlType.TypeRegistry getTypeInfo() {
        if (typeInfo == null) {
            typeInfo = SqlType.getTypeRegistry(this);
        }
        return typeInfo;
    }

    public double nextRandom(long seed) {
        // Reseeding before the draw makes equal seeds give equal values.
        random.setSeed(seed);
        return currentRandom();
    }

    public double currentRandom() {
        return random.nextDouble();
    }

    @Override
    public NativeStatementInput getTypeMap() {
        if (typeMap == null) {
            typeMap = new NativeStatementInput(database);
        }
        return typeMap;
    }

    @Override
    public HsqlProperties getProps() {

        if (props == null) {
            props = new HsqlProperties();

            // Built once per session with the database's type translation setting.
            props.setProperty("jdbc.translate_tti_types", database.translateTtiTypes);
        }

        return props;
    }

    void closeHoldCursors() {

        // Queued notices are logged to the database events one by one and then cleared; nothing
        // happens when there are none.
        ObjectSet pending = persistence.pendingNotices;

        if(pending == null || pending.isEmpty()){
            return;
        }

        ObjectIterator it = pending.getValues().iterator();
        // Iterates by the size taken up front rather than asking the iterator for more.
        int l = pending.size();

        while (l-- > 0) {
            final DataException e = (DataException) it.next();
            database.events.logNotice(this, e);
        }

        persistence.pendingNotices.clear();
    }

    String startTransactionSql() {
        StringBuilder b = new StringBuilder();
        b.append("START");
        b.append(' ').append("TRANSACTION");
        // The isolation clause appears only when the current level differs from the default.
        // Example: default 2 and current 8 give "START TRANSACTION ISOLATION LEVEL SERIALIZABLE".
        if (isolationLevel != defaultIsolation) {
            b.append(' ');
            appendIsolation(b, isolationLevel);
        }

        return b.toString();
    }

    String setTransactionSql() {
        StringBuilder b = new StringBuilder();
        b.append("SET");
        b.append(' ').append("TRANSACTION");
        b.append(' ');
        appendIsolation(b, isolationLevel);

        return b.toString();
    }

    String setSessionCharacteristicsSql() {
        StringBuilder b = new StringBuilder();
        b.append("SET");
        b.append(' ').append("SESSION");
        b.append(' ').append("CHARACTERISTICS");
        b.append(' ');
        b.append("AS");
        b.append(' ').append("TRANSACTION");
        b.append(' ');
        appendIsolation(b, defaultIsolation);

        return b.toString();
    }

    static void appendIsolation(StringBuilder b, int isolation) {
        b.append("ISOLATION");
        b.append(' ');
        b.append("LEVEL");
        b.append(' ');
        b.append(isolationName(isolation));
    }

    static String isolationName(int isolation) {
        // Levels 1 and 2 print as READ COMMITTED; every other value prints as SERIALIZABLE.
        switch (isolation) {

            case 1:
            case 2:
                StringBuilder sb = new StringBuilder();
                sb.append("READ");
                sb.append(' ');
                sb.append("COMMITTED");
                return sb.toString();

            default:
                return "SERIALIZABLE";
        }
    }

    String setSchemaSql() {

        return "SET SCHEMA " + currentSchema.sqlName;

    }

    public static synchronized void initLogging(String uriPath, String dbLogfile) {

        // Runs at most once per JVM through the static synchronized method and flag.
        if (!loggingInitialized) {
            String logfile = uriPath;

            // Without an explicit path the name is the database log file name plus
            // ".logging.properties".
            if (logfile == null || logfile.length() == 0) {
                logfile = dbLogfile + ".logging.properties";
            }

            File propertyFile = new File(logfile);
            boolean propertyFileFound = propertyFile.exists();

            // fall back to the default file in the current directory
            if ((propertyFileFound == false)) {
                // Falls back to the default file name resolved against the current directory.
                propertyFile = new File(LOGGING_PROPERTIES_FILE);
                propertyFileFound = propertyFile.exists();
            }

            // Only a found file replaces the LogManager configuration; read failures are logged at
            // CONFIG and then ignored.
            if (propertyFileFound) {
                loggingFilePath = propertyFile.getAbsolutePath();
                LogManager logManager = LogManager.getLogManager();
                try {
                    FileInputStream is = new FileInputStream(propertyFile);
                    logManager.readConfiguration(is);
                    is.close();
                } catch (FileNotFoundException e) {
                    logInitFailure(propertyFile, e);
                } catch (SecurityException e) {
                    logInitFailure(propertyFile, e);
                } catch (IOException e) {
                    logInitFailure(propertyFile, e);
                }

            }
            // Set even when nothing was found or loading failed, so there is no retry.
            loggingInitialized = true;
        }
    }

    private static void logInitFailure(File propertyFile, Exception e) {
        // Failures are reported through a fixed logger name at CONFIG level.
        Logger rootLogger = Logger.getLogger("datadirect.cloud.sql");
        rootLogger.logp(Level.CONFIG,
                        rootLogger.getName(),
                        "SfSession.logInitalizeException",
                        "Failed to initialize logging from file: " + propertyFile.getAbsolutePath(),
                        e);
    }

    public static String getCanonicalName(String fileName) {
        return FileLocator.resolveLocalFile(fileName, null).getName();
    }

    public static QueryResult connect(AsyncLogger logBuilder, ErrorFactory2 errorFactory, QueryResult displacement) {

        // The request's SQL field carries the database name and its connection info carries the
        // property string.
        long start = System.currentTimeMillis();
        QueryResult response = null;
        try {
            final String dbname = displacement.getSql();
            final String properties = displacement.getConnectionInfo();
            // The raw property string is kept apart, because the Session map mode hashes it below.
            Properties addonProperties = PropertyParser.parseProperties(properties);
            HsqlProperties config = new HsqlProperties(addonProperties);

            // a unique connection id is required
            if (StringUtils.isBlank(config.getProperty("__connectionid"))) {
                config.setProperty("__connectionid", UUID.randomUUID().toString());
            }

            // append the database name to the configured connection string
            String source = config.getProperty("cloudconnectionstring");
            config.setProperty("cloudconnectionstring", source+";"+dbname);
            
            // Splits the connection string and config options into known options and drops unknown
            // keys before anything reads them.
            applyConnectionOptions(config, errorFactory);
            String cloudinfo = config.getProperty("cloudpersistenceinfo");
            DatabaseURLType databaseType = null;
            // Without persistence info the database is file-based; otherwise it uses JDBC.
            if (cloudinfo == null || cloudinfo.length() <= 0) {
                databaseType = DatabaseURLType.S_FILE;
            } else {
                databaseType = DatabaseURLType.S_JDBC;
            }


            // check for time zone
            String timeZoneProperty = config.getProperty("cloudclienttimezone");
            // Without a client time zone the JVM default is used, so the zone is never null after
            // this.
            if (null == timeZoneProperty) {
                timeZoneProperty = Calendar.getInstance().getTimeZone().getID();
            }


            TimeZone timeZone = TimeZone.getTimeZone(timeZoneProperty);
            // The zone's current offset in seconds becomes the session's initial time offset.
            int offset = HsqlDateTime.getZoneSeconds(Calendar.getInstance(timeZone));

            // Boolean.valueOf later yields true only for "true" in any case.
            String applyClientTimeZone = config.getProperty("cloudapplyclienttimezone", "false");
            String appWorkarounds = config.getProperty("cloudappworkarounds");

            String sshVersion = addonProperties.getProperty("cloudadapter");

            // The adapter name picks the URL parser, which fills baseProperties from a URL made of
            // the subprotocol prefix, the lowercased adapter name and the connection string. An
            // SQLException is converted to the API error type.
            BaseURLParser io = BaseDriverFactory.newUrlParser(sshVersion);
            BaseConnectionProperties baseProperties = new BaseConnectionProperties();
            try {
                io.parse(sshVersion, "jdbc:" + BaseDataSource.getSubProtocolPrefix() + ":" + sshVersion.toLowerCase() + ':' + config.getProperty("cloudconnectionstring"), baseProperties);
            } catch (SQLException e) {
                throw ApiErrors.fromSqlException(e);
            }
            
            char[] usOop = baseProperties.getUser2();
            // A missing user becomes the empty string; the name is normalized and then uppercased.
            String user = AdapterConnector.normalizeUser(usOop == null ? "" :new String(usOop));

            baseProperties.get("DATABASENAME");

            user = user.toUpperCase();
            AdapterConnector adapterConnector = (AdapterConnector)BaseDriverFactory.newConnectionImpl(sshVersion);
            adapterConnector.properties = baseProperties;
            // The adapter's default schema becomes clouddefaultschema, uppercased when the adapter
            // config option UppercaseIdentifiers is true.
            String deaultSchemaName = adapterConnector.getDefaultSchemaName();
            if( !StringUtil.isEmpty(deaultSchemaName) ){
                String scriptOptions = config.getProperty("cloudconfigoptions");
                if (MetaDatabase.forAdapter(config.getProperty("cloudadapter")).getConfigOptions(scriptOptions).getBoolean("UppercaseIdentifiers")) {
                    config.setProperty("clouddefaultschema", deaultSchemaName.toUpperCase());
                } else {
                    config.setProperty("clouddefaultschema", deaultSchemaName);
                }
            }
            String databaseName = null;
            try {
                // The database name comes from the server, the user key, the adapter and the
                // parsed properties.
                databaseName = AdapterConnector.buildDatabaseName(adapterConnector.getServerName(),
                                                         adapterConnector.getUserKey(user),
                                                         sshVersion, 
                                                         baseProperties, 
                                                         null);
            } catch (SQLException sqle) {
                throw ApiErrors.fromSqlException(sqle);
            }    
            // The resolved map name is stored under the lowercased key; the Session map uses a
            // hash of the raw property string instead, so each distinct string gets its own
            // database.
            String mapName = Session.getAdapterMapName(config);
            config.setProperty("CreateMap".toLowerCase(), mapName);
            if ("Session".equalsIgnoreCase(mapName)) {
                databaseName =Session.hashName(properties);
            }
            Session session = null;
            try{
                // Creation failing with vendor code -9273 for a relative name is retried as a file
                // database under the application data directory, and warning 9274 records that
                // path. If the retry fails, or no such directory exists, the original exception is
                // thrown.
                session = SessionFactory.newSession(databaseType, databaseName, config, offset, false);
            }catch (SqlException ex){
                // a relative file that is missing is retried in the application data directory
                if( ex.getVendorCode() == -9273 && !FileLocator.resolveLocalFile(databaseName,null).isAbsolute() ){
                    File homeDir = Session.appDirectory();
                    if(homeDir != null){
                        File appData = new File(homeDir, databaseName);
                        String appPath = appData.getPath();
                        try{
                            session = SessionFactory.newSession(DatabaseURLType.S_FILE, appPath, config, offset, false);
                        }catch(Throwable t){
                            throw ex;
                        }
                        session.addWarning(ApiErrors.newError(9274, new Object[]{ appPath }) );
                    }
                }
                if( session == null ){
                    throw ex;
                }
            }

            // Handling of the client time zone
            if (timeZoneProperty != null) {
                // timeZoneProperty is never null here, so connect always sets calendarOverride.
                session.calendarOverride = Calendar.getInstance(timeZone);
            }

            session.appliesClientTz = Boolean.valueOf(applyClientTimeZone);

            if (appWorkarounds != null) {
                try {
                    // A non-numeric workaround value fails the whole connect with an HY000 error.
                    session.appWorkarounds = Integer.parseInt(appWorkarounds);
                } catch (NumberFormatException nfe) {
                    SqlException sqlException = new SqlException(null,
                                                                      "App Workarounds is invalid",
                                                                      "HY000", 0);
                    throw sqlException;
                }
            } else {
                session.appWorkarounds = 0;
            }

            // A request flag of 1 opens the session read-only; any other value opens it writable.
            session.applyReadOnly( displacement.readOnlyFlag == 1);

            // The primary limit is checked by the service before it is stored.
            session.setStmtCallLimitAlt(displacement.getStmtCallLimitAltValue());
            session.setStmtCallLimit(displacement.getStmtCallLimitValue());

            NativeMetaDataBase meta = session.getMetaInfo();
            // The version string joins the build id and the native adapter version with a dot.
            final String limitedVersion = buildId + "." + meta.getNativeAdapterVersion();
            final String idColumnName = meta.getRowIdColumnName();
            final String databaseVersion = meta.getDatabaseVersion();
            response = QueryResult.newConnectResult(session.getSessionId(),
                                                             session.database.getHandle(),
                                                             idColumnName,
                                                             databaseVersion,
                                                             limitedVersion,
                                                             session.isReadOnly());
            // Any warnings gathered during creation, such as 9274, travel with the connect result.
            response.warnings = session.drainWarnings();

        } catch (Throwable t) {
            // Every failure becomes an error response, so connect returns a result instead of
            // throwing.
            response = QueryResult.fromThrowable(t, null);
        } finally {

            // Logs at CONFIG; an exception while logging is caught and logged instead of affecting
            // the response.
            if (logBuilder.isLoggable(Level.CONFIG)) {
                // an exception logging should not affect the execution
                try {
                    logBuilder.startLogMessage((response.isError() == false), start);

                    displacement.logTo(logBuilder, true);
                    response.logTo(logBuilder, false);
                    logBuilder.log(Level.CONFIG, "Session.connect");
                } catch (Exception e) {
                    logBuilder.startLogMessage("error while logging");
                    logBuilder.log(Level.CONFIG, "Session.execute", e);
                }
            }
        }
        return response;
    }



    /**
     * Returns the hex form of the digest of the UTF-8 bytes; a null input throws
     * NullPointerException.
     */
    public static String hashName(String input) {
        String name="";
        try {
            MessageDigest digest = DigestProvider.INSTANCE.getAnyDigest();
            byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            name = HexEncoder.encode(hash);
        } catch (NoSuchAlgorithmException e) {
            // Without a digest algorithm the name is "HASH" plus eight hex digits of
            // String.hashCode; a hash code of 255 gives "HASH000000ff".
            name = String.format("HASH%08x", Integer.valueOf(input.hashCode()));
        }
        return name;
    }

    /**
     * Caches the directory once found; a null result is not cached, so the lookup is tried again
     * on the next call.
     */
    static synchronized File appDirectory() {
        if (appDataDir == null) {
            File appData = null;
            // The APPDATA environment variable is preferred; user.home is used when it is unset or
            // not a directory.
            String env = System.getenv("APPDATA");

            if (env != null && env.length() > 0) {
                appData = FileLocator.resolveLocalFile(env,null);
                if (!appData.isDirectory()) {
                    appData = null;
                }
            }

            if (appData == null) {
                String user = System.getProperty("user.home");
                if (user != null && user.length() > 0) {
                    appData = FileLocator.resolveLocalFile(user, null);
                    if (!appData.isDirectory()) {
                        appData = null;
                    }
                }
            }

            if (appData != null) {
                // The fixed folder is created under the chosen base if missing, and discarded if
                // it still is not a directory afterwards.
                appDataDir = new File(appData, DATA_SCHEMA_FOLDER);
                if (!appDataDir.exists()) {
                    try {
                        appDataDir.mkdirs();
                    } catch (Exception e) {
                    }
                }
                if (!appDataDir.isDirectory()) {
                    appDataDir = null;
                }
            }
        }

        return appDataDir;
    }

    public GregorianCalendar getGregorianCalendar() {
        return (GregorianCalendar) getCalendar();
    }

    /**
     * The array only grows and its old contents are not cleared, so callers share one buffer and
     * must not hold it across calls.
     */
    public char[] getCharBuffer(int bufferLength) {
        if (charBuffer.length < bufferLength) {
            charBuffer = new char[bufferLength];
        }
        return charBuffer;
    }

    public int getStmtCallLimit() {
        return stmtCallLimit;
    }

    public void setStmtCallLimit(int stmtCallLimit) {
        // The service checks or adjusts the value before it is stored.
        this.stmtCallLimit =  getServiceIo().checkServiceStmtCallLimit(stmtCallLimit);
    }

    public int getStmtCallLimitAlt() {
        return stmtCallLimitAlt;
    }

    public void setStmtCallLimitAlt(int stmtCallLimitAlt) {
        this.stmtCallLimitAlt = stmtCallLimitAlt;
    }

    public IoService getServiceIo() {
        return ioHandler;
    }

    public AbstractSqlExecutor getCurrentIo() {
        // Looks up the executor named after the current schema and falls back to the service's
        // first executor.
        AbstractSqlExecutor io = ioHandler.getByName(currentSchema.name);
        if (io == null) {
            // fall back to the first connection of the service
            io = ioHandler.get(0);
        }
        return io;
    }

    public AbstractSqlExecutor getIoFor(TableDescriptor tableMeta) {
        return ioHandler.getForTable(tableMeta);
    }

    public AbstractSqlExecutor getIoByName(String name) {
        return ioHandler.getByName(name);
    }

    public NativeMetaDataBase getMetaInfo(){
        // Metadata always comes from the executor chosen by getCurrentIo.
        return getCurrentIo().getMetaMap().getNativeMetaData();
    }

    /**
     * Always reports the session as valid.
     * @return true
     */
    @Override
    public boolean isValid() {
        return true;
    }


    public String getBuildName(){
        return parser.context.sql;
    }

    public AsyncLogger getLogBuilder() {
        return logBuilder;
    }


    /**
     * Splits the connection string and config options of the given properties
     * into known connection options and config options.
     * @param hsqlProperties the connection properties to update
     * @param errorFactory   the error factory
     */
    public static void applyConnectionOptions(HsqlProperties hsqlProperties, ErrorFactory2 errorFactory) {
        // Reads the connection string, config options and adapter type, whose property templates
        // decide which keys are known.
        final String connectionString = hsqlProperties.getProperty("cloudconnectionstring");

        final String configOptions = hsqlProperties.getProperty("cloudconfigoptions");
        final String adapterType = hsqlProperties.getProperty("cloudadapter");

        PropertyDefinitions connectionDefs = MetaDatabase.connectionPropertySet(adapterType).getTemplate();
        PropertyDefinitions optionDefs = MetaDatabase.configPropertySet(adapterType).getTemplate();

        // A work queue: config options nested under a ConfigOptions key are appended and parsed
        // after the strings already queued.
        Deque<String> strings = new LinkedList<String>();
        strings.addLast(connectionString);

        if (!StringUtils.isBlank(configOptions)) {
            strings.addLast(configOptions);
        }

        StringBuilder connectionOptionsBuf = new StringBuilder();
        StringBuilder configOptionsBuf = new StringBuilder();

        // Each string is parsed key by key. A known key goes, under its canonical name, to the
        // connection buffer or the config buffer according to its definition; unknown keys are
        // dropped.
        for (String properties = strings.poll(); properties != null; properties = strings.poll()) {
            PropertyParser parser = new PropertyParser(properties, true);

            int step;
            for (int i = parser.startIndex(); i < parser.getLength(); i += step) {
                try {
                    // A parse error stops everything: the queue is emptied, but options already
                    // collected are still written back.
                    step = parser.next(i);
                } catch (PropertyParseException e) {
                    strings.clear();
                    break;
                }
                // Keys are uppercased before lookup, so matching ignores case.
                String name = parser.getKeyName().toUpperCase();
                PropertyDef def = null;
                if ("ConfigOptions".equalsIgnoreCase(name)) {
                    // A ConfigOptions value loses one pair of outer quotes or brackets and is
                    // queued for its own pass; the key itself is never copied.
                    strings.addLast(stripQuotes(parser.getValueText()));
                } else {
                    // Find the name in the list of connection options
                    def = findOption(new PropertyDefinitions[] { connectionDefs, optionDefs }, name);
                }
                if (def != null) {
                    // Entries are joined with semicolons, with none before the first.
                    StringBuilder buf = (def.isConnectionPart()) ? connectionOptionsBuf : configOptionsBuf;
                    if (buf.length() > 0) {
                        buf.append(';');
                    }
                    buf.append(def.getName()).append('=');
                    String value = parser.getValueText();
                    // Values that need it are escaped so they survive the later reparse of the
                    // joined string.
                    if (StringUtils.isSafeValue(value)) {
                        buf.append(value);
                    } else {
                        buf.append(StringUtils.escapeValue(value));
                    }
                }
            }
        }
        // The connection string is replaced even when empty; an empty config buffer removes the
        // property instead.
        hsqlProperties.setProperty("cloudconnectionstring", connectionOptionsBuf.toString());
        if (configOptionsBuf.length() == 0) {
            hsqlProperties.removeProperty("cloudconfigoptions");
        } else {
            hsqlProperties.setProperty("cloudconfigoptions", configOptionsBuf.toString());
        }
    
    }

    private static String stripQuotes(String input) {
        // Removes one matching pair of outer "", '', () or {} after trimming. Example: "(a=1)"
        // gives "a=1", while "(a=1" and "(x}" are unchanged.
        input = input.trim();
        String result = input;
        if (input.length() >= 2) {
            char firstChar = input.charAt(0);
            char secondChar = input.charAt(input.length() - 1);
            if ((firstChar == '"' && secondChar == '"')
                || (firstChar == '\'' && secondChar == '\'')
                || (firstChar == '(' && secondChar == ')')
                || (firstChar == '{' && secondChar == '}'))
            {
                result = input.substring(1, input.length() - 1);
            }
        }
        return result;
    }

    public static PropertyDef findOption(PropertyDefinitions[] propertyDefs, String optionName) {
        // A null name throws IllegalArgumentException; the first definition set that knows the
        // name wins, so connection options shadow config options.
        if (optionName == null)
        {
            throw new IllegalArgumentException("optionName cannot be null");
        }
        PropertyDef option = null;
        for (PropertyDefinitions pdefs : propertyDefs)
        {
            option = pdefs.find(optionName);
            if (option != null)
            {
                break;
            }
        }
        return option;
    }

    public static String getAdapterMapName(HsqlProperties properties) {
        // Uses the connection property set of the configured adapter.
        PropertySet adapterMap = MetaDatabase.connectionPropertySet(properties.getProperty("cloudadapter"));
        return resolveMapName(properties, adapterMap);
    }

    public static String resolveMapName(HsqlProperties properties,
                                        PropertySet adapterMap) {
        // Get the map name specified on connection
        String mapName = PropertyFormatter.format(properties.getProperties());

        // a leading digit selects the map name by index
        if (!StringUtils.isBlank(mapName) && Character.isDigit(mapName.codePointAt(0))) {
            // A leading digit selects a map name by index when in range, so "1" gives
            // CREATE_MAP_NAMES[1]; an out-of-range index keeps the digit string.
            int mapVal = IntParser.parse(mapName);
            if (mapVal < CreateMapOptions.CREATE_MAP_NAMES.length) {
                mapName = CreateMapOptions.CREATE_MAP_NAMES[mapVal];
            }
        }

        if (StringUtils.isBlank(mapName) && adapterMap != null) {
            // Fall back to retrieving the default value off the property definitions
            PropertyDef opt = adapterMap.getTemplate().find("CreateMap");
            // A blank name falls back to the default of the adapter's CreateMap definition, read
            // as a Short index.
            short mapVal = (Short)opt.getDefaultValue();
            mapName = CreateMapOptions.CREATE_MAP_NAMES[mapVal];
        }

        return mapName;
    }
    /**
     * Relative folder created under the application data directory by appDirectory.
     */
    private static final String DATA_SCHEMA_FOLDER = "Progress/Connect DataDirect/1";
    /**
     * SQL starting with this prefix marks a metadata request in dispatch.
     */
    private static final String ddDirect = "DDMETADATA";
}
