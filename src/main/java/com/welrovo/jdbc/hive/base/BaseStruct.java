package com.welrovo.jdbc.hive.base;

import java.sql.Struct;
import java.util.Map;

/**
 * A structured value of a connection (Connection.createStruct): its type name and attributes.
 */
public class BaseStruct implements Struct
{
  private final String typeName;
  private final Object[] attributes;

  public BaseStruct(String typeName, Object[] attributes)
  {
    this.typeName = typeName;
    this.attributes = attributes;
  }

  /** The attributes, as a parameter sends them. */
  public Object[] toStructValue()
  {
    // Returns a copy each time, so callers cannot change the array held here; the elements
    // themselves are shared.
    return attributes.clone();
  }

  public String getSQLTypeName() { return typeName; }
  public Object[] getAttributes() { return attributes.clone(); }
  /**
   * The type map is not applied; attributes come back as held.
   */
  public Object[] getAttributes(Map<String, Class<?>> map) { return getAttributes(); }
}
