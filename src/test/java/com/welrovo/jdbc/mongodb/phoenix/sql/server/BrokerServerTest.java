package com.welrovo.jdbc.mongodb.phoenix.sql.server;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;
import com.welrovo.jdbc.broker.utilities.BrokerMessage;
import com.welrovo.jdbc.mongodb.phoenix.sql.BrokerServer;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BrokerServerTest {

    // The broker's end of the heartbeat link stays open until the test JVM ends: once it closes,
    // the heartbeat ends the process, as a data server started by the broker does.
    private static ServerSocket broker;
    private static Socket link;

    @Test
    void startedAsTheBrokerDoesItReportsItsPortAndServesSql() throws Exception {
        broker = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        broker.setSoTimeout(20000);
        BrokerServer.main(new String[] {"--port", "0", "--database.0", "mem:brokertest", "--dbname.0", "brokertest",
                "--no_system_exit", "true", "--brokeraddr", "127.0.0.1:" + broker.getLocalPort(),
                "--brokerheartbeat", "60", "--brokerserverid", "7", "--nullerror", "true", "--nulloutput", "true"});
        link = broker.accept();
        link.setSoTimeout(20000);

        BrokerMessage beat = new BrokerMessage(new BrokerLogger(Logger.getLogger("test.broker")));
        beat.receiveMessage(link);
        assertEquals(2, beat.getType());
        assertEquals(7, beat.readInt());
        int port = beat.readInt();
        assertTrue(port > 0);
        assertEquals(0, beat.readInt());

        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:hsql://127.0.0.1:" + port + "/brokertest", "SA", "")) {
            ResultSet rs = c.createStatement().executeQuery("VALUES (1 + 1)");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertEquals(1, Server.getDatabaseUsage());
        }
    }
}
