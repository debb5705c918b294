package com.welrovo.jdbcspy.hive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrovo.jdbc.hive.base.BaseConnection;
import com.welrovo.jdbc.hive.base.ConnectionProperties;
import com.welrovo.jdbcx.hive.HiveDataSource;
import com.welrovo.jdbcx.hive.HiveImplXAResource;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Statement;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;

import standin.hive.HiveSessionStandIn;

/**
 * The spy around the Hive XA resource, which runs a branch as the connection's local transaction.
 */
class SpyXAResourceTest
{
  /**
   * The Xids differ only in their one-byte global id, and each call builds a new instance, so the
   * resource must match branches by content rather than by identity.
   */
  private static Xid xid(final int n)
  {
    return new Xid()
    {
      public int getFormatId() { return 1; }
      public byte[] getGlobalTransactionId() { return new byte[] {(byte) n}; }
      public byte[] getBranchQualifier() { return new byte[] {1}; }
    };
  }

  @Test
  void branchCommitsOnTheConnectionAndTheSpyLogsEachCall() throws Exception
  {
    // The nanoTime suffix gives each run a fresh session name.
    HiveSessionStandIn session = new HiveSessionStandIn("xa" + System.nanoTime());
    BaseConnection con = new BaseConnection("Hive", session, new ConnectionProperties());
    HiveDataSource ds = new HiveDataSource();
    StringWriter log = new StringWriter();
    ds.setLogWriter(new PrintWriter(log));
    SpyLoggerForDataSource logger = new SpyLoggerForDataSource();
    logger.init(ds);
    XAResource xa = new SpyXAResource(new HiveImplXAResource(con), logger);

    Xid one = xid(1);
    xa.start(one, XAResource.TMNOFLAGS);
    try (Statement st = con.createStatement())
    {
      st.executeUpdate("CREATE TABLE T (ID INT)");
      st.executeUpdate("INSERT INTO T VALUES (1)");
    }
    xa.end(one, XAResource.TMSUCCESS);
    assertEquals(XAResource.XA_OK, xa.prepare(one));
    xa.commit(one, false);
    assertEquals(1, session.commits);
    // After the commit the connection is back in autocommit, since the branch ran as its local
    // transaction.
    assertTrue(con.getAutoCommit());

    xa.start(xid(2), XAResource.TMNOFLAGS);
    // While branch 2 is active, starting another branch is a protocol error (XAER_PROTO), and
    // committing the unknown xid 3 gives XAER_NOTA.
    assertEquals(XAException.XAER_PROTO, assertThrows(XAException.class, () -> xa.start(xid(3), XAResource.TMNOFLAGS)).errorCode);
    assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> xa.commit(xid(3), true)).errorCode);
    // A fresh Xid with the same content as branch 2 must still find that branch.
    xa.rollback(xid(2));
    assertEquals(1, session.rollbacks);

    String text = log.toString();
    // The spy must log the call signature, the named result, the flags by name and the error code
    // of a failed call.
    assertTrue(text.contains(".prepare(Xid xid)") && text.contains("OK (XA_OK)"), text);
    assertTrue(text.contains("flags = TMSUCCESS"), text);
    assertTrue(text.contains("errorCode: " + XAException.XAER_PROTO), text);
    con.close();
  }
}
