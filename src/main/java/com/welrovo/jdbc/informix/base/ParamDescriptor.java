package com.welrovo.jdbc.informix.base;

/**
 * A parameter of a statement: its JDBC type and, for an output parameter, the value the server
 * returned for it.
 */
public class ParamDescriptor extends ColumnValue
{
  public int sqlType;
  /**
   * Set only for output parameters; null until setValue stores the value the server returned.
   */
  private ColumnValue outValue;

  public ColumnValue getValue ()
  {
    return outValue;
  }

  public void setValue (ColumnValue outValue)
  {
    this.outValue = outValue;
  }
}
