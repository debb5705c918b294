/*
 * Builds the driver's relational metadata map from SOAP object metadata by overriding hooks of the
 * base MetaMapBuilder. initialize must run first to read the naming and visibility settings. build
 * then walks every visible package and object, picks each table name and registers a
 * ColumnNamesMapper under the SOAP object name. adjustObjectName and adjustFieldName only read
 * those mappers. hideField decides visibility for the base class and also for the mappers, so
 * hidden fields get no column name. Relationships are listed for child relationships whose parent
 * side exists and can be navigated from at least one end.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractServiceSession;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.DriverClassLoader;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaMapBuilder;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ChildRelationship;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ObjectInfo;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackage2;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaRelationship;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.RelationshipInfo;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.Report;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.TableInfo;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldInfo;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldUsage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OracleServiceCloudMetaMapBuilder extends MetaMapBuilder {
    public OracleServiceCloudMetaMapBuilder(ConnectionContext serviceContext) {
        super(serviceContext);
    }

    /**
     * Read from the CustomPrefix property. Zero strips custom prefixes from table and column
     * names; any other value keeps the full SOAP names.
     */
    private int customPrefixSetting;
    /**
     * Read from the AuditColumns property. In hideField, 0 hides every audit field, 4 hides them
     * on custom tables only, 5 on standard tables only, and any other value hides none by this
     * rule.
     */
    private int auditColumnsSetting;
    /**
     * Read from the NamedIDBehavior property. When it is 1, columns for fields whose last metadata
     * class is "NamedID" are forced to end in "_ID".
     */
    private int namedIdBehavior;
    /**
     * Holds the session given to initialize, and is only used later, when getReportList first
     * needs the reports.
     */
    private DriverClassLoader reportListSource;

    @Override
    public void initialize(AbstractServiceSession serviceSession) {
        // These fields stay 0 or null until this runs, so build and the hide rules depend on
        // initialize being called first; properties comes from the base class.
        customPrefixSetting = properties.getIntProperty("CustomPrefix");
        auditColumnsSetting = properties.getIntProperty("AuditColumns");
        namedIdBehavior = properties.getIntProperty("NamedIDBehavior");
        reportListSource = serviceSession;
    }

    /**
     * One shared immutable empty list, returned for every schema except the default one.
     */
    private static final List<Report> emptyReportList = Collections.emptyList();
    private List<Report> reportList;

    @Override
    protected List<Report> getReportList(TableInfo tableInfo) {
        // Only the schema that adjustSchemaName gives to the default package has reports; every
        // other schema gets an empty list.
        if (!"ORACLESERVICECLOUD".equals(tableInfo.getName()))
            return emptyReportList;
        // The report list is fetched on the first request and then cached for the life of this
        // builder. Arrays.asList wraps the returned array in a fixed-size list.
        if (reportList == null)
            reportList = Arrays.asList(reportListSource.buildReportList());
        return reportList;
    }

    @Override
    protected String adjustSchemaName(MetaPackage2 metaPackage) {
        // The default package always becomes the fixed schema name that getReportList checks for.
        // Other package names swap dots for underscores, so "a.b" becomes "a_b".
        if (metaPackage.isDefault())
            return "ORACLESERVICECLOUD";
        return metaPackage.getName().replace('.', '_');
    }

    @Override
    public MetaMap build(AbstractServiceSession session) {
        // Register a column name mapper for every visible object before the base build runs.

        int packageCount = sourceMetaData.getPackageCount();
        for (int p = 0; p < packageCount; ++p) {
            MetaPackage2 metaPackage = sourceMetaData.getPackage(p);
            if (hidePackage(metaPackage))
                continue;

            int objectCount = metaPackage.getObjectCount();
            for (int o = 0; o < objectCount; ++o) {
                OracleServiceCloudMetaObject metaObject = (OracleServiceCloudMetaObject)metaPackage.getMetaObject(o);
                if (hideObject(metaObject))
                    continue;

                String tableName;
                // A nonzero CustomPrefix keeps the full name for every object. With zero, only
                // custom objects drop their qualification and use the unqualified name.
                if (customPrefixSetting != 0)
                    tableName = metaObject.getName();
                else if (metaObject.isCustom())
                    tableName = metaObject.getUnqualifiedName();
                else
                    tableName = metaObject.getName();

                // Dots become underscores before fixName runs, so "A.B" is passed on as "A_B".
                // Table names are not made unique here.
                putObjectInMap(metaObject, fixName(tableName.replace('.', '_')));
            }
        }

        return super.build(session);
    }

    @Override
    protected String adjustObjectName(ObjectInfo objectInfo) {
        // Valid only for objects registered during build; for any other name the map returns null
        // and dereferencing it throws NullPointerException.
        return columnNamesByObject.get(objectInfo.getName()).tableName;
    }

    @Override
    protected String adjustFieldName(FieldInfo fieldInfo) {
        ObjectInfo owner = fieldInfo.getOwner();
        // Returns null for a field that hideField rejected while the owner's mapper was built, and
        // throws if the owner was never registered.
        return columnNamesByObject.get(owner.getName()).getFixedNameForColumn(fieldInfo);
    }

    @Override
    protected boolean hideObject(ObjectInfo objectInfo) {
        // An object that allows none of delete, insert, query or update is hidden before its
        // fields are examined.
        if (!objectInfo.canDelete() && !objectInfo.canInsert() && !objectInfo.canQuery() && !objectInfo.canUpdate())
            return true;

        int fieldCount = objectInfo.getFieldCount();
        int f;
        // The loop stops at the first visible field, so f equals fieldCount only when every field
        // is hidden, which includes an object with no fields.
        for (f = 0; f < fieldCount; ++f) {
            if (!hideField(objectInfo.getField(f)))
                break;
        }

        if (f == fieldCount)
            return true;

        if (objectInfo.getName().equals("AnalyticsReport.Filters"))
            return true;

        if (objectInfo.getName().equals("AnalyticsReport.Columns"))
            return true;

        return super.hideObject(objectInfo);
    }

    @Override
    protected boolean hideField(FieldInfo fieldInfo) {
        OracleServiceCloudMetaField metaField = (OracleServiceCloudMetaField)fieldInfo;
        boolean isCustomTable = ((OracleServiceCloudMetaObject)metaField.getOwner()).isCustom();

        // Non-primitive native types are hidden first, so the audit and usage rules below only
        // apply to primitive fields.
        if (!OracleServiceCloudDataTypes.isPrimitiveType(metaField.getNativeTypeId()))
            return true;

        switch (auditColumnsSetting) {
            case 0:
                if (metaField.isAudit()) return true;
                break;
            case 4:
                if (isCustomTable && metaField.isAudit()) return true;
                break;
            case 5:
                if (!isCustomTable && metaField.isAudit()) return true;
                break;
        }

        // A field that cannot be read on get is hidden, with one exception: a field named "Data"
        // whose native type id is 0. A "Data" field with any other type id, or a differently named
        // field, is hidden.
        if (metaField.getUsageOnGet() == FieldUsage.NOT_ALLOWED && (!metaField.getName().equals("Data") || metaField.getNativeTypeId() != 0))
            return true;

        return super.hideField(fieldInfo);
    }

    /**
     * A second call for the same SOAP object name replaces the earlier mapper. All column names
     * are computed at once in the mapper's constructor.
     */
    private void putObjectInMap(OracleServiceCloudMetaObject objectId, String tableName) {
        String soapObjectName = objectId.getName();

        ColumnNamesMapper objectMap = new ColumnNamesMapper(objectId, tableName);
        columnNamesByObject.put(soapObjectName, objectMap);
    }

    /**
     * Filled only by build, keyed by SOAP object name; adjustObjectName and adjustFieldName depend
     * on entries being present.
     */
    private final HashMap<String, ColumnNamesMapper> columnNamesByObject = new HashMap<String, ColumnNamesMapper>();

    /**
     * Maps each visible field's SOAP name to a column name for one table. It tracks names already
     * taken so that generated columns do not collide within that table.
     */
    private class ColumnNamesMapper {
        private final Map<String, String> columnNamesByField = new HashMap<String, String>();
        private final Set<String> usedColumnNames = new HashSet<String>();
        private final String tableName;

        ColumnNamesMapper(OracleServiceCloudMetaObject objectMetadata, String tableName) {
            OracleServiceCloudMetaData metaData = (OracleServiceCloudMetaData)objectMetadata.getMetaData();

            this.tableName = tableName;

            // Fields are processed in index order. Standard columns are recorded in
            // usedColumnNames without being made unique, so only non-standard fields that come
            // after a clashing name receive a numeric suffix.
            int fieldCount = objectMetadata.getFieldCount();
            for (int f = 0; f < fieldCount; ++f) {
                OracleServiceCloudMetaField metaField = (OracleServiceCloudMetaField)objectMetadata.getField(f);
                if (hideField(metaField))
                    continue;

                // This raw list of metadata class names is only checked for a last entry of
                // "NamedID", which drives the ID suffix when NamedIDBehavior is 1.
                LinkedList attMetadata = metaField.getMetaDataClassNames();
                // Both names start equal; unqualifiedName stays the map key that
                // getFixedNameForColumn looks up, while qualifiedName is rewritten below.
                String unqualifiedName = metaField.getName();
                String qualifiedName = metaField.getName();
                if (metaData.isStandardField(qualifiedName)) { //standard fields use their mapped column names as-is
                    String columnName = metaData.mapStandardFieldNameToColumnName(qualifiedName);
                    // The mapped name is recorded before any NamedID suffix is added, so the
                    // suffixed form itself is not reserved.
                    usedColumnNames.add(columnName);

                    if (namedIdBehavior == 1
                     && !attMetadata.isEmpty()
                     && attMetadata.getLast().equals("NamedID"))
                        columnName = fixNamedIDColumnName(columnName);

                    columnNamesByField.put(unqualifiedName, columnName);
                    continue;
                }

                // For custom objects, map the account LookupName fields to Name.
                if (objectMetadata.isCustom()) {
                    // Only one of the two replacements runs, thanks to the else. String.replace
                    // changes every occurrence of the matched text.
                    if (qualifiedName.contains("CreatedByAccount.LookupName"))
                        qualifiedName = qualifiedName.replace("CreatedByAccount.LookupName", "CreatedByAccount.Name");
                    else if (qualifiedName.contains("UpdatedByAccount.LookupName"))
                        qualifiedName = qualifiedName.replace("UpdatedByAccount.LookupName", "UpdatedByAccount.Name");
                }

                //custom field names, subject to which prefix setting is chosen
                if (customPrefixSetting == 0) {
                    if (qualifiedName.startsWith("CustomFields.")) {
                        // Cuts after the first dot found at or after index
                        // customFieldPrefixLength. If no dot is found there, indexOf gives -1 and
                        // substring(0) keeps the whole name.
                        qualifiedName = qualifiedName.substring(qualifiedName.indexOf(".", OracleServiceCloudMetaData.customFieldPrefixLength) + 1);
                    }
                    else
                        qualifiedName = OracleServiceCloudMetaHelper.removeNamespaceIfNeeded(qualifiedName);
                }

                // For example "Address.City" becomes "Address_City".
                String columnName = qualifiedName.replace('.', '_');

                // Same NamedID adjustment as for standard fields, but here it runs before the
                // uniqueness check, so the suffixed name is the one reserved.
                if (namedIdBehavior == 1
                 && !attMetadata.isEmpty()
                 && attMetadata.getLast().equals("NamedID"))
                    columnName = fixNamedIDColumnName(columnName);

                // fixName runs before uniqueness is checked, so collisions are detected on the
                // final form of the name.
                columnNamesByField.put(unqualifiedName, makeColumnNameUnique(fixName(columnName)));
            }
        }

        String getFixedNameForColumn(FieldInfo fieldInfo) {
            return columnNamesByField.get(fieldInfo.getName());
        }

        /**
         * Each candidate is built from the original name, not chained: if "Name" is taken the
         * tries are "Name_1", then "Name_2", and the winner is recorded as used.
         */
        String makeColumnNameUnique(String groupedColumnName) {
            String columnName = groupedColumnName;
            for (int suffix = 1; usedColumnNames.contains(columnName); ++suffix)
                columnName = groupedColumnName + "_" + suffix;

            usedColumnNames.add(columnName);
            return columnName;
        }

        /**
         * Checks only the part after the last underscore, case-sensitively: "Owner_ID" stays,
         * "Owner" becomes "Owner_ID" and "Owner_Id" becomes "Owner_Id_ID".
         */
        String fixNamedIDColumnName(String columnName) {
            int lastUnderscoreIndex = columnName.lastIndexOf('_');
            String lastPortion = (lastUnderscoreIndex == -1 ? columnName : columnName.substring(lastUnderscoreIndex + 1));
            if (!lastPortion.equals("ID"))
                columnName += "_ID";

            return columnName;
        }
    }

    @Override
    protected void buildRelationships(TableInfo table, ArrayList<RelationshipInfo> relationships) {
        MetaPackage2 metaPackage = table.getMetaPackage();
        if (hidePackage(metaPackage))
            return;

        int objectCount = metaPackage.getObjectCount();
        for (int o = 0; o < objectCount; ++o) {
            ObjectInfo objectMetadata = metaPackage.getMetaObject(o);
            if (hideObject(objectMetadata))
                continue;

            for (int cr = 0; cr < objectMetadata.getChildRelationshipCount(); ++cr) {
                ChildRelationship childRelationship = objectMetadata.getChildRelationship(cr);
                if (hideChildRelationship(childRelationship))
                    continue;

                // A child relationship whose target object has no matching parent side is skipped,
                // as is one that cannot be navigated from either end.
                MetaRelationship parentRelationship = childRelationship.getTargetObject().getParentRelationship(childRelationship);
                if (parentRelationship == null || (!parentRelationship.canNavigate() && !childRelationship.canNavigate()))
                    continue;

                relationships.add(new RelationshipInfo(metaMap, metaMap.findObject(parentRelationship.getObject()), metaMap.findObject(childRelationship.getObject()), childRelationship, parentRelationship));
            }
        }
    }
}
