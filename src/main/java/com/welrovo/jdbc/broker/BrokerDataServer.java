/*
 * Tracks one launched data server for the Broker: its address, process, the drivers it serves, its
 * connection count and a state that moves from STARTING toward AGING and SHUTDOWN.
 * incrementConnectionCount moves the server from the Broker's active map to its aging list once it
 * has handed out its maximum number of connections. updateStatistics, fed with usage reports,
 * shuts down a running server that stays idle past the timeout or an aging one that reports no
 * use. shutdown removes the entry from whichever collection its previous state placed it in.
 */
package com.welrovo.jdbc.broker;

import com.welrovo.jdbc.broker.utilities.BrokerLogger;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Represents a single Data Server.
 *
 */
public class BrokerDataServer {

    enum ServerState {
        STARTING( "STARTING"),
        RUNNING( "RUNNING"),
        AGING( "AGING"),
        SHUTDOWN( "SHUTDOWN");

        String name;
        ServerState(String name){
            this.name = name;
        }

        String getName(){
            return name;
        }
    }

    String lookupKey;
    int serverId;
    String serverHost;
    int serverPort;
    Broker broker;
    Process process;
    Socket socket;
    int connectionCount;
    int maxConnections;
    boolean inUse;
    long lastActivityTime;
    long serverStartTime;
    long statisticOne;
    long statisticTwo;
    long statisticThree;
    /**
     * Driver names are appended without a duplicate check; hasDriver only tests membership.
     */
    List<String> drivers = Collections.synchronizedList(new ArrayList<>());
    ServerState state = ServerState.STARTING;

    /**
     * Create a new Broker Data Server Entry.
     *
     * @param broker      the owning Broker
     * @param lookupKey   allow finding this Data Server by its JVM settings
     * @param userDriver  the first driver serviced by this Data Server
     */
    BrokerDataServer(Broker broker, String lookupKey, String userDriver) {
        super();
        this.lookupKey = lookupKey;
        drivers.add(userDriver);
        // The creating request counts as the first connection, so with maxConnections 5 the fourth
        // call to incrementConnectionCount retires the server.
        connectionCount = 1;
        this.broker = broker;
        maxConnections = broker.brokerConfig.maxConnectionsPerServer;
    }

    /**
     * The first report only records serverStartTime. Later idle reports measure idle time in
     * seconds from the first idle report, and a report of the server in use resets
     * lastActivityTime to 0, so the next idle spell starts fresh.
     */
    void updateStatistics(boolean serverInUse, long activityTime, long statOne, long statTwo, long statThree, BrokerLogger logger) {
        int idleTime = 0;

        if (serverStartTime != 0) {
            if (!serverInUse) {
                if (lastActivityTime == 0) {
                    lastActivityTime = activityTime;
                } else {
                    // how long has this server been idle
                    idleTime = (int) ((activityTime - lastActivityTime) / 1000);
                }
            } else {
                lastActivityTime = 0;
            }

            if (state == ServerState.RUNNING) {
                //if no JDBC connections to server and the idle time out is exceeded
                if (idleTime > broker.brokerConfig.serverIdleTimeout) {
                    if (logger.isInfoLoggable()) {
                        logger.startLogMessage("Data Server had no active connections for the timeout period, shut it down.");
                        logStatus(logger);
                        logger.log(Level.INFO, "BrokerDataServer.updateStatistics");
                    }
                    broker.activeServerMap.removeDataServer(lookupKey);
                    state = ServerState.SHUTDOWN;
                }
            } else if (state == ServerState.AGING && !serverInUse) {
                //no JDBC connections to server
                if (logger.isInfoLoggable()) {
                    logger.startLogMessage("Aging Data Server has no active connection, shut it down.");
                    logStatus(logger);
                    logger.log(Level.INFO, "BrokerDataServer.updateStatistics");
                }
                // An aging server is shut down on its first report of no use, with no idle timeout
                // applied.
                broker.agingServers.remove(this);
                state = ServerState.SHUTDOWN;
            } else if (logger.isInfoLoggable()) {
                logger.startLogMessage("Server statistics.");
                logStatus(logger);
                logger.log(Level.INFO, "BrokerDataServer.updateStatistics");
            }
            this.inUse = serverInUse;
        } else {
            serverStartTime = activityTime;
            if (logger.isInfoLoggable()) {
                logger.startLogMessage("Server statistics.");
                logStatus(logger);
                logger.log(Level.INFO, "BrokerDataServer.updateStatistics");
            }
        }

        this.inUse = serverInUse;
        this.statisticOne = statOne;
        this.statisticTwo = statTwo;
        this.statisticThree = statThree;
    }

    /**
     * The state is read before it is overwritten, because the previous state decides whether the
     * entry is in the aging list or the active map.
     */
    void shutdown(BrokerLogger logger) {
        ServerState previousState = state;
        state = ServerState.SHUTDOWN;
        if (logger.isInfoLoggable()) {
            logger.startLogMessage("Something happened to the BrokerDataServer.");
            logStatus(logger);
            logger.log(Level.INFO, "BrokerDataServer.shutdown");
        }

        /* remove from list */
        if (previousState == ServerState.AGING) {
            broker.agingServers.remove(this);
        } else {
            broker.activeServerMap.removeDataServer(lookupKey);
        }
    }

    boolean hasDriver(String driver) {
        return drivers.contains(driver);
    }

    void addDriver(String driver) {
        drivers.add(driver);
    }

    void incrementConnectionCount(BrokerLogger logger) {
        // The pre-increment compares the count after this connection, so a count that reaches
        // maxConnections retires the server; it is removed from the active map before it is added
        // to the aging list.
        if (++connectionCount >= maxConnections) {
            broker.activeServerMap.removeDataServer(lookupKey);
            if (logger.isInfoLoggable()) {
                logger.startLogMessage("Max allowed connections achieved by Data Server, move server from Active to Aging");
                logStatus(logger);
                logger.log(Level.INFO, "BrokerDataServer.incrementConnectionCount");
            }
            state = ServerState.AGING;
            broker.agingServers.add(this);
        }
    }

    /**
     * Only adds pairs to the current log message; the caller must start the message before this
     * call and log it afterwards.
     */
    void logStatus(BrokerLogger log) {

        log.addIntPair("Server ID",serverId);
        log.addLogPair("Lookup Key",lookupKey);
        log.addLogPair("Server Start",BrokerLogger.formatDate(serverStartTime));
        log.addLogPair("Server Address", serverHost + ':' + serverPort);
        log.addIntPair("Connections Sent",connectionCount);
        log.addIntPair("Connections Allowed",maxConnections);
        log.addLogPair("Server Inuse",inUse);
        log.addLogPair("ServerState", state.getName());
        log.addListPair("Drivers Serviced",drivers);
    }
}
