/*
 * Runs on its own thread for one accepted Data Server socket and reads heartbeat messages until
 * the protocol breaks, the server is marked for shutdown, or the connection fails. The first valid
 * heartbeat carries a server ID that is looked up in the BrokerWaitNotify registry. The
 * BrokerDataServer found there receives this socket, the listener port and the peer address, and
 * the thread waiting on that entry is signalled. Later heartbeats only update the server's
 * statistics. On exit the socket is closed and the identified server's registry entry is removed.
 */
package com.welrovo.jdbc.broker;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;
import com.welrovo.jdbc.broker.utilities.BrokerMessage;
import com.welrovo.jdbc.broker.utilities.SocketUtils;

import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles a single Data Server connection; each instance builds its own BrokerMessage and
 * BrokerLogger, so their buffers are not shared with other connection threads.
 */
public class BrokerServerSideThread implements Runnable {
   Socket socket;
   BrokerMessage protocol;
   BrokerLogger logger = new BrokerLogger(Logger.getLogger("datadirect.cloud.broker"));

   /**
    * Only stores the socket and builds the message reader; no socket I/O happens until run() is
    * called.
    */
   BrokerServerSideThread(Socket socket) {
      protocol = new BrokerMessage(logger);
      this.socket = socket;

      if (logger.isFinestLoggable()) {
         logger.startLogMessage("Creating BrokerServerSideThread.");
         logger.log(Level.FINEST, "BrokerServerSideThread.BrokerServerSideThread");
      }
   }

   @Override
   public void run() {
      // Stays null until the first heartbeat resolves its server ID, so every use outside the
      // heartbeat branch checks for null.
      BrokerDataServer dataServer = null;
      // True only before the first message has been handled; it is cleared at the end of each
      // pass, so the identification step runs at most once.
      boolean messagePrevious = true;
      // Every error path and the shutdown reply set this to false, and the while test then ends
      // the loop after the current pass.
      boolean messageReceived = true;
      int protocolVersion;
      int messageType;

      try {
         while (messageReceived) {
            // Receive the next message from the Data Server; it is expected to be a heartbeat.
            protocol.receiveMessage(socket);
            // The header values come from the message just received, and the body is then read
            // field by field below, so the read order must match the order in which the Data
            // Server sent the fields.
            protocolVersion = protocol.getProtocol();
            messageType = protocol.getType();

            // Expect only one message type - the Heartbeat message
            if (messageType != 2) {
               messageReceived = false;
               if (logger.isSevereLoggable()) {
                  logger.startLogMessage("Protocol Error. ");
                  logger.addText("Broker expecting Heartbeat message from Data Server.");
                  if (dataServer != null) {
                     dataServer.logStatus(logger);
                  } else {
                     logger.addText("Data Server has not correctly responded and cannot be identified.");
                  }
                  logger.addIntPair("Message Type", messageType);
                  logger.log(Level.SEVERE, "BrokerServerSideThread.run");
               }
               // Jumps to the loop test, which now fails, so nothing more of this message is read
               // and messagePrevious is left unchanged.
               continue;
            }

            // Only protocol version 1 is supported.
            switch (protocolVersion) {
               case BrokerConstants.PROTOCOL_VERSION_1:
                  // Server ID and listener port are read from every heartbeat, although only the
                  // first uses them, because they come before the statistics fields and must be
                  // consumed to reach those fields.
                  int serverId = protocol.readInt();
                  int serverListener = protocol.readInt();
                  if (logger.isFinestLoggable()) {
                     logger.startLogMessage("Data Server heartbeat. Received Heartbeat from Data Server");
                     logger.addIntPair("Protocol Version", protocolVersion);
                     logger.addIntPair("Message Type", messageType);
                     logger.addIntPair("Server ID", serverId);
                     logger.addIntPair("Server Listener", serverListener);
                     logger.log(Level.FINEST, "BrokerServerSideThread.run");
                  }

                  // The first heartbeat identifies the Data Server.
                  // Persist socket and find the associated wait,notify object so the waiting
                  // broker thread can be signalled.
                  if (messagePrevious) {
                     if (logger.isFinestLoggable()) {
                        logger.startLogMessage("Data Server heartbeat.  First Heartbeat from Data Server");
                        logger.log(Level.FINEST, "BrokerServerSideThread.run");
                     }
                     // The server ID is the key under which a BrokerWaitNotify was registered, and
                     // its target object is cast to the BrokerDataServer being launched.
                     BrokerWaitNotify wn = BrokerWaitNotify.find(serverId);
                     if (wn == null) {
                        // Invalid server Id from data server. Unexpected
                        if (logger.isSevereLoggable()) {
                           logger.startLogMessage("Protocol Error. ");
                           logger.addText("Broker expecting Heartbeat contains invalid Server ID.");
                           logger.addIntPair("Server ID", serverId);
                           logger.addText("Data Server has not correctly responded and cannot be identified.");
                           logger.log(Level.SEVERE, "BrokerServerSideThread.run");
                        }
                        messageReceived = false;
                        // This break leaves only the switch; messagePrevious is then cleared and
                        // the loop test fails, so dataServer stays null and none of the later
                        // cleanup applies to it.
                        break;
                     } else {
                        // Note the listener port and host cannot be set until this first heartbeat arrives.
                        dataServer = (BrokerDataServer) wn.getObject();
                        dataServer.socket = socket;
                        dataServer.serverPort = serverListener;
                        String hostname = socket.getInetAddress().getHostAddress();
                        if (hostname.startsWith("/") && Character.isDigit(hostname.charAt(1))) {
                           hostname = hostname.substring(1);
                        }
                        dataServer.serverHost = hostname;
                        // Only a STARTING server moves to RUNNING, so a state already set
                        // elsewhere, such as SHUTDOWN, is not overwritten.
                        if (dataServer.state == BrokerDataServer.ServerState.STARTING) {
                           dataServer.state = BrokerDataServer.ServerState.RUNNING;
                        }
                        // The signal comes after the socket, port and host are set, so the woken
                        // thread sees them filled in.
                        wn.signal(); // Tell client request waiting thread
                     }
                  }

                  // Any positive value counts as activity: 3 gives true, while 0 or -1 give false.
                  boolean dbActivity = 0 < protocol.readInt();   // Convert to boolean
                  long reportTime = protocol.readLong();
                  long serverCPUTime = protocol.readLong();
                  long clientCount = protocol.readLong();
                  long serverGCTime = protocol.readLong();

                  // Just log very basic heartbeat information at Info level
                  if (logger.isInfoLoggable()) {
                     logger.startLogMessage("Data Server heartbeat");
                     // dataServer is non-null here because this pass or an earlier one set it in
                     // the first-heartbeat branch; an unknown ID ends processing before this
                     // point.
                     logger.addLogPair("Server Address", dataServer.serverHost + ':' + dataServer.serverPort);
                     logger.addLogPair("Database Activity", dbActivity);
                     logger.addLogPair("Report Time", BrokerLogger.formatDate(reportTime));
                     logger.addLongPair("Server CPU Time", serverCPUTime);
                     logger.addLongPair("Server GC Time", serverGCTime);
                     logger.log(Level.INFO, "BrokerServerSideThread.run");
                  }

                  // Update the Data Server statistics.
                  dataServer.updateStatistics
                        (dbActivity, reportTime, serverCPUTime, clientCount, serverGCTime, logger);
                  // Shutdown is acted on only when a heartbeat arrives, because the state is
                  // checked once per message; the reply goes out on the same socket before the
                  // loop stops.
                  if (dataServer.state == BrokerDataServer.ServerState.SHUTDOWN) {
                     // Reply to the Data Server, then stop reading
                     protocol.startMessage(1, 3);
                     protocol.sendMessage(socket);
                     messageReceived = false;                  // No further messages from Data Server
                  }
                  break;

               // An unsupported version ends the loop; dataServer is logged only when an earlier
               // message has identified it.
               default:
                  messageReceived = false;
                  if (logger.isSevereLoggable()) {
                     logger.startLogMessage("Protocol Error. ");
                     logger.addText("Broker expecting Heartbeat contains unsupported Protocol Version.");
                     logger.addIntPair("Protocol Version", protocolVersion);
                     if (!messagePrevious) {
                        dataServer.logStatus(logger);
                     } else {
                        logger.addText("Data Server has not correctly responded and cannot be identified.");
                     }
                     logger.log(Level.SEVERE, "BrokerServerSideThread.run");
                  }
                  break;
            }
            messagePrevious = false;

         }

      } catch (Exception ex) {
         // Assume error communicating with remote Data Server. May not be catastrophic!
         if (logger.isInfoLoggable()) {
            logger.startLogMessage("Error communicating with Data Server. ");
            logger.addText("[Exception=" + ex.getMessage() + "]");
            if (dataServer != null) {
               dataServer.logStatus(logger);
            }
            logger.log(Level.INFO, "BrokerServerSideThread.run");
         }
         // A failed read or write leaves the connection unusable, so an identified server is asked
         // to shut down; an unidentified server has nothing to act on.
         if (dataServer != null) {
            dataServer.shutdown(logger);     // Try to shut down the remote Data Server if breakdown in protocol
         }
      } finally {
         // Closes the socket on every exit path, both normal loop end and exception.
         SocketUtils.closeSocket(socket);
      }

      if (logger.isInfoLoggable()) {
         logger.startLogMessage("Data Server thread shutting down");
         if (dataServer != null) {
            dataServer.logStatus(logger);
         }
         logger.log(Level.INFO, "BrokerServerSideThread.run");
      }

      // Remove the server's entry from the wait/notify registry
      if (dataServer != null) {
         // Removal uses the identified server's own serverId; if the first heartbeat never matched
         // an entry, nothing is removed here.
         BrokerWaitNotify.remove(dataServer.serverId);
      }

      // Control returns so thread is shutdown
   }
}
