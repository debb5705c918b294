package com.welrovo.jdbc.informix.base;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The properties of a connection, by name regardless of case: those of the URL and of the
 * Properties given, over the defaults the engine declares (BaseDriverPropertyInfos).
 */
public class BaseConnectionProperties
{
  /**
   * Keys in both maps are lower case, and every lookup lowers the name too, so "User" and "user"
   * are one property.
   */
  private final Map<String, String> values = new LinkedHashMap<> ();
  private final Map<String, String> defaults = new LinkedHashMap<> ();

  public BaseConnectionProperties (Properties given, BaseDriverPropertyInfos infos)
  {
    // A declared default of null is kept as "".
    if (infos != null)
      for (java.sql.DriverPropertyInfo i : infos.toArray ())
        defaults.put (i.name.toLowerCase (), i.value == null ? "" : i.value);
    // Only string entries of given are read. Keys that differ only in case fold into one, and one
    // of their values is kept.
    if (given != null)
      for (String key : given.stringPropertyNames ())
        values.put (key.toLowerCase (), given.getProperty (key));
  }

  /** The value, else the declared default, else "". */
  public String getString (String name)
  {
    String v = values.get (name.toLowerCase ());
    if (v == null)
      v = defaults.get (name.toLowerCase ());
    // Unlike getProperty, a missing name gives "" rather than null.
    return v == null ? "" : v;
  }

  /** The value given, else null. */
  public String getProperty (String name)
  {
    return values.get (name.toLowerCase ());
  }

  public void setProperty (String name, String value)
  {
    values.put (name.toLowerCase (), value);
  }

  public boolean hasUser ()
  {
    String u = getProperty ("user");
    // An empty user counts as no user.
    return u != null && u.length () > 0;
  }

  public char[] getUser ()
  {
    String u = getProperty ("user");
    // No user gives an empty array.
    return u == null ? new char[0] : u.toCharArray ();
  }

  public String getPassword ()
  {
    return getProperty ("password");
  }

  /** The properties given (names in lower case). */
  public Properties getProperties ()
  {
    Properties p = new Properties ();
    // Names set to null through setProperty are left out, since Properties takes no null values.
    for (Map.Entry<String, String> e : values.entrySet ())
      if (e.getValue () != null)
        p.setProperty (e.getKey (), e.getValue ());
    return p;
  }

  /** The options the protocol layer reads: the defaults with the given values over them. */
  public Properties getConnectOptions ()
  {
    Properties p = new Properties ();
    for (Map.Entry<String, String> e : defaults.entrySet ())
      p.setProperty (e.getKey (), e.getValue ());
    // Given values replace defaults of the same name. The password is then removed, so it is never
    // among these options.
    p.putAll (getProperties ());
    p.remove ("password");
    return p;
  }
}
