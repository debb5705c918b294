package com.welrovo.jdbc.informix.base;

/**
 * A value the application set for a parameter (setInt, setString, setBlob, ...), with the JDBC type
 * it was set as (sqlType) and the kind of Java value given (getType, TypeConstants).
 */
public class ParameterValue extends ParamDescriptor
{
  public ParameterValue (int sqlType, int kind, Object value)
  {
    // kind is a TypeConstants value; sqlType is set before the value is stored.
    this.sqlType = sqlType;
    setValue (kind, value);
  }
}
