/*
 * Logs and forwards every PreparedStatement call made on a wrapped target statement. Each method
 * that calls the target first writes a header line naming this statement and the method. It then
 * writes one "name = value" line per argument. The target call runs between logger.onInit and
 * logger.onClose, and any Throwable it raises is converted by logger.sqlException and thrown. On
 * success the method writes "OK", with the result where there is one. Result sets and metadata
 * come back wrapped in spy objects that carry the same logger. Each instance shares the target,
 * logger and connection set by initialize, plus a static counter that numbers statements for the
 * log, so initialize must run before any other method.
 */
package com.welrovo.jdbcspy.mongodb;

import com.welrovo.jdbc.mongodb.base.BasePreparedStatement;
import com.welrovo.jdbc.mongodb.base.WrapperSupport;
import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;
import com.welrovo.jdbcx.mongodb.base.PreparedStatementWrapper;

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
 * Spy implementation of PreparedStatement.
 */
public class SpyPreparedStatement extends SpyStatement implements
		PreparedStatement {
	/** * The code version marker. */
	private static String footprint = "$Revision$";

	/** * The string that represents a null value in the log. */
	private static final String nullText = "(null)";

	/** * The target PreparedStatement to which we talk */
	protected PreparedStatement target;

	/** * The identifier of this statement. */
	private int id;

	/** * Creates an uninitialized statement; see initialize. */
	public SpyPreparedStatement() {
	}

	/** * Set the arguments upon construction. * * @param target */
	public SpyPreparedStatement(PreparedStatement target, SpyLogger logger,
			SpyConnection connection) {
		// Delegates to initialize so both construction routes set the same fields and draw an id
		// from the shared counter. The no-argument constructor leaves target, logger and id unset
		// until initialize is called, and every other method dereferences logger and target.
		initialize(target, logger, connection);
	}

	/** * Initialize this statement. * * @param target */
	public void initialize(PreparedStatement target, SpyLogger logger,
			SpyConnection connection) {
		this.target = target;
		// statement is the field inherited from SpyStatement. Pointing it at the same object as
		// target gives the inherited Statement code the same underlying statement that the
		// PreparedStatement-specific calls here use.
		statement = target;
		this.logger = logger;
		// logger and connection are inherited fields. The connection is handed on to each result
		// set that executeQuery wraps.
		this.connection = connection;
		// Pre-increment makes ids start at 1: the first statement initialized gets 1, the next
		// gets 2, and so on. The counter is static, so ids are numbered across all instances. An
		// object that is never initialized keeps id 0, and calling initialize a second time gives
		// it a fresh id.
		id = ++idCounter;
	}

	/** * Implement method of same name in PreparedStatement. * * @return */
	@Override
	@ChangeLog(
		author = "devuser",
		reference = "89:diagnostic-sql",
		date = "2021-05-04"
	)
	public final ResultSet executeQuery() throws SQLException {
		// The header begins with a line break, then the toString form. With id 5 the log shows a
		// blank line followed by "PreparedStatement[5].executeQuery()", which separates one call
		// from the next.
		logger.println("\n" + this + ".executeQuery()");
		// onInit and onClose bracket only the call to the target. Every exit path, normal or
		// thrown, must reach onClose before the method leaves.
		logger.onInit();
		// rs is declared outside the try so it is still in scope after the catch. Because the
		// catch block always throws, rs is definitely assigned whenever execution reaches the
		// wrapping step.
		ResultSet rs;
		try {
			rs = target.executeQuery();
		} catch (Throwable e) {
			// onClose runs before the rethrow so a failed call does not leave the log bracket open.
			logger.onClose();
			// Any Throwable from the target, including runtime exceptions and errors, goes through
			// logger.sqlException. Callers see the exception that method returns, not the raw one.
			throw logger.sqlException(e);
		}
		logger.onClose();
		// The raw result set is wrapped with this statement as its parent plus the same logger and
		// connection. The caller receives the SpyResultSet and never rs itself, and the "OK" line
		// prints the wrapper's toString.
		SpyResultSet spyRs = SpyClassUtility.wrapperFactory.createResultSet(this, rs, logger, connection);
		// The "OK" line is written after onClose and only on success. A failure produces the
		// sqlException output instead.
		logger.println("OK (" + spyRs + ")");
		return spyRs;
	}

	/** * Implement method of same name in PreparedStatement. * * @return */
	@Override
	@ChangeLog(
		author = "devuser",
		reference = "89:diagnostic-sql",
		date = "2021-05-04"
	)
	public final int executeUpdate() throws SQLException {
		// Same shape as executeQuery, but the result is a plain int count, so nothing needs
		// wrapping. An update count of 3 is logged as "OK (3)" and returned unchanged.
		logger.println("\n" + this + ".executeUpdate()");
		logger.onInit();
		int rows;
		try {
			rows = target.executeUpdate();
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK (" + rows + ")");
		return rows;
	}

	/** * Implement method of same name in PreparedStatement. * * @return */
	@Override
	@ChangeLog(
		author = "devuser",
		reference = "89:diagnostic-sql",
		date = "2021-05-04"
	)
	public final boolean execute() throws SQLException {
		// The boolean from the target is returned unchanged and logged as "OK (true)" or "OK
		// (false)".
		logger.println("\n" + this + ".execute()");
		logger.onInit();
		boolean rc;
		try {
			rc = target.execute();
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK (" + rc + ")");
		return rc;
	}

	/** * Implement method of same name in PreparedStatement. * * @param index * @param sqlType */
	@Override
	public final void setNull(int index, int sqlType) throws SQLException {
		// The header names the overload by its full signature, so the two setNull forms can be
		// told apart in the log. sqlType is printed as the raw int code from java.sql.Types, not
		// as a type name.
		logger.println("\n" + this + ".setNull(int parameterIndex, int sqlType)");
		logger.println("parameterIndex = " + index);
		logger.println("sqlType = " + sqlType);
		// Parameter setters use the same onInit/onClose bracket as the execute methods. A setter
		// the target rejects is therefore reported through logger.sqlException exactly like a
		// failed query, and no "OK" line follows it.
		logger.onInit();
		try {
			target.setNull(index, sqlType);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param paramIndex * @param sqlType * @param typeName */
	@Override
	public final void setNull(int paramIndex, int sqlType, String typeName)
			throws SQLException {
		logger.println("\n" + this + ".setNull(int paramIndex, int sqlType, String typeName)");
		logger.println("paramIndex = " + paramIndex);
		logger.println("sqlType = " + sqlType);
		// A null typeName is printed by plain string concatenation as "typeName = null", not with
		// the nullText marker that setString uses.
		logger.println("typeName = " + typeName);
		logger.onInit();
		try {
			target.setNull(paramIndex, sqlType, typeName);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setBoolean(int parameterIndex, boolean x)
			throws SQLException {
		logger.println("\n" + this + ".setBoolean(int parameterIndex, boolean x)");
		logger.println("parameterIndex = " + parameterIndex);
		// Primitive arguments are printed by concatenation and can never be null, so false logs as
		// "x = false".
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setBoolean(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setByte(int parameterIndex, byte x) throws SQLException {
		logger.println("\n" + this + ".setByte(int parameterIndex, byte x)");
		logger.println("parameterIndex = " + parameterIndex);
		// A byte is printed as a signed decimal, so the bit pattern 0xFF appears as "x = -1" while
		// the target receives the same byte.
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setByte(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x THE PARAMETER VALUE */
	@Override
	public final void setShort(int parameterIndex, short x) throws SQLException {
		logger.println("\n" + this + ".setShort(int parameterIndex, short x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setShort(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setInt(int parameterIndex, int x) throws SQLException {
		logger.println("\n" + this + ".setInt(int parameterIndex, int x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setInt(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setLong(int parameterIndex, long x) throws SQLException {
		logger.println("\n" + this + ".setLong(int parameterIndex, long x)");
		logger.println("parameterIndex = " + parameterIndex);
		// long values print in full decimal; for example, 10000000000 logs as "x = 10000000000".
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setLong(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setFloat(int parameterIndex, float x) throws SQLException {
		logger.println("\n" + this + ".setFloat(int parameterIndex, float x)");
		logger.println("parameterIndex = " + parameterIndex);
		// float is printed through Float.toString, so 0.1f logs as "x = 0.1", while the target
		// receives the exact binary float value that was passed.
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setFloat(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setDouble(int parameterIndex, double x)
			throws SQLException {
		logger.println("\n" + this + ".setDouble(int parameterIndex, double x)");
		logger.println("parameterIndex = " + parameterIndex);
		// double is printed through Double.toString, which switches to exponent form for large
		// magnitudes; for example, 1e10 logs as "x = 1.0E10".
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setDouble(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		logger.println("\n" + this + ".setBigDecimal(int parameterIndex, BigDecimal x)");
		logger.println("parameterIndex = " + parameterIndex);
		// BigDecimal is printed through its toString, which can use exponent notation: new
		// BigDecimal("1E+3") logs as "x = 1E+3". A null x logs as "x = null".
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setBigDecimal(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setString(int parameterIndex, String x)
			throws SQLException {
		logger.println("\n" + this + ".setString(int parameterIndex, String x)");
		logger.println("parameterIndex = " + parameterIndex);
		// Only this setter and the three setObject overloads use nullText. A null x logs as "x =
		// (null)", while a string whose content is the word null logs as "x = null", so the two
		// cases stay distinguishable.
		logger.println("x = " + ((x == null) ? nullText : x));
		logger.onInit();
		try {
			target.setString(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setBytes(int parameterIndex, byte[] x)
			throws SQLException {
		logger.println("\n" + this + ".setBytes(int parameterIndex, byte[] x)");
		logger.println("parameterIndex = " + parameterIndex);
		// Byte arrays go through bytesToString instead of concatenation, which would print only the
		// array's type and hash.
		logger.println("x = " + logger.bytesToString(x));
		logger.onInit();
		try {
			target.setBytes(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setDate(int parameterIndex, Date x) throws SQLException {
		logger.println("\n" + this + ".setDate(int parameterIndex, java.sql.Date x)");
		logger.println("parameterIndex = " + parameterIndex);
		// A java.sql.Date prints in its yyyy-mm-dd form, with no time part. A null date logs as "x
		// = null" and is forwarded as null.
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setDate(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setTime(int parameterIndex, Time x) throws SQLException {
		logger.println("\n" + this + ".setTime(int parameterIndex, java.sql.Time x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setTime(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		logger.println("\n" + this + ".setTimestamp(int parameterIndex, java.sql.Timestamp x)");
		logger.println("parameterIndex = " + parameterIndex);
		// A Timestamp prints with its fractional seconds, so the nanosecond part handed to the
		// target is visible in the log.
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setTimestamp(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x * @param length */
	@Override
	public final void setAsciiStream(int parameterIndex, InputStream x,
			int length) throws SQLException {
		// The stream is passed through logger.wrapAlways first. Both the log line and the target
		// then receive the result of that call, not x itself.
		InputStream xUnwrapped = (InputStream) logger.wrapAlways(x);
		// The header is written only after wrapAlways has returned. An exception from wrapAlways,
		// or from the cast applied to its result, therefore escapes before anything is logged and
		// outside the onInit/onClose bracket.
		logger.println("\n" + this + ".setAsciiStream(int parameterIndex, java.io.InputStream x, int length)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + xUnwrapped);
		// length is logged and forwarded unchanged as an int. Its range is not checked here and is
		// left to the target.
		logger.println("length = " + length);
		logger.onInit();
		try {
			target.setAsciiStream(parameterIndex, xUnwrapped, length);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x * @param length */
	@Override
	public final void setUnicodeStream(int parameterIndex, InputStream x,
			int length) throws SQLException {
		// As in setAsciiStream, the result of wrapAlways, not x, is both printed and sent to the
		// target.
		InputStream xUnwrapped = (InputStream) logger.wrapAlways(x);
		logger.println("\n" + this + ".setUnicodeStream(int parameterIndex, java.io.InputStream x, int length)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + xUnwrapped);
		logger.println("length = " + length);
		logger.onInit();
		try {
			target.setUnicodeStream(parameterIndex, xUnwrapped, length);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x * @param length */
	@Override
	public final void setBinaryStream(int parameterIndex, InputStream x,
			int length) throws SQLException {
		InputStream xUnwrapped = (InputStream) logger.wrapAlways(x);
		logger.println("\n" + this + ".setBinaryStream(int parameterIndex, java.io.InputStream x, int length)");
		logger.println("parameterIndex = " + parameterIndex);
		// The printed x is the wrapAlways result, so its text depends on what wrapAlways returned
		// for this stream.
		logger.println("x = " + xUnwrapped);
		logger.println("length = " + length);
		logger.onInit();
		try {
			target.setBinaryStream(parameterIndex, xUnwrapped, length);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. */
	@Override
	public final void clearParameters() throws SQLException {
		// clearParameters takes no arguments, so only the header and "OK" are logged. Values
		// logged by earlier setters stay in the log even though clearParameters discards them on
		// the target.
		logger.println("\n" + this + ".clearParameters()");
		logger.onInit();
		try {
			target.clearParameters();
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x * @param targetSqlType * @param scale */
	@Override
	public final void setObject(int parameterIndex, Object x,
			int targetSqlType, int scale) throws SQLException {
		// Each setObject overload runs x through wrapAlways before logging. The null test that
		// follows checks the wrapped value, not x.
		Object xUnwrapped = logger.wrapAlways(x);
		logger.println("\n" + this + ".setObject(int parameterIndex, Object x, int targetSqlType, int scale)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + ((xUnwrapped == null) ? nullText : xUnwrapped));
		logger.println("targetSqlType = " + targetSqlType);
		// targetSqlType and scale are logged as raw ints, for example scale 2 for a value with two
		// decimal places.
		logger.println("scale = " + scale);
		logger.onInit();
		try {
			target.setObject(parameterIndex, xUnwrapped, targetSqlType, scale);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x * @param targetSqlType */
	@Override
	public final void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		Object xUnwrapped = logger.wrapAlways(x);
		logger.println("\n" + this + ".setObject(int parameterIndex, Object x, int targetSqlType)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + ((xUnwrapped == null) ? nullText : xUnwrapped));
		logger.println("targetSqlType = " + targetSqlType);
		logger.onInit();
		try {
			target.setObject(parameterIndex, xUnwrapped, targetSqlType);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setObject(int parameterIndex, Object x)
			throws SQLException {
		Object xUnwrapped = logger.wrapAlways(x);
		logger.println("\n" + this + ".setObject(int parameterIndex, Object x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + ((xUnwrapped == null) ? nullText : xUnwrapped));
		logger.onInit();
		try {
			target.setObject(parameterIndex, xUnwrapped);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. */
	@Override
	public final void addBatch() throws SQLException {
		// addBatch logs no parameter values of its own. The values captured for the batch entry
		// are the ones logged by the setter calls that precede it.
		logger.println("\n" + this + ".addBatch()");
		logger.onInit();
		try {
			target.addBatch();
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x * @param length */
	@Override
	public final void setCharacterStream(int parameterIndex, Reader x,
			int length) throws SQLException {
		// The cast assumes wrapAlways returns a Reader for a Reader argument. It sits outside the
		// try, so a ClassCastException here escapes before the header is written.
		Reader xUnwrapped = (Reader) logger.wrapAlways(x);
		logger.println("\n" + this + ".setCharacterStream(int parameterIndex, java.io.Reader x, int length)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + xUnwrapped);
		logger.println("length = " + length);
		logger.onInit();
		try {
			target.setCharacterStream(parameterIndex, xUnwrapped, length);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setRef(int parameterIndex, Ref x) throws SQLException {
		// setRef, setBlob, setClob and setArray all pass the wrapAlways result to the target, not
		// the object the caller supplied.
		Ref xUnwrapped = (Ref) logger.wrapAlways(x);
		logger.println("\n" + this + ".setRef(int parameterIndex, Ref x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + xUnwrapped);
		logger.onInit();
		try {
			target.setRef(parameterIndex, xUnwrapped);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setBlob(int parameterIndex, Blob x) throws SQLException {
		Blob xUnwrapped = (Blob) logger.wrapAlways(x);
		logger.println("\n" + this + ".setBlob(int parameterIndex, Blob x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + xUnwrapped);
		logger.onInit();
		try {
			target.setBlob(parameterIndex, xUnwrapped);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setClob(int parameterIndex, Clob x) throws SQLException {
		Clob xUnwrapped = (Clob) logger.wrapAlways(x);
		logger.println("\n" + this + ".setClob(int parameterIndex, Clob x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + xUnwrapped);
		logger.onInit();
		try {
			target.setClob(parameterIndex, xUnwrapped);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setArray(int parameterIndex, Array x)
			throws SQLException {
		Array xUnwrapped = (Array) logger.wrapAlways(x);
		logger.println("\n" + this + ".setArray(int parameterIndex, Array x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + xUnwrapped);
		logger.onInit();
		try {
			target.setArray(parameterIndex, xUnwrapped);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @return */
	@Override
	public final ResultSetMetaData getMetaData() throws SQLException {
		logger.println("\n" + this + ".getMetaData()");
		logger.onInit();
		ResultSetMetaData rsmd;
		try {
			rsmd = target.getMetaData();
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		// A null from the target is returned as null and logged as "OK (null)". Only a non-null
		// ResultSetMetaData is wrapped, and that wrapper receives the logger but not this
		// statement or the connection.
		SpyResultSetMetaData spyMd = null;
		if (rsmd != null) {
			spyMd = SpyClassUtility.wrapperFactory.createResultSetMetaData(rsmd, logger);
		}
		logger.println("OK (" + spyMd + ")");
		return spyMd;
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x * @param cal */
	@Override
	public final void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		logger.println("\n" + this + ".setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		// The Calendar is printed through its own toString, which lists all of its fields. It is
		// forwarded to the target unchanged and not wrapped.
		logger.println("cal = " + cal);
		logger.onInit();
		try {
			target.setDate(parameterIndex, x, cal);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x * @param cal */
	@Override
	public final void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		logger.println("\n" + this + ".setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		logger.println("cal = " + cal);
		logger.onInit();
		try {
			target.setTime(parameterIndex, x, cal);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x * @param cal */
	@Override
	public final void setTimestamp(int parameterIndex, Timestamp x,
			Calendar cal) throws SQLException {
		logger.println("\n" + this + ".setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		logger.println("cal = " + cal);
		logger.onInit();
		try {
			target.setTimestamp(parameterIndex, x, cal);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param x */
	@Override
	public final void setURL(int parameterIndex, URL x) throws SQLException {
		// The URL is printed through its toString and forwarded unchanged.
		logger.println("\n" + this + ".setURL(int parameterIndex, java.net.URL x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		logger.onInit();
		try {
			target.setURL(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @return */
	@Override
	public final ParameterMetaData getParameterMetaData() throws SQLException {
		logger.println("\n" + this + ".getParameterMetaData()");
		logger.onInit();
		ParameterMetaData pmd;
		try {
			pmd = target.getParameterMetaData();
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		// pmd is reassigned to the result of SpyLoader.wrapParameterMetaData, and that value, not
		// the target's object, is logged and returned. Unlike getMetaData, there is no null test
		// before wrapping.
		pmd = SpyLoader.wrapParameterMetaData(pmd, logger);
		logger.println("OK (" + pmd + ")");
		return pmd;
	}

	/** * Implement method of same name * Returns the identifier for this statement. * @return The identifier. */
	@Override
	public String toString() {
		// With id 7 this returns "PreparedStatement[7]", the prefix of every header line. An
		// uninitialized statement shows "PreparedStatement[0]".
		return "PreparedStatement[" + id + "]";
	}

	/** * Counter for creating unique identities. */
	private static int idCounter = 0;

	/**
	 * These JDBC 4 stream and reader setters are not final and do not call wrapAlways. Rather than
	 * call target through the PreparedStatement interface, they cast it to
	 * PreparedStatementWrapper when it is one and otherwise to BasePreparedStatement. The cast
	 * happens inside the try, so a target of neither type raises ClassCastException, which the
	 * catch converts through logger.sqlException.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x)
			throws SQLException {
		logger.println("\n" + this + ".setAsciiStream(int parameterIndex, InputStream x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setAsciiStream(
						parameterIndex, x);
			} else {
				((BasePreparedStatement) target).setAsciiStream(parameterIndex, x);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/**
	 * The long-length overload dispatches the same way and hands length to the chosen type as a
	 * long, with no narrowing to int.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		logger.println("\n" + this + ".setAsciiStream(int parameterIndex, InputStream x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setAsciiStream(
						parameterIndex, x, length);
			} else {
				((BasePreparedStatement) target).setAsciiStream(parameterIndex, x,
						length);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/**
	 * Without a length, x is printed through its own toString and given to the target exactly as
	 * received.
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x)
			throws SQLException {
		logger.println("\n" + this + ".setBinaryStream(int parameterIndex, InputStream x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setBinaryStream(
						parameterIndex, x);
			} else {
				((BasePreparedStatement) target).setBinaryStream(parameterIndex, x);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/**
	 * Here length is logged and forwarded as a long. The int-length overload above is the one that
	 * sends the stream through wrapAlways and the interface instead.
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		logger.println("\n" + this + ".setBinaryStream(int parameterIndex, InputStream x, long length)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		logger.println("length = " + length);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setBinaryStream(
						parameterIndex, x, length);
			} else {
				((BasePreparedStatement) target).setBinaryStream(parameterIndex, x,
						length);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/**
	 * Both InputStream overloads of setBlob use the two-way cast and log the stream under the name
	 * inputStream. setBlob(Blob) instead goes through wrapAlways and the interface.
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream inputStream)
			throws SQLException {
		logger.println("\n" + this + ".setBlob(int parameterIndex, InputStream inputStream)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("inputStream = " + inputStream);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setBlob(parameterIndex,
						inputStream);
			} else {
				((BasePreparedStatement) target).setBlob(parameterIndex, inputStream);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length)
			throws SQLException {
		logger.println("\n" + this + ".setBlob(int parameterIndex, InputStream inputStream, long length)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("inputStream = " + inputStream);
		logger.println("length = " + length);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setBlob(parameterIndex,
						inputStream, length);
			} else {
				((BasePreparedStatement) target).setBlob(parameterIndex,
						inputStream, length);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/**
	 * Unlike the int-length setCharacterStream, value is neither wrapped nor sent through the
	 * PreparedStatement interface; it reaches the cast target as given.
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader value)
			throws SQLException {
		logger.println("\n" + this + ".setCharacterStream(int parameterIndex, Reader value)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("value = " + value);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setCharacterStream(
						parameterIndex, value);
			} else {
				((BasePreparedStatement) target).setCharacterStream(parameterIndex,
						value);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader value, long length)
			throws SQLException {
		logger.println("\n" + this + ".setCharacterStream(int parameterIndex, Reader value, long length)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("value = " + value);
		logger.println("length = " + length);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setCharacterStream(
						parameterIndex, value, length);
			} else {
				((BasePreparedStatement) target).setCharacterStream(parameterIndex,
						value, length);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/**
	 * setClob(Reader) sends the reader to the chosen type's setClob as received. setClob(Clob)
	 * instead unwraps through wrapAlways and calls target directly.
	 */
	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		logger.println("\n" + this + ".setClob(int parameterIndex, Reader reader)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("reader = " + reader);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setClob(parameterIndex,
						reader);
			} else {
				((BasePreparedStatement) target).setClob(parameterIndex, reader);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		logger.println("\n" + this + ".setClob(int parameterIndex, Reader reader, long length)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("reader = " + reader);
		logger.println("length = " + length);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setClob(parameterIndex,
						reader, length);
			} else {
				((BasePreparedStatement) target).setClob(parameterIndex, reader,
						length);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/**
	 * Both setNCharacterStream overloads use the same cast dispatch. The length overload also logs
	 * length as a long.
	 */
	@Override
	public void setNCharacterStream(int parameterIndex, Reader value)
			throws SQLException {
		logger.println("\n" + this + ".setNCharacterStream(int parameterIndex, Reader value)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("value = " + value);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setNCharacterStream(
						parameterIndex, value);
			} else {
				((BasePreparedStatement) target).setNCharacterStream(parameterIndex,
						value);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value,
			long length) throws SQLException {
		logger.println("\n" + this + ".setNCharacterStream(int parameterIndex, Reader value, long length)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("value = " + value);
		logger.println("length = " + length);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setNCharacterStream(
						parameterIndex, value, length);
			} else {
				((BasePreparedStatement) target).setNCharacterStream(parameterIndex,
						value, length);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/**
	 * The two Reader overloads of setNClob use the cast dispatch, while setNClob(NClob) further
	 * down calls target through the interface.
	 */
	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		logger.println("\n" + this + ".setNClob(int parameterIndex, Reader reader)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("reader = " + reader);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setNClob(parameterIndex,
						reader);
			} else {
				((BasePreparedStatement) target).setNClob(parameterIndex, reader);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		logger.println("\n" + this + ".setNClob(int parameterIndex, Reader reader, long length)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("reader = " + reader);
		logger.println("length = " + length);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setNClob(parameterIndex,
						reader, length);
			} else {
				((BasePreparedStatement) target).setNClob(parameterIndex, reader,
						length);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/**
	 * setNString is the only String setter that goes through the cast dispatch. A null value logs
	 * as "value = null", not with nullText.
	 */
	@Override
	public void setNString(int parameterIndex, String value)
			throws SQLException {
		logger.println("\n" + this + ".setNString(int parameterIndex, String value)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("value = " + value);
		logger.onInit();
		try {
			if (target instanceof PreparedStatementWrapper) {
				((PreparedStatementWrapper) target).setNString(parameterIndex,
						value);
			} else {
				((BasePreparedStatement) target).setNString(parameterIndex, value);
			}
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name in PreparedStatement. * * @param parameterIndex * @param value */
	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		// The NClob is called on target through the interface and is not passed through
		// wrapAlways, unlike setClob(Clob).
		logger.println("\n" + this + ".setNClob(int parameterIndex, NClob value)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("value = " + value);
		logger.onInit();
		try {
			target.setNClob(parameterIndex, value);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name. * * @param parameterIndex * @param x */
	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		logger.println("\n" + this + ".setRowId(int parameterIndex, RowId x)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("x = " + x);
		logger.onInit();
		try {
			// RowId and SQLXML values are printed through their toString and forwarded unchanged,
			// with no wrapping.
			target.setRowId(parameterIndex, x);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name. * * @param parameterIndex * @param xmlObject */
	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject)
			throws SQLException {
		logger.println("\n" + this + ".setSQLXML(int parameterIndex, SQLXML xmlObject)");
		logger.println("parameterIndex = " + parameterIndex);
		logger.println("xmlObject = " + xmlObject);
		logger.onInit();
		try {
			target.setSQLXML(parameterIndex, xmlObject);
		} catch (Throwable e) {
			logger.onClose();
			throw logger.sqlException(e);
		}
		logger.onClose();
		logger.println("OK");
	}

	/** * Implement method of same name. * * @param iface * @return */
	@Override
	public boolean isWrapperFor(Class<?> iface) {
		// isWrapperFor makes no call on target, so it has no onInit/onClose bracket.
		// WrapperSupport receives this spy rather than target, so the answer concerns this object.
		// The "OK" line omits the boolean result.
		logger.println("\n" + this + ".isWrapperFor(Class<?> iface)");
		logger.println("iface = " + iface);
		boolean rc = WrapperSupport.isWrapperFor(iface, this);
		logger.println("OK");
		return rc;
	}

	/** * Implement method of same name. * * @param iface * @return */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		logger.println("\n" + this + ".unwrap(Class<T> iface)");
		logger.println("iface = " + iface);
		Object wrapper;
		logger.onInit();
		try {
			// castOrNull is given this spy, not target, so the cast is tested against this
			// object's own type.
			wrapper = WrapperSupport.castOrNull(iface, this);
			if (wrapper == null) {
				logger.onClose();
				// A failed cast becomes an SQLException with SQL state "HY000" that names the
				// requested class. Because it is thrown inside the try, the handler below catches
				// it and passes it through logger.sqlException like any other failure.
				throw new SQLException(
						"Cannot unwrap object to class "
								+ iface.getCanonicalName(),
						"HY000");
			}
		} catch (Throwable t) {
			logger.onClose();
			throw logger.sqlException(t);
		}
		logger.onClose();
		logger.println("OK (" + wrapper + ")");
		// Because of erasure, the cast to T is not checked at run time. A value of the wrong type
		// would surface only where the caller uses it.
		return (T) wrapper;
	}
}
