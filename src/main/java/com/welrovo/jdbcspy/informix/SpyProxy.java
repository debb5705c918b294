/*
 * Logs calls on JDBC interfaces through java.lang.reflect.Proxy. wrap builds a proxy for one
 * interface; its handler logs the call with its arguments, forwards it to the real object, and
 * logs the result or the thrown exception. Results that are connections, statements, result sets
 * or database metadata are wrapped the same way, so logging follows every such object reached from
 * the first proxy.
 */
package com.welrovo.jdbcspy.informix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The spy wrapper of a JDBC object: logs each call with its arguments and its result or
 * exception, and wraps the connections, statements, result sets and metadata the call returns.
 */
public final class SpyProxy implements InvocationHandler
{
  private static final AtomicInteger counter = new AtomicInteger ();
  /**
   * Ordered from most to least specific, because the first match wins: a prepareCall result is
   * wrapped as CallableStatement, not as Statement.
   */
  private static final Class<?>[] WRAPPED = {CallableStatement.class, PreparedStatement.class, Statement.class,
    ResultSet.class, DatabaseMetaData.class, Connection.class};

  private final Object target;
  private final String name;
  private final SpyLoggerForDataSource log;

  private SpyProxy (Object target, String name, SpyLoggerForDataSource log)
  {
    this.target = target;
    this.name = name;
    this.log = log;
  }

  public static <T> T wrap (T target, Class<T> type, SpyLoggerForDataSource log)
  {
    String name = type.getSimpleName () + "[" + counter.incrementAndGet () + "]";
    return type.cast (Proxy.newProxyInstance (type.getClassLoader (), new Class<?>[] {type}, new SpyProxy (target, name, log)));
  }

  @Override
  public Object invoke (Object proxy, Method m, Object[] args) throws Throwable
  {
    // toString, hashCode and equals are answered by the proxy itself and never logged; equals
    // compares proxy identity.
    if (m.getName ().equals ("toString") && (args == null || args.length == 0))
      return name;
    if (m.getName ().equals ("hashCode") && args == null)
      return System.identityHashCode (proxy);
    if (m.getName ().equals ("equals") && args != null && args.length == 1)
      return proxy == args[0];
    log.println ("\n" + name + "." + m.getName () + "(" + (args == null ? "" : argsText (args)) + ")");
    Object result;
    try
    {
      result = m.invoke (target, args);
    }
    catch (InvocationTargetException e)
    {
      log.println ("*** " + e.getCause ());
      // The driver's own exception is rethrown, freed of its reflection wrapper.
      throw e.getCause ();
    }
    if (result != null)
      for (Class<?> c : WRAPPED)
        if (c.isAssignableFrom (m.getReturnType ()) && c.isInstance (result))
        {
          result = wrapAs (result, c);
          break;
        }
    log.println (m.getReturnType () == void.class ? "OK" : "OK (" + result + ")");
    return result;
  }

  @SuppressWarnings ("unchecked")
  private <T> Object wrapAs (Object o, Class<T> c)
  {
    return wrap ((T) o, c, log);
  }

  private static String argsText (Object[] args)
  {
    // Strings are quoted and everything else goes through String.valueOf: the arguments "a" and 5
    // give the text "a", 5.
    return Arrays.stream (args).map (a -> a instanceof String ? "\"" + a + "\"" : String.valueOf (a))
      .reduce ((a, b) -> a + ", " + b).orElse ("");
  }
}
