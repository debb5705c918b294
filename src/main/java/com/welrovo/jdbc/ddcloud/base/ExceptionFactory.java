package com.welrovo.jdbc.ddcloud.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A forward-only, read-only result set over the values a subclass hands out: getValue gives the
 * value of a column in the current row, next(row) moves to the given row. The columns are
 * described by a ColumnSet. Getters convert through BaseDataValue and raise its errors.
 */
public abstract class ExceptionFactory implements ResultSet
{
    /** Kinds of source a result set reads from, as getSourceKind reports them. */
    public static final int SOURCE_MEMORY = 1;
    public static final int SOURCE_SERVER = 2;

    protected ColumnSet columns;
    protected Statement statement;
    private BaseExceptions exceptions;
    private SQLWarning warnings;
    private boolean closed;
    private boolean afterLast;
    private int row;
    private int fetchSize;
    private boolean lastNull;

    /** A statement that wants to know when its result set is closed. */
    public interface Closeable
    {
        void resultSetClosed(ExceptionFactory resultSet) throws SQLException;
    }

    /** The value of column i in row j (the current row). */
    public abstract BaseDataValue getValue(int i, int j) throws SQLException;

    /** Moves to row i; false when there is no such row. */
    public abstract boolean next(int i) throws SQLException;

    public abstract int getSourceKind();

    public void setColumns(ColumnSet columns)
    {
        this.columns = columns;
    }

    public ColumnSet getColumns()
    {
        return columns;
    }

    public void setStatement(Statement statement)
    {
        this.statement = statement;
    }

    public void setExceptions(BaseExceptions exceptions)
    {
        this.exceptions = exceptions;
    }

    protected BaseExceptions exceptions()
    {
        return exceptions != null ? exceptions : BaseExceptions.DEFAULT;
    }

    protected void checkOpen() throws SQLException
    {
        if (closed)
            throw exceptions().createException(6003, null, "24000", null);
    }

    protected SQLException notSupported(String what)
    {
        return new SQLFeatureNotSupportedException(exceptions().getMessages().getMessage(6009, new String[] { what }), "0A000", 6009);
    }

    /** The value of a column of the current row; also records whether it is null. */
    protected BaseDataValue value(int column) throws SQLException
    {
        checkOpen();
        if (row == 0 || afterLast)
            throw exceptions().createException(6008, null, "24000", null);
        int count = columns != null ? columns.getColumnCount(0) : Integer.MAX_VALUE;
        if (column < 1 || column > count)
            throw exceptions().createException(6004, new String[] { String.valueOf(column) }, "07009", null);
        BaseDataValue value = getValue(column, row);
        lastNull = value == null || value.isNull();
        return value;
    }

    private <T> T convert(BaseDataValue value, Class<T> type) throws SQLException
    {
        BaseExceptions ex = exceptions();
        if (value.isNull())
            return null;
        Object result;
        if (type == String.class)
            result = value.getString(-1, ex);
        else if (type == Integer.class)
            result = value.getInt(ex);
        else if (type == Long.class)
            result = value.getLong(ex);
        else if (type == Short.class)
            result = value.getShort(ex);
        else if (type == Byte.class)
            result = value.getByte(ex);
        else if (type == Boolean.class)
            result = value.getBoolean(ex);
        else if (type == Double.class)
            result = value.getDouble(ex);
        else if (type == Float.class)
            result = value.getFloat(ex);
        else if (type == BigDecimal.class)
            result = value.getBigDecimal(ex);
        else if (type == byte[].class)
            result = value.getBytes(-1, ex);
        else if (type == Date.class)
            result = value.getDate(null, ex);
        else if (type == Time.class)
            result = value.getTime(null, ex);
        else if (type == Timestamp.class)
            result = value.getTimestamp(null, ex);
        else if (type == java.time.LocalDate.class)
            result = value.getDate(null, ex).toLocalDate();
        else if (type == java.time.LocalTime.class)
            result = value.getTime(null, ex).toLocalTime();
        else if (type == java.time.LocalDateTime.class)
            result = value.getTimestamp(null, ex).toLocalDateTime();
        else
            result = value.getObject();
        if (!type.isInstance(result))
            throw ex.getException(6024);
        return type.cast(result);
    }

    /**
     * A result set over rows held in memory, as the catalog functions and generated keys build
     * them.
     */
    public static class Rows extends ExceptionFactory
    {
        private final List<BaseDataValue[]> rows = new ArrayList<>();
        private BaseDataValue[] current;

        public Rows(ColumnSet columns)
        {
            setColumns(columns);
        }

        public void addRow(BaseDataValue[] values)
        {
            rows.add(values);
        }

        /** Adds a row of plain Java values (String, Integer, Short, Boolean...). */
        public void addRow(Object... values)
        {
            BaseDataValue[] row = new BaseDataValue[values.length];
            for (int i = 0; i < values.length; i++) {
                ParameterValue v = new ParameterValue(null, columns.getColumn(i + 1).sqlType);
                v.setObject(values[i]);
                row[i] = v;
            }
            rows.add(row);
        }

        public int size()
        {
            return rows.size();
        }

        @Override
        public BaseDataValue getValue(int i, int j)
        {
            return current[i - 1];
        }

        @Override
        public boolean next(int i)
        {
            if (i > rows.size())
                return false;
            current = rows.get(i - 1);
            return true;
        }

        @Override
        public int getSourceKind()
        {
            return SOURCE_MEMORY;
        }
    }

    /** Describes the columns of this result set. */
    class MetaData implements ResultSetMetaData
    {
        private BaseColumn column(int i) throws SQLException
        {
            if (columns == null || i < 1 || i > columns.getColumnCount(0))
                throw exceptions().createException(6004, new String[] { String.valueOf(i) }, "07009", null);
            return columns.getColumn(i);
        }

        @Override
        public int getColumnCount()
        {
            return columns == null ? 0 : columns.getColumnCount(0);
        }

        @Override
        public boolean isAutoIncrement(int i) throws SQLException
        {
            return column(i).autoIncrement;
        }

        @Override
        public boolean isCaseSensitive(int i) throws SQLException
        {
            return column(i).caseSensitive;
        }

        @Override
        public boolean isSearchable(int i) throws SQLException
        {
            return column(i).searchable;
        }

        @Override
        public boolean isCurrency(int i) throws SQLException
        {
            return column(i).currency;
        }

        @Override
        public int isNullable(int i) throws SQLException
        {
            return column(i).nullability;
        }

        @Override
        public boolean isSigned(int i) throws SQLException
        {
            return column(i).signed;
        }

        @Override
        public int getColumnDisplaySize(int i) throws SQLException
        {
            return column(i).displaySize;
        }

        @Override
        public String getColumnLabel(int i) throws SQLException
        {
            BaseColumn c = column(i);
            return c.label != null && !c.label.isEmpty() ? c.label : c.name;
        }

        @Override
        public String getColumnName(int i) throws SQLException
        {
            return column(i).name;
        }

        @Override
        public String getSchemaName(int i) throws SQLException
        {
            return column(i).schemaName;
        }

        @Override
        public int getPrecision(int i) throws SQLException
        {
            return column(i).precision;
        }

        @Override
        public int getScale(int i) throws SQLException
        {
            return column(i).scale;
        }

        @Override
        public String getTableName(int i) throws SQLException
        {
            return column(i).tableName;
        }

        @Override
        public String getCatalogName(int i) throws SQLException
        {
            return column(i).catalogName;
        }

        @Override
        public int getColumnType(int i) throws SQLException
        {
            return column(i).sqlType;
        }

        @Override
        public String getColumnTypeName(int i) throws SQLException
        {
            return column(i).typeName;
        }

        @Override
        public boolean isReadOnly(int i) throws SQLException
        {
            return column(i).readOnly;
        }

        @Override
        public boolean isWritable(int i) throws SQLException
        {
            return column(i).writable;
        }

        @Override
        public boolean isDefinitelyWritable(int i) throws SQLException
        {
            return false;
        }

        @Override
        public String getColumnClassName(int i) throws SQLException
        {
            // The class of what getObject returns for a column of this type.
            BaseColumn c = column(i);
            switch (c.sqlType) {
                case java.sql.Types.BIT: case java.sql.Types.BOOLEAN:
                    return Boolean.class.getName();
                case java.sql.Types.TINYINT:
                    return (c.signed ? Byte.class : Short.class).getName();
                case java.sql.Types.SMALLINT:
                    return Short.class.getName();
                case java.sql.Types.INTEGER:
                    return Integer.class.getName();
                case java.sql.Types.BIGINT:
                    return Long.class.getName();
                case java.sql.Types.REAL:
                    return Float.class.getName();
                case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE:
                    return Double.class.getName();
                case java.sql.Types.NUMERIC: case java.sql.Types.DECIMAL:
                    return BigDecimal.class.getName();
                case java.sql.Types.DATE:
                    return Date.class.getName();
                case java.sql.Types.TIME:
                    return Time.class.getName();
                case java.sql.Types.TIMESTAMP:
                    return Timestamp.class.getName();
                case java.sql.Types.BINARY: case java.sql.Types.VARBINARY: case java.sql.Types.LONGVARBINARY:
                case java.sql.Types.BLOB:
                    return byte[].class.getName();
                default:
                    return String.class.getName();
            }
        }

        @Override
        public <T> T unwrap(Class<T> iface) throws SQLException
        {
            if (iface.isInstance(this))
                return iface.cast(this);
            throw notSupported("unwrap");
        }

        @Override
        public boolean isWrapperFor(Class<?> iface)
        {
            return iface.isInstance(this);
        }
    }

    @Override
    public boolean next() throws SQLException
    {
        checkOpen();
        if (afterLast)
            return false;
        boolean more = next(row + 1);
        if (more)
            row++;
        else
            afterLast = true;
        return more;
    }

    @Override
    public void close() throws SQLException
    {
        if (!closed) {
            closed = true;
            if (statement instanceof Closeable)
                ((Closeable) statement).resultSetClosed(this);
        }
    }

    @Override
    public boolean wasNull() throws SQLException
    {
        return lastNull;
    }

    @Override
    public String getString(int columnIndex) throws SQLException
    {
        return value(columnIndex).getString(-1, exceptions());
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException
    {
        return value(columnIndex).getBoolean(exceptions());
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException
    {
        return value(columnIndex).getByte(exceptions());
    }

    @Override
    public short getShort(int columnIndex) throws SQLException
    {
        return value(columnIndex).getShort(exceptions());
    }

    @Override
    public int getInt(int columnIndex) throws SQLException
    {
        return value(columnIndex).getInt(exceptions());
    }

    @Override
    public long getLong(int columnIndex) throws SQLException
    {
        return value(columnIndex).getLong(exceptions());
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException
    {
        return value(columnIndex).getFloat(exceptions());
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException
    {
        return value(columnIndex).getDouble(exceptions());
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
    {
        BigDecimal d = value(columnIndex).getBigDecimal(exceptions());
        return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException
    {
        return value(columnIndex).getBytes(-1, exceptions());
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException
    {
        return value(columnIndex).getDate(null, exceptions());
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException
    {
        return value(columnIndex).getTime(null, exceptions());
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        return value(columnIndex).getTimestamp(null, exceptions());
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException
    {
        return value(columnIndex).openStream(-1, null, exceptions(), true);
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException
    {
        throw notSupported("getUnicodeStream");
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException
    {
        return value(columnIndex).getBinaryStream(-1, null, exceptions());
    }

    @Override
    public String getString(String columnLabel) throws SQLException
    {
        return getString(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException
    {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException
    {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public short getShort(String columnLabel) throws SQLException
    {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public int getInt(String columnLabel) throws SQLException
    {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(String columnLabel) throws SQLException
    {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException
    {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException
    {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
    {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException
    {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException
    {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException
    {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException
    {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException
    {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException
    {
        throw notSupported("getUnicodeStream");
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException
    {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        checkOpen();
        return warnings;
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        warnings = null;
    }

    @Override
    public String getCursorName() throws SQLException
    {
        throw notSupported("getCursorName");
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        checkOpen();
        return new MetaData();
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException
    {
        return value(columnIndex).getObject();
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException
    {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException
    {
        checkOpen();
        int index = columns == null ? 0 : columns.findColumn(columnLabel);
        if (index == 0)
            throw exceptions().createException(6006, new String[] { columnLabel }, "42S22", null);
        return index;
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        return value(columnIndex).getCharacterStream(-1, null, exceptions());
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException
    {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        return value(columnIndex).getBigDecimal(exceptions());
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException
    {
        return getBigDecimal(findColumn(columnLabel));
    }

    @Override
    public boolean isBeforeFirst() throws SQLException
    {
        checkOpen();
        return row == 0 && !afterLast;
    }

    @Override
    public boolean isAfterLast() throws SQLException
    {
        checkOpen();
        return afterLast && row > 0;
    }

    @Override
    public boolean isFirst() throws SQLException
    {
        checkOpen();
        return row == 1 && !afterLast;
    }

    @Override
    public boolean isLast() throws SQLException
    {
        throw notSupported("isLast");
    }

    @Override
    public void beforeFirst() throws SQLException
    {
        throw notSupported("beforeFirst");
    }

    @Override
    public void afterLast() throws SQLException
    {
        throw notSupported("afterLast");
    }

    @Override
    public boolean first() throws SQLException
    {
        throw notSupported("first");
    }

    @Override
    public boolean last() throws SQLException
    {
        throw notSupported("last");
    }

    @Override
    public int getRow() throws SQLException
    {
        checkOpen();
        return afterLast ? 0 : row;
    }

    @Override
    public boolean absolute(int row) throws SQLException
    {
        throw notSupported("absolute");
    }

    @Override
    public boolean relative(int rows) throws SQLException
    {
        throw notSupported("relative");
    }

    @Override
    public boolean previous() throws SQLException
    {
        throw notSupported("previous");
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException
    {
        checkOpen();
        if (direction != FETCH_FORWARD)
            throw notSupported("setFetchDirection");
    }

    @Override
    public int getFetchDirection() throws SQLException
    {
        return FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException
    {
        checkOpen();
        fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        return fetchSize;
    }

    @Override
    public int getType() throws SQLException
    {
        return TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() throws SQLException
    {
        return CONCUR_READ_ONLY;
    }

    @Override
    public boolean rowUpdated() throws SQLException
    {
        throw notSupported("rowUpdated");
    }

    @Override
    public boolean rowInserted() throws SQLException
    {
        throw notSupported("rowInserted");
    }

    @Override
    public boolean rowDeleted() throws SQLException
    {
        throw notSupported("rowDeleted");
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException
    {
        throw notSupported("updateNull");
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException
    {
        throw notSupported("updateBoolean");
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException
    {
        throw notSupported("updateByte");
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException
    {
        throw notSupported("updateShort");
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException
    {
        throw notSupported("updateInt");
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException
    {
        throw notSupported("updateLong");
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException
    {
        throw notSupported("updateFloat");
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException
    {
        throw notSupported("updateDouble");
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
    {
        throw notSupported("updateBigDecimal");
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException
    {
        throw notSupported("updateString");
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException
    {
        throw notSupported("updateBytes");
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException
    {
        throw notSupported("updateDate");
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException
    {
        throw notSupported("updateTime");
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
    {
        throw notSupported("updateTimestamp");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
    {
        throw notSupported("updateObject");
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException
    {
        throw notSupported("updateObject");
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException
    {
        throw notSupported("updateNull");
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException
    {
        throw notSupported("updateBoolean");
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException
    {
        throw notSupported("updateByte");
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException
    {
        throw notSupported("updateShort");
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException
    {
        throw notSupported("updateInt");
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException
    {
        throw notSupported("updateLong");
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException
    {
        throw notSupported("updateFloat");
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException
    {
        throw notSupported("updateDouble");
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException
    {
        throw notSupported("updateBigDecimal");
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException
    {
        throw notSupported("updateString");
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException
    {
        throw notSupported("updateBytes");
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException
    {
        throw notSupported("updateDate");
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException
    {
        throw notSupported("updateTime");
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException
    {
        throw notSupported("updateTimestamp");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
    {
        throw notSupported("updateObject");
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException
    {
        throw notSupported("updateObject");
    }

    @Override
    public void insertRow() throws SQLException
    {
        throw notSupported("insertRow");
    }

    @Override
    public void updateRow() throws SQLException
    {
        throw notSupported("updateRow");
    }

    @Override
    public void deleteRow() throws SQLException
    {
        throw notSupported("deleteRow");
    }

    @Override
    public void refreshRow() throws SQLException
    {
        throw notSupported("refreshRow");
    }

    @Override
    public void cancelRowUpdates() throws SQLException
    {
        throw notSupported("cancelRowUpdates");
    }

    @Override
    public void moveToInsertRow() throws SQLException
    {
        throw notSupported("moveToInsertRow");
    }

    @Override
    public void moveToCurrentRow() throws SQLException
    {
        throw notSupported("moveToCurrentRow");
    }

    @Override
    public Statement getStatement() throws SQLException
    {
        return statement;
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
    {
        return getObject(columnIndex);
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException
    {
        throw notSupported("getRef");
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException
    {
        throw notSupported("getBlob");
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException
    {
        throw notSupported("getClob");
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException
    {
        throw notSupported("getArray");
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
    {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException
    {
        throw notSupported("getRef");
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException
    {
        throw notSupported("getBlob");
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException
    {
        throw notSupported("getClob");
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException
    {
        throw notSupported("getArray");
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException
    {
        return value(columnIndex).getDate(cal, exceptions());
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException
    {
        return getDate(findColumn(columnLabel), cal);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException
    {
        return value(columnIndex).getTime(cal, exceptions());
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException
    {
        return getTime(findColumn(columnLabel), cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
    {
        return value(columnIndex).getTimestamp(cal, exceptions());
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
    {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException
    {
        throw notSupported("getURL");
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException
    {
        throw notSupported("getURL");
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException
    {
        throw notSupported("updateRef");
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException
    {
        throw notSupported("updateRef");
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException
    {
        throw notSupported("updateArray");
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException
    {
        throw notSupported("updateArray");
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException
    {
        throw notSupported("getRowId");
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException
    {
        throw notSupported("getRowId");
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException
    {
        throw notSupported("updateRowId");
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException
    {
        throw notSupported("updateRowId");
    }

    @Override
    public int getHoldability() throws SQLException
    {
        return HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return closed;
    }

    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException
    {
        throw notSupported("updateNString");
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException
    {
        throw notSupported("updateNString");
    }

    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException
    {
        throw notSupported("getNClob");
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException
    {
        throw notSupported("getNClob");
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException
    {
        throw notSupported("getSQLXML");
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException
    {
        throw notSupported("getSQLXML");
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
    {
        throw notSupported("updateSQLXML");
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
    {
        throw notSupported("updateSQLXML");
    }

    @Override
    public String getNString(int columnIndex) throws SQLException
    {
        return getString(columnIndex);
    }

    @Override
    public String getNString(String columnLabel) throws SQLException
    {
        return getString(columnLabel);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException
    {
        return getCharacterStream(columnIndex);
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException
    {
        return getCharacterStream(columnLabel);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        throw notSupported("updateNCharacterStream");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        throw notSupported("updateNCharacterStream");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        throw notSupported("updateNCharacterStream");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        throw notSupported("updateNCharacterStream");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        return convert(value(columnIndex), type);
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
    {
        return getObject(findColumn(columnLabel), type);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw notSupported("unwrap");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface)
    {
        return iface.isInstance(this);
    }
}
