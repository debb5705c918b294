/*
 * Runs the broker as a separate JVM process in a temporary folder and talks to it over sockets
 * with BrokerMessage, which both writes requests and reads replies. The main test sends a
 * connection request to the client port and reads back the host and port of a data server the
 * broker started. It then completes a driver-level connection handshake there against a
 * MongoStandin instance and waits for the broker to exit with code 0. The other tests check that
 * the process ends when either listener port is already bound, that two messages written back to
 * back are read apart, and two BrokerLogStream behaviours.
 */
package com.welrovo.jdbc.broker;

import com.welrovo.jdbc.broker.utilities.BrokerLogStream;
import com.welrovo.jdbc.broker.utilities.BrokerLogger;
import com.welrovo.jdbc.broker.utilities.BrokerMessage;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ReplyBuilder;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.PacketOutputStream;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import org.hsqldb.result.ResultConstants;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.mongodb.MongoStandin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Starts the broker program as its users do, in a folder of its own, asks it for a data server
 * through its client protocol, and waits for the broker to idle out.
 */
class BrokerTest {

    /**
     * Binds port 0 so the system picks an unused port, then closes the socket and returns the
     * number for the broker to bind later.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void launchesDataServerAndRoutesClientToIt(@TempDir Path dir) throws Exception {
        // Each port is freed again before the broker starts, so the broker process can bind it.
        int clientPort = freePort(), serverPort = freePort();
        // The one-second data server idle time, added to startBroker's one-second broker idle
        // time, keeps the final wait short.
        Process broker = startBroker(dir, clientPort, serverPort, "--SERVERIDLETIMEOUT=1");
        MongoStandin mongo = new MongoStandin().start();
        try {
            BrokerMessage request = new BrokerMessage(new BrokerLogger(Logger.getLogger("test")));
            String host;
            int port;
            try (Socket client = connect(clientPort)) {
                sendConnectionRequest(request, client, "uuid-2", System.getProperty("java.home"), System.getProperty("java.class.path"));
                // Set after the request is sent: the read below waits at most a minute for the
                // broker's reply, then fails with a socket timeout instead of hanging the test.
                client.setSoTimeout(60000);
                request.receiveMessage(client);
                // The reply carries the request's uuid first, then the data server's host and
                // port, and they must be read in that order.
                assertEquals("uuid-2", request.readString());
                host = request.readString();
                port = request.readInt();
            }
            // The data server the broker launched (the MongoDB part's server mode) answers the
            // driver's socket transport: a connection request, written and read with its classes.
            try (Socket server = new Socket(host, port)) {
                server.setSoTimeout(60000);
                PacketOutputStream out = new PacketOutputStream(server.getOutputStream());
                Properties options = new Properties();
                options.setProperty("cloudadapter", "MongoDB");
                // The connection string points at the MongoStandin port, so the data server has a
                // database to connect to.
                options.setProperty("cloudconnectionstring", "ServerName=localhost;PortNumber=" + mongo.getPort() + ";DatabaseName=test");
                QueryResult connect = QueryResult.newConnectionRequest("", options, "routed", 0, 0, 0, 0);
                // Written with a null first argument and a 4096-byte reply buffer.
                connect.write(null, out, new ReplyBuilder(new byte[4096], new GregorianCalendar()));
                QueryResult reply = QueryResult.readResponse(connect,
                        new DataInputStream(new BufferedInputStream(server.getInputStream())), null);
                // If the reply is not CONNECTACKNOWLEDGE, the reply's own message becomes the
                // failure text.
                assertEquals(ResultConstants.CONNECTACKNOWLEDGE, reply.getType(), reply.getMessage());
            }
            // Idle, the data server is told to stop; without data servers the broker idles out.
            assertTrue(broker.waitFor(60, TimeUnit.SECONDS), "broker did not idle out");
            // Exit code 0 tells an idle shutdown apart from a crash.
            assertEquals(0, broker.exitValue());
        } finally {
            mongo.stop();
            // Runs after a normal exit too; after a failed assertion it keeps the broker process
            // from outliving the test.
            broker.destroyForcibly();
        }
    }

    @Test
    void stopsWhenAListenerPortIsTaken(@TempDir Path dir) throws Exception {
        // Holding this socket open keeps its port bound for both rounds.
        try (ServerSocket taken = new ServerSocket(0)) {
            // First round: the server listener port is taken; second round: the client port is
            // taken.
            for (int[] ports : new int[][] {{freePort(), taken.getLocalPort()}, {taken.getLocalPort(), freePort()}}) {
                // The 600-second broker idle time is added after the one-second default, so an
                // exit inside the 30-second wait is expected to come from the taken port.
                Process broker = startBroker(dir, ports[0], ports[1], "--BROKERIDLETIMEOUT=600");
                try {
                    assertTrue(broker.waitFor(30, TimeUnit.SECONDS), "broker kept running without its listener");
                } finally {
                    broker.destroyForcibly();
                }
            }
        }
    }

    @Test
    void receivesMessagesSentBackToBack() throws Exception {
        BrokerLogger log = new BrokerLogger(Logger.getLogger("test"));
        try (ServerSocket listener = new ServerSocket(0);
             Socket sender = new Socket("127.0.0.1", listener.getLocalPort());
             Socket receiver = listener.accept()) {
            BrokerMessage out = new BrokerMessage(log);
            // Both messages are sent before any read, so they arrive in one stream and the
            // receiver must split them at the message boundary instead of reading past the first.
            for (String text : new String[] {"first", "second"}) {
                out.startMessage(BrokerConstants.PROTOCOL_VERSION_1, 2);
                out.writeString(text);
                out.sendMessage(sender);
            }
            receiver.setSoTimeout(5000);
            BrokerMessage in = new BrokerMessage(log);
            in.receiveMessage(receiver);
            assertEquals("first", in.readString());
            in.receiveMessage(receiver);
            assertEquals("second", in.readString());
        }
    }

    /** Starts the broker program as a process in its own folder, as its users do. */
    private static Process startBroker(Path dir, int clientPort, int serverPort, String... options) throws Exception {
        // Uses the running JVM's executable when it can be found and plain java otherwise,
        // together with the test's own class path; ping interval and broker idle time are one
        // second.
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(
                ProcessHandle.current().info().command().orElse("java"), "-cp", System.getProperty("java.class.path"),
                Broker.class.getName(), "--BROKERPORTNUMBER=" + clientPort, "--SERVERLISTENERPORT=" + serverPort,
                "--BROKERPINGINTERVAL=1", "--BROKERIDLETIMEOUT=1"));
        // Extra options go after the defaults.
        command.addAll(java.util.List.of(options));
        // Standard error is merged into standard output and written to out.txt in the temp folder,
        // so the child's output never fills a pipe that nobody reads.
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
    }

    /** Text printed while CONFIG logging is off is dropped at flush, not kept for a later log. */
    @Test
    void logStreamDropsTextFlushedWhileConfigIsOff() {
        Logger jul = Logger.getLogger("test.logstream");
        List<String> logged = new ArrayList<>();
        jul.setUseParentHandlers(false);
        jul.addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord r) {
                logged.add(r.getMessage());
            }
        });
        // At INFO, CONFIG records are not loggable, so the flushed "old" must be discarded.
        jul.setLevel(Level.INFO);
        BrokerLogStream out = new BrokerLogStream(new BrokerLogger(jul), "stdout");
        out.print("old");
        out.flush();
        jul.setLevel(Level.CONFIG);
        out.print("new");
        out.flush();
        // Only the second flush reaches the handler, wrapped as [name=text] with the name given to
        // the stream.
        assertEquals(List.of("[stdout=new]"), logged);
    }

    /** Printing a null String to the redirected output prints "null" instead of throwing. */
    @Test
    void logStreamPrintsANullString() {
        BrokerLogStream out = new BrokerLogStream(new BrokerLogger(Logger.getLogger("test")), "stdout");
        // The cast selects the String overload of println.
        assertDoesNotThrow(() -> out.println((String) null));
    }

    /** A client's connection request, as BrokerClient sends it. */
    private static void sendConnectionRequest(BrokerMessage request, Socket client, String uuid, String jvmPath,
            String jvmClasspath) throws Exception {
        // The fields go in this order: uuid, the driver version text, the JVM home, an empty
        // field, then the class path.
        request.startMessage(BrokerConstants.PROTOCOL_VERSION_1, BrokerConstants.MESSAGE_TYPE_CONNECTION_REQUEST);
        request.writeString(uuid);
        request.writeString("[Vendor][MongoDB JDBC Driver]Driver Version: 6.0 (B1)");
        request.writeString(jvmPath);
        request.writeString("");
        request.writeString(jvmClasspath);
        request.sendMessage(client);
    }

    private static Socket connect(int port) throws Exception {
        // Tries up to 51 times, 100 ms apart, about five seconds in all, because the broker
        // process may not be listening yet; the last IOException is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (java.io.IOException e) {
                if (i >= 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }
}
