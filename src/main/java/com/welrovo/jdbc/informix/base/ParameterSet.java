package com.welrovo.jdbc.informix.base;

/**
 * The values of one execution's parameters: input values (mode 1) and output registrations
 * (mode 2), by 1-based parameter number.
 */
public class ParameterSet
{
  protected ParameterValue[] inValues;
  protected ParameterValue[] outValues;

  public ParameterSet (int count)
  {
    // count fixes the number of parameters; setValue outside 1 to count throws
    // ArrayIndexOutOfBoundsException, while getValue returns null.
    inValues = new ParameterValue[count];
    outValues = new ParameterValue[count];
  }

  public int getCount ()
  {
    return inValues.length;
  }

  public ParameterValue getValue (int index, int mode)
  {
    if (index < 1 || index > inValues.length)
      return null;
    // Every mode other than 2 reads the input value.
    return mode == 2 ? outValues[index - 1] : inValues[index - 1];
  }

  public void setValue (int index, int mode, ParameterValue value)
  {
    if (mode == 2)
      outValues[index - 1] = value;
    else
      inValues[index - 1] = value;
  }

  /** True when every parameter has an input value or an output registration. */
  public boolean isComplete ()
  {
    for (int i = 0; i < inValues.length; i++)
      if (inValues[i] == null && outValues[i] == null)
        return false;
    return true;
  }

  public void clear ()
  {
    // Only input values are cleared; output registrations stay.
    java.util.Arrays.fill (inValues, null);
  }
}
