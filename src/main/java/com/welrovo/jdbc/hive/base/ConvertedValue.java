package com.welrovo.jdbc.hive.base;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A parameter value converted to one of the internal types (see TypeConverter).
 */
public final class ConvertedValue
{
  final int internalType;
  final Object value;
  private final ConversionContext context;

  ConvertedValue(int internalType, Object value, ConversionContext context)
  {
    this.internalType = internalType;
    this.value = value;
    this.context = context;
  }

  /** The value as a decimal of the given scale, rounded as the context says. */
  public Object withScale(int scale, BaseExceptions exceptions) throws SQLException
  {
    // null stays null whatever the scale.
    if (value == null)
    {
      return null;
    }
    if (!(value instanceof BigDecimal))
    {
      // Any value that is not a BigDecimal fails, an Integer included: error 6022 with SQLSTATE
      // 22018.
      throw exceptions.createWithState(6022, "22018");
    }
    // 1.005 at scale 2 gives 1.01 under HALF_UP. A larger scale pads with zeros.
    return ((BigDecimal) value).setScale(scale, context.rounding);
  }
}
