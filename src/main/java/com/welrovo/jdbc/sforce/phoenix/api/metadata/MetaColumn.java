/*
 * Holds a native field's type, dimensions and boolean attributes, and works out its SQL type. A
 * set typeTemplate takes precedence over the native BaseType, which in turn takes precedence over
 * a VARCHAR default. postInitialize, reached through postInitializeFrom once metadata is read,
 * rebuilds the template when its type code or string length no longer matches the field.
 * alterStringType and alterType change dimensions later; alterStringType does so through a static
 * TypeFactoryBase set by setTypeFactory. The copy constructor clones a field into another owner,
 * and persistDimensions writes only a length that differs from an ancestor's.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.type.BaseType;
import com.welrovo.jdbc.sforce.phoenix.api.type.SqlType;
import com.welrovo.jdbc.sforce.phoenix.api.type.TypeFactoryBase;
import com.welrovo.jdbc.sforce.phoenix.sql.types.Collation;

import java.sql.Types;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A field of an object: its native type, dimensions and attributes. The SQL type of the field is
 * its type template, set up by postInitialize.
 */
public abstract class MetaColumn extends MetaElement {
    /**
     * Every new field starts with these filterableFlags; the copy constructor carries over the
     * source's value instead.
     */
    public static final int FILTER_ALL = 1023;

    /**
     * When this is null, the SQL type falls back to VARCHAR and the native type id to 0.
     */
    protected BaseType type;
    protected String nativeTypeName;
    protected int length;
    protected int precision;
    protected int scale;
    protected int primaryKeyOrdinal = -1;
    protected int filterableFlags = FILTER_ALL;
    /**
     * Once set, this decides the SQL type code ahead of type; postInitialize and alterType build
     * it, and the copy constructor shares it.
     */
    protected SqlType typeTemplate;
    protected String defaultValueFormula;
    protected OptionSet optionSet;
    /**
     * Set only when the owner is a MetaTable, so a field with any other kind of MetaOwner has null
     * here.
     */
    protected MetaTable parentObject;
    /**
     * Nullable, updateable and createable default to true; all the other flags start false.
     */
    private boolean nullable = true;
    private boolean generated;
    private boolean updateable = true;
    private boolean createable = true;
    private boolean rowId;
    private boolean refId;
    private boolean unique;
    private boolean aggregatable;
    private boolean groupable;
    private boolean externalId;
    private boolean caseSensitive;
    private boolean ignoreError;

    protected MetaColumn(MetaOwner owner, String nativeTypeName) {
        super(owner);
        this.parentObject = owner instanceof MetaTable ? (MetaTable) owner : null;
        // This name is used by getNativeTypeName only until a BaseType is set.
        this.nativeTypeName = nativeTypeName;
    }

    /** A copy of source that belongs to owner. */
    protected MetaColumn(MetaTable owner, MetaColumn source) {
        // Copies every attribute from source one by one, sharing the type, typeTemplate and
        // optionSet references; only owner and parentObject come from the new owner.
        super(owner);
        this.parentObject = owner;
        this.name = source.name;
        this.label = source.label;
        this.type = source.type;
        this.nativeTypeName = source.nativeTypeName;
        this.length = source.length;
        this.precision = source.precision;
        this.scale = source.scale;
        this.primaryKeyOrdinal = source.primaryKeyOrdinal;
        this.filterableFlags = source.filterableFlags;
        this.typeTemplate = source.typeTemplate;
        this.defaultValueFormula = source.defaultValueFormula;
        this.optionSet = source.optionSet;
        this.nullable = source.nullable;
        this.generated = source.generated;
        this.updateable = source.updateable;
        this.createable = source.createable;
        this.rowId = source.rowId;
        this.refId = source.refId;
        this.unique = source.unique;
        this.aggregatable = source.aggregatable;
        this.groupable = source.groupable;
        this.externalId = source.externalId;
        this.caseSensitive = source.caseSensitive;
        this.ignoreError = source.ignoreError;
    }

    public BaseType getNativeType() {
        return type;
    }

    public String getNativeTypeName() {
        // Once a type is set, its external name wins over the name given at construction.
        return type != null ? type.getExternalNativeName() : nativeTypeName;
    }

    public int getNativeTypeId() {
        return type == null ? 0 : type.getNativeTypeId();
    }

    public String getMappedTypeName() {
        return getNativeTypeName();
    }

    public int getSqlType() {
        // Order of precedence: the template's JDBC code, then the native type's SQL type, then
        // VARCHAR when no type is set.
        return typeTemplate != null ? typeTemplate.getJDBCTypeCode() : type == null ? Types.VARCHAR : type.getSqlType();
    }

    /** The SQL type of this field in the SQL engine. */
    public SqlType getHSqlType() {
        if (typeTemplate == null) {
            // Without a template, a new SqlType is built on every call. String and binary types
            // use length as their precision, so a VARCHAR of length 80 gives SqlType(VARCHAR, 80,
            // scale); other types use precision.
            int sql = type == null ? Types.VARCHAR : type.getSqlType();
            long p = isStringOrBinary(sql) ? length : precision;
            return new SqlType(sql, p, scale);
        }
        return typeTemplate;
    }

    private static boolean isStringOrBinary(int sql) {
        // Only CHAR, VARCHAR, LONGVARCHAR, VARBINARY and LONGVARBINARY count here; BINARY is left
        // out, so it takes precision instead of length.
        switch (sql) {
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return true;
            default:
                return false;
        }
    }

    public int getLength() {
        return length;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public int getPrimaryKeyOrdinal() {
        return primaryKeyOrdinal;
    }

    public int getFilterable() {
        return filterableFlags;
    }

    public String getDefaultValue() {
        return defaultValueFormula;
    }

    public OptionSet getOptionSet() {
        return optionSet;
    }

    public MetaTable getParentObject() {
        return parentObject;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isGenerated() {
        return generated;
    }

    public void setGenerated(boolean generated) {
        this.generated = generated;
    }

    public boolean isUpdateable() {
        return updateable;
    }

    public void setUpdateable(boolean updateable) {
        this.updateable = updateable;
    }

    public boolean isCreateable() {
        return createable;
    }

    public void setCreateable(boolean createable) {
        this.createable = createable;
    }

    public boolean isRowId() {
        return rowId;
    }

    public void setRowId(boolean rowId) {
        this.rowId = rowId;
    }

    public boolean isRefId() {
        return refId;
    }

    public void setRefId(boolean refId) {
        this.refId = refId;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isAggregatable() {
        return aggregatable;
    }

    public void setAggregatable(boolean aggregatable) {
        this.aggregatable = aggregatable;
    }

    public boolean isGroupable() {
        return groupable;
    }

    public void setGroupable(boolean groupable) {
        this.groupable = groupable;
    }

    public boolean isExternalId() {
        return externalId;
    }

    public void setExternalId(boolean externalId) {
        this.externalId = externalId;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /** Whether values of this field that fail to convert are read as null. */
    public boolean canIgnoreError() {
        return ignoreError;
    }

    public void setIgnoreError(boolean ignoreError) {
        this.ignoreError = ignoreError;
    }

    /** Whether the service can compute the aggregate (a function code) over this field. */
    public boolean canHandleAggregate(int agg) {
        // The base answer is no for every function code.
        return false;
    }

    /** Gives a string field its length and collation (a copy of its type). */
    protected void alterStringType(int nativeTypeId, Long length, Collation collation) {
        // Uses the one static factory. With no factory or no type, the type stays as it is, but
        // the length below still changes.
        TypeFactoryBase<?> f = typeFactory;
        if (f != null && type != null) {
            BaseType copy = f.copyType(nativeTypeId, nativeTypeId, length, collation, null);
            // copyType may return null, in which case the old type is kept.
            if (copy != null) {
                this.type = copy;
            }
        }
        if (length != null) {
            // Clamps to Integer.MAX_VALUE, so a length of 5000000000 is stored as 2147483647
            // rather than wrapping on the cast.
            this.length = (int) Math.min(Integer.MAX_VALUE, length);
        }
    }

    /** Gives a numeric field its precision and scale. */
    protected void alterType(String typeName, int precision, int scale) {
        // Precision and scale are stored even when there is no type; with a type, the template is
        // replaced so getSqlType and getHSqlType report the new dimensions.
        this.precision = precision;
        this.scale = scale;
        if (type != null) {
            this.typeTemplate = new SqlType(type.getSqlType(), precision, scale);
        }
    }

    /**
     * Static, so one factory serves every field; while it is null, alterStringType leaves types
     * unchanged.
     */
    private static TypeFactoryBase<?> typeFactory;

    /** The type factory of the part (set once by the metadata). */
    public static void setTypeFactory(TypeFactoryBase<?> f) {
        typeFactory = f;
    }

    /** Completes the field once the metadata is read: the SQL type follows the field's dimensions. */
    protected void postInitialize(ConnectionContext c) {
        // A field without a native type keeps whatever template it has.
        if (type == null) {
            return;
        }
        int sql = type.getSqlType();
        // Rebuilds when there is no template or its code disagrees with the type. For example, a
        // DECIMAL template on a field now typed VARCHAR with length 40 becomes SqlType(VARCHAR,
        // 40, scale).
        if (typeTemplate == null || typeTemplate.getJDBCTypeCode() != sql) {
            long p = isStringOrBinary(sql) ? length : precision;
            typeTemplate = new SqlType(sql, p, scale);
        } else if (isStringOrBinary(sql) && typeTemplate.getJDBCPrecision() != length) {
            typeTemplate = new SqlType(sql, length, scale);
        }
    }

    /** Runs postInitialize (for the metadata, which completes all fields). */
    public final void postInitializeFrom(ConnectionContext c) {
        postInitialize(c);
    }

    protected abstract MetaColumn copyOf(java.util.Map<MetaKey, String> attrs, boolean initializeParentRelationships, int copyFlags);

    /**
     * The base reads no native attributes; subclasses may override this.
     */
    protected void parseNativeAttributes(XMLStreamReader reader) throws XMLStreamException {
    }

    protected void persistNativeAttributes(XMLStreamWriter writer) throws XMLStreamException {
    }

    /** Writes the dimensions that differ from the ancestor's. */
    protected void persistDimensions(XMLStreamWriter writer, MetaColumn ancestor) throws XMLStreamException {
        // Writes length when there is no ancestor or the lengths differ; precision and scale are
        // never written here.
        if (ancestor == null || length != ancestor.getLength()) {
            writer.writeAttribute("length", Integer.toString(length));
        }
    }
}
