package com.welrovo.jdbc.ddcloud.base;

/**
 * One data type, as getTypeInfo lists it; a null field is an SQL NULL.
 */
public class ColumnDescriptor
{
    public String typeName;
    /**
     * A java.sql.Types code, which getTypeInfo reports in an INTEGER column.
     */
    public Short dataType;
    public Integer precision;
    public String literalPrefix;
    public String literalSuffix;
    public String createParams;
    public Short nullable;
    public Boolean caseSensitive;
    public Short searchable;
    public Boolean unsignedAttribute;
    public Boolean fixedPrecScale;
    public Boolean autoIncrement;
    public String localTypeName;
    public Short minimumScale;
    public Short maximumScale;
    public Integer numPrecRadix;
}
