/*
 * Models one column of a metadata object for a JDBC driver that talks to a SOAP service, holding
 * per-operation usage flags, size and value limits, pattern and class/attribute name lists next to
 * the inherited column settings. A field is built from a native type, then filled either by
 * initialize from a field-info record or by parseNativeAttributes from saved XML, and
 * postInitialize may then swap the native type for a copy sized to the field.
 * persistNativeAttributes writes the same values back as attributes in one namespace, and
 * initialize also registers parent or child relationships on the owning object. Helpers decide ID
 * and audit roles by name and build qualified or reserved-word-quoted names.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractMetaField;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractServiceSession;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.MetaObject;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ChildRelationship;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaAttribute;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaRelationship;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassFilter;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassReference;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldReference;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldUsage;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudMetaField extends AbstractMetaField {

    /**
     * Namespace URI for every native attribute; parseNativeAttributes and persistNativeAttributes
     * must use the same URI or saved values will not be read back.
     */
    private static final String NATIVE_XML_NS = "http://cloud.example/native/oracleservicecloud";

    /**
     * Holds upper-case words only, because getQuerySafeName upper-cases the name before the
     * lookup; filled once by the static block below.
     */
    private static final Set<String> reservedWords = new HashSet<>();

    /**
     * Supplies precision, nullability, filterability and the value accessor; postInitialize may
     * replace it with a resized copy.
     */
    private OracleServiceCloudNativeType nativeType;
    /**
     * Usage flags for the four operations; persistNativeAttributes skips null and ALLOWED, and
     * parseNativeAttributes reads a missing attribute as ALLOWED, so a null flag comes back as
     * ALLOWED after a save and reload.
     */
    private FieldUsage usageOnCreate;
    private FieldUsage usageOnDestroy;
    private FieldUsage usageOnGet;
    private FieldUsage usageOnUpdate;
    private boolean custom;
    /**
     * Ordered class names; isNamedIDField reads only the last entry, and the copy constructor
     * shares this list instance with its prototype rather than building a new one.
     */
    private LinkedList<String> metaDataClassNames;
    private LinkedList<String> metaDataAttributeNames;
    private boolean qualified;
    private boolean deprecated;
    /**
     * Zero means unset for all three limits: persistNativeAttributes omits a zero value and
     * parseNativeAttributes leaves the field at zero when the attribute is absent, so zero
     * survives a round trip.
     */
    private long maxValue;
    private long minValue;
    private long maxLength;
    /**
     * Null means no pattern, and persistNativeAttributes writes nothing for it.
     */
    private String pattern;

    static {
        String[] words = new String[]{"ACTION", "ADD", "ALL", "ALTER", "ALWAYS", "AND", "AS", "AUTOINCREMENT",
                "BETWEEN", "CASE", "CHECK", "COLLATE", "COLUMN", "COMMIT", "CONSTRAINT", "CREATE",
                "CREATEDBY", "CROSS", "CURRENT", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP",
                "DEFAULT", "DEFERRABLE", "DELETE", "DISTINCT", "DO", "DROP", "ELSE", "ESCAPE", "EXCEPT",
                "EXCLUDE", "EXISTS", "FILTER", "FIRST", "FOLLOWING", "FOREIGN", "FROM", "FULL", "GENERATED", "GLOB",
                "GROUP", "GROUPS", "HAVING", "IF", "IN", "INDEX", "INDEXED", "INNER", "INSERT", "INTERSECT", "INTO",
                "IS", "ISNULL", "JOIN", "LAST", "LEFT", "LIKE", "LIMIT", "NATURAL", "NO", "NOT", "NOTHING", "NOTNULL",
                "NULL", "NULLS", "ON", "OPERATIONAL", "OR", "ORDER", "OTHERS", "OUTER", "OVER", "PARTITION",
                "PRECEDING", "PRIMARY", "RANGE", "RECURSIVE", "REFERENCES", "REGEXP", "REINDEX", "RENAME",
                "REPORT", "RIGHT", "ROWS", "SELECT", "SET", "TABLE", "TEMPORARY", "THEN", "TIES", "TO",
                "TRANSACTION", "UNBOUNDED", "UNION", "UNIQUE", "UPDATE", "UPDATEDBY", "USE", "USING", "VALUES", "WHEN",
                "WHERE", "WINDOW", "WITH", "WITHOUT"};
        for (String word : words) reservedWords.add(word);
    }

    /**
     * The name comes from the native type's external name, and both length and jdbcPrecision start
     * at the native JDBC precision; initialize may later overwrite length.
     */
    OracleServiceCloudMetaField(MetaPackage owner, OracleServiceCloudNativeType nativeType) {
        super(owner, nativeType.getExternalNativeName());
        this.nativeType = nativeType;
        this.length = this.nativeType.getJDBCPrecision();
        this.jdbcPrecision = this.nativeType.getJDBCPrecision();
        this.setNullable(this.nativeType.isNullable());
        this.filterable = this.nativeType.getFilterable();
    }

    /**
     * Copies every native field, then recomputes length, precision, nullability and filterability
     * from the native type, so these values win over whatever the superclass constructor took from
     * the prototype.
     */
    private OracleServiceCloudMetaField(OracleServiceCloudMetaField prototype) {
        super((MetaObject) prototype.metaObject, prototype);
        this.usageOnCreate = prototype.usageOnCreate;
        this.usageOnDestroy = prototype.usageOnDestroy;
        this.usageOnGet = prototype.usageOnGet;
        this.usageOnUpdate = prototype.usageOnUpdate;
        this.custom = prototype.custom;
        this.metaDataClassNames = prototype.metaDataClassNames;
        this.metaDataAttributeNames = prototype.metaDataAttributeNames;
        this.qualified = prototype.qualified;
        this.deprecated = prototype.deprecated;
        this.maxValue = prototype.maxValue;
        this.minValue = prototype.minValue;
        this.maxLength = prototype.maxLength;
        this.pattern = prototype.pattern;
        this.nativeType = prototype.nativeType;

        this.length = this.nativeType.getJDBCPrecision();
        this.jdbcPrecision = this.nativeType.getJDBCPrecision();
        this.setNullable(this.nativeType.isNullable());
        this.filterable = this.nativeType.getFilterable();

    }

    /**
     * All three parameters are ignored; the result is always a plain copy built by the private
     * copy constructor.
     */
    @Override
    protected OracleServiceCloudMetaField copyOf(Map<MetaAttribute, String> replaceAttributeValues,
                                                 boolean compareAttributeValues, int version) {
        return new OracleServiceCloudMetaField(this);
    }

    /****************************
     // Function - initialize
     // Scope - Default
     // Description - populates this field from the given field info
     *****************************/
    void initialize(OracleServiceCloudFieldInfo fieldInfo) {
        this.setName(fieldInfo.name);
        this.setNullable(fieldInfo.deprecated);
        this.setGenerated(fieldInfo.required);
        this.setRowId(fieldInfo.filterable);
        this.setRefId(fieldInfo.sortable);
        this.setUnique(fieldInfo.creatable);

        // Case sensitivity is only ever turned off here, when sqlTypeHasCase accepts the
        // precision; otherwise the inherited setting is left alone.
        if (OracleServiceCloudDataTypes.sqlTypeHasCase(fieldInfo.precision))
            setCaseSensitive(false);

        this.qualified = fieldInfo.updatable;

        // The list is rebuilt on every call, so calling initialize again replaces earlier names
        // instead of adding to them.
        this.metaDataClassNames = new LinkedList<>();
        if (!fieldInfo.classRefs.isEmpty()) {
            for (ClassReference classRef : fieldInfo.classRefs) {
                ClassFilter cf = classRef.getClassFilter();
                String ns = cf.getNamespace();
                String nsPrefix = "";
                // A custom namespace becomes a "ns$" prefix on the local name: namespace X with
                // local name Y gives "X$Y", while any other namespace gives just "Y".
                if (OracleServiceCloudMetaHelper.isCustomNamespace(ns)) nsPrefix = ns + "$";
                String className = nsPrefix + cf.getLocalName();
                this.metaDataClassNames.add(className);
            }
        }

        this.metaDataAttributeNames = new LinkedList<>();
        if (!fieldInfo.links.isEmpty()) {
            for (FieldReference fieldInfoRef : fieldInfo.links) this.metaDataAttributeNames.add(fieldInfoRef.getName());
        }

        // -1 means the field has no key position; any other ordinal makes it part of the primary
        // key and forces it non-nullable, overriding the earlier setNullable call.
        if (fieldInfo.ordinal != -1) {
            this.setPrimaryKeyOrdinal(fieldInfo.ordinal);
            this.setNullable(false);
        }
        if (fieldInfo.searchable) this.deprecated = true;

        // A max count sets both maxLength and the int length, e.g. 4000 gives 4000 for each,
        // except that native type id 9 always gets 1048576 whatever the count is.
        if (fieldInfo.maxCount != null) {
            this.maxLength = fieldInfo.maxCount.longValue();
            if (this.nativeType.getNativeTypeId() == 9)
                this.maxLength = 1048576L;
            this.length = (int) this.maxLength;
        } else {
            // With no max count, only precision 8 gets the 255 default; every other precision
            // keeps maxLength at 0 and the length from the constructor.
            if (fieldInfo.precision == 8) {
                this.maxLength = 255L;
                this.length = 255;
            }
        }

        // Null limits leave the existing values in place, which is 0 for a newly built field.
        if (fieldInfo.maxValue != null) this.maxValue = fieldInfo.maxValue.longValue();
        if (fieldInfo.minValue != null) this.minValue = fieldInfo.minValue.longValue();
        if (fieldInfo.label != null) this.pattern = fieldInfo.label;

        this.usageOnCreate = fieldInfo.baseType;
        this.usageOnDestroy = fieldInfo.outputType;
        this.usageOnGet = fieldInfo.inputType;
        this.usageOnUpdate = fieldInfo.dataType;

        // A value of 1023 keeps the filterability the constructor took from the native type; any
        // other value replaces it.
        if (fieldInfo.filterFlags != 1023) this.setFilterable(fieldInfo.filterFlags);

        // Each relationship is handed to writeRelationshipInfo in the map's iteration order, so
        // the order in which they are added to the owner follows that map.
        if (fieldInfo.relationships.size() > 0) {
            Iterator<String> it = fieldInfo.relationships.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                OracleServiceCloudRelationshipInfo relationship = fieldInfo.relationships.get(key);
                writeRelationshipInfo(relationship);
            }
        }
    }

    /**
     * Cardinality 0 adds a parent relationship and every other value adds a child relationship
     * that also carries the mandatory flag. Both use a single key slot filled by this field, and
     * the target namespace and name identify the other object.
     */
    private void writeRelationshipInfo(OracleServiceCloudRelationshipInfo fieldRelationship) {

        if (fieldRelationship.cardinality == 0) {
            MetaRelationship mr = new OracleServiceCloudMetaParentRelationship(metaObject, 1);
            mr.setKeyField(0, this);
            mr.setName(fieldRelationship.name);
            mr.setParentPackageName(fieldRelationship.targetNamespace);
            mr.setParentObjectName(fieldRelationship.targetName);
            mr.setParentFieldName(0, fieldRelationship.sourceName);
            mr.setCanNavigate(fieldRelationship.hidden);
            metaObject.addParentRelationship(mr);
        } else {
            ChildRelationship cr = new ChildRelationship(metaObject, 1);
            cr.setKeyField(0, this);
            cr.setName(fieldRelationship.name);
            cr.setChildPackageName(fieldRelationship.targetNamespace);
            cr.setChildObjectName(fieldRelationship.targetName);
            cr.setChildFieldName(0, fieldRelationship.sourceName);
            cr.setMandatory(fieldRelationship.mandatory);
            cr.setCanNavigate(fieldRelationship.hidden);
            metaObject.addChildRelationship(cr);
        }
    }

    /**
     * Absent usage attributes default to ALLOWED, list attributes are split on commas ("a,b" gives
     * [a, b]), and numeric limits go through Long.parseLong, which throws NumberFormatException on
     * non-numeric text. The superclass parses its own attributes last.
     */
    @Override
    protected void parseNativeAttributes(XMLStreamReader reader) throws XMLStreamException {
        String attributeValue = reader.getAttributeValue(NATIVE_XML_NS, "usageOnCreate");
        this.usageOnCreate = attributeValue == null ? FieldUsage.ALLOWED : FieldUsage.fromValue(attributeValue);

        attributeValue = reader.getAttributeValue(NATIVE_XML_NS, "usageOnDestroy");
        this.usageOnDestroy = attributeValue == null ? FieldUsage.ALLOWED : FieldUsage.fromValue(attributeValue);

        attributeValue = reader.getAttributeValue(NATIVE_XML_NS, "usageOnGet");
        this.usageOnGet = attributeValue == null ? FieldUsage.ALLOWED : FieldUsage.fromValue(attributeValue);

        attributeValue = reader.getAttributeValue(NATIVE_XML_NS, "usageOnUpdate");
        this.usageOnUpdate = attributeValue == null ? FieldUsage.ALLOWED : FieldUsage.fromValue(attributeValue);


        custom = getAttributeValue(reader, NATIVE_XML_NS, "custom", false);

        // The lists are created even when the attribute is absent, so after parsing they are empty
        // rather than null.
        metaDataClassNames = new LinkedList<>();
        attributeValue = reader.getAttributeValue(NATIVE_XML_NS, "metaDataClasses");
        if (attributeValue != null) metaDataClassNames.addAll(Arrays.asList(attributeValue.split(",")));

        metaDataAttributeNames = new LinkedList<>();
        attributeValue = reader.getAttributeValue(NATIVE_XML_NS, "metaDataAtributes");
        if (attributeValue != null) metaDataAttributeNames.addAll(Arrays.asList(attributeValue.split(",")));

        this.qualified = getAttributeValue(reader, NATIVE_XML_NS, "qualified", false);

        this.deprecated = getAttributeValue(reader, NATIVE_XML_NS, "isDepricated", false);

        attributeValue = reader.getAttributeValue(NATIVE_XML_NS, "maxLength");
        if (attributeValue != null) {
            maxLength = Long.parseLong(attributeValue);
        }

        attributeValue = reader.getAttributeValue(NATIVE_XML_NS, "maxValue");
        if (attributeValue != null) maxValue = Long.parseLong(attributeValue);

        attributeValue = reader.getAttributeValue(NATIVE_XML_NS, "minValue");
        if (attributeValue != null) minValue = Long.parseLong(attributeValue);

        this.pattern = reader.getAttributeValue(NATIVE_XML_NS, "pattern");

        super.parseNativeAttributes(reader);
    }

    /**
     * Only non-default values are written, matching the defaults parseNativeAttributes applies,
     * which keeps saved XML short while the values read back the same. Usage flags are written
     * with name().
     */
    @Override
    protected void persistNativeAttributes(XMLStreamWriter writer) throws XMLStreamException {
        if (usageOnCreate != null && usageOnCreate != FieldUsage.ALLOWED)
            writer.writeAttribute("osc", NATIVE_XML_NS, "usageOnCreate", usageOnCreate.name());

        if (usageOnDestroy != null && usageOnDestroy != FieldUsage.ALLOWED)
            writer.writeAttribute("osc", NATIVE_XML_NS, "usageOnDestroy", usageOnDestroy.name());

        if (usageOnGet != null && usageOnGet != FieldUsage.ALLOWED)
            writer.writeAttribute("osc", NATIVE_XML_NS, "usageOnGet", usageOnGet.name());

        if (usageOnUpdate != null && usageOnUpdate != FieldUsage.ALLOWED)
            writer.writeAttribute("osc", NATIVE_XML_NS, "usageOnUpdate", usageOnUpdate.name());

        if (custom) writer.writeAttribute("osc", NATIVE_XML_NS, "custom", "true");

        if (metaDataClassNames != null && !metaDataClassNames.isEmpty())
            writer.writeAttribute("osc", NATIVE_XML_NS, "metaDataClasses", String.join(",", metaDataClassNames));

        if (metaDataAttributeNames != null && !metaDataAttributeNames.isEmpty())
            writer.writeAttribute("osc", NATIVE_XML_NS, "metaDataAtributes", String.join(",", metaDataAttributeNames));

        if (qualified) writer.writeAttribute("osc", NATIVE_XML_NS, "qualified", "true");

        if (deprecated) writer.writeAttribute("osc", NATIVE_XML_NS, "isDepricated", "true");

        if (maxLength != 0L) writer.writeAttribute("osc", NATIVE_XML_NS, "maxLength", Long.toString(maxLength));

        if (maxValue != 0L) writer.writeAttribute("osc", NATIVE_XML_NS, "maxValue", Long.toString(maxValue));

        if (minValue != 0L) writer.writeAttribute("osc", NATIVE_XML_NS, "minValue", Long.toString(minValue));

        if (pattern != null) writer.writeAttribute("osc", NATIVE_XML_NS, "pattern", pattern);
    }

    /**
     * For VARCHAR and LONGVARCHAR templates whose precision differs from this field's length, the
     * native type is replaced with a copy sized to that length. For example, a template precision
     * of 255 and a field length of 4000 gives a native type sized 4000, while other JDBC types
     * keep their native type.
     */
    @Override
    protected void postInitialize(AbstractServiceSession session) {

        typeTemplate = nativeType.getTypeTemplate();

        OracleServiceCloudFactory factory = (OracleServiceCloudFactory) session.getFactory();
        OracleServiceCloudTypeFactory typeFactory = factory.getTypeFactory();

        if ((typeTemplate.getJDBCType() == Types.VARCHAR) && (this.length != typeTemplate.getJDBCPrecision())) {
            // Use a copy of the native type sized to this field's length.
            nativeType =
                    typeFactory.copyType(currentTemplate.getNativeTypeId(), currentTemplate.getNativeTypeId(), Long
                            .valueOf(this.length), null, null);
        } else if ((typeTemplate.getJDBCType() == Types.LONGVARCHAR) && (this.length != typeTemplate.getJDBCPrecision())) {
            // Use a copy of the native type sized to this field's length.
            nativeType =
                    typeFactory.copyType(currentTemplate.getNativeTypeId(), currentTemplate.getNativeTypeId(), Long
                            .valueOf(this.length), null, null);
        }

        // Re-read after the possible swap so the superclass sees the template of the sized native
        // type, not the original.
        typeTemplate = nativeType.getTypeTemplate();

        super.postInitialize(session);
    }

    @Override
    public int getNativeTypeId() {
        return nativeType.getNativeTypeId();
    }

    public OracleServiceCloudAccessor<?> getAccessor() {
        return (OracleServiceCloudAccessor<?>) nativeType.getAccessor();
    }

    public FieldUsage getUsageOnCreate() {
        return usageOnCreate;
    }

    public FieldUsage getUsageOnDestroy() {
        return usageOnDestroy;
    }

    public FieldUsage getUsageOnGet() {
        return usageOnGet;
    }

    public FieldUsage getUsageOnUpdate() {
        return usageOnUpdate;
    }

    /**
     * Returns true if this field represents a "custom" field.
     *
     * @return true if this field represents a "custom" field
     */
    public boolean isCustom() {
        return custom;
    }

    /**
     * A null value is written as the literal null; every other value is formatted by the native
     * type's accessor.
     */
    public void formatValueForNativeCommand(StringBuilder sb, Object value) throws ServiceException {
        if (value == null)
            sb.append("null");
        else
            ((OracleServiceCloudAccessor<?>) nativeType.getAccessor()).formatValueForNativeCommand(sb, value);
    }

    /**
     * True only when the name equals the primary object name plus ".ID"; for primary object Orders
     * that is exactly "Orders.ID".
     */
    public boolean isPrimaryObjectIDField() {
        String objName = ((OracleServiceCloudMetaObject) getOwner()).getPrimaryObjectName();
        return getName().equals(objName + "." + "ID");
    }

    /**
     * Requires both a sub-object owner and the exact name "ID".
     */
    public boolean isSubObjectIDField() {
        return ((OracleServiceCloudMetaObject) getOwner()).isSubObject() && isIDField();
    }

    public boolean isIDField() {
        return getName().equals("ID");
    }

    /**
     * Reads the last class name, so LinkedList.getLast throws NoSuchElementException when the list
     * is empty, and the call fails if neither initialize nor parseNativeAttributes has created the
     * list.
     */
    public boolean isNamedIDField() {
        return OracleServiceCloudDataTypes.isNamedIDType(metaDataClassNames.getLast());
    }

    public LinkedList<String> getMetaDataClassNames() {
        return metaDataClassNames;
    }

    public LinkedList<String> getMetaDataAttributeNames() {
        return metaDataAttributeNames;
    }

    /**
     * Returns true if this field is qualified.
     *
     * @return true if this field is qualified
     */
    public boolean isQualified() {
        return qualified;
    }

    /**
     * Returns true if this field represents an "audit" field.
     *
     * @return true if this field represents an "audit" field
     */
    public boolean isAudit() {
        // Exact, case-sensitive matches against five fixed names; any other spelling is not an
        // audit field.
        return getName().equals("LookupName") ||
                getName().equals("CreatedTime") ||
                getName().equals("UpdatedTime") ||
                getName().equals("CreatedByAccount.ID") ||
                getName().equals("UpdatedByAccount.ID");
    }

    /**
     * The package prefix is left out for the default package: package P, object O and field F give
     * "P.O.F", and with the default package they give "O.F".
     */
    @Override
    public String getQualifiedName() {
        StringBuilder qName = new StringBuilder(256);
        OracleServiceCloudMetaPackage pkg = (OracleServiceCloudMetaPackage) metaObject.getOwner();
        if (!pkg.isDefault()) {
            qName.append(pkg.getName());
            qName.append(".");
        }
        qName.append(this.metaObject.getName());
        qName.append(".");
        qName.append(name);
        return qName.toString();
    }

    /**
     * Get method to access an alias for field name that is SQL-reserved-word-safe.
     *
     * @return String name
     */
    public String getQuerySafeName() {
        // Only the last dot-separated segment is checked, after upper-casing it. A reserved
        // segment is wrapped in backquotes with its case kept and the earlier segments put back in
        // front: "Parent.Order" becomes "Parent.`Order`". Any other name, such as "Name", is
        // returned unchanged.
        String[] namespaceSplit = name.split("\\.");
        StringBuilder alias = new StringBuilder();
        String rawFieldName = namespaceSplit[namespaceSplit.length - 1];
        String upperCaseFieldName = rawFieldName.toUpperCase();
        if (reservedWords.contains(upperCaseFieldName)) {
            for (int i = 0; i < namespaceSplit.length - 1; i++) alias.append(namespaceSplit[i]).append(".");
            alias.append("`").append(rawFieldName).append("`");
            return alias.toString();
        } else {
            return name;
        }
    }

}
