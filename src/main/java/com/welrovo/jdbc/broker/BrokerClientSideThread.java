/*
 * Serves one broker client connection on its own thread. run reads a single message from the
 * socket, and only a version 1 connection request gets an answer. The request's five strings are
 * read in a fixed order, and the driver name is cut out of the driver banner.
 * handleConnectionRequest then asks the Broker's active server map for a data server matched on
 * JVM path, arguments and classpath. The reply is built in the thread's own BrokerMessage and sent
 * by run. The socket is closed on every path, so a thread handles at most one request.
 */
package com.welrovo.jdbc.broker;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;
import com.welrovo.jdbc.broker.utilities.BrokerMessage;
import com.welrovo.jdbc.broker.utilities.SocketUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.welrovo.jdbc.broker.BrokerConstants.LOGGER_NAME;
import static com.welrovo.jdbc.broker.BrokerConstants.MESSAGE_TYPE_CONNECTION_REQUEST;
import static com.welrovo.jdbc.broker.BrokerConstants.PROTOCOL_VERSION_1;
import static com.welrovo.jdbc.broker.BrokerConstants.REPLY_TYPE_BASE;

/**
 * Connection Thread to the Broker Client
 */
public class BrokerClientSideThread implements Runnable {

    Broker broker;
    ClientListener config;
    Socket socket;
    BrokerMessage protocol;
    BrokerLogger logger;
    final boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;

    public BrokerClientSideThread(Broker broker, ClientListener config, Socket socket) {
        super();
        this.broker = broker;
        this.config = config;
        this.socket = socket;
        // Each thread builds its own BrokerLogger and BrokerMessage, so log text and message
        // buffers assembled across calls are not shared with other client threads.
        this.logger = new BrokerLogger(Logger.getLogger(LOGGER_NAME));
        this.protocol = new BrokerMessage(logger);
        logger.addText("ClientSideThread created" + ": "
                + Thread.currentThread().getName())
                .log(Level.FINE, "BrokerClientSideThread");
    }

    void setSocket(Socket clientSocket) {
        socket = clientSocket;
    }

    /**
     * Leaves a complete connection reply in protocol but does not send it; the caller must call
     * protocol.sendMessage afterwards, as run does.
     */
    private void handleConnectionRequest(String lookupKey, String userDriver, String jvmPath, String jvmArgs, String jvmClasspath) {

        BrokerDataServer dataServer = null;
        String serverHost = null;
        // The banner must have the form [tag][name JDBC Driver]Driver Version: v (build), or the
        // ODBC form; for "[A][Sales JDBC Driver]Driver Version: 1.0 (b7)" group 1 is "Sales", and
        // only that short name is passed on.
        Pattern pattern = Pattern.compile("^\\[[^\\]]+\\]\\[(.+) [JO]DBC Driver\\]Driver Version: ([^ ]+) \\(([^)]+)\\)$");
        Matcher matcher = pattern.matcher(userDriver);
        // The match result is not checked; when the banner does not fit the pattern, group(1)
        // throws IllegalStateException, which reaches the catch in run, so no reply is sent and
        // the socket is closed.
        matcher.matches();
        userDriver = matcher.group(1);
        // Requests with identical JVM path, arguments and classpath build the same key and so can
        // be given the same data server; a null part shows up in the key as the text null.
        String lookupValue = jvmPath + "|" + jvmArgs + "|" + jvmClasspath;
        dataServer = broker.activeServerMap.lookupOrCreateDataServer(lookupValue, userDriver, jvmPath, jvmArgs, jvmClasspath, logger);
        // build connection reply
        protocol.startMessage(PROTOCOL_VERSION_1, MESSAGE_TYPE_CONNECTION_REQUEST + REPLY_TYPE_BASE);
        // The reply type set just above is the request type plus REPLY_TYPE_BASE, 1 + 128 = 129,
        // and its fields follow in this order: the client's lookup key, the data server host, then
        // its port.
        protocol.writeString(lookupKey);
        protocol.writeString(dataServer.serverHost);
        protocol.writeInt(dataServer.serverPort);
        // A null host means the data server never reported its address; the reply still goes out
        // with the null host and the recorded port, and only the log level and text differ between
        // the two branches.
        if (null == dataServer.serverHost) {
            // No reply was received from the Data Server
            if (logger.isSevereLoggable()) {
                logger.startLogMessage("Connection Reply message. ");
                logger.addText("Timeout waiting for Data Server initialization.");
                logger.addLogPair("UUID", lookupKey);
                logger.addLogPair("Server Host", dataServer.serverHost);
                logger.addIntPair("Server Listener", dataServer.serverPort);
                logger.log(Level.SEVERE, "connectionRequest_ConnectProtocol_V1.run");
            }
        } else {
            if (logger.isInfoLoggable()) {
                logger.startLogMessage("Connection Reply message. ");
                logger.addText("Received Data Server initialization message.");
                logger.addLogPair("UUID", lookupKey);
                logger.addLogPair("Server Host", dataServer.serverHost);
                logger.addIntPair("Server Listener", dataServer.serverPort);
                logger.log(Level.INFO, "connectionRequest_ConnectProtocol_V1.run");
            }
        }
    }

    /**
     * Handles at most one message per connection; any other message type or protocol version is
     * logged and the socket closed without a reply, and I/O or protocol exceptions are logged the
     * same way.
     */
    @Override
    public void run() {
        logger.addText("ClientSideThread started" + ": "
                + Thread.currentThread().getName())
                .log(Level.FINE, "BrokerClientSideThread");
        OutputStream os = null;
        InputStream is = null;
        try {
            os = socket.getOutputStream();
            is = socket.getInputStream();

            //receive connection request
            protocol.receiveMessage(socket);
            // receiveMessage must run first, because getProtocol, getType and readString all read
            // from the message it just loaded.
            int pVersion = protocol.getProtocol();
            int messageID = protocol.getType();
            if (messageID != BrokerConstants.MESSAGE_TYPE_CONNECTION_REQUEST) {
                if (logger.isSevereLoggable()) {
                    logger.startLogMessage("Protocol Error. ");
                    logger.addText("Incoming message is not of type ConnectionRequest");
                    logger.addIntPair("Message Type", messageID);
                    logger.log(Level.SEVERE, "BrokerClientSideThread.run");
                }
            } else {
                switch (pVersion) {
                    case PROTOCOL_VERSION_1: {
                        // Protocol version 1 - First connection request
                        // Get Connection Request
                        String lookupKey = protocol.readString();  // Connection Lookup key
                        // The strings must be read in the order the client wrote them: lookup key,
                        // driver banner, JVM path, JVM args, classpath.
                        String driverBuild = protocol.readString();  // Driver and build info
                        String jvmPath = protocol.readString();  // JVMPath
                        String jvmArgs = protocol.readString();  // Jvm Args
                        String jvmClasspath = protocol.readString();  // Jvm Classpath
                        if (logger.isInfoLoggable()) {
                            logger.startLogMessage("Connection Request");
                            logger.addLogPair("UUID", lookupKey);
                            logger.addLogPair("Driver Build", driverBuild);
                            logger.addLogPair("ServerJVMPath", jvmPath);
                            logger.addLogPair("ServerJVMArgs", jvmArgs);
                            logger.addLogPair("ServerJVMClasspath", jvmClasspath);
                            logger.log(Level.INFO, "BrokerClientSideThread.run");
                        }

                        // create message and send back to client
                        handleConnectionRequest(lookupKey, driverBuild, jvmPath, jvmArgs, jvmClasspath);

                        // send response
                        protocol.sendMessage(socket);
                        break;
                        // End of Message type 1 processing
                    }
                    default: {
                        if (logger.isSevereLoggable()) {
                            logger.startLogMessage("Protocol Error. ");
                            logger.addText("Incoming message has an invalid protocol version");
                            logger.addIntPair("Protocol Version", pVersion);
                            logger.log(Level.SEVERE, "BrokerClientSideThread.run");
                        }
                        break;
                    }

                }
            }

        } catch (Exception ex) {
            //exception thrown from I/O streams or Broker Protocol
            if (logger.isSevereLoggable()) {
                logger.startLogMessage("Communication Error. ");
                logger.addText("Unable to communicate with Client. ");
                logger.addText(ex.getMessage());
                logger.addText("Exit thread.");
                logger.log(Level.SEVERE, "BrokerClientSideThread.run");
            }
        } finally {
            // Closing here covers normal replies, protocol errors and exceptions alike, so no
            // client socket is left open when the thread ends.
            SocketUtils.closeSocket(socket);
            logger.addText("ClientSideThread finished" + ": "
                    + Thread.currentThread().getName()).log(Level.FINE, "BrokerClientSideThread");
        }
    }
}
