package com.welrovo.jdbc.db2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Derby's network server (DRDA) for the DB2 tests, on a free loopback port, started before a test
 * class's tests and stopped after them (a static @RegisterExtension field); with a name prefix,
 * also a database of this run, made beforehand and removed afterwards.
 */
public class DerbyServer implements BeforeAllCallback, AfterAllCallback
{
    private final String databasePrefix;
    /**
     * Set in beforeAll; 0 until then.
     */
    public int port;
    /** The database made for this run, or null. */
    public String database;
    private NetworkServerControl server;

    /** databasePrefix null makes no database. */
    public DerbyServer(String databasePrefix)
    {
        this.databasePrefix = databasePrefix;
    }

    @Override
    public void beforeAll(ExtensionContext context) throws Exception
    {
        if (databasePrefix != null)
        {
            // DB2 database names are upper case: the database is made beforehand, through the
            // embedded engine the network server runs on, under a name of this run
            if (System.getProperty("derby.system.home") == null)
                System.setProperty("derby.system.home", Files.createTempDirectory("db2test").toString());
            // nanoTime in base 36, upper-cased, gives each run its own database name.
            database = databasePrefix + Long.toString(System.nanoTime(), 36).toUpperCase();
            DriverManager.getConnection("jdbc:derby:" + database + ";create=true", "app", "app").close();
        }
        // Binding port 0 asks the OS for a free port; the socket is closed so the network server
        // can bind it.
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        server = new NetworkServerControl(InetAddress.getLoopbackAddress(), port);
        // Server console output is discarded.
        server.start(new PrintWriter(new StringWriter()));
        // Up to 50 pings 100 ms apart, about 5 seconds; if none answers, beforeAll returns anyway
        // and the tests fail on connecting.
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

    /** Stops the server, and shuts down and deletes the database made by beforeAll. */
    @Override
    public void afterAll(ExtensionContext context) throws Exception
    {
        server.shutdown();
        if (database == null)
            return;
        try
        {
            // The database is shut down before its files are deleted.
            DriverManager.getConnection("jdbc:derby:" + database + ";shutdown=true");
        }
        catch (SQLException expected)
        {
            // 08006: the database was shut down
        }
        // The database directory is removed from whichever of the two places holds it.
        for (String home : new String[] { System.getProperty("derby.system.home"), System.getProperty("user.dir") })
        {
            Path dir = Path.of(home, database);
            if (Files.isDirectory(dir))
                try (Stream<Path> files = Files.walk(dir))
                {
                    // Reverse order deletes files before their directories; failed deletes are
                    // ignored.
                    files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                }
        }
    }
}
