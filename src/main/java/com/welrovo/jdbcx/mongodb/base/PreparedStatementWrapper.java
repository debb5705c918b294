/*
 * Implements PreparedStatement by passing every parameter setter, execution call and metadata
 * query on to a delegate PreparedStatement held in wrappedStatement, which initialize stores
 * alongside the base statement wrapper's copy. Nearly every forwarding method shares one pattern.
 * A NullPointerException, which arises when reset has cleared the delegate or initialize was never
 * called, becomes statementClosedException(). An SQLException is first handed to the connection
 * wrapper's processSQLException and then rethrown. executeQuery returns the delegate's result set
 * wrapped by the driver factory, and close reports the closed delegate to the pooled connection's
 * statement event listeners.
 */
package com.welrovo.jdbcx.mongodb.base;

import com.welrovo.jdbc.mongodb.base.BaseDriverFactory;
import com.welrovo.jdbc.mongodb.base.BasePreparedStatement;
import com.welrovo.jdbc.mongodb.base.StreamCapableStatement;
import com.welrovo.jdbc.mongodb.base.WrapperSupport;
import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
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
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Extends BaseStatementWrapper, so the plain Statement methods and the connectionWrapper field are
 * inherited, and this class adds only the PreparedStatement surface on top of them.
 */
public class PreparedStatementWrapper extends BaseStatementWrapper implements PreparedStatement {

	private static String footprint = "$Revision$";

	/**
	 * Drops the delegate before the base class resets its own state. Any later guarded call on
	 * this object then dereferences null and surfaces as statementClosedException until initialize
	 * supplies a new delegate.
	 */
	@Override
	public void reset() {
		wrappedStatement = null;
		super.reset();
	}

	/**
	 * Same object passed to initializeStatement, kept here with its PreparedStatement type so the
	 * forwarding methods need no cast; null before initialize and after reset.
	 */
	protected PreparedStatement wrappedStatement;

	/**
	 * Leaves the delegate unset; an instance built this way must receive initialize before use,
	 * otherwise the guarded forwarding calls end in statementClosedException.
	 */
	PreparedStatementWrapper() {
	}

	/**
	 * Builds a ready wrapper in one step by running the same initialize path that a reset, reused
	 * instance goes through.
	 */
	public PreparedStatementWrapper(BaseConnectionWrapper conn, PreparedStatement wrappedStatement) {
		super();
		initialize(conn, wrappedStatement);
	}

	/**
	 * Hands the delegate to the base class through initializeStatement and then stores it here, so
	 * a reset instance can be reused by calling initialize again with a new connection wrapper and
	 * delegate.
	 */
	public void initialize(BaseConnectionWrapper conn, PreparedStatement wrappedStatement) {
		super.initializeStatement(conn, wrappedStatement);
		this.wrappedStatement = wrappedStatement;
	}

	/**
	 * Runs the delegate's query and returns a wrapper around its result set instead of the raw
	 * delegate result set.
	 */
	@Override
	@ChangeLog(date = "2021-05-04", author = "jdoe", issue = "89:wrapped-sql")
	public ResultSet executeQuery() throws SQLException {
		try {
			ResultSet rs = wrappedStatement.executeQuery();

			// Passing this as the source together with the connection wrapper lets the factory
			// build a result set wrapper linked to both; which wrapper class is produced is
			// decided by BaseDriverFactory.classCreator, not here.
			return BaseDriverFactory.classCreator.wrapResultSetWithSource(this, rs, connectionWrapper);

		} catch (NullPointerException e) {
			// A null delegate is the closed-state signal this class relies on, so the
			// NullPointerException from a reset or uninitialized wrapper is turned into the
			// statement-closed SQLException; a NullPointerException raised inside the delegate is
			// converted the same way.
			throw statementClosedException();
		} catch (SQLException ex) {
			// The connection wrapper sees the error before the caller does, and the same exception
			// object is then rethrown rather than a new one.
			connectionWrapper.processSQLException(ex);
			throw ex;
		}

	}

	/**
	 * Returns the delegate's update count directly; unlike executeQuery there is no result object
	 * to wrap.
	 */
	@Override
	@ChangeLog(date = "2021-05-04", author = "jdoe", issue = "89:wrapped-sql")
	public int executeUpdate() throws SQLException {
		try {
			return wrappedStatement.executeUpdate();
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * Returns the delegate's flag as is; a true result means a result set is pending, which
	 * callers fetch through getResultSet, a method this class does not override.
	 */
	@Override
	@ChangeLog(date = "2021-05-04", author = "jdoe", issue = "89:wrapped-sql")
	public boolean execute() throws SQLException {
		try {
			return wrappedStatement.execute();
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * Parameter indexes are 1-based as in JDBC and are not checked here; an out-of-range index
	 * comes back from the delegate as an SQLException and takes the usual processSQLException
	 * path.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		try {
			wrappedStatement.setNull(parameterIndex, sqlType);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * The typeName overload serves user-defined and REF types; the name is passed through without
	 * any validation in this layer.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		try {
			wrappedStatement.setNull(parameterIndex, sqlType, typeName);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * The primitive setters from here through setDouble differ only in the delegate method they
	 * call, and all share the null-delegate and SQLException handling of executeQuery.
	 */
	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		try {
			wrappedStatement.setBoolean(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		try {
			wrappedStatement.setByte(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		try {
			wrappedStatement.setShort(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		try {
			wrappedStatement.setInt(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		try {
			wrappedStatement.setLong(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		try {
			wrappedStatement.setFloat(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		try {
			wrappedStatement.setDouble(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * A null x is forwarded as is; whether it is stored as SQL NULL or rejected is left to the
	 * delegate.
	 */
	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		try {
			wrappedStatement.setBigDecimal(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * The string goes straight to the delegate, with no trimming, length check or conversion in
	 * this layer.
	 */
	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		try {
			wrappedStatement.setString(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * No copy of the array is made in this layer; whether later changes to it are seen depends on
	 * the delegate.
	 */
	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		try {
			wrappedStatement.setBytes(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * Without a Calendar the delegate applies its default time zone; the Calendar overloads
	 * further down let the caller choose the zone.
	 */
	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		try {
			wrappedStatement.setDate(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		try {
			wrappedStatement.setTime(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		try {
			wrappedStatement.setTimestamp(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * The int-length stream setters forward the stream and length directly; the length is not
	 * compared with the stream's real size here.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		try {
			wrappedStatement.setAsciiStream(parameterIndex, x, length);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * Kept because PreparedStatement still declares it, and forwarded like any other setter.
	 */
	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		try {
			wrappedStatement.setUnicodeStream(parameterIndex, x, length);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		try {
			wrappedStatement.setBinaryStream(parameterIndex, x, length);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * Clears values on the delegate only; this class stores no parameter values itself, so there
	 * is nothing else to reset here.
	 */
	@Override
	public void clearParameters() throws SQLException {
		try {
			wrappedStatement.clearParameters();
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * The scale matters for DECIMAL and NUMERIC target types but is passed through for any type;
	 * the conversion itself happens in the delegate.
	 */
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
			throws SQLException {
		try {
			wrappedStatement.setObject(parameterIndex, x, targetSqlType, scale);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		try {
			wrappedStatement.setObject(parameterIndex, x, targetSqlType);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * With no target type given, the delegate infers the SQL type from the Java class of x.
	 */
	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		try {
			wrappedStatement.setObject(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * Adds the current parameter set to the delegate's batch; executeBatch and clearBatch are not
	 * overridden here, so running the batch goes through the inherited statement methods.
	 */
	@Override
	public void addBatch() throws SQLException {
		try {
			wrappedStatement.addBatch();
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		try {
			wrappedStatement.setCharacterStream(parameterIndex, reader, length);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		try {
			wrappedStatement.setRef(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		try {
			wrappedStatement.setBlob(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		try {
			wrappedStatement.setClob(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		try {
			wrappedStatement.setArray(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * Returns the delegate's metadata object directly, without a wrapper, unlike the result set
	 * from executeQuery.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			return wrappedStatement.getMetaData();
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * The Calendar supplies the time zone used to turn the value into a database date; the same
	 * holds for the setTime and setTimestamp overloads below.
	 */
	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		try {
			wrappedStatement.setDate(parameterIndex, x, cal);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		try {
			wrappedStatement.setTime(parameterIndex, x, cal);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		try {
			wrappedStatement.setTimestamp(parameterIndex, x, cal);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		try {
			wrappedStatement.setURL(parameterIndex, x);
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * Like getMetaData, this returns the delegate's object unwrapped.
	 */
	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		try {
			return wrappedStatement.getParameterMetaData();
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * The setters from here through setNString try StreamCapableStatement first and otherwise cast
	 * to BasePreparedStatement. A delegate of neither type makes the cast throw
	 * ClassCastException, which neither catch clause handles. A null delegate fails the instanceof
	 * test, casts without error, and then throws NullPointerException on the call, which becomes
	 * statementClosedException.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setAsciiStream(parameterIndex, x);
			} else {
				((BasePreparedStatement) wrappedStatement).setAsciiStream(parameterIndex, x);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * The long-length overloads can describe streams longer than Integer.MAX_VALUE, which the
	 * int-length setters above cannot.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setAsciiStream(parameterIndex, x, length);
			} else {
				((BasePreparedStatement) wrappedStatement).setAsciiStream(parameterIndex, x, length);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setBinaryStream(parameterIndex, x);
			} else {
				((BasePreparedStatement) wrappedStatement).setBinaryStream(parameterIndex, x);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setBinaryStream(parameterIndex, x, length);
			} else {
				((BasePreparedStatement) wrappedStatement).setBinaryStream(parameterIndex, x, length);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * This InputStream overload of setBlob is separate from the Blob-object setter above, which
	 * takes the plain forwarding path without the type choice.
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream x) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setBlob(parameterIndex, x);
			} else {
				((BasePreparedStatement) wrappedStatement).setBlob(parameterIndex, x);

			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setBlob(parameterIndex, x, length);
			} else {
				((BasePreparedStatement) wrappedStatement).setBlob(parameterIndex, x, length);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * The overloads without a length leave it to the delegate to read the reader until it is
	 * exhausted.
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setCharacterStream(parameterIndex, reader);
			} else {
				((BasePreparedStatement) wrappedStatement).setCharacterStream(parameterIndex, reader);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setCharacterStream(parameterIndex, reader, length);
			} else {
				((BasePreparedStatement) wrappedStatement).setCharacterStream(parameterIndex, reader, length);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setClob(parameterIndex, reader);
			} else {
				((BasePreparedStatement) wrappedStatement).setClob(parameterIndex, reader);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setClob(parameterIndex, reader, length);
			} else {
				((BasePreparedStatement) wrappedStatement).setClob(parameterIndex, reader, length);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * The N-prefixed setters target national character set values and use the same two-type
	 * dispatch as the other stream setters.
	 */
	@Override
	public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setNCharacterStream(parameterIndex, reader);
			} else {
				((BasePreparedStatement) wrappedStatement).setNCharacterStream(parameterIndex, reader);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setNCharacterStream(parameterIndex, reader, length);
			} else {
				((BasePreparedStatement) wrappedStatement).setNCharacterStream(parameterIndex, reader, length);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setNClob(parameterIndex, reader);
			} else {
				((BasePreparedStatement) wrappedStatement).setNClob(parameterIndex, reader);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setNClob(parameterIndex, reader, length);
			} else {
				((BasePreparedStatement) wrappedStatement).setNClob(parameterIndex, reader, length);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * Although it takes a String rather than a stream, setNString still goes through the two-type
	 * dispatch.
	 */
	@Override
	public void setNString(int parameterIndex, String x) throws SQLException {
		try {
			if (wrappedStatement instanceof StreamCapableStatement) {
				((StreamCapableStatement) wrappedStatement).setNString(parameterIndex, x);
			} else {
				((BasePreparedStatement) wrappedStatement).setNString(parameterIndex, x);
			}
		} catch (NullPointerException e) {
			throw statementClosedException();
		} catch (SQLException ex) {
			connectionWrapper.processSQLException(ex);
			throw ex;
		}
	}

	/**
	 * Closes through the base class first. Only then, if the connection wrapper belongs to a
	 * pooled connection, does it tell that pool's statement event dispatcher which delegate was
	 * closed. A null pooledConnection means no event is sent.
	 */
	@Override
	public void close() throws SQLException {
		super.close();

		// An exception from super.close skips the event below, since nothing in this method
		// catches it.
		BasePooledConnection rpc = connectionWrapper.pooledConnection;
		if (rpc != null) {
			// The event carries the delegate rather than this wrapper, and the dispatcher drops it
			// once it has reported a statement error.
			if (rpc instanceof BasePooledConnection) {
				rpc.statementEvents.fireStatementClosed(this.wrappedStatement);
			} else {
				rpc.statementEvents.fireStatementClosed(this.wrappedStatement);
			}
		}
	}

	/**
	 * These three setters call the delegate without the try/catch used elsewhere. A null delegate
	 * therefore raises NullPointerException, and an SQLException reaches the caller without
	 * passing through processSQLException.
	 */
	@Override
	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
		wrappedStatement.setSQLXML(parameterIndex, x);
	}

	@Override
	public void setNClob(int parameterIndex, NClob x) throws SQLException {
		wrappedStatement.setNClob(parameterIndex, x);
	}

	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		wrappedStatement.setRowId(parameterIndex, x);
	}

	/**
	 * Decided entirely by WrapperSupport, with this wrapper as the object checked against iface.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return WrapperSupport.isWrapperFor(iface, this);
	}

	/**
	 * A null from WrapperSupport.unwrap becomes an SQLException with SQLState HY000 naming the
	 * requested class. Otherwise the result is cast unchecked to T, so a mismatched object fails
	 * only where the caller uses it.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		Object target = WrapperSupport.unwrap(iface, this);
		if (target == null) {
			throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(),
					"HY000");
		}
		return (T) target;
	}

}
