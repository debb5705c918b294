/*
 * Provides the base of a driver's wire-protocol layer for one connection: subclasses supply open,
 * close, handshake, authentication and statement creation, while this class holds the connection,
 * properties, error logger, exceptions and debugger stored by initialize, plus flags and
 * capability answers that mostly return fixed defaults. Value handlers are built by createHandler
 * from numeric type ids, with a set of lazily cached handlers and several alias factory methods
 * all routing to it. Result set objects are recycled through small per-kind stacks in borrowBuffer
 * and returnBuffer. A statement with a timeout is recorded by attach and later sent by
 * executeWithTimeout, which adjusts the socket read timeout and detaches this handler from the
 * connection after a socket timeout. initialize must run before anything that uses the pool,
 * logger or exceptions.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.extensions.DDBulkLoad;
import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Properties;

public abstract class AbstractProtocolHandler {

	static final String REVISION = "$Revision$";
   
	public static final int STATE_IDLE = 0;

	public static final int STATE_READY = 1;

	public static final int STATE_IN_TRANSACTION = 2;

	public static final int STATE_FAILED = 3;

	public static final int STATE_CLOSED = 4;

	public static final int MODE_NONE = 0;

	public static final int MODE_READ = 1;

	public static final int MODE_WRITE = 2;

	public static final String SERVICE_PRINCIPAL_NAME_PROPERTY = "servicePrincipalName";

	public static final String LOGIN_CONFIG_NAME_PROPERTY = "loginConfigName";

	public static final String DRIVER_ID_PROPERTY = "JDBC_DRIVER_01";

	public static final String ZOOKEEPER_DISCOVERY_PROPERTY = "zookeeperDiscovery";

	public static final String ZOOKEEPER_NAMESPACE_PROPERTY = "zookeeperNamespace";

	public static final String SERVER_NAME_PROPERTY = "servername";

	public static final String PORT_NUMBER_PROPERTY = "portnumber";

	public static final String ENCRYPTION_METHOD_PROPERTY = "encryptionMethod";

	public static final String AUTHENTICATION_METHOD_PROPERTY = "authenticationMethod";

	public static final String ALTERNATE_SERVERS_PROPERTY = "alternateservers";

	public static final String LOGIN_TIMEOUT_PROPERTY = "loginTimeout";

	public static final String HOST_NAME_IN_CERTIFICATE_PROPERTY = "hostNameInCertificate";

	public char identifierQuote = '"';

	/**
	 * Socket timeout in seconds, default 2; initialize resets it to 2 and setSocketTimeout
	 * overwrites it, while executeWithTimeout uses timeoutSeconds from attach instead.
	 */
	public int socketTimeout = 2;

	public boolean escapeProcessing = false;

	public boolean batchingEnabled = false;

	public boolean streamingResults = false;

	public boolean pooledConnection = false;

	public boolean autoCommit = true;

	public boolean cursorUpdatable = true;

	public boolean cachedResults = false;

	public boolean sslActive = false;

	/**
	 * Set by initialize; createHandler gives it to every value handler it builds, and
	 * testConnection runs its probe statement through it.
	 */
	public BaseConnection connection;

	public BaseConnectionProperties properties;

	protected boolean readOnly;

	public ErrorLogger errorLogger;

	public BaseExceptions exceptions;

	public UtilDebug debug;

	/**
	 * Set only by markBroken in this class; nothing here clears it.
	 */
	protected boolean broken;

	/**
	 * Number of per-kind result set stacks; initialize sizes bufferPool and bufferCounts from it,
	 * so a subclass must set it before calling initialize, and a kind passed to borrowBuffer must
	 * be below it.
	 */
	protected int poolCount = 1;

	private final int BUFFER_SIZE = 32;

	/**
	 * One stack of 32 slots per kind; bufferCounts[kind] holds the index of that stack's top,
	 * which borrowBuffer reads then lowers and returnBuffer raises then writes.
	 */
	private AbstractResultSet[][] bufferPool;

	private int[] bufferCounts;

	public static final String SOCKET_TIMEOUT_PROPERTY = "SOCKETTIMEOUT";

	/**
	 * Set by attach and cleared first thing in executeWithTimeout, so it is true only between
	 * recording a statement and starting to send it.
	 */
	public boolean pending;

	private AbstractStatement pendingMessage;

	private int timeoutSeconds;

	/**
	 * The connection recorded by attach; executeWithTimeout sets its protocolHandler to null when
	 * the send ends in a socket timeout.
	 */
	private BaseConnection connectionRef;

	/**
	 * Default holdability; setHoldability changes it together with currentHoldability, and
	 * supportsResultSetHoldability accepts only this value.
	 */
	private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;

	/**
	 * Holdability in effect now; setCurrentHoldability changes it alone, so it can differ from the
	 * default until setHoldability is called again.
	 */
	private int currentHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;

	/**
	 * Cached handlers, one per type id given in the field name; each starts null and is filled by
	 * its getTypeHandler method on first call, then reused.
	 */
	private BaseData typeHandler15 = null;

	private BaseData typeHandler8 = null;

	private BaseData typeHandler14 = null;

	private BaseData typeHandler19 = null;

	private BaseData typeHandler9 = null;

	private BaseData typeHandler1 = null;

	private BaseData typeHandler2 = null;

	private BaseData typeHandler18 = null;

	private BaseData typeHandler20 = null;

	private BaseData typeHandler11 = null;

	private BaseData typeHandler201 = null;

	private BaseData typeHandler202 = null;

	private BaseData typeHandler116 = null;

	private BaseData typeHandler117 = null;

	private BaseData typeHandler7 = null;

	private BaseData typeHandler6 = null;

	private BaseData typeHandler4 = null;

	private BaseData typeHandler5 = null;

	private BaseData typeHandler3 = null;

	private BaseData typeHandler21 = null;

	private BaseData typeHandler10 = null;

	private BaseData typeHandler12 = null;

	private BaseData typeHandler13 = null;

	private BaseData typeHandler17 = null;

	private BaseData typeHandler16 = null;

	boolean debugEnabled = false;

	protected com.welrovo.jdbc.mongodb.util.logging.LogHandler logger;

	public com.welrovo.jdbc.mongodb.util.logging.LogHandler getLogger() {
		return this.logger;
	}

	/**
	 * Must run before any use of the pool, logger or exceptions, since all of them start null; the
	 * five references are stored as given.
	 */
	protected final void initialize(BaseConnection conn, BaseConnectionProperties props, ErrorLogger errorLog,
			BaseExceptions excep, UtilDebug debugger) throws SQLException {
		this.connection = conn;
		this.properties = props;
		this.errorLogger = errorLog;
		this.exceptions = excep;
		this.debug = debugger;
		
		this.readOnly = false;
		this.socketTimeout = 2;
		// Allocates poolCount stacks of 32 slots each; counts start at 0, so the first borrow from
		// a kind reads slot 0.
		this.bufferPool = new AbstractResultSet[this.poolCount][];
		this.bufferCounts = new int[this.poolCount];
		for (int idx = 0; idx < this.poolCount; idx++) {
			this.bufferPool[idx] = new AbstractResultSet[32];
		}
		// exceptions is assigned above, which the catch needs to build its error; a bad logging
		// setting surfaces as error 6103 with SQLState 08001 and the message of the original
		// exception.
		try {
			this.logger = com.welrovo.jdbc.mongodb.util.logging.LoggerFactory.createLogger(props);
		} catch (InvalidParameterException e) {
			throw this.exceptions.createException(6103, new String[] { e.getMessage() },"08001");
		}
	}

	public long getNoLimitValue() {
		return -2L;
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		this.readOnly = readOnly;
	}

	/**
	 * Forwards all three arguments unchanged to the error logger.
	 */
	public void logEntry(int msgId, String msgText, int behavior) {
		this.errorLogger.log(msgId, msgText, behavior);
	}

	protected abstract ColumnMap createStatementBuilder() throws SQLException;

	/** Adds the driver's own connection properties; none by default. */
	protected void fillDriverProperties(BaseDriverPropertyInfos paramBaseDriverPropertyInfos) {
	}

	public boolean isFastPathEnabled() {
		return true;
	}

	public NativeExtension getNativeExtension() throws SQLException {
		return null;
	}

	public void prepareConnection(BaseConnectionProperties prop, BaseConnection con, BaseExceptions exceptions)
			throws SQLException {
	}

	public abstract void open() throws SQLException;

	/**
	 * Copies every property name src enumerates into dst. User, password and new password go
	 * through char array accessors rather than setValue; every other name is copied as a string
	 * with getValue and setValue.
	 */
	public void copyProperties(BaseConnectionProperties src, BaseConnectionProperties dst) throws SQLException {
		Enumeration propNames = src.propertyNames();
		while (propNames.hasMoreElements()) {
			String propName = (String) propNames.nextElement();
			char[] secPwd;
			// A null array skips the name, leaving dst unchanged for it.
			if (propName.compareTo("USER") == 0) {
				char[] secUser = src.getUserChars();
				if (secUser == null)
					continue;
				dst.setUserChars(secUser);
				// After handing the array to dst, overwrites each of its chars with '\0'; the two
				// password branches below do the same.
				for (int idx = 0; idx < secUser.length; idx++)
					secUser[idx] = '\000';
				continue;
			}
			if (propName.compareTo("PASSWORD") == 0) {
				char[] secPwd1 = src.getPasswordChars();
				if (secPwd1 == null)
					continue;
				dst.setPasswordChars(secPwd1);
				for (int idx = 0; idx < secPwd1.length; idx++)
					secPwd1[idx] = '\000';
				continue;
			}
			if (propName.compareTo("NEWPASSWORD") == 0) {
				secPwd = src.getNewPasswordChars();
				if (secPwd == null)
					continue;
				dst.setNewPasswordChars(secPwd);
				for (int idx = 0; idx < secPwd.length; idx++) {
					secPwd[idx] = '\000';
				}

				continue;
			}
			// All remaining names, including any custom ones, copy their string value unchanged.
			dst.setValue(propName, src.getValue(propName));
		}
	}

	public abstract void close() throws SQLException;

	public void reset() throws SQLException {
	}

	protected abstract void sendHandshake() throws SQLException;

	protected abstract void sendTerminate() throws SQLException;

	protected abstract void readAuthentication() throws SQLException;

	protected void onWarning(String msg) throws SQLException {
	}

	protected void onInfo(String msg) throws SQLException {
	}

	protected void onAccountingInfo(String accountInfo) throws SQLException {
	}

	protected void onError(String message) throws SQLException {
	}

	protected void setCatalog(String catalog) throws SQLException {
	}

	protected String getCatalog() throws SQLException {
		return null;
	}

	protected int getTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	protected void setTransactionIsolation(int level) throws SQLException {
	}

	protected abstract void flushPendingRequests() throws SQLException;

	/** Same as createStatement(int, int). */
	protected AbstractStatement createSendBuffer(int type, int concurrency)
			throws SQLException {
		return createStatement(type, concurrency);
	}

	/** The protocol statement for a result set type and concurrency. */
	protected abstract AbstractStatement createStatement(int type, int concurrency) throws SQLException;

	/**
	 * Builds a statement through createSendBuffer with sz as the result set type and cnt as the
	 * concurrency, then sets fetch as its limit before returning it.
	 */
	protected AbstractStatement createBufferWithLimit(int sz, int cnt,
			int fetch) throws SQLException {
		AbstractStatement ret = createSendBuffer(sz, cnt);
		ret.setLimit(fetch);
		return ret;
	}

	/**
	 * Delegates to the converter held in BaseDriverFactory.classCreator, passing exceptions for
	 * its errors.
	 */
	protected SqlValue toSqlValue(Object val, BaseExceptions exceptions) {
		return BaseDriverFactory.classCreator.convert(val, exceptions);
	}

	// Maps an internal data type id to its java.sql.Types code.
	public static int convertSqlType(int to_type) {
		// Internal ids map to standard java.sql.Types codes, for example 4 to 4 (INTEGER), 5 to -5
		// (BIGINT), 11 to 91 (DATE) and 13 to 93 (TIMESTAMP).
		switch (to_type) {
		case 1:
			return -6;
		case 2:
			return -2;
		case 3:
			return 5;
		case 4:
			return 4;
		case 5:
			return -5;
		case 6:
			return 7;
		case 7:
			return 8;
		case 8:
			return 2;
		case 9:
			return -7;
		case 10:
			return 1;
		case 11:
			return 91;
		case 12:
			return 92;
		case 13:
			return 93;
		case 14:
			return -4;
		case 15:
		case 16:
		case 17:
		case 18:
			// Ids 15 through 18 all report LONGVARCHAR (-1), so callers cannot tell them apart
			// from the result alone.
			return -1;
		case 19:
			return 2004;
		case 20:
			return 2005;
		case 22:
			return 2003;
		case 23:
			return 2002;
		// Any id not listed, such as 21 or 24, maps to 0, which is java.sql.Types.NULL.
		default:
			return 0;
		}
	}

	public boolean supportsBatchQueries() {
		return true;
	}

	public boolean supportsScrollableCursor() {
		return false;
	}

	public boolean supportsNamedParameters() {
		return false;
	}

	public boolean supportsGeneratedKeys() {
		return false;
	}

	public boolean supportsSavepoints() {
		return true;
	}

	public BulkLoader createRowReader() {
		return new BulkLoader(this.connection);
	}

	public int getMaxRows() {
		return 0;
	}

	public boolean supportsMultipleResults() {
		return true;
	}

	public boolean isReadOnlyServer() {
		return false;
	}

	public boolean isSecureTransport() {
		return false;
	}

	public boolean isCompressed() {
		return false;
	}

	public Socket getSocket() {
		return null;
	}

	/**
	 * Passes milliseconds straight to Socket.setSoTimeout, where 0 means wait without limit; it
	 * acts on whatever socket getSocket returns.
	 */
	public void setNetworkTimeout(int milliseconds) throws IOException {
		Socket sock = getSocket();
		sock.setSoTimeout(milliseconds);
	}

	protected void markBroken() {
		this.broken = true;
	}

	protected boolean supportsPrepareCache() {
		return false;
	}

	protected int getPrepareCacheSize() {
		return 0;
	}

	protected boolean supportsStreaming() {
		return true;
	}

	protected boolean supportsUnicodeNames() {
		return false;
	}

	protected String[] getSupportedSqlOptions() {
		return null;
	}

	protected boolean isCatalogMatch(String aUri, String cUri)
			throws SQLException {
		return false;
	}

	public void setSocketTimeout(int seconds) {
		this.socketTimeout = seconds;
	}

	protected boolean supportsUpdatableResults() {
		return false;
	}

	/**
	 * Pops from the stack for the given kind: takes the slot at the current top index, then lowers
	 * the index. When the index is already -1 the stack is empty and null is returned. A slot
	 * returnBuffer never filled also yields null; right after initialize the first borrow returns
	 * slot 0, still null, and moves the count to -1.
	 */
	public AbstractResultSet borrowBuffer(int type) {
		AbstractResultSet buf = null;
		AbstractResultSet[] bufPool = this.bufferPool[type];
		int cnt = this.bufferCounts[type];
		if (cnt >= 0) {
			buf = bufPool[cnt--];
			this.bufferCounts[type] = cnt;
		}
		return buf;
	}

	/**
	 * Pushes buf onto the stack chosen by its poolIndex, raising the top index and then writing
	 * that slot; from count 5 it is stored at slot 6 and the count becomes 6. At count 31 all 32
	 * slots are taken and the buffer is not kept.
	 */
	public void returnBuffer(AbstractResultSet buf) {
		AbstractResultSet[] bufPool = this.bufferPool[buf.poolIndex];
		int cnt = this.bufferCounts[buf.poolIndex];
		if (cnt < 31) {
			bufPool[++cnt] = buf;
			this.bufferCounts[buf.poolIndex] = cnt;
		}
	}

	public boolean isCursorSupported() {
		return false;
	}

	public boolean supportsSharedLock() {
		return true;
	}

	public boolean supportsTransactions() {
		return true;
	}

	public boolean supportsSchemas() {
		return true;
	}

	/**
	 * Records a statement to send later and the connection it belongs to; executeWithTimeout must
	 * follow, since it reads these fields.
	 */
	void attach(BaseConnection cRef, AbstractStatement pMsg, int seconds) {
		this.connectionRef = cRef;
		this.pendingMessage = pMsg;
		this.timeoutSeconds = seconds;
		this.pending = true;
	}

	/**
	 * Sends the statement recorded by attach. With a positive timeoutSeconds the socket read
	 * timeout is set to that many seconds in milliseconds, for example 30 becomes 30000, and the
	 * earlier value is restored in finally whatever the outcome.
	 */
	public void executeWithTimeout() throws SQLException {
		int oldTimeout = 0;
		Socket socket = null;
		try {
			// Cleared before sending, so a failed send still leaves pending false.
			this.pending = false;
			if (this.timeoutSeconds > 0) {
				socket = getSocket();
				oldTimeout = socket.getSoTimeout();
				socket.setSoTimeout(this.timeoutSeconds * 1000);
			}
			this.pendingMessage.send();
		} catch (Exception exc) {
			if (exc instanceof SQLException) {
				SQLException sqe = (SQLException) exc;
				// A socket timeout is recognised by the text SOCKETTIMEOUT in the message; the
				// socket is closed, errors on close are ignored, and the caller receives error
				// 6106 with SQLState 08S01.
				if (sqe.getMessage().indexOf("SOCKETTIMEOUT") != -1) {
					try {
						Socket sock = (socket != null) ? socket : getSocket();
						if (sock != null)
							sock.close();
					} catch (IOException e) {
					}
					// Detaches this handler from the connection, so the connection no longer
					// reaches it through protocolHandler after its socket was closed.
					this.connectionRef.protocolHandler = null;
					throw this.exceptions.createException(6106, "08S01");
				}
				throw sqe;
			}
			// Unchecked exceptions pass through unchanged; any other checked exception is wrapped
			// with SQLState 08S01 and kept as the cause.
			if (exc instanceof RuntimeException)
				throw (RuntimeException) exc;
			throw new SQLException(exc.getMessage(), "08S01", exc);
		} finally {
			// socket is non-null only when a timeout was applied, so the restore runs only in that
			// case; a failure to restore is ignored.
			try {
				if (socket != null)
					socket.setSoTimeout(oldTimeout);
			} catch (SocketException e) {
			}
		}
	}

	protected String translateQuery(String sql) throws SQLException {
		return sql;
	}

	protected String translateUpdate(String sql) throws SQLException {
		return sql;
	}

	protected String translateCall(String sql) throws SQLException {
		return sql;
	}

	protected String translateNative(String sql) throws SQLException {
		return sql;
	}

	public Object getAttribute(String name) throws SQLException {
		return null;
	}

	public void setAttribute(String name, Object value) throws SQLException {
	}

	public void applyProperties(Properties props) throws SQLException {
	}

	protected String escapeKeyword(String keyword) throws SQLException {
		return keyword;
	}

	protected String escapeLiteral(String constant) throws SQLException {
		return constant;
	}

	protected String escapeIdentifier(String identifier) throws SQLException {
		return identifier;
	}

	/**
	 * Pushes five client info properties to the connection in the order application name, user,
	 * host name, accounting info, program ID, skipping any that are null or empty.
	 */
	protected void sendClientInfo() throws SQLException {
		String appName = this.properties.getValue("applicationName");
		String clientUser = this.properties.getValue("clientUser");
		String hostName = this.properties.getValue("clientHostName");
		String accountInfo = this.properties.getValue("accountingInfo");
		String progId = this.properties.getValue("programID");
		int height = this.connection.clientInfoMode;
		// clientInfoMode is set to 0 for the calls below and put back in finally, even when a
		// setter throws.
		this.connection.clientInfoMode = 0;
		try {
			if ((appName != null) && (appName.length() > 0))
				try {
					this.connection.setClientApplicationName(appName);
				} catch (SQLException e) {
					// A SQLState in class 08 stops the remaining properties and is rethrown; any
					// other failure becomes a warning and the next property is still sent.
					if (!e.getSQLState().startsWith("08")) {
						this.errorLogger.addWarning(e);
					} else
						throw e;
				}
			if ((clientUser != null) && (clientUser.length() > 0))
				try {
					this.connection.setClientUser(clientUser);
				} catch (SQLException e) {
					if (!e.getSQLState().startsWith("08")) {
						this.errorLogger.addWarning(e);
					} else
						throw e;
				}
			if ((hostName != null) && (hostName.length() > 0))
				try {
					this.connection.setClientHostName(hostName);
				} catch (SQLException e) {
					if (!e.getSQLState().startsWith("08")) {
						this.errorLogger.addWarning(e);
					} else
						throw e;
				}
			if ((accountInfo != null) && (accountInfo.length() > 0))
				try {
					this.connection.setClientAccountingInfo(accountInfo);
				} catch (SQLException e) {
					if (!e.getSQLState().startsWith("08")) {
						this.errorLogger.addWarning(e);
					} else
						throw e;
				}
			if ((progId != null) && (progId.length() > 0))
				try {
					this.connection.setClientProgramID(progId);
				} catch (SQLException e) {
					if (!e.getSQLState().startsWith("08")) {
						this.errorLogger.addWarning(e);
					} else
						throw e;
				}
		} finally {
			this.connection.clientInfoMode = height;
		}
	}

	public final int getCurrentHoldability() {
		return this.currentHoldability;
	}

	/**
	 * Changes only the current holdability; the default set by setHoldability stays.
	 */
	public final void setCurrentHoldability(int holdability) throws SQLException {
		this.currentHoldability = holdability;
	}

	protected final int getDefaultHoldability() {
		return this.holdability;
	}

	protected final void setHoldability(int holdability) {
		this.holdability = holdability;
		this.currentHoldability = holdability;
	}

	/**
	 * True only for the default holdability, whatever currentHoldability holds.
	 */
	protected boolean supportsResultSetHoldability(int holdability)
			throws SQLException {
		return holdability == this.holdability;
	}

	protected boolean supportsReauthentication() {
		return false;
	}

	protected String getCurrentUser() throws SQLException {
		return "";
	}

	protected void setCurrentUser(String user, Properties properties)
			throws SQLException {
	}

	protected void resetUser() throws SQLException {
	}

	protected void resetSession() throws SQLException {
	}

	/**
	 * Returns the timeout recorded by attach, not the socketTimeout field set by setSocketTimeout.
	 */
	public int getSocketTimeoutSeconds() {
		return this.timeoutSeconds;
	}

	public String getDatabaseName() {
		return this.properties.getValue("databaseName");
	}

	public String getCurrentCatalog() {
		return null;
	}

	public int getMaxRowSize() {
		return 0;
	}

	// 返回客户端默认的字符编码
	public String getDefaultCharset() {
		String charset = XmlResultSet
				.toEncodingName(System.getProperty("file.encoding"));
		// Falls back to utf-8 when toEncodingName returns null for the JVM's file.encoding.
		if (charset == null) {
			charset = "utf-8";
		}
		return charset;
	}

	public boolean isUnicodeEnabled() {
		return false;
	}

	/**
	 * Creates the handler with the default descriptor on first call and returns the same object
	 * afterwards; each getTypeHandler method below follows this pattern for its own id.
	 */
	public BaseData getTypeHandler15() {
		if (this.typeHandler15 == null) {
			this.typeHandler15 = createHandler(15,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler15;
	}

	public BaseData getTypeHandler8() {
		if (this.typeHandler8 == null) {
			this.typeHandler8 = createHandler(8, DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler8;
	}

	public BaseData getTypeHandler14() {
		if (this.typeHandler14 == null) {
			this.typeHandler14 = createHandler(14,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler14;
	}

	public BaseData getTypeHandler19() {
		if (this.typeHandler19 == null) {
			this.typeHandler19 = createHandler(19,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler19;
	}

	public BaseData getTypeHandler9() {
		if (this.typeHandler9 == null) {
			this.typeHandler9 = createHandler(9, DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler9;
	}

	public BaseData getTypeHandler1() {
		if (this.typeHandler1 == null) {
			this.typeHandler1 = createHandler(1, DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler1;
	}

	public BaseData getTypeHandler2() {
		if (this.typeHandler2 == null) {
			this.typeHandler2 = createHandler(2, DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler2;
	}

	public BaseData getTypeHandler18() {
		if (this.typeHandler18 == null) {
			this.typeHandler18 = createHandler(18,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler18;
	}

	public BaseData getTypeHandler20() {
		if (this.typeHandler20 == null) {
			this.typeHandler20 = createHandler(20,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler20;
	}

	public BaseData getTypeHandler11() {
		if (this.typeHandler11 == null) {
			this.typeHandler11 = createHandler(11,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler11;
	}

	public BaseData getTypeHandler201() {
		if (this.typeHandler201 == null) {
			this.typeHandler201 = createHandler(201,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler201;
	}

	public BaseData getTypeHandler202() {
		if (this.typeHandler202 == null) {
			this.typeHandler202 = createHandler(202,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler202;
	}

	public BaseData getTypeHandler116() {
		if (this.typeHandler116 == null) {
			this.typeHandler116 = createHandler(116,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler116;
	}

	public BaseData getTypeHandler117() {
		if (this.typeHandler117 == null) {
			this.typeHandler117 = createHandler(117,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler117;
	}

	public BaseData getTypeHandler7() {
		if (this.typeHandler7 == null) {
			this.typeHandler7 = createHandler(7, DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler7;
	}

	public BaseData getTypeHandler6() {
		if (this.typeHandler6 == null) {
			this.typeHandler6 = createHandler(6, DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler6;
	}

	public BaseData getTypeHandler4() {
		if (this.typeHandler4 == null) {
			this.typeHandler4 = createHandler(4, DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler4;
	}

	public BaseData getTypeHandler5() {
		if (this.typeHandler5 == null) {
			this.typeHandler5 = createHandler(5, DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler5;
	}

	public BaseData getTypeHandler3() {
		if (this.typeHandler3 == null) {
			this.typeHandler3 = createHandler(3, DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler3;
	}

	public BaseData getTypeHandler21() {
		if (this.typeHandler21 == null) {
			this.typeHandler21 = createHandler(21,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler21;
	}

	public BaseData getTypeHandler10() {
		if (this.typeHandler10 == null) {
			this.typeHandler10 = createHandler(10,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler10;
	}

	public BaseData getTypeHandler12() {
		if (this.typeHandler12 == null) {
			this.typeHandler12 = createHandler(12,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler12;
	}

	public BaseData getTypeHandler13() {
		if (this.typeHandler13 == null) {
			this.typeHandler13 = createHandler(13,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler13;
	}

	public BaseData getTypeHandler17() {
		if (this.typeHandler17 == null) {
			this.typeHandler17 = createHandler(17,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler17;
	}

	public BaseData getTypeHandler16() {
		if (this.typeHandler16 == null) {
			this.typeHandler16 = createHandler(16,
					DefaultTypeDescriptor.DEFAULT);
		}
		return this.typeHandler16;
	}

	protected String escapeName(String name) {
		return name;
	}

	protected Array createArray(String typeName, Object[] elements)
			throws SQLException {
		return null;
	}

	protected Struct createStruct(String typeName, Object[] elements)
			throws SQLException {
		return null;
	}

	protected String getTestQuery() {
		return "Test Server Connectivity";
	}

	/**
	 * Runs getTestQuery on a fresh internal statement and reports false only when the failure has
	 * SQLState class 08 or HYT00; any other SQLException, such as the server rejecting the query
	 * text, still counts as a live connection.
	 */
	protected boolean testConnection(int seconds) {
		boolean isValid = true;

		Statement testStmt = null;
		boolean autocommit = this.connection.getAutoCommitFlag();
		try {
			testStmt = this.connection.createStatement();
			((BaseStatement) testStmt).internalCreated = true;
			int oldTimeout = 0;
			// The query timeout is applied only when secure transport or a read-only server is
			// reported, and is put back afterwards only if execute returns normally.
			boolean useTimeout = (this.connection.protocolHandler.isSecureTransport())
					|| (this.connection.protocolHandler.isReadOnlyServer());
			if (useTimeout) {
				oldTimeout = testStmt.getQueryTimeout();
				testStmt.setQueryTimeout(seconds);
			}
			testStmt.execute(getTestQuery());
			if (useTimeout)
				testStmt.setQueryTimeout(oldTimeout);
		} catch (SQLException e) {
			// Checks the first two chars of the SQLState for 0 and 8; the warning uses message
			// 6001 carrying the original message and SQLState.
			if (((e.getSQLState().charAt(0) == '0') && (e.getSQLState()
					.charAt(1) == '8'))
					|| (e.getSQLState().equalsIgnoreCase("HYT00"))) {
				isValid = false;
				this.errorLogger.addWarning(6001, new String[] { e.getMessage() },
						e.getSQLState());
			}
		} finally {
			// Puts back the auto-commit flag read at the start whatever happened, then closes the
			// statement and ignores errors from close.
			this.connection.autoCommitFlag = autocommit;
			if (testStmt != null)
				try {
					testStmt.close();
				} catch (SQLException e) {
				}
		}
		return isValid;
	}

	/**
	 * Throws error 6003 naming the method instead of returning a charset; the Unicode variant
	 * below does the same.
	 */
	public String getCommunicationCharset() throws SQLException {
		throw this.exceptions.createException(6003, new String[] { "Connection.getCommunicationCharset" });
	}

	public String getUnicodeCommunicationCharset() throws SQLException {
		throw this.exceptions.createException(6003, new String[] { "Connection.getUnicodeCommunicationCharset" });
	}

	public boolean isLobSupported() {
		return false;
	}

	/**
	 * Builds the handler for handlerType and loads value into it under that same type id.
	 */
	public BaseData createTypedHandler(int handlerType,
			TypeDescriptor typeDescriptor, Object value) throws SQLException {
		BaseData result = createHandler(handlerType, typeDescriptor);
		result.setValue(handlerType, value);
		return result;
	}

	/**
	 * Always throws; message 6165 is looked up from a new BaseMessages and given SQLState HY000.
	 */
	public DDBulkLoad createBulkLoadObject() throws SQLException {
		BaseMessages messages = new BaseMessages();
		throw new SQLException(messages.getMessage(6165, null, false), "HY000");
	}

	/**
	 * Chooses the handler class from typeId. Each handler gets this connection and has init called
	 * before it is returned, so callers receive it ready to use.
	 */
	public BaseData createHandler(int typeId, TypeDescriptor typeDescriptor) {
		BaseData data = null;
		switch (typeId) {
		case 1:
			data = new CharData(this.connection);
			break;
		case 2:
			data = new BytesData();
			break;
		case 3:
			data = new BinaryTypeData(this.connection);
			break;
		case 4:
			data = new IntegerValue(this.connection);
			break;
		case 5:
			data = new SmallIntValue(this.connection);
			break;
		case 6:
			data = new FloatValue(this.connection);
			break;
		case 7:
			data = new RealValue(this.connection);
			break;
		case 8:
			data = new DecimalData();
			break;
		case 9:
			data = new VarcharData(this.connection);
			break;
		case 10:
			data = new DoubleHandler();
			break;
		case 11:
			data = new DateData();
			break;
		case 12:
			data = new TimeValue();
			break;
		case 13:
			data = new TimestampData();
			break;
		case 14:
			data = new StreamData();
			break;
		case 15:
			data = new BinaryStreamData();
			break;
		case 17:
			data = new StreamData2();
			break;
		case 19:
			data = new BlobData();
			break;
		case 16:
			data = new TextHandler();
			break;
		case 18:
			data = new CharacterStreamData();
			break;
		case 20:
			data = new ObjectLobData();
			break;
		case 21:
			data = new DecimalData2();
			break;
		case 116:
			data = new BlobColumn();
			break;
		case 117:
			data = new BinaryData();
			break;
		case 101:
			data = new UuidData();
			break;
		case 102:
			data = new BinaryValue();
			break;
		case 103:
			data = new BinaryValue2();
			break;
		case 202:
			data = new GeographyHandler();
			break;
		case 201:
			data = new GeometryHandler();
			break;
		case 118:
			data = new BooleanHandler();
			break;
		case 207:
			data = new StringData();
			break;
		case 208:
			data = new TimeTextData();
			break;
		case 209:
			data = new StringValue();
			break;
		case 210:
			data = new StringData2();
			break;
		case 113:
			data = new TimeBinaryData();
			break;
		case 107:
		case 121:
			// Ids 107 and 121 share one class, which receives the id itself.
			data = new BinaryTimeValue(typeId);
			break;
		case 112:
			data = new PackedDateTime();
			break;
		case 114:
			data = new BinaryData2();
			break;
		case 119:
		case 120:
			// Ids 119 and 120 likewise share one class that receives the id.
			data = new IntervalHandler(typeId);
			break;
		case 115:
			data = new FixedLengthCursorValue();
			break;
		case 104:
			data = new RefHandler();
			break;
		default:
			// Any unlisted id, including 22 and 23 that convertSqlType maps, gets a
			// FallbackHandler carrying the id, so this method never returns null.
			data = new FallbackHandler(typeId);
		}
		// Set after construction as well, so handlers built without a connection argument also get
		// one.
		data.connection = this.connection;
		data.init();
		return data;
	}

	/**
	 * Derives the type id from the value and the descriptor's SQL type with BaseData.typeOf,
	 * builds that handler and sets the value under the derived id.
	 */
	public BaseData createHandler(Object arg, TypeDescriptor typeDescriptor)
			throws SQLException {
		int handlerType = BaseData.typeOf(arg,
				typeDescriptor.getSqlType());

		BaseData result = createHandler(handlerType, typeDescriptor);
		result.setValue(handlerType, arg);
		return result;
	}

	/**
	 * Ids 14 through 20 count as LOB types; every other id, including 116 and 117, does not.
	 */
	public boolean isLobType(int type) {
		switch (type) {
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
			return true;
		}
		return false;
	}

	public String getCharsetAlias(String netCharset) {
		return null;
	}

	public int[] getUpdateCounts() throws SQLException {
		return null;
	}

	public void setD2CClientTimeZone(String d2cClientTimeZone)
			throws SQLException {
	}

	protected String getDelegationToken(String owner, String renewer)
			throws SQLException {
		throw this.exceptions.createException(6003, new String[] { "Connection.getDelegationToken" });
	}

	protected void cancelDelegationToken(String token) throws SQLException {
		throw this.exceptions.createException(6003, new String[] { "Connection.cancelDelegationToken" });
	}

	protected void renewDelegationToken(String token) throws SQLException {
		throw this.exceptions.createException(6003, new String[] { "Connection.renewDelegationToken" });
	}

	/**
	 * Reads userDefaults.properties from the classpath. Returns the loaded Properties, or null
	 * when the resource is absent or reading it throws IOException; the stream is closed in
	 * finally either way.
	 */
	public Properties loadUserDefaults() {
		Properties p = new Properties();
		InputStream is = getClass()
				.getResourceAsStream(
						"/com/welrovo/jdbc/mongodb/util/userDefaults.properties");

		try {
			if (is != null) {
				p.load(is);
				return p;
			}
			return null;
		} catch (IOException e) {
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Throwable e) {
				}
		}
		return null;
	}
	
	/**
	 * Throws error 6137 naming the method; getSchema below does the same.
	 */
	public void setSchema(String schema) throws SQLException {
		throw this.exceptions.createException(6137, new String[] { "Connection.setSchema(String schema)" });
	}

	public String getSchema() throws SQLException {
		throw this.exceptions.createException(6137, new String[] { "Connection.getSchema()" });
	}

	// ---- connection state and capabilities under the names the statement and value classes use ----

	/** 1 once the session is closed (read under both names). */
	public int status;
	/** Same as status. */
	public int state;
	/** Whether long binary values may be read as BLOBs. */
	public boolean lobConversionEnabled;
	/** Whether the server returns generated keys itself. */
	public boolean nativeGeneratedKeys;
	public boolean supportsUpdatableResultSets;
	public boolean rowIdsEnabled;
	public boolean resetReaderOnTimeout;
	public boolean quotedIdentifiers = true;
	public boolean nestedComments;
	/** Column kinds the failover checksum covers. */
	public int checksumTypes;

	/** Marks the session closed. */
	public void markClosed() {
		status = 1;
		state = 1;
	}

	public boolean lobConversionEnabled() {
		return lobConversionEnabled;
	}

	/** Same as prepareConnection. */
	public void validate(BaseConnectionProperties prop, BaseConnection con, BaseExceptions exceptions)
			throws SQLException {
		prepareConnection(prop, con, exceptions);
	}

	/** The protocol statement that runs a JDBC statement, with the result holdability. */
	public AbstractStatement createStatement(int resultSetType, int resultSetConcurrency, int holdability)
			throws SQLException {
		return createStatement(resultSetType, resultSetConcurrency);
	}

	/** A pooled row source of the kind, or null when none is free. */
	public AbstractResultSet getCachedResult(int kind) {
		// A kind outside the pool range, or a call before initialize, gives null instead of an
		// index error.
		return (bufferPool != null && kind >= 0 && kind < bufferPool.length) ? borrowBuffer(kind) : null;
	}

	/** Metadata of a result set's columns. */
	public java.sql.ResultSetMetaData createMetaData(BaseResultSet resultSet, BaseExceptions exceptions)
			throws SQLException {
		return new BaseResultSetMetaData(resultSet, exceptions);
	}

	/** Asks the server to stop the statement after the timeout; nothing to do without cancel. */
	public void cancelOnTimeout(BaseConnection con, AbstractStatement statement, int seconds) throws SQLException {
	}

	/** Same as translateQuery. */
	public String translateSql(String sql) throws SQLException {
		return translateQuery(sql);
	}

	/** Keywords that make a statement unfit for the fast path; none by default. */
	public String[] getRestrictedKeywords() {
		return new String[0];
	}

	/** Kind of database for SQL variants (0 generic). */
	public int getDatabaseType() {
		return 0;
	}

	/**
	 * Licence or evaluation term end in milliseconds, or -2 to read it from the configuration;
	 * ConnectionUtils reads any other value as a date, so 0 (the epoch) is an ended evaluation.
	 */
	public long getLicenseExpiration() {
		return 0L;
	}

	public int getResultSetHoldability() {
		return getCurrentHoldability();
	}

	public int getInsensitiveBufferSize() {
		return 2048;
	}

	public boolean isLocalMode() {
		return false;
	}

	public boolean useBufferedStreams() {
		return false;
	}

	public boolean isBuffered() {
		return cachedResults;
	}

	public boolean supportsLobFromLongTypes() {
		return false;
	}

	public boolean supportsCancel() {
		return false;
	}

	public boolean supportsUnicodeStream() {
		return false;
	}

	public boolean supportsQueryTimeout() {
		return true;
	}

	public boolean supportsArrays() {
		return false;
	}

	public boolean describesGeneratedKeyNames() {
		return false;
	}

	public boolean wrapErrorsAsGeneral() {
		return false;
	}

	public boolean hasBulkLoadRowLimit() {
		return false;
	}

	public boolean fixedBatchMechanism() {
		return false;
	}

	public boolean expandsStarColumns() {
		return false;
	}

	public boolean emptyResultOnError() {
		return false;
	}

	/** Prepares the reader of the current result for a new read after a timeout. */
	public void resetReader() throws SQLException {
	}

	// ---- value handlers under the names the callers use ----

	public BaseData createValue(int typeId, TypeDescriptor descriptor) throws SQLException {
		return createHandler(typeId, descriptor);
	}

	public BaseData createValue(int typeId, TypeDescriptor descriptor, Object value) throws SQLException {
		return createTypedHandler(typeId, descriptor, value);
	}

	public BaseData createValue(Object value, TypeDescriptor descriptor) throws SQLException {
		return createHandler(value, descriptor);
	}

	public BaseData createData(int typeId, TypeDescriptor descriptor) throws SQLException {
		return createHandler(typeId, descriptor);
	}

	public BaseData createData(int typeId, TypeDescriptor descriptor, Object value) throws SQLException {
		return createTypedHandler(typeId, descriptor, value);
	}

	public BaseData createData(Object value, TypeDescriptor descriptor) throws SQLException {
		return createHandler(value, descriptor);
	}

	public BaseData create(int typeId, TypeDescriptor descriptor, Object value) throws SQLException {
		return createTypedHandler(typeId, descriptor, value);
	}

	/**
	 * Maps java.sql.Types.VARCHAR to an internal id through BaseData.getTypeCode and builds a new,
	 * uncached handler with the default descriptor; the three methods below do the same for
	 * SMALLINT, INTEGER and BIT.
	 */
	public BaseData newStringData() throws SQLException {
		return createHandler(BaseData.getTypeCode(java.sql.Types.VARCHAR), DefaultTypeDescriptor.DEFAULT);
	}

	public BaseData newShortData() throws SQLException {
		return createHandler(BaseData.getTypeCode(java.sql.Types.SMALLINT), DefaultTypeDescriptor.DEFAULT);
	}

	public BaseData newIntegerData() throws SQLException {
		return createHandler(BaseData.getTypeCode(java.sql.Types.INTEGER), DefaultTypeDescriptor.DEFAULT);
	}

	public BaseData newBooleanData() throws SQLException {
		return createHandler(BaseData.getTypeCode(java.sql.Types.BIT), DefaultTypeDescriptor.DEFAULT);
	}

	/** Same as prepareConnection: applies data source properties to a new connection. */
	public void applyProperties(BaseConnectionProperties prop, BaseConnection con, BaseExceptions exceptions)
			throws SQLException {
		prepareConnection(prop, con, exceptions);
	}
}
