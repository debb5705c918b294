/*
 * Plugs MongoDB-specific parts into AbstractPhoenixDriver. Most create methods return a new object
 * on every call: sessions, native metadata, table and column definitions, schema-tool nodes, a
 * meta map builder and a schema cache migrator. The type factory is the exception, as a shared
 * instance. The class keeps no fields. setDriverProperties edits the caller's Properties in place,
 * and allowFileVersionUpgrade rejects version 1 files by throwing.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.migrate.MigrationHandler;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.RequestPool;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.FileMigrator;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaMapBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.MetadataSource;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Table;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileStore;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.schemainfo.NormalizedSchemaNode;
import com.welrovo.jdbc.mongodb.schemainfo.SchemaColumn;

import java.util.Properties;

public class MongoDBFactory
extends AbstractPhoenixDriver {
    public MongoDBFactory() {
        // Registers this driver with the "MongoDB" label in the base class.
        super( "MongoDB");
    }

    @Override
    public AbstractPhoenixSession createSession(ExecutionContext ctx, ConfigOptions connectionProperties, ConfigOptions engineProperties, MetaDatabase metaDatabase) {
        // Each call returns a fresh session bound to this factory and the given context, options
        // and metadata.
        return new MongoDBSession(this, ctx, connectionProperties, engineProperties, metaDatabase);
    }

    @Override
    public NativeMetaDataBase createNativeMetaData(MetaDatabase dialect, ConfigOptions engineProperties) {
        return new MongoDBMetaData(dialect, this, engineProperties);
    }


    @Override
    public TableDefinition createTableDefinition(MetaSchema database) {
        return new MongoDBTableDefinition(database);
    }

    @Override
    public ColumnDefinition createColumnDefinition() {
        return new MongoDBColumnDefinition();
    }

    @Override
    public Schema createSchemaToolSchema(String name, boolean casesensitive) {
        return new Schema(name, null, casesensitive);
    }

    @Override
    public Table createSchemaToolTable(String name, Schema parent, MetadataSource source, boolean caseSensitive) {
        return new NormalizedSchemaNode(name, parent, source, caseSensitive);
    }

    @Override
    public Column createSchemaToolColumn(String name, String parentPath, boolean caseSensitive) {
        return new SchemaColumn( name, parentPath, caseSensitive);
    }

    @Override
    public boolean allowUsersToShareConfig() {
        return true;
    }

    @Override
    public RequestPool createRequestPool() {
        // No request pool is supplied, so callers receive null.
        return null;
    }

    @Override
    public boolean usesSchemaTool() {
        return true;
    }

    @Override
    public MetaMapBuilder createMetaMapBuilder() {
        return new MongoDBMetaMapBuilder(this);
    }

    @Override
    public void setDriverProperties(Properties properties) {

        // Always overwrites any value the caller set, unlike the option below.
        properties.setProperty("sql.pad_space",            "false");

        //disable features unless already configured
        if(properties.getProperty("clouddisablefeatures") == null) {
            // Applied only when the key is absent: a caller value such as "0" is kept, and a
            // missing key becomes "119".
            properties.setProperty("clouddisablefeatures",       Integer.toString(119));
        }
    }

    @Override
    public String getVersion() {
        return null;
    }


    /*
     * Returns a fixed user name as the effective user.
     */
    @Override
    public String getEffectiveUser(String userName) {
        // The argument is ignored, so every user, e.g. "admin", maps to the same effective name.
        return "MongoDBUser";
    }

    @Override
    public MongoDBTypeFactory getTypeFactory() {
        // Returns the same singleton on every call.
        return MongoDBTypeFactory.INSTANCE;
    }

    @Override
    public FileMigrator getSchemaCacheMigrator( FileStore fileStore, AsyncLogger logger) {
           return new MigrationHandler(this, fileStore, logger);
    }

    @Override
    public boolean allowFileVersionUpgrade(String version) {
        // Only the exact string "1" throws, using message 9936; "2", any other string and null
        // (since "1".equals(null) is false) return true.
        if( "1".equals(version))
            throw ErrorFactory2.newException( 9936, new Object[] { "Version 1 files are not able to be auto-upgraded. Version 2 files are able to be auto-upgraded. You can use the Schema Tool to upgrade from version 1 to version 2 by opening the version 1 file and then saving it. Before upgrading from version 1 to version 2 using the Schema Tool please be sure to save a backup of your version 1 files."});
        return true;
    }

    @Override
    public boolean allowChangeToPluralityOfName()
    {
    	return false;
    }
}
