package com.welrovo.jdbc.hive.base;

/**
 * java.sql.Wrapper for the driver's objects: an object wraps the interfaces it implements.
 */
public final class WrapperSupport
{
  private WrapperSupport()
  {
  }

  public static boolean isWrapperFor(Class<?> iface, Object self)
  {
    // A null iface is no wrapper, so unwrap then returns null instead of throwing.
    return iface != null && iface.isInstance(self);
  }

  /** self as iface, or null when it is none. */
  public static Object unwrap(Class<?> iface, Object self)
  {
    return isWrapperFor(iface, self) ? self : null;
  }
}
