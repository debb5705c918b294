/*
 * Wraps one physical BaseConnection so that pooling software can hand it out as a single wrapper,
 * and forwards nearly every Connection and extension call straight to that connection. init must
 * run before anything else, either through the one-argument constructor or by an explicit call; it
 * sets up the connection, the listener list, the statement event dispatcher and the exception
 * factory. getConnection gives out at most one wrapper, guarded by connectionHandedOut. cleanUp
 * releases statements, finishes the physical close and then tells listeners. isClosed and isValid
 * scan warnings for SQLState class 08 and turn such a warning into a connection error event. Once
 * an error has been raised, errorOccurred stops any later closed notification.
 */
package com.welrovo.jdbcx.mongodb.base;

import com.welrovo.jdbc.base.BaseConnectionInternal;
import com.welrovo.jdbc.extensions.DDBulkLoad;
import com.welrovo.jdbc.extensions.ExtConnection;
import com.welrovo.jdbc.extensions.ExtDelegationTokenConnection;
import com.welrovo.jdbc.extensions.ExtPooledConnection;
import com.welrovo.jdbc.extensions.ExtStatementPoolMonitor;
import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BaseExceptions;
import com.welrovo.jdbc.mongodb.base.BaseDriverFactory;
import com.ellefen.jdbc.extensions.ExtEmbeddedConnection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

import javax.security.auth.Subject;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A PooledConnection can be used by connection pool software to allow
 * connections to be re-used.
 */
public class BasePooledConnection implements BaseConnectionInternal, ExtConnection, 
		ExtDelegationTokenConnection, ExtEmbeddedConnection, ExtPooledConnection, PooledConnection {

	private static String footprint = "$Revision$";
	/**
	 * Created in init with this pooled connection as its owner. It receives statement listener
	 * registration, the statement release done in cleanUp, and every error sent through
	 * handleError.
	 */
	StatementEventDispatcher statementEvents;

	/**
	 * Target of every delegating method, and also the lock that isClosed, isValid and cleanUp
	 * hold, so that a status check cannot interleave with the release-and-close sequence. It stays
	 * null until init runs, so the default constructor must be followed by init.
	 */
	protected BaseConnection connection;
	/**
	 * Holds ConnectionEventListener objects. addConnectionEventListener keeps out null and
	 * duplicates, and the fire methods iterate over a toArray snapshot of it.
	 */
	private Vector eventListeners;
	/**
	 * Set to true by getConnection. Within this class only init sets it back to false.
	 */
	protected boolean connectionHandedOut;
	/**
	 * Taken from the connection in init. getConnection uses it to build the error it throws when a
	 * wrapper has already been handed out.
	 */
	protected BaseExceptions exceptions;
	/**
	 * Set by fireConnectionError and never cleared in this class, so after the first error
	 * fireConnectionClosed notifies no one.
	 */
	private boolean errorOccurred;

	/**
	 * Statement handles supplied by setCleanupHandles. isClosed and isValid pass them to
	 * handleError when they detect a terminated connection; the field is null if setCleanupHandles
	 * was never called.
	 */
	private List cleanupHandles;

	/**
	 * Define the default constructor.
	 */
	public BasePooledConnection() {
	}

	/**
	 * Define the constructor that takes a Connection object as input.
	 *
	 * @param connection
	 */
	public BasePooledConnection(BaseConnection connection) {
		// Shares all setup with the default-constructor path, which must call init itself.
		init(connection);
	}

	@Override
	public Connection getConnection2() throws SQLException {
		// Returns the physical connection itself rather than a wrapper, and does not check or set
		// connectionHandedOut.
		return this.connection;
	}

	public DDBulkLoad createBulkLoadObject() throws SQLException {
		return connection.createBulkLoadObject();
	}

	public void init(BaseConnection connection) {
		// Calling init again replaces the listener list and the dispatcher, which drops every
		// registered listener; the connection must be non-null because getExceptions is called on
		// it.
		this.connection = connection;
		eventListeners = new Vector();
		connectionHandedOut = false;
		statementEvents = new StatementEventDispatcher(this);
		exceptions = connection.getExceptions();
	}

	public Statement createStatement() throws SQLException {
		return connection.createStatement();
	}

	public PreparedStatement prepareStatement(String stmt) throws SQLException {
		return connection.prepareStatement(stmt);
	}

	public CallableStatement prepareCall(String stmt) throws SQLException {
		return connection.prepareCall(stmt);
	}

	public String nativeSQL(String stmt) throws SQLException {
		return connection.nativeSQL(stmt);
	}

	public void setAutoCommit(boolean flag) throws SQLException {
		connection.setAutoCommit(flag);
	}

	public boolean getAutoCommit() throws SQLException {
		return connection.getAutoCommit();
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}

	public void abort(java.util.concurrent.Executor executor) throws SQLException {
		// The executor argument is ignored, and the abort runs on the calling thread through
		// abortConnection.
		connection.abortConnection();
	}

	/**
	 * Method abortConnection.
	 *
	 * @throws SQLException
	 */
	public void abortConnection() throws SQLException {
		connection.abortConnection();
	}

	public void close() throws SQLException {
		// Closes the physical connection directly. Unlike cleanUp, it releases no statements and
		// fires no listener events.
		connection.close();
	}

	void setCleanupHandles(List params) {
		// Stores the list reference as given; the same list is later passed on to the statement
		// dispatcher.
		cleanupHandles = params;
	}

	public boolean isClosed() throws SQLException {
		boolean isClosed;
		SQLWarning warn = null;

		// The closed check and the warning read happen under one lock on the connection, so the
		// warnings belong to the state that was just observed.
		synchronized (connection) {
			isClosed = connection.isClosed();
			if (isClosed) {
				try {
					// A failure to read warnings is swallowed, which leaves warn null, so the
					// method simply returns the closed status.
					warn = connection.getWarnings();
				} catch (SQLException e) {}
			}
		}

		// Walks the warning chain, and only the first warning whose SQLState starts with "08"
		// raises a connection error. For example, "08S01" matches and stops the loop, while
		// "01000" is skipped. A one-character or null state never matches.
		if (isClosed) {
			// mark the connection if the connection was
			// terminated
			while (warn != null) {
				String sqlState = warn.getSQLState();
				if (sqlState != null && sqlState.length() > 1 && sqlState.charAt(0) == '0' && sqlState.charAt(1) == '8') {
					// this is a connection terminated warning
					handleError(new SQLException(warn.getMessage(), sqlState), cleanupHandles);
					isClosed = true;
					break;
				}
				warn = warn.getNextWarning();
			}
		}

		return isClosed;

	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getMetaData();
	}

	public void setReadOnly(boolean flag) throws SQLException {
		connection.setReadOnly(flag);
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		connection.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		connection.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return connection.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return connection.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public Map getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}

	public void setTypeMap(Map map) throws SQLException {
		connection.setTypeMap(map);
	}

	/**
	 * Runs under this object's monitor and then under the connection's lock. Statements are
	 * released before the physical close finishes, and listeners hear of the close only after the
	 * connection lock is released. If either step throws, the closed event is skipped and the
	 * failure goes out through handleError instead.
	 */
	public synchronized void cleanUp(List statementHandles, List resetAttrs) {
		try {
			synchronized (connection) {
				releaseStatements(statementHandles, resetAttrs);
				connection.finishClose();
			}
			fireConnectionClosed();
		} catch (SQLException sqe) {
			handleError(sqe, statementHandles);
		}
	}

	void releaseStatements(List statementHandles, List resetAttrs) throws SQLException {
		// Passes both lists to the dispatcher, which closes the listed statements and handles the
		// listed attributes.
		statementEvents.closeStatements(statementHandles, resetAttrs);
	}

	void fireConnectionClosed() throws SQLException {
		// Suppressed after an error, so pool listeners see either an error or a normal close,
		// never both.
		if (!errorOccurred) {
			ConnectionEvent e = new ConnectionEvent(this);
			Object[] listeners = eventListeners.toArray();
			for (int i = 0; i < listeners.length; i++) {
				((ConnectionEventListener)listeners[i]).connectionClosed(e);
			}
		}
	}

	void fireConnectionError(SQLException sqe) {
		// The flag is set before any listener runs, so a listener that triggers cleanUp will not
		// also receive a closed event.
		errorOccurred = true;
		ConnectionEvent e = new ConnectionEvent(this, sqe);
		Object[] listeners = eventListeners.toArray();
		// Listeners are read from a copy taken first; adding or removing one during
		// notification does not affect this round.
		for (int i = 0; i < listeners.length; i++) {
			((ConnectionEventListener)listeners[i]).connectionErrorOccurred(e);
		}
	}

	void handleError(SQLException e, List statementHandles) {
		// Connection listeners are told first, and then the statement dispatcher with the given
		// handles.
		fireConnectionError(e);
		statementEvents.handleError(e, statementHandles);
	}

	public synchronized void addConnectionEventListener(ConnectionEventListener listener) {
		// Null is ignored, and contains uses equals, so registering an equal listener a second
		// time has no effect.
		if (listener == null) {
			return;
		}
		if (eventListeners.contains(listener)) {
			return;
		}
		eventListeners.addElement(listener);
	}

	//            ConnectionPool methods (implements PooledConnection)           //
	public synchronized Connection getConnection() throws SQLException {
		if (connectionHandedOut) {
			// Only one wrapper can be outstanding; a second request fails with error 6048 from the
			// connection's exception factory.
			throw exceptions.createError(6048);
		}
		BaseConnectionWrapper connWrapper = BaseDriverFactory.classCreator.wrapPooledConnection(this, exceptions);
		// Set only after the factory has returned a wrapper, so if wrapper creation throws, the
		// connection can still be handed out.
		connectionHandedOut = true;
		return connWrapper;
	}

	public synchronized void removeConnectionEventListener(ConnectionEventListener listener) {
		// Null is ignored; removing a listener that is not registered leaves the list unchanged.
		if (listener == null) {
			return;
		}
		eventListeners.removeElement(listener);
	}

	/**
	 * Method unlock.
	 *
	 * @param connectionKey
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean unlock(String connectionKey) throws SQLException {
		return connection.unlock(connectionKey);
	}

	public void setHoldability(int holdability) throws SQLException {
		connection.setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return connection.getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return connection.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return connection.setSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		connection.rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		connection.releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return connection.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] ColumnIndexes) throws SQLException {
		return connection.prepareStatement(sql, ColumnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] ColumnNames) throws SQLException {
		return connection.prepareStatement(sql, ColumnNames);
	}

	public void setAttribute(String name, Object attribute) throws SQLException {
		connection.setAttribute(name, attribute);
	}

	public Object getAttribute(String name) throws SQLException {
		return connection.getAttribute(name);
	}

	public void setClientApplicationName(String applicationName) throws SQLException{
		connection.setClientApplicationName(applicationName);
	}
	
	public String getClientApplicationName() throws SQLException {
		return connection.getClientApplicationName();
	}

	public void setApplicationName(String applicationName) throws SQLException {
		connection.setApplicationName(applicationName);
	}

	public String getApplicationName() throws SQLException {
		return connection.getApplicationName();
	}

	public void setClientHostName(String hostname) throws SQLException {
		connection.setClientHostName(hostname);
		
	}
	
	public String getClientHostName() throws SQLException {
		return connection.getClientHostName();
	}

	public void setClientUser(String user) throws SQLException {
		connection.setClientUser(user);
	}

	public String getClientUser() throws SQLException {
		return connection.getClientUser();
	}

	public void setClientAccountingInfo(String accountingInfo) throws SQLException {
		connection.setClientAccountingInfo(accountingInfo);
	}

	public String getClientAccountingInfo() throws SQLException {
		return connection.getClientAccountingInfo();
	}

	public void setAccountingInfo(String accountingInfo) throws SQLException {
		connection.setAccountingInfo(accountingInfo);
	}

	public String getAccountingInfo() throws SQLException {
		return connection.getAccountingInfo();
	}

	public String getClientProgramID() throws SQLException {
		return connection.getClientProgramID();
	}

	public void setClientProgramID(String ProgramID) throws SQLException {
		connection.setClientProgramID(ProgramID);
	}

	public String getProgramID() throws SQLException {
		return connection.getProgramID();
	}

	public void setProgramID(String ProgramID) throws SQLException {
		connection.setProgramID(ProgramID);
	}

	public String getCurrentUser() throws SQLException {
		return connection.getCurrentUser();
	}

	public void setCurrentUser(String user) throws SQLException {
		connection.setCurrentUser(user);
	}

	public void setCurrentUser(String user, Properties props) throws SQLException {
		connection.setCurrentUser(user, props);
	}

	/**
	 * Method setCurrentUser.
	 *
	 * @param subject
	 * @throws SQLException
	 */
	public void setCurrentUser(Subject subject) throws SQLException {
		connection.setCurrentUser(subject);

	}

	/**
	 * Method setCurrentUser.
	 *
	 * @param subject
	 * @param properties
	 * @throws SQLException
	 */
	public void setCurrentUser(Subject subject, Properties properties) throws SQLException {
		connection.setCurrentUser(subject, properties);
	}

	public void resetUser() throws SQLException {
		connection.resetUser();
	}

	public boolean supportsReauthentication() throws SQLException {
		return connection.supportsReauthentication();
	}

	public ExtStatementPoolMonitor getStatementPoolMonitor() throws SQLException {
		return connection.getStatementPoolMonitor();
	}

	public String getClientInfo(String name) throws SQLException {
		return connection.getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return connection.getClientInfo();
	}

	public void setClientInfo(String name, String value) throws SQLException {
		connection.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLException {
		connection.setClientInfo(properties);
	}

	public boolean isValid(int timeout) throws SQLException {
		boolean fStatus;
		SQLWarning warn = null;

		// Uses the same locking and warning scan as isClosed, but triggers it on an invalid result
		// rather than a closed one.
		synchronized (connection) {
			fStatus = connection.isValid(timeout);
			if (!fStatus) {
				try {
					warn = connection.getWarnings();
				} catch (SQLException e) {

				}
			}
		}

		if (!fStatus) {
			// mark the connection if the connection was
			// terminated
			while (warn != null) {
				String sqlState = warn.getSQLState();
				// Only the first warning in the chain with an SQLState starting with "08" is
				// reported, and the method still returns false.
				if (sqlState != null && sqlState.length() > 1 && sqlState.charAt(0) == '0' && sqlState.charAt(1) == '8') {
					// this is a connection terminated warning
					handleError(new SQLException(warn.getMessage(), sqlState), cleanupHandles);
					fStatus = false;
					break;
				}
				warn = warn.getNextWarning();
			}
		}

		return fStatus;
	}

	public String getCommunicationCharset() throws SQLException {
		return connection.getCommunicationCharset();
	}

	public String getUnicodeCommunicationCharset() throws SQLException {
		return connection.getUnicodeCommunicationCharset();
	}

	public int getNetworkTimeout() throws SQLException {
		return connection.getNetworkTimeout();
	}

	public void setNetworkTimeout(int milliseconds) throws SQLException {
		connection.setNetworkTimeout(milliseconds);
	}

	public String getDelegationToken(String owner, String renewer) throws SQLException {
		return connection.getDelegationToken(owner, renewer);
	}

	public void cancelDelegationToken(String token) throws SQLException {
		connection.cancelDelegationToken(token);
	}

	public void renewDelegationToken(String token) throws SQLException {
		connection.renewDelegationToken(token);
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return connection.createArrayOf(typeName, elements);
	}

	public Blob createBlob() throws SQLException {
		return connection.createBlob();
	}

	public Clob createClob() throws SQLException {
		return connection.createClob();
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return connection.createStruct(typeName, attributes);
	}

	/**
	 * Method createArray.
	 *
	 * @param elementType
	 * @param elements
	 * @return Array
	 * @throws SQLException
	 */
	public Array createArray(String elementType, Object[] elements) throws SQLException {
		return connection.createArray(elementType, elements);
	}

	/**
	 * Method createNClob.
	 *
	 * @return NClob
	 * @throws SQLException
	 */
	public NClob createNClob() throws SQLException {
		return connection.createNClob();
	}

	/**
	 * Method createSQLXML.
	 *
	 * @return SQLXML
	 * @throws SQLException
	 */
	public SQLXML createSQLXML() throws SQLException {
		return connection.createSQLXML();
	}

	public void addStatementEventListener(StatementEventListener listener) {
		// Statement listeners live in the dispatcher, not in eventListeners, so connection and
		// statement events are kept separately.
		statementEvents.addStatementEventListener(listener);
	}

	public void removeStatementEventListener(StatementEventListener listener) {
		statementEvents.removeStatementEventListener(listener);
	}

	/**
	 * Method getTypeCodes.
	 *
	 * @return int[]
	 * @throws SQLException
	 */
	@Override
	public int[] getTypeCodes() throws SQLException {
		return connection.getTypeCodes();
	}

	public void setD2CClientTimeZone(String TimeZone) throws SQLException {
		connection.setD2CClientTimeZone(TimeZone);
	}

	public void setSchema(String schema) throws SQLException {
		connection.setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return connection.getSchema();
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
		connection.setNetworkTimeout(executor, milliseconds);
	}

	/**
	 * Method getCryptoProtocolVersionName.
	 * @return String
	 */
	public String getCryptoProtocolVersionName() {
		return connection.getCryptoProtocolVersionName();
	}
}
