/*
 * Carries out DDL against the metadata service through an SfSession. It creates a custom object
 * with its fields, adds or drops a column, turns a text column into a foreign key, and drops
 * objects. Each metadataCreate or metadataDelete call that returns false becomes an exception with
 * state HY000. Methods that create fields then call enableFieldAccess on those fields. createTable
 * and the three alter methods return a map, and dropTable fills a caller's map, from object name
 * to a numeric code for every object the operation touched.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ParentRelationship;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ReferencedTable;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.sforce.soap.SoapFieldType;
import com.welrovo.jdbc.sforce.soap.structs.CustomField;
import com.welrovo.jdbc.sforce.soap.structs.CustomObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * Implementation of SalesForceTableWorks
 */
class SfTableWorks
{
    private static String footprint = "$Revision$";

    /**
     * Compared with the number of custom fields only; standard columns are not counted toward it.
     */
    private static final int MAX_COLUMNS = 500;
    /**
     * Compared with the number of fields whose unique flag is true.
     */
    private static final int MAX_REFERENCE_FIELDS = 7;

    private final SfSession session;

    SfTableWorks(SfSession session)
    {
        this.session = session;
    }

    HashMap<String, Integer> createTable(SfTableDefinition tableDef)
        throws SfException
    {
        // The limits below are checked before any metadata call, so exceeding one changes nothing
        // on the server.
        List<CustomField> fields = tableDef.getCustomFields();
        int fieldCount = fields.size();
        if (fieldCount > MAX_COLUMNS) {
            throw session.sfError.columnLimitExceeded(MAX_COLUMNS);
        }

        int referenceFieldCount = 0;
        for (int i = 0; i < fieldCount; i++) {
            Boolean isUnique = fields.get(i).getUnique();
            // A null unique flag counts the same as false.
            if ((isUnique != null) && isUnique) {
                referenceFieldCount++;
            }
        }
        if (referenceFieldCount > MAX_REFERENCE_FIELDS) {
            throw ErrorFactory.newException(
                session.errorContext,
                null, 9538,
                new Object[] { MAX_REFERENCE_FIELDS });
        }

        // Runs with the full field count before the object itself is created.
        session.ensureWSCallsForCreate(fields.size());

        String namespacePrefix = session.getNamespacePrefix();
        CustomObject customObject = tableDef.getCustomObject();

        // Create the empty object
        List<CustomObject> objects = new ArrayList<CustomObject>(
            1);
        objects.add(customObject);

        // The object is created alone and outside the try below, so a failure at this step throws
        // without the delete-based rollback.
        if (!session.metadataCreate(objects)) {
            throw session.sfError.newException(
                null, "Failed to create metadata.", "HY000",
                10013);
        }

        // Every step after the object exists runs inside this try, so a later failure can delete
        // the object again.
        try {
            List<CustomField> createFields = new ArrayList<CustomField>();
            int nextField = 0;
            int fieldsRemaining = fields.size();
            int maxItemsPerMetaOperation
                = session.getMaxMetaItemsPerCall();
            // Sends fields in batches no larger than the session's per-call maximum. For example,
            // 23 fields with a maximum of 10 go as 10, 10 and 3, with nextField at 0, 10 and 20.
            while (fieldsRemaining > 0) {
                // create fields up to the maximum number permitted in a batch
                int createFieldCount
                    = Math.min(fieldsRemaining, maxItemsPerMetaOperation);
                // A single list is reused for every batch, so it must be cleared before each batch
                // is filled.
                createFields.clear();
                for (int i = 0; i < createFieldCount; i++) {
                    createFields.add(fields.get(i + nextField));
                }

                if (!session.metadataCreate(createFields)) {
                    throw session.sfError.newException(
                        null, "Failed to create metadata.", "HY000",
                        10013);
                }

                nextField += createFieldCount;
                fieldsRemaining -= createFieldCount;
            }

            if ((namespacePrefix != null)
                && (namespacePrefix.length() > 0))
            {
                // Add the namespace prefix to the field names before
                // setting field permissions.

                for (int i = 0; i < fields.size(); i++) {
                    CustomField field = fields.get(i);
                    String fullName = field.getFullName();
                    // Inserts the prefix after the first dot, rewriting each field object in
                    // place. For example, with prefix "ns", "Invoice__c.Amount__c" becomes
                    // "Invoice__c.ns__Amount__c".
                    int ix = fullName.indexOf(".");
                    String prefix = fullName.substring(0, ix);
                    prefix += ".";
                    prefix += session.getNamespacePrefix();
                    prefix += "__";
                    fullName = prefix + fullName.substring(ix + 1);
                    field.setFullName(fullName);
                }
            }

            // When a prefix exists, this call receives the rewritten names.
            session.enableFieldAccess(fields);
        } catch (SfException e) {
            // If the failure was a timeout or a connection failure, the
            // object is not deleted.
            String sqlState = e.getSQLState();
            if (sqlState.equals("HYT00")
                || sqlState.equals("08S01"))
            {
                throw e;
            }

            // TableMeta creation failed, so we need to revert what we have
            // done.
            try {
                // The object's name gets the prefix in front, so "Invoice__c" with prefix "ns" is
                // deleted as "ns__Invoice__c".
                String fullName = "";
                if ((namespacePrefix != null)
                    && (namespacePrefix.length() > 0))
                {
                    fullName += session.getNamespacePrefix();
                    fullName += "__";
                }
                fullName += customObject.getFullName();

                ArrayList<String> fullNames = new ArrayList<String>(
                    1);
                fullNames.add(fullName);

                if (!session.metadataDelete(
                        "CustomObject", fullNames))
                {
                    throw session.sfError.newException(
                        null, "Failed to delete metadata.", "HY000",
                        10013);
                }
            } catch (SfException e2) {
                // failures while reverting are ignored
            }

            // The original failure is rethrown, whether or not the delete succeeded.
            throw e;
        }

        HashMap<String, Integer> affectedNatives
            = new HashMap<String, Integer>();

        // A later put under the same key replaces this value. A column that references this same
        // object turns its 2 into 3, and several columns referencing one table leave a single
        // entry.
        affectedNatives.put(
            customObject.getFullName(),
            2);

        int nColumns = tableDef.getColumnCount();
        for (int iColumn = 0; iColumn < nColumns; ++iColumn) {
            // Columns without a referenced table add nothing to the map.
            ReferencedTable referencedTable = tableDef.getColumn(iColumn).getReferencing();
            if (referencedTable == null) {
                continue;
            }
            // A new foreign key will appear in SalesForce.
            affectedNatives.put(
                referencedTable.getNativeName(),
                3);
        }

        
        SfMetaData metaDataAccess 
			= (SfMetaData) session.getMetaMap().getMetaData();
        // The metadata layer adds further entries to the same map before it is returned.
        metaDataAccess.addStandardAffectedTables(affectedNatives);

        return affectedNatives;
    }

    /**
     * Creates a single field, enables access to it, and reports its table and any referenced table
     * with code 3; the ordinal position argument is not read here.
     */
    HashMap<String, Integer> alterAddColumn(
        TableMeta tableMeta,
        SfColumnDefinition columnDef,
        int columnOrdinalPosition)
        throws SfException
    {
        SfMetaObject sfTableMeta
            = (SfMetaObject) tableMeta.getMetaObject();
        CustomField field = columnDef.getCustomField();
        
        List<CustomField> createFields = new ArrayList<CustomField>(
            1);
        createFields.add(field);
        if (!session.metadataCreate(createFields)) {
            throw session.sfError.newException(
                null, "Failed to create metadata.", "HY000",
                10013);
        }
        ArrayList<CustomField> fieldsToFix
            = new ArrayList<CustomField>();
        fieldsToFix.add(field);
        session.enableFieldAccess(fieldsToFix);

        HashMap<String, Integer> affectedNatives
            = new HashMap<String, Integer>();
        // The key is the meta object's name, and the referenced table's native name is added
        // below.
        affectedNatives.put(
            sfTableMeta.getName(),
            3);

        // A new foreign key will appear in SalesForce.
        ReferencedTable referencedTable = columnDef.getReferencing();
        if (referencedTable != null) {
            affectedNatives.put(
                referencedTable.getNativeName(),
                3);
        }

        return affectedNatives;
    }

    /**
     * Deletes the field addressed as "Table.Field", for example "Invoice__c.Amount__c", and
     * reports that table with code 3.
     */
    HashMap<String, Integer> alterDropColumn(
        ColumnMeta columnMeta)
        throws SfException
    {
        SfMetaField sfColumnMeta
            = (SfMetaField) columnMeta.getMetaField();
        SfMetaObject sfTableMeta = (SfMetaObject)
            columnMeta.getTableMeta().getMetaObject();
        String tableName = sfTableMeta.getName();
        String fieldName = sfColumnMeta.getName();
        String fullName = tableName + "." + fieldName;
        ArrayList<String> names = new ArrayList<String>(
            1);
        names.add(fullName);
        
        if (!session.metadataDelete("CustomField", names)) {
            throw session.sfError.newException(
                null, "Failed to delete metadata.", "HY000",
                10013);
        }

        HashMap<String, Integer> affectedNatives
            = new HashMap<String, Integer>();
        affectedNatives.put(
            tableName,
            3);
        
        // Type id 4 is the id of referenceType in SfTypeFactory.
        int nativeTypeId = sfColumnMeta.getNativeTypeId();
        
        // native type 4 is a reference
        if( nativeTypeId == 4 )
        {
            // A foreign key has disappeared.
            ParentRelationship parentRelationship = sfTableMeta.getParentRelationship( sfColumnMeta );
            // Without a parent relationship, only the column's own table is reported.
            if( parentRelationship != null )
            {
                String parentName = parentRelationship.getParentObject().getName();
                
                affectedNatives.put(
                    parentName, 
                    3);
            }
        }

        return affectedNatives;
    }

    /**
     * Converts an existing text column into a relationship field. The column must have length 18
     * and type id 22 (stringType in SfTypeFactory), and the table must have no rows. The old field
     * is deleted, then recreated under the same full name as a lookup or master-detail field.
     */
    HashMap<String, Integer> alterAddForeignKey(
        TableMeta tableMeta,
        ColumnMeta columnMeta,
        ReferencedTable referencedTable)
        throws SfException
    {
        String label = columnMeta.getName();
        SfMetaField sfColumnMeta
            = (SfMetaField) columnMeta.getMetaField();

        // only 18 character string columns can become foreign keys
        if( (sfColumnMeta.getLength() != 18)
            || (sfColumnMeta.getNativeTypeId()
                != 22) )
        {
            throw session.sfError.newError(9521);
        }

        SfMetaObject sfTableMeta =
            (SfMetaObject) tableMeta.getMetaObject();
        
        // The row count is asked for only after the column checks pass.
        if (session.getRowCount(sfTableMeta) != 0) {
            // The table must be empty.
            throw session.sfError.newError(9522);
        }

        String tableName = sfTableMeta.getName();
        
        String columnName = sfColumnMeta.getName();
        String fullName = tableName + "." + columnName;

        CustomField field = new CustomField();
        field.setFullName(fullName);
        // Both branches below set the type again, so the value set here is replaced before the
        // create.
        field.setType(
            sfColumnMeta.getMetaDataApiFieldType());
 
        List<String> ids = new ArrayList<String>( 1 );
        ids.add( fullName );
            
        // The old field is deleted before the new one is created under the same full name. If the
        // create below fails, this method does not recreate the old field.
        if (!session.metadataDelete("CustomField", ids))
        {
            throw session.sfError.newException(
                null, "Failed to delete metadata.", "HY000",
                10013);
        }

        // Unique columns become master-detail fields, others lookups.
        field.setLabel(label);
        // Unique columns get relationship order 0 and require master read for writes.
        if (sfColumnMeta.isUnique()) {
            field.setType(SoapFieldType.MASTER_DETAIL);
            field.setRelationshipOrder(0);
            field.setWriteRequiresMasterRead(true);
        } else {
            field.setType(SoapFieldType.LOOKUP);
        }

        field.setReferenceTo(referencedTable.getNativeName());

        // the column name must be 40 characters or fewer to be
        // saleforce-compatible for both the field and relationship
        // names
        String fieldCoreName = sfTableMeta.getName();
        // Builds the core name from the table name without "__c" plus the column label. For
        // example, "Invoice__c" and "Customer" give "InvoiceCustomer"; longer results keep only
        // their first 40 characters.
        if (fieldCoreName.endsWith("__c")) {
            // relationship and field names cannot end with _c
            fieldCoreName = fieldCoreName.substring(
                0,
                fieldCoreName.length() - 3);
        }
        fieldCoreName += label;
        if( fieldCoreName.length() > 40 )
        {
            fieldCoreName = fieldCoreName.substring(
                0,
                40 );
        }

        String fieldName = fieldCoreName;
        String relationshipName = fieldCoreName;
            
        // The relationship name and the relationship label receive the same string.
        field.setRelationshipName(fieldName);
        field.setRelationshipLabel(relationshipName);

        List<CustomField> createFields = new ArrayList<CustomField>(
            1);
        createFields.add(field);
        
        if (!session.metadataCreate(createFields)) {
            throw session.sfError.newException(
                null, "Failed to create metadata.", "HY000",
                10013);
        }

        ArrayList<CustomField 
			> fieldsToFix 
				= new ArrayList<CustomField
								>();
        fieldsToFix.add(field);
        session.enableFieldAccess(fieldsToFix);

        HashMap<String, Integer> affectedNatives
            = new HashMap<String, Integer>();
        // If the column references its own table, both puts use one key and the map holds a single
        // entry.
        affectedNatives.put(
            sfTableMeta.getName(),
            3);

        // New foreign key will appear in SalesForce
        affectedNatives.put(
            referencedTable.getNativeName(),
            3);

        return affectedNatives;
    }


    /**
     * Deletes an object and records each name involved in the caller's map. When cascading, custom
     * child objects are deleted first, depth first, and the target is deleted after its children.
     */
    void dropTable(
        SfMetaObject objectMeta,
        boolean cascadeIfPossible,
        HashMap<String, Integer> collectedFailedTables)
        throws SfException
    {
        // When cascading, custom child tables are dropped first.
        String targetTableName = objectMeta.getName();
        // The target is marked with 1 before recursion, which lets the check below stop cycles. If
        // A has child B and B has child A, dropping A recurses into B, B finds A already marked 1,
        // and the recursion ends there.
        collectedFailedTables.put(
            targetTableName,
            1);

        if( cascadeIfPossible )
        {
            int dependentTableCount = objectMeta.getChildRelationshipCount();
            for (int i = 0; i < dependentTableCount; ++i)
            {
                SfMetaObject testObjectMeta = (SfMetaObject) objectMeta.getChildRelationship(i).getChildObject();
                // Children with no object, and children that are not custom, are never deleted.
                if( testObjectMeta != null )
                {
                    if( testObjectMeta.isCustom() )
                    {
                        // Skips self-relationships and tables already being dropped, which would otherwise recurse forever.
                        if( testObjectMeta != objectMeta
                            && !Integer.valueOf(1).equals(collectedFailedTables.get(testObjectMeta.getName())) )
                        {
                            dropTable(testObjectMeta, true, collectedFailedTables);
                        }
                    }
                }
            }
        }

        ArrayList 
			< String 
				> prepareTableNames 
				= new ArrayList
						< String
								>( 1 );
        prepareTableNames.add(targetTableName);
        
        // A failure here throws; the entries already put in the map stay there for the caller.
        if (!session.metadataDelete("CustomObject", prepareTableNames))
        {
            throw session.sfError.newException(
                null, "Failed to delete metadata.", "HY000",
                10013);
        }

        // Parents get code 3 only when absent, so a parent that is already marked 1 keeps 1.
        int dependentObjectCount = objectMeta.getParentRelationshipCount();
        for( int i = 0; i < dependentObjectCount; ++i )
        {
            ParentRelationship parentRelationship = objectMeta.getParentRelationship( i );
            String parentObjectName = parentRelationship.getParentObject().getName();
            
            // Parent tables not already collected get a metadata refresh.
            if( ! collectedFailedTables.containsKey( parentObjectName ) )
            {
                collectedFailedTables.put(
                    parentObjectName,
                    3 );
            }
        }
    }
}

// End SfTableWorks.java
