package com.welrovo.jdbc.informix.base;

/**
 * The parameter set of a prepared or callable statement: the values, the descriptors of its
 * output parameters (outputParams, by 0-based index) and the metadata the server described.
 */
public class ParamSet extends ParameterSet
{
  public ParamDescriptor[] outputParams;
  /**
   * metadata is 0-based, so setMetadata(0, ...) describes parameter 1, unlike the 1-based setValue
   * index.
   */
  private final ColumnMetadata[] metadata;

  public ParamSet (int count)
  {
    super (count);
    outputParams = new ParamDescriptor[count];
    metadata = new ColumnMetadata[count];
  }

  public ParamDescriptor getParam (int index, int mode)
  {
    // Same as getValue: 1-based, null when out of range.
    return getValue (index, mode);
  }

  @Override
  public void setValue (int index, int mode, ParameterValue value)
  {
    super.setValue (index, mode, value);
    // Output registrations are mirrored at index - 1, so parameter 1 is outputParams[0].
    if (mode == 2)
      outputParams[index - 1] = value;
  }

  public void setMetadata (int index, ColumnMetadata meta)
  {
    metadata[index] = meta;
  }

  public ColumnMetadata getMetadata (int index)
  {
    return metadata[index];
  }
}
