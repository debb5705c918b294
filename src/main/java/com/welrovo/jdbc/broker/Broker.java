/*
 * Runs the broker process. It redirects the standard streams into the log, parses arguments, then
 * starts a server listener thread and a client listener thread. The main thread polls every
 * min(10, ping interval) seconds, counting active and aging data servers. Once nothing has run for
 * the broker idle timeout, it moves state to SHUTTING_DOWN, which the client listener also does
 * when it fails. Leaving the loop shuts down the client executor, interrupts both threads and
 * exits the JVM.
 */
package com.welrovo.jdbc.broker;

import com.welrovo.jdbc.broker.utilities.BrokerLogStream;
import com.ellefen.portal.api.LoggerAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broker {
  final BrokerConfig brokerConfig;
  /**
   * Millisecond time at which the broker was first seen idle; 0 means the idle clock is not
   * running.
   */
  long brokerInactivityStart;

  ActiveServerMap activeServerMap;

  /**
   * Synchronized list; this class only reads its size.
   */
  List<BrokerDataServer> agingServers = Collections.synchronizedList(new ArrayList<>());

  File configFile;

  /**
   * Read by the monitor loop, and set to SHUTTING_DOWN by ClientListener when it fails.
   */
  BrokerState state = BrokerState.STARTING;

  public enum BrokerState {
    STARTING,
    RUNNING,
    SHUTTING_DOWN,
  }

  BrokerWaitNotify brokerWaitNotify = new BrokerWaitNotify(this);

  static final Logger logger = Logger.getLogger("datadirect.cloud.broker");

  LoggerAPI logBuilder;

  private Broker() {
    brokerConfig = new BrokerConfig(logger);
    logBuilder = brokerConfig.log;
  }

  private boolean initialize(String[] args) {
    if (logBuilder.isInfoLoggable()) {
      logBuilder.startLogMessage("Configuration");
      logBuilder.addLogPair("Process", ManagementFactory.getRuntimeMXBean().getName());
      logBuilder.addLogPair("Broker Directory", brokerConfig.userDir.getAbsolutePath());
      logBuilder.log(Level.INFO, "Broker.Initialize");
    }
    try {
      // Each standard stream is closed before being replaced. Input then reads as end of stream,
      // and output and error go to the log labelled stdout and stderr. Any failure stops
      // initialization.
      System.in.close();
      System.setIn(new NullInputStream());
      System.out.close();
      System.setOut(new BrokerLogStream(logBuilder, "stdout"));
      System.err.close();
      System.setErr(new BrokerLogStream(logBuilder, "stderr"));
    } catch (Exception ex) {
      if (logBuilder.isSevereLoggable()) {
        logBuilder.startLogMessage("Configuration");
        logBuilder.addLogPair("Cannot redirect streams", ex.getMessage());
        logBuilder.addException(ex, true);
        logBuilder.log(Level.SEVERE, "Broker.Initialize");
      }
      return false;
    }

    // Arguments are parsed only after redirection, so anything printed while parsing lands in the
    // log.
    if (!brokerConfig.parseArguments(args)) {
      return false;
    }

    // Must define brokerPortNumber
    if (brokerConfig.brokerPortNumber == -1) {
      if (logBuilder.isSevereLoggable()) {
        logBuilder.startLogMessage("Configuration");
        logBuilder.addLogPair("ClientListenerPort not specified in ", "the arguments (--" + BrokerConstants.OPTION_BROKER_PORT_NUMBER + ")");
        logBuilder.log(Level.SEVERE, "Broker.Initialize");
      }
      return false;
    }
    // The server map exists only after a successful start. RUNNING is what keeps the monitor loop
    // going.
    activeServerMap = new ActiveServerMap(this);
    state = BrokerState.RUNNING;
    return true;
  }

  /**
   * Input stream with no data; every read returns -1.
   */
  private static class NullInputStream extends InputStream {
    @Override
    public int read() throws IOException {
      return -1;
    }
  }

  private void run(String[] args) {
    if (!initialize(args)) {
      return;
    }
    final BrokerServerListener serverListener = new BrokerServerListener(this, logger);
    Thread serverThread = new Thread(serverListener);
    serverThread.setName("ServerListener");
    serverThread.start();

    final ClientListener clientListener = new ClientListener(this, logger);
    Thread clientThread = new Thread(clientListener);
    clientThread.setName("ClientListener");
    clientThread.start();

    // Time at which only aging servers were first seen; 0 means this clock is not running.
    long agingStart = 0;

    while (state == BrokerState.RUNNING) {
      try {
        // Sleeps the smaller of 10 seconds and the ping interval; e.g. an interval of 30 gives 10
        // s and 4 gives 4 s. An interrupt is re-flagged rather than ending the loop.
        Thread.sleep(Math.min(10, brokerConfig.brokerPingInterval) * 1000L);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      int activeServers = activeServerMap.size();
      int agingServers = this.agingServers.size();

      if (logBuilder.isInfoLoggable()) {
        logBuilder.startLogMessage("Monitoring Data Server Usage");
        logBuilder.addLogPair("Active Data Server count", Integer.valueOf(activeServers));
        logBuilder.addLogPair("Aging Data Server count", Integer.valueOf(agingServers));
        logBuilder.log(Level.INFO, "Broker.monitor");
      }

      // With no servers at all, the first pass only starts the idle clock. A later pass shuts down
      // once more than brokerIdleTimeout seconds have passed; e.g. 300 means over 300000 ms.
      if (activeServers + agingServers == 0) {
        if (brokerInactivityStart == 0) {
          brokerInactivityStart = System.currentTimeMillis();
          if (logBuilder.isInfoLoggable()) {
            logBuilder.startLogMessage();
            logBuilder.addLogPair("from", Integer.valueOf(0));
            logBuilder.addLogPair("to", Long.valueOf(brokerInactivityStart));
            logBuilder.log(Level.INFO, "Broker.monitor");
          }
        } else if ((System.currentTimeMillis() - brokerInactivityStart)
            > brokerConfig.brokerIdleTimeout * 1000L) {
          if (logBuilder.isInfoLoggable()) {
            logBuilder.startLogMessage("Monitoring Data Server Usage");
            logBuilder.addLogPair(
                "There have been no Data Servers running for",
                brokerConfig.brokerIdleTimeout + " seconds");
            logBuilder.addText("Shutdown the Broker");
            logBuilder.log(Level.INFO, "Broker.monitor");
          }
          state = BrokerState.SHUTTING_DOWN;
        }
      } else if (activeServers == 0 && agingServers != 0) {
        // For example, a serverIdleTimeout of 60 requires agingStart to be more than 120000 ms
        // old.
        if (agingStart == 0) {
          agingStart = System.currentTimeMillis();
        } else if ((System.currentTimeMillis() - agingStart)
            > brokerConfig.serverIdleTimeout * 2000L) {
          // If there have been only aging servers and no
          // active servers for twice the server idle
          // timeout, then start the clock for shutting
          // down the broker.
          agingServers = 0;
          // Setting agingServers to 0 just above changes only the count logged at the end of this
          // pass.
          if (brokerInactivityStart == 0) {
            brokerInactivityStart = System.currentTimeMillis();
            if (logBuilder.isInfoLoggable()) {
              logBuilder.startLogMessage("Monitoring Data Server Usage");
              logBuilder.addLogPair(
                  "Aging Server has not responded for ",
                  brokerConfig.serverIdleTimeout + " seconds");
              logBuilder.addText("Starting the shutdown timer for the Broker");
              logBuilder.log(Level.INFO, "Broker.monitor");
            }
          } else if ((System.currentTimeMillis() - brokerInactivityStart)
              > brokerConfig.brokerIdleTimeout * 1000L) {
            if (logBuilder.isInfoLoggable()) {
              logBuilder.startLogMessage("Monitoring Data Server Usage");
              logBuilder.addLogPair(
                  "There have been no Data Servers running for ",
                  brokerConfig.brokerIdleTimeout + " seconds");
              logBuilder.addText("Shutdown the Broker");
              logBuilder.log(Level.INFO, "Broker.monitor");
            }
            state = BrokerState.SHUTTING_DOWN;
          }
        }
      } else {
        // Any active server resets both clocks, so the idle time must be unbroken to cause a
        // shutdown.
        if (logBuilder.isInfoLoggable()) {
          logBuilder.startLogMessage();
          logBuilder.addLogPair("from", Long.valueOf(brokerInactivityStart));
          logBuilder.addLogPair("to", Integer.valueOf(0));
          logBuilder.log(Level.INFO, "Broker.monitor");
        }
        brokerInactivityStart = 0;
        agingStart = 0;
      }

      if (logBuilder.isInfoLoggable()) {
        logBuilder.startLogMessage("Monitoring Data Server Usage");
        logBuilder.addLogPair("active", Integer.valueOf(activeServers));
        logBuilder.addLogPair("aging", Integer.valueOf(agingServers));
        logBuilder.addLogPair("start", Long.valueOf(brokerInactivityStart));
        logBuilder.addLogPair(
            "inactivity", Long.valueOf(System.currentTimeMillis() - brokerInactivityStart));
        logBuilder.addLogPair("idle timeout", Long.valueOf(brokerConfig.brokerIdleTimeout * 1000L));
        logBuilder.addLogPair("state", state == null ? "null" : state.toString());
        logBuilder.log(Level.INFO, "Broker.monitor");
      }
    }
    // shutdown lets queued client tasks finish but accepts no new ones; the interrupts ask both
    // listener threads to stop.
    clientListener.executor.shutdown();
    serverThread.interrupt();
    clientThread.interrupt();
  }

  /**
   * The broker Java application.
   */
  public static void main(String[] args) {
    Broker broker = new Broker();
    broker.run(args);
    // System.exit ends the JVM even though the listener and client threads are not daemon threads.
    System.exit(0);
  }
}
