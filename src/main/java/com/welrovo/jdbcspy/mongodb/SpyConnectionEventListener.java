package com.welrovo.jdbcspy.mongodb;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

/**
 * Spy implementation of javax.sql.ConnectionEventListener.
 */
public class SpyConnectionEventListener implements ConnectionEventListener {
    private static String footprint = "$Revision$";

    /**
     * ConnectionEventListener that this ConnectionEventListener decorates.
     */
    private ConnectionEventListener listener;

    /**
     * Pooled connection reported as the source of forwarded events.
     */
    private SpyPooledConnection pooledConnection;

    /**
     * Logger to write log info to.
     */
    private SpyLogger logger;

    /**
     * Object ID.
     */
    private int id;


    /**
     * Creates a spy ConnectionEventListener that decorates and logs operations
     * on a given ConnectionEventListener.
     *
     * @param p             ConnectionEventListener that this ConnectionEventListener
     *                      decorates.
     * @param pooledConnection the pooled connection
     * @param logger        Logger to write log info to.
     */
    public SpyConnectionEventListener(ConnectionEventListener p,
                                      SpyPooledConnection pooledConnection, SpyLogger logger) {
        this.listener = p;
        this.pooledConnection = pooledConnection;
        this.logger = logger;
        // This counter belongs to this class alone, so ids here are numbered independently of
        // other spy objects.
        this.id = ++Id;
    }


    /**
     * @see javax.sql.ConnectionEventListener#connectionClosed
     */
    @Override
    public final void connectionClosed(javax.sql.ConnectionEvent connectionEvent) {
        // There is no onInit/onClose bracket here. An exception thrown by the wrapped listener
        // reaches the caller without being logged.
        logger.println(this + ".connectionClosed(ConnectionEvent connectionEvent)");
        // A new event is built whose source is the spy pooled connection. The listener therefore
        // sees the wrapper as the source, and the incoming event's source is discarded.
        ConnectionEvent delegateEvent = new ConnectionEvent(this.pooledConnection);
        listener.connectionClosed(delegateEvent);
    }

    /**
     * @see javax.sql.ConnectionEventListener#connectionErrorOccurred
     */
    @Override
    public final void connectionErrorOccurred(javax.sql.ConnectionEvent connectionEvent) {
        logger.println(this + ".connectionErrorOccurred(ConnectionEvent connectionEvent)");
        logger.println("connectionEvent.getSQLException() = "
                + connectionEvent.getSQLException());
        // The SQLException from the incoming event is carried over, and it is null if that event
        // had none.
        ConnectionEvent delegateEvent = new ConnectionEvent(this.pooledConnection, connectionEvent.getSQLException());
        listener.connectionErrorOccurred(delegateEvent);
    }


    /**
     * @return id
     */
    @Override
    public final String toString() {
        return "ConnectionEventListener[" + id + "]";
    }


    /**
     * Next available id.
     */
    private static int Id = 0;
}
