package com.welrovo.jdbc.mongodb.phoenix.sql.server;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;
import com.welrovo.jdbc.broker.utilities.BrokerMessage;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ReplyBuilder;
import com.welrovo.jdbc.mongodb.phoenix.sql.BrokerServer;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.PacketOutputStream;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import org.hsqldb.result.ResultConstants;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.mongodb.MongoStandin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server mode started as the broker starts it, in a process of its own: it reports its port
 * and load to the broker, serves the driver's socket transport an engine session and ends when the
 * broker tells it to.
 */
class BrokerServerTest {

    /** the load of the next beats, until it is the one expected (beats sent earlier wait in line) */
    private static int awaitUsage(BrokerMessage beat, Socket link, int expected) throws Exception {
        int usage = -1;
        for (int i = 0; i < 30 && usage != expected; i++) {
            beat.receiveMessage(link);
            beat.readInt();
            beat.readInt();
            usage = beat.readInt();
        }
        return usage;
    }

    @Test
    void reportsItsPortAndLoadServesTheDriversSocketClientAndStopsWhenTold(@TempDir Path dir) throws Exception {
        MongoStandin mongo = new MongoStandin().start();
        Process server = null;
        try (ServerSocket broker = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            broker.setSoTimeout(60000);
            server = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp",
                    System.getProperty("java.class.path"), BrokerServer.class.getName(), "--port", "0",
                    "--brokeraddr", "127.0.0.1:" + broker.getLocalPort(), "--brokerheartbeat", "1",
                    "--brokerserverid", "7", "--nullerror", "true", "--nulloutput", "true")
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile())
                    .start();
            try (Socket link = broker.accept()) {
                link.setSoTimeout(60000);
                BrokerMessage beat = new BrokerMessage(new BrokerLogger(Logger.getLogger("test.broker")));
                beat.receiveMessage(link);
                assertEquals(2, beat.getType());
                assertEquals(7, beat.readInt());
                int port = beat.readInt();
                assertTrue(port > 0);
                assertEquals(0, beat.readInt());

                // the driver's socket transport: its requests, written and read with its classes
                try (Socket client = new Socket("127.0.0.1", port)) {
                    client.setSoTimeout(60000);
                    DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
                    PacketOutputStream out = new PacketOutputStream(client.getOutputStream());
                    ReplyBuilder writer = new ReplyBuilder(new byte[4096], new GregorianCalendar());
                    Properties options = new Properties();
                    options.setProperty("cloudadapter", "MongoDB");
                    options.setProperty("cloudconnectionstring", "ServerName=localhost;PortNumber=" + mongo.getPort()
                            + ";DatabaseName=test");
                    options.setProperty("database", "brokerclient");
                    QueryResult connect = QueryResult.newConnectionRequest("", options, "brokerclient", 0, 0, 0, 0);
                    connect.write(null, out, writer);
                    QueryResult reply = QueryResult.readResponse(connect, in, null);
                    assertEquals(ResultConstants.CONNECTACKNOWLEDGE, reply.getType(), reply.getMessage());

                    // the session runs the client's SQL over the adapter's tables and sends the rows back
                    for (String sql : new String[] {"CREATE TABLE parts (id INTEGER PRIMARY KEY, name VARCHAR(20))",
                            "INSERT INTO parts (id, name) VALUES (1, 'bolt')", "SELECT nope FROM parts",
                            "SELECT name FROM parts WHERE id = 1"}) {
                        QueryResult request = QueryResult.newDirectRequest();
                        request.setSqlRequest(sql, 0, 0, 0, 0, 0, 0, null, null);
                        request.write(null, out, writer);
                        reply = QueryResult.readResponse(request, in, null);
                        // an error crosses the wire with its state and code
                        assertEquals(sql.contains("nope"), reply.isError(), reply.getMessage());
                        if (reply.isError()) {
                            assertEquals("42501 -5501", reply.getSqlState() + " " + reply.getErrorCode());
                        }
                    }
                    assertEquals("NAME", reply.metaData.labels[0]);
                    assertTrue(reply.navigator.next());
                    assertEquals("bolt", reply.navigator.getCurrentRow()[0]);
                    // a block of the kept rows from offset 1: past the one row there is none
                    QueryResult fetch = QueryResult.newRequest();
                    fetch.setType(ResultConstants.REQUESTDATA);
                    fetch.setResultId(reply.getResultId());
                    fetch.setOffset(1);
                    fetch.setFetchSize(1);
                    fetch.write(null, out, writer);
                    QueryResult block = QueryResult.readResponse(fetch, in, null);
                    assertEquals(0, block.navigator.getSize(), block.getMessage());
                    assertEquals(1, awaitUsage(beat, link, 1));

                    // a disconnect ends the connection, and the client no longer counts in the load
                    QueryResult disconnect = QueryResult.newRequest();
                    disconnect.setType(ResultConstants.DISCONNECT);
                    disconnect.write(null, out, writer);
                    QueryResult.readResponse(disconnect, in, null);
                    assertEquals(-1, in.read());
                }
                assertEquals(0, awaitUsage(beat, link, 0));

                // told to shut down by the broker, the server process ends
                beat.startMessage(1, 3);
                beat.sendMessage(link);
                assertTrue(server.waitFor(30, TimeUnit.SECONDS), "server did not stop");
                assertEquals(0, server.exitValue());
            }
        } finally {
            mongo.stop();
            if (server != null) {
                server.destroyForcibly();
            }
        }
    }
}
