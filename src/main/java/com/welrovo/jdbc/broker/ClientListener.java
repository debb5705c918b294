/*
 * Accepts client sockets on the broker port and runs each one on a pool thread as a
 * BrokerClientSideThread. If the port cannot be opened or accept fails, it closes the socket, sets
 * the broker state to SHUTTING_DOWN and signals the broker's waiter. addClient records at most ten
 * clients in a synchronized list.
 */
package com.welrovo.jdbc.broker;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientListener implements Runnable {
  Broker broker;
  Logger logger;
  ThreadPoolExecutor executor;
  BrokerLogger logBuilder;
  List<BrokerClientSideThread> clients = Collections.synchronizedList(new ArrayList<>());

  /**
   * Construct the listener.
   *
   */
  public ClientListener(Broker broker, Logger logger) {
    this.broker = broker;
    this.logger = logger;
    // Core and maximum size are both 500, so a task is queued only when all 500 threads are busy.
    // 501 is only the initial capacity of the priority queue, which grows without bound.
    this.executor =
        new ThreadPoolExecutor(
            500,
            500,
            30L,
            TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(501),
            new ClientThreadFactory());
    this.logBuilder = new BrokerLogger(Logger.getLogger("datadirect.cloud.broker"));
  }

  /**
   * Listener for the client threads to connect to BrokerServer.
   *
   */
  @Override
  public void run() {
    ServerSocket theServer = null;
    try {
      // Binds on all local addresses at brokerPortNumber, which initialize requires to be set.
      theServer = new ServerSocket(broker.brokerConfig.brokerPortNumber);
    } catch (IOException e) {
      if (logBuilder.isSevereLoggable()) {
        logBuilder.addText("Could not open Client Listener. ");
        logBuilder.addText(e.getMessage() + ". ");
        logBuilder.addText("Shut down Client Listener.");
        logBuilder.log(Level.SEVERE, "BrokerClientListener.run");
      }
      broker.state = Broker.BrokerState.SHUTTING_DOWN;
      broker.brokerWaitNotify.signal();
      return;
    }
    if (logBuilder.isFinestLoggable()) {
      logBuilder.startLogMessage("Broker Client Listener Initialized");
      logBuilder.addIntPair("ClientListenerPort", theServer.getLocalPort());
      logBuilder.log(Level.FINEST, "BrokerClientListener.run");
    }
    boolean running = true;
    try {
      // Loops until accept throws. Each accepted socket goes to the pool, so the loop returns
      // straight to accept.
      while (running) {
        try {
          Socket theClient = theServer.accept();
          if (logBuilder.isFinestLoggable()) {
            logBuilder.startLogMessage("Broker Client Listener Initialized. ");
            logBuilder.addText("Accept - ");
            logBuilder.addLogPair(
                "Remote Client Address", theClient.getRemoteSocketAddress().toString());
            logBuilder.log(Level.FINEST, "BrokerClientListener.run");
          }
          BrokerClientSideThread brokerClientThread =
              new BrokerClientSideThread(broker, this, theClient);
          executor.execute(brokerClientThread);
        } catch (IOException e) {
          if (logBuilder.isSevereLoggable()) {
            logBuilder.startLogMessage("Client Listener error. ");
            logBuilder.addText(e.getMessage() + ". ");
            logBuilder.addText("Shut down Client Listener.");
            logBuilder.log(Level.SEVERE, "BrokerClientListener.run");
          }
          running = false;
        }
      }
    } finally {
      if (theServer != null) {
        if (logBuilder.isFinestLoggable()) {
          logBuilder.startLogMessage("Client Server Listener closing");
          logBuilder.log(Level.FINEST, "BrokerClientListener.run");
        }
        try {
          theServer.close();
        } catch (IOException allowed) {
        }
      }
    }
    // Once the loop ends, the broker is told to shut down, just as when the port cannot be opened.
    broker.state = Broker.BrokerState.SHUTTING_DOWN;
    broker.brokerWaitNotify.signal();
  }

  void addClient(BrokerClientSideThread brokerClientSideThread) {
    // After ten clients are recorded, later ones are not added, and nothing in this class removes
    // entries.
    if (clients.size() < 10) {
      clients.add(brokerClientSideThread);
    }
  }

  class ClientThreadFactory implements ThreadFactory {
    /**
     * Counter behind the thread names, giving "Client Thread1", "Client Thread2" and so on.
     */
    int threadNumber = 1;

    @Override
    public Thread newThread(Runnable r) {
      Thread ret = new Thread(r);
      ret.setName("Client Thread" + threadNumber++);
      return ret;
    }
  }
}
