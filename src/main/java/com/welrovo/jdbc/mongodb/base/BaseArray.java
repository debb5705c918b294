/*
 * Implements java.sql.Array over one of two sources: a BaseData[] given with its statement, or a
 * ResultRows whose values are read instead whenever backingData is non-null. getArray() converts
 * each non-null element through BaseData.getObject into a Java array whose component class
 * createElementArray picks from baseType. The ranged forms take a 1-based index, which subArray
 * checks, and a count, which subArray clamps. getResultSet wraps the raw elements in a one-column
 * ObjectArrayResultSet described by typeInfo. free() drops every reference and sets freed, after
 * which each java.sql.Array getter throws instead of reading.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

public class BaseArray
        implements java.sql.Array {
    static final String revision = "$Revision$";

    /**
     * Elements of the statement-built form; they are read only while backingData is null.
     */
    private BaseData[] elements;
    /**
     * When non-null, getArray, subArray and getResultSet read getValues() from here instead of
     * elements.
     */
    ResultRows backingData;
    /**
     * Passed unchanged as the second argument to ObjectArrayResultSet and as the first argument to
     * BaseData.createArray; its meaning depends on which constructor set it.
     */
    private int elementFlags;
    private int baseType;
    /**
     * Set by setTypeInfo, or created from baseType on the first toResultSet call; getBaseTypeName
     * returns an empty string while it is null.
     */
    private ColumnInfo typeInfo;
    private BaseStatement statement;
    private BaseConnection connection;
    /**
     * free() keeps this field, so the freed checks can still build their exception after the other
     * references are gone.
     */
    private BaseExceptions exceptions;
    private boolean freed;

    /**
     * statement must be non-null because its connection and exceptions are read here. It is also
     * kept so toResultSet can build the result set through the driver factory.
     */
    public BaseArray(BaseData[] elements, BaseStatement statement, int baseType, int elementFlags) {
        this.elements = elements;

        this.statement = statement;
        this.connection = statement.connection;
        this.baseType = baseType;
        this.elementFlags = elementFlags;
        this.exceptions = this.statement.exceptions;

        this.freed = false;
    }

    public BaseArray(BaseConnection connection, ResultRows rows) {
        this.backingData = rows;

        this.connection = connection;
        this.statement = null;
        // In this form the element type is not known, so each element is read as its own object;
        // elementFlags holds the column count of the rows.
        this.baseType = Types.JAVA_OBJECT;
        this.elementFlags = this.backingData.getColumnCount();
        this.exceptions = this.connection.exceptions;

        this.freed = false;
    }

    public void setTypeInfo(ColumnInfo info) {
        this.typeInfo = info;
    }

    /**
     * Returns a new array on each call, typed by createElementArray and holding the converted
     * values in element order.
     */
    @Override
    public Object getArray() throws SQLException {
        if (this.freed) {
            throw this.exceptions.getException(6149);
        }
        Object[] result = null;

        // Computed once from baseType and then used for the conversion of every element.
        int targetType = BaseData.toTargetType(this.baseType);

        if (this.backingData == null) {
            result = createElementArray(this.baseType, this.elements.length);

            for (int i = 0; i < this.elements.length; i++) {
                BaseData element = this.elements[i];
                Object value = null;
                // Null elements stay null in the result instead of being converted.
                if (!element.isNull()) {
                    value = element.getObject(targetType,
                            Integer.MAX_VALUE, -9999,
                            this.connection, this.exceptions);
                }
                result[i] = value;
            }
        } else {
            // Each row value must be a BaseData, or the cast below throws ClassCastException.
            Object[] backingValues = this.backingData.getValues();

            result = createElementArray(this.baseType, backingValues.length);

            for (int i = 0; i < backingValues.length; i++) {
                BaseData element = (BaseData) backingValues[i];
                Object value = null;
                if (!element.isNull()) {
                    value = element.getObject(targetType,
                            Integer.MAX_VALUE, -9999,
                            this.connection, this.exceptions);
                }
                result[i] = value;
            }
        }

        return result;
    }

    public ResultRows getBackingData() {
        return this.backingData;
    }

    /**
     * Checks a 1-based index and a positive count, clamps count to the elements that are left, and
     * returns the raw entries without converting them.
     */
    private Object[] subArray(long index, int count) throws SQLException {
        // An array over rows takes its elements from the rows, as getArray() does.
        Object[] elements = (this.backingData == null) ? this.elements : this.backingData.getValues();
        // JDBC arrays are 1-based, so index 1 addresses elements[0].
        index -= 1L;
        if ((index < 0L) || (index >= elements.length)) {
            String[] messageArgs = {"index"};
            throw this.exceptions.getExceptionWithArgs(6125, messageArgs);
        }

        if (count <= 0) {
            String[] messageArgs = {"count"};
            throw this.exceptions.getExceptionWithArgs(6125, messageArgs);
        }

        // A request for the whole array returns the internal array itself, not a copy; getArray
        // reads the values into a new array.
        if ((index == 0L) && (count == elements.length)) {
            return elements;
        }

        // With 5 elements, index 4 and count 10, the index is 3 after the shift, so count becomes
        // 5 - 3 = 2 and elements[3] and elements[4] are returned.
        if (count > elements.length - index) {
            count = (int) (elements.length - index);
        }

        // The copy is made by BaseData.createArray, which gets elementFlags as its first argument.
        Object[] result = BaseData.createArray(this.elementFlags, count);

        for (int i = 0; i < count; i++) {
            result[i] = elements[((int) index + i)];
        }

        return result;
    }

    @Override
    public Object getArray(long index, int count)
            throws SQLException {
        if (this.freed) {
            throw this.exceptions.getException(6149);
        }
        // The values getArray() reads, from index on, in a new array of the same class.
        Object[] part = subArray(index, count);
        // Only the length of subArray's result is used here. subArray has already checked index
        // and clamped count, so the copy below stays in bounds: with 5 elements, index 4 and count
        // 10, the converted values at 3 and 4 are copied.
        Object[] result = createElementArray(this.baseType, part.length);
        // Each call converts the whole array through getArray() and then copies out the requested
        // slice.
        System.arraycopy((Object[]) getArray(), (int) index - 1, result, 0, part.length);
        return result;
    }

    @Override
    public Object getArray(Map map) throws SQLException {
        if (this.freed) {
            throw this.exceptions.getException(6149);
        }

        // The type map is ignored.
        return getArray();
    }

    @Override
    public Object getArray(long index, int count, Map map)
            throws SQLException {
        if (this.freed) {
            throw this.exceptions.getException(6149);
        }
        // The type map is ignored, and the call behaves exactly like getArray(index, count).
        return getArray(index, count);
    }

    @Override
    public int getBaseType() throws SQLException {
        if (this.freed) {
            throw this.exceptions.getException(6149);
        }
        return this.baseType;
    }

    @Override
    public String getBaseTypeName() throws SQLException {
        if (this.freed) {
            throw this.exceptions.getException(6149);
        }
        if (this.typeInfo == null) {
            return "";
        }

        return this.typeInfo.getTypeName();
    }

    /**
     * Builds a one-column result set over rows, which hold raw elements because the getResultSet
     * methods pass them without getObject conversion.
     */
    private ResultSet toResultSet(Object[] rows) throws SQLException {
        ResultSet result = null;

        ObjectArrayResultSet backingData = new ObjectArrayResultSet(rows, this.elementFlags, this.connection.settings);

        ColumnList columns = new ColumnList();
        // The new info is stored in the field, so later calls, getBaseTypeName among them, reuse
        // it.
        if (this.typeInfo == null) {
            this.typeInfo = new ColumnInfo(this.baseType);

            if (this.typeInfo.sqlType == -8)
                this.typeInfo.sqlType = Types.NCHAR;
            else if (this.typeInfo.sqlType == -10) {
                this.typeInfo.sqlType = Types.NCLOB;
            }
        }

        columns.addColumn(this.typeInfo);

        // An array built from connection rows has no statement, so its result set is initialised
        // from the connection; otherwise the driver factory builds the result set for the
        // statement.
        if (this.statement == null) {
            result = new BaseResultSet();

            if (result != null) {
                ((BaseResultSet) result).initFromConnection(this.connection, columns, backingData);
            }
        } else {
            result = BaseDriverFactory.classCreator.createResultSet(this.statement, columns, backingData);
        }

        return result;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        if (this.freed) {
            throw this.exceptions.getException(6149);
        }
        // The elements go in raw; unlike getArray(), no getObject conversion happens here.
        if (this.backingData == null) {
            return toResultSet(this.elements);
        }

        return toResultSet(this.backingData.getValues());
    }

    @Override
    public ResultSet getResultSet(Map map) throws SQLException {
        if (this.freed) {
            throw this.exceptions.getException(6149);
        }

        // Ignores the map.
        return getResultSet();
    }

    @Override
    public ResultSet getResultSet(long index, int count)
            throws SQLException {
        if (this.freed) {
            throw this.exceptions.getException(6149);
        }

        return toResultSet(subArray(index, count));
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map map)
            throws SQLException {
        if (this.freed) {
            throw this.exceptions.getException(6149);
        }

        // The type map is ignored.
        return toResultSet(subArray(index, count));
    }

    /**
     * Picks the component class of the array that getArray fills. INTEGER, TINYINT and SMALLINT
     * all give Integer[], the binary types give byte[][], and any code not listed, including
     * JAVA_OBJECT from the rows constructor, gives Object[].
     */
    Object[] createElementArray(int type, int length) {
        Object[] elements = null;
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                elements = new Boolean[length];
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                elements = new Integer[length];
                break;
            case Types.BIGINT:
                elements = new Long[length];
                break;
            case Types.REAL:
                elements = new Float[length];
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                elements = new Double[length];
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                elements = new java.math.BigDecimal[length];
                break;
            case Types.LONGNVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case -8:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                elements = new String[length];
                break;
            case -10:
            case Types.CLOB:
            case Types.NCLOB:
                elements = new java.sql.Clob[length];
                break;
            case Types.DATE:
                elements = new java.sql.Date[length];
                break;
            case Types.TIME:
                elements = new java.sql.Time[length];
                break;
            case Types.TIMESTAMP:
                elements = new java.sql.Timestamp[length];
                break;
            case Types.BLOB:
                elements = new java.sql.Blob[length];
                break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case 998:
            case 999:
                elements = new byte[length][];
                break;
            case Types.SQLXML:
                elements = new java.io.Reader[length];
                break;
            case Types.ARRAY:
                elements = new BaseArray[length];
                break;
            case Types.STRUCT:
                elements = new BaseStruct[length];
                break;
            default:
                elements = new Object[length];
        }
        return elements;
    }

    /**
     * free() may run more than once, because a second call finds both sources already null.
     */
    @Override
    public void free() throws SQLException {
        if (this.elements != null) {
            // Clearing each slot also empties the array for anything else that holds the reference
            // passed to the constructor.
            for (int i = 0; i < this.elements.length; i++) {
                this.elements[i] = null;
            }
        }
        this.elements = null;

        if (this.backingData != null) {
            this.backingData.free();
        }
        this.backingData = null;

        this.typeInfo = null;
        this.statement = null;
        this.connection = null;

        this.freed = true;
    }
}
