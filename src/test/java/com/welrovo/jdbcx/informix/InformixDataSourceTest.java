/*
 * Tests InformixDataSource against an InformixStandIn server started once for the class and closed
 * after all tests; dataSource builds a fresh data source aimed at its port for each test. The
 * tests cover the JNDI Reference round trip through InformixDataSourceFactory and the pooled
 * connection's close event. They also cover XA branches: commit, rollback, recover, errors for
 * unknown branches and invalid flags, and several branches interleaved with the session's own
 * work.
 */
package com.welrovo.jdbcx.informix;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.informix.InformixStandIn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;
import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 3: InformixDataSource against the SQLI stand-in.
 */
class InformixDataSourceTest
{
  static InformixStandIn server;

  @BeforeAll
  static void start () throws Exception
  {
    server = InformixStandIn.start (0);
  }

  @AfterAll
  static void stop () throws Exception
  {
    server.close ();
  }

  static InformixDataSource dataSource ()
  {
    InformixDataSource ds = new InformixDataSource ();
    ds.setServerName ("localhost");
    ds.setPortNumber (server.getPort ());
    ds.setInformixServer ("ol_test");
    ds.setDatabaseName ("ds");
    ds.setUser ("informix");
    ds.setPassword ("secret");
    return ds;
  }

  /**
   * The table text is appended after from, so callers can pass a table followed by a where clause,
   * as the XA test does.
   */
  static int count (Connection c, String table) throws SQLException
  {
    try (Statement s = c.createStatement (); ResultSet rs = s.executeQuery ("select count(*) from " + table))
    {
      rs.next ();
      return rs.getInt (1);
    }
  }

  @Test
  void connectionPooledConnectionAndReference () throws Exception
  {
    InformixDataSource ds = dataSource ();
    // A non-default fetch buffer size checks that numeric settings survive the Reference as well
    // as strings.
    ds.setFetchBufferSize (2048);
    InformixDataSource copy = (InformixDataSource) new InformixDataSourceFactory ().getObjectInstance (ds.getReference (), null, null, null);
    assertEquals ("ol_test", copy.getInformixServer ());
    assertEquals (2048, copy.getFetchBufferSize ());
    assertEquals (server.getPort (), copy.getPortNumber ());
    try (Connection c = copy.getConnection (); Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table p (n integer)");
      s.executeUpdate ("insert into p values (1)");
    }
    PooledConnection pc = ds.getPooledConnection ();
    AtomicInteger closed = new AtomicInteger ();
    pc.addConnectionEventListener (new ConnectionEventListener ()
    {
      public void connectionClosed (ConnectionEvent e) { closed.incrementAndGet (); }
      public void connectionErrorOccurred (ConnectionEvent e) { }
    });
    Connection handle = pc.getConnection ();
    assertEquals (1, count (handle, "p"));
    // Closing the logical handle fires one connectionClosed event and closes only that handle.
    handle.close ();
    assertEquals (1, closed.get ());
    assertTrue (handle.isClosed ());
    assertEquals (1, count (pc.getConnection (), "p"), "the physical connection stays open for the pool");
    pc.close ();
  }

  @Test
  void xaTransactionCommitsAndRollsBack () throws Exception
  {
    XAConnection xc = dataSource ().getXAConnection ();
    XAResource xa = xc.getXAResource ();
    Connection c = xc.getConnection ();
    try (Statement s = c.createStatement ())
    {
      s.executeUpdate ("create table x (n integer)");
      Xid kept = xid (1), undone = xid (2);
      xa.start (kept, XAResource.TMNOFLAGS);
      s.executeUpdate ("insert into x values (1)");
      xa.end (kept, XAResource.TMSUCCESS);
      assertEquals (XAResource.XA_OK, xa.prepare (kept));
      // Passing both scan flags at once asks for a complete scan in one call, and only the
      // prepared branch kept is in doubt.
      Xid[] inDoubt = xa.recover (XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
      assertEquals (1, inDoubt.length);
      assertArrayEquals (kept.getGlobalTransactionId (), inDoubt[0].getGlobalTransactionId ());
      xa.commit (kept, false);
      // After commit the branch is forgotten, so a second commit fails with XAER_NOTA, like
      // prepare on xid 3, which was never started.
      assertEquals (XAException.XAER_NOTA, assertThrows (XAException.class, () -> xa.commit (kept, false)).errorCode);
      assertEquals (XAException.XAER_NOTA, assertThrows (XAException.class, () -> xa.prepare (xid (3))).errorCode);
      xa.start (undone, XAResource.TMNOFLAGS);
      s.executeUpdate ("insert into x values (2)");
      xa.end (undone, XAResource.TMSUCCESS);
      xa.rollback (undone);
      // branches one after the other, each on its own work; after their end the session's own work
      Xid[] branch = {xid (4), xid (5), xid (6), xid (7)};
      PreparedStatement ps = c.prepareStatement ("insert into x values (?)");
      // Each pass starts branch i, inserts i + 4 and ends the branch, so branch[0] to branch[3]
      // hold rows 4, 5, 6 and 7, one row each.
      for (int i = 0; i < 4; i++)
      {
        xa.start (branch[i], XAResource.TMNOFLAGS);
        ps.setInt (1, i + 4);
        ps.executeUpdate ();
        xa.end (branch[i], XAResource.TMSUCCESS);
      }
      // Row 8 is written after the last end, outside any branch, as the session's own work.
      s.executeUpdate ("insert into x values (8)");
      for (Xid b : branch)
        xa.prepare (b);
      // The prepared branches are resolved: rows 4 and 7 are rolled back, and rows 5 and 6 are
      // committed.
      xa.rollback (branch[0]);
      xa.commit (branch[1], false);
      xa.commit (branch[2], false);
      xa.rollback (branch[3]);
    }
    // The table ends with 1 from kept, 5 and 6 from the committed branches and 8 from the session:
    // four rows, three of them in (5, 6, 8).
    assertEquals (4, count (c, "x"));
    assertEquals (3, count (c, "x where n in (5, 6, 8)"));
    // No prepared branch is left, since every branch was committed or rolled back.
    assertEquals (0, xa.recover (XAResource.TMSTARTRSCAN).length);
    xc.close ();
  }

  @Test
  void xaRecoverErrorKeepsTheConnection () throws Exception
  {
    XAConnection xc = dataSource ().getXAConnection ();
    XAResource xa = xc.getXAResource ();
    // TMSUCCESS is not a scan flag, so recover answers XAER_INVAL; the following recover on the
    // same connection shows the error did not break it.
    assertEquals (XAException.XAER_INVAL, assertThrows (XAException.class, () -> xa.recover (XAResource.TMSUCCESS)).errorCode);
    assertEquals (0, xa.recover (XAResource.TMSTARTRSCAN).length);
    xc.close ();
  }

  static Xid xid (int n)
  {
    // Every branch shares format id 1 and branch qualifier {1}; only the one-byte global id
    // differs, so values of n above 127 wrap.
    return new Xid ()
    {
      public int getFormatId () { return 1; }
      public byte[] getGlobalTransactionId () { return new byte[] {(byte) n}; }
      public byte[] getBranchQualifier () { return new byte[] {1}; }
    };
  }
}
