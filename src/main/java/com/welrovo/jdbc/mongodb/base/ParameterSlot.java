/*
 * Holds one statement parameter or result value: a BaseData made by the connection's value
 * factory, with the SQL type hint, scale, calendar, name and charset converter that go with it.
 * Each setter reuses the current BaseData when it accepts the setter's internal type code and
 * otherwise gets a new one from the factory, then marks the slot modified. Getters pass straight
 * through to the BaseData, adding the slot's sqlType or scale where the call takes it. The
 * modified flag decides nullness: an unmodified slot reads as null whatever it holds.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.BufferException;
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
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Properties;

public class ParameterSlot
implements TypeDescriptor {
    private static String footprint = "$Revision$";
    private BaseConnection connection;
    /**
     * Set by every setter and by the value-taking constructors, and cleared only by reset; while
     * it is false, isNull returns true.
     */
    private boolean modified;
    private BaseData value;
    /**
     * The three flags are distinct single bits, so they can be OR-ed together; READ with WRITE
     * gives 3.
     */
    public static final int FLAG_READ = 1;
    public static final int FLAG_WRITE = 2;
    public static final int FLAG_STREAM = 4;
    /**
     * Starts at Integer.MAX_VALUE, the same number as UNLIMITED_LENGTH, until a constructor or
     * copyFrom supplies a type hint.
     */
    public int sqlType = 2147483647;
    /**
     * Stays -1 unless a constructor or copyFrom sets it; getObject(int, int, ...) passes it to the
     * value.
     */
    public int scale = -1;
    public int length;
    public String name;
    public Calendar calendar;
    public CharsetConverter converter;
    public String converterClassName;
    public String label = null;
    public static final int UNLIMITED_LENGTH = 2147483647;

    public ParameterSlot(BaseConnection connection) {
        this.connection = connection;
        this.modified = false;
    }

    public ParameterSlot(int typeHint, BaseConnection connection) {
        this.connection = connection;
        this.sqlType = typeHint;
        this.modified = false;
    }

    public ParameterSlot(int typeHint, int s, BaseConnection connection) {
        this.connection = connection;
        this.sqlType = typeHint;
        // Only the constructors that take s set a scale; the others leave it at -1.
        this.scale = s;
        this.modified = false;
    }

    public ParameterSlot(ParameterSlot src, BaseConnection connection) throws SQLException {
        this.connection = connection;
        // The value is created for the source's type code before copyFrom, so copyFrom's accepts
        // check can reuse it. A source with no value gives type code 0 here, and a null source
        // then makes copyFrom drop the new value.
        this.value = connection.valueFactory.createValue(src.getType(), this);
        this.copyFrom(src, connection);
    }

    public ParameterSlot(int typeHint, int typeCode, Object value, BaseConnection connection) throws SQLException {
        this.connection = connection;
        this.sqlType = typeHint;
        // Constructors that take a value mark the slot modified, so it reads as non-null unless
        // the created value is itself null.
        this.value = connection.valueFactory.createValue(typeCode, this, value);
        this.modified = true;
    }

    public ParameterSlot(int typeHint, int typeCode, Object value, int s, BaseConnection connection) throws SQLException {
        this.connection = connection;
        this.sqlType = typeHint;
        this.scale = s;
        this.value = connection.valueFactory.createValue(typeCode, this, value);
        this.modified = true;
    }

    public ParameterSlot(int typeHint, int typeCode, Object value, Calendar cal, BaseConnection connection) throws SQLException {
        this.connection = connection;
        this.sqlType = typeHint;
        // The calendar is stored before createValue, so it is already set on this slot when the
        // factory receives it.
        this.calendar = cal;
        this.value = connection.valueFactory.createValue(typeCode, this, value);
        this.modified = true;
    }

    public void copyFrom(ParameterSlot src, BaseConnection connection) throws SQLException {
        // A null source, whether unmodified or holding a null value, leaves this slot with no
        // value. Otherwise the current value is kept if it accepts the source's type code, or
        // replaced if not, and is then assigned from the source value.
        if (src.isNull()) {
            this.value = null;
        } else {
            if (this.value == null || !this.value.accepts(src.getType())) {
                this.value = this.connection.valueFactory.createValue(src.getType(), this);
            }
            this.value.assignFrom(src.value);
        }
        // converter, converterClassName, typeName and length are not copied. modified is copied
        // too, so a copy of an unmodified slot still reads as null.
        this.sqlType = src.sqlType;
        this.scale = src.scale;
        this.calendar = src.calendar;
        this.name = src.name;
        this.modified = src.modified;
        this.label = src.label;
    }

    public Time getTime(BaseExceptions exceptions) throws SQLException {
        // Like most getters this needs a value, because the call goes straight to it; a slot with
        // no value throws NullPointerException. The slot's sqlType is passed so the value converts
        // by the declared type, while the getXxxAt variants take that argument from the caller.
        return this.value.getTimeAt(this.sqlType, exceptions);
    }

    public Date getDate(BaseExceptions exceptions) throws SQLException {
        return this.value.getDateAt(this.sqlType, exceptions);
    }

    public DateTimeValue getDateTime(BaseExceptions exceptions) throws SQLException {
        return this.value.getDateTimeAt(this.sqlType, exceptions);
    }

    public Timestamp getTimestamp(BaseExceptions exceptions) throws SQLException {
        // The Timestamp getters pass no sqlType, unlike the date and time getters.
        return this.value.getTimestamp(exceptions);
    }

    public Timestamp getTimestampInCalendar(Calendar cal, BaseExceptions exceptions) throws SQLException {
        return this.value.getTimestampInCalendar(cal, exceptions);
    }

    @Override
    public CharsetConverter getCharsetConverter(Properties then) {
        CharsetConverter cvt = null;
        // Prefers a converter already set. Otherwise it looks one up by converterClassName with
        // the given properties; a DataException from that lookup gives null, as does having
        // neither. The result is not stored, so every call repeats the lookup.
        if (this.converter != null) {
            cvt = this.converter;
        } else if (this.converterClassName != null) {
            try {
                cvt = CharsetConverter.getConverter(this.converterClassName, then);
            }
            catch (com.welrovo.jdbc.mongodb.util.DataException exs) {
                // no converter available; fall back to null
            }
        }
        return cvt;
    }

    public BaseConnection getConnection() {
        return this.connection;
    }

    public int getType() {
        // 0 is returned when there is no value.
        return this.value == null ? 0 : this.value.getType();
    }

    public boolean isNull() {
        // A slot built with ParameterSlot(connection) and never set returns true. After setInt(5)
        // it asks the value. After reset it returns true again, although the value is kept.
        if (this.modified && this.value != null) {
            return this.value.isNull();
        }
        return true;
    }

    public boolean isModified() {
        return this.modified;
    }

    public void reset() {
        this.modified = false;
    }

    public void changeType(int typeCode) throws SQLException {
        // The value object is kept, with its contents cleared, only if it accepts the new type
        // code; otherwise it is dropped so that the next setter creates one. Marked modified with
        // no value, the slot still reads as null.
        if (this.value != null) {
            if (this.value.accepts(typeCode)) {
                this.value.clearValue();
            } else {
                this.value = null;
            }
        }
        this.modified = true;
    }

    public BaseData getValue() {
        return this.value;
    }

    public void setObject(Object x) throws SQLException {
        // A null argument clears the existing value instead of dropping it. A first non-null
        // object lets the factory choose the type from the object itself, while a later one goes
        // to the existing value whatever its type.
        if (x == null) {
            if (this.value != null) {
                this.value.clearValue();
            }
        } else if (this.value == null) {
            this.value = this.connection.valueFactory.createValue(x, this);
        } else {
            this.value.setObject(x);
        }
        this.modified = true;
    }

    public void setObjectOfType(int typeCode, Object obj) throws SQLException {
        // Unlike setObject, a null here drops a value that does not accept typeCode, and a
        // non-null object gets a new value of typeCode when the current one would not accept it.
        if (obj == null) {
            if (this.value != null) {
                if (this.value.accepts(typeCode)) {
                    this.value.clearValue();
                } else {
                    this.value = null;
                }
            }
        } else if (this.value != null && this.value.accepts(typeCode)) {
            this.value.setObjectOfType(typeCode, obj);
        } else {
            this.value = this.connection.valueFactory.createValue(typeCode, this, obj);
        }
        this.modified = true;
    }

    /** Same as setObjectOfType. */
    public void setValue(int typeCode, Object obj) throws SQLException {
        setObjectOfType(typeCode, obj);
    }

    /** The value as an SQL ARRAY, read through getCursor. */
    public java.sql.Array getArray(int typeCode, BaseStatement statement) throws SQLException {
        // typeCode is passed on as getCursor's offset argument.
        return getCursor(typeCode, statement);
    }

    /** The value at its own scale. */
    public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
        return this.value.getBigDecimal(exceptions);
    }

    /** Same as getConvertedBytes. */
    public byte[] getBytes(int enc, CharsetConverter cvt, BaseExceptions exceptions) throws SQLException {
        return getConvertedBytes(enc, cvt, exceptions);
    }

    /** The value as the Java object of a java.sql.Types code, at this slot's scale. */
    public Object getObject(int typeCode, int maxLen, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return this.value.getObject(typeCode, maxLen, this.scale, connection, exceptions);
    }

    /** The value as text for logs: NULL for a null value, else its string cut to maxLen (-1 for all). */
    public String formatValue(int maxLen, BaseExceptions exceptions) throws SQLException {
        if (isNull()) {
            return "NULL";
        }
        return this.value.getString(maxLen, exceptions);
    }

    public void setValue(BaseData value) throws SQLException {
        // Replaces the value object outright with no accepts check; a null argument leaves the
        // slot modified but reading as null.
        this.value = value;
        this.modified = true;
    }

    public BaseArray getCursor(int offset, BaseStatement statement) throws SQLException {
        return this.value.getCursor(offset, statement);
    }

    public void setArray(Object[] vec, int type) throws SQLException {
        // The value is created empty for the given type and then filled, so the elements always
        // reach the value's own setArray.
        if (this.value == null || !this.value.accepts(type)) {
            this.value = this.connection.valueFactory.createValue(type, this);
        }
        this.value.setArray(vec, type);
        this.modified = true;
    }

    public ResultRows getArray(BaseExceptions exceptions) throws SQLException {
        // No value gives null rather than an error. A value whose type code is 22 is returned
        // itself, cast to ResultRows, and any other type raises the 6008 error.
        if (this.value == null) {
            return null;
        }
        if (this.value.getType() == 22) {
            return (ResultRows)this.value;
        }
        throw exceptions.createByCode(6008);
    }

    public CompositeData getStruct(BaseExceptions exceptions) throws SQLException {
        // Follows getArray's pattern, with type code 23 and CompositeData.
        if (this.value == null) {
            return null;
        }
        if (this.value.getType() == 23) {
            return (CompositeData)this.value;
        }
        throw exceptions.createByCode(6008);
    }

    public InputStream getAsciiStream(int extra, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return this.value.getAsciiStream(extra, connection, exceptions);
    }

    public InputStream getBinaryStream() throws SQLException {
        return this.value.getBinaryStream();
    }

    public BigDecimal getBigDecimal(int scale, BaseExceptions exceptions) throws SQLException {
        return this.value.getBigDecimal(scale, exceptions);
    }

    public BigDecimal getBigDecimalValue(BaseExceptions exceptions) throws SQLException {
        return this.value.getBigDecimalValue(exceptions);
    }

    public void setBigDecimal(BigDecimal x) throws SQLException {
        // Setters written this way hand x to the factory when a new value is needed, so the value
        // is created already holding it. setBoolean and the setters like it create an empty value
        // first and then set it.
        if (this.value != null && this.value.accepts(8)) {
            this.value.setBigDecimal(x);
        } else {
            this.value = this.connection.valueFactory.createValue(8, this, x);
        }
        this.modified = true;
    }

    public void setRowId(FixedPointNumber x) throws SQLException {
        if (this.value != null && this.value.accepts(21)) {
            this.value.setRowId(x);
        } else {
            this.value = this.connection.valueFactory.createValue(21, this, x);
        }
        this.modified = true;
    }

    public InputStream getUnicodeStream(int extra, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return this.value.getUnicodeStream(extra, connection, exceptions);
    }

    public InputStream getBlobStream() throws SQLException {
        return this.value.getBlobStream();
    }

    public void setBinaryStream(InputStream x) throws SQLException {
        if (this.value != null && this.value.accepts(14)) {
            this.value.setBinaryStream(x);
        } else {
            this.value = this.connection.valueFactory.createValue(14, this, x);
        }
        this.modified = true;
    }

    public Blob getBlob(BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return this.value.getBlob(connection, exceptions);
    }

    public Blob getBlobValue() throws SQLException {
        return this.value.getBlobValue();
    }

    public void setBlob(BlobValue x) throws SQLException {
        if (this.value != null && this.value.accepts(19)) {
            this.value.setBlob(x);
        } else {
            this.value = this.connection.valueFactory.createValue(19, this, x);
        }
        this.modified = true;
    }

    public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
        return this.value.getBoolean(exceptions);
    }

    public boolean getBooleanValue() throws SQLException {
        return this.value.getBooleanValue();
    }

    public void setBoolean(boolean x) throws SQLException {
        // If the current value is reused, no new object is made; if it is replaced, the old value
        // object is dropped.
        if (this.value == null || !this.value.accepts(9)) {
            this.value = this.connection.valueFactory.createValue(9, this);
        }
        this.value.setBoolean(x);
        this.modified = true;
    }

    public byte getByte(BaseExceptions exceptions) throws SQLException {
        return this.value.getByte(exceptions);
    }

    public void setByte(byte x) throws SQLException {
        if (this.value == null || !this.value.accepts(1)) {
            this.value = this.connection.valueFactory.createValue(1, this);
        }
        this.value.setByte(x);
        this.modified = true;
    }

    public byte[] getBytes(int enc, BaseExceptions exceptions) throws SQLException {
        // Same as getConvertedBytes with a null converter.
        return this.value.getConvertedBytes(enc, (CharsetConverter)null, exceptions);
    }

    public byte[] getConvertedBytes(int enc, CharsetConverter cvt, BaseExceptions exceptions) throws SQLException {
        return this.value.getConvertedBytes(enc, cvt, exceptions);
    }

    public byte[] getBytesValue() throws SQLException {
        return this.value.getBytesValue();
    }

    public void setBytes(byte[] x) throws SQLException {
        if (this.value == null || !this.value.accepts(2)) {
            this.value = this.connection.valueFactory.createValue(2, this);
        }
        this.value.setBytes(x);
        this.modified = true;
    }

    public Reader getCharacterStream(int extra, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return this.value.getCharacterStream(extra, connection, exceptions);
    }

    public Reader getCharacterStreamValue() throws SQLException {
        return this.value.getCharacterStreamValue();
    }

    public void setCharacterStream(Reader x) throws SQLException {
        if (this.value == null || !this.value.accepts(18)) {
            this.value = this.connection.valueFactory.createValue(18, this);
        }
        this.value.setCharacterStream(x);
        this.modified = true;
    }

    public Clob getClob(BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return this.value.getClob(connection, exceptions);
    }

    public Clob getClobValue() throws SQLException {
        return this.value.getClobValue();
    }

    public void setSqlXml(AbstractClob x) throws SQLException {
        if (this.value == null || !this.value.accepts(20)) {
            this.value = this.connection.valueFactory.createValue(20, this);
        }
        this.value.setSqlXml(x);
        this.modified = true;
    }

    public Date getDateInCalendar(Calendar cal, BaseExceptions exceptions) throws SQLException {
        // The caller's calendar is used; the slot's own calendar field is not read here.
        return this.value.getDateInCalendar(this.sqlType, cal, exceptions);
    }

    public Date getDateAt(int extra, BaseExceptions exceptions) throws SQLException {
        return this.value.getDateAt(extra, exceptions);
    }

    public Date getDateValue() throws SQLException {
        return this.value.getDateValue();
    }

    public double getDouble(BaseExceptions exceptions) throws SQLException {
        return this.value.getDouble(exceptions);
    }

    public double getDoubleValue() throws SQLException {
        return this.value.getDoubleValue();
    }

    public void setDouble(double x) throws SQLException {
        if (this.value == null || !this.value.accepts(7)) {
            this.value = this.connection.valueFactory.createValue(7, this);
        }
        this.value.setDouble(x);
        this.modified = true;
    }

    public float getFloat(BaseExceptions exceptions) throws SQLException {
        return this.value.getFloat(exceptions);
    }

    public float getFloatValue() throws SQLException {
        return this.value.getFloatValue();
    }

    public void setFloat(float x) throws SQLException {
        if (this.value == null || !this.value.accepts(6)) {
            this.value = this.connection.valueFactory.createValue(6, this);
        }
        this.value.setFloat(x);
        this.modified = true;
    }

    public int getIntValue() throws SQLException {
        return this.value.getIntValue();
    }

    public int getInt(BaseExceptions exceptions) throws SQLException {
        return this.value.getInt(exceptions);
    }

    public void setInt(int x) throws SQLException {
        if (this.value == null || !this.value.accepts(4)) {
            this.value = this.connection.valueFactory.createValue(4, this);
        }
        this.value.setInt(x);
        this.modified = true;
    }

    public long getLong(BaseExceptions exceptions) throws SQLException {
        return this.value.getLong(exceptions);
    }

    public long getLongValue() throws SQLException {
        return this.value.getLongValue();
    }

    public void setLong(long x) throws SQLException {
        if (this.value == null || !this.value.accepts(5)) {
            this.value = this.connection.valueFactory.createValue(5, this);
        }
        this.value.setLong(x);
        this.modified = true;
    }

    public void setBytesOfType(byte[] x, int typeCode) throws SQLException {
        // The caller picks the type code, so the same bytes can land in values of different types;
        // a value that accepts typeCode is reused.
        if (this.value == null || !this.value.accepts(typeCode)) {
            this.value = this.connection.valueFactory.createValue(typeCode, this);
        }
        this.value.setBytesOfType(x, typeCode);
        this.modified = true;
    }

    public void setStringWithType(String x, int typeCode) throws SQLException {
        if (this.value == null || !this.value.accepts(typeCode)) {
            this.value = this.connection.valueFactory.createValue(typeCode, this);
        }
        this.value.setStringWithType(x, typeCode);
        this.modified = true;
    }

    public void setBytesRange(byte[] x, int offset, int length, boolean t, int typeCode) throws SQLException {
        if (this.value == null || !this.value.accepts(typeCode)) {
            this.value = this.connection.valueFactory.createValue(typeCode, this);
        }
        // offset, length and t are passed to the value unchanged.
        this.value.setBytesRange(x, offset, length, t, typeCode);
        this.modified = true;
    }

    public void setStringWithFlag(String x, boolean t, int typeCode) throws SQLException {
        if (this.value == null || !this.value.accepts(typeCode)) {
            this.value = this.connection.valueFactory.createValue(typeCode, this);
        }
        this.value.setStringWithFlag(x, t, typeCode);
        this.modified = true;
    }

    public Object getObject() throws SQLException {
        // Unlike most getters, this one returns null when there is no value.
        return this.value == null ? null : this.value.getObject();
    }

    public Object getObjectOfType(int map, int typeCode, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        // The slot's sqlType is passed after the caller's two codes.
        return this.value.getObjectOfType(map, typeCode, this.sqlType, connection, exceptions);
    }

    public short getShort(BaseExceptions exceptions) throws SQLException {
        return this.value.getShort(exceptions);
    }

    public short getShortValue() throws SQLException {
        return this.value.getShortValue();
    }

    public void setShort(short x) throws SQLException {
        if (this.value == null || !this.value.accepts(3)) {
            this.value = this.connection.valueFactory.createValue(3, this);
        }
        this.value.setShort(x);
        this.modified = true;
    }

    public String getStringAt(int extra, BaseExceptions exceptions) throws SQLException {
        return this.value.getStringAt(extra, exceptions);
    }

    public String getStringValue() throws SQLException {
        return this.value.getStringValue();
    }

    public void setString(String x) throws SQLException {
        if (this.value == null || !this.value.accepts(10)) {
            this.value = this.connection.valueFactory.createValue(10, this);
        }
        this.value.setString(x);
        this.modified = true;
    }

    public Time getTimeInCalendar(Calendar cal, BaseExceptions exceptions) throws SQLException {
        return this.value.getTimeInCalendar(this.sqlType, cal, exceptions);
    }

    public Time getTimeAt(int extra, BaseExceptions exceptions) throws SQLException {
        return this.value.getTimeAt(extra, exceptions);
    }

    public DateTimeValue getDateTimeInCalendar(Calendar cal, BaseExceptions exceptions) throws SQLException {
        return this.value.getDateTimeInCalendar(this.sqlType, cal, exceptions);
    }

    public DateTimeValue getDateTimeAt(int extra, BaseExceptions exceptions) throws SQLException {
        return this.value.getDateTimeAt(extra, exceptions);
    }

    public void setDateTime(DateTimeValue dttm) throws SQLException {
        if (this.value == null || !this.value.accepts(13)) {
            this.value = this.connection.valueFactory.createValue(13, this);
        }
        this.value.setDateTime(dttm);
        this.modified = true;
    }

    public InputStream getRawStream() throws SQLException {
        return this.value.getRawStream();
    }

    public InputStream getStreamAt(int extra, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return this.value.getStreamAt(extra, connection, exceptions);
    }

    public void setAsciiStream(InputStream input) throws SQLException {
        if (this.value == null || !this.value.accepts(17)) {
            this.value = this.connection.valueFactory.createValue(17, this);
        }
        this.value.setAsciiStream(input);
        this.modified = true;
    }

    public InputStream getClobStream() throws SQLException {
        return this.value.getClobStream();
    }

    public InputStream getNStream(int extra, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        return this.value.getNStream(extra, connection, exceptions);
    }

    @Override
    public int getScale() {
        return this.scale;
    }

    @Override
    public int getSqlType() {
        return this.sqlType;
    }

    @Override
    public int getPrecision() {
        // The slot keeps no precision, so 0 is reported whatever the value is.
        return 0;
    }

    /** Type name given with the value (structured and user-defined types). */
    public String typeName;

    /** True once the slot holds its value (for an output parameter: the server's value). */
    public boolean isResolved() {
        // Only the modified flag is checked, so a slot set to null also counts as resolved.
        return isModified();
    }

    /** Same as setValue. */
    public void setObjectData(BaseData value) throws SQLException {
        setValue(value);
    }

    /** Same as getBigDecimal(int, BaseExceptions). */
    public BigDecimal getScaledBigDecimal(int scale, BaseExceptions exceptions) throws SQLException {
        return getBigDecimal(scale, exceptions);
    }

    /** The slot's own converter if it has one, else the given one. */
    public CharsetConverter selectCodec(CharsetConverter fallback) {
        // Unlike getCharsetConverter, this never looks up converterClassName.
        return this.converter != null ? this.converter : fallback;
    }

    /** Same as getStringAt. */
    public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
        return getStringAt(maxLength, exceptions);
    }

    /** Same as getValue. */
    public BaseData getData() {
        return getValue();
    }
}
