package com.welrovo.jdbc.db2.base;

/**
 * What the server (or the application, where the server cannot describe) says of one statement
 * parameter. mode: 1 input, 2 input/output, 4 output (java.sql.ParameterMetaData's values).
 */
public class BaseParameterDescriptor
{
    public int mode = 1;
    /**
     * Types.NULL means the type is not known yet; applyDefaults then takes it from the value.
     */
    public int sqlType = java.sql.Types.NULL;
    public String typeName;
    public int precision;
    public int scale;
    public int length;
    /**
     * Stays unknown unless the server describes the parameter.
     */
    public int nullable = java.sql.ParameterMetaData.parameterNullableUnknown;
    public int codePage;
    /** The descriptor was filled from the value's type, not described by the server. */
    public boolean defaulted;
}
