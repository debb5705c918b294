/*
 * Represents one schema of MongoDB metadata and fills itself with MongoDBMetaObject tables built
 * from a server-side schema definition. Each initializeFromServerDefinition variant sets the
 * schema name and creates one table per server table. It lets each table initialize itself, then
 * registers the finished list with a single addMetaObjects call. The proxy variant takes every
 * table; the internal variant also passes a scanner down for column loading and keeps only tables
 * marked as included.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ApiEndpoint;
import com.welrovo.jdbc.mongodb.phoenix.api.NativeMetadataAdapter;
import com.welrovo.jdbc.mongodb.phoenix.api.ApiSchemaNode;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetadataDetector;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Table;

import java.util.ArrayList;

class MongoDBMetaPackage extends ApiSchemaNode
{
    private Schema mapping;

    protected MongoDBMetaPackage(NativeMetadataAdapter metaData)
    {
        super(metaData);
        setDefault(false);
    }

    @Override
    public MongoDBMetaObject createNativeMetaObject()
    {
        return new MongoDBMetaObject(this);
    }

    void initializeFromServerDefinition(Schema proxySchema)
    {
        // initialize schema name
        setName(proxySchema.getName());

        // create tables from server side
        ArrayList<Table> proxyTables = proxySchema.getTables();
        int nTables = proxyTables.size();
        ArrayList<ApiEndpoint> tables = new ArrayList<ApiEndpoint>(nTables);
        for (int i = 0; i < nTables; i++)
        {
            Table proxyTable = proxyTables.get(i);
            // Each table is built with this package as owner, so its constructor reads
            // SchemaFormat and the array threshold through this package's metadata.
            MongoDBMetaObject table = new MongoDBMetaObject(this);
            table.initializeFromServerDefinition(proxyTable);
            tables.add(table);
        }

        addMetaObjects(tables);
    }

    void initializeFromServerDefinition(com.welrovo.jdbc.mongodb.phoenix.api.metadata.Schema internalSchema, MongoDBScanner scanner)
    {
        // initialize schema name
        setName(internalSchema.getName());

        // create tables from server side
        ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.metadata.Table> internalTables =
            internalSchema.loadTables((MetadataDetector) null);
        int nTables = internalTables.size();
        ArrayList<ApiEndpoint> tables = new ArrayList<ApiEndpoint>(nTables);
        for (int i = 0; i < nTables; i++)
        {
            com.welrovo.jdbc.mongodb.phoenix.api.metadata.Table internalTable = internalTables.get(i);
            // Excluded tables are dropped here, so they never reach addMetaObjects.
            if (internalTable.isIncluded())
            {
                MongoDBMetaObject table = new MongoDBMetaObject(this);
                table.initializeFromServerDefinition(internalTable, scanner);
                tables.add(table);
            }
        }

        addMetaObjects(tables);
    }

    public String getMappedName()
    {
        if (mapping != null && mapping.getMappedName() == null)
        {
            return name;
        }
        return name;
    }

    public boolean isVisible()
    {
        // Without a mapping the schema is always visible.
        return mapping == null ? true : mapping.isVisible();
    }
}
