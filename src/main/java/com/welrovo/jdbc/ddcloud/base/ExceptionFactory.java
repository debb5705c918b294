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
            return java.sql.JDBCType.valueOf(column(i).sqlType).getName();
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
    public String getString(int p0) throws SQLException
    {
        return value(p0).getString(-1, exceptions());
    }

    @Override
    public boolean getBoolean(int p0) throws SQLException
    {
        return value(p0).getBoolean(exceptions());
    }

    @Override
    public byte getByte(int p0) throws SQLException
    {
        return value(p0).getByte(exceptions());
    }

    @Override
    public short getShort(int p0) throws SQLException
    {
        return value(p0).getShort(exceptions());
    }

    @Override
    public int getInt(int p0) throws SQLException
    {
        return value(p0).getInt(exceptions());
    }

    @Override
    public long getLong(int p0) throws SQLException
    {
        return value(p0).getLong(exceptions());
    }

    @Override
    public float getFloat(int p0) throws SQLException
    {
        return value(p0).getFloat(exceptions());
    }

    @Override
    public double getDouble(int p0) throws SQLException
    {
        return value(p0).getDouble(exceptions());
    }

    @Override
    public BigDecimal getBigDecimal(int p0, int p1) throws SQLException
    {
        BigDecimal d = value(p0).getBigDecimal(exceptions());
        return d == null ? null : d.setScale(p1, java.math.RoundingMode.HALF_UP);
    }

    @Override
    public byte[] getBytes(int p0) throws SQLException
    {
        return value(p0).getBytes(-1, exceptions());
    }

    @Override
    public Date getDate(int p0) throws SQLException
    {
        return value(p0).getDate(null, exceptions());
    }

    @Override
    public Time getTime(int p0) throws SQLException
    {
        return value(p0).getTime(null, exceptions());
    }

    @Override
    public Timestamp getTimestamp(int p0) throws SQLException
    {
        return value(p0).getTimestamp(null, exceptions());
    }

    @Override
    public InputStream getAsciiStream(int p0) throws SQLException
    {
        return value(p0).openStream(-1, null, exceptions(), true);
    }

    @Override
    public InputStream getUnicodeStream(int p0) throws SQLException
    {
        throw notSupported("getUnicodeStream");
    }

    @Override
    public InputStream getBinaryStream(int p0) throws SQLException
    {
        return value(p0).getBinaryStream(-1, null, exceptions());
    }

    @Override
    public String getString(String p0) throws SQLException
    {
        return getString(findColumn(p0));
    }

    @Override
    public boolean getBoolean(String p0) throws SQLException
    {
        return getBoolean(findColumn(p0));
    }

    @Override
    public byte getByte(String p0) throws SQLException
    {
        return getByte(findColumn(p0));
    }

    @Override
    public short getShort(String p0) throws SQLException
    {
        return getShort(findColumn(p0));
    }

    @Override
    public int getInt(String p0) throws SQLException
    {
        return getInt(findColumn(p0));
    }

    @Override
    public long getLong(String p0) throws SQLException
    {
        return getLong(findColumn(p0));
    }

    @Override
    public float getFloat(String p0) throws SQLException
    {
        return getFloat(findColumn(p0));
    }

    @Override
    public double getDouble(String p0) throws SQLException
    {
        return getDouble(findColumn(p0));
    }

    @Override
    public BigDecimal getBigDecimal(String p0, int p1) throws SQLException
    {
        return getBigDecimal(findColumn(p0), p1);
    }

    @Override
    public byte[] getBytes(String p0) throws SQLException
    {
        return getBytes(findColumn(p0));
    }

    @Override
    public Date getDate(String p0) throws SQLException
    {
        return getDate(findColumn(p0));
    }

    @Override
    public Time getTime(String p0) throws SQLException
    {
        return getTime(findColumn(p0));
    }

    @Override
    public Timestamp getTimestamp(String p0) throws SQLException
    {
        return getTimestamp(findColumn(p0));
    }

    @Override
    public InputStream getAsciiStream(String p0) throws SQLException
    {
        return getAsciiStream(findColumn(p0));
    }

    @Override
    public InputStream getUnicodeStream(String p0) throws SQLException
    {
        throw notSupported("getUnicodeStream");
    }

    @Override
    public InputStream getBinaryStream(String p0) throws SQLException
    {
        return getBinaryStream(findColumn(p0));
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
    public Object getObject(int p0) throws SQLException
    {
        return value(p0).getObject();
    }

    @Override
    public Object getObject(String p0) throws SQLException
    {
        return getObject(findColumn(p0));
    }

    @Override
    public int findColumn(String p0) throws SQLException
    {
        checkOpen();
        int index = columns == null ? 0 : columns.findColumn(p0);
        if (index == 0)
            throw exceptions().createException(6006, new String[] { p0 }, "42S22", null);
        return index;
    }

    @Override
    public Reader getCharacterStream(int p0) throws SQLException
    {
        return value(p0).getCharacterStream(-1, null, exceptions());
    }

    @Override
    public Reader getCharacterStream(String p0) throws SQLException
    {
        return getCharacterStream(findColumn(p0));
    }

    @Override
    public BigDecimal getBigDecimal(int p0) throws SQLException
    {
        return value(p0).getBigDecimal(exceptions());
    }

    @Override
    public BigDecimal getBigDecimal(String p0) throws SQLException
    {
        return getBigDecimal(findColumn(p0));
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
    public boolean absolute(int p0) throws SQLException
    {
        throw notSupported("absolute");
    }

    @Override
    public boolean relative(int p0) throws SQLException
    {
        throw notSupported("relative");
    }

    @Override
    public boolean previous() throws SQLException
    {
        throw notSupported("previous");
    }

    @Override
    public void setFetchDirection(int p0) throws SQLException
    {
        checkOpen();
        if (p0 != FETCH_FORWARD)
            throw notSupported("setFetchDirection");
    }

    @Override
    public int getFetchDirection() throws SQLException
    {
        return FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int p0) throws SQLException
    {
        checkOpen();
        fetchSize = p0;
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
    public void updateNull(int p0) throws SQLException
    {
        throw notSupported("updateNull");
    }

    @Override
    public void updateBoolean(int p0, boolean p1) throws SQLException
    {
        throw notSupported("updateBoolean");
    }

    @Override
    public void updateByte(int p0, byte p1) throws SQLException
    {
        throw notSupported("updateByte");
    }

    @Override
    public void updateShort(int p0, short p1) throws SQLException
    {
        throw notSupported("updateShort");
    }

    @Override
    public void updateInt(int p0, int p1) throws SQLException
    {
        throw notSupported("updateInt");
    }

    @Override
    public void updateLong(int p0, long p1) throws SQLException
    {
        throw notSupported("updateLong");
    }

    @Override
    public void updateFloat(int p0, float p1) throws SQLException
    {
        throw notSupported("updateFloat");
    }

    @Override
    public void updateDouble(int p0, double p1) throws SQLException
    {
        throw notSupported("updateDouble");
    }

    @Override
    public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException
    {
        throw notSupported("updateBigDecimal");
    }

    @Override
    public void updateString(int p0, String p1) throws SQLException
    {
        throw notSupported("updateString");
    }

    @Override
    public void updateBytes(int p0, byte[] p1) throws SQLException
    {
        throw notSupported("updateBytes");
    }

    @Override
    public void updateDate(int p0, Date p1) throws SQLException
    {
        throw notSupported("updateDate");
    }

    @Override
    public void updateTime(int p0, Time p1) throws SQLException
    {
        throw notSupported("updateTime");
    }

    @Override
    public void updateTimestamp(int p0, Timestamp p1) throws SQLException
    {
        throw notSupported("updateTimestamp");
    }

    @Override
    public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateObject(int p0, Object p1, int p2) throws SQLException
    {
        throw notSupported("updateObject");
    }

    @Override
    public void updateObject(int p0, Object p1) throws SQLException
    {
        throw notSupported("updateObject");
    }

    @Override
    public void updateNull(String p0) throws SQLException
    {
        throw notSupported("updateNull");
    }

    @Override
    public void updateBoolean(String p0, boolean p1) throws SQLException
    {
        throw notSupported("updateBoolean");
    }

    @Override
    public void updateByte(String p0, byte p1) throws SQLException
    {
        throw notSupported("updateByte");
    }

    @Override
    public void updateShort(String p0, short p1) throws SQLException
    {
        throw notSupported("updateShort");
    }

    @Override
    public void updateInt(String p0, int p1) throws SQLException
    {
        throw notSupported("updateInt");
    }

    @Override
    public void updateLong(String p0, long p1) throws SQLException
    {
        throw notSupported("updateLong");
    }

    @Override
    public void updateFloat(String p0, float p1) throws SQLException
    {
        throw notSupported("updateFloat");
    }

    @Override
    public void updateDouble(String p0, double p1) throws SQLException
    {
        throw notSupported("updateDouble");
    }

    @Override
    public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException
    {
        throw notSupported("updateBigDecimal");
    }

    @Override
    public void updateString(String p0, String p1) throws SQLException
    {
        throw notSupported("updateString");
    }

    @Override
    public void updateBytes(String p0, byte[] p1) throws SQLException
    {
        throw notSupported("updateBytes");
    }

    @Override
    public void updateDate(String p0, Date p1) throws SQLException
    {
        throw notSupported("updateDate");
    }

    @Override
    public void updateTime(String p0, Time p1) throws SQLException
    {
        throw notSupported("updateTime");
    }

    @Override
    public void updateTimestamp(String p0, Timestamp p1) throws SQLException
    {
        throw notSupported("updateTimestamp");
    }

    @Override
    public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateObject(String p0, Object p1, int p2) throws SQLException
    {
        throw notSupported("updateObject");
    }

    @Override
    public void updateObject(String p0, Object p1) throws SQLException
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
    public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException
    {
        return getObject(p0);
    }

    @Override
    public Ref getRef(int p0) throws SQLException
    {
        throw notSupported("getRef");
    }

    @Override
    public Blob getBlob(int p0) throws SQLException
    {
        throw notSupported("getBlob");
    }

    @Override
    public Clob getClob(int p0) throws SQLException
    {
        throw notSupported("getClob");
    }

    @Override
    public Array getArray(int p0) throws SQLException
    {
        throw notSupported("getArray");
    }

    @Override
    public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException
    {
        return getObject(findColumn(p0));
    }

    @Override
    public Ref getRef(String p0) throws SQLException
    {
        throw notSupported("getRef");
    }

    @Override
    public Blob getBlob(String p0) throws SQLException
    {
        throw notSupported("getBlob");
    }

    @Override
    public Clob getClob(String p0) throws SQLException
    {
        throw notSupported("getClob");
    }

    @Override
    public Array getArray(String p0) throws SQLException
    {
        throw notSupported("getArray");
    }

    @Override
    public Date getDate(int p0, Calendar p1) throws SQLException
    {
        return value(p0).getDate(p1, exceptions());
    }

    @Override
    public Date getDate(String p0, Calendar p1) throws SQLException
    {
        return getDate(findColumn(p0), p1);
    }

    @Override
    public Time getTime(int p0, Calendar p1) throws SQLException
    {
        return value(p0).getTime(p1, exceptions());
    }

    @Override
    public Time getTime(String p0, Calendar p1) throws SQLException
    {
        return getTime(findColumn(p0), p1);
    }

    @Override
    public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException
    {
        return value(p0).getTimestamp(p1, exceptions());
    }

    @Override
    public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException
    {
        return getTimestamp(findColumn(p0), p1);
    }

    @Override
    public URL getURL(int p0) throws SQLException
    {
        throw notSupported("getURL");
    }

    @Override
    public URL getURL(String p0) throws SQLException
    {
        throw notSupported("getURL");
    }

    @Override
    public void updateRef(int p0, Ref p1) throws SQLException
    {
        throw notSupported("updateRef");
    }

    @Override
    public void updateRef(String p0, Ref p1) throws SQLException
    {
        throw notSupported("updateRef");
    }

    @Override
    public void updateBlob(int p0, Blob p1) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateBlob(String p0, Blob p1) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateClob(int p0, Clob p1) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateClob(String p0, Clob p1) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateArray(int p0, Array p1) throws SQLException
    {
        throw notSupported("updateArray");
    }

    @Override
    public void updateArray(String p0, Array p1) throws SQLException
    {
        throw notSupported("updateArray");
    }

    @Override
    public RowId getRowId(int p0) throws SQLException
    {
        throw notSupported("getRowId");
    }

    @Override
    public RowId getRowId(String p0) throws SQLException
    {
        throw notSupported("getRowId");
    }

    @Override
    public void updateRowId(int p0, RowId p1) throws SQLException
    {
        throw notSupported("updateRowId");
    }

    @Override
    public void updateRowId(String p0, RowId p1) throws SQLException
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
    public void updateNString(int p0, String p1) throws SQLException
    {
        throw notSupported("updateNString");
    }

    @Override
    public void updateNString(String p0, String p1) throws SQLException
    {
        throw notSupported("updateNString");
    }

    @Override
    public void updateNClob(int p0, NClob p1) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public void updateNClob(String p0, NClob p1) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public NClob getNClob(int p0) throws SQLException
    {
        throw notSupported("getNClob");
    }

    @Override
    public NClob getNClob(String p0) throws SQLException
    {
        throw notSupported("getNClob");
    }

    @Override
    public SQLXML getSQLXML(int p0) throws SQLException
    {
        throw notSupported("getSQLXML");
    }

    @Override
    public SQLXML getSQLXML(String p0) throws SQLException
    {
        throw notSupported("getSQLXML");
    }

    @Override
    public void updateSQLXML(int p0, SQLXML p1) throws SQLException
    {
        throw notSupported("updateSQLXML");
    }

    @Override
    public void updateSQLXML(String p0, SQLXML p1) throws SQLException
    {
        throw notSupported("updateSQLXML");
    }

    @Override
    public String getNString(int p0) throws SQLException
    {
        return getString(p0);
    }

    @Override
    public String getNString(String p0) throws SQLException
    {
        return getString(p0);
    }

    @Override
    public Reader getNCharacterStream(int p0) throws SQLException
    {
        return getCharacterStream(p0);
    }

    @Override
    public Reader getNCharacterStream(String p0) throws SQLException
    {
        return getCharacterStream(p0);
    }

    @Override
    public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException
    {
        throw notSupported("updateNCharacterStream");
    }

    @Override
    public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException
    {
        throw notSupported("updateNCharacterStream");
    }

    @Override
    public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateBlob(int p0, InputStream p1, long p2) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateBlob(String p0, InputStream p1, long p2) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateClob(int p0, Reader p1, long p2) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateClob(String p0, Reader p1, long p2) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateNClob(int p0, Reader p1, long p2) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public void updateNClob(String p0, Reader p1, long p2) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public void updateNCharacterStream(int p0, Reader p1) throws SQLException
    {
        throw notSupported("updateNCharacterStream");
    }

    @Override
    public void updateNCharacterStream(String p0, Reader p1) throws SQLException
    {
        throw notSupported("updateNCharacterStream");
    }

    @Override
    public void updateAsciiStream(int p0, InputStream p1) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(int p0, InputStream p1) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(int p0, Reader p1) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateAsciiStream(String p0, InputStream p1) throws SQLException
    {
        throw notSupported("updateAsciiStream");
    }

    @Override
    public void updateBinaryStream(String p0, InputStream p1) throws SQLException
    {
        throw notSupported("updateBinaryStream");
    }

    @Override
    public void updateCharacterStream(String p0, Reader p1) throws SQLException
    {
        throw notSupported("updateCharacterStream");
    }

    @Override
    public void updateBlob(int p0, InputStream p1) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateBlob(String p0, InputStream p1) throws SQLException
    {
        throw notSupported("updateBlob");
    }

    @Override
    public void updateClob(int p0, Reader p1) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateClob(String p0, Reader p1) throws SQLException
    {
        throw notSupported("updateClob");
    }

    @Override
    public void updateNClob(int p0, Reader p1) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public void updateNClob(String p0, Reader p1) throws SQLException
    {
        throw notSupported("updateNClob");
    }

    @Override
    public <T> T getObject(int p0, Class<T> p1) throws SQLException
    {
        return convert(value(p0), p1);
    }

    @Override
    public <T> T getObject(String p0, Class<T> p1) throws SQLException
    {
        return getObject(findColumn(p0), p1);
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
