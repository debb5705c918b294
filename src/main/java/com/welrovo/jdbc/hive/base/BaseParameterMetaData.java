/*
 * Answers ParameterMetaData for a ParameterSet by building a descriptor for each parameter. Where
 * the set holds a descriptor, it is used as it is. Otherwise one is made on each call from the
 * parameter's value. The per-parameter getters read its fields, with fallbacks for the type name,
 * the class name and the mode.
 */
package com.welrovo.jdbc.hive.base;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Parameter metadata of a prepared statement: from the descriptors where the statement was
 * described, else from the JDBC type each parameter was set as (VARCHAR while unset).
 */
public class BaseParameterMetaData implements ParameterMetaData
{
  private final ParameterSet params;

  private BaseParameterMetaData(ParameterSet params)
  {
    this.params = params;
  }

  public static ParameterMetaData create(ParameterSet params)
  {
    return new BaseParameterMetaData(params);
  }

  /**
   * valueAt gets the JDBC number param, while getDescriptor gets param minus one. A made
   * descriptor is not stored, so it is built anew on each call: a parameter set as DECIMAL with
   * scale -1 gives type DECIMAL and scale 0, and an unset one gives VARCHAR.
   */
  private ParameterDescriptor descriptor(int param) throws SQLException
  {
    ParameterValue v = params.valueAt(param);
    ParameterDescriptor d = params.getDescriptor(param - 1);
    if (d == null)
    {
      d = new ParameterDescriptor();
      d.setType(v.isSet && v.sqlType != 0 ? v.sqlType : Types.VARCHAR);
      d.scale = Math.max(v.scale, 0);
    }
    return d;
  }

  public int getParameterCount() { return params.getCount(); }
  public int isNullable(int param) throws SQLException { return descriptor(param).nullable; }
  public boolean isSigned(int param) throws SQLException { return descriptor(param).signed; }
  public int getPrecision(int param) throws SQLException { return descriptor(param).precision; }
  public int getScale(int param) throws SQLException { return descriptor(param).scale; }
  public int getParameterType(int param) throws SQLException { return descriptor(param).sqlType; }

  public String getParameterTypeName(int param) throws SQLException
  {
    ParameterDescriptor d = descriptor(param);
    // A descriptor without a type name takes the name of its JDBCType constant; for example, code
    // 12 gives VARCHAR.
    return d.typeName != null ? d.typeName : java.sql.JDBCType.valueOf(d.sqlType).getName();
  }

  public String getParameterClassName(int param) throws SQLException
  {
    ParameterDescriptor d = descriptor(param);
    return d.className != null ? d.className : BaseResultSetMetaData.classNameFor(d.sqlType);
  }

  public int getParameterMode(int param) throws SQLException
  {
    int mode = descriptor(param).mode;
    // A mode of 0 means none was described, and it is reported as parameterModeIn.
    return mode == 0 ? parameterModeIn : mode;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    T result = (T) WrapperSupport.unwrap(iface, this);
    if (result == null) throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
    return result;
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    return WrapperSupport.isWrapperFor(iface, this);
  }
}
