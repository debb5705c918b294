package com.welrovo.jdbc.hive.base;

import java.sql.SQLException;

/**
 * The parameters of one execution of a prepared statement, numbered from 1, and the descriptors
 * of their columns where known (numbered from 0). typesChanged tells that a parameter's JDBC type
 * differs from the one it had, so the statement must be described again.
 */
public class ParameterSet
{
  public ParameterValue[] values;
  public ParameterDescriptor[] descriptors;
  /**
   * Starts true, so a new set counts as changed until something resets the flag.
   */
  public boolean typesChanged = true;
  private final BaseExceptions exceptions;

  public ParameterSet(int count, BaseExceptions exceptions, BaseConnection connection)
  {
    this.exceptions = exceptions;
    this.values = new ParameterValue[count];
    for (int i = 0; i < count; i++)
    {
      values[i] = new ParameterValue();
    }
  }

  public ParameterSet(ParameterSet other, BaseExceptions exceptions, BaseConnection connection)
  {
    this.exceptions = exceptions;
    copyFrom(other, exceptions, connection);
  }

  /** Makes this set an independent copy of other. */
  public void copyFrom(ParameterSet other, BaseExceptions exceptions, BaseConnection connection)
  {
    values = new ParameterValue[other.values.length];
    for (int i = 0; i < values.length; i++)
    {
      // Each slot is copied, so setting a value in one set leaves the other unchanged. The
      // descriptors array is shared, not copied.
      values[i] = new ParameterValue(other.values[i]);
    }
    descriptors = other.descriptors;
    typesChanged = other.typesChanged;
  }

  public int getCount()
  {
    return values.length;
  }

  /** The slot of parameter index (from 1); an index outside 1..count is error 6010 (07009). */
  public ParameterValue valueAt(int index) throws SQLException
  {
    if (index < 1 || index > values.length)
    {
      throw exceptions.createWithState(6010, "07009");
    }
    return values[index - 1];
  }

  /** The value of parameter index in the given row (1: the only row), or null while it is unset. */
  public ParameterValue getValue(int index, int row) throws SQLException
  {
    ParameterValue v = valueAt(index);
    // An unset parameter gives null. The row is not consulted, because a set holds a single row.
    return v.isSet ? v : null;
  }

  public void setValue(int index, int row, ParameterValue value) throws SQLException
  {
    // Called only for its range check, which throws before the slot is replaced.
    valueAt(index);
    // Stored as a copy, so the caller may reuse its ParameterValue.
    values[index - 1] = new ParameterValue(value);
  }

  public ParameterDescriptor getDescriptor(int i)
  {
    // Index from 0. Null when there are no descriptors or the index is past them.
    return descriptors == null || i >= descriptors.length ? null : descriptors[i];
  }

  public void setDescriptor(int i, ParameterDescriptor descriptor)
  {
    if (descriptors == null)
    {
      // Allocated on first use, with one slot per parameter.
      descriptors = new ParameterDescriptor[values.length];
    }
    descriptors[i] = descriptor;
  }

  /** True when every parameter of the set has a descriptor. */
  public boolean hasDescriptors()
  {
    if (descriptors == null)
    {
      return false;
    }
    for (ParameterDescriptor d : descriptors)
    {
      if (d == null) return false;
    }
    return true;
  }

  /** True when every parameter has been set. */
  public boolean isComplete()
  {
    for (ParameterValue v : values)
    {
      if (!v.isSet) return false;
    }
    return true;
  }

  public void clear()
  {
    for (ParameterValue v : values)
    {
      v.clear();
    }
    // Clearing also marks the types as changed, so the statement is described again.
    typesChanged = true;
  }
}
