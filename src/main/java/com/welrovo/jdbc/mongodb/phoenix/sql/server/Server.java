package com.welrovo.jdbc.mongodb.phoenix.sql.server;

import com.welrovo.jdbc.mongodb.broker.server.BrokerHeartbeat;
import org.hsqldb.lib.FileUtil;
import org.hsqldb.persist.HsqlProperties;
import org.hsqldb.server.ServerConfiguration;
import org.hsqldb.server.ServerConstants;
import org.hsqldb.server.ServerProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's server mode: the engine's network server, started from the command line. It
 * listens and reads its configuration as the library's server does, and serves each client (a
 * driver connection in server or broker mode) an engine session. When the broker starts it
 * (--brokeraddr, --brokerheartbeat, --brokerserverid), it also reports its listener port and load
 * to the broker until the broker asks it to shut down.
 */
public class Server extends org.hsqldb.server.Server {

    /**
     * main sets this before start, so getDatabaseUsage, which the heartbeat thread calls through
     * reflection, sees the running server. It is volatile because another thread reads it.
     */
    private static volatile Server current;

    /** the clients being served */
    final java.util.Set<ServerConnection> connections = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** The number of client connections open on the running server: the load the broker reads. */
    public static int getDatabaseUsage() {
        Server server = current;
        // The load is 0 until main has set a server.
        return server == null ? 0 : server.connections.size();
    }

    /** The port the server listens on, the one chosen by the system where --port was 0. */
    public int getListenerPort() {
        java.net.ServerSocket s = socket;
        // Before the socket is open this gives the configured port, which may still be 0.
        return s != null ? s.getLocalPort() : getPort();
    }

    /** Serves the client an engine session on a thread of its own. */
    @Override
    public void handleConnection(java.net.Socket s) {
        // A refused client is closed at once. A failure to close is ignored, because the socket is
        // dropped either way.
        if (!allowConnection(s)) {
            try {
                s.close();
            } catch (java.io.IOException e) {
            }
            return;
        }
        if (socketFactory != null) {
            socketFactory.configureSocket(s);
        }
        ServerConnection connection = new ServerConnection(this, s);
        // The client is added before its thread starts, so the load counts it at once.
        // ServerConnection removes it when it ends.
        connections.add(connection);
        new Thread(serverConnectionThreadGroup, connection, "ServerConnection " + s).start();
    }

    public static void main(String[] args) {
        String brokerAddr = null;
        int heartbeat = 0;
        int brokerServerId = 0;
        boolean nullError = false;
        boolean nullOutput = false;
        List<String> engineArgs = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            String key = args[i].toLowerCase();
            // A driver option given last with no value falls through to the engine's arguments.
            String value = i + 1 < args.length ? args[i + 1] : null;
            if (key.equals("--brokeraddr") && value != null) {
                brokerAddr = value;
            } else if (key.equals("--brokerheartbeat") && value != null) {
                // A value that is not a number throws NumberFormatException, and main ends before
                // the server starts.
                heartbeat = Integer.parseInt(value);
            } else if (key.equals("--brokerserverid") && value != null) {
                brokerServerId = Integer.parseInt(value);
            } else if (key.equals("--nullerror") && value != null) {
                // Any value other than "true" (in any case) gives false.
                nullError = Boolean.parseBoolean(value);
            } else if (key.equals("--nulloutput") && value != null) {
                nullOutput = Boolean.parseBoolean(value);
            } else {
                // Unknown keys go to the engine unchanged, keeping their original case, and their
                // value is handled on the next pass.
                engineArgs.add(args[i]);
                continue;
            }
            // This skips the value just taken.
            i++;
        }

        HsqlProperties argProps = HsqlProperties.argArrayToProps(engineArgs.toArray(new String[0]), "server");
        String[] errors = argProps.getErrorKeys();
        // The engine reports keys that were given without a value.
        if (errors.length != 0) {
            System.out.println("no value for argument:" + errors[0]);
            printHelp("server.help");
            return;
        }
        String propsPath = argProps.getProperty("server.props");
        String propsExtension = "";
        // With no server.props, the file server.properties is read, resolved against the working
        // directory.
        if (propsPath == null) {
            propsPath = "server";
            propsExtension = ".properties";
        } else {
            // The path is removed, so it is not passed on as a server property.
            argProps.removeProperty("server.props");
        }
        propsPath = FileUtil.getFileUtil().canonicalOrAbsolutePath(propsPath);
        ServerProperties fileProps = ServerConfiguration.getPropertiesFromFile(
                ServerConstants.SC_PROTOCOL_HSQL, propsPath, propsExtension);
        HsqlProperties props = argProps;
        if (fileProps != null) {
            // Command-line values are added over the file's, so an argument wins over the same key
            // in the file.
            fileProps.addProperties(argProps);
            props = fileProps;
        }
        ServerConfiguration.translateDefaultDatabaseProperty(props);
        ServerConfiguration.translateDefaultNoSystemExitProperty(props);
        ServerConfiguration.translateAddressProperty(props);

        Server server = new Server();
        try {
            server.setProperties(props);
        } catch (Exception e) {
            server.printError("Failed to set properties");
            server.printStackTrace(e);
            return;
        }
        if (nullError) {
            server.setErrWriter(null);
        }
        if (nullOutput) {
            server.setLogWriter(null);
        }
        server.print("Startup sequence initiated from main() method");
        // This is set before start, so the heartbeat and getDatabaseUsage see this server.
        current = server;
        server.start();

        // The heartbeat starts only if the server came online, so a failed start never reports to
        // the broker.
        if (brokerAddr != null && server.getState() == ServerConstants.SERVER_STATE_ONLINE) {
            try {
                // getDatabaseUsage is static, so the heartbeat can call it through this Method
                // with no server instance.
                Thread beat = new Thread(new BrokerHeartbeat(brokerAddr, brokerServerId, heartbeat,
                        server.getListenerPort(), Server.class.getMethod("getDatabaseUsage")),
                        "BrokerHeartbeat");
                beat.start();
            } catch (NoSuchMethodException e) {
                server.printStackTrace(e);
            }
        }
    }
}
