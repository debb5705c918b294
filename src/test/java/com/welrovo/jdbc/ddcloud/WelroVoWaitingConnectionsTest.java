/*
 * Starts the waiting-connections listener of WelroVoConnectionSocketFactory and connects with a
 * URL that names an on-premise connector ID. The notifier, registered by its method name, is told
 * to connect. Connector then opens a socket to the host and port given in the message, answers
 * with an HTTP 200 that carries its ID, and relays bytes both ways to the DDCloudStandIn service.
 * SilentConnector never connects, so that wait ends in failure. The listener is static, so each
 * test stops it and shuts down its executor in finally.
 */
package com.welrovo.jdbc.ddcloud;

import com.galletro.interfaces.AuthUserLookup;

import org.junit.jupiter.api.Test;

import standin.ddcloud.DDCloudStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class WelroVoWaitingConnectionsTest
{
    /** An on-premise connector: told to connect, it connects in to the host and tunnels to the service. */
    public static class Connector
    {
        final int servicePort;
        final AtomicInteger notifications = new AtomicInteger();

        Connector(int servicePort)
        {
            this.servicePort = servicePort;
        }

        public void send(String message, String connectorId) throws IOException
        {
            // Counted so the test can check that the notifier was called.
            notifications.incrementAndGet();
            // The message is split on newlines; its third and fourth lines give the host and the
            // port to connect to.
            String[] lines = message.split("\n");
            Socket host = new Socket(lines[2], Integer.parseInt(lines[3]));
            host.getOutputStream().write(("HTTP/1.1 200 OK\r\nX-DataDirect-OPAS-HostId: " + connectorId + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            InputStream in = host.getInputStream();
            int matched = 0;
            // Skips the reply's headers by matching "\r\n\r\n". Each matching byte advances
            // matched, a stray '\r' restarts it at 1, and any other byte restarts it at 0. For
            // example, "\r\n\r\r\n\r\n" ends on its last byte.
            while (matched < 4) {
                int b = in.read();
                // If the stream ends before the blank line, the test fails.
                assertNotEquals(-1, b);
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            // The tunnel starts only after the headers, so the service sees only the bytes that
            // follow them.
            Socket service = new Socket("127.0.0.1", servicePort);
            pipe(host.getInputStream(), service.getOutputStream(), service);
            pipe(service.getInputStream(), host.getOutputStream(), host);
        }

        /**
         * Copies one stream into the other on a daemon thread until the source ends or fails, then
         * closes the given socket so the far side sees the end too.
         */
        private static void pipe(InputStream from, OutputStream to, Socket closeWhenDone)
        {
            Thread t = new Thread(() -> {
                try {
                    from.transferTo(to);
                }
                catch (IOException e) {
                    // the other side closed
                }
                finally {
                    try {
                        closeWhenDone.close();
                    }
                    catch (IOException e) {
                        // already closed
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }
    }

    /** A connector that is told to connect and never does. */
    public static class SilentConnector
    {
        public void send(String message, String connectorId)
        {
        }
    }

    /** The host environment the waiting-connections thread initializes itself in. */
    public static class Environment
    {
        public Object getInitializedMessagingThreadLocalContext(String name)
        {
            return name;
        }
    }

    /**
     * Binds port 0 so the system picks an unused port, and returns that port once the probe socket
     * is closed.
     */
    static int freePort() throws IOException
    {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /**
     * Maps each external user name to itself, with "@" as the delimiter.
     */
    static final AuthUserLookup noUsers = new AuthUserLookup() {
        @Override
        public String externalToInternalAuthUser(String externalUser)
        {
            return externalUser;
        }

        @Override
        public String getExternalAuthDelimiter()
        {
            return "@";
        }
    };

    @Test
    void connectionWaitsForItsConnectorToConnectIn() throws Exception
    {
        int listenerPort = freePort();
        ExecutorService executor = Executors.newCachedThreadPool();
        try (DDCloudStandIn service = new DDCloudStandIn(Map.of("test", "secret"))) {
            Connector connector = new Connector(service.getPort());
            WelroVoConnectionSocketFactory.setNotifier(connector, "send");
            WelroVoConnectionSocketFactory.startServer(executor, "127.0.0.1", listenerPort, false, 1, 3, noUsers, new Environment(), false);
            Class.forName("com.welrovo.jdbc.ddcloud.DDCloudDriver");
            // The URL's port is not the service's; the service is reached only by the connector,
            // which pipes to service.getPort().
            String url = "jdbc:welrovo:ddcloud://localhost:1;DatabaseName=op;ConnectorID=" + UUID.randomUUID() + ";ConnectorVersion=1.0.0.0";
            try (Connection c = DriverManager.getConnection(url, "test", "secret");
                    Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("VALUES ('through the connector')")) {
                assertTrue(rs.next());
                assertEquals("through the connector", rs.getString(1));
            }
            // At least once, since the count is not pinned to a single notification.
            assertTrue(connector.notifications.get() >= 1);
        }
        finally {
            WelroVoConnectionSocketFactory.stopServer();
            executor.shutdownNow();
        }
    }

    /** The waiter gives up after the retries; the connection says why, not just that it timed out. */
    @Test
    void connectorThatNeverConnectsIsReported() throws Exception
    {
        ExecutorService executor = Executors.newCachedThreadPool();
        try {
            WelroVoConnectionSocketFactory.setNotifier(new SilentConnector(), "send");
            // This test passes 1 and 1 to startServer where the first test passes 1 and 3, and the
            // silent connector never connects, so the wait fails.
            WelroVoConnectionSocketFactory.startServer(executor, "127.0.0.1", freePort(), false, 1, 1, noUsers, new Environment(), false);
            Class.forName("com.welrovo.jdbc.ddcloud.DDCloudDriver");
            String connectorId = UUID.randomUUID().toString();
            String url = "jdbc:welrovo:ddcloud://localhost:1;DatabaseName=op;ConnectorID=" + connectorId + ";ConnectorVersion=1.0.0.0";
            java.sql.SQLException e = assertThrows(java.sql.SQLException.class, () -> DriverManager.getConnection(url, "test", "secret"));
            assertEquals("08S01", e.getSQLState());
            // The message names the connector ID, so the failure says which connector did not
            // connect rather than only that time ran out.
            assertTrue(e.getMessage().contains("The on-premise connector " + connectorId + " is not connected to the cloud service gateway"), e.getMessage());
        }
        finally {
            WelroVoConnectionSocketFactory.stopServer();
            executor.shutdownNow();
        }
    }
}
