/*
 * Writes spy log lines to one PrintWriter, which fromAttributes picks from an attribute string,
 * and formats the XA values (exceptions, Xids, flags, prepare results) that go into those lines.
 * println flushes after every line and is synchronized, so lines from concurrent callers do not
 * mix.
 */
package com.welrovo.jdbcspy.informix;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The spy log of a data source's connections. Its attributes ("log=System.out" or
 * "log=(file)path", separated by ';', optionally in parentheses) say where it goes; without a log
 * attribute the data source's log writer is used.
 */
public class SpyLoggerForDataSource
{
  private final PrintWriter out;

  public SpyLoggerForDataSource (PrintWriter out)
  {
    this.out = out;
  }

  /**
   * Example: " (log=(file)/tmp/spy.log;x=1) " is trimmed and loses its outer parentheses, then
   * splits into "log=(file)/tmp/spy.log" and "x=1", and the first pair sets target to
   * "(file)/tmp/spy.log". Keys match without regard to case, and a later log pair overrides an
   * earlier one. A target that is neither System.out nor (file)... falls back to logWriter; with
   * no logWriter the result is null.
   */
  public static SpyLoggerForDataSource fromAttributes (String attributes, PrintWriter logWriter)
  {
    String target = null;
    String text = attributes.trim ();
    if (text.startsWith ("(") && text.endsWith (")"))
      text = text.substring (1, text.length () - 1);
    for (String a : text.split (";"))
    {
      String[] kv = a.split ("=", 2);
      if (kv.length == 2 && kv[0].trim ().equalsIgnoreCase ("log"))
        target = kv[1].trim ();
    }
    if ("System.out".equalsIgnoreCase (target))
      return new SpyLoggerForDataSource (new PrintWriter (System.out, true));
    if (target != null && target.toLowerCase ().startsWith ("(file)"))
    {
      try
      {
        // substring(6) drops the six characters of the "(file)" prefix; the FileWriter appends to
        // an existing file, and the PrintWriter flushes on each println.
        return new SpyLoggerForDataSource (new PrintWriter (new FileWriter (target.substring (6), true), true));
      }
      catch (IOException e)
      {
        throw new IllegalArgumentException ("The spy log " + target.substring (6) + " cannot be opened: " + e.getMessage (), e);
      }
    }
    return logWriter == null ? null : new SpyLoggerForDataSource (logWriter);
  }

  public synchronized void println (String line)
  {
    out.println (line);
    out.flush ();
  }

  /** Logs what an XA call threw and gives it back as an XAException. */
  public XAException toXAException (Throwable t)
  {
    println ("*** " + t);
    if (t instanceof XAException)
      return (XAException) t;
    // Anything that is not already an XAException becomes XAER_RMERR, with the original kept as
    // its cause.
    XAException e = new XAException (XAException.XAER_RMERR);
    e.initCause (t);
    return e;
  }

  public String xidToString (Xid xid)
  {
    if (xid == null)
      return "null";
    return "Xid[formatId=" + xid.getFormatId () + ", gtrid=" + hex (xid.getGlobalTransactionId ()) + ", bqual="
      + hex (xid.getBranchQualifier ()) + "]";
  }

  private static String hex (byte[] b)
  {
    StringBuilder sb = new StringBuilder ();
    // Two lowercase hex digits per byte, negative bytes included: the bytes 0x0A and (byte) 0xFF
    // give "0aff".
    for (byte x : b)
      sb.append (String.format ("%02x", x));
    return sb.toString ();
  }

  public String xaFlagsToString (int flags)
  {
    if (flags == XAResource.TMNOFLAGS)
      return "TMNOFLAGS";
    StringBuilder sb = new StringBuilder ();
    int[] bits = {XAResource.TMJOIN, XAResource.TMRESUME, XAResource.TMSUCCESS, XAResource.TMFAIL, XAResource.TMSUSPEND,
                  XAResource.TMONEPHASE, XAResource.TMSTARTRSCAN, XAResource.TMENDRSCAN};
    String[] names = {"TMJOIN", "TMRESUME", "TMSUCCESS", "TMFAIL", "TMSUSPEND", "TMONEPHASE", "TMSTARTRSCAN", "TMENDRSCAN"};
    // Known flags are named in table order and joined with '|', so TMSUCCESS | TMONEPHASE gives
    // "TMSUCCESS|TMONEPHASE"; bits outside the table are left out, and only when no known bit is
    // set is the plain number returned.
    for (int i = 0; i < bits.length; i++)
      if ((flags & bits[i]) != 0)
        sb.append (sb.length () == 0 ? "" : "|").append (names[i]);
    return sb.length () == 0 ? String.valueOf (flags) : sb.toString ();
  }

  public String prepareResultToString (int result)
  {
    return result == XAResource.XA_OK ? "XA_OK" : result == XAResource.XA_RDONLY ? "XA_RDONLY" : String.valueOf (result);
  }
}
