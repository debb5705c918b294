/*
 * Gathers an engine's declared connection properties in the order they are added; toArray returns
 * them as a fresh array of DriverPropertyInfo.
 */
package com.welrovo.jdbc.informix.base;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * The connection properties an engine declares, with their descriptions, defaults and choices.
 */
public class BaseDriverPropertyInfos
{
  private final List<DriverPropertyInfo> infos = new ArrayList<> ();

  public void add (String name, String description, String defaultValue, String[] choices, boolean required)
  {
    // The value slot holds the default, which BaseConnectionProperties and getPropertyInfo read.
    DriverPropertyInfo i = new DriverPropertyInfo (name, defaultValue);
    i.description = description;
    i.choices = choices;
    i.required = required;
    infos.add (i);
  }

  public DriverPropertyInfo[] toArray ()
  {
    return infos.toArray (new DriverPropertyInfo[0]);
  }
}
