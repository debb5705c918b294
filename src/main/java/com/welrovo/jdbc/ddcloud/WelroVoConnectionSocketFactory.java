package com.welrovo.jdbc.ddcloud;

import com.galletro.interfaces.AuthUserLookup;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

/**
 * Opens the sockets of a connection to an on-premise data source. A connection with a connector
 * ID does not connect out: it asks the on-premise connector, through the host's notification
 * service, to connect in to the host listener, and waits (WelroVoWaitingConnection) for that
 * socket. Other connections get a plain socket.
 */
public class WelroVoConnectionSocketFactory implements ConnectionSocketFactory
{
    /** Address of the host listener as the connectors reach it: host, newline, port. */
    static volatile String opaAddress = "";
    /** Whether the host is the data-to-cloud service rather than the cloud service. */
    private static volatile boolean d2c;
    private static volatile Object notifier;
    private static volatile Method notifyMethod;
    private static WelroVoWaitingConnections waitingConnections;
    private static WelroVoHostListener hostListener;

    private final DDCloudImplConnection connection;

    WelroVoConnectionSocketFactory(DDCloudImplConnection connection)
    {
        this.connection = connection;
    }

    static boolean isD2C()
    {
        return d2c;
    }

    /**
     * Starts the listener the connectors connect in to, on the given port, and the thread that
     * retries and times out the waiting connections.
     */
    public static synchronized void startServer(ExecutorService executorService, String advertisedHost, int port, boolean usingSSL,
            int retryDelaySeconds, int maxRetries, AuthUserLookup authUserLookup, Object environment, boolean dataToCloud)
    {
        // Only the first call starts anything. Later calls are ignored, even with other arguments,
        // until stopServer clears hostListener.
        if (hostListener != null)
            return;
        d2c = dataToCloud;
        // The connectors are sent the host and port on two lines, so port 5000 becomes the host
        // followed by "\n5000".
        opaAddress = advertisedHost + "\n" + port;
        waitingConnections = new WelroVoWaitingConnections(executorService, retryDelaySeconds, maxRetries, authUserLookup, environment);
        waitingConnections.start();
        hostListener = new WelroVoHostListener(executorService, port, usingSSL, null, null);
        hostListener.start();
    }

    public static synchronized void stopServer()
    {
        // Clearing both fields lets a later startServer start afresh. opaAddress and d2c keep
        // their last values.
        if (hostListener != null) {
            hostListener.shutdownServer();
            waitingConnections.shutdownServer();
            hostListener = null;
            waitingConnections = null;
        }
    }

    /**
     * The host's notification service: methodName(String message, String connectorId) of the
     * given object sends a message to an on-premise connector.
     */
    public static void setNotifier(Object target, String methodName) throws NoSuchMethodException
    {
        // getMethod finds only a public method taking exactly two String parameters. Otherwise it
        // throws NoSuchMethodException and the notifier stays as it was.
        notifyMethod = target.getClass().getMethod(methodName, String.class, String.class);
        notifier = target;
    }

    /** Sends a message to the connector with the given ID through the host's notification service. */
    static void postMessage(String message, String connectorId) throws IllegalAccessException, InvocationTargetException
    {
        // The method is read once into a local, so the null check and the invoke use the same
        // Method.
        Method method = notifyMethod;
        if (method == null)
            throw new IllegalArgumentException("No notification service is set for the on-premise connectors");
        // An exception thrown by the notification method itself arrives wrapped in
        // InvocationTargetException.
        method.invoke(notifier, message, connectorId);
    }

    @Override
    public Socket createSocket(HttpContext context) throws IOException
    {
        // A connector socket comes back already connected, and connectSocket below then returns it
        // as it is.
        if (connection.hasConnectorId())
            return new WelroVoWaitingConnection(connection).connectSocket();
        return PlainConnectionSocketFactory.getSocketFactory().createSocket(context);
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
            InetSocketAddress localAddress, HttpContext context) throws IOException
    {
        // A connector's socket arrives connected.
        if (socket != null && socket.isConnected())
            return socket;
        // Unconnected sockets, including the plain ones from createSocket, are connected out to
        // the remote address here.
        return PlainConnectionSocketFactory.getSocketFactory().connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
    }
}
