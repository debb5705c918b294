/*
 * Obtains a database server address from a local broker process for a JDBC session.
 * requestConnection opens a socket through connectToBroker, which starts the broker process and
 * retries while none is listening. executeConnectionRequest then sends one request, reads the
 * reply and closes the socket. The messages buffer is reused for both request and reply, so calls
 * on one instance must not overlap. parseHost and parsePort split the returned "host:port" string.
 */
package com.welrovo.jdbc.mongodb.broker.client;

import com.welrovo.jdbc.broker.BrokerConfig;
import com.welrovo.jdbc.broker.utilities.BrokerMessage;
import com.welrovo.jdbc.broker.utilities.SocketUtils;
import com.ellefen.portal.api.LoggerAPI;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrokerClient {
   public static final int BROKER_PORT = 10488;
   final BrokerConfig settings;
   private int sessionType;
   private BrokerMessage messages;
   private Logger logger;
   private LoggerAPI logBuilder;
   
   /**
    * The message buffer and logBuilder both use settings.log, so broker traffic and client logging
    * go to one logger.
    */
   public BrokerClient(int sessionType, BrokerConfig settings) {
      this.messages = new BrokerMessage(settings.log);
      this.sessionType = sessionType;
      this.settings = settings;
      this.logBuilder = settings.log;
   }

   private void sendArgs(String[] args) {
      this.settings.parseArguments(args);
   }

   /**
    * Launches the broker with the command and working directory from settings inside a privileged
    * block, so a security manager checks this code's permissions rather than its callers'. The
    * Process is neither kept nor waited on, and the broker runs on its own. A
    * PrivilegedActionException is unwrapped so callers see the launch failure itself.
    */
   private void startBrokerProcess() throws Exception {
      try {
         AccessController.doPrivileged(new PrivilegedExceptionAction() {
            public Process startProcess() throws Exception {
               String[] brokerCommand = BrokerClient.this.settings.buildBrokerCommand();
               ProcessBuilder builder = (new ProcessBuilder(brokerCommand)).directory(BrokerClient.this.settings.userDir);
               return builder.start();
            }

            @Override
            public Object run() throws Exception {
               return this.startProcess();
            }
         });
      } catch (PrivilegedActionException e) {
         throw e.getException();
      }
   }

   /**
    * A null host makes the socket connect to the loopback address. The read timeout is
    * serverLaunchTimeout seconds, so 30 gives 30000 ms to wait for the broker's reply.
    */
   private Socket connectToBroker() throws Exception {
      Socket sock = null;

      // after five failed attempts that each try to start the broker, one last failure is rethrown
      int attempts;
      // Waits grow by one second per failure (1, 2, 3, 4 and 5 seconds), about 15 seconds of sleep
      // across six connect tries. An exception from startBrokerProcess leaves the loop at once.
      for(attempts = 0; ; ++attempts) {
         try {
            sock = new Socket((String)null, this.settings.brokerPortNumber);
            sock.setSoTimeout(this.settings.serverLaunchTimeout * 1000);
            return sock;
         } catch (Exception e) {
            if (attempts >= 5) {
               if (this.logBuilder.isLoggable(Level.SEVERE)) {
                  this.logBuilder.startLogMessage("Unable to start Broker. ");
                  this.logBuilder.addText(e.getMessage());
                  this.logBuilder.log(Level.SEVERE, "BrokerClientPlugin.connectToBroker");
               }

               throw e;
            }

            if (this.logBuilder.isInfoLoggable()) {
               this.logBuilder.startLogMessage("Starting Broker - Attempt " + (attempts + 1));
               this.logBuilder.log(Level.INFO, "BrokerClientPlugin.connectToBroker");
            }

            this.startBrokerProcess();

            // An interrupt only cuts this wait short, and the retry goes on.
            try {
               Thread.sleep((long)(1000 * (attempts + 1)));
            } catch (InterruptedException ie) {
            }
         }
      }
   }

   /**
    * Only session type 1 fills in a request: UUID, driver build, JVM path, JVM arguments and
    * classpath, in that order. Its reply gives back a UUID, a host and a port, joined so that
    * "dbhost" and 5000 return "dbhost:5000". For any other type the result is null. The socket is
    * closed in every case. Failures are logged at SEVERE, with the stack trace only when FINE is
    * enabled, and then rethrown.
    */
   private String executeConnectionRequest(Socket brokerSocket, String buildID, BrokerConfig bc) throws Exception {
      String host = null;
      int port = -1;
      String uuid = UUID.randomUUID().toString();
      String UUIDBack = null;
      int reply = 129;

      switch(this.sessionType) {
      case 1:
         this.messages.startMessage(this.sessionType, (byte)1);
         this.messages.writeString(uuid);
         this.messages.writeString(buildID);
         this.messages.writeString(bc.jvmPath.getAbsolutePath());
         this.messages.writeString(bc.jvmArgs);
         this.messages.writeString(bc.jvmClasspath);
         if (this.logBuilder.isInfoLoggable()) {
            this.logBuilder.startLogMessage("Connection Request");
            this.logBuilder.addLogPair("UUID", uuid);
            this.logBuilder.addLogPair("Driver Build", buildID);
            this.logBuilder.addLogPair("JVMPath", bc.jvmPath);
            this.logBuilder.addLogPair("JVMClasspath", bc.jvmClasspath);
            this.logBuilder.addLogPair("JVMArgs", bc.jvmArgs);
            this.logBuilder.log(Level.INFO, "BrokerClientPlugin.executeConnectionRequest");
         }
      }

      try {
         this.messages.sendMessage(brokerSocket);
         this.messages.receiveMessage(brokerSocket);
         // a reply with another protocol or type is not rejected
         if (this.sessionType != this.messages.getProtocol()) {
         }
         if (reply != this.messages.getType()) {
         }
         switch(this.sessionType) {
         case 1:
            UUIDBack = this.messages.readString();
            host = this.messages.readString();
            port = this.messages.readInt();
            if (this.logBuilder.isInfoLoggable()) {
               this.logBuilder.startLogMessage("Connection Reply");
               this.logBuilder.addLogPair("UUID", UUIDBack);
               this.logBuilder.addLogPair("Server Host", host);
               this.logBuilder.addLogPair("Server Listener Port", port);
               this.logBuilder.log(Level.INFO, "BrokerClientPlugin.executeConnectionRequest");
            }

            // a mismatched UUID is not rejected either
            if (!uuid.equals(UUIDBack)) {
            }

            host = host + ":" + port;
         }

         return host;
      } catch (SocketTimeoutException e) {
         if (this.logBuilder.isLoggable(Level.SEVERE)) {
            this.logBuilder.startLogMessage("Broker socket timed out. ");
            this.logBuilder.addException(e, this.logBuilder.isLoggable(Level.FINE));
            this.logBuilder.log(Level.SEVERE, "BrokerClientPlugin.executeConnectionRequest");
         }

         throw e;
      } catch (Exception e) {
         if (this.logBuilder.isLoggable(Level.SEVERE)) {
            this.logBuilder.startLogMessage("Error communicating with Broker. ");
            this.logBuilder.addException(e, this.logBuilder.isLoggable(Level.FINE));
            this.logBuilder.log(Level.SEVERE, "BrokerClientPlugin.executeConnectionRequest");
         }

         throw e;
      } finally {
         SocketUtils.closeSocket(brokerSocket);
      }
   }

   /**
    * Each call opens a new broker socket, which executeConnectionRequest closes. Only buildID and
    * bc shape the request.
    */
   public String requestConnection(String arg, String buildID, BrokerConfig bc) throws Exception {
      Socket brokerSocket = this.connectToBroker();
      return this.executeConnectionRequest(brokerSocket, buildID, bc);
   }

   /**
    * Parses the text after the first colon, so "dbhost:5000" gives 5000, and null gives -1. With
    * no colon the whole string is parsed, so non-numeric text throws NumberFormatException.
    */
   public static int parsePort(String home) {
      int pos = -1;
      if (home != null) {
         pos = Integer.parseInt(home.substring(home.indexOf(58) + 1));
      }

      return pos;
   }

   /**
    * Returns the text before the first colon, so "dbhost:5000" gives "dbhost", and null gives
    * null. A string with no colon makes substring throw StringIndexOutOfBoundsException.
    */
   public static String parseHost(String home) {
      String host = null;
      if (home != null) {
         host = home.substring(0, home.indexOf(58));
      }

      return host;
   }
}
