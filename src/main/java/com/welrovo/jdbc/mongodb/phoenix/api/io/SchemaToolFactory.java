/*
 * Abstract factory that a back end extends to supply session options, sessions, native metadata,
 * table and column definitions and a meta map builder. Its overridable hooks default to no sharing
 * of configuration, null for the schema-tool objects and the identity string, and a fixed set of
 * HSQLDB properties. A subclass overrides only the hooks it needs.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaMapBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import org.hsqldb.persist.HsqlProperties;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

public abstract class SchemaToolFactory {
    static String footprint = "$Revision$";

    public abstract ConfigOptions getSessionOptions(String userId) throws SqlException;

    public abstract AbstractSqlExecutor createSession(ExecutionContext executionContext, ConfigOptions options, ConfigOptions configOptions, MetaDatabase metaDatabase) throws SqlException;

    public abstract ConfigOptions getConfigOptions(String userId) throws SqlException;

    public abstract NativeMetaDataBase createNativeMetaData(MetaDatabase metaDatabase, ConfigOptions options) throws SqlException;

    public abstract TableDefinition getTableDefinition(MetaSchema schema) throws SqlException;

    public abstract ColumnDefinition getColumnDefinition() throws SqlException;

    public abstract MetaMapBuilder createMetaMapBuilder();

    public boolean allowUsersToShareConfig() {
        return false;
    }

    public com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema createSchemaToolSchema(String name, boolean allTablesProcessed) {
        return null;
    }

    public com.welrovo.jdbc.mongodb.phoenix.api.schematool.Table createSchemaToolTable(String name, com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema schema, com.welrovo.jdbc.mongodb.phoenix.api.schematool.MetadataSource metadataSource, boolean allColumnsProcessed) {
        return null;
    }

    public com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column createSchemaToolColumn(String name, String sqlType, boolean columnProcessed) throws SqlException {
        return null;
    }

    /**
     * Overwrites these four keys in the given properties, so values set on them earlier are
     * replaced. The properties object must not be null. An override can call this and then add or
     * change keys.
     */
    public void setDefaultDatabaseProperties(HsqlProperties properties) {
        properties.setProperty("hsqldb.script_format", 2);
        properties.setProperty("sql.enforce_strict_size", true);
        properties.setProperty("sql.avg_scale", 4);
        properties.setProperty("sql.nulls_order", false);
    }

    public String getDatabaseIdentityString(HsqlProperties properties) throws SqlException {
        return null;
    }
}
