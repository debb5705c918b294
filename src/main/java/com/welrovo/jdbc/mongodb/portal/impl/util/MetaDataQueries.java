package com.welrovo.jdbc.mongodb.portal.impl.util;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * INTERNAL USE ONLY - Utility functions for getting metadata.
 */
public class MetaDataQueries
{
    private MetaDataQueries() {}

    /**
     * Returns result set with stored procedures.
     * @param aDatabaseName Database name
     * @param aDatabaseMetaData Database metadata
     * @param aSchemaPattern Schema pattern or null
     * @return Result set metadata to GetProcedures query
     * @throws SQLException
     */
    public static ResultSet getProcedures(String aDatabaseName, DatabaseMetaData aDatabaseMetaData, String aSchemaPattern) throws SQLException
    {
        // The database name is passed as the schema pattern, and the schema pattern as the
        // catalog.
        return aDatabaseMetaData.getProcedures(aSchemaPattern, aDatabaseName, null);
    }

    public static boolean supportsSchemas(DatabaseMetaData aDatabaseMetaData) throws SQLException
    {
        // A maximum name length of 0 means there is no limit or the value is unknown, and it is
        // treated here as "no schemas".
        return aDatabaseMetaData.getMaxSchemaNameLength() > 0;
    }

    public static boolean supportsCatalogs(DatabaseMetaData aDatabaseMetaData)throws SQLException
    {
        return aDatabaseMetaData.getMaxCatalogNameLength() > 0;
    }

    public static ResultSet getSchemas(DatabaseMetaData aDatabaseMetaData) throws SQLException
    {
        return aDatabaseMetaData.getSchemas();
    }

    public static ResultSet getCatalogs(DatabaseMetaData aDatabaseMetaData) throws SQLException
    {
        return aDatabaseMetaData.getCatalogs();
    }

    /**
     * Returns result set with tables and system tables.
     * @param aDatabaseName Database name
     * @param aDatabaseMetaData Database metadata
     * @param aSchemaPattern Schema pattern or null
     * @return Result set metadata to GetTables query
     * @throws SQLException
     */
    public static ResultSet getTables(String aDatabaseName, DatabaseMetaData aDatabaseMetaData, String aSchemaPattern) throws SQLException
    {
        String[] types = new String[] {"TABLE", "SYSTEM TABLE"};
        // With schemas, the database name fills the schema slot. Without them it fills the catalog
        // slot. getViews and getSynonyms follow the same rule.
        return supportsSchemas(aDatabaseMetaData) ?
                aDatabaseMetaData.getTables(aSchemaPattern, aDatabaseName, null, types) :
                aDatabaseMetaData.getTables(aDatabaseName, null, null, types);
    }

    /**
     * Returns result set with columns of tables.
     * @param aDatabaseName Database name
     * @param aDatabaseMetaData Database metadata
     * @param aSchemaPattern Schema pattern or null
     * @param aTableName Table name or null
     * @return Result set metadata to GetColumns query
     * @throws SQLException
     */
    public static ResultSet getColumns(String aDatabaseName,DatabaseMetaData aDatabaseMetaData, String aSchemaPattern, String aTableName) throws SQLException
    {
        return supportsSchemas(aDatabaseMetaData) ?
                aDatabaseMetaData.getColumns(aSchemaPattern, aDatabaseName, aTableName, null) :
                aDatabaseMetaData.getColumns(aDatabaseName, null, aTableName, null);
    }

    /**
     * Returns result set with columns of procedures.
     * @param aDatabaseMetaData Database metadata
     * @param aDatabaseName Database name
     * @param aSchemaPattern Optional schema pattern
     * @param aProcedureName Optional procedure name (may contain wildcards)
     * @return Result set metadata with columns of procedures.
     * @throws SQLException
     */
    public static ResultSet getProcedureColumns(DatabaseMetaData aDatabaseMetaData, String aDatabaseName, String aSchemaPattern, String aProcedureName) throws SQLException
    {
        // Unlike the other methods, this one passes the database name as the catalog directly.
        return aDatabaseMetaData.getProcedureColumns(aDatabaseName, aSchemaPattern, aProcedureName, null);
    }

    /**
     * Modes other than IN, INOUT and OUT, such as return or result, map to "UNKNOWN".
     */
    public static String parameterModeName(int aMode)
    {
        String result;
        switch (aMode)
        {
            case DatabaseMetaData.procedureColumnIn:
                result = "IN";
                break;
            case DatabaseMetaData.procedureColumnInOut:
                result = "INOUT";
                break;
            case DatabaseMetaData.procedureColumnOut:
                result = "OUT";
                break;
            default:
                result = "UNKNOWN";
        }
        return result;
    }

    public static ResultSet getViews(String aDatabaseName, DatabaseMetaData aDatabaseMetaData, String aSchemaPattern) throws SQLException
    {
        String[] types = new String[] {"VIEW"};
        return supportsSchemas(aDatabaseMetaData) ?
            aDatabaseMetaData.getTables(aSchemaPattern, aDatabaseName, null, types) :
            aDatabaseMetaData.getTables(aDatabaseName, null, null, types);
    }

    public static ResultSet getSynonyms(String aDatabaseName, DatabaseMetaData aDatabaseMetaData, String aSchemaPattern) throws SQLException
    {
        String[] types = new String[] {"SYNONYM"};
        return supportsSchemas(aDatabaseMetaData) ?
            aDatabaseMetaData.getTables(aSchemaPattern, aDatabaseName, null, types) :
            aDatabaseMetaData.getTables(aDatabaseName, null, null, types);
    }
}
