package com.welrovo.jdbcx.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 4: DB2DataSource against Derby's network server: connection, pooled connection, XA
 * connection with DB2ImplXAResource, and the JNDI Reference round trip through
 * DB2DataSourceFactory.
 */
public class DB2DataSourceTest
{
    static NetworkServerControl server;
    static String database;
    static int port;

    @BeforeAll
    static void startServer() throws Exception
    {
        // DB2 database names are upper case: the database is made beforehand, through the embedded
        // engine the network server runs on, under a name of this run (removed afterwards)
        if (System.getProperty("derby.system.home") == null)
            System.setProperty("derby.system.home", java.nio.file.Files.createTempDirectory("db2ds").toString());
        database = "DSDB" + Long.toString(System.nanoTime(), 36).toUpperCase();
        DriverManager.getConnection("jdbc:derby:" + database + ";create=true", "app", "app").close();
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        server = new NetworkServerControl(InetAddress.getLoopbackAddress(), port);
        server.start(new PrintWriter(new StringWriter()));
        for (int i = 0; i < 50; i++)
        {
            try
            {
                server.ping();
                break;
            }
            catch (Exception e)
            {
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        server.shutdown();
        try
        {
            DriverManager.getConnection("jdbc:derby:" + database + ";shutdown=true");
        }
        catch (SQLException expected)
        {
            // 08006: the database was shut down
        }
        for (String home : new String[] { System.getProperty("derby.system.home"), System.getProperty("user.dir") })
        {
            java.nio.file.Path dir = java.nio.file.Path.of(home, database);
            if (java.nio.file.Files.isDirectory(dir))
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir))
                {
                    files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                }
        }
    }

    static DB2DataSource dataSource()
    {
        DB2DataSource ds = new DB2DataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(port);
        ds.setDatabaseName(database);
        ds.setUser("app");
        ds.setPassword("app");
        return ds;
    }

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
        ds.setCatalogSchema("SYSIBM");
        ds.setFetchTSWTZasTimestamp("true");
        DB2DataSource copy = (DB2DataSource) new DB2DataSourceFactory().getObjectInstance(ds.getReference(), null, null, null);
        assertEquals(port, copy.getPortNumber());
        assertEquals("SYSIBM", copy.getCatalogSchema());
        assertEquals("true", copy.getFetchTSWTZasTimestamp());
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
            Xid kept = xid(1), undone = xid(2);
            xa.start(kept, XAResource.TMNOFLAGS);
            s.executeUpdate("insert into x values (1)");
            xa.end(kept, XAResource.TMSUCCESS);
            assertEquals(XAResource.XA_OK, xa.prepare(kept));
            xa.commit(kept, false);
            xa.start(undone, XAResource.TMNOFLAGS);
            s.executeUpdate("insert into x values (2)");
            xa.end(undone, XAResource.TMSUCCESS);
            xa.rollback(undone);
        }
        assertEquals(1, count(c, "x"));
        xc.close();
    }

    static Xid xid(int n)
    {
        return new DB2Xid(0x4442, new byte[] { 'g', (byte) n }, new byte[] { 'b', (byte) n });
    }
}
