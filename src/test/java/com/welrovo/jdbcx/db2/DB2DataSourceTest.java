/*
 * Exercises DB2DataSource against a Derby network server registered as a JUnit extension, which
 * supplies the port and database name that dataSource reads. One test rebuilds the data source
 * from its Reference through DB2DataSourceFactory and checks the pooled connection's close event.
 * Two tests drive XA branches whose DB2Xid identifiers come from xid. Each test uses its own table
 * name (p, x, y) on the one database that the static extension serves.
 */
package com.welrovo.jdbcx.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrovo.jdbc.db2.DerbyServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Job 4: DB2DataSource against Derby's network server: connection, pooled connection, XA
 * connection with DB2ImplXAResource, and the JNDI Reference round trip through
 * DB2DataSourceFactory.
 */
public class DB2DataSourceTest
{
    /**
     * As a static field, JUnit registers this as a class-level extension shared by all three
     * tests.
     */
    @RegisterExtension
    static DerbyServer server = new DerbyServer("DSDB");

    static DB2DataSource dataSource()
    {
        DB2DataSource ds = new DB2DataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(server.port);
        ds.setDatabaseName(server.database);
        ds.setUser("app");
        ds.setPassword("app");
        return ds;
    }

    /**
     * Concatenates the table name into select count(*) and reads column one of the single row.
     */
    static int count(Connection c, String table) throws SQLException
    {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select count(*) from " + table))
        {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void connectionPooledConnectionAndReference() throws Exception
    {
        DB2DataSource ds = dataSource();
        // Non-default settings, including a boolean kept as the string true, let the Reference
        // round trip be checked beyond host and port.
        ds.setCatalogSchema("SYSIBM");
        ds.setFetchTSWTZasTimestamp("true");
        DB2DataSource copy = (DB2DataSource) new DB2DataSourceFactory().getObjectInstance(ds.getReference(), null, null, null);
        assertEquals(server.port, copy.getPortNumber());
        assertEquals("SYSIBM", copy.getCatalogSchema());
        assertEquals("true", copy.getFetchTSWTZasTimestamp());
        // Equal URLs show that the settings folded into the URL survived the factory.
        assertEquals(ds.getURL(), copy.getURL());
        try (Connection c = copy.getConnection(); Statement s = c.createStatement())
        {
            s.executeUpdate("create table p (n integer)");
            s.executeUpdate("insert into p values (1)");
        }
        PooledConnection pc = ds.getPooledConnection();
        AtomicInteger closed = new AtomicInteger();
        pc.addConnectionEventListener(new ConnectionEventListener()
        {
            public void connectionClosed(ConnectionEvent e) { closed.incrementAndGet(); }
            public void connectionErrorOccurred(ConnectionEvent e) { }
        });
        Connection handle = pc.getConnection();
        assertEquals(1, count(handle, "p"));
        // Closing the handle fires one connectionClosed event and closes only the logical
        // connection.
        handle.close();
        assertEquals(1, closed.get());
        assertTrue(handle.isClosed());
        assertEquals(1, count(pc.getConnection(), "p"), "the physical connection stays open for the pool");
        pc.close();
    }

    @Test
    void xaTransactionCommitsAndRollsBack() throws Exception
    {
        XAConnection xc = dataSource().getXAConnection();
        XAResource xa = xc.getXAResource();
        Connection c = xc.getConnection();
        try (Statement s = c.createStatement())
        {
            s.executeUpdate("create table x (n integer)");
            // The global id of kept is the bytes 'g',1 and that of undone is 'g',2, so the two
            // branches never collide.
            Xid kept = xid(1), undone = xid(2);
            xa.start(kept, XAResource.TMNOFLAGS);
            s.executeUpdate("insert into x values (1)");
            xa.end(kept, XAResource.TMSUCCESS);
            // Committing with onePhase false needs the branch prepared first, and prepare must
            // answer XA_OK because the branch wrote a row.
            assertEquals(XAResource.XA_OK, xa.prepare(kept));
            xa.commit(kept, false);
            xa.start(undone, XAResource.TMNOFLAGS);
            s.executeUpdate("insert into x values (2)");
            xa.end(undone, XAResource.TMSUCCESS);
            xa.rollback(undone);
        }
        // Only row 1 from kept remains; row 2 was undone when its branch was rolled back.
        assertEquals(1, count(c, "x"));
        xc.close();
    }

    @Test
    void xaSuspendedBranchPreparesAndRecoverScanEnds() throws Exception
    {
        XAConnection xc = dataSource().getXAConnection();
        XAResource xa = xc.getXAResource();
        try (Statement s = xc.getConnection().createStatement())
        {
            s.executeUpdate("create table y (n integer)");
            Xid b = xid(3);
            xa.start(b, XAResource.TMNOFLAGS);
            s.executeUpdate("insert into y values (1)");
            // The branch is suspended and then ended with TMSUCCESS without a resume; the resource
            // must accept that order and leave the branch ready to prepare.
            xa.end(b, XAResource.TMSUSPEND);
            xa.end(b, XAResource.TMSUCCESS);
            assertEquals(XAResource.XA_OK, xa.prepare(b));
            // A scan starting with TMSTARTRSCAN returns the one prepared branch, and the call with
            // TMENDRSCAN closes the scan and returns nothing further.
            assertEquals(1, xa.recover(XAResource.TMSTARTRSCAN).length);
            assertEquals(0, xa.recover(XAResource.TMENDRSCAN).length);
            xa.commit(b, false);
            // Preparing an Xid that was never started, here 'g',9, must fail with XAER_NOTA.
            assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> xa.prepare(xid(9))).errorCode);
        }
        xc.close();
    }

    static Xid xid(int n)
    {
        // Builds a DB2Xid with format id 0x4442, global id {'g', n} and branch qualifier {'b', n};
        // n is cast to a byte, so values above 127 wrap.
        return new DB2Xid(0x4442, new byte[] { 'g', (byte) n }, new byte[] { 'b', (byte) n });
    }
}
