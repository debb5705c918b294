/*
 * Converts the service's class metadata into table and column descriptions. getDBObjects fetches
 * class references through the session, and processOSCObjects indexes them by qualified name. It
 * then builds an object info for each included class, recursing through object-valued and list
 * attributes to produce dotted columns and nested sub-objects. Later passes copy ancestor key
 * columns into sub-objects as foreign keys, add hierarchy level columns by probing report queries,
 * and build extra tables from describe queries. fixUpRelationships finally drops dangling
 * relationships and adds reverse entries. The metaObjectsByName index, idFieldNames and the shared
 * nameBuilder are instance state used across all of these steps, so lookups only resolve once
 * processOSCObjects has filled the index.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.types.SqlTypeNames;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.Cardinality;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassFilter;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassReference;
import com.welrovo.jdbc.oracleservicecloud.soap.CsvData;
import com.welrovo.jdbc.oracleservicecloud.soap.CsvQueryResponse;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldReference;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldUsage;
import com.welrovo.jdbc.oracleservicecloud.soap.ObjectRelationship;
import com.welrovo.jdbc.oracleservicecloud.soap.RelationshipDirection;
import com.welrovo.jdbc.oracleservicecloud.soap.RelationshipType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

/**
 * A OracleServiceCloudMetaObjectProcessor gets list of all the objects.
 * Acquire a list of meta data objects from OSC, then convert them into a list of schema objects.
 */
public class OracleServiceCloudMetaObjectProcessor {

    /**
     * Prefix that addNamedIdHierarchyLevelFields looks for in report header columns when it
     * collects hierarchy level columns.
     */
    private final static String LEVEL_PREFIX = "Level";
    /**
     * The prefix has five characters, so a one-digit level column such as "Level3" has length 6;
     * the next constant adds one more for two-digit columns such as "Level11".
     */
    private final static int LEVEL_NAME_LENGTH = LEVEL_PREFIX.length() + 1;
    private final static int LEVEL_NAME_LENGTH_WITH_TWO_DIGITS = LEVEL_NAME_LENGTH + 1;
    /**
     * Supplies configuration options, the describe-support state, CSV queries and the logger to
     * every pass.
     */
    private final OracleServiceCloudSession session;
    /**
     * Class references keyed by qualified type name. The LinkedHashMap keeps server order. The
     * field is null until processOSCObjects runs, and findMetaDataClass returns null in that
     * state. It is rebuilt on every processOSCObjects call.
     */
    private HashMap<String, ClassReference> metaObjectsByName;
    /**
     * Scratch builder shared by createName and by the target-path splitting in
     * processRelationshipsForField. Each use resets its length, so its contents must be turned
     * into a String before the next use.
     */
    private final StringBuilder nameBuilder;
    /**
     * Names of attributes whose type flattenField rewrote to ID under NamedIDBehavior 1.
     * processMetaDataAttribute retypes matching attributes as NAMED_ID, and
     * processRelationshipsForField reads it when deciding whether to append ".ID". The set is
     * never cleared, so it keeps growing across getDBObjects calls.
     */
    private Set<String> idFieldNames;
    /**
     * Class names passed to the server request and rejected again by includeObjectInNativeFile for
     * non-custom namespaces. It is package-visible and empty after construction, so same-package
     * callers fill it before calling getDBObjects.
     */
    HashSet<String> excludedObjectNames;
    /**
     * Attribute names starting with this prefix are handled by flattenField in the same way as
     * attributes of classes in a custom namespace.
     */
    private static final String CUSTOM_FIELDS_PREFIX = "CustomFields.";
    /**
     * The trailing space matters because object names are appended directly to form queries such
     * as "describe Incident.Transactions".
     */
    private static final String DESCRIBE_COMMAND = "describe ";
    private static final String OBJECT_NOT_FOUND_MESSAGE = "The following object did not exist when being described: ";
    private static final String FLATTEN_FIELD_LOG_SOURCE = "OracleServiceCloudMetaPackage.flattenField";
    private static final String SUB_TABLE_TYPE = "SubTable";
    private static final String TABLE_TYPE = "Table";

    /**
     * Only creates the empty working sets. The meta-object index stays null until getDBObjects is
     * called.
     */
    public OracleServiceCloudMetaObjectProcessor(OracleServiceCloudSession session) {
        this.session = session;
        nameBuilder = new StringBuilder();
        idFieldNames = new HashSet<>();
        excludedObjectNames = new HashSet<>();
    }


    /**
     * Returns a map from table name to object info that holds top-level objects, every nested
     * sub-object and the tables built from describe calls. Classes named in excludedObjectNames
     * are left out of the server request.
     */
    public HashMap<String, OracleServiceCloudObjectInfo> getDBObjects() {
        List<ClassReference> metaObjects = session.getObjectDescriptionsFromServer(excludedObjectNames);
        return processOSCObjects(metaObjects);
    }

    /**
     * The step order matters. The index must exist before any class is built, because
     * findMetaDataClass resolves referenced types from it. Level fields and described tables need
     * the built objects in dbMap. fixUpRelationships must run last so that it sees described
     * tables as relationship targets.
     */
    private HashMap<String, OracleServiceCloudObjectInfo> processOSCObjects(List<ClassReference> metaObjects) {
        this.metaObjectsByName = new LinkedHashMap<>(metaObjects.size());
        for (ClassReference classRef : metaObjects) {
            ClassFilter filter = classRef.getClassFilter();
            String name = filter.getName();
            // Besides included objects, base-namespace helper types whose names end in "ID" or
            // start with "Named" are indexed. This lets NamedID-style references be resolved
            // during flattening, even though those types never become tables themselves.
            if ((OracleServiceCloudMetaHelper.isBaseNamespace(filter.getNamespace()) && (name.endsWith("ID") || name.startsWith("Named"))) || includeObjectInNativeFile(classRef.getClassFilter())) {
                this.metaObjectsByName.put(OracleServiceCloudMetaHelper.getQualifiedTypeName(filter), classRef);
            }
        }

        // Second pass: only included classes become objects. addObjectInfoToHashMap also registers
        // their sub-objects under their dotted names.
        HashMap<String, OracleServiceCloudObjectInfo> dbMap = new HashMap<>(metaObjects.size());
        for (ClassReference classRef : metaObjects) {
            if (includeObjectInNativeFile(classRef.getClassFilter())) {
                OracleServiceCloudObjectInfo dbObject = processMetaDataClass(classRef);
                addObjectInfoToHashMap(dbMap, dbObject);
            }
        }

        // Runs after every class object and sub-object is in dbMap, because it scans all of them
        // for hierarchy references.
        this.addNamedIdHierarchyLevelFields(dbMap);
        // Runs after class objects exist so that transaction tables can copy key columns from
        // their parent object.
        this.describeObjects(metaObjectsByName, dbMap);
        fixUpRelationships(dbMap);

        return dbMap;
    }

    /**
     * Builds one object from a class reference. Each attribute starts from new path lists holding
     * only this class and that attribute, so recursion into one attribute cannot leak entries into
     * another. Foreign keys are added only after all attributes are processed, because they are
     * copied from key columns that the attribute pass creates.
     */
    private OracleServiceCloudObjectInfo processMetaDataClass(ClassReference classRef) {
        OracleServiceCloudObjectInfo dbObject = new OracleServiceCloudObjectInfo();
        dbObject.classRefs.add(classRef);

        ClassFilter filter = classRef.getClassFilter();
        String namespace = filter.getNamespace();
        dbObject.name = OracleServiceCloudMetaHelper.getQualifiedTypeName(filter);
        dbObject.namespace = namespace;
        dbObject.insertable = classRef.isInsertable();
        dbObject.updatable = classRef.isUpdatable();
        dbObject.deletable = classRef.isDeletable();
        dbObject.queryable = classRef.isQueryable();
        List<FieldReference> attributes = classRef.getAttributes();
        for (FieldReference attribute : attributes) {
            LinkedList<ClassReference> links = new LinkedList<>();
            links.add(classRef);
            LinkedList<FieldReference> fields = new LinkedList<>();
            fields.add(attribute);
            List<String> names = new ArrayList<>();
            String name = attribute.getName();
            names.add(name);
            processMetaDataAttribute(dbObject, links, fields, names);
        }
        // Walks the whole sub-object tree and copies ancestor key columns into each sub-object.
        createForeignKeysForSubObjects(dbObject);

        return dbObject;
    }


    /**
     * Recursive core of flattening. fields is the path of attribute references from the top-level
     * attribute down to the current one, which is its last entry. links holds the matching class
     * references, and names holds the parts of the column name. List attributes become
     * sub-objects, non-primitive attributes are expanded by flattenField, and primitive attributes
     * become one column on dbObject.
     */
    private void processMetaDataAttribute(OracleServiceCloudObjectInfo dbObject, LinkedList<ClassReference> links, LinkedList<FieldReference> fields, List<String> names) {
        FieldReference fieldRef = fields.getLast();
        AttributeType attributeType = fieldRef.getAttributeType();
        // Delta lists, whether typed directly or as an OBJECT referencing NamedIDDeltaList, become
        // a single string column instead of being expanded.
        boolean deltaList =
                attributeType == AttributeType.NAMED_ID_DELTA_LIST ||
                        (attributeType == AttributeType.OBJECT && fieldRef.getReferencedTypeName().equals("NamedIDDeltaList"));
        String name = fieldRef.getName();
        String objectName = createName(names);
        // May adjust the reference's maximum length, which must happen before mapToNativeType
        // reads getMaxLength below.
        OracleServiceCloudMetaHelper.correctAttributeMaxLength(dbObject.name, objectName, fieldRef);
        // Only attributes named ID are non-nullable. The flag is written into the shared
        // FieldReference, so every later reader of that reference sees it.
        boolean nullable = !(name.equals("ID"));
        fieldRef.setNullable(nullable);

        if (OracleServiceCloudDataTypes.isListField(fieldRef)) {
            // Parents lists are never mapped. Lists whose names end in "Hierarchy" are skipped
            // except on the object named exactly "Opportunity".
            if (name.equals("Parents") || (name.endsWith("Hierarchy") && !dbObject.name.contentEquals("Opportunity")))
                return;
            if (attributeType == AttributeType.NAMED_ID_LIST) {
                createSubObjectForNamedIDList(dbObject, fields, names);
            } else {
                createSubObjectFromListField(dbObject, links, fields, names);
            }
        } else {
            int nativeType;
            if (deltaList) {
                nativeType = OracleServiceCloudDataTypes.TYPE_STRING;
            } else {
                nativeType = OracleServiceCloudDataTypes.mapToNativeType(fieldRef.getAttributeType(), fieldRef.getMaxLength());
                if (nativeType == OracleServiceCloudDataTypes.TYPE_OBJECT && fieldRef.getReferencedTypeName().equals("base64Binary")) {
                    nativeType = OracleServiceCloudDataTypes.TYPE_BASE_64_BINARY;
                }
            }
            // nativeType is already computed, so this retyping as NAMED_ID does not change this
            // column's type. It does affect later readers of the attribute type, such as the
            // filter check further down. Paths that already contain an "ID" part are left alone.
            if (idFieldNames.contains(name) && !names.contains("ID")) fieldRef.setAttributeType(AttributeType.NAMED_ID);
            // Non-primitive types are expanded into their own attributes instead of becoming a
            // column here.
            if (!OracleServiceCloudDataTypes.isPrimitiveType(nativeType)) {
                flattenField(dbObject, links, fields, names);
            } else {
                OracleServiceCloudFieldInfo fieldInfo = new OracleServiceCloudFieldInfo();
                fieldInfo.links.addAll(fields);
                fieldInfo.classRefs.addAll(links);

                // The column name is the dotted path, so names ["PrimaryContact", "ID"] give
                // "PrimaryContact.ID".
                fieldInfo.name = this.createName(names);
                // These three objects get the "NamedIDList." prefix on every column name.
                if (dbObject.name.equals("Contact.MarketingSettings.ContactLists") || dbObject.name.equals("Answer.AccessLevels") || dbObject.name.equals("AnswerVersion.AccessLevels")) {
                    fieldInfo.name = "NamedIDList." + fieldInfo.name;
                }
                // A top-level object has no links, so index 0 picks its own top-level attribute. A
                // sub-object keeps the path that created it in links, so the entry just after that
                // path is the sub-object's own attribute; with two links the code reads
                // fields.get(2).
                int fieldIndex = dbObject.links.size();
                FieldReference classField = fields.get(fieldIndex);
                // NOT_ALLOWED on the leaf attribute wins; otherwise the usage comes from the
                // class-level attribute. baseType holds create usage, outputType destroy usage,
                // inputType get usage and dataType update usage.
                fieldInfo.baseType = fieldRef.getUsageOnCreate() == FieldUsage.NOT_ALLOWED ? FieldUsage.NOT_ALLOWED : classField.getUsageOnCreate();
                fieldInfo.outputType = fieldRef.getUsageOnDestroy() == FieldUsage.NOT_ALLOWED ? FieldUsage.NOT_ALLOWED : classField.getUsageOnDestroy();
                fieldInfo.inputType = fieldRef.getUsageOnGet() == FieldUsage.NOT_ALLOWED ? FieldUsage.NOT_ALLOWED : classField.getUsageOnGet();
                fieldInfo.dataType = fieldRef.getUsageOnUpdate() == FieldUsage.NOT_ALLOWED ? FieldUsage.NOT_ALLOWED : classField.getUsageOnUpdate();
                fieldInfo.searchable = classField.isSearchable();
                fieldInfo.maxCount = fieldRef.getMaxLength();
                // Filterability is judged against the object's last class reference and the leaf
                // attribute.
                fieldInfo.filterFlags = getFilterableForMetaDataAttribute(dbObject.classRefs.getLast(), fieldRef);
                fieldInfo.minValue = fieldRef.getMinValue();
                fieldInfo.maxValue = fieldRef.getMaxValue();
                fieldInfo.label = fieldRef.getPattern();

                // precision receives the native type code and defaultValue its native name.
                // pattern receives the SQL type name, falling back to the name for Types.OTHER
                // when the mapped type has none.
                fieldInfo.precision = nativeType;
                fieldInfo.defaultValue = OracleServiceCloudDataTypes.mapNativeTypeToNativeName(nativeType);
                // Every column except one named exactly "ID" gets deprecated set to true.
                fieldInfo.deprecated = !fieldInfo.name.equals("ID");

                int sqlType = OracleServiceCloudDataTypes.mapToSqlType(nativeType);
                String sqlTypeName = SqlTypeNames.getTypeName(sqlType);
                if (sqlTypeName == null) {
                    sqlTypeName = SqlTypeNames.getTypeName(Types.OTHER);
                }
                fieldInfo.pattern = sqlTypeName;

                if (fieldRef.isCreatable()) {
                    fieldInfo.creatable = true;
                }

                // A native type code of 5 whose create usage is NOT_ALLOWED marks the column
                // required. isPartOfPrimaryKey tests the same code.
                if (fieldInfo.precision == 5 && fieldInfo.baseType == FieldUsage.NOT_ALLOWED) {
                    fieldInfo.required = true;
                }
                // Key columns take ordinals from dbObject.sequence in processing order.
                // getPrimaryKeysForObject later selects columns whose ordinal is not -1, so this
                // step decides which columns are copied into sub-objects as foreign keys.
                if (isPartOfPrimaryKey(dbObject, fieldInfo)) {
                    if (!dbObject.isSubObject()) {
                        //We don't want to modify the PK on subobjects
                        fieldInfo.filterable = true;
                        fieldInfo.creatable = true;
                    }
                    fieldInfo.ordinal = dbObject.sequence++;
                }

                // Must run before the column is stored, because it can also give the column an
                // ordinal and change its filterable and sortable flags.
                this.processRelationshipsForField(dbObject, fieldInfo);

                dbObject.fieldInfos.put(fieldInfo.name, fieldInfo);
            }
        }
    }

    /**
     * Builds a sub-object with exactly two columns, ID and Name, from a NamedID list. It is never
     * insertable, updatable or deletable. Its links hold only the list attribute, and it is
     * registered under the parent's dotted name.
     */
    private void createSubObjectForNamedIDList(OracleServiceCloudObjectInfo parentObject, LinkedList<FieldReference> fields, List<String> names) {
        FieldReference fieldRef = fields.getLast();

        int fieldType = OracleServiceCloudDataTypes.mapToNativeType(fieldRef.getAttributeType(), fieldRef.getMaxLength());
        String referencedType = fieldRef.getReferencedTypeName();
        if (referencedType == null) {
            referencedType = OracleServiceCloudDataTypes.mapNativeTypeToNativeName(fieldType);
        }
        // May be null when the referenced type is not indexed. It is still appended to classRefs
        // and passed to the filter check.
        ClassReference attributeClass = findMetaDataClass(referencedType);
        OracleServiceCloudObjectInfo subObject = new OracleServiceCloudObjectInfo();
        subObject.parentInfo = parentObject;
        subObject.insertable = false;
        subObject.deletable = false;
        subObject.queryable = parentObject.queryable;
        subObject.updatable = false;
        subObject.name = parentObject.name + '.' + createName(names);
        subObject.namespace = parentObject.namespace;
        subObject.links.add(fieldRef);

        // The parent's references come first, so classRefs.getFirst() stays the top-level class.
        subObject.classRefs.addAll(parentObject.classRefs);
        subObject.classRefs.add(attributeClass);

        // The loop index picks both the column and the NamedID attribute: 0 gives "ID" with
        // attribute 0, and 1 gives "Name" with attribute 1.
        for (int i = 0; i < 2; i++) {
            OracleServiceCloudFieldInfo fieldInfo = new OracleServiceCloudFieldInfo();

            if (i == 0) {
                fieldInfo.name = "ID";
                fieldType = OracleServiceCloudDataTypes.TYPE_ID;
            } else if (i == 1) {
                fieldInfo.name = "Name";
                fieldType = OracleServiceCloudDataTypes.TYPE_STRING;
            }
            fieldInfo.links.addAll(fields);
            ClassReference namedIdClass = findMetaDataClass("NamedID");
            if (namedIdClass != null) {
                FieldReference namedIdField = namedIdClass.getAttributes().get(i);
                fieldInfo.links.add(namedIdField);
            }
            fieldInfo.searchable = fieldRef.isSearchable();
            fieldInfo.baseType = fieldRef.getUsageOnCreate();
            fieldInfo.outputType = fieldRef.getUsageOnDestroy();
            fieldInfo.inputType = fieldRef.getUsageOnGet();
            fieldInfo.dataType = fieldRef.getUsageOnUpdate();
            // Only the ID column gets deprecated set to false.
            fieldInfo.deprecated = (fieldType != OracleServiceCloudDataTypes.TYPE_ID);

            fieldInfo.maxCount = fieldRef.getMaxLength();
            fieldInfo.filterFlags = getFilterableForMetaDataAttribute(attributeClass, fieldRef);
            fieldInfo.minValue = fieldRef.getMinValue();
            fieldInfo.maxValue = fieldRef.getMaxValue();
            fieldInfo.label = fieldRef.getPattern();
            fieldInfo.precision = fieldType;
            fieldInfo.defaultValue = OracleServiceCloudDataTypes.mapNativeTypeToNativeName(fieldType);

            int sqlType = OracleServiceCloudDataTypes.mapToSqlType(fieldInfo.precision);
            String sqlTypeName = SqlTypeNames.getTypeName(sqlType);
            if (sqlTypeName == null) {
                sqlTypeName = SqlTypeNames.getTypeName(Types.OTHER);
            }
            fieldInfo.pattern = sqlTypeName;

            // Resolves the class of every path element. Elements whose type name is "ID" or is not
            // indexed add null entries.
            List<FieldReference> list = fields;
            for (FieldReference ref : list) {
                String fieldTypeName = ref.getReferencedTypeName();
                if (fieldTypeName == null) {
                    int refType = OracleServiceCloudDataTypes.mapToNativeType(ref.getAttributeType(), ref.getMaxLength());
                    fieldTypeName = OracleServiceCloudDataTypes.mapNativeTypeToNativeName(refType);
                }
                ClassReference fkDbObject = findMetaDataClass(fieldTypeName);
                fieldInfo.classRefs.add(fkDbObject);
            }
            // The ID column always becomes filterable because it is this table's key.
            if (fieldInfo.name.equals("ID")) {// PK for this table
                fieldInfo.filterable = true;
            }
            if (isPartOfPrimaryKey(subObject, fieldInfo)) {
                fieldInfo.ordinal = subObject.sequence++;
            }
            // Relationships are matched against the parent object, so its top-level class
            // relationships and name decide whether these columns get any.
            this.processRelationshipsForField(parentObject, fieldInfo);
            subObject.fieldInfos.put(fieldInfo.name, fieldInfo);
        }

        // The parent owns the sub-object. addObjectInfoToHashMap later exposes it in the result
        // map.
        parentObject.subObjectInfos.put(subObject.name, subObject);
    }


    /**
     * Turns a list of objects into a sub-object. When the list type is a wrapper class rather than
     * a primitive list or a NamedID list, it steps through the wrapper's first attribute to reach
     * the element class. This appends to the caller's links and fields lists, which the caller
     * does not reuse afterwards.
     */
    private void createSubObjectFromListField(OracleServiceCloudObjectInfo parentObject, LinkedList<ClassReference> links, LinkedList<FieldReference> fields, List<String> names) {
        FieldReference fieldReference = fields.getLast();

        int fieldType = OracleServiceCloudDataTypes.mapToNativeType(fieldReference.getAttributeType(), fieldReference.getMaxLength());
        String referencedType = fieldReference.getReferencedTypeName();
        if (referencedType == null) {
            referencedType = OracleServiceCloudDataTypes.mapNativeTypeToNativeName(fieldType);
        }
        ClassReference attributeClass = findMetaDataClass(referencedType);
        if (attributeClass != null) {
            // Wrapper case: the wrapper's first attribute is taken as the element attribute, and
            // its referenced type becomes the class to expand.
            if (!OracleServiceCloudDataTypes.isPrimitiveListType(fieldType) && !OracleServiceCloudDataTypes.isNamedIDList(attributeClass)) {
                links.add(attributeClass);
                FieldReference fieldRef = attributeClass.getAttributes().get(0);
                fields.add(fieldRef);
                referencedType = fieldRef.getReferencedTypeName();
                if (referencedType == null) {
                    // Without a referenced type name, the fallback name comes from the list
                    // attribute itself, not from the element attribute.
                    referencedType = OracleServiceCloudDataTypes.mapNativeTypeToNativeName(OracleServiceCloudMetaHelper.mapFieldToNativeType(fieldReference));
                }
                // Hierarchy lists are resolved to their element type. The same value later makes
                // the sub-object read-only.
                if (fieldRef.getName().equals("NamedIDHierarchyList") && referencedType.equals("NAMED_ID_HIERARCHY_LIST")){
                    referencedType = "NAMED_ID_HIERARCHY";
                }
                attributeClass = findMetaDataClass(referencedType);
            }
            // If the element class cannot be resolved, no sub-object is created and the list is
            // dropped.
            if (attributeClass != null) {
                links.add(attributeClass);
                OracleServiceCloudObjectInfo subObject = new OracleServiceCloudObjectInfo();
                subObject.links.addAll(fields);
                subObject.classRefs.addAll(links);
                subObject.parentInfo = parentObject;

                subObject.queryable = parentObject.queryable;

                // Hierarchy sub-objects are read-only; all others inherit the parent's insert,
                // update and delete permissions.
                if(Objects.equals(referencedType, "NAMED_ID_HIERARCHY")){
                    subObject.insertable = false;
                    subObject.deletable = false;
                    subObject.updatable = false;
                }
                else {
                    subObject.insertable = parentObject.insertable;
                    subObject.deletable = parentObject.deletable;
                    subObject.updatable = parentObject.updatable;
                }
                subObject.name = parentObject.name + '.' + createName(names);
                subObject.namespace = parentObject.namespace;
                List<FieldReference> subAttributes = attributeClass.getAttributes();
                // Each element attribute gets its own copies of the path lists, so sibling
                // attributes do not share entries.
                for (FieldReference attribute : subAttributes) {
                    LinkedList<ClassReference> subLinks = new LinkedList<>(links);
                    LinkedList<FieldReference> subFields = new LinkedList<>(fields);
                    subFields.add(attribute);
                    List<String> subNames = new ArrayList<>();
                    String name = attribute.getName();
                    subNames.add(name);
                    this.processMetaDataAttribute(subObject, subLinks, subFields, subNames);
                }

                parentObject.subObjectInfos.put(subObject.name, subObject);
            }
        }
    }

    /**
     * createForeignKeysForSubObject recurses back into this method for each sub-object, so one
     * call covers the whole tree below parentObject.
     */
    private void createForeignKeysForSubObjects(OracleServiceCloudObjectInfo parentObject) {
        for (String name : parentObject.subObjectInfos.keySet()) {
            OracleServiceCloudObjectInfo subObject = parentObject.subObjectInfos.get(name);
            createForeignKeysForSubObject(parentObject, subObject);
        }
    }

    /**
     * Copies every ancestor's key columns into subObject as foreign key columns, then repeats for
     * subObject's own children. Because the copied columns get ordinals, they become keys of
     * subObject too, which is why children must be handled after their parent. If parentObject is
     * null, no columns are added and only the recursion runs.
     */
    private void createForeignKeysForSubObject(OracleServiceCloudObjectInfo parentObject, OracleServiceCloudObjectInfo subObject) {

        List<OracleServiceCloudFieldInfo> primaryKeys;
        // Pushing while walking up and then popping yields the root first. For a sub-object whose
        // parent is "Contact.Notes", "Contact.ID" is added before "Contact.Notes.ID", so the root
        // key gets the lower ordinal.
        Deque<OracleServiceCloudObjectInfo> parentObjects = new LinkedList<>();

        while (parentObject != null ) {
            parentObjects.push(parentObject);
            parentObject = parentObject.parentInfo;
        }
        // Number of ancestors: 1 when parentObject is top-level, because its parentInfo is null.
        int nestingDepth = parentObjects.size();

        while (!parentObjects.isEmpty()) {
            parentObject = parentObjects.pop();
            primaryKeys = getPrimaryKeysForObject(parentObject);
            for (OracleServiceCloudFieldInfo pkInfo : primaryKeys) {
                String name = pkInfo.name;
                // An ancestor's "ID" is renamed with that ancestor's name, for example
                // "Incident.ID". Other key names are kept, and names already present are skipped,
                // so keys copied from several levels are not duplicated.
                if (name.equals("ID")) {
                    name = parentObject.name + '.' + pkInfo.name;
                }
                if (!subObject.fieldInfos.containsKey(name)) {
                    OracleServiceCloudFieldInfo fkInfo = new OracleServiceCloudFieldInfo();
                    fkInfo.name = name;
                    fkInfo.searchable = pkInfo.searchable;
                    fkInfo.deprecated = pkInfo.deprecated;
                    // Foreign key columns are sortable but not filterable, cannot be set on
                    // create, and have create, destroy and update usage REQUIRED.
                    fkInfo.sortable = true;
                    fkInfo.filterable = false;
                    fkInfo.maxCount = pkInfo.maxCount;
                    fkInfo.maxValue = pkInfo.maxValue;
                    fkInfo.minValue = pkInfo.minValue;
                    fkInfo.classRefs.addAll(parentObject.classRefs);
                    fkInfo.links.addAll(pkInfo.links);
                    fkInfo.precision = pkInfo.precision;
                    fkInfo.defaultValue = pkInfo.defaultValue;
                    fkInfo.label = pkInfo.label;
                    fkInfo.pattern = pkInfo.pattern;
                    fkInfo.baseType = FieldUsage.REQUIRED;
                    fkInfo.outputType = FieldUsage.REQUIRED;
                    fkInfo.inputType = pkInfo.inputType;
                    fkInfo.dataType = FieldUsage.REQUIRED;
                    fkInfo.creatable = false;
                    // With no class or path to inspect, the column gets the same 1023 value that
                    // getFilterableForMetaDataAttribute returns for unrestricted attributes.
                    if (!parentObject.classRefs.isEmpty() && !pkInfo.links.isEmpty()) {
                        fkInfo.filterFlags = this.getFilterableForMetaDataAttribute(parentObject.classRefs.getLast(), pkInfo.links.getLast());
                    } else {
                        fkInfo.filterFlags = 1023;
                    }
                    // Giving the copy an ordinal makes it part of subObject's key, so deeper
                    // sub-objects inherit it as well.
                    fkInfo.ordinal = subObject.sequence++;
                    fkInfo.updatable = true;
                    subObject.fieldInfos.put(fkInfo.name, fkInfo);

                    // Create relationships only for foreign keys added to direct subobjects
                    if (nestingDepth == 1) {
                        // One relationship goes on the new foreign key column and points to the
                        // parent. The other goes on the parent's key column and points to the
                        // sub-object. Their cardinalities 0 and 1 are opposites, which is the
                        // pairing fixUpRelationships checks.
                        OracleServiceCloudRelationshipInfo parentRelationship = new OracleServiceCloudRelationshipInfo();
                        OracleServiceCloudRelationshipInfo subObjectRelationship = new OracleServiceCloudRelationshipInfo();

                        // Create relationship to parent record
                        if (parentObject.classRefs.isEmpty()) {
                            parentRelationship.name = parentObject.name;
                        } else {
                            // Named after the parent's top-level class when one is known.
                            parentRelationship.name = parentObject.classRefs.getFirst().getClassFilter().getName();
                        }

                        parentRelationship.sourceName = pkInfo.name;
                        parentRelationship.readOnly = false;
                        parentRelationship.multiValued = true;
                        parentRelationship.targetName = parentObject.name;
                        parentRelationship.targetNamespace = OracleServiceCloudMetaPackage.mapNamespaceToPackageName(parentObject.namespace);
                        parentRelationship.cardinality = 0;
                        parentRelationship.hidden = true;
                        parentRelationship.mandatory = false;
                        fkInfo.relationships.put(parentRelationship.name, parentRelationship);

                        // Create relationship to subobject
                        if (subObject.classRefs.isEmpty()) {
                            // Keeps the text from the last dot onward, dot included, so
                            // "Contact.Notes" gives ".Notes".
                            subObjectRelationship.name = subObject.name.substring(subObject.name.lastIndexOf((int) '.'));
                        } else {
                            subObjectRelationship.name = subObject.classRefs.getLast().getClassFilter().getName();
                        }

                        subObjectRelationship.sourceName = fkInfo.name;
                        subObjectRelationship.readOnly = true;
                        subObjectRelationship.multiValued = false;
                        subObjectRelationship.targetName = subObject.name;
                        subObjectRelationship.targetNamespace = OracleServiceCloudMetaPackage.mapNamespaceToPackageName(subObject.namespace);
                        subObjectRelationship.cardinality = 1;
                        subObjectRelationship.hidden = false;
                        subObjectRelationship.mandatory = true;
                        // This writes into the parent's own key column, so the parent gains one
                        // entry per direct sub-object, keyed by relationship name.
                        pkInfo.relationships.put(subObjectRelationship.name, subObjectRelationship);
                    }
                }
            }
        }
        // Recursion happens after this sub-object's key columns exist, so its children find them
        // through getPrimaryKeysForObject.
        createForeignKeysForSubObjects(subObject);
    }

    /**
     * Joins the parts with dots: ["CustomFields", "c", "Region"] becomes "CustomFields.c.Region".
     * An empty list gives "".
     */
    private String createName(List<String> names) {
        nameBuilder.setLength(0);
        for (int i = 0, n = names.size(); i < n; i++) {
            if (i > 0) {
                nameBuilder.append('.');
            }
            nameBuilder.append(names.get(i));
        }
        return nameBuilder.toString();
    }

    /**
     * Maps the upper-case native names of NamedID types to class names before the index lookup,
     * and looks up other names as given. "ID" and any lookup made before the index exists return
     * null.
     */
    private ClassReference findMetaDataClass(String name) {
        if (this.metaObjectsByName != null) {
            if (name.equals("ID")) return null;
            switch (name) {
                case "NAMED_ID":
                    name = "NamedID";
                    break;
                case "NAMED_ID_LIST":
                    name = "NamedIDList";
                    break;
                case "NAMED_ID_HIERARCHY":
                    name = "NamedIDHierarchy";
                    break;
                case "NAMED_ID_HIERARCHY_LIST":
                    name = "NamedIDHierarchyList";
                    break;
                default:
                    break;
            }
            return this.metaObjectsByName.get(name);
        }
        return null;
    }

    /**
     * Returns 0 for attributes that cannot be filtered and 1023 for all others. For example, a
     * STRING with maximum length 4000 gives 0, while a STRING with no maximum length falls through
     * to the later checks.
     */
    private int getFilterableForMetaDataAttribute(ClassReference referenceClass, FieldReference fieldReference) {
        AttributeType attributeType = fieldReference.getAttributeType();
        if (attributeType == AttributeType.BASE_64_BINARY || attributeType == AttributeType.OBJECT)
            return 0;
        if (attributeType == AttributeType.STRING && (fieldReference.getMaxLength() != null && fieldReference.getMaxLength() > 256)) {
            return 0;
        }
        // These exclusions test names only: DisplayName only on SiteInterface, and PostalMask,
        // PhoneMask and PhoneCode on any class.
        if ((referenceClass.getClassFilter().getName().equals("SiteInterface") && fieldReference.getName().equals("DisplayName")) || fieldReference.getName().equals("PostalMask") || fieldReference.getName().equals("PhoneMask") || fieldReference.getName().equals("PhoneCode")) {
            return 0;
        }
        return 1023;
    }

    /**
     * Decides whether a column belongs to the key, and so whether it receives an ordinal.
     */
    private boolean isPartOfPrimaryKey(OracleServiceCloudObjectInfo dbObject, OracleServiceCloudFieldInfo fieldInfo) {
        if (fieldInfo.name.equals("ID"))
            return true;
        // BillTime columns are keys on objects ending in "TimeBilled" and on
        // Incident.BilledMinutes.
        if ((dbObject.name.endsWith("TimeBilled") || dbObject.name.equals("Incident.BilledMinutes")) && fieldInfo.name.endsWith("BillTime"))
            return true;
        // A column with native type code 5 that is REQUIRED on create, update and destroy, and
        // whose last class reference is a NamedID type, also counts as a key.
        if (fieldInfo.precision == 5 && fieldInfo.baseType == FieldUsage.REQUIRED
                && fieldInfo.dataType == FieldUsage.REQUIRED && fieldInfo.outputType == FieldUsage.REQUIRED
                && !fieldInfo.classRefs.isEmpty()
                && OracleServiceCloudDataTypes.isNamedIDType(fieldInfo.classRefs.getLast().getClassFilter().getName())) {
            return true;
        }
        return false;
    }

    /**
     * Adds relationships from the top-level class's metadata to fieldInfo. Only the first source
     * and target name of each relationship are used. Entries apply only when dbObject is that
     * top-level class itself, because sub-object names extend the class name and never match the
     * test below. A match also needs the adjusted source path to equal the column name exactly.
     */
    private void processRelationshipsForField(OracleServiceCloudObjectInfo dbObject, OracleServiceCloudFieldInfo fieldInfo) {
        ClassReference classRef = dbObject.classRefs.getFirst();
        List<ObjectRelationship> list = classRef.getRelationships();

        for (int i = 0; !list.isEmpty() && list.size() > i; i++) {
            ObjectRelationship data = list.get(i);
            List<String> sourceNames = data.getSourceNames();
            // Composite relationships are matched by their first source name only.
            String sourceName = sourceNames.get(0);
            int sourceType = getFieldType(classRef, sourceName);

            // For the origin of relationships like NamedID, NamedIDList, NamedIDHierarchy, etc., we pick the correspondent ID
            // field to signify the connection in the info schema, when no previous ID field position has been used
            int idx = sourceName.lastIndexOf('.');
            // shortName is the last path segment, for example "Account" for "Owner.Account".
            String shortName;
            if (idx != -1) {
                shortName = sourceName.substring(idx + 1);
            } else {
                shortName = sourceName;
            }
            // A NamedID source such as "PrimaryContact" becomes "PrimaryContact.ID" to match the
            // dotted column that flattening creates. Names already in idFieldNames stay unchanged,
            // because under NamedIDBehavior 1 the column carries the bare name.
            if (OracleServiceCloudDataTypes.isNamedIDType(sourceType) && !idFieldNames.contains(shortName)) {
                sourceName = sourceName + ".ID";
            }
            if (dbObject.name.equals(OracleServiceCloudMetaHelper.getQualifiedTypeName(classRef.getClassFilter()))) {
                if (sourceName.equals(fieldInfo.name)) {
                    List<String> targetNames = data.getTargetNames();
                    String targetName = targetNames.get(0);
                    ClassFilter targetClass = data.getTargetClass();

                    // Relationships to classes that are not exposed are dropped.
                    if (this.includeObjectInNativeFile(targetClass)) {
                        String targetType = OracleServiceCloudMetaHelper.getQualifiedTypeName(targetClass);
                        String targetPackage = OracleServiceCloudMetaPackage.mapNamespaceToPackageName(targetClass.getNamespace());
                        // One-element array used as an out parameter: findMetaDataAttributeOld
                        // sets it when any segment of the target path is a list field.
                        boolean[] isList = {false};
                        // NamedID targets are linked through their ID field
                        if (OracleServiceCloudDataTypes.isNamedIDType(getFieldTypeOld(targetType, targetName, isList)) || idFieldNames.contains(targetName)) {
                            // The target column is the ID part of a NamedID target, or a name
                            // recorded in idFieldNames.
                            targetName = targetName + ".ID";
                        }

                        String relationshipName = data.getName();
                        OracleServiceCloudRelationshipInfo relationshipInfo = new OracleServiceCloudRelationshipInfo();

                        // Incoming relationships get cardinality 1 and are hidden except for
                        // LinkedAnswers. All others get cardinality 0 and are hidden.
                        if (data.getDirection() == RelationshipDirection.INCOMING) {
                            relationshipInfo.cardinality = 1;
                            relationshipInfo.hidden = !relationshipName.equals("LinkedAnswers");
                        } else {
                            relationshipInfo.cardinality = 0;
                            relationshipInfo.hidden = true;
                        }
                        // When the target path passes through a list field, split it into the target type and the remaining field path
                        if (isList[0]) {
                            // Splits the path at list boundaries. Segments before a boundary are
                            // appended to the builder, which starts with the target type. At a
                            // boundary the builder becomes the new target type, and the remaining
                            // segments become the column. For example, with target type "T" and
                            // path "A.B.C" where B is a list type, the target becomes "T.A" with
                            // column "C".
                            String[] attributes = targetName.split("\\.");
                            int highestLevelList = -1;
                            nameBuilder.setLength(0);
                            nameBuilder.append(targetType);
                            for (int j = 0; j < attributes.length; j++) {
                                boolean isListType = OracleServiceCloudDataTypes.isListType(attributes[j]);
                                boolean startsNewLevel = false;
                                // Before the first boundary, a segment typed as a NamedID list or
                                // hierarchy list also starts a new level and becomes part of the
                                // type. So "A.ID" with A such a list gives type "T.A" and column
                                // "ID".
                                if (!isListType && highestLevelList == -1) {
                                    int fieldType = getFieldType(targetType, attributes[j]);
                                    startsNewLevel = (fieldType == OracleServiceCloudDataTypes.TYPE_NAMED_ID_LIST || fieldType == OracleServiceCloudDataTypes.TYPE_NAMED_ID_HIERARCHY_LIST);
                                }
                                if (isListType || startsNewLevel) {
                                    // At a later boundary, the builder holds only the segments
                                    // after the previous one, so the previous target type is put
                                    // back in front.
                                    if (highestLevelList != -1) {
                                        nameBuilder.insert(0, '.');
                                        nameBuilder.insert(0, targetType);
                                    }
                                    if (startsNewLevel) {
                                        nameBuilder.append('.');
                                        nameBuilder.append(attributes[j]);
                                    }
                                    targetType = nameBuilder.toString();
                                    nameBuilder.setLength(0);
                                    highestLevelList = j + 1;
                                } else {
                                    // No dot is added right after a boundary, so the first segment
                                    // of a new level starts the name without a leading dot.
                                    if (j > highestLevelList) {
                                        nameBuilder.append('.');
                                    }
                                    nameBuilder.append(attributes[j]);
                                }
                            }
                            targetName = nameBuilder.toString();
                        }

                        relationshipInfo.name = relationshipName;
                        relationshipInfo.targetName = targetType;
                        relationshipInfo.targetNamespace = targetPackage;
                        relationshipInfo.sourceName = targetName;

                        // Primary relationships make the column a filterable, non-sortable key and
                        // give it an ordinal if it has none. Foreign kinds are multi-valued and
                        // make the column sortable but not filterable. Any other kind clears both
                        // flags.
                        RelationshipType relationshipType = data.getRelationshipType();
                        if (relationshipType == RelationshipType.PRIMARY
                                || relationshipType == RelationshipType.PRIMARY_COMPOSITE) {
                            relationshipInfo.readOnly = true;
                            relationshipInfo.multiValued = false;
                            fieldInfo.filterable = true;
                            fieldInfo.sortable = false;
                            if (fieldInfo.ordinal == -1)
                                fieldInfo.ordinal = dbObject.sequence++;
                        } else if (relationshipType == RelationshipType.FOREIGN_AGGREGATION
                                || relationshipType == RelationshipType.FOREIGN_COMPOSITION
                                || relationshipType == RelationshipType.FOREIGN_RELATION) {
                            relationshipInfo.readOnly = false;
                            relationshipInfo.multiValued = true;
                            fieldInfo.filterable = false;
                            fieldInfo.sortable = true;
                        } else {
                            relationshipInfo.readOnly = false;
                            relationshipInfo.multiValued = false;
                            fieldInfo.filterable = false;
                            fieldInfo.sortable = false;
                        }
                        // Keyed by relationship name, so a second relationship with the same name
                        // replaces the first.
                        fieldInfo.relationships.put(relationshipInfo.name, relationshipInfo);
                    }
                }
            }
        }
    }


    /**
     * Resolves a dotted path one segment at a time. For "PrimaryContact.Name" it finds
     * PrimaryContact on the class, resolves its referenced type, then searches that class for
     * "Name". If the head segment or its class cannot be resolved, the whole dotted name is
     * compared against the current class's attributes instead.
     */
    private FieldReference findMetaDataAttribute(ClassReference classRef, String name) {
        int index = name.indexOf('.');
        // Search recursively for the field in any possible Named ID / Named ID List columns
        if (index != -1) {
            FieldReference referenceField = findMetaDataAttribute(classRef, name.substring(0, index));
            if (referenceField != null) {
                String referencedName = referenceField.getReferencedTypeName();
                if (referencedName == null) {
                    int fieldType = OracleServiceCloudDataTypes.mapToNativeType(referenceField.getAttributeType(), referenceField.getMaxLength());
                    referencedName = OracleServiceCloudDataTypes.mapNativeTypeToNativeName(fieldType);
                }

                ClassReference referenceClass = findMetaDataClass(referencedName);
                if (referenceClass != null) {
                    return findMetaDataAttribute(referenceClass, name.substring(index + 1));
                }
            }
        }
        // Iterate over all the columns of the current object
        List<FieldReference> fieldRefs = classRef.getAttributes();
        for (FieldReference ref : fieldRefs) {
            String fieldName = ref.getName();
            if (fieldName.equals(name)) {
                return ref;
            }
        }

        return null;
    }

    /**
     * Same resolution as findMetaDataAttribute, but it also sets isList[0] when a matched segment
     * is a list field. The flag is never reset, so each caller passes a new array.
     */
    private FieldReference findMetaDataAttributeOld(ClassReference classRef, String name, boolean[] isList) {
        int index = name.indexOf('.');
        if (index != -1) {
            FieldReference referenceField = findMetaDataAttributeOld(classRef, name.substring(0, index), isList);
            if (referenceField != null) {
                String referencedName = referenceField.getReferencedTypeName();
                if (referencedName == null) {
                    int fieldType = OracleServiceCloudDataTypes.mapToNativeType(referenceField.getAttributeType(), referenceField.getMaxLength());
                    referencedName = OracleServiceCloudDataTypes.mapNativeTypeToNativeName(fieldType);
                }

                ClassReference referenceClass = findMetaDataClass(referencedName);
                if (referenceClass != null) {
                    return findMetaDataAttributeOld(referenceClass, name.substring(index + 1), isList);
                }
            }
        }
        List<FieldReference> fieldRefs = classRef.getAttributes();
        for (FieldReference ref : fieldRefs) {
            String fieldName = ref.getName();
            if (fieldName.equals(name)) {
                if (OracleServiceCloudDataTypes.isListField(ref)) {
                    isList[0] = true;
                }
                return ref;
            }
        }

        return null;
    }

    /**
     * Custom-namespace classes are included when CustomObjectPackages is unset or names their
     * namespace; the exclusion list does not apply to them. Other classes are included when they
     * are not excluded by name and their namespace is an object namespace. The option is read and
     * split again on every call.
     */
    private boolean includeObjectInNativeFile(ClassFilter classFilter) {
        String packagesStr = session.getConfigOptions().getString("CustomObjectPackages");
        List<String> packages = new ArrayList<>();
        if (packagesStr != null) {
            String[] pkgs = packagesStr.split(",");
            for (String pkg : pkgs) {
                packages.add(pkg.trim());
            }
        }

        String namespace = classFilter.getNamespace();
        if (OracleServiceCloudMetaHelper.isCustomNamespace(namespace)) {
            return packages.isEmpty() || packages.contains(namespace);
        }
        if (excludedObjectNames != null && excludedObjectNames.contains(classFilter.getName())) {
            return false;
        }
        return OracleServiceCloudMetaHelper.isObjectNamespace(namespace);
    }

    /**
     * Convenience overload that resolves the class by type name first; an unresolved type goes
     * straight to the name-based fallback.
     */
    private int getFieldType(String typeName, String name) {
        return getFieldType(findMetaDataClass(typeName), name);
    }

    /**
     * Native type code of the attribute at a dotted path, resolved through findMetaDataAttribute.
     */
    private int getFieldType(ClassReference classRef, String name) {
        if (classRef != null) {
            FieldReference ref = findMetaDataAttribute(classRef, name);
            if (ref != null) {
                return OracleServiceCloudDataTypes.mapToNativeType(ref.getAttributeType(), ref.getMaxLength());
            }
        }

        // If the attribute cannot be found, the type is guessed from the name: TYPE_ID for
        // paths ending in ".ID", otherwise TYPE_STRING.
        if (name.endsWith(".ID")) {
            return OracleServiceCloudDataTypes.TYPE_ID;
        }
        return OracleServiceCloudDataTypes.TYPE_STRING;
    }

    /**
     * Like getFieldType, but reports list segments through isList.
     */
    private int getFieldTypeOld(String typeName, String name, boolean[] isList) {
        return getFieldTypeOld(findMetaDataClass(typeName), name, isList);
    }

    private int getFieldTypeOld(ClassReference classRef, String name, boolean[] isList) {
        if (classRef != null) {
            FieldReference ref = findMetaDataAttributeOld(classRef, name, isList);
            if (ref != null) {
                return OracleServiceCloudDataTypes.mapToNativeType(ref.getAttributeType(), ref.getMaxLength());
            }
        }

        if (name.endsWith(".ID")) {
            return OracleServiceCloudDataTypes.TYPE_ID;
        }
        return OracleServiceCloudDataTypes.TYPE_STRING;
    }

    /**
     * Expands an object-valued attribute into one column or recursion per attribute of its
     * referenced class. NamedIDBehavior 0 gives NamedIDs separate ID and Name columns.
     * NamedIDBehavior 1 collapses them into one ID-typed column named after the path. The
     * session's describe-support value chooses whether custom NamedID fields are inspected with
     * describe queries (1) or have their Name part skipped (2). Most branches return after the
     * first attribute they handle.
     */
    private void flattenField(OracleServiceCloudObjectInfo dbObject, LinkedList<ClassReference> links, LinkedList<FieldReference> fields, List<String> names) {
        if (session.getDescribeSupported() == 0) {		//Determines if describe calls should be sent
            try {
                // The response is not used, and a ServiceException is ignored, so flattening goes
                // on whatever the outcome.
                session.queryCSV("describe", true);
            } catch (ServiceException e) {
            }
        }
        int namedIDBehavior = session.getConfigOptions().getInt("NamedIDBehavior");
        FieldReference fieldRef = fields.getLast();
        int fieldType = OracleServiceCloudDataTypes.mapToNativeType(fieldRef.getAttributeType(), fieldRef.getMaxLength());
        String referencedType = fieldRef.getReferencedTypeName();
        if (referencedType == null) {
            referencedType = OracleServiceCloudDataTypes.mapNativeTypeToNativeName(fieldType);
        }

        // When the referenced class is not indexed, the attribute produces no columns.
        ClassReference primitiveAttributeClass = findMetaDataClass(referencedType);
        if (primitiveAttributeClass != null) {
            String namespace = dbObject.classRefs.getFirst().getClassFilter().getNamespace();
            boolean isCustomNamespace = OracleServiceCloudMetaHelper.isCustomNamespace(namespace);
            boolean isNamedIdType = OracleServiceCloudDataTypes.isNamedIDType(fieldType);

            // This appends to the caller's links list. Each attribute iteration then works on its
            // own copy.
            links.add(primitiveAttributeClass);
        	List<FieldReference> subAttributes = primitiveAttributeClass.getAttributes();
            int size = subAttributes.size();
            for (int i = 0; i < size; i++) {
                LinkedList<ClassReference> subLinks = new LinkedList<>(links);
                fieldRef = subAttributes.get(i);
                // Custom NamedID fields are dropped entirely unless MapCustomNamedIDFields is
                // true. The check runs on the first iteration, so nothing is emitted.
                if (isNamedIdType && !Boolean.TRUE.equals(session.getConfigOptions().getBoolean("MapCustomNamedIDFields")) && (fields.getLast().getName().startsWith(CUSTOM_FIELDS_PREFIX) || isCustomNamespace)) {
                    return;
                }
                // CreatedByAccount and UpdatedByAccount are handled once and end the method. Under
                // behavior 0 the first attribute becomes a column under its own name, then the
                // next attribute becomes a column named "Name", or "LookupName" in a custom
                // namespace. Under behavior 1 the reference is retyped as ID and emitted under the
                // path without an extra part.
                if ((fields.getLast().getName().equals("CreatedByAccount") || fields.getLast().getName().equals("UpdatedByAccount"))) {

                    LinkedList<FieldReference> subFields = new LinkedList<>(fields);
                    List<String> subNames = new ArrayList<>(names);
                    if (namedIDBehavior == 0) {
                        subNames.add(fieldRef.getName());
                        subFields.add(fieldRef);
                        this.processMetaDataAttribute(dbObject, subLinks, subFields, subNames);
                        subFields = new LinkedList<>(fields);
                        subFields.add(subAttributes.get(++i));
                        // Replaces the last name part, so the second column becomes for example
                        // "CreatedByAccount.Name" instead of using the attribute's own name.
                        subNames.set(subNames.size() - 1, isCustomNamespace ? "LookupName" : "Name");
                    } else if (namedIDBehavior == 1) {
                        fields.getLast().setAttributeType(AttributeType.ID);
                        idFieldNames.add(fields.getLast().getName());
                    }
                    this.processMetaDataAttribute(dbObject, subLinks, subFields, subNames);
                    return;
                } else {
                    //For custom NamedID fields, we obtain the attributes of such fields using a Describe call
                    if (isNamedIdType && session.getDescribeSupported() == 1 && (fields.getLast().getName().startsWith(CUSTOM_FIELDS_PREFIX) || isCustomNamespace)) {
                        // Describes the owning object's level for custom NamedID fields. For
                        // object "Contact" and field "CustomFields.x", the query is "describe
                        // Contact.CustomFields", and the row whose first column is "x" is matched.
                        // Any text from "CustomFields" onward is cut from the object name, and "$"
                        // becomes ".".
                        String describedCall;
                        if (dbObject.name.contains("CustomFields")) {
                            describedCall = dbObject.name.substring(0, dbObject.name.indexOf("CustomFields"));
                        } else {
                            describedCall = dbObject.name;
                        }
                        // Do the describe call for this NamedID Custom Field value
                        describedCall = describedCall.replace("$", ".");
                        int dotIndex = fields.getLast().getName().lastIndexOf(".");
                        String nestedLevel;
                        if (dotIndex > -1) {
                            nestedLevel = "." + fields.getLast().getName().substring(0, dotIndex);
                        } else {
                            nestedLevel = "";
                        }
                        CsvQueryResponse describeRes;
                        try {
                            describeRes = session.queryCSV(DESCRIBE_COMMAND + describedCall + nestedLevel, true);
                        } catch (ServiceException e) {
                            if (session.logger.isLoggable(Level.CONFIG)) {
                                session.logger.startLogMessage().addText(OBJECT_NOT_FOUND_MESSAGE + describedCall + nestedLevel).addException(e, true).log(Level.CONFIG, FLATTEN_FIELD_LOG_SOURCE);
                            }
                            return;
                        }
						// Rows are comma-separated: field name, type, and for tables a referenced
						// name. When no row leads to a return, control falls through to the
						// default handling below.
						CsvData csvData = describeRes.getResults().get(0);
                        ArrayList<String> rows = csvData.getRows();
						for(String row : rows) {
							String fields0[] = row.split(",");
							if(fields0[0].equals(fields.getLast().getName().substring(fields.getLast().getName().lastIndexOf(".")+1))) {
								String type = fields0[1];
								// An Integer custom field becomes a single column under the
								// field's own path, using the current attribute reference.
								if(type.equals("Integer")) {
									LinkedList<FieldReference> subFields = new LinkedList<>(fields);
									subFields.add(fieldRef);
									this.processMetaDataAttribute(dbObject, subLinks, subFields, new ArrayList<>(names));
									return;
								} else if(type.equals(SUB_TABLE_TYPE) || type.equals(TABLE_TYPE)) {
									// The third column names the table to describe for the
									// NamedID's own fields.
									String subName = fields0[2];
									CsvQueryResponse subDescribeRes;
									try {
										subDescribeRes = session.queryCSV(DESCRIBE_COMMAND + subName, true);
		                            } catch (ServiceException e) {
		                                if (session.logger.isLoggable(Level.CONFIG)) {
		                                    session.logger.startLogMessage().addText(OBJECT_NOT_FOUND_MESSAGE + describedCall + nestedLevel).addException(e, true).log(Level.CONFIG, FLATTEN_FIELD_LOG_SOURCE);
		                                }
		                                return;
		                            }
							        CsvData subCsvData = subDescribeRes.getResults().get(0);
			                        ArrayList<String> subRows = subCsvData.getRows();
									// Behavior 0 emits an ID column and a Name column from NamedID
									// attributes 0 and 1, each only when the describe lists it. A
									// Name row counts only when it is not a table. The method
									// returns once both are emitted, or after the last row.
									if (namedIDBehavior == 0) {
										boolean idFound = false;
										boolean nameFound = false;
										for (String subRow : subRows) {
											String subFields0[] = subRow.split(",");
											String subField = subFields0[0];
											String subFieldType = subFields0[1];
											LinkedList<FieldReference> subFields = new LinkedList<>(fields);
											List<String> subNames = new ArrayList<>(names);
											if (subField.equals("ID")) {
												subFields.add(subAttributes.get(0));
												subNames.add("ID");
												this.processMetaDataAttribute(dbObject, subLinks, subFields, subNames);
												if (nameFound)
													return;
												idFound = true;
												continue;
											} else if (subField.equals("Name") && (!subFieldType.equals("Table") && !subFieldType.equals("SubTable"))) {
												subFields.add(subAttributes.get(1));
												subNames.add("Name");
												this.processMetaDataAttribute(dbObject, subLinks, subFields, subNames);
												if (idFound)
													return;
												nameFound = true;
											}
										}
										return;
									} else if (namedIDBehavior == 1) {
										// Behavior 1 emits one column named path plus "ID" when
										// the describe lists an ID. It first retypes every
										// reference on the path as ID and records their names.
										// Without an ID row, control falls through to the default
										// handling.
										for (String subRow : subRows) {
											String subFields0[] = subRow.split(",");
											String subField = subFields0[0];
											if (subField.equals("ID")) {
												LinkedList<FieldReference> subFields = new LinkedList<>(fields);
												List<String> subNames = new ArrayList<>(names);
												subNames.add(subField);
												for (int i0 = 0; i0 < fields.size(); i0++) {
													FieldReference ref0 = fields.get(i0);
													ref0.setAttributeType(AttributeType.ID);
													idFieldNames.add(ref0.getName());
												}
												this.processMetaDataAttribute(dbObject, subLinks, subFields, subNames);
												return;
											}
										}
									}
								}
							}
						}
                    } else if ((isCustomNamespace || fields.getLast().getName().startsWith(CUSTOM_FIELDS_PREFIX)) && isNamedIdType && session.getDescribeSupported() == 2 && fieldRef.getName().equals("Name")) {
                        // When describe calls are unsupported, a custom NamedID's Name attribute
                        // is skipped and only its other attributes become columns.
                        continue;
                    }

                    // Default handling, reached per attribute when none of the branches above
                    // returned.
                    LinkedList<FieldReference> subFields = new LinkedList<>(fields);
                    List<String> subNames = new ArrayList<>(names);
                    // Under behavior 1, a NamedID whose field name is itself an indexed class, or
                    // appears as a source name in the top-level class's relationships, collapses
                    // into one ID-typed column named by the unextended path.
                    if (namedIDBehavior == 1 && isNamedIdType) { // For the rest of NamedIDs, we switch a Name to be an ID
                        if (metaObjectsByName.get(fields.getLast().getName()) != null) {
                            for (int j = 0; j < fields.size(); j++) {
                                FieldReference ref = fields.get(j);
                                ref.setAttributeType(AttributeType.ID);
                                idFieldNames.add(ref.getName());
                            }
                            this.processMetaDataAttribute(dbObject, subLinks, subFields, subNames);
                            return;
                        } else {
                            // Obtain source names to check if they correspond to a Named ID
                            Iterator<ObjectRelationship> rltnshp = dbObject.classRefs.getFirst().getRelationships().iterator();
                            ObjectRelationship r;
                            List<String> sourceNames;
                            while (rltnshp.hasNext()) {
                                r = rltnshp.next();
                                sourceNames = r.getSourceNames();
                                if (sourceNames.contains(fields.getLast().getName())) {
                                    for (int j = 0; j < fields.size(); j++) {
                                        FieldReference ref = fields.get(j);
                                        ref.setAttributeType(AttributeType.ID);
                                        idFieldNames.add(fields.getLast().getName());
                                    }
                                    this.processMetaDataAttribute(dbObject, subLinks, subFields, subNames);
                                    return;
                                }
                            }
                        }
                    }
                    // Otherwise the attribute extends the path, for example "PrimaryContact" plus
                    // "Name" becomes "PrimaryContact.Name".
                    subNames.add(fieldRef.getName());
                    subFields.add(fieldRef);
                    this.processMetaDataAttribute(dbObject, subLinks, subFields, subNames);
                }

            }
        }
    }

    /**
     * Key columns are those that received an ordinal, that is, any ordinal other than -1. The
     * order follows iteration over fieldInfos.
     */
    private List<OracleServiceCloudFieldInfo> getPrimaryKeysForObject(OracleServiceCloudObjectInfo objectInfo) {
        List<OracleServiceCloudFieldInfo> primaryKeys = new ArrayList<>(objectInfo.fieldInfos.size());
        for (String fieldName : objectInfo.fieldInfos.keySet()) {
            OracleServiceCloudFieldInfo fieldInfo = objectInfo.fieldInfos.get(fieldName);
            if (fieldInfo.ordinal != -1) {
                primaryKeys.add(fieldInfo);
            }
        }
        return primaryKeys;
    }

    /**
     * Depth-first registration of an object and all its descendants. An object with the same name
     * as an earlier one replaces it.
     */
    private void addObjectInfoToHashMap(HashMap<String, OracleServiceCloudObjectInfo> map, OracleServiceCloudObjectInfo objectInfo) {
        map.put(objectInfo.name, objectInfo);
        for (String subObjectName : objectInfo.subObjectInfos.keySet()) {
            OracleServiceCloudObjectInfo subObject = objectInfo.subObjectInfos.get(subObjectName);
            addObjectInfoToHashMap(map, subObject);
        }
    }

    /**
     * Adds hidden hierarchy level columns. The first phase finds, per object, the column prefixes
     * whose path passes through a NamedIDHierarchy, or through a NamedIDList on an Opportunity
     * object ending in "Hierarchy". The second phase runs a report query that returns no rows for
     * each prefix and turns its Level1 to Level12 header columns into fields. The same header also
     * decides whether the ID and Name columns stay.
     */
    private void addNamedIdHierarchyLevelFields(HashMap<String, OracleServiceCloudObjectInfo> dbMap) {
        String name;
        String nullProtectedName;
        OracleServiceCloudObjectInfo dbObject;
        HashMap<String, ArrayList<String>> levelFieldsByObject = new HashMap<>();
        ArrayList<String> levelFieldNames = new ArrayList<>();

        // Examine all fields and determine if Named ID HierarchyList hidden level fields
        // should be added (i.e. if it is listed an object->field with a Named ID Hierarchy)
        for (String objectName : dbMap.keySet()) {
            // The prefix is found from field.name but cut from the map key fieldName, which is the
            // same string when the column was stored under its own name.
            dbObject = dbMap.get(objectName);
            for (String fieldName : dbObject.fieldInfos.keySet()) {
                OracleServiceCloudFieldInfo field = dbObject.fieldInfos.get(fieldName);
                int prefixIndex = field.name.lastIndexOf(".");
                for (ClassReference classRef : field.classRefs) {
                    //Singular NamedID List cannot have level fields, but if it is under Opportunity, level fields do exist
                    String targetName = classRef.getClassFilter().getName();
                    // && binds tighter than ||, so the Opportunity condition is one alternative
                    // and a NamedIDHierarchy target alone is the other.
                    if (targetName.contentEquals("NamedIDHierarchy")
                            || objectName.startsWith("Opportunity.") && objectName.endsWith("Hierarchy") && targetName.contentEquals("NamedIDList")) {
                        // A column without a dot gets the empty prefix, meaning the object's own
                        // level.
                        if (prefixIndex < 0) {
                            prefixIndex = 0;
                        }
                        nullProtectedName = fieldName.substring(0, prefixIndex);
                        if (!levelFieldNames.contains(nullProtectedName)) {
                            levelFieldNames.add(nullProtectedName);
                        }
                        // One matching class reference per column is enough, so the search stops
                        // at the first.
                        break;
                    }
                }
            }
            // The list is handed over only when it holds prefixes; otherwise it is reused for the
            // next object.
            if (!levelFieldNames.isEmpty()) {
                levelFieldsByObject.put(objectName, levelFieldNames);
                levelFieldNames = new ArrayList<>();
            }
        }

        // Insert level fields into the applicable objects
        for (Map.Entry<String, ArrayList<String>> object : levelFieldsByObject.entrySet()) {
            dbObject = dbMap.get(object.getKey());
            // Objects that cannot be queried are skipped, since the probe is a query.
            if (!dbObject.queryable)
                continue;
            for (String field : object.getValue()) {
                // The FROM clause uses the first segment of the object name, the top-level table.
                if (dbObject.name.contains(".")) {
                    name = dbObject.name.substring(0, dbObject.name.indexOf('.'));
                } else {
                    name = dbObject.name;
                }
                StringBuilder queryBuilder = new StringBuilder(110);
                // For object "A.B" and prefix "C", this builds "USE report; SELECT A.B.C.* FROM A
                // WHERE 0 = 1". The condition returns no rows, so only the header is read. An
                // empty prefix gives "SELECT A.B.* FROM A".
                queryBuilder.append("USE report; SELECT ").append(dbObject.name);
                if (field.length() != 0) {
                    queryBuilder.append(".").append(field);
                }
                queryBuilder.append(".* FROM ").append(name).append(" WHERE 0 = 1");

                CsvQueryResponse response;
                try {
                    response = session.queryCSV(queryBuilder.toString(), false, true);
                } catch(ServiceException e) {
                    if (session.logger.isLoggable(Level.CONFIG)) {
                        session.logger.startLogMessage().addText("NamedIdHeirarchy query failed for: " + queryBuilder).addException(e, true).log(Level.CONFIG, FLATTEN_FIELD_LOG_SOURCE);
                    }
                    continue;
                }
                // Only the header text of the first result set is used.
                String headerLine = response.getResults().get(0).getHeaderText();

                boolean hasPrimaryColumn = false;
                boolean hasNameColumn = false;

                // Parse through header columns
                for (int start = 0; start < headerLine.length();) {
                    // The last column has no trailing comma, so it runs to the end of the line.
                    int comma = headerLine.indexOf(',', start);
                    if (comma == -1) {
                        comma = headerLine.length();
                    }
                    String column = headerLine.substring(start, comma);

                    // Matches names of length 6 or 7 that contain the prefix. The number is read
                    // after the first five characters: "Level3" gives 3 and is added, "Level13"
                    // gives 13 and is rejected, and "XLevel" fails to parse, becomes -1 and is
                    // rejected.
                    if (column.contains(LEVEL_PREFIX) && (column.length() == LEVEL_NAME_LENGTH || column.length() == LEVEL_NAME_LENGTH_WITH_TWO_DIGITS)) {
                        int levelColumnNum;
                        try {
                            levelColumnNum = Integer.parseInt(column.substring(LEVEL_PREFIX.length()));
                        } catch (NumberFormatException e) {
                            levelColumnNum = -1;
                        }

                        if (levelColumnNum > 0 && levelColumnNum <= 12) {
                            OracleServiceCloudFieldInfo levelHierarchyField = new OracleServiceCloudFieldInfo();
                            // Level columns for a prefix are named like "C.Level2"; for the
                            // object's own level just "Level2".
                            if(field.length() == 0) {
                            	levelHierarchyField.name = column;
                            } else {
                            	levelHierarchyField.name = field + "." + column;
                            }
                            // Level columns are read-only BIGINT ID values, allowed only on get.
                            levelHierarchyField.dataType = FieldUsage.NOT_ALLOWED;
                            levelHierarchyField.inputType = FieldUsage.ALLOWED;
                            levelHierarchyField.outputType = FieldUsage.NOT_ALLOWED;
                            levelHierarchyField.baseType = FieldUsage.NOT_ALLOWED;
                            levelHierarchyField.defaultValue = "ID";
                            levelHierarchyField.pattern = "BIGINT";
                            levelHierarchyField.maxValue = Long.MAX_VALUE;
                            levelHierarchyField.minValue = 1L;
                            // Level columns are hidden by default
                            levelHierarchyField.deprecated = true;

                            dbObject.fieldInfos.put(levelHierarchyField.name, levelHierarchyField);
                        }
                    } else if (column.equalsIgnoreCase("ID")) {
                        hasPrimaryColumn = true;
                    } else if (column.equalsIgnoreCase("NAME")) {
                        hasNameColumn = true;
                    }

                    start = comma + 1;
                }
                // When the header has no ID column, the ID field is removed and positive ordinals
                // are decremented to close the gap: keys with ordinals 0, 1 and 2 whose first was
                // ID end up as 0 and 1.
                if (!hasPrimaryColumn) {
                    dbObject.fieldInfos.remove("ID");
                    for(String fieldName : dbObject.fieldInfos.keySet()) {
                    	OracleServiceCloudFieldInfo ref = dbObject.fieldInfos.get(fieldName);
                    	if(ref.ordinal > 0) {			//Ensure there is no gap in ordinal position
                    		ref.ordinal--;
                    	}
                    }
                }
                // Name is removed when the header has no NAME column, compared case-insensitively.
                if (!hasNameColumn) {
                	dbObject.fieldInfos.remove("Name");
                }
            }
        }
    }

    /**
     * Performs DESCRIBE calls to expose tables that are not available through the metadata.
     */
    private void describeObjects(HashMap<String, ClassReference> metaTypesByTableName, HashMap<String, OracleServiceCloudObjectInfo> dbMap) {
        ArrayList<OracleServiceCloudObjectInfo> dbObjectInfos = new ArrayList<>();
        String osqlType; 									//The Oracle Service Cloud datatype
        final String TRANSACTIONS = ".Transactions";					//table names
        final String PERFORMANCE_RECORDS = ".PerformanceRecords";		//table names
        List<String> useTables = new ArrayList<>();
        useTables.add("Incident" + TRANSACTIONS);
        useTables.add("Contact" + TRANSACTIONS);
        useTables.add("Opportunity" + TRANSACTIONS);
        useTables.add("Organization" + TRANSACTIONS);
        useTables.add("Task" + TRANSACTIONS);
        useTables.add("Incident" + PERFORMANCE_RECORDS);
        useTables.add("SystemInformation");
        useTables.add("DeletedRecordInformation");
        useTables.add("DistributionEmailList");

        // ManagedObjects is split on commas without trimming, and names already in the list are
        // not added twice.
        String tables = session.getConfigOptions().getString("ManagedObjects");
        if (tables != null && !tables.trim().equals("")) {
            String[] tableNames = tables.split(",");
            for (String tableName : tableNames) {
                if (!useTables.contains(tableName)) {
                    useTables.add(tableName);
                }
            }
        }

        String query;
        CsvQueryResponse response;
        OracleServiceCloudObjectInfo dbObject;
        for (String table : useTables) {
            query = DESCRIBE_COMMAND + table;
            try {
                response = session.queryCSV(query, true);
            } catch (ServiceException e) {
                // If the session marks describe calls as unsupported, the method returns at once.
                // This skips the final loop too, so tables described earlier in this call are not
                // added.
                if (session.getDescribeSupported() == 2) {
                    // Describe calls are not supported, so no native tables are added
                    return;
                } else {
                    if (session.logger.isLoggable(Level.CONFIG)) {
                        session.logger.startLogMessage().addText(OBJECT_NOT_FOUND_MESSAGE + table + ", so this table was not exposed.")
                                .addException(e, true)
                                .log(Level.CONFIG, "OracleServiceCloudMetaPackage.describeObjects");
                    }
                }
                continue;
            }

            dbObject = new OracleServiceCloudObjectInfo();
            dbObject.name = table;
            // Described tables use the fixed objects namespace and are always read-only but
            // queryable.
            dbObject.namespace = "urn:objects.ws.rightnow.com/v1_4";
            dbObject.deletable = false;
            dbObject.updatable = false;
            dbObject.insertable = false;
            dbObject.queryable = true;

            boolean isNonTransactionTable = true;
            // A dotted name such as "Incident.Transactions" is a child table. It takes its
            // parent's class reference first and gets foreign key columns from the parent's keys.
            // With no indexed parent, it gets neither.
            if (table.contains(".")) {
                isNonTransactionTable = false;
                // This is a transaction table (above), so get the FK from the parent object
                String parentName = table.substring(0, table.indexOf("."));
                ClassReference parentInfo = metaTypesByTableName.get(parentName);
                if (parentInfo != null) {
                    dbObject.classRefs.add(parentInfo);
                    OracleServiceCloudObjectInfo parentObject = dbMap.get(parentName);
                    createForeignKeysForSubObject(parentObject, dbObject);
                }
            }

            // A synthesized class reference stands for the table. Its attributes are set from the
            // described columns after the row loop.
            ClassFilter tableClassFilter = new ClassFilter();
            tableClassFilter.setNamespace(dbObject.namespace);
            tableClassFilter.setName(dbObject.name);

            ClassReference tableClassRef = new ClassReference();
            tableClassRef.setInsertable(dbObject.insertable);
            tableClassRef.setDeletable(dbObject.deletable);
            tableClassRef.setQueryable(dbObject.queryable);
            tableClassRef.setUpdatable(dbObject.updatable);
            tableClassRef.setFilter(tableClassFilter);

            dbObject.classRefs.add(tableClassRef);

            List<FieldReference> fieldRefs = new ArrayList<>();
            CsvData csvData = response.getResults().get(0);
            ArrayList<String> rows = csvData.getRows();
            for(String row : rows) {
            	// Rows are comma-separated: field name, type and an optional referenced table
            	// name.
            	String fields0[] = row.split(",");
	            String name = fields0[0];						//Field name parsed from the comma-delimited row
    	        String type = fields0[1];						//Type parsed from the comma-delimited row
    	        String referencedType = null;
    	        if (fields0.length > 2) {
    	        	referencedType = fields0[2];
        	    }
        	    if (type.equals(SUB_TABLE_TYPE)) {
        	        String subTableName = name;
    	            String nestedLevel = "";
        	        // On a top-level table, a SubTable row adds a FOREIGN_RELATION relationship to
        	        // the table's class, targeting the ID of a class named after the row. Its
        	        // columns are then prefixed with the row name. On a child table, a class
        	        // reference named after the row is appended instead, and its columns keep
        	        // their bare names.
        	        if (isNonTransactionTable) {
        	            // Create FK from SubObject (transaction object) to the parent object
    	            	ObjectRelationship relationshipInfo = new ObjectRelationship();
    	            	relationshipInfo.setCardinality(Cardinality.ZERO_OR_MORE);
    	            	relationshipInfo.setType(RelationshipType.FOREIGN_RELATION);
    	            	relationshipInfo.getSourceNames().add(name);
    	            	relationshipInfo.setName(referencedType);
    	            	relationshipInfo.setDirection(RelationshipDirection.OUTGOING);
    	            	relationshipInfo.setTargetCardinality(Cardinality.ONE);
    	            	ClassFilter classFilter = new ClassFilter();
    	            	classFilter.setNamespace(dbObject.namespace);
    	            	classFilter.setName(name);
    	            	relationshipInfo.setTargetClass(classFilter);
    	            	relationshipInfo.getTargetNames().add("ID");
    	            	relationshipInfo.setKeyType(RelationshipType.PRIMARY);
    	            	tableClassRef.addRelationship(relationshipInfo);
    	            	nestedLevel = nestedLevel.concat(subTableName + ".");
            	    } else {
            	        ClassReference subTableClassRef = new ClassReference();
            	        ClassFilter classFilter = new ClassFilter();
            	        classFilter.setNamespace(dbObject.namespace);
            	        classFilter.setName(name);
            	        subTableClassRef.setInsertable(dbObject.insertable);
            	        subTableClassRef.setDeletable(dbObject.deletable);
            	        subTableClassRef.setQueryable(dbObject.queryable);
            	        subTableClassRef.setUpdatable(dbObject.updatable);
            	        subTableClassRef.setFilter(classFilter);
            	        dbObject.classRefs.add(subTableClassRef);
            	    }
                    // Returns the flattened columns. List sub-tables found along the way are added
                    // to dbObjectInfos as separate objects.
                    List<OracleServiceCloudFieldInfo> fields = this.flattenSubTable(referencedType, nestedLevel, dbObject, dbObjectInfos);
                    for(OracleServiceCloudFieldInfo field : fields) {
                    	dbObject.fieldInfos.put(field.name, field);
                    	// Each column is mirrored by an attribute reference that allows only
                    	// update usage, so the synthesized class describes the same columns.
                    	FieldReference ref = new FieldReference();
                    	osqlType = field.defaultValue;
                    	ref.setAttributeType(AttributeType.forNativeName(osqlType));
                    	ref.setNativeName(osqlType);
                    	ref.setName(field.name);
                    	ref.setUsageOnCreate(FieldUsage.NOT_ALLOWED);
                    	ref.setUsageOnDestroy(FieldUsage.NOT_ALLOWED);
                    	ref.setUsageOnGet(FieldUsage.NOT_ALLOWED);
                    	ref.setUsageOnUpdate(FieldUsage.ALLOWED);
                    	OracleServiceCloudMetaHelper.correctAttributeMaxLength(dbObject.name, ref.getName(), ref);
                    	fieldRefs.add(ref);
                    }
                } else if(type.equals(TABLE_TYPE)) {
                	//Do nothing
                } else {
                    // A plain value column is typed from the upper-cased describe type and hidden.
                    // Only a column named "ID" gets a key ordinal.
                    OracleServiceCloudFieldInfo field = new OracleServiceCloudFieldInfo();
                    field.name = name;
                    field.baseType = FieldUsage.NOT_ALLOWED;
                    field.outputType = FieldUsage.NOT_ALLOWED;
                    field.inputType = FieldUsage.ALLOWED;
                    field.dataType = FieldUsage.NOT_ALLOWED;
                    field.precision = OracleServiceCloudDataTypes.mapNativeNameToNativeType(type.toUpperCase());
                    field.defaultValue = type.toUpperCase();
                    field.pattern = SqlTypeNames.getTypeName(OracleServiceCloudDataTypes.mapToSqlType(field.precision));
                    field.deprecated = true;

                    if(name.equals("ID")) {
                    	field.ordinal = dbObject.sequence++;
                    }
                    dbObject.fieldInfos.put(field.name, field);

                    FieldReference ref = new FieldReference();
                	osqlType = field.defaultValue;
                    ref.setAttributeType(AttributeType.forNativeName(osqlType));
                    ref.setNativeName(osqlType);
                    ref.setName(field.name);
                	ref.setUsageOnCreate(FieldUsage.NOT_ALLOWED);
                	ref.setUsageOnDestroy(FieldUsage.NOT_ALLOWED);
                	ref.setUsageOnGet(FieldUsage.NOT_ALLOWED);
                	ref.setUsageOnUpdate(FieldUsage.ALLOWED);
                	OracleServiceCloudMetaHelper.correctAttributeMaxLength(dbObject.name, ref.getName(), ref);
                    fieldRefs.add(ref);
                }
            }
            tableClassRef.setAttributes(fieldRefs);
            // Kept aside and added to dbMap after the loop.
            dbObjectInfos.add(dbObject);

        }

        for (OracleServiceCloudObjectInfo obj : dbObjectInfos) {
            this.addObjectInfoToHashMap(dbMap, obj);
        }
    }

    /**
     * Describes subTable and returns its value columns, each prefixed with nestedLevel. For
     * example, a nested non-list sub-table row "X" yields columns named "X.col". SubTable rows
     * whose names end in "List" become separate objects with foreign keys to parentObj. A failed
     * describe is logged and returns an empty list.
     */
    private ArrayList<OracleServiceCloudFieldInfo> flattenSubTable(String subTable, String nestedLevel, OracleServiceCloudObjectInfo parentObj, ArrayList<OracleServiceCloudObjectInfo> dbObjectInfos) {
        OracleServiceCloudFieldInfo field;
        ArrayList<OracleServiceCloudFieldInfo> wideTableFields = new ArrayList<>();
        CsvQueryResponse describeRes;
        try {
            describeRes = session.queryCSV(DESCRIBE_COMMAND + subTable, true);
        } catch (ServiceException e) {
            if (session.logger.isLoggable(Level.CONFIG)) {
                session.logger.startLogMessage().addText("Describe call failed for the following object: " + subTable + ", so this subtable was not exposed.")
                        .addException(e, true)
                        .log(Level.CONFIG, "OracleServiceCloudMetaPackage.flattenSubTable");
            }
            return wideTableFields;
		}
        CsvData csvData = describeRes.getResults().get(0);
        ArrayList<String> rows = csvData.getRows();
        String fields[] = null;
		for(String row : rows) {
			fields = row.split(",");
			String name = fields[0];						//Field name parsed from the comma-delimited row
	        String type = fields[1];						//Type parsed from the comma-delimited row
	        String referencedType = null;
	        if (fields.length > 2) {
		        referencedType = fields[2];
	        }
	        // The separate object is named after subTable, the table described by this call, not
	        // after the row.
	        if (type.equals(SUB_TABLE_TYPE) && name.endsWith("List")) {						//A nested list table becomes its own object
	            OracleServiceCloudObjectInfo subTableDBObj = new OracleServiceCloudObjectInfo();
	            subTableDBObj.name = subTable;
	            subTableDBObj.namespace = "urn:objects.ws.rightnow.com/v1_4";
	            subTableDBObj.deletable = false;
	            subTableDBObj.updatable = false;
	            subTableDBObj.insertable = false;
	            subTableDBObj.queryable = true;
	            // Its first class reference is parentObj's first, which is the one foreign-key
	            // relationship naming reads when this object gets its keys.
	            subTableDBObj.classRefs.add(parentObj.classRefs.getFirst());

	            final List<FieldReference> fieldRefs = new ArrayList<>();
                ClassReference classRef = new ClassReference();
                ClassFilter classFilter = new ClassFilter();
                classFilter.setNamespace(parentObj.namespace);
                classFilter.setName(name);
                classRef.setInsertable(parentObj.insertable);
                classRef.setDeletable(parentObj.deletable);
                classRef.setQueryable(parentObj.queryable);
                classRef.setUpdatable(parentObj.updatable);
                classRef.setFilter(classFilter);
                // Recursing with parentObj set to the new object gives its own ID column an
                // ordinal from the new object's sequence.
                final List<OracleServiceCloudFieldInfo> subTableFields = this.flattenSubTable(referencedType, "", subTableDBObj, dbObjectInfos);
                for(OracleServiceCloudFieldInfo subTableField : subTableFields) {
                    subTableDBObj.fieldInfos.put(subTableField.name, subTableField);
                    FieldReference ref = new FieldReference();
                	String osqlTypeName = subTableField.defaultValue;
                	AttributeType osqlType = AttributeType.forNativeName(osqlTypeName);
                	ref.setAttributeType(osqlType);
                	ref.setNativeName(osqlTypeName);
                	ref.setName(subTableField.name);
                	ref.setUsageOnCreate(FieldUsage.NOT_ALLOWED);
                	ref.setUsageOnDestroy(FieldUsage.NOT_ALLOWED);
                	ref.setUsageOnGet(FieldUsage.NOT_ALLOWED);
                	ref.setUsageOnUpdate(FieldUsage.ALLOWED);
                	OracleServiceCloudMetaHelper.correctAttributeMaxLength(subTableDBObj.name, ref.getName(), ref);
                	fieldRefs.add(ref);
                }
                classRef.setAttributes(fieldRefs);

                // Runs before the row's class reference is appended, so a subobject-side
                // relationship name taken from the last class reference is the parent's first
                // class name.
                createForeignKeysForSubObject(parentObj, subTableDBObj);
                subTableDBObj.classRefs.add(classRef);
	            dbObjectInfos.add(subTableDBObj);
	        } else if (type.equals(SUB_TABLE_TYPE)) {						//If field is nested table, recursively flatten it
	            // A nested non-list sub-table is flattened into the same parent, with the row name
	            // added to the prefix.
	            List<OracleServiceCloudFieldInfo> subTableFields = this.flattenSubTable(referencedType, (nestedLevel + name + "."), parentObj, dbObjectInfos);
	            wideTableFields.addAll(subTableFields);
	        } else if (type.equals(TABLE_TYPE)) {						//If field is a parent table, then do nothing

	        } else {										//If field is a value within nested table, add it to list of flattened fields
	            field = new OracleServiceCloudFieldInfo();
	            field.name = (nestedLevel + name);
	            field.baseType = FieldUsage.NOT_ALLOWED;
	            field.outputType = FieldUsage.NOT_ALLOWED;
	            field.inputType = FieldUsage.ALLOWED;
	            field.dataType = FieldUsage.NOT_ALLOWED;
	            field.precision = OracleServiceCloudDataTypes.mapNativeNameToNativeType(type.toUpperCase());
	            field.defaultValue = type.toUpperCase();
	            field.pattern = SqlTypeNames.getTypeName(OracleServiceCloudDataTypes.mapToSqlType(field.precision));
	            field.deprecated = true;

	            // Only an unprefixed "ID" column becomes a key of parentObj.
	            if(field.name.equals("ID")) {
	            	field.ordinal = parentObj.sequence++;
	            }
	            wideTableFields.add(field);
	        }
		}
        return wideTableFields;
    }

    /**
     * Checks every relationship against its target. The target object and the field named by
     * sourceName must exist; otherwise the relationship is removed. The target field must also
     * carry a relationship with the opposite cardinality that points back to this object's
     * package, name and field. When none does, a relationship named "Fabricated" plus the key is
     * added to the target field.
     */
    private void fixUpRelationships(HashMap<String, OracleServiceCloudObjectInfo> map) {
        String packageName;
        OracleServiceCloudObjectInfo object;
        OracleServiceCloudFieldInfo field;
        OracleServiceCloudRelationshipInfo relationship;
        OracleServiceCloudRelationshipInfo relationshipInfo;
        List<String> rmkeys = new ArrayList<>();
        List<OracleServiceCloudRelationshipInfo> addkeys = new ArrayList<>();
        for (String name : map.keySet()) {
            object = map.get(name);
            packageName = OracleServiceCloudMetaPackage.mapNamespaceToPackageName(object.namespace);

            for (String fieldName : object.fieldInfos.keySet()) {
                field = object.fieldInfos.get(fieldName);
                for (String key : field.relationships.keySet()) {
                    relationship = field.relationships.get(key);
                    int cardinality;
                    // Cardinalities 0 and 1 pair with each other. A relationship with non-zero
                    // cardinality on an object with more than one key column is made visible.
                    if (relationship.cardinality == 0) {
                        cardinality = 1;
                    } else {
                        cardinality = 0;
                        if (getPrimaryKeysForObject(object).size() > 1) {
                            relationship.hidden = false;
                        }
                    }

                    OracleServiceCloudObjectInfo targetObject = map.get(relationship.targetName);
                    if (targetObject == null) {
                        // Removals are collected in rmkeys because removing from a map while
                        // iterating its key set would throw ConcurrentModificationException.
                        rmkeys.add(key);
                        continue;
                    }
                    OracleServiceCloudFieldInfo targetField = targetObject.fieldInfos.get(relationship.sourceName);
                    if (targetField == null) {
                        rmkeys.add(key);
                        continue;
                    }
                    boolean valid = false;
                    for (String fkName : targetField.relationships.keySet()) {
                        relationshipInfo = targetField.relationships.get(fkName);
                        // A reverse entry must have the opposite cardinality and point to this
                        // object, package and field.
                        if(relationshipInfo.cardinality == cardinality) {
                            if (relationshipInfo.targetName.equals(name) && relationshipInfo.targetNamespace.equals(packageName) && relationshipInfo.sourceName.equals(fieldName)) {
                                valid = true;
                                break;
                            }
                        }
                    }
                    if (!valid) {
                        relationshipInfo = new OracleServiceCloudRelationshipInfo();
                        relationshipInfo.hidden = false;
                        relationshipInfo.sourceName = fieldName;
                        relationshipInfo.multiValued = false;
                        relationshipInfo.readOnly = false;
                        relationshipInfo.name = "Fabricated" + key;
                        relationshipInfo.targetName = name;
                        relationshipInfo.targetNamespace = packageName;
                        relationshipInfo.cardinality = cardinality;

                        // When a field refers to itself, the fabricated entry would change the map
                        // being iterated, so it is deferred through addkeys.
                        if (targetField == field) {
                            addkeys.add(relationshipInfo);
                        } else {
                            // A fabricated entry on another field is itself checked when that
                            // field is visited, and it already satisfies the pairing back to this
                            // field.
                            targetField.relationships.put(relationshipInfo.name, relationshipInfo);
                        }
                    }
                }

                // Deferred removals and additions are applied once each field's relationships have
                // been scanned, and the lists are cleared so the next field starts empty.
                int rmkeysSize = rmkeys.size();
                if (rmkeysSize > 0) {
                    for (int i = 0; i < rmkeysSize; i++) {
                        field.relationships.remove(rmkeys.get(i));
                    }
                    rmkeys.clear();
                }

                int addkeysSize = addkeys.size();
                if (addkeysSize > 0) {
                    for (int i = 0; i < addkeysSize; i++) {
                        relationshipInfo = addkeys.get(i);
                        field.relationships.put(relationshipInfo.name, relationshipInfo);
                    }
                    addkeys.clear();
                }
            }
        }
    }

}
