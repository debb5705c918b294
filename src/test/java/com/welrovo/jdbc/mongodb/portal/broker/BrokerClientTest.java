/*
 * Three end-to-end checks of the broker path, run in separate JVM processes. startBroker launches
 * the broker and waits until its client port accepts connections. One test opens a broker-mode
 * CloudConnection and runs SQL against a MongoStandin server. Another joins a DataServer process
 * through BrokerHeartbeat while a BrokerClient request is pending, then checks that the returned
 * address is the one DataServer reports. freePort picks the ports beforehand, and every process is
 * destroyed in a finally block so a failing assertion leaves none running.
 */
package com.welrovo.jdbc.mongodb.portal.broker;

import com.welrovo.jdbc.broker.Broker;
import com.welrovo.jdbc.broker.BrokerConfig;
import com.welrovo.jdbc.broker.utilities.BrokerLogger;
import com.welrovo.jdbc.mongodb.broker.client.BrokerClient;
import com.welrovo.jdbc.mongodb.MongoDBImplConnection;
import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.broker.server.BrokerHeartbeat;
import com.welrovo.jdbc.mongodb.phoenix.api.core.CloudConnection;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import org.hsqldb.persist.HsqlProperties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.mongodb.MongoStandin;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The driver's broker client asks the broker program for a data server; a data server process
 * joins the broker through BrokerHeartbeat, the client gets that server's address, and the data
 * server ends when the broker goes away.
 */
class BrokerClientTest {

    /** A data server process: beats to the broker as server id 2 listening on port 4321. */
    public static class DataServer {
        /**
         * BrokerHeartbeat receives this method by reflection and reports its result as the
         * server's load; here the load is always 0.
         */
        public static int usage() {
            return 0;
        }

        public static void main(String[] args) throws Exception {
            // args[0] is the broker's server listener port. The 2 and 4321 are the server id and
            // listening port that the client later reads back. The call blocks in run(), so the
            // process lives only as long as the heartbeat keeps running.
            new BrokerHeartbeat("127.0.0.1:" + args[0], 2, 1, 4321, DataServer.class.getMethod("usage")).run();
        }
    }

    /**
     * Binds port 0 so the system chooses a free port, then closes the socket and returns that
     * number for a child process to bind.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Converts the code source URL to a file path, which is either a jar or a classes directory,
     * so it can go on a child process's class path.
     */
    private static String location(Class<?> c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /**
     * Tries to connect up to 101 times with 100 ms pauses, about ten seconds in all. Once the
     * attempts run out, the last IOException is thrown.
     */
    private static void awaitListening(int port) throws Exception {
        for (int i = 0; ; i++) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                if (i >= 100)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    /**
     * The broker runs in the test JVM's own java executable, falling back to "java" on the PATH.
     * It pings every 1 second, writes its output to broker.txt in the temporary directory, and is
     * only returned once its client port accepts connections.
     */
    private static Process startBroker(Path dir, String cp, int clientPort, int serverPort) throws Exception {
        Process broker = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp", cp,
                Broker.class.getName(), "--BROKERPORTNUMBER=" + clientPort, "--SERVERLISTENERPORT=" + serverPort,
                "--BROKERPINGINTERVAL=1").directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("broker.txt").toFile()).start();
        awaitListening(clientPort);
        return broker;
    }

    /**
     * The driver's broker mode (SqlEngineMode=broker), opened as DriverConnection opens it after the
     * licence check: its version text is routed by the broker, which starts the part's data server;
     * the connection's SQL runs there.
     */
    @Test
    void brokerModeConnectionRunsItsSqlOnTheDataServerTheBrokerStarts(@TempDir Path dir) throws Exception {
        MongoStandin mongo = new MongoStandin().start();
        int clientPort = freePort();
        // The test JVM's class path is enough here because the broker launches the data server
        // itself.
        Process broker = startBroker(dir, System.getProperty("java.class.path"), clientPort, freePort());
        try {
            Class.forName("com.welrovo.jdbc.mongodb.MongoDBDriver");
            MongoDBImplConnection conn = new MongoDBImplConnection();
            conn.properties = new BaseConnectionProperties();
            conn.properties.setValue("BrokerPortNumber", Integer.toString(clientPort));
            conn.properties.setValue("JVMClassPath", System.getProperty("java.class.path"));
            // These properties point the driver at the broker's client port and give the data
            // server it launches the test class path.
            conn.properties.setValue("ServerLaunchTimeout", "60");
            HsqlProperties props = new HsqlProperties();
            props.setProperty("cloudadapter", "MongoDB");
            props.setProperty("cloudconnectionstring", "ServerName=127.0.0.1;PortNumber=" + mongo.getPort() + ";DatabaseName=test");
            props.setProperty("database", "brokermode");
            // The props carry the adapter name, the MongoStandin connection string and the
            // database name, which the data server uses for its session.
            CloudConnection cloud = CloudConnection.open(conn, props, "", 0, 0, 3, false);
            try {
                QueryResult reply = null;
                // Each statement must succeed, and reply keeps the last one, so after the loop it
                // holds the SELECT result that the row checks read.
                for (String sql : new String[] {"CREATE TABLE parts (id INTEGER PRIMARY KEY, name VARCHAR(20))",
                        "INSERT INTO parts (id, name) VALUES (1, 'bolt')", "SELECT name FROM parts WHERE id = 1"}) {
                    QueryResult request = QueryResult.newDirectRequest();
                    request.setSqlRequest(sql, 0, 0, 0, 0, 0, 0, null, null);
                    reply = cloud.execute(request);
                    assertFalse(reply.isError(), reply.getMessage());
                }
                assertTrue(reply.navigator.next());
                assertEquals("bolt", reply.navigator.getCurrentRow()[0]);
                // a block of the kept rows, fetched as NavigatorWrapper fetches it
                assertEquals("bolt", cloud.requestNavigator(reply.getResultId(), 0, 1, reply.metaData).getRow(0)[0]);
                // a session attribute set through the same reused request
                cloud.setReadOnly(true);
                assertTrue(cloud.isReadOnly());
            } finally {
                cloud.close();
            }
        } finally {
            // The test waits for the broker to end before stopping MongoStandin, so the broker and
            // its data server are gone first.
            broker.destroy();
            broker.waitFor(30, TimeUnit.SECONDS);
            mongo.stop();
        }
    }

    /** The data server's default class path (no JVMClassPath) is where the driver's classes are. */
    @Test
    void defaultDataServerClassPathIsTheDriversLocation() throws Exception {
        // With no JVMClassPath set, BrokerConfig must give the same path that location() derives
        // for the broker's class.
        assertEquals(location(Broker.class), BrokerConfig.getClassLocation(Broker.class));
    }

    @Test
    void clientReachesDataServerRegisteredThroughHeartbeat(@TempDir Path dir) throws Exception {
        int clientPort = freePort(), serverPort = freePort();
        String javaExe = ProcessHandle.current().info().command().orElse("java");
        // The broker and data server processes get the test class path plus the locations of the
        // broker, the portal API, the heartbeat and DataServer classes, so each can load them.
        String cp = String.join(File.pathSeparator, System.getProperty("java.class.path"),
                location(Broker.class), location(com.ellefen.portal.api.LoggerAPI.class),
                location(BrokerHeartbeat.class), location(DataServer.class));
        Process broker = startBroker(dir, cp, clientPort, serverPort);
        Process dataServer = null;
        try {
            BrokerConfig config = new BrokerConfig(new BrokerLogger(Logger.getLogger("test")));
            config.brokerPortNumber = clientPort;
            config.serverLaunchTimeout = 20;
            // The broker's own launch of a data server fails on this path; the process below joins
            // in its place.
            config.jvmPath = new File(dir.toFile(), "no-jvm");
            config.jvmArgs = "";
            config.jvmClasspath = "";
            // A jvmPath that cannot run means the broker's own launch attempt fails, so only the
            // DataServer started below can register.
            BrokerClient client = new BrokerClient(1, config);
            // requestConnection blocks until a data server registers, so it runs on another
            // thread. Its checked exception is wrapped so that reply.get rethrows it.
            CompletableFuture<String> reply = CompletableFuture.supplyAsync(() -> {
                try {
                    return client.requestConnection(null, "[Vendor][MongoDB JDBC Driver]Driver Version: 6.0 (B1)", config);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // This pause lets the pending request reach the broker before the DataServer process
            // starts beating.
            Thread.sleep(1500);
            dataServer = new ProcessBuilder(javaExe, "-cp", cp, DataServer.class.getName(), Integer.toString(serverPort))
                    .redirectErrorStream(true).redirectOutput(dir.resolve("server.txt").toFile()).start();

            String home = reply.get(30, TimeUnit.SECONDS);
            assertEquals("127.0.0.1", BrokerClient.parseHost(home));
            assertEquals(4321, BrokerClient.parsePort(home));

            // Without its broker the data server stops by itself.
            broker.destroy();
            // Exit code 0 means the heartbeat ended normally once the broker was gone, not that it
            // was killed.
            assertTrue(dataServer.waitFor(30, TimeUnit.SECONDS), "data server did not stop");
            assertEquals(0, dataServer.exitValue());
        } finally {
            // These calls are harmless if a process has already ended, and they stop any left
            // running after a failed assertion.
            broker.destroyForcibly();
            if (dataServer != null) {
                dataServer.destroyForcibly();
            }
        }
    }
}
