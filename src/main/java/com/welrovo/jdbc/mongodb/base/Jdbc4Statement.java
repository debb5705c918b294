/*
 * Presents a CallableStatementImpl held in a StatementCache as a JDBC CallableStatement. Each
 * CallableStatement method declared here fetches the wrapped statement through callable() and
 * passes its arguments and result across unchanged, with no state or conversion of its own. Type
 * mapping, null handling and parameter lookup are therefore whatever CallableStatementImpl does.
 * The constructor or init must bind the statement and cache first, and both are handed to
 * StreamCapableStatement. The index-keyed setters that CallableStatement inherits from
 * PreparedStatement are not declared here, so they come from StreamCapableStatement.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * The CallableStatement handed out for a callable statement taken from the StatementCache; see
 * StreamCapableStatement. Close gives the statement back through releaseCallable.
 */
public class Jdbc4Statement extends StreamCapableStatement implements CallableStatement {
	private static String footprint = "$Revision$";

	/**
	 * Binds nothing, so init has to supply the statement and cache before any method that goes
	 * through callable() or release is used.
	 */
	public Jdbc4Statement() {
	}

	/**
	 * Accepts only a CallableStatementImpl, which is what makes the casts in callable() and
	 * release hold for a wrapper bound here; StreamCapableStatement stores the binding itself.
	 */
	public Jdbc4Statement(CallableStatementImpl statement, StatementCache cache) {
		super(statement, cache);
	}

	/**
	 * Binds an existing wrapper the same way the two-argument constructor does, with the same
	 * narrowed parameter type, so the casts below still hold after a rebind.
	 */
	public void init(CallableStatementImpl statement, StatementCache cache) {
		super.init(statement, cache);
	}

	/**
	 * Narrows stmt() back to the callable type. Every delegating method below starts with this
	 * call, so any exception stmt() raises reaches the caller before the wrapped statement is
	 * touched.
	 */
	protected CallableStatementImpl callable() throws SQLException {
		return (CallableStatementImpl) stmt();
	}

	/**
	 * Reads the field statement directly instead of calling callable(), so handing the statement
	 * back does not pass through stmt(); the cast is needed because releaseCallable takes the
	 * callable type.
	 */
	@Override
	protected void release() {
		cache.releaseCallable((CallableStatementImpl) statement);
	}

	/**
	 * Name-keyed getters pass the name exactly as given; matching it to a declared parameter is
	 * left to CallableStatementImpl.
	 */
	@Override
	public java.sql.Array getArray(String parameterName) throws SQLException {
		return callable().getArray(parameterName);
	}

	/**
	 * Index-keyed getters pass the index unchecked, so the range rule (JDBC counts parameters from
	 * 1) is enforced by the wrapped statement.
	 */
	@Override
	public java.sql.Array getArray(int parameterIndex) throws SQLException {
		return callable().getArray(parameterIndex);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return callable().getBigDecimal(parameterName);
	}

	/**
	 * JDBC marks this scale overload deprecated, but the interface still declares it, so it is
	 * forwarded with scale untouched and any rounding happens in the wrapped statement.
	 */
	@Override
	public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		return callable().getBigDecimal(parameterIndex, scale);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return callable().getBigDecimal(parameterIndex);
	}

	@Override
	public java.sql.Blob getBlob(String parameterName) throws SQLException {
		return callable().getBlob(parameterName);
	}

	/**
	 * The Blob comes straight from the wrapped statement, and this wrapper keeps no reference to
	 * it.
	 */
	@Override
	public java.sql.Blob getBlob(int parameterIndex) throws SQLException {
		return callable().getBlob(parameterIndex);
	}

	@Override
	public boolean getBoolean(String parameterName) throws SQLException {
		return callable().getBoolean(parameterName);
	}

	@Override
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return callable().getBoolean(parameterIndex);
	}

	@Override
	public byte getByte(String parameterName) throws SQLException {
		return callable().getByte(parameterName);
	}

	@Override
	public byte getByte(int parameterIndex) throws SQLException {
		return callable().getByte(parameterIndex);
	}

	/**
	 * The byte array is returned exactly as the wrapped statement gives it.
	 */
	@Override
	public byte[] getBytes(String parameterName) throws SQLException {
		return callable().getBytes(parameterName);
	}

	@Override
	public byte[] getBytes(int parameterIndex) throws SQLException {
		return callable().getBytes(parameterIndex);
	}

	@Override
	public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
		return callable().getCharacterStream(parameterName);
	}

	/**
	 * The Reader is returned as the wrapped statement made it; this class neither buffers nor
	 * closes it.
	 */
	@Override
	public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
		return callable().getCharacterStream(parameterIndex);
	}

	@Override
	public java.sql.Clob getClob(String parameterName) throws SQLException {
		return callable().getClob(parameterName);
	}

	@Override
	public java.sql.Clob getClob(int parameterIndex) throws SQLException {
		return callable().getClob(parameterIndex);
	}

	/**
	 * The Calendar goes through as given, so any time zone adjustment it implies is applied by the
	 * wrapped statement, not here.
	 */
	@Override
	public java.sql.Date getDate(String parameterName, java.util.Calendar cal) throws SQLException {
		return callable().getDate(parameterName, cal);
	}

	@Override
	public java.sql.Date getDate(String parameterName) throws SQLException {
		return callable().getDate(parameterName);
	}

	@Override
	public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal) throws SQLException {
		return callable().getDate(parameterIndex, cal);
	}

	@Override
	public java.sql.Date getDate(int parameterIndex) throws SQLException {
		return callable().getDate(parameterIndex);
	}

	@Override
	public double getDouble(String parameterName) throws SQLException {
		return callable().getDouble(parameterName);
	}

	/**
	 * Primitive getters return whatever the wrapped statement yields for SQL NULL; wasNull, at the
	 * end of this class, is how a caller tells that case apart.
	 */
	@Override
	public double getDouble(int parameterIndex) throws SQLException {
		return callable().getDouble(parameterIndex);
	}

	@Override
	public float getFloat(String parameterName) throws SQLException {
		return callable().getFloat(parameterName);
	}

	@Override
	public float getFloat(int parameterIndex) throws SQLException {
		return callable().getFloat(parameterIndex);
	}

	@Override
	public int getInt(String parameterName) throws SQLException {
		return callable().getInt(parameterName);
	}

	@Override
	public int getInt(int parameterIndex) throws SQLException {
		return callable().getInt(parameterIndex);
	}

	@Override
	public long getLong(String parameterName) throws SQLException {
		return callable().getLong(parameterName);
	}

	@Override
	public long getLong(int parameterIndex) throws SQLException {
		return callable().getLong(parameterIndex);
	}

	@Override
	public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
		return callable().getNCharacterStream(parameterName);
	}

	@Override
	public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return callable().getNCharacterStream(parameterIndex);
	}

	@Override
	public java.sql.NClob getNClob(String parameterName) throws SQLException {
		return callable().getNClob(parameterName);
	}

	@Override
	public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
		return callable().getNClob(parameterIndex);
	}

	@Override
	public String getNString(String parameterName) throws SQLException {
		return callable().getNString(parameterName);
	}

	@Override
	public String getNString(int parameterIndex) throws SQLException {
		return callable().getNString(parameterIndex);
	}

	/**
	 * The generic T lives only in the interface signature; the conversion to type is done by
	 * CallableStatementImpl.
	 */
	@Override
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return callable().getObject(parameterName, type);
	}

	/**
	 * The type map is forwarded as is and is not merged with any other map here.
	 */
	@Override
	public Object getObject(String parameterName, java.util.Map<String, Class<?>> map) throws SQLException {
		return callable().getObject(parameterName, map);
	}

	@Override
	public Object getObject(String parameterName) throws SQLException {
		return callable().getObject(parameterName);
	}

	@Override
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		return callable().getObject(parameterIndex, type);
	}

	@Override
	public Object getObject(int parameterIndex, java.util.Map<String, Class<?>> map) throws SQLException {
		return callable().getObject(parameterIndex, map);
	}

	@Override
	public Object getObject(int parameterIndex) throws SQLException {
		return callable().getObject(parameterIndex);
	}

	@Override
	public java.sql.Ref getRef(String parameterName) throws SQLException {
		return callable().getRef(parameterName);
	}

	@Override
	public java.sql.Ref getRef(int parameterIndex) throws SQLException {
		return callable().getRef(parameterIndex);
	}

	@Override
	public java.sql.RowId getRowId(String parameterName) throws SQLException {
		return callable().getRowId(parameterName);
	}

	/**
	 * Whether RowId is supported is decided by the wrapped statement; nothing here checks for it.
	 */
	@Override
	public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
		return callable().getRowId(parameterIndex);
	}

	@Override
	public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
		return callable().getSQLXML(parameterName);
	}

	@Override
	public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
		return callable().getSQLXML(parameterIndex);
	}

	/**
	 * Narrow types such as short and byte get no range check in this wrapper; the value is
	 * whatever the wrapped statement returns.
	 */
	@Override
	public short getShort(String parameterName) throws SQLException {
		return callable().getShort(parameterName);
	}

	@Override
	public short getShort(int parameterIndex) throws SQLException {
		return callable().getShort(parameterIndex);
	}

	@Override
	public String getString(String parameterName) throws SQLException {
		return callable().getString(parameterName);
	}

	/**
	 * The getters read out values, so the parameter has to be registered through
	 * registerOutParameter below before the statement runs; this wrapper does not enforce that
	 * order.
	 */
	@Override
	public String getString(int parameterIndex) throws SQLException {
		return callable().getString(parameterIndex);
	}

	@Override
	public java.sql.Time getTime(String parameterName, java.util.Calendar cal) throws SQLException {
		return callable().getTime(parameterName, cal);
	}

	@Override
	public java.sql.Time getTime(String parameterName) throws SQLException {
		return callable().getTime(parameterName);
	}

	@Override
	public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal) throws SQLException {
		return callable().getTime(parameterIndex, cal);
	}

	@Override
	public java.sql.Time getTime(int parameterIndex) throws SQLException {
		return callable().getTime(parameterIndex);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String parameterName, java.util.Calendar cal) throws SQLException {
		return callable().getTimestamp(parameterName, cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException {
		return callable().getTimestamp(parameterName);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal) throws SQLException {
		return callable().getTimestamp(parameterIndex, cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return callable().getTimestamp(parameterIndex);
	}

	@Override
	public java.net.URL getURL(String parameterName) throws SQLException {
		return callable().getURL(parameterName);
	}

	@Override
	public java.net.URL getURL(int parameterIndex) throws SQLException {
		return callable().getURL(parameterIndex);
	}

	/**
	 * Registration is forwarded without any check on sqlType or typeName. JDBC expects it before
	 * the statement executes, and the getters above then read the registered out values from the
	 * same wrapped object.
	 */
	@Override
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		callable().registerOutParameter(parameterName, sqlType, typeName);
	}

	/**
	 * The scale travels unchanged; how it shapes the value later read by getBigDecimal is decided
	 * by the wrapped statement.
	 */
	@Override
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		callable().registerOutParameter(parameterName, sqlType, scale);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		callable().registerOutParameter(parameterName, sqlType);
	}

	/**
	 * The SQLType overloads are forwarded as SQLType rather than turned into int codes here, so
	 * the wrapped statement picks the mapping.
	 */
	@Override
	public void registerOutParameter(String parameterName, java.sql.SQLType sqlType, String typeName) throws SQLException {
		callable().registerOutParameter(parameterName, sqlType, typeName);
	}

	@Override
	public void registerOutParameter(String parameterName, java.sql.SQLType sqlType, int scale) throws SQLException {
		callable().registerOutParameter(parameterName, sqlType, scale);
	}

	@Override
	public void registerOutParameter(String parameterName, java.sql.SQLType sqlType) throws SQLException {
		callable().registerOutParameter(parameterName, sqlType);
	}

	/**
	 * Index-keyed registrations mirror the name-keyed ones above; whether a parameter registered
	 * in one form can be read in the other is up to CallableStatementImpl.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		callable().registerOutParameter(parameterIndex, sqlType, typeName);
	}

	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		callable().registerOutParameter(parameterIndex, sqlType, scale);
	}

	/**
	 * With no scale or type name given, the wrapped statement applies its own defaults for
	 * sqlType.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		callable().registerOutParameter(parameterIndex, sqlType);
	}

	@Override
	public void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType, String typeName) throws SQLException {
		callable().registerOutParameter(parameterIndex, sqlType, typeName);
	}

	@Override
	public void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType, int scale) throws SQLException {
		callable().registerOutParameter(parameterIndex, sqlType, scale);
	}

	@Override
	public void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType) throws SQLException {
		callable().registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * From here on only name-keyed setters appear. The int and long length overloads stay separate
	 * calls, so the wrapped statement sees which form the caller used.
	 */
	@Override
	public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
		callable().setAsciiStream(parameterName, x, length);
	}

	@Override
	public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
		callable().setAsciiStream(parameterName, x, length);
	}

	/**
	 * The length-free form gives the wrapped statement no length, so it must find the end of the
	 * stream itself.
	 */
	@Override
	public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
		callable().setAsciiStream(parameterName, x);
	}

	@Override
	public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws SQLException {
		callable().setBigDecimal(parameterName, x);
	}

	@Override
	public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
		callable().setBinaryStream(parameterName, x, length);
	}

	@Override
	public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
		callable().setBinaryStream(parameterName, x, length);
	}

	@Override
	public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
		callable().setBinaryStream(parameterName, x);
	}

	/**
	 * The stream is handed over without being read here; when it is consumed is up to the wrapped
	 * statement.
	 */
	@Override
	public void setBlob(String parameterName, java.io.InputStream inputStream, long length) throws SQLException {
		callable().setBlob(parameterName, inputStream, length);
	}

	@Override
	public void setBlob(String parameterName, java.io.InputStream inputStream) throws SQLException {
		callable().setBlob(parameterName, inputStream);
	}

	@Override
	public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
		callable().setBlob(parameterName, x);
	}

	@Override
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		callable().setBoolean(parameterName, x);
	}

	@Override
	public void setByte(String parameterName, byte x) throws SQLException {
		callable().setByte(parameterName, x);
	}

	/**
	 * The array reference is forwarded, and this wrapper makes no copy of its own.
	 */
	@Override
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		callable().setBytes(parameterName, x);
	}

	@Override
	public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException {
		callable().setCharacterStream(parameterName, reader, length);
	}

	@Override
	public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
		callable().setCharacterStream(parameterName, reader, length);
	}

	/**
	 * The Reader goes over without a length, so the wrapped statement reads it until its end.
	 */
	@Override
	public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
		callable().setCharacterStream(parameterName, reader);
	}

	@Override
	public void setClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
		callable().setClob(parameterName, reader, length);
	}

	@Override
	public void setClob(String parameterName, java.io.Reader reader) throws SQLException {
		callable().setClob(parameterName, reader);
	}

	@Override
	public void setClob(String parameterName, java.sql.Clob x) throws SQLException {
		callable().setClob(parameterName, x);
	}

	/**
	 * Same Calendar rule as the getters: it is passed through and applied by the wrapped
	 * statement.
	 */
	@Override
	public void setDate(String parameterName, java.sql.Date x, java.util.Calendar cal) throws SQLException {
		callable().setDate(parameterName, x, cal);
	}

	@Override
	public void setDate(String parameterName, java.sql.Date x) throws SQLException {
		callable().setDate(parameterName, x);
	}

	@Override
	public void setDouble(String parameterName, double x) throws SQLException {
		callable().setDouble(parameterName, x);
	}

	@Override
	public void setFloat(String parameterName, float x) throws SQLException {
		callable().setFloat(parameterName, x);
	}

	/**
	 * Primitive setters convert nothing, so the value reaches the wrapped statement with its Java
	 * type.
	 */
	@Override
	public void setInt(String parameterName, int x) throws SQLException {
		callable().setInt(parameterName, x);
	}

	@Override
	public void setLong(String parameterName, long x) throws SQLException {
		callable().setLong(parameterName, x);
	}

	@Override
	public void setNCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
		callable().setNCharacterStream(parameterName, reader, length);
	}

	@Override
	public void setNCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
		callable().setNCharacterStream(parameterName, reader);
	}

	@Override
	public void setNClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
		callable().setNClob(parameterName, reader, length);
	}

	@Override
	public void setNClob(String parameterName, java.io.Reader reader) throws SQLException {
		callable().setNClob(parameterName, reader);
	}

	/**
	 * An NClob object is forwarded as an object, unlike the Reader forms above it, which pass a
	 * stream still to be read.
	 */
	@Override
	public void setNClob(String parameterName, java.sql.NClob x) throws SQLException {
		callable().setNClob(parameterName, x);
	}

	@Override
	public void setNString(String parameterName, String x) throws SQLException {
		callable().setNString(parameterName, x);
	}

	/**
	 * typeName is meant for user-defined or REF types in JDBC; this wrapper forwards it without
	 * looking at it.
	 */
	@Override
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		callable().setNull(parameterName, sqlType, typeName);
	}

	@Override
	public void setNull(String parameterName, int sqlType) throws SQLException {
		callable().setNull(parameterName, sqlType);
	}

	/**
	 * scaleOrLength goes through untouched; whether it counts as a scale or a length, depending on
	 * targetSqlType, is the wrapped statement's choice.
	 */
	@Override
	public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		callable().setObject(parameterName, x, targetSqlType, scaleOrLength);
	}

	@Override
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		callable().setObject(parameterName, x, targetSqlType);
	}

	@Override
	public void setObject(String parameterName, Object x, java.sql.SQLType targetSqlType, int scaleOrLength) throws SQLException {
		callable().setObject(parameterName, x, targetSqlType, scaleOrLength);
	}

	@Override
	public void setObject(String parameterName, Object x, java.sql.SQLType targetSqlType) throws SQLException {
		callable().setObject(parameterName, x, targetSqlType);
	}

	/**
	 * Without a target type, the wrapped statement has to infer the SQL type from the Java class
	 * of x.
	 */
	@Override
	public void setObject(String parameterName, Object x) throws SQLException {
		callable().setObject(parameterName, x);
	}

	@Override
	public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
		callable().setRowId(parameterName, x);
	}

	@Override
	public void setSQLXML(String parameterName, java.sql.SQLXML x) throws SQLException {
		callable().setSQLXML(parameterName, x);
	}

	@Override
	public void setShort(String parameterName, short x) throws SQLException {
		callable().setShort(parameterName, x);
	}

	/**
	 * The String is forwarded without trimming or any length check.
	 */
	@Override
	public void setString(String parameterName, String x) throws SQLException {
		callable().setString(parameterName, x);
	}

	@Override
	public void setTime(String parameterName, java.sql.Time x, java.util.Calendar cal) throws SQLException {
		callable().setTime(parameterName, x, cal);
	}

	@Override
	public void setTime(String parameterName, java.sql.Time x) throws SQLException {
		callable().setTime(parameterName, x);
	}

	/**
	 * The Calendar is not applied here, which matches the other date and time methods.
	 */
	@Override
	public void setTimestamp(String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
		callable().setTimestamp(parameterName, x, cal);
	}

	@Override
	public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
		callable().setTimestamp(parameterName, x);
	}

	/**
	 * The URL is passed as an object, and the wrapped statement decides how it is stored.
	 */
	@Override
	public void setURL(String parameterName, java.net.URL x) throws SQLException {
		callable().setURL(parameterName, x);
	}

	/**
	 * Reports on the last getter run on the wrapped statement. Every getter in this class forwards
	 * to that same object, so call wasNull right after the getter whose null result is in
	 * question, with no other getter in between.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return callable().wasNull();
	}

}
