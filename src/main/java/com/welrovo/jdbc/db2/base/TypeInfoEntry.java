package com.welrovo.jdbc.db2.base;

/**
 * One row of DatabaseMetaData.getTypeInfo: a data type the server offers, with the values of the
 * JDBC columns (null where the column is NULL).
 */
public class TypeInfoEntry
{
    public String typeName;
    public Short dataType;
    public Integer precision;
    public String literalPrefix;
    public String literalSuffix;
    public String createParams;
    public Short nullable;
    public Boolean caseSensitive;
    public Short searchable;
    public Boolean unsigned;
    public Boolean fixedPrecScale;
    public Boolean autoIncrement;
    public String localTypeName;
    public Short minScale;
    public Short maxScale;
    public Integer numPrecRadix;
}
