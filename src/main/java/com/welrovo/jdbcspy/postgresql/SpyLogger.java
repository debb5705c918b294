/*
 * Holds the logging machinery shared by the spy classes: where output goes, how a line is
 * prefixed, how failures are logged and converted, how XA values are spelled, and how statements
 * and result sets become logging proxies. Subclasses supply only getWriter, which println falls
 * back to when setOptions opened no log of its own. Every method that logs goes through println,
 * so prefixes and flushing are the same for all lines. Proxies made by spy pass their own results
 * back through spy, so a result set from a proxied statement is proxied as well.
 */
package com.welrovo.jdbcspy.postgresql;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Writes the spy log: each JDBC call with its arguments, then "OK" with the result or the
 * exception it threw. Options (setOptions): log=System.out or log=(file)&lt;path&gt;,
 * timestamp=yes|no, logTName=yes|no.
 */
public abstract class SpyLogger
{
  protected boolean includeTimestamp;
  protected boolean includeThreadName;
  /**
   * Set by setOptions; while it is null, println asks getWriter instead.
   */
  protected PrintWriter fileWriter;

  /**
   * May return null, in which case println drops the line.
   */
  protected abstract PrintWriter getWriter();

  public void setOptions(Properties options)
  {
    String log = options.getProperty("log");
    if (log != null)
    {
      if (log.startsWith("(file)"))
      {
        try
        {
          // substring(6) strips the six-character (file) prefix, and the file is opened for
          // appending with autoflush on. On failure the error goes to System.err and fileWriter
          // keeps its earlier value (null on a first call), so logging falls back to getWriter.
          // Any other value of log is ignored.
          fileWriter = new PrintWriter(new FileWriter(log.substring(6), true), true);
        }
        catch (IOException e)
        {
          System.err.println("Spy: cannot open log file " + log.substring(6) + ": " + e.getMessage());
        }
      }
      else if (log.equalsIgnoreCase("System.out"))
      {
        fileWriter = new PrintWriter(System.out, true);
      }
    }
    // Only yes, in any letter case, turns these on. A missing property or any other value turns
    // them off, even if an earlier setOptions call turned them on.
    includeTimestamp = "yes".equalsIgnoreCase(options.getProperty("timestamp"));
    includeThreadName = "yes".equalsIgnoreCase(options.getProperty("logTName"));
  }

  public final void println(String s)
  {
    PrintWriter w = fileWriter != null ? fileWriter : getWriter();
    if (w == null) return;
    StringBuilder sb = new StringBuilder();
    // A new SimpleDateFormat is made for each line, so no formatter instance is shared between
    // threads.
    if (includeTimestamp) sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append(' ');
    if (includeThreadName) sb.append('[').append(Thread.currentThread().getName()).append("] ");
    w.println(sb.append(s));
    w.flush();
  }

  /** Logs a throwable and returns it as an SQLException; unchecked ones are logged and rethrown. */
  public final SQLException sqlException(Throwable t)
  {
    // Proxy handlers may hand over the InvocationTargetException itself; unwrapping it first makes
    // both the log and the returned exception describe the driver's error.
    if (t instanceof InvocationTargetException) t = ((InvocationTargetException) t).getTargetException();
    println("*** SQLException caught ***");
    if (t instanceof SQLException)
    {
      SQLException e = (SQLException) t;
      println("SQLState: " + e.getSQLState() + " Message: " + e.getMessage() + " Vendor: " + e.getErrorCode());
      return e;
    }
    println("*** " + t + " ***");
    // Unchecked throwables are logged and rethrown unchanged, so the caller's throw only ever
    // receives a SQLException. Any other checked throwable is wrapped: an IOException x becomes a
    // SQLException with the message java.io.IOException: x and the IOException as its cause.
    if (t instanceof RuntimeException) throw (RuntimeException) t;
    if (t instanceof Error) throw (Error) t;
    return new SQLException(t.toString(), "HY000", t);
  }

  /** Logs a throwable and returns it as an XAException with code XAER_RMERR unless it is one. */
  public final XAException toXAException(Throwable t)
  {
    println("*** XAException caught ***");
    if (t instanceof XAException)
    {
      println("errorCode: " + ((XAException) t).errorCode);
      return (XAException) t;
    }
    println("*** " + t + " ***");
    if (t instanceof RuntimeException) throw (RuntimeException) t;
    if (t instanceof Error) throw (Error) t;
    XAException x = new XAException(XAException.XAER_RMERR);
    x.initCause(t);
    return x;
  }

  /** A transaction id as text. */
  public final String formatXid(Xid xid)
  {
    if (xid == null) return "null";
    return "Xid[formatId=" + xid.getFormatId() + ", gtrid=" + hex(xid.getGlobalTransactionId()) + ", bqual="
        + hex(xid.getBranchQualifier()) + "]";
  }

  private static String hex(byte[] b)
  {
    if (b == null) return "null";
    StringBuilder sb = new StringBuilder();
    // Masking with 0xFF turns each byte into a value from 0 to 255, so byte -1 prints as ff, and a
    // 3-byte id gives 6 hex digits.
    for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
    return sb.toString();
  }

  /** XA flags as their names. */
  public final String formatXAFlags(int flags)
  {
    if (flags == XAResource.TMNOFLAGS) return "TMNOFLAGS";
    StringBuilder sb = new StringBuilder();
    int[] bits = {XAResource.TMENDRSCAN, XAResource.TMFAIL, XAResource.TMJOIN, XAResource.TMONEPHASE,
      XAResource.TMRESUME, XAResource.TMSTARTRSCAN, XAResource.TMSUCCESS, XAResource.TMSUSPEND};
    String[] names = {"TMENDRSCAN", "TMFAIL", "TMJOIN", "TMONEPHASE", "TMRESUME", "TMSTARTRSCAN", "TMSUCCESS",
      "TMSUSPEND"};
    for (int i = 0; i < bits.length; i++)
    {
      // Bits are tested in array order and joined with |, so a value with TMJOIN and TMSUCCESS set
      // prints TMJOIN|TMSUCCESS. Set bits missing from the table are left out, and a nonzero value
      // with none of these bits prints as its number.
      if ((flags & bits[i]) != 0) sb.append(sb.length() > 0 ? "|" : "").append(names[i]);
    }
    return sb.length() > 0 ? sb.toString() : Integer.toString(flags);
  }

  /** The return code of prepare as its name. */
  public final String formatPrepareResult(int rc)
  {
    return rc == XAResource.XA_OK ? "XA_OK" : rc == XAResource.XA_RDONLY ? "XA_RDONLY" : Integer.toString(rc);
  }

  /** Call arguments as the log shows them: comma separated, arrays spelled out. */
  public static String args(Object[] args)
  {
    if (args == null || args.length == 0) return "";
    // deepToString yields [a, b] with arrays spelled out, and the brackets are then cut off, so
    // {"x", new int[]{1, 2}} gives x, [1, 2].
    String s = Arrays.deepToString(args);
    return s.substring(1, s.length() - 1);
  }

  /**
   * Wraps a statement or result set in a proxy that logs each call like the spy classes do;
   * other values are returned as they are.
   */
  @SuppressWarnings("unchecked")
  public <T> T spy(T target)
  {
    if (target == null) return null;
    // CallableStatement is tested before PreparedStatement, and that before Statement, because
    // each extends the next. Testing Statement first would build a proxy that lacks the narrower
    // methods and fails the caller's cast.
    Class<?> iface = target instanceof java.sql.CallableStatement ? java.sql.CallableStatement.class
        : target instanceof java.sql.PreparedStatement ? java.sql.PreparedStatement.class
        : target instanceof Statement ? Statement.class
        : target instanceof ResultSet ? ResultSet.class : null;
    // Objects of other types come back unwrapped, and any dynamic proxy, including one made here,
    // is not wrapped again, so passing a spied result back in adds no second logging layer.
    if (iface == null || Proxy.isProxyClass(target.getClass())) return target;
    // The label uses the identity hash in hex, for example PreparedStatement[1b6d3586], so it does
    // not depend on the driver's toString, equals or hashCode.
    final String label = iface.getSimpleName() + "[" + Integer.toHexString(System.identityHashCode(target)) + "]";
    InvocationHandler h = (proxy, method, args) -> {
      // toString with no arguments returns the label without logging. This is what stops a log
      // line that prints the proxy from producing another log line.
      if (method.getName().equals("toString") && (args == null || args.length == 0)) return label;
      println("\n" + label + "." + method.getName() + "(" + args(args) + ")");
      try
      {
        // unwrap results are not spied, so callers reach the driver's object. Every other result
        // goes through spy, which is how executeQuery and getResultSet return logging result sets.
        Object result = method.getName().equals("unwrap") ? method.invoke(target, args)
            : spy(method.invoke(target, args));
        println("OK" + (method.getReturnType() == void.class ? "" : " (" + result + ")"));
        return result;
      }
      catch (InvocationTargetException e)
      {
        throw sqlException(e.getTargetException());
      }
    };
    return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, h);
  }
}
