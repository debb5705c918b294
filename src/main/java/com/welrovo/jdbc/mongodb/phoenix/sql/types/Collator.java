package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

import org.hsqldb.DatabaseManager;
import org.hsqldb.HsqlException;
import org.hsqldb.SessionInterface;
import org.hsqldb.persist.HsqlProperties;
import org.hsqldb.types.BinaryData;
import org.hsqldb.types.TimeData;
import org.hsqldb.types.TimestampData;
import org.hsqldb.types.Type;

/**
 * An SQL data type of a column, parameter or value: the engine's type, with the driver's native
 * type id and, for character types, the collation strings are ordered by.
 */
public class Collator implements com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec {

    /** the type every value can be assigned to; marks columns that take no conversion */
    public static final Collator allTypes = new Collator(Type.SQL_ALL_TYPES);
    public static final Collator DEFAULT = new Collator(Type.SQL_VARCHAR_DEFAULT);
    public static final Collator SQL_VARCHAR = new Collator(Type.SQL_VARCHAR);
    public static final Collator INTEGER = new Collator(Type.SQL_INTEGER);
    public static final Collator SQL_DOUBLE = new Collator(Type.SQL_DOUBLE);
    /** the engine keeps FLOAT as DOUBLE */
    public static final Collator SQL_FLOAT = SQL_DOUBLE;
    public static final DateTimeTypeInfo dateTimeInfo = new DateTimeTypeInfo(Type.SQL_TIMESTAMP.typeCode,
            java.sql.Types.TIMESTAMP, Type.SQL_TIMESTAMP.scale, 0);

    /** the engine's type this one stands for */
    protected Type engineType;
    public int sqlType;
    /** the same engine type code as sqlType */
    public int typeCode;
    public long precision;
    public int scale;
    /** the length and scale a copy of this type takes when none is given */
    public long defaultLength;
    public int defaultScale;
    protected int nativeTypeId;
    protected Collation collation;

    public Collator(Type engineType) {
        this(engineType, 0);
    }

    public Collator(Type engineType, int nativeTypeId) {
        setEngineType(engineType);
        this.nativeTypeId = nativeTypeId;
    }

    /**
     * This is final because the constructor calls it. An override would run before a subclass's
     * fields are set.
     */
    protected final void setEngineType(Type engineType) {
        this.engineType = engineType;
        this.sqlType = engineType.typeCode;
        // Both fields are set from the same code. isSearchable and getSubfamily read typeCode.
        this.typeCode = engineType.typeCode;
        this.precision = engineType.precision;
        this.scale = engineType.scale;
        this.defaultLength = engineType.precision;
        this.defaultScale = engineType.scale;
    }

    /**
     * The type of an engine type code with the given precision and scale.
     */
    public static Collator of(int sqlType, long precision, int scale) {
        // No charset or collation is passed, so the engine takes its defaults.
        return new Collator(Type.getType(sqlType, null, null, precision, scale));
    }

    /**
     * The type of an engine type code with its default size.
     */
    public static Collator ofType(int sqlType) {
        return new Collator(Type.getDefaultTypeWithSize(sqlType));
    }

    /**
     * The type of a java.sql.Types code with its default size.
     */
    public static Collator forSqlType(int jdbcType) {
        // The JDBC code is mapped to the engine's code before the default size is looked up.
        return new Collator(Type.getDefaultTypeWithSize(Type.getHSQLDBTypeCode(jdbcType)));
    }

    public static Collator getDefault() {
        return DEFAULT;
    }

    /**
     * The engine type code of an SQL type name, or Integer.MIN_VALUE when the name is unknown.
     */
    public static int getSqlTypeCode(String typeName) {
        return Type.getTypeNr(typeName);
    }

    public static int toJdbcType(int sqlType) {
        return Type.getJDBCTypeCode(sqlType);
    }

    public Type getEngineType() {
        return engineType;
    }

    public int getTypeCode() {
        return typeCode;
    }

    @Override
    public int getNativeTypeId() {
        return nativeTypeId;
    }

    public int getJdbcType() {
        return engineType.getJDBCTypeCode();
    }

    public String getTypeName() {
        return engineType.getNameString();
    }

    public String getClassName() {
        return engineType.getJDBCClassName();
    }

    @Override
    public int getJDBCPrecision() {
        return engineType.getJDBCPrecision();
    }

    @Override
    public int getJDBCScale() {
        return engineType.getJDBCScale();
    }

    @Override
    public int getDisplaySize() {
        return engineType.displaySize();
    }

    @Override
    public boolean isSigned() {
        return engineType.isNumberType();
    }

    public boolean isBinary() {
        return engineType.isBinaryType();
    }

    public boolean isCharacter() {
        return engineType.isCharacterType();
    }

    public boolean isNumber() {
        return engineType.isNumberType();
    }

    public boolean isDateTime() {
        return engineType.isDateTimeType();
    }

    public boolean isBoolean() {
        return engineType.isBooleanType();
    }

    public boolean isInterval() {
        return engineType.isIntervalType();
    }

    /** the collation a copy of this character type takes when none is given */
    public SqlCollation defaultCollation() {
        return getCollation();
    }

    public boolean isTemporal() {
        return engineType.isDateTimeType();
    }

    public boolean isOther() {
        return engineType.isObjectType();
    }

    /** a type describes values that may be changed; a column may still be read only */
    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public boolean isDefinitelyWritable() {
        // The type is writable but not definitely so: a write to a column may still fail.
        return false;
    }

    /** values of a type may be null; a column may still refuse them */
    @Override
    public boolean isNullableColumn() {
        return true;
    }

    /** character types */
    @Override
    public boolean isTextType() {
        return engineType.isCharacterType();
    }

    /** binary and bit types */
    @Override
    public boolean isBinaryType() {
        return engineType.isBinaryType();
    }

    @Override
    public boolean isNumericType() {
        return engineType.isNumberType();
    }

    @Override
    public int getPrecisionRadix() {
        return engineType.getPrecisionRadix();
    }

    @Override
    public boolean isArrayType() {
        return engineType.isArrayType();
    }

    /** auto increment belongs to a column, not to its type */
    @Override
    public boolean isAutoIncrement() {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return org.hsqldb.types.Types.isSearchable(typeCode);
    }

    /** the engine has no money type */
    @Override
    public boolean isCurrency() {
        return false;
    }

    /** the engine's numbers are all signed */
    @Override
    public boolean isUnsigned() {
        return false;
    }

    /** exact numbers, whose precision and scale are fixed */
    @Override
    public boolean isFixedPrecision() {
        return engineType.isExactNumberType();
    }

    /** large objects, read in parts */
    @Override
    public boolean isLongType() {
        return engineType.isLobType();
    }

    /** the SQL type code within the type's family, e.g. CHAR or VARCHAR of a character type */
    public int getSubfamily() {
        return typeCode;
    }

    /** whether values of the type are large objects, read through locators */
    public boolean isSpecialType() {
        return engineType.isLobType();
    }

    public boolean acceptsScale() {
        return engineType.acceptsScale();
    }

    /** the smallest scale the type takes, or null when it takes none */
    public Integer getMinScale() {
        // Any type that takes a scale takes 0 as its smallest.
        return engineType.acceptsScale() ? Integer.valueOf(0) : null;
    }

    /** the largest scale the type takes, or null when it takes none */
    public Integer getMaxScale() {
        return engineType.acceptsScale() ? Integer.valueOf(engineType.getMaxScale()) : null;
    }

    /** the collation of a character type, null for other types */
    public Collation collation() {
        return engineType.isCharacterType() ? getCollation() : null;
    }

    public boolean hasCollation() {
        return engineType.isCharacterType();
    }

    /**
     * The collation of a character type; the code-point default where none was given.
     */
    public Collation getCollation() {
        // This is never null: a type with no collation gets the shared UNKNOWN.
        return collation == null ? Collation.UNKNOWN : collation;
    }

    public boolean isCaseSensitiveType() {
        return engineType.isCharacterType();
    }

    /**
     * The engine's type code of a type code that may also be a java.sql.Types code.
     */
    static int engineCode(int sqlType) {
        return Type.getHSQLDBTypeCode(sqlType);
    }

    /**
     * Orders two values of this type; character values follow the collation.
     */
    public int compare(Object session, Object a, Object b) {
        // The same reference, two nulls included, compares equal. After that, null sorts before
        // any value.
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (engineType.isCharacterType()) {
            // Character values are cast to String, so a value of another class throws
            // ClassCastException.
            return getCollation().compare((String) a, (String) b);
        }
        // Other types are compared by the engine with no session.
        return engineType.compare(null, a, b);
    }

    /**
     * Converts a value of type from to this type, by the engine's conversion rules.
     */
    public Object convert(Object session, Object value, Collator from) {
        SessionInterface engine = engineSession(session);
        try {
            // The engine session is locked because the shared conversion session may serve several
            // threads at once.
            synchronized (engine) {
                return adopt(engineType.convertToType(engine, value, from.engineType));
            }
        } catch (HsqlException e) {
            // Engine errors are rethrown as SqlException, which callers need not declare.
            throw new SqlException(e);
        }
    }

    /** converts a value of type from to this type, for the session a conversion runs in */
    public Object coerce(com.welrovo.jdbc.mongodb.phoenix.sql.OwnerSession session, Object value, Collator from) {
        return convert(session, value, from);
    }

    /**
     * Converts a value to this type: a value of a known type (from) by the engine's conversion
     * rules, any other Java object as convertFromJava does.
     */
    public Object convertToDefaultType(Object session, Object value, Collator from) {
        if (value == null) {
            return null;
        }
        // A null from means the value's type is unknown, so its Java class decides the conversion.
        return from == null ? convertFromJava(value) : convert(session, value, from);
    }

    /**
     * Converts a Java object (String, Number, java.sql date/time, byte[] ...) to a value of this
     * type.
     */
    public Object convertFromJava(Object value) {
        // This always uses the shared session, because no caller session is at hand here.
        SessionInterface engine = engineSession(null);
        try {
            synchronized (engine) {
                return adopt(engineType.convertToDefaultType(engine, value));
            }
        } catch (HsqlException e) {
            throw new SqlException(e);
        }
    }

    public String convertToString(Object value) {
        return engineType.convertToString(value);
    }

    /**
     * Access is guarded by the Collator.class lock; once opened, this is never reset here.
     */
    private static SessionInterface conversionSession;

    /**
     * The engine session conversions run in: the caller's own where it is one, else a session of a
     * private in-memory engine database, opened on first use (the engine parses literals and reads
     * the time zone through a session).
     */
    static SessionInterface engineSession(Object session) {
        // Any other object, null included, gets the shared session.
        if (session instanceof SessionInterface) {
            return (SessionInterface) session;
        }
        synchronized (Collator.class) {
            if (conversionSession == null) {
                // The raw offset ignores daylight saving and is given in seconds: UTC+1 gives
                // 3600000 / 1000 = 3600.
                conversionSession = DatabaseManager.newSession("mem:", "phoenix_conversion", "SA", "",
                        new HsqlProperties(), null, java.util.TimeZone.getDefault().getRawOffset() / 1000);
            }
            return conversionSession;
        }
    }

    /**
     * The engine hands back its own binary and date-time values; the driver works with its
     * subclasses of them.
     */
    public static Object adopt(Object value) {
        // Values already of the driver's classes come back unchanged, so adopting a value twice
        // changes nothing.
        if (value instanceof BinaryData && !(value instanceof BinaryBytes)) {
            BinaryData b = (BinaryData) value;
            // Bit strings keep their bit length. Byte strings are wrapped with clone set to false,
            // so the array is not copied.
            return b.isBits() ? new BinaryBytes(b.getBytes(), b.bitLength(null))
                    : new BinaryBytes(b.getBytes(), false);
        }
        if (value instanceof TimeData && !(value instanceof IntPair)) {
            TimeData t = (TimeData) value;
            // Seconds, nanos and zone are carried over, so the value is the same.
            return new IntPair(t.getSeconds(), t.getNanos(), t.getZone());
        }
        if (value instanceof TimestampData && !(value instanceof LongIntPair)) {
            TimestampData t = (TimestampData) value;
            return new LongIntPair(t.getSeconds(), t.getNanos(), t.getZone());
        }
        return value;
    }

    @Override
    public String toString() {
        return engineType.getDefinition();
    }
}
