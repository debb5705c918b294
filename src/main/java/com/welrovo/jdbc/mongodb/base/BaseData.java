package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.FixedPointNumber;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

/**
 * A column or parameter value of one type, with a null flag. Subclasses hold the value and
 * convert it; a conversion a subclass does not offer fails with message 6024. Values may be set
 * as pending objects (setValue), which the subclass turns into its own form in
 * applyPendingValue. Several methods also answer under the names other versions of the
 * subclasses use; those delegate to the main method of the same meaning.
 */
public abstract class BaseData {
	private static String footprint = "$Revision$";

	/** Message code of a conversion the value type does not support. */
	static final int UNSUPPORTED_CONVERSION = 6024;

	/** Handler type id (see AbstractProtocolHandler.createHandler). */
	protected int columnType;
	protected BaseConnection connection;
	/**
	 * A new value reads as NULL until a subclass stores one.
	 */
	protected boolean isNull = true;
	/** True while pendingValues holds a value not yet applied. */
	protected boolean isdataChanged;
	protected Object[] pendingValues;

	protected int length;
	protected int scale;
	protected int nanos;
	protected boolean flag;
	protected boolean withTimeZone;
	protected boolean returnTimestamp;
	protected boolean streamable;
	protected boolean wrapStreams;

	protected BaseData() {
	}

	protected BaseData(BaseConnection connection, int columnType) {
		this.connection = connection;
		this.columnType = columnType;
	}

	public int getColumnType() {
		return columnType;
	}

	public BaseConnection getConnection() {
		return connection;
	}

	public void setConnection(BaseConnection connection) {
		this.connection = connection;
	}

	public boolean isNull() {
		return isNull;
	}

	/** Sets the value to SQL NULL. */
	public void markNull() {
		isNull = true;
		// Dropping the pending value keeps copyState from applying it after the value was made
		// NULL.
		isdataChanged = false;
		pendingValues = null;
	}

	/**
	 * Stores a value given as an object for the handler type, and applies it through
	 * applyPendingValue.
	 */
	public void setValue(int handlerType, Object value) throws SQLException {
		// The pending value is stored and isdataChanged is set before applyPendingValue runs,
		// since applyPendingValue reads pendingValues[0]. If it throws, both stay set, and
		// copyState applies the value again later.
		pendingValues = new Object[] { value };
		isdataChanged = true;
		// A null value makes the whole value NULL without calling the subclass.
		if (value == null) {
			isNull = true;
			isdataChanged = false;
			pendingValues = null;
			return;
		}
		// This class never sets isNull to false; the subclass's setObject has to, or the value
		// still reads as NULL.
		applyPendingValue();
		isdataChanged = false;
		pendingValues = null;
	}

	/** Copies the null flag from other and drops any pending value. */
	protected final void copyState(BaseData other) throws SQLException {
		// Applies other's pending value first, so other.isNull reflects it before it is copied. A
		// failure here throws before this value changes.
		if (other.isdataChanged && other.pendingValues != null) {
			other.applyPendingValue();
			other.isdataChanged = false;
			other.pendingValues = null;
		}
		// Only the null flag is copied here; length, scale and the value itself are left for
		// subclasses to copy.
		this.isNull = other.isNull;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	/**
	 * Whether setNull may be called with this java.sql.Types code for this value type: NULL and
	 * OTHER always, and every type a value of this class can be read back as.
	 */
	protected boolean isValidNullType(int sqlType) {
		return true;
	}

	/** Sets the value to itself at the given scale (half-up rounding); returns this. */
	public BaseData rescale(int scale, BaseExceptions exceptions) throws SQLException {
		if (!isNull()) {
			// Half-up rounds a tie away from zero: 2.345 at scale 2 gives 2.35, and -2.345 gives
			// -2.35. A negative scale rounds left of the point: 1250 at scale -2 gives 1.3E+3. A
			// NULL value is left untouched.
			setBigDecimal(getBigDecimal(exceptions).setScale(scale, java.math.RoundingMode.HALF_UP));
		}
		return this;
	}

	/** The java.sql.Types code a Java object is sent as (JDBC setObject mapping); NULL for null. */
	public static int getSqlTypeFor(Object value) {
		if (value == null) return java.sql.Types.NULL;
		if (value instanceof String) return java.sql.Types.VARCHAR;
		if (value instanceof Integer) return java.sql.Types.INTEGER;
		if (value instanceof Long) return java.sql.Types.BIGINT;
		if (value instanceof Short) return java.sql.Types.SMALLINT;
		if (value instanceof Byte) return java.sql.Types.TINYINT;
		if (value instanceof Boolean) return java.sql.Types.BOOLEAN;
		if (value instanceof Double) return java.sql.Types.DOUBLE;
		// Float is REAL here because JDBC FLOAT is double precision. BigInteger shares NUMERIC
		// with BigDecimal.
		if (value instanceof Float) return java.sql.Types.REAL;
		if (value instanceof BigDecimal || value instanceof java.math.BigInteger) return java.sql.Types.NUMERIC;
		if (value instanceof byte[]) return java.sql.Types.VARBINARY;
		if (value instanceof java.sql.Timestamp) return java.sql.Types.TIMESTAMP;
		if (value instanceof Time) return java.sql.Types.TIME;
		if (value instanceof java.sql.Date) return java.sql.Types.DATE;
		if (value instanceof Blob) return java.sql.Types.BLOB;
		if (value instanceof Clob) return java.sql.Types.CLOB;
		if (value instanceof InputStream) return java.sql.Types.LONGVARBINARY;
		if (value instanceof Reader) return java.sql.Types.LONGVARCHAR;
		if (value instanceof java.sql.Array) return java.sql.Types.ARRAY;
		if (value instanceof java.sql.Struct) return java.sql.Types.STRUCT;
		// A plain java.util.Date has no case here and is sent as JAVA_OBJECT, while typeOf gives
		// it 13.
		return java.sql.Types.JAVA_OBJECT;
	}

	/** Same as isValidNullType. */
	protected boolean isSupportedType(int sqlType) {
		return isValidNullType(sqlType);
	}

	/** Same as isValidNullType. */
	protected boolean isValidType(int sqlType) {
		return isValidNullType(sqlType);
	}

	/** Same as isValidNullType. */
	protected boolean supportsType(int sqlType) {
		return isValidNullType(sqlType);
	}

	/** Same as isValidNullType. */
	protected boolean supportsSqlType(int sqlType) {
		return isValidNullType(sqlType);
	}

	/** Same as markNull. */
	public void setNull() {
		markNull();
	}

	/** Same as isValidNullType. */
	protected boolean isAllowedType(int sqlType) {
		return isValidNullType(sqlType);
	}

	/**
	 * The date given in cal's time zone, as a Date in the default zone; with keepTime false the
	 * time of day is set to midnight.
	 */
	public static java.sql.Date adjustDate(java.sql.Date value, Calendar cal, boolean keepTime) {
		if (value == null || cal == null) {
			return value;
		}
		// Works on a clone because setTimeInMillis changes the calendar, and the caller's calendar
		// must stay as it was.
		Calendar src = (Calendar) cal.clone();
		src.setTimeInMillis(value.getTime());
		Calendar dst = Calendar.getInstance();
		// clear zeroes every field, so with keepTime false the time is midnight and no part of the
		// current time is left in the result.
		dst.clear();
		// The fields are read in cal's zone and set in the default zone. An instant that cal reads
		// as 23:30 keeps that day and 23:30, whatever the default zone reads it as.
		dst.set(src.get(Calendar.YEAR), src.get(Calendar.MONTH), src.get(Calendar.DAY_OF_MONTH));
		if (keepTime) {
			dst.set(Calendar.HOUR_OF_DAY, src.get(Calendar.HOUR_OF_DAY));
			dst.set(Calendar.MINUTE, src.get(Calendar.MINUTE));
			dst.set(Calendar.SECOND, src.get(Calendar.SECOND));
			dst.set(Calendar.MILLISECOND, src.get(Calendar.MILLISECOND));
		}
		return new java.sql.Date(dst.getTimeInMillis());
	}

	/** Same as adjustDate. */
	public static java.sql.Date convertDate(java.sql.Date value, Calendar cal, boolean keepTime) {
		return adjustDate(value, cal, keepTime);
	}

	/** Same as adjustTime. */
	public static java.sql.Time convertTime(java.sql.Time value, Calendar cal, boolean keepDate) {
		return adjustTime(value, cal, keepDate);
	}

	/** The string in the converter's character set; a null converter gives UTF-8. */
	public static byte[] stringToBytes(String value, CharsetConverter converter, BaseExceptions exceptions)
			throws SQLException {
		if (value == null) {
			return null;
		}
		// A null converter means UTF-8; a null string gives null, not an empty array.
		if (converter == null) {
			return value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}
		try {
			return converter.encodeString(value);
		} catch (com.welrovo.jdbc.mongodb.util.DataException e) {
			// Encoding errors from the converter come out as SQLException.
			throw exceptions.translate(e);
		}
	}

	/** The value as bytes, cut to maxLen (-1 for all). */
	public byte[] getBytes(int maxLen, BaseExceptions exceptions) throws SQLException {
		return getBytes(maxLen, null, exceptions);
	}

	/** Same as stringToBytes. */
	public static byte[] toBytes(String value, CharsetConverter converter, BaseExceptions exceptions)
			throws SQLException {
		return stringToBytes(value, converter, exceptions);
	}

	/** Same as getBytes(int, CharsetConverter, BaseExceptions). */
	public byte[] toBytes(int maxLen, CharsetConverter converter, BaseExceptions exceptions) throws SQLException {
		return getBytes(maxLen, converter, exceptions);
	}

	/** Same as stringToBytes. */
	public static byte[] encodeString(String value, CharsetConverter converter, BaseExceptions exceptions)
			throws SQLException {
		return stringToBytes(value, converter, exceptions);
	}

	protected BaseExceptions exceptions() throws SQLException {
		// Without a connection or its exceptions, a fresh BaseExceptions is used, so conversion
		// errors are still raised.
		if (connection != null && connection.exceptions != null) {
			return connection.exceptions;
		}
		return new BaseExceptions();
	}

	/** The conversion is not offered by this value type (message 6024). */
	protected SQLException notSupported(BaseExceptions exceptions) {
		return exceptions.createException(UNSUPPORTED_CONVERSION);
	}

	protected SQLException notSupported() throws SQLException {
		return notSupported(exceptions());
	}

	protected void applyPendingValue() throws SQLException {
		// Passes -1 as the type, the same call setObject(Object) makes.
		setObject(-1, pendingValues == null ? null : pendingValues[0]);
	}

	/** Same as copyFrom. */
	public void assignFrom(BaseData other) throws SQLException {
		copyFrom(other);
	}

	/** Same as applyPendingValue. */
	protected void bindData() throws SQLException {
		applyPendingValue();
	}

	/** Same as applyPendingValue. */
	protected void bindParameter() throws SQLException {
		applyPendingValue();
	}

	/** Same as applyPendingValue. */
	protected void bindValue() throws SQLException {
		applyPendingValue();
	}

	public void clear() {
		isNull = true;
		isdataChanged = false;
		pendingValues = null;
	}

	protected void clearValue() throws SQLException {
		clear();
	}

	protected SQLException closeOnError(BaseExceptions exceptions) throws SQLException {
		return null;
	}

	public BaseData copy() throws SQLException {
		throw notSupported();
	}

	public void copyFrom(BaseData other) throws SQLException {
		copyState(other);
	}

	/** Same as copy. */
	public BaseData createCopy() throws SQLException {
		return copy();
	}

	/** Same as readFrom. */
	public void deserialize(DataReader reader) throws SQLException {
		readFrom(reader);
	}

	public InputStream getAsciiStream(int i, BaseConnection con, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public InputStream getAsciiStream(int i, BaseConnection con, BaseExceptions exceptions, boolean flag) throws SQLException {
		throw notSupported(exceptions);
	}

	/** Same as getAsciiStream. */
	public InputStream getAsciiStreamFlagged(int i, BaseConnection con, BaseExceptions exceptions, boolean flag) throws SQLException {
		return getAsciiStream(i, con, exceptions, flag);
	}

	/** Same as getAsciiStream. */
	public InputStream getAsciiStreamWithMode(int i, BaseConnection con, BaseExceptions exceptions, boolean flag) throws SQLException {
		return getAsciiStream(i, con, exceptions, flag);
	}

	public BigDecimal getBigDecimal() throws SQLException {
		return getBigDecimal(exceptions());
	}

	public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public InputStream getBinaryStream() throws SQLException {
		throw notSupported();
	}

	public InputStream getBinaryStream(int i, BaseConnection con, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public InputStream getBinaryStream(int i, BaseConnection con, BaseExceptions exceptions, boolean flag) throws SQLException {
		throw notSupported(exceptions);
	}

	/** Same as getBinaryStream. */
	public InputStream getBinaryStreamFlagged(int i, BaseConnection con, BaseExceptions exceptions, boolean flag) throws SQLException {
		return getBinaryStream(i, con, exceptions, flag);
	}

	/** Same as getBinaryStream. */
	public InputStream getBinaryStreamWithMode(int i, BaseConnection con, BaseExceptions exceptions, boolean flag) throws SQLException {
		return getBinaryStream(i, con, exceptions, flag);
	}

	public Blob getBlob(BaseConnection con, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public byte getByte(BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public byte[] getBytes() throws SQLException {
		throw notSupported();
	}

	public byte[] getBytes(int i, CharsetConverter converter, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	/** Same as getBytes. */
	public byte[] getBytes2(int i, CharsetConverter converter, BaseExceptions exceptions) throws SQLException {
		return getBytes(i, converter, exceptions);
	}

	/** Same as getBytes. */
	public byte[] getBytesLimited(int i, CharsetConverter converter, BaseExceptions exceptions) throws SQLException {
		return getBytes(i, converter, exceptions);
	}

	public Reader getCharacterStream() throws SQLException {
		throw notSupported();
	}

	public Reader getCharacterStream(int i, BaseConnection con, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public Reader getCharacterStream(int i, BaseConnection con, BaseExceptions exceptions, boolean flag) throws SQLException {
		throw notSupported(exceptions);
	}

	/** Same as getCharacterStream. */
	public Reader getCharacterStreamWith(int i, BaseConnection con, BaseExceptions exceptions, boolean flag) throws SQLException {
		return getCharacterStream(i, con, exceptions, flag);
	}

	/** Same as getCharacterStream. */
	public Reader getCharacterStreamWithMode(int i, BaseConnection con, BaseExceptions exceptions, boolean flag) throws SQLException {
		return getCharacterStream(i, con, exceptions, flag);
	}

	public Clob getClob() throws SQLException {
		throw notSupported();
	}

	public Clob getClob(BaseConnection con, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public java.sql.Date getDate() throws SQLException {
		throw notSupported();
	}

	public java.sql.Date getDate(int i, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public java.sql.Date getDate(int i, Calendar cal, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	/** Same as getDate. */
	public Date getDateCalendar(int i, Calendar cal, BaseExceptions exceptions) throws SQLException {
		return getDate(i, cal, exceptions);
	}

	/** Same as getDate. */
	public Date getDateChecked(int i, BaseExceptions exceptions) throws SQLException {
		return getDate(i, exceptions);
	}

	/** Same as getDate. */
	public Date getDateLimited(int i, BaseExceptions exceptions) throws SQLException {
		return getDate(i, exceptions);
	}

	public DateTimeValue getDateTime() throws SQLException {
		throw notSupported();
	}

	public DateTimeValue getDateTime(int i, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public DateTimeValue getDateTime(int i, Calendar cal, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	/** Same as getDateTime. */
	public DateTimeValue getDateTimeCalendar(int i, Calendar cal, BaseExceptions exceptions) throws SQLException {
		return getDateTime(i, cal, exceptions);
	}

	/** Same as getDateTime. */
	public DateTimeValue getDateTimeLimited(int i, BaseExceptions exceptions) throws SQLException {
		return getDateTime(i, exceptions);
	}

	/** Same as getDateTime. */
	public DateTimeValue getDateTimeValue() throws SQLException {
		return getDateTime();
	}

	/** Same as getDateTime. */
	public DateTimeValue getDateTimeWithCalendar(int i, Calendar cal, BaseExceptions exceptions) throws SQLException {
		return getDateTime(i, cal, exceptions);
	}

	/** Same as getDate. */
	public Date getDateWithCalendar(int i, Calendar cal, BaseExceptions exceptions) throws SQLException {
		return getDate(i, cal, exceptions);
	}

	public FixedPointNumber getDecimal(BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public double getDouble(BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public float getFloat(BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	/** Same as getBinaryStream. */
	public InputStream getInputStream() throws SQLException {
		return getBinaryStream();
	}

	public int getInt(BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public int getLength() {
		return length;
	}

	public long getLong(BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public int getNanos() {
		return nanos;
	}

	public Object getObject() throws SQLException {
		throw notSupported();
	}

	/** Same as getDateTime. */
	public DateTimeValue getParsed(int i, BaseExceptions exceptions) throws SQLException {
		return getDateTime(i, exceptions);
	}

	public double getRawDouble() throws SQLException {
		throw notSupported();
	}

	public float getRawFloat() throws SQLException {
		throw notSupported();
	}

	public int getRawInt() throws SQLException {
		throw notSupported();
	}

	public long getRawLong() throws SQLException {
		throw notSupported();
	}

	public short getRawShort() throws SQLException {
		throw notSupported();
	}

	/** Same as getCharacterStream. */
	public Reader getReader() throws SQLException {
		return getCharacterStream();
	}

	public boolean getReturnTimestamp() {
		return returnTimestamp;
	}

	public int getScale() {
		return scale;
	}

	public short getShort(BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	/** Same as getBinaryStream. */
	public InputStream getStream() throws SQLException {
		return getBinaryStream();
	}

	public String getString() throws SQLException {
		// -1 means no length limit.
		return getString(-1, exceptions());
	}

	public String getString(int i, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	/** Same as getString. */
	public String getStringLimited(int i, BaseExceptions exceptions) throws SQLException {
		return getString(i, exceptions);
	}

	/** Same as getString. */
	public String getStringValue(int i, BaseExceptions exceptions) throws SQLException {
		return getString(i, exceptions);
	}

	public java.sql.Time getTime() throws SQLException {
		throw notSupported();
	}

	public java.sql.Time getTime(int i, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public java.sql.Time getTime(int i, Calendar cal, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	/** Same as getTime. */
	public Time getTimeCalendar(int i, Calendar cal, BaseExceptions exceptions) throws SQLException {
		return getTime(i, cal, exceptions);
	}

	/** Same as getTime. */
	public java.sql.Time getTimeChecked(int i, BaseExceptions exceptions) throws SQLException {
		return getTime(i, exceptions);
	}

	/** Same as getTime. */
	public Time getTimeLimited(int i, BaseExceptions exceptions) throws SQLException {
		return getTime(i, exceptions);
	}

	/** Same as getTime. */
	public java.sql.Time getTimeWithCalendar(int i, Calendar cal, BaseExceptions exceptions) throws SQLException {
		return getTime(i, cal, exceptions);
	}

	/** Same as getDateTime. */
	public DateTimeValue getTimestamp() throws SQLException {
		return getDateTime();
	}

	/** Same as getDateTime. */
	public DateTimeValue getTimestamp(int i, BaseExceptions exceptions) throws SQLException {
		return getDateTime(i, exceptions);
	}

	/** Same as getDateTime. */
	public DateTimeValue getTimestampChecked(int i, BaseExceptions exceptions) throws SQLException {
		return getDateTime(i, exceptions);
	}

	/** Same as getDateTime. */
	public DateTimeValue getTimestampWithCalendar(int i, Calendar cal, BaseExceptions exceptions) throws SQLException {
		return getDateTime(i, cal, exceptions);
	}

	/** Same as getBytes. */
	public byte[] getTruncatedBytes(int i, CharsetConverter converter, BaseExceptions exceptions) throws SQLException {
		return getBytes(i, converter, exceptions);
	}

	/** Same as getString. */
	public String getTruncatedString(int i, BaseExceptions exceptions) throws SQLException {
		return getString(i, exceptions);
	}

	public String getUuidString() throws SQLException {
		throw notSupported();
	}

	public boolean isBlobType() {
		return false;
	}

	public boolean isCharacterData() {
		return false;
	}

	public boolean isFlag() {
		return flag;
	}

	public boolean isLargeObject() {
		return false;
	}

	/** Same as isStreamable. */
	public boolean isStreamType() {
		return isStreamable();
	}

	public boolean isStreamable() {
		return streamable;
	}

	/** Same as isStreamable. */
	public boolean isStreaming() {
		return isStreamable();
	}

	public boolean isWithTimeZone() {
		return withTimeZone;
	}

	/** Same as applyPendingValue. */
	protected void loadFromArgs() throws SQLException {
		applyPendingValue();
	}

	/** Same as applyPendingValue. */
	protected void loadFromParams() throws SQLException {
		applyPendingValue();
	}

	/** Same as getBinaryStream. */
	public InputStream openStream(int i, BaseConnection con, BaseExceptions exceptions) throws SQLException {
		return getBinaryStream(i, con, exceptions);
	}

	/** Same as getBinaryStream. */
	public InputStream openStreamWith(int i, BaseConnection con, BaseExceptions exceptions, boolean flag) throws SQLException {
		return getBinaryStream(i, con, exceptions, flag);
	}

	/** Same as copyFrom. */
	public void populate(BaseData other) throws SQLException {
		copyFrom(other);
	}

	/** Same as readFrom. */
	public void readFields(DataReader reader) throws SQLException {
		readFrom(reader);
	}

	public void readFrom(DataReader reader) throws SQLException {
		throw notSupported();
	}

	/** Same as readFrom. */
	public void readObject(DataReader reader) throws SQLException {
		readFrom(reader);
	}

	/** Same as closeOnError. */
	protected SQLException releaseResources(BaseExceptions exceptions) throws SQLException {
		return closeOnError(exceptions);
	}

	/** Same as writeTo. */
	public void serialize(DataWriter writer) throws SQLException {
		writeTo(writer);
	}

	public void setBigDecimal(BigDecimal value) throws SQLException {
		throw notSupported();
	}

	/** Same as setBytes. */
	public void setBinary(byte[] bytes, int i, int i2) throws SQLException {
		setBytes(bytes, i, i2);
	}

	public void setBinaryStream(InputStream stream) throws SQLException {
		throw notSupported();
	}

	public void setBytes(byte[] bytes, int i) throws SQLException {
		throw notSupported();
	}

	public void setBytes(byte[] bytes, int i, int i2) throws SQLException {
		throw notSupported();
	}

	public void setBytes(byte[] bytes, int i, int i2, boolean flag, int i4) {
		
	}

	/** Same as setBytes. */
	public void setBytesWithLength(byte[] bytes, int i, int i2) throws SQLException {
		setBytes(bytes, i, i2);
	}

	public void setCharacterStream(Reader reader) throws SQLException {
		throw notSupported();
	}

	public void setClob(AbstractClob clob) throws SQLException {
		throw notSupported();
	}

	public void setDateTimeValue(DateTimeValue value) throws SQLException {
		throw notSupported();
	}

	public void setDecimal(FixedPointNumber value) throws SQLException {
		throw notSupported();
	}

	public void setDouble(double value) throws SQLException {
		throw notSupported();
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setFloat(float value) throws SQLException {
		throw notSupported();
	}

	/** Same as applyPendingValue. */
	protected void setFromBinding() throws SQLException {
		applyPendingValue();
	}

	/** Same as applyPendingValue. */
	protected void setFromParameter() throws SQLException {
		applyPendingValue();
	}

	/** Same as setBinaryStream. */
	public void setInputStream(InputStream stream) throws SQLException {
		setBinaryStream(stream);
	}

	public void setInt(int value) throws SQLException {
		throw notSupported();
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setLong(long value) throws SQLException {
		throw notSupported();
	}

	public void setNanos(int nanos) {
		this.nanos = nanos;
	}

	public void setNull(int sqlType) throws SQLException {
		// Same reset as markNull; sqlType is not looked at in this class.
		isNull = true;
		isdataChanged = false;
		pendingValues = null;
	}

	/** Same as setNull. */
	public void setNullType(int sqlType) throws SQLException {
		setNull(sqlType);
	}

	public void setObject(int i, Object value) throws SQLException {
		throw notSupported();
	}

	/** Same as setObject. */
	public void setObjectValue(int i, Object value) throws SQLException {
		setObject(i, value);
	}

	/** Same as setBytes. */
	public void setRawBytes(byte[] bytes, int i, int i2, boolean flag, int i4) {
		setBytes(bytes, i, i2, flag, i4);
	}

	/** Same as setBytes. */
	public void setRawData(byte[] bytes, int i, int i2, boolean flag, int i4) {
		setBytes(bytes, i, i2, flag, i4);
	}

	public void setReturnTimestamp(boolean flag) {
		this.returnTimestamp = flag;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setShort(short value) throws SQLException {
		throw notSupported();
	}

	/** Same as setBinaryStream. */
	public void setStream(InputStream stream) throws SQLException {
		setBinaryStream(stream);
	}

	public void setStreamable(boolean flag) {
		this.streamable = flag;
	}

	public void setString(String value) throws SQLException {
		throw notSupported();
	}

	public void setString(String value, boolean flag, int i) throws SQLException {
		throw notSupported();
	}

	/** Same as setString. */
	public void setText(String value, boolean flag, int i) throws SQLException {
		setString(value, flag, i);
	}

	public void setTime(java.sql.Time value) throws SQLException {
		throw notSupported();
	}

	public void setValue(Object value) throws SQLException {
		throw notSupported();
	}

	public void setWithTimeZone(boolean flag) {
		this.withTimeZone = flag;
	}

	public void setWrapStreams(boolean flag) {
		this.wrapStreams = flag;
	}

	/** Same as isStreamable. */
	public boolean supportsStreams() {
		return isStreamable();
	}

	public BaseData toBinaryData() throws SQLException {
		throw notSupported();
	}

	/** Same as getBlob. */
	public Blob toBlob(BaseConnection con, BaseExceptions exceptions) throws SQLException {
		return getBlob(con, exceptions);
	}

	/** Same as getClob. */
	public Clob toClob(BaseConnection con, BaseExceptions exceptions) throws SQLException {
		return getClob(con, exceptions);
	}

	/** Same as writeTo. */
	public void writeFields(DataWriter writer) throws SQLException {
		writeTo(writer);
	}

	/** Same as writeTo. */
	public void writeObject(DataWriter writer) throws SQLException {
		writeTo(writer);
	}


	public void writeTo(DataWriter writer) throws SQLException {
		throw notSupported();
	}

	// ---- value type information ----

	/** The handler type id of this value. */
	public int getType() {
		return columnType;
	}

	/** True when a value of the handler type can be stored here without a new object. */
	public boolean accepts(int typeCode) {
		// Exact match only; matchesType widens its short before the test.
		return typeCode == columnType;
	}

	/** Same as accepts. */
	public boolean isCompatible(int typeCode) {
		return accepts(typeCode);
	}

	/** Same as accepts. */
	public boolean matchesType(short typeCode) {
		return accepts(typeCode);
	}

	public boolean isClobType() {
		return columnType == 20;
	}

	public boolean isLob() {
		return columnType == 19 || columnType == 20;
	}

	public boolean isReaderType() {
		// Handler types 15 to 18, both ends included.
		return columnType >= 15 && columnType <= 18;
	}

	public boolean isStringType() {
		return columnType == 10;
	}

	/** True once the value has given up its resources and can no longer be read. */
	public boolean isDisposed() {
		return false;
	}

	/** Prepares a newly made handler; nothing to do unless a subclass needs it. */
	public void init() {
	}

	/** Same as copyFrom. */
	public void assign(BaseData other) throws SQLException {
		copyFrom(other);
	}

	/**
	 * java.sql.Types code of a handler type id (see AbstractProtocolHandler.convertSqlType).
	 */
	public static int getDataType(int handlerType) {
		return AbstractProtocolHandler.convertSqlType(handlerType);
	}

	/** Handler type id for a java.sql.Types code; 0 when the type has none. */
	public static int getTypeCode(int sqlType) {
		switch (sqlType) {
		case java.sql.Types.TINYINT:
			return 1;
		case java.sql.Types.BINARY:
		case java.sql.Types.VARBINARY:
			return 2;
		case java.sql.Types.SMALLINT:
			return 3;
		case java.sql.Types.INTEGER:
			return 4;
		case java.sql.Types.BIGINT:
			return 5;
		case java.sql.Types.REAL:
			return 6;
		case java.sql.Types.FLOAT:
		// FLOAT and DOUBLE share handler type 7, and REAL alone maps to 6.
		case java.sql.Types.DOUBLE:
			return 7;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			return 8;
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			return 9;
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.NCHAR:
		case java.sql.Types.NVARCHAR:
			return 10;
		case java.sql.Types.DATE:
			return 11;
		case java.sql.Types.TIME:
			return 12;
		case java.sql.Types.TIMESTAMP:
			return 13;
		case java.sql.Types.LONGVARBINARY:
			return 14;
		// LONGVARCHAR and LONGNVARCHAR map to 18, not to 10 like the shorter character types, so
		// isStringType is false for them and isReaderType is true.
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.LONGNVARCHAR:
			return 18;
		case java.sql.Types.BLOB:
			return 19;
		case java.sql.Types.CLOB:
		case java.sql.Types.NCLOB:
		// NCLOB and SQLXML share 20 with CLOB, so isClobType and isLob are true for them.
		case java.sql.Types.SQLXML:
			return 20;
		case java.sql.Types.ARRAY:
			return 22;
		case java.sql.Types.STRUCT:
			return 23;
		// Types with no case, such as NULL and OTHER, give 0.
		default:
			return 0;
		}
	}

	/** Same as getTypeCode. */
	public static int toInternalType(int sqlType) {
		return getTypeCode(sqlType);
	}

	/** Same as getTypeCode: the handler type of the elements of an array of the SQL type. */
	public static int toTargetType(int sqlType) {
		return getDataType(getTypeCode(sqlType)) == 0 ? sqlType : getDataType(getTypeCode(sqlType));
	}

	/** Handler type id for a Java value; 0 for null or a class with no handler. */
	public static int typeOf(Object value) {
		// Order matters. Timestamp, Date and Time are tested before their superclass
		// java.util.Date, and Number after every numeric class; moving either test up would map
		// those classes to 13 or 8.
		if (value == null) {
			return 0;
		} else if (value instanceof String) {
			return 10;
		} else if (value instanceof Integer) {
			return 4;
		} else if (value instanceof Long) {
			return 5;
		} else if (value instanceof Short) {
			return 3;
		} else if (value instanceof Byte) {
			return 1;
		} else if (value instanceof Boolean) {
			return 9;
		} else if (value instanceof Float) {
			return 6;
		} else if (value instanceof Double) {
			return 7;
		} else if (value instanceof BigDecimal || value instanceof java.math.BigInteger) {
			return 8;
		} else if (value instanceof java.sql.Timestamp) {
			return 13;
		} else if (value instanceof java.sql.Date) {
			return 11;
		} else if (value instanceof java.sql.Time) {
			return 12;
		} else if (value instanceof java.util.Date) {
			return 13;
		} else if (value instanceof byte[]) {
			return 2;
		} else if (value instanceof Blob) {
			return 19;
		} else if (value instanceof Clob) {
			return 20;
		} else if (value instanceof InputStream) {
			return 14;
		} else if (value instanceof Reader) {
			return 18;
		} else if (value instanceof java.sql.Array) {
			return 22;
		} else if (value instanceof java.sql.Struct) {
			return 23;
		} else if (value instanceof Number) {
			return 8;
		}
		return 0;
	}

	/** Same as typeOf. */
	public static int detectType(Object value) {
		return typeOf(value);
	}

	/** Same as typeOf. */
	public static int inferType(Object value) {
		return typeOf(value);
	}

	/** Handler type of the value, or of the SQL type when the value is null. */
	public static int typeOf(Object value, int sqlType) {
		// The value's class wins. sqlType only decides when the value is null, so null with an
		// unmapped type gives 0.
		return value == null ? getTypeCode(sqlType) : typeOf(value);
	}

	/** Same as typeOf(Object, int). */
	public static int resolveType(Object value, int sqlType) {
		return typeOf(value, sqlType);
	}

	/**
	 * Default radix, precision, scale and handler type of a java.sql.Types code, -1 where the type
	 * has none.
	 */
	public static int[] getTypeInfo(int sqlType) {
		int radix = -1;
		int precision = -1;
		int scale = -1;
		switch (sqlType) {
		case java.sql.Types.TINYINT:
			// Precision is the decimal digits of the widest value: 3 for 127, 5 for 32767, 10 for
			// 2147483647 and 19 for 9223372036854775807.
			radix = 10; precision = 3; scale = 0;
			break;
		case java.sql.Types.SMALLINT:
			radix = 10; precision = 5; scale = 0;
			break;
		case java.sql.Types.INTEGER:
			radix = 10; precision = 10; scale = 0;
			break;
		case java.sql.Types.BIGINT:
			radix = 10; precision = 19; scale = 0;
			break;
		case java.sql.Types.REAL:
			// Approximate types get no scale, so it stays -1.
			radix = 10; precision = 7;
			break;
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			radix = 10; precision = 15;
			break;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			// NUMERIC and DECIMAL have no fixed precision or scale; only the radix is set.
			radix = 10;
			break;
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			precision = 1;
			break;
		case java.sql.Types.DATE:
			// The precision of DATE, TIME and TIMESTAMP is the length of their text: "yyyy-mm-dd"
			// is 10 and "hh:mm:ss" is 8. "yyyy-mm-dd hh:mm:ss" plus a dot and nine fraction digits
			// is 29.
			precision = 10; scale = 0;
			break;
		case java.sql.Types.TIME:
			precision = 8; scale = 0;
			break;
		case java.sql.Types.TIMESTAMP:
			precision = 29; scale = 9;
			break;
		default:
			break;
		}
		// The order is radix, precision, scale, handler type.
		return new int[] { radix, precision, scale, getTypeCode(sqlType) };
	}

	/** Java class name of values of a java.sql.Types code (JDBC mapping). */
	public static String getClassName(int sqlType) {
		switch (sqlType) {
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.NCHAR:
		case java.sql.Types.NVARCHAR:
		case java.sql.Types.LONGNVARCHAR:
			return "java.lang.String";
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			return "java.math.BigDecimal";
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			return "java.lang.Boolean";
		case java.sql.Types.TINYINT:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.INTEGER:
			return "java.lang.Integer";
		case java.sql.Types.BIGINT:
			return "java.lang.Long";
		case java.sql.Types.REAL:
			return "java.lang.Float";
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			return "java.lang.Double";
		case java.sql.Types.BINARY:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.LONGVARBINARY:
			// "[B" is the name Class.getName gives byte[].
			return "[B";
		case java.sql.Types.DATE:
			return "java.sql.Date";
		case java.sql.Types.TIME:
			return "java.sql.Time";
		case java.sql.Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case java.sql.Types.BLOB:
			return "java.sql.Blob";
		case java.sql.Types.CLOB:
			return "java.sql.Clob";
		case java.sql.Types.NCLOB:
			return "java.sql.NClob";
		case java.sql.Types.ARRAY:
			return "java.sql.Array";
		case java.sql.Types.STRUCT:
			return "java.sql.Struct";
		case java.sql.Types.SQLXML:
			return "java.sql.SQLXML";
		default:
			return "java.lang.Object";
		}
	}

	/** Java class name of values of a handler type id. */
	public static String classNameOf(int handlerType) {
		return getClassName(getDataType(handlerType));
	}

	/** Sort category of a handler type: the java.sql.Types code it converts to. */
	public static int toComparisonType(int handlerType) {
		return getDataType(handlerType);
	}

	/** An array to hold count values of this kind. */
	public static Object[] createArray(int elementFlags, int count) {
		return new BaseData[count];
	}

	/**
	 * Compares two values the way the SQL type orders them: numbers by value, dates and times in
	 * time order, text as strings. NULL sorts first.
	 */
	public static int compareValues(BaseData a, BaseData b, int sqlType, Object settings, BaseExceptions exceptions)
			throws SQLException {
		// A null reference and a NULL value are treated alike, and two of them compare equal.
		boolean an = a == null || a.isNull();
		boolean bn = b == null || b.isNull();
		if (an || bn) {
			return an == bn ? 0 : (an ? -1 : 1);
		}
		switch (sqlType) {
		case java.sql.Types.TINYINT:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.INTEGER:
		case java.sql.Types.BIGINT:
			// All integer kinds are read as long, so BIGINT values are compared without
			// truncation.
			return Long.compare(a.getLong(exceptions), b.getLong(exceptions));
		case java.sql.Types.REAL:
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			// Double.compare orders NaN above positive infinity and -0.0 below 0.0, unlike the <
			// operator.
			return Double.compare(a.getDouble(exceptions), b.getDouble(exceptions));
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			// compareTo ignores scale: 2.0 and 2.00 compare equal.
			return a.getBigDecimal(exceptions).compareTo(b.getBigDecimal(exceptions));
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			return Boolean.compare(a.getBoolean(exceptions), b.getBoolean(exceptions));
		case java.sql.Types.DATE:
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
			// Only milliseconds are compared, so two timestamps that differ below a millisecond
			// compare equal. DATE, TIME and TIMESTAMP all go through getDateTime, so a subclass
			// without it fails here with 6024.
			return Long.compare(a.getDateTime(-1, exceptions).getMillis(), b.getDateTime(-1, exceptions).getMillis());
		default:
			// Every other type is compared as text by UTF-16 code unit and is case-sensitive: "B"
			// sorts before "a".
			return a.getString(-1, exceptions).compareTo(b.getString(-1, exceptions));
		}
	}

	/**
	 * The time of day given in cal's time zone, as a Time in the default zone; with
	 * keepDate false the date part is set to 1970-01-01.
	 */
	public static java.sql.Time adjustTime(java.sql.Time value, Calendar cal, boolean keepDate) {
		if (value == null || cal == null) {
			return value;
		}
		// Cloned for the same reason as in adjustDate; clear below zeroes what is not set.
		Calendar src = (Calendar) cal.clone();
		src.setTimeInMillis(value.getTime());
		Calendar dst = Calendar.getInstance();
		dst.clear();
		if (keepDate) {
			dst.set(src.get(Calendar.YEAR), src.get(Calendar.MONTH), src.get(Calendar.DAY_OF_MONTH));
		} else {
			// This is 1970-01-01 in the default zone, not in UTC: with a default zone of UTC+1,
			// 01:00 gives 0 milliseconds.
			dst.set(1970, Calendar.JANUARY, 1);
		}
		dst.set(Calendar.HOUR_OF_DAY, src.get(Calendar.HOUR_OF_DAY));
		dst.set(Calendar.MINUTE, src.get(Calendar.MINUTE));
		dst.set(Calendar.SECOND, src.get(Calendar.SECOND));
		dst.set(Calendar.MILLISECOND, src.get(Calendar.MILLISECOND));
		return new java.sql.Time(dst.getTimeInMillis());
	}

	/** Same as adjustTime. */
	public static java.sql.Time toTimeValue(java.sql.Time value, Calendar cal, boolean keepDate) {
		return adjustTime(value, cal, keepDate);
	}

	// ---- conversions under the names the result set and parameter code use ----

	/**
	 * The value as the Java object of a java.sql.Types code (JDBC getObject mapping), text cut to
	 * maxLen (-1 for no limit).
	 */
	public Object getObject(int sqlType, int maxLen, int scale, BaseConnection con, BaseExceptions exceptions)
			throws SQLException {
		// NULL is answered before any conversion, so getObject of a NULL never fails with 6024.
		if (isNull) {
			return null;
		}
		switch (sqlType) {
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.NCHAR:
		case java.sql.Types.NVARCHAR:
		case java.sql.Types.LONGNVARCHAR:
			return getString(maxLen, exceptions);
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			return Boolean.valueOf(getBoolean(exceptions));
		case java.sql.Types.TINYINT:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.INTEGER:
			// TINYINT and SMALLINT come back as Integer, as in the JDBC getObject mapping and in
			// getClassName.
			return Integer.valueOf(getInt(exceptions));
		case java.sql.Types.BIGINT:
			return Long.valueOf(getLong(exceptions));
		case java.sql.Types.REAL:
			return Float.valueOf(getFloat(exceptions));
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			return Double.valueOf(getDouble(exceptions));
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			// Any negative scale keeps the value's own scale, since getBigDecimal(int, ...) skips
			// rounding for it as well.
			return scale == -9999 ? getBigDecimal(exceptions) : getBigDecimal(scale, exceptions);
		case java.sql.Types.BINARY:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.LONGVARBINARY:
			return getBytes(maxLen, null, exceptions);
		case java.sql.Types.DATE:
			// Date and time readers get -1, not maxLen.
			return getDate(-1, exceptions);
		case java.sql.Types.TIME:
			return getTime(-1, exceptions);
		case java.sql.Types.TIMESTAMP:
			return getTimestamp(exceptions);
		case java.sql.Types.BLOB:
			return getBlob(con, exceptions);
		case java.sql.Types.CLOB:
		case java.sql.Types.NCLOB:
			return getClob(con, exceptions);
		default:
			// Any other type goes to getObject(), which fails with 6024 unless a subclass gives
			// it.
			return getObject();
		}
	}

	/** Same as getObject(int, int, int, BaseConnection, BaseExceptions). */
	public Object toObject(int sqlType, int maxLen, int scale, BaseConnection con, BaseExceptions exceptions)
			throws SQLException {
		return getObject(sqlType, maxLen, scale, con, exceptions);
	}

	/** Same as getObject(int, int, int, BaseConnection, BaseExceptions). */
	public Object getObjectOfType(int sqlType, int maxLen, int scale, BaseConnection con, BaseExceptions exceptions)
			throws SQLException {
		return getObject(sqlType, maxLen, scale, con, exceptions);
	}

	/** The value rounded to scale digits after the point (half up). */
	public BigDecimal getBigDecimal(int scale, BaseExceptions exceptions) throws SQLException {
		BigDecimal v = getBigDecimal(exceptions);
		// Unlike rescale, a negative scale returns the value unrounded. BigDecimal is exact, so
		// 1.005 at scale 2 gives 1.01.
		return (v == null || scale < 0) ? v : v.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	/** The value as a Timestamp in the default time zone. */
	public java.sql.Timestamp getTimestamp(BaseExceptions exceptions) throws SQLException {
		DateTimeValue v = getDateTime(-1, exceptions);
		return v == null ? null : toTimestampValue(v);
	}

	/** The value as a Timestamp, its fields read in cal's time zone. */
	public java.sql.Timestamp getTimestampInCalendar(Calendar cal, BaseExceptions exceptions) throws SQLException {
		// A null calendar picks the overload without one, so getDateTime(int, Calendar, ...) never
		// sees null. toDate, toTime and getDateTimeInCalendar do the same.
		DateTimeValue v = cal == null ? getDateTime(-1, exceptions) : getDateTime(-1, cal, exceptions);
		return v == null ? null : toTimestampValue(v);
	}

	/**
	 * Timestamp(millis) puts the millisecond part into nanos, and setNanos replaces the whole
	 * fraction, so the result's fraction is exactly v.getNanos(). Millis ending in 123 with nanos
	 * 123456789 read back as .123456789.
	 */
	private static java.sql.Timestamp toTimestampValue(DateTimeValue v) {
		java.sql.Timestamp ts = new java.sql.Timestamp(v.getMillis());
		ts.setNanos(v.getNanos());
		return ts;
	}

	public String toStringValue(int maxLen, BaseExceptions exceptions) throws SQLException {
		return getString(maxLen, exceptions);
	}

	public String getStringAt(int maxLen, BaseExceptions exceptions) throws SQLException {
		return getString(maxLen, exceptions);
	}

	public String getText() throws SQLException {
		return getString();
	}

	public boolean toBoolean(BaseExceptions exceptions) throws SQLException {
		return getBoolean(exceptions);
	}

	public byte toByte(BaseExceptions exceptions) throws SQLException {
		return getByte(exceptions);
	}

	public short toShort(BaseExceptions exceptions) throws SQLException {
		return getShort(exceptions);
	}

	public int toInt(BaseExceptions exceptions) throws SQLException {
		return getInt(exceptions);
	}

	public long toLong(BaseExceptions exceptions) throws SQLException {
		return getLong(exceptions);
	}

	public float toFloat(BaseExceptions exceptions) throws SQLException {
		return getFloat(exceptions);
	}

	public double toDouble(BaseExceptions exceptions) throws SQLException {
		return getDouble(exceptions);
	}

	public BigDecimal toBigDecimal(BaseExceptions exceptions) throws SQLException {
		return getBigDecimal(exceptions);
	}

	public BigDecimal toBigDecimal(int scale, BaseExceptions exceptions) throws SQLException {
		return getBigDecimal(scale, exceptions);
	}

	/** Same as getBigDecimal(int, BaseExceptions). */
	public BigDecimal convert(int scale, BaseExceptions exceptions) throws SQLException {
		return getBigDecimal(scale, exceptions);
	}

	public byte[] toBytes(int maxLen, BaseExceptions exceptions) throws SQLException {
		return getBytes(maxLen, null, exceptions);
	}

	public byte[] getConvertedBytes(int maxLen, CharsetConverter converter, BaseExceptions exceptions)
			throws SQLException {
		return getBytes(maxLen, converter, exceptions);
	}

	public java.sql.Date toDate(int maxLen, BaseExceptions exceptions) throws SQLException {
		return getDate(maxLen, exceptions);
	}

	public java.sql.Date toDate(int maxLen, Calendar cal, BaseExceptions exceptions) throws SQLException {
		return cal == null ? getDate(maxLen, exceptions) : getDate(maxLen, cal, exceptions);
	}

	public java.sql.Date getDateAt(int maxLen, BaseExceptions exceptions) throws SQLException {
		return getDate(maxLen, exceptions);
	}

	public java.sql.Date getDateInCalendar(int maxLen, Calendar cal, BaseExceptions exceptions) throws SQLException {
		return toDate(maxLen, cal, exceptions);
	}

	public java.sql.Time toTime(int maxLen, BaseExceptions exceptions) throws SQLException {
		return getTime(maxLen, exceptions);
	}

	public java.sql.Time toTime(int maxLen, Calendar cal, BaseExceptions exceptions) throws SQLException {
		return cal == null ? getTime(maxLen, exceptions) : getTime(maxLen, cal, exceptions);
	}

	public java.sql.Time getTimeAt(int maxLen, BaseExceptions exceptions) throws SQLException {
		return getTime(maxLen, exceptions);
	}

	public java.sql.Time getTimeInCalendar(int maxLen, Calendar cal, BaseExceptions exceptions) throws SQLException {
		return toTime(maxLen, cal, exceptions);
	}

	public java.sql.Timestamp toTimestamp(BaseExceptions exceptions) throws SQLException {
		return getTimestamp(exceptions);
	}

	public java.sql.Timestamp toTimestamp(Calendar cal, BaseExceptions exceptions) throws SQLException {
		return getTimestampInCalendar(cal, exceptions);
	}

	public DateTimeValue getDateTimeAt(int maxLen, BaseExceptions exceptions) throws SQLException {
		return getDateTime(maxLen, exceptions);
	}

	public DateTimeValue getDateTimeInCalendar(int maxLen, Calendar cal, BaseExceptions exceptions)
			throws SQLException {
		return cal == null ? getDateTime(maxLen, exceptions) : getDateTime(maxLen, cal, exceptions);
	}

	public java.sql.Array toArray(int maxLen, BaseExceptions exceptions) throws SQLException {
		throw notSupported(exceptions);
	}

	public BaseArray getCursor(int offset, BaseStatement statement) throws SQLException {
		throw notSupported();
	}

	/** The value as bytes of UTF-16 text (big-endian), as getUnicodeStream returns them. */
	public InputStream getUnicodeStream(int maxLen, BaseConnection con, BaseExceptions exceptions)
			throws SQLException {
		String s = getString(maxLen, exceptions);
		// UTF-16BE writes two bytes per char, high byte first: "AB" gives 00 41 00 42.
		return s == null ? null : new java.io.ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
	}

	public InputStream getStreamAt(int maxLen, BaseConnection con, BaseExceptions exceptions) throws SQLException {
		return getBinaryStream(maxLen, con, exceptions);
	}

	/** The value's text as an ASCII byte stream. */
	public InputStream getNStream(int maxLen, BaseConnection con, BaseExceptions exceptions) throws SQLException {
		return getAsciiStream(maxLen, con, exceptions);
	}

	public InputStream getRawStream() throws SQLException {
		return getBinaryStream();
	}

	public InputStream getBlobStream() throws SQLException {
		return getBinaryStream();
	}

	public InputStream getClobStream() throws SQLException {
		return getAsciiStream(-1, connection, exceptions());
	}

	public Reader getCharacterStreamValue() throws SQLException {
		return getCharacterStream();
	}

	public Blob getBlobValue() throws SQLException {
		return getBlob(connection, exceptions());
	}

	public Clob getClobValue() throws SQLException {
		return getClob(connection, exceptions());
	}

	public boolean getBooleanValue() throws SQLException {
		return getBoolean(exceptions());
	}

	public short getShortValue() throws SQLException {
		return getShort(exceptions());
	}

	public int getIntValue() throws SQLException {
		return getInt(exceptions());
	}

	public long getLongValue() throws SQLException {
		return getLong(exceptions());
	}

	public float getFloatValue() throws SQLException {
		return getFloat(exceptions());
	}

	public double getDoubleValue() throws SQLException {
		return getDouble(exceptions());
	}

	/** Releases what the value holds of a LOB; returns an error met on the way, or null. */
	protected SQLException releaseLob(BaseExceptions exceptions) throws SQLException {
		// null means no error was met.
		return null;
	}

	public BigDecimal getBigDecimalValue() throws SQLException {
		return getBigDecimal();
	}

	public BigDecimal getBigDecimalValue(BaseExceptions exceptions) throws SQLException {
		return getBigDecimal(exceptions);
	}

	public byte[] getBytesValue() throws SQLException {
		return getBytes();
	}

	public java.sql.Date getDateValue() throws SQLException {
		return getDate();
	}

	public String getStringValue() throws SQLException {
		return getString();
	}

	// ---- setters under the names the parameter code uses ----

	public void setObject(Object value) throws SQLException {
		setObject(-1, value);
	}

	public void setObjectOfType(int typeCode, Object value) throws SQLException {
		setObject(typeCode, value);
	}

	public void setBoolean(boolean value) throws SQLException {
		// 9 is the handler type getTypeCode gives BIT and BOOLEAN, just as 1 in setByte is the one
		// for TINYINT and 19 in setBlob the one for BLOB.
		setObject(9, Boolean.valueOf(value));
	}

	public void setByte(byte value) throws SQLException {
		setObject(1, Byte.valueOf(value));
	}

	public void setBytes(byte[] value) throws SQLException {
		// A null array is passed on with length 0.
		setBytes(value, value == null ? 0 : value.length);
	}

	public void setBytesOfType(byte[] value, int typeCode) throws SQLException {
		setBytes(value, typeCode);
	}

	public void setBytesRange(byte[] value, int offset, int length, boolean flag, int typeCode) throws SQLException {
		setBytes(value, offset, length, flag, typeCode);
	}

	public void setStringWithType(String value, int typeCode) throws SQLException {
		setString(value, false, typeCode);
	}

	public void setStringWithFlag(String value, boolean flag, int typeCode) throws SQLException {
		setString(value, flag, typeCode);
	}

	public void setDateTime(DateTimeValue value) throws SQLException {
		setDateTimeValue(value);
	}

	public void setAsciiStream(InputStream value) throws SQLException {
		setBinaryStream(value);
	}

	public void setSqlXml(AbstractClob value) throws SQLException {
		setClob(value);
	}

	public void setRowId(FixedPointNumber value) throws SQLException {
		setDecimal(value);
	}

	public void setBlob(BlobValue value) throws SQLException {
		setObject(19, value);
	}

	public void setArray(Object[] elements, int type) throws SQLException {
		throw notSupported();
	}

	/** Adds this value to a running checksum of a column and returns the new checksum value. */
	public long updateChecksum(ColumnInfo column, java.util.zip.Checksum checksum, long current) throws SQLException {
		if (isNull) {
			// A NULL adds the one byte 0.
			checksum.update(0);
		} else {
			// Text goes in as UTF-8. Empty text adds no bytes, so it leaves the checksum different
			// from a NULL.
			byte[] b = getString(-1, exceptions()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
			checksum.update(b, 0, b.length);
		}
		// Returns the checksum's whole state, so the result depends on everything fed in before.
		return checksum.getValue();
	}

	// ---- binary date and time parts (little-endian counts) ----

	/**
	 * Reads a time of day held as a little-endian count of 10^-scale second units in the length
	 * bytes from offset: parts[1] gets the seconds of the day and parts[2] the nanoseconds. For
	 * example scale 7 and the count 36000000001 give 3600 seconds and 100 nanoseconds.
	 */
	protected void decodeTimeParts(int offset, int length, int[] parts, int scale, byte[] bytes) {
		// The count is little-endian, so the loop starts at the last byte and shifts each earlier
		// byte in below it. Up to 8 bytes fit the long; with more, the bytes read first are
		// shifted out.
		long units = 0;
		for (int i = length - 1; i >= 0; i--) {
			units = (units << 8) | (bytes[offset + i] & 0xFF);
		}
		// 10^scale units make one second, so scale is expected to be from 0 to 9; scale 7 gives
		// 10,000,000.
		long perSecond = 1;
		for (int i = 0; i < scale; i++) {
			perSecond *= 10;
		}
		parts[1] = (int) (units / perSecond);
		long nanos = units % perSecond;
		// Scales the leftover units up to nanoseconds: scale 3 and the count 5 give 0 seconds and
		// 5,000,000 nanoseconds. parts[0] is left as it was.
		for (int i = scale; i < 9; i++) {
			nanos *= 10;
		}
		parts[2] = (int) nanos;
	}

	/**
	 * Reads a date held as a little-endian count of days since 0001-01-01 in the length bytes from
	 * offset: parts[0] gets the day of month to set in January of year 1 (the count plus one), which
	 * a lenient calendar rolls into the right date.
	 */
	protected void decodeDateBytes(int offset, int length, int[] parts, byte[] bytes) {
		// Same little-endian order as decodeTimeParts; up to 4 bytes fit the int.
		int days = 0;
		for (int i = length - 1; i >= 0; i--) {
			days = (days << 8) | (bytes[offset + i] & 0xFF);
		}
		// Day 0 of the count is day 1 of January, so the count 31 gives day 32, which a lenient
		// calendar reads as February 1 of year 1.
		parts[0] = days + 1;
	}
}
