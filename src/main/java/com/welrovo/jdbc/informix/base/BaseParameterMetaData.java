/*
 * Answers JDBC parameter metadata for a statement's ParamSet. It uses per-parameter metadata when
 * the ParamSet holds some and otherwise builds a guess from the bound values. Each getter checks
 * the 1-based index and reads one field of that metadata.
 */
package com.welrovo.jdbc.informix.base;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * ParameterMetaData from what the engine described of the parameters (ParamSet metadata), else
 * from the values set.
 */
public class BaseParameterMetaData implements ParameterMetaData
{
  private final ParamSet params;

  public BaseParameterMetaData (ParamSet params)
  {
    this.params = params;
  }

  /**
   * Accepts indexes 1 to getCount and otherwise throws with SQLState 07009. It reads the metadata
   * 0-based, so parameter 1 reads getMetadata(0).
   */
  private ColumnMetadata meta (int i) throws SQLException
  {
    if (i < 1 || i > params.getCount ())
      throw new SQLException ("Invalid parameter index " + i + ".", "07009");
    ColumnMetadata m = params.getMetadata (i - 1);
    if (m == null)
    {
      m = new ColumnMetadata ();
      // The fallback takes its type from getValue(i, 1), or VARCHAR when that is null, and marks
      // the mode in/out only when getValue(i, 2) is set. The built object is not stored back, so
      // each call builds it again.
      ParameterValue v = params.getValue (i, 1);
      m.setDataType (v == null ? java.sql.Types.VARCHAR : v.sqlType);
      m.parameterMode = params.getValue (i, 2) != null ? parameterModeInOut : parameterModeIn;
    }
    return m;
  }

  @Override public int getParameterCount () throws SQLException { return params.getCount (); }
  @Override public int isNullable (int i) throws SQLException { return meta (i).nullable; }
  @Override public boolean isSigned (int i) throws SQLException { return meta (i).signed; }
  @Override public int getPrecision (int i) throws SQLException { return meta (i).precision; }
  @Override public int getScale (int i) throws SQLException { return meta (i).scale; }
  @Override public int getParameterType (int i) throws SQLException { return meta (i).dataType; }
  @Override public String getParameterTypeName (int i) throws SQLException { return meta (i).typeName; }
  /**
   * Always the name of Object, whatever the parameter's type.
   */
  @Override public String getParameterClassName (int i) throws SQLException { return Object.class.getName (); }
  @Override public int getParameterMode (int i) throws SQLException { return meta (i).parameterMode; }

  @Override
  public <T> T unwrap (Class<T> iface) throws SQLException
  {
    if (iface.isInstance (this))
      return iface.cast (this);
    throw new java.sql.SQLFeatureNotSupportedException ("unwrap");
  }

  @Override
  public boolean isWrapperFor (Class<?> iface) throws SQLException
  {
    return iface.isInstance (this);
  }
}
