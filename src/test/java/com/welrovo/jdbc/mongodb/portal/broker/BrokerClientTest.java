package com.welrovo.jdbc.mongodb.portal.broker;

import com.welrovo.jdbc.broker.Broker;
import com.welrovo.jdbc.broker.BrokerConfig;
import com.welrovo.jdbc.broker.utilities.BrokerLogger;
import com.welrovo.jdbc.mongodb.broker.client.BrokerClient;
import com.welrovo.jdbc.mongodb.broker.server.BrokerHeartbeat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
        public static int usage() {
            return 0;
        }

        public static void main(String[] args) throws Exception {
            new BrokerHeartbeat("127.0.0.1:" + args[0], 2, 1, 4321, DataServer.class.getMethod("usage")).run();
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static String location(Class<?> c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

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

    @Test
    void clientReachesDataServerRegisteredThroughHeartbeat(@TempDir Path dir) throws Exception {
        int clientPort = freePort(), serverPort = freePort();
        String javaExe = ProcessHandle.current().info().command().orElse("java");
        String cp = String.join(File.pathSeparator, System.getProperty("java.class.path"),
                location(Broker.class), location(com.ellefen.portal.api.LoggerAPI.class),
                location(BrokerHeartbeat.class), location(DataServer.class));
        Process broker = new ProcessBuilder(javaExe, "-cp", cp, Broker.class.getName(),
                "--BROKERPORTNUMBER=" + clientPort, "--SERVERLISTENERPORT=" + serverPort, "--BROKERPINGINTERVAL=1")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("broker.txt").toFile()).start();
        Process dataServer = null;
        try {
            awaitListening(clientPort);
            BrokerConfig config = new BrokerConfig(new BrokerLogger(Logger.getLogger("test")));
            config.brokerPortNumber = clientPort;
            config.serverLaunchTimeout = 20;
            // The broker's own launch of a data server fails on this path; the process below joins
            // in its place.
            config.jvmPath = new File(dir.toFile(), "no-jvm");
            config.jvmArgs = "";
            config.jvmClasspath = "";
            BrokerClient client = new BrokerClient(1, config);
            CompletableFuture<String> reply = CompletableFuture.supplyAsync(() -> {
                try {
                    return client.requestConnection(null, "[Vendor][MongoDB JDBC Driver]Driver Version: 6.0 (B1)", config);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Thread.sleep(1500);
            dataServer = new ProcessBuilder(javaExe, "-cp", cp, DataServer.class.getName(), Integer.toString(serverPort))
                    .redirectErrorStream(true).redirectOutput(dir.resolve("server.txt").toFile()).start();

            String home = reply.get(30, TimeUnit.SECONDS);
            assertEquals("127.0.0.1", BrokerClient.parseHost(home));
            assertEquals(4321, BrokerClient.parsePort(home));

            // Without its broker the data server stops by itself.
            broker.destroy();
            assertTrue(dataServer.waitFor(30, TimeUnit.SECONDS), "data server did not stop");
            assertEquals(0, dataServer.exitValue());
        } finally {
            broker.destroyForcibly();
            if (dataServer != null) {
                dataServer.destroyForcibly();
            }
        }
    }
}
