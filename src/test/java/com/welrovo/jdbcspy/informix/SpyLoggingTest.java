/*
 * Checks that setting spyAttributes on an InformixDataSource makes its connections write their
 * calls to the data source's log writer, both for plain statements and for XA branch calls. One
 * query runs through getConnection, then an XA branch is started, failed and rolled back, and the
 * StringWriter is read after each phase. Timestamps are switched off, so the log holds only call
 * text.
 */
package com.welrovo.jdbcspy.informix;

import com.welrovo.jdbcx.informix.InformixDataSource;
import org.junit.jupiter.api.Test;
import standin.informix.InformixStandIn;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 3: spy logging switched on by the data source's spyAttributes.
 */
class SpyLoggingTest
{
  @Test
  void dataSourceWithSpyAttributesLogsCallsAndXA () throws Exception
  {
    try (InformixStandIn server = InformixStandIn.start (0))
    {
      InformixDataSource ds = new InformixDataSource ();
      ds.setServerName ("localhost");
      ds.setPortNumber (server.getPort ());
      ds.setInformixServer ("ol_test");
      ds.setDatabaseName ("spy");
      ds.setUser ("informix");
      StringWriter log = new StringWriter ();
      ds.setLogWriter (new PrintWriter (log));
      ds.setSpyAttributes ("(timestamp=no)");
      try (Connection c = ds.getConnection (); Statement s = c.createStatement (); ResultSet rs = s.executeQuery ("select 1 from systables"))
      {
        assertTrue (rs.next ());
      }
      // The whole log is passed as the assertion message, so a failure shows everything that was
      // written.
      assertTrue (log.toString ().contains ("Statement["), log.toString ());
      assertTrue (log.toString ().contains (".executeQuery(\"select 1 from systables\")"));

      XAConnection xc = ds.getXAConnection ();
      XAResource xa = xc.getXAResource ();
      // Only the global id bytes are checked later: 1 and 2 appear in the log as gtrid=0102, two
      // hex digits per byte.
      Xid xid = new Xid ()
      {
        public int getFormatId () { return 7; }
        public byte[] getGlobalTransactionId () { return new byte[] {1, 2}; }
        public byte[] getBranchQualifier () { return new byte[] {3}; }
      };
      xa.start (xid, XAResource.TMNOFLAGS);
      // Ending with TMFAIL marks the branch rollback-only, so rollback is the way to finish it,
      // and the log must name the flag as TMFAIL rather than as a number.
      xa.end (xid, XAResource.TMFAIL);
      xa.rollback (xid);
      xc.close ();
      assertTrue (log.toString ().contains ("flags = TMFAIL"), log.toString ());
      assertTrue (log.toString ().contains ("gtrid=0102"));
    }
  }
}
