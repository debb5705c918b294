package com.welrovo.jdbc.db2.base;

/**
 * Description of one result set column, as ResultSetMetaData reports it, and the character
 * encoding its text is read in (null: the connection's).
 */
public class BaseEncoding
{
    public String name;
    public String label;
    public String typeName;
    public String catalogName;
    public String schemaName;
    public String tableName;
    public String baseColumnName;
    public String baseTableName;
    public String baseSchemaName;
    public int sqlType;
    public int precision;
    public int scale;
    public int displaySize;
    /**
     * Starts as unknown, so a column nobody described is reported neither as nullable nor as not
     * nullable.
     */
    public int nullable = java.sql.ResultSetMetaData.columnNullableUnknown;
    public int searchable;
    public int currency;
    public boolean signed;
    public boolean caseSensitive;
    public boolean autoIncrement;
    public boolean readOnly;

    public String getEncoding()
    {
        // Always null here: column text is read in the connection's encoding.
        return null;
    }
}
