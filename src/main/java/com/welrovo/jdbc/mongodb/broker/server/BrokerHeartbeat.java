/*
 * Runs in a server process, reporting its state to the broker until told to stop and then ending
 * the JVM. run opens one socket to the broker. Each pass sends a beat with database usage, CPU
 * time and GC time, then waits up to timeoutMillis for a reply. A timeout just leads to the next
 * beat, while a type 3 reply, a receive error or a send error ends the loop. The socket is then
 * closed, and the process waits for database usage to reach zero before calling System.exit.
 */
package com.welrovo.jdbc.mongodb.broker.server;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;
import com.welrovo.jdbc.broker.utilities.BrokerMessage;
import com.welrovo.jdbc.broker.utilities.SocketUtils;

import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrokerHeartbeat implements Runnable {
   String host;
   int port;
   int serverId;
   int timeoutMillis;
   int listenerPort;
   Logger logger;
   private BrokerLogger logWriter;
   Method usageMethod = null;

   /**
    * addr must be "host:port", because without a colon substring throws. timeoutSeconds becomes
    * milliseconds, so 10 gives 10000.
    */
   public BrokerHeartbeat(String addr, int serverID, int timeoutSeconds, int listenerPort, Method usageMethod) {
      int pos = addr.indexOf(58);
      this.host = addr.substring(0, pos);
      this.port = Integer.parseInt(addr.substring(pos + 1));
      this.serverId = serverID;
      this.timeoutMillis = timeoutSeconds * 1000;
      this.listenerPort = listenerPort;
      this.usageMethod = usageMethod;
      this.logger = Logger.getLogger("datadirect.cloud.broker");
      this.logWriter = new BrokerLogger(Logger.getLogger("datadirect.cloud.broker"));
   }

   @Override
   public void run() {
      Socket sock = null;
      BrokerMessage inputStream = new BrokerMessage(this.logWriter);
      int dbUsage = 0;

      try {
         sock = new Socket(this.host, this.port);
      } catch (Exception e) {
         if (this.logger.isLoggable(Level.SEVERE)) {
            this.logWriter.startLogMessage("Unable to connect to Broker. ");
            this.logWriter.addText(e.getMessage());
            this.logWriter.log(Level.SEVERE, "Session.connect");
         }

         // A failed connect returns before the try block below, so its finally does not run and
         // the JVM is not exited here.
         return;
      }

      if (this.usageMethod == null && this.logger.isLoggable(Level.SEVERE)) {
         this.logWriter.startLogMessage("Server Shutdown. ");
         this.logWriter.addText("Unable to get database usage information.");
         this.logWriter.log(Level.SEVERE, "Session.connect");
      }

      try {
         boolean shutdown = false;

         // With a silent broker each pass waits the full timeout, so beats go out once per
         // timeoutMillis. Any reply other than shutdown starts the next beat at once.
         while(!shutdown) {
            dbUsage = this.getDatabaseUsage();
            // Each beat sends, in order, server id, the port this server listens on, usage, wall
            // time, CPU time, a zero field and total GC time: the order the broker reads them in.
            inputStream.startMessage(1, (byte)2);
            inputStream.writeInt(this.serverId);
            inputStream.writeInt(this.listenerPort);
            inputStream.writeInt(dbUsage);
            inputStream.writeLong(System.currentTimeMillis());
            inputStream.writeLong(getCpuTime());
            inputStream.writeLong(0L);
            inputStream.writeLong(getGcTime());
            inputStream.sendMessage(sock);
            boolean timedOut = false;

            try {
               // The timeout is reset on every pass and bounds only this wait for a reply, not the
               // send.
               sock.setSoTimeout(this.timeoutMillis);
               inputStream.receiveMessage(sock);
            } catch (SocketTimeoutException e) {
               timedOut = true;
            } catch (Exception e) {
               if (this.logger.isLoggable(Level.SEVERE)) {
                  this.logWriter.startLogMessage("Error receiving message from Broker. ");
                  this.logWriter.addText(e.getMessage());
                  this.logWriter.log(Level.SEVERE, "Server.Heartbeat");
               }
               break;
            }

            if (!timedOut) {
               if (inputStream.getType() == 3) {
                  if (this.logger.isLoggable(Level.INFO)) {
                     this.logWriter.startLogMessage("Server Shutdown message from Broker.");
                     this.logWriter.log(Level.INFO, "Server.Shutdown");
                  }

                  shutdown = true;
                  continue;
               }

               if (this.logger.isLoggable(Level.INFO)) {
                  this.logWriter.startLogMessage("Unknown message from Broker. ");
                  this.logWriter.addText("This message will be ignored.");
                  this.logWriter.log(Level.INFO, "Server.Heartbeat");
               }
            }
         }
      } catch (IOException e) {
         if (this.logger.isLoggable(Level.SEVERE)) {
            this.logWriter.startLogMessage("Error communicating with Broker. ");
            this.logWriter.addText(e.getMessage());
            this.logWriter.log(Level.SEVERE, "Server.Heartbeat");
         }
      } finally {
         SocketUtils.closeSocket(sock);

         // wait until the database is no longer in use before exiting
         while(this.getDatabaseUsage() > 0) {
            try {
               Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
         }

         System.exit(0);
      }

   }

   /**
    * The standard OperatingSystemMXBean interface does not declare getProcessCpuTime, so it is
    * looked up by reflection on the bean's runtime class. A null bean or any exception yields 1.
    */
   private static long getCpuTime() {
      OperatingSystemMXBean thbean = ManagementFactory.getOperatingSystemMXBean();
      if (thbean == null) {
         return 1L;
      } else {
         try {
            return (Long)thbean.getClass().getMethod("getProcessCpuTime").invoke(thbean);
         } catch (Exception e) {
            return 1L;
         }
      }
   }

   /**
    * Sums collection time over every collector, so collectors reporting 120 and 35 ms give 155. A
    * collector reporting -1 for unavailable time lowers the sum.
    */
   private static long getGcTime() {
      List collectors = ManagementFactory.getGarbageCollectorMXBeans();
      long time = 0L;

      GarbageCollectorMXBean collector;
      for(Iterator i = collectors.iterator(); i.hasNext(); time += collector.getCollectionTime()) {
         collector = (GarbageCollectorMXBean)i.next();
      }

      return time;
   }

   /**
    * Calls usageMethod as a static method with no arguments. Any exception, including one from a
    * null usageMethod, is logged at SEVERE and reported as 0 usage.
    */
   private int getDatabaseUsage() {
      int result = 0;

      try {
         result = (Integer)this.usageMethod.invoke((Object)null);
      } catch (Exception e) {
         if (this.logger.isLoggable(Level.SEVERE)) {
            this.logWriter.startLogMessage("Error getting database usage information. ");
            this.logWriter.addText(e.getMessage());
            this.logWriter.log(Level.SEVERE, "Server.Heartbeat");
         }
      }

      return result;
   }
}
