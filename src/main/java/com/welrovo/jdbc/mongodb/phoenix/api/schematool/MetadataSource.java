/*
 * Lists what the schema tool needs from a data source: the server's schema list, the tables and
 * columns found for each schema and table, writing of the native metadata file, configuration
 * rules and authentication checks.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.schematool;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

import java.io.IOException;
import java.util.ArrayList;

public interface MetadataSource {

    static String footprint = "$Revision$";

    public KeywordConfig getSchemaToolMetaData() throws ConversionException;

    public boolean isAuthenticationNeeded(boolean isMetaDataExist)
            throws ConversionException;

    /**
     * Returns metadata-package Schema stubs, distinct from this package's Schema;
     * KeywordConfig.loadSchemas reads only their names.
     */
    public ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.metadata.Schema> getSchemaListFromServer()
            throws ConversionException;

    public ArrayList<Table> detectTablesForSchema(Schema schemaName)
            throws ConversionException;

    public Column createSchemaToolColumn(String tableName, String columnName)
            throws ConversionException;

    public ArrayList<Column> getColumnListForTable(Table tableName)
            throws ConversionException;

    public void schemaToolWriteNativeFile(NativeMetaDataBase metadataFile,
                                          String directory, ArrayList<Schema> schemaArray)
            throws ConversionException, IOException;

    public ArrayList<Schema> getConfigRules() throws ConversionException;

    /**
     * KeywordConfig.loadSchemas passes this flag into every Schema it builds.
     */
    public boolean useUpperCaseIdentifiers();
}
