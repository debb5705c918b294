/*
 * Holds the metadata for one MongoDB column: its server-side native type, an optional mapped type,
 * the name users reference it by, whether it can be queried, and its name encoded as a wire key. A
 * field is built from a native type. It is then filled either from a discovered schema column by
 * initializeFromServerDefinition or from persisted XML by parseNativeAttributes. postInitialize
 * must run after that to settle the effective type, its type template and the length, precision
 * and scale before the base class finishes. Copies go through the copy constructor and copyOfImpl.
 * initialize carries query, type, key and naming state over from an earlier copy.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiEndpoint;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.FieldContainer;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaElement;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexKind;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.type.PathElementType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.SimpleTypeTemplate;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.StringTypeTemplate;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collation;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.schemainfo.SchemaColumn;
import com.welrovo.jdbc.mongodb.wireprotocol.WireKey;

import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Provides access to MongoDB field metadata
 */
public class MongoDBMetaField extends BaseColumn implements MongoDBField {
    private static String footprint = "$Revision$";

    /**
     * If a schema was provided, the schemaColumn member has a reference to the metadata.
     * This allows the mapped name and visibility to be retrieved.
     */
    private SchemaColumn schemaColumn;

    /**
     * The name used by the user to actually reference the column
     */
    private String simpleName;

    /** Whether the column may be queried */
    private boolean canQuery;

    /** Type of field as exposed by the server */
    private final MongoDBNativeType nativeType;

    /** Type of the field after applying the type mapping */
    private MongoDBNativeType mappedType;

    /** Field name encoded in UTF-8 */
    private byte[] keyBytes = null;

    /** Value of keyBytes wrapped as a WireKey */
    private WireKey key = null;

    /** Field used to generate this field */
    private MongoDBMetaField owningField;

    /** Fully qualified field name */
    private String qualifiedName;

    /** Base name of normal object */
    private String normalBase;

    /** True if "true" row id */
    private boolean generatedRowId;

    /** Is a simulated foreign key */
    private boolean normalizedForeignKey;

    /** Normalized FK -- normal table */
    private String fkTable;

    /** Normalized FK -- field */
    private String fkField;

    /**
     * Protected constructor to build empty metadata
     * @param container Parent
     * @param nativeType Type of datum
     */
    protected MongoDBMetaField(FieldContainer container, MongoDBNativeType nativeType) {
        // Length and precision both start from the native type's JDBC precision; postInitialize
        // may later replace them from the mapped type. Every field starts nullable and queryable,
        // and initializeFromServerDefinition clears nullability for key-like columns.
        super(container, nativeType.getExternalNativeName());
        this.nativeType = nativeType;
        this.length = nativeType.getJDBCPrecision();
        this.precision = nativeType.getJDBCPrecision();
        this.scale = nativeType.getJDBCScale();
        this.displaySize = 1023;
        setCaseSensitive(true);

        this.setNullable(true);
        canQuery = true;
    }

    // Copy constructor, used for copyOf() method
    private MongoDBMetaField(MongoDBMetaField orig) {
        // The copy shares references with the original rather than cloning them, so both objects
        // point to the same schema column, owning field, type objects, key bytes and WireKey.
        super((ApiEndpoint) orig.owner, orig);
        this.schemaColumn = orig.schemaColumn;
        this.simpleName = orig.simpleName;
        this.canQuery = orig.canQuery;
        this.nativeType = orig.nativeType;
        this.mappedType = orig.mappedType;
        this.keyBytes = orig.keyBytes;
        this.key = orig.key;
        this.owningField = orig.owningField;
        this.qualifiedName = orig.qualifiedName;
        this.normalBase = orig.normalBase;
        this.generatedRowId = orig.generatedRowId;
        this.normalizedForeignKey = orig.normalizedForeignKey;
        this.fkTable = orig.fkTable;
        this.fkField = orig.fkField;

    }

    @Override
    protected MongoDBMetaField copyOf(Map<MetaElement, String> mappings, boolean compact, MetaPath newPath) {
        // The new instance is handed to copyOfImpl, which applies the mappings and compaction plus
        // either a new path or an index; the result is cast back to this class.
        return (MongoDBMetaField) copyOfImpl(new MongoDBMetaField(this), mappings, compact, newPath);
    }

    @Override
    protected MongoDBMetaField copyOf(Map<MetaElement, String> mappings, boolean compact, int index) {
        return (MongoDBMetaField) copyOfImpl(new MongoDBMetaField(this), mappings, compact, index);
    }

    public void setIsNormalizedForeignKey(boolean isfk) {
        this.normalizedForeignKey = isfk;
    }

    public boolean isNormalizedForeignKey() {
        return this.normalizedForeignKey;
    }

    /**
     * @return True if created as row id
     */
    public boolean isGeneratedRowId() {
        return generatedRowId;
    }

    @Override
    public boolean isNormalizedArray() {
        return false;
    }

    /**
     * Base name of normal array
     * @param normalBase Array root
     */
    public void setNormalBase(String normalBase) {
        this.normalBase = normalBase;
    }

    /**
     * Base name of normal array
     * @return Base name
     */
    public String getNormalBase() { return this.normalBase; }

    @Override
    public WireKey getKey() {
        // The name is encoded as UTF-8 only on the first call, and the bytes and WireKey are
        // cached. Nothing in this class clears the cache, so a rename after the first call keeps
        // the old key.
        if (null == key) {
            keyBytes = name.getBytes(StandardCharsets.UTF_8);
            key = new WireKey(keyBytes, 0, keyBytes.length);
        }
        return key;
    }

    @Override
    public int getNativeTypeId() {
        // Before postInitialize has run, mappedType can still be null, so the native type's id is
        // used instead.
        return (mappedType == null ? nativeType : mappedType).getNativeTypeId();
    }

    public String getMappedName() {
        String rc = null;
        // A mapped name from the schema column wins. With no schema column, or when it returns
        // null, the raw field name is used.
        if (schemaColumn != null) {
            rc = schemaColumn.getMappedName();
        }

        // If no name returned, use the default as the mapped name
        if (rc == null) {
            rc = name;
        }

        return rc;
    }

    boolean isVisible() {
        // A field with canQuery false is always hidden. Otherwise the schema column decides, and
        // with no schema column the field is visible. MongoDBMetaMapBuilder.hideField relies on
        // this.
        if (!canQuery) return false;
        if (schemaColumn != null) {
            return schemaColumn.isVisible();
        } else {
            return true;
        }
    }

    /** Simple name */
    public String getSimpleName() {
        return simpleName;
    }

    @Override
    protected void initialize(MetaElement oldCopy) {
        // Only these members are carried over from the older copy. Schema column, owning field,
        // qualified name, normal base and foreign-key settings are not touched here.
        super.initialize(oldCopy);
        MongoDBMetaField old = (MongoDBMetaField) oldCopy;
        this.canQuery = old.canQuery;
        this.mappedType = old.mappedType;
        this.hsqlType = old.hsqlType;
        this.key = old.key;
        this.simpleName = old.getSimpleName();
        this.generatedRowId = old.generatedRowId;
    }

    /**
     * Called to initialize the column from a discovered field.
     * @param column Column definition
     * @param pk Primary key ordinal to assign
     * @return Next available PK
     */
    int  initializeFromServerDefinition(SchemaColumn column, int pk) {
        // A column counts as a key when its native name is exactly "_id" or the schema marks it as
        // a primary key. For example, an "_id" column called with pk=0 gets ordinal 0, becomes
        // non-nullable and returns 1, while a non-key column returns pk unchanged.
        boolean pklike = column.getNativeName().equals("_id") || column.isPrimaryKeyCol();
        simpleName = column.getSimpleName();

        // Unwind the leaves to find the column name
        SchemaColumn nr = column;
        // The loop climbs parents for as long as the current column's parent is an object. The
        // field name is taken from the first ancestor whose parent is not an object, while
        // simpleName keeps the leaf's own name.
        while (nr.parentIsObject) {
            nr = nr.getParent();
        }

        setName(nr.getSimpleName());

        if (pklike) {
            this.primaryKeyOrdinal = pk++;
            this.setNullable(false);
        }

        // The discovered maximum length replaces the constructor's length only for these three
        // mapped SQL type codes; other types keep the native precision.
        boolean uselen = column.getMappedSqlTypeCode() == Types.VARCHAR ||
                         column.getMappedSqlTypeCode() == 61 ||
                         column.getMappedSqlTypeCode() == Types.LONGVARCHAR;
        if (uselen) {
            this.length = column.getMaxLength();
        }

        return pk;
    }

    @Override
    protected void parseNativeAttributes(XMLStreamReader reader) throws XMLStreamException {
        super.parseNativeAttributes(reader);
        // Both attributes live in the MongoDB native namespace. A missing simple name falls back
        // to the field name, and a missing canQuery defaults to true.
        simpleName = reader.getAttributeValue("http://datadirect.com/cloud/native/mongodb", "simple");
        if (simpleName == null) {
            simpleName = this.name;
        }
        canQuery = getAttributeValue(reader, "http://datadirect.com/cloud/native/mongodb", "canQuery", true);
    }

    @Override
    protected void persistNativeAttributes(XMLStreamWriter writer) throws XMLStreamException {
        super.persistNativeAttributes(writer);
        // Only non-default values are written: simple when it differs from the name, and canQuery
        // only when false. This matches the defaults parseNativeAttributes applies, so a write and
        // read restores the same state.
        if (!name.equals(simpleName) && simpleName != null) {
            writer.writeAttribute("m", "http://datadirect.com/cloud/native/mongodb", "simple", simpleName);
        }
        if (!canQuery) {
            writer.writeAttribute("m", "http://datadirect.com/cloud/native/mongodb", "canQuery", "false");
        }
    }

    @Override
    public void postInitialize(AbstractPhoenixSession ms) {
        // Default the mapped type to the native type
        if (null == mappedType) {
            mappedType = nativeType;
        }
        // The effective type's template becomes the starting column type; the branches below may
        // replace it to carry a non-default length.
        hsqlType = mappedType.getTypeTemplate();

        // When the mapped type's precision source is 3, length, precision and scale all come from
        // that type. Otherwise precision and scale are zeroed and only the length is reconciled
        // with the template.
        if (mappedType.getPrecisionSource() == 3) {
            this.length = mappedType.getJDBCPrecision();
            this.precision = mappedType.getJDBCPrecision();
            this.scale = mappedType.getJDBCScale();

        } else {
            this.precision = 0;
            this.scale = 0;

            // Set the object length
            if (length == 0) {
                // Length not specified
                length = hsqlType.getJDBCPrecision();
            } else if (length != hsqlType.getJDBCPrecision()) {
                // Length != default
                if (mappedType.getNativeTypeId() == 9) {
                    // A length that differs from the template default needs a new template
                    // carrying that length. Native type id 9 gets a simple template of type code
                    // 61; any other type gets a string template that keeps the current template's
                    // collator subfamily and the mapped type's collation.
                    hsqlType = new SimpleTypeTemplate(61, length, mappedType.getNativeTypeId());
                } else {
                    int subfam = ((Collator) hsqlType).getSubfamily();
                    hsqlType = new StringTypeTemplate((Collation) mappedType.getCollation(), subfam, length, mappedType.getNativeTypeId());
                }
            }
        }


        // The base class runs only after the type template and sizes are settled.
        super.postInitialize(ms);
    }

    @Override
    public MongoDBNativeType getNativeType() {
        return this.nativeType;
    }

    public MongoDBNativeType getMappedType() {
        return this.mappedType;
    }

    @Override
    public String getMappedTypeName() {
        // Before a mapped type is set, the native type's external name is reported.
        return mappedType == null ? this.nativeType.getExternalNativeName() : mappedType.getExternalNativeName();
    }

    @Override
    public boolean canHandleAggregate(int agg) {

        // Aggregate codes 72 to 75 are accepted; 71 and any other code are refused.
        switch (agg) {
            case 72:
            case 73:
            case 74:
            case 75: {
                return true;
            }

            case 71: {
                return false;
            }
        }
        return false;
    }

    /** Owning field for virtual (synthetic) columns */
    public MongoDBMetaField getOwningField() {
        return owningField;
    }

    public void setOwningField(MongoDBMetaField pf) {
        this.owningField = pf;
    }

    boolean couldBeArrayMember() {
        // Index range in path
        return metaPath.containsType(PathElementType.ARRAY);
    }

    public void setCanQuery(boolean canQuery) {
        this.canQuery = canQuery;
    }

    /** Normalized FK table */
    public String getFKTable() {
        return fkTable;
    }

    public String getFKField() { return fkField; }

    public String getLogString() {
        // The "visible" flag here reflects only canQuery, not the schema column's visibility used
        // by isVisible.
        StringBuilder sb = new StringBuilder(256);
        sb.append(name).append("  ");
        if (canQuery) {
            sb.append("visible:true ");
        } else {
            sb.append("visible:false ");
        }
        if (isRowId()) {
            sb.append("rowid ");
        }

        if (isGenerated()) {
            sb.append("gen ");
        }

        if (isNormalizedArray()) {
            sb.append("normarr ");
        }
        if (couldBeArrayMember()) {
            sb.append("normarrmem ");
        }
        if (null != owningField) {
            sb.append("parent:").append(owningField.name).append(":").append((null == owningField) ? "[ ]" : "[*]");
        }

        return sb.toString();
    }

    @Override
    public String getQualifiedName() {
        // Computed on first use and cached, so later path changes do not alter the stored name.
        if (null == qualifiedName) {
            qualifiedName = buildQualifiedName(this).toString();
        }
        return qualifiedName;
    }

    static StringBuilder buildQualifiedName(MetaField col) {
        StringBuilder tmp = new StringBuilder();
        // A top-level field uses its plain name, while a nested field joins its path elements with
        // dots; a path of a, b, c yields "a.b.c".
        if (null == col.getParentField()) {
            tmp.append(col.getName());
        } else {
            tmp.append(col.getMetaPath().join('.'));
        }
        return tmp;
    }

    @Override
    public boolean isParentArray() {
        // Only a parent complex field of kind LIST counts as an array parent. A top-level field
        // has no parent, so isParentDocument returns true for it.
        return (getParentField() != null) && (getParentField().getComplexType() == ComplexKind.LIST);
    }

    @Override
    public boolean isParentDocument() {
        return !isParentArray();
    }

    @Override
    public MongoDBMetaComplexField getParentField() {
        // The cast requires the base parent field to be a MongoDBMetaComplexField or null.
        return (MongoDBMetaComplexField) parentField;
    }
}
