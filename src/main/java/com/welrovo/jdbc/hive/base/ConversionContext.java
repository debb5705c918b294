package com.welrovo.jdbc.hive.base;

import java.math.RoundingMode;

/**
 * How a value is converted: the rounding used when a number loses digits.
 */
public final class ConversionContext
{
  /**
   * HALF_UP rounds 2.345 to scale 2 as 2.35, and -2.345 as -2.35.
   */
  public static final ConversionContext DEFAULT = new ConversionContext(RoundingMode.HALF_UP);

  final RoundingMode rounding;

  public ConversionContext(RoundingMode rounding)
  {
    this.rounding = rounding;
  }
}
