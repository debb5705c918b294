/*
 * Accepts connections from data servers on the server listener port and hands each one to a new
 * BrokerServerSideThread running on its own thread. The accept timeout equals the broker ping
 * interval, so the loop wakes at that interval to check whether the Broker is SHUTTING_DOWN. If
 * the port cannot be opened, accept fails, or shutdown is seen, the listener closes its socket. It
 * then sets the Broker state to SHUTTING_DOWN and signals brokerWaitNotify.
 */
package com.welrovo.jdbc.broker;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import static com.welrovo.jdbc.broker.BrokerConstants.LOGGER_NAME;

public class BrokerServerListener implements Runnable {
    Broker broker;
    Logger logger;
    BrokerLogger logWrapper;
    /**
     * Holds at most 10 client threads; addClientThread drops any beyond that.
     */
    List<BrokerClientSideThread> clientThreads = Collections.synchronizedList(new ArrayList<BrokerClientSideThread>());
    
    public BrokerServerListener(Broker broker, Logger logger) {
        super();
        this.broker = broker;
        this.logger = logger;
        this.logWrapper = new BrokerLogger(Logger.getLogger(LOGGER_NAME));
    }

    @Override
    public void run() {
        ServerSocket dataServerSocket = null;
        Socket ds = null;
        int count = 1;
        try {
           try {
                // Port 0 lets the operating system pick a free port, which the next lines write
                // back into the config, so afterwards it holds the real port.
                dataServerSocket = new ServerSocket(broker.brokerConfig.serverListenerPort);
               // Seconds become milliseconds, so the default interval of 30 gives 30000 ms. An
               // interval of 0 disables the timeout, and accept then blocks until a connection
               // arrives, so shutdown is not noticed in between.
               dataServerSocket.setSoTimeout(broker.brokerConfig.brokerPingInterval * 1000);
               if (broker.brokerConfig.serverListenerPort <= 0)
                   broker.brokerConfig.serverListenerPort = dataServerSocket.getLocalPort();
            } catch(IOException ex) {
                if (logWrapper.isSevereLoggable()) {
                    logWrapper.addText("Could not open Server Listener. ");
                    logWrapper.addText(ex.getMessage() + ". ");
                    logWrapper.addText("Shut down Server Listener.");
                    logWrapper.log(Level.SEVERE, "BrokerServerListener.run");
                }
                // Marking the Broker as shutting down and signalling wakes whatever waits on
                // brokerWaitNotify, since the Broker cannot work without this listener.
                broker.state = Broker.BrokerState.SHUTTING_DOWN;
                broker.brokerWaitNotify.signal();
                return;
            }
            if (logWrapper.isFinestLoggable()) {
                logWrapper.startLogMessage("Broker Server Listener Initialized");
                logWrapper.addIntPair("ServerListenerPort", dataServerSocket.getLocalPort());
                logWrapper.log(Level.FINEST, "BrokerServerListener.run");
            }
            boolean alive = true;
            while(alive) {
                try {
                    // accept Data Server connection
                    ds = dataServerSocket.accept();
                    if (logWrapper.isFinestLoggable()) {
                        logWrapper.startLogMessage("Broker Server Listener Initialized. ");
                        logWrapper.addText("Accept - ");
                        logWrapper.addLogPair("Remote Server Address", ds.getRemoteSocketAddress().toString());
                        logWrapper.log(Level.FINEST, "BrokerServerListener.run");
                    }
                    BrokerServerSideThread bsst = new BrokerServerSideThread(ds);
                    Thread t = new Thread(bsst);
                    // Threads are named DataServer Thread1, DataServer Thread2 and so on, in the
                    // order connections are accepted.
                    t.setName("DataServer Thread" + count++);
                    t.start();
                } catch (SocketTimeoutException socketTimeoutException) {
                    // A timeout is the normal idle wake-up; the loop ends here only once the
                    // Broker is shutting down.
                    if (broker.state == Broker.BrokerState.SHUTTING_DOWN)
                        alive = false;
                } catch (IOException ioex) {
                    if (logWrapper.isSevereLoggable()) {
                        logWrapper.startLogMessage("Server Listener error. ");
                        logWrapper.addText(ioex.getMessage() + ".  ");
                        logWrapper.addText("Shut down Server Listener.");
                        logWrapper.log(Level.SEVERE, "BrokerServerListener.run");
                    }
                    // socket error - shutdown Server Listener
                    alive = false;
                }
            }
        } finally {
            if (null!= dataServerSocket) {
                if (logWrapper.isFinestLoggable()){
                    logWrapper.startLogMessage("Broker Server Listener closing");
                    logWrapper.log(Level.FINEST, "BrokerServerListener.run");
                }
                try {
                    dataServerSocket.close();
                } catch (IOException ioex) {
                }
            }
        }
        // Every way out of the loop reaches this point, so the Broker is told to shut down
        // whenever this listener stops.
        broker.state = Broker.BrokerState.SHUTTING_DOWN;
        broker.brokerWaitNotify.signal();
    }

    void addClientThread(BrokerClientSideThread clientThread) {
        if (clientThreads.size() < 10)
            clientThreads.add(clientThread);
    }
}
