package com.welrovo.jdbc.ddcloud.base;

/**
 * Description of a parameter as the service reports it when a statement is prepared.
 */
public class FieldInfo
{
    /**
     * A java.sql.Types code. typeName is the service's own name for the type.
     */
    public int sqlType;
    public int precision;
    public int scale;
    public int nullable;
    public String typeName;
    public boolean signed;
    /** 1 in, 2 in/out, 4 out (java.sql.ParameterMetaData modes). */
    public int mode;
    public BaseDataValue value;
}
