/*
 * Creates the connected socket a connection uses, driven by its properties. createSocket first
 * asks ProxyTunnel for a tunnel; when one exists the socket goes to the proxy's host and port and
 * the tunnel is opened over it. With isTLSTunnel set the work goes to SslSocketBuilder through
 * createTunneledSocket; otherwise the socket comes from MultiSubnetConnector or connectDirect, may
 * be wrapped by SnoopSocketFactory when tracing is on, and gets TCP_NODELAY and SO_LINGER. The
 * remaining helpers parse the buffer-size and keep-alive properties that connectDirect applies
 * before connecting.
 */
package com.welrovo.jdbc.mongodb.util;

import com.welrovo.jdbc.mongodb.snoop.TraceChecker;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

public class SocketCreator {
    private static final String SOCKET_RECEIVE_BUFFER_SIZE = "SOCKETRECEIVEBUFFERSIZE";
    public static final String SOCKET_SEND_BUFFER_SIZE = "SOCKETSENDBUFFERSIZE";
    public static final String SOCKET_DEFAULT_RECEIVE_BUFFER_SIZE = "SOCKETDEFAULTRECEIVEBUFFERSIZE";
    public static final String SOCKET_DEFAULT_SEND_BUFFER_SIZE = "SOCKETDEFAULTSENDBUFFERSIZE";
    private static String footprint = "$Revision$";
    /**
     * targetHost and targetPort keep the caller's endpoint, because serverName and portNumber are
     * replaced by the proxy's when a tunnel exists.
     */
    public static final Socket createSocket(String serverName, int portNumber, Properties conProps) throws BufferException {
        Socket channel = null;
        ProxyTunnel tunnel = ProxyTunnel.createTunnel(serverName, portNumber, conProps);
        String targetHost = serverName;
        int targetPort = portNumber;
        if (null != tunnel) {
            serverName = tunnel.getHost();
            portNumber = tunnel.getPort();
        }
        boolean useSSL = Boolean.parseBoolean(conProps.getProperty("isTLSTunnel"));
        // TLS tunneling returns here and skips every later step, including socket options. With a
        // proxy it opens the tunnel itself before the TLS handshake.
        if (useSSL) {
            if (null != tunnel) {
                // The proxy connection and tunnel are set up in plain TCP, then TLS is layered
                // over the tunneled socket for the real target with autoTerminate true.
                channel = connectDirect(serverName, portNumber, parseIntOrDefault((String)conProps.get("CREATESOCKETTIMEOUT"), 0), conProps);
                tunnel.connectThrough(channel);
                return createTunneledSocket(targetHost, targetPort, channel, true, null, conProps);
            }
            // channel is still null here, so SslSocketBuilder opens the connection itself.
            return createTunneledSocket(serverName, portNumber, channel, false, null, conProps);
        }
        try {
            final String directHost = serverName;
            final int directPort = portNumber;
            final Properties properties = conProps;
            // CREATESOCKETTIMEOUT goes to Socket.connect in milliseconds; absent or unparsable
            // gives 0, which waits without a limit.
            final int createSocketTimeout = parseIntOrDefault((String)conProps.get("CREATESOCKETTIMEOUT"), 0);
            if ("true".equalsIgnoreCase((String)conProps.get("MULTISUBNETFAILOVER"))) {
                // This path is bounded by LOGINTIMEOUT instead of CREATESOCKETTIMEOUT and does not
                // apply the buffer-size and keep-alive settings that connectDirect does.
                channel = MultiSubnetConnector.connect(serverName, portNumber, conProps);
            } else {
                channel = (Socket)AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws BufferException {
                        return SocketCreator.connectDirect(directHost, directPort, createSocketTimeout, properties);
                    }
                });
            }
            if (TraceChecker.isTraceEnabled(conProps))
                channel = SnoopSocketFactory.createSnoopSocket(channel, conProps);
        } catch (PrivilegedActionException ae) {
            // connectDirect throws only BufferException, so the wrapped cause is rethrown as that
            // type.
            throw (BufferException)ae.getException();
        }
        try {
            // Socket options are best effort: failures are ignored and the socket is still
            // returned.
            channel.setTcpNoDelay(true);
        } catch (Exception exception) {}
        try {
            String socketLingerStr = (String)conProps.get("TCPSOCKETLINGER");
            // "5" enables linger for 5 seconds, "-1" turns it off, and a non-number is skipped by
            // the catch.
            if (socketLingerStr != null) {
                int socketLingerSeconds = Integer.parseInt(socketLingerStr);
                if (socketLingerSeconds >= 0) {
                    channel.setSoLinger(true, socketLingerSeconds);
                } else {
                    channel.setSoLinger(false, 0);
                }
            }
        } catch (Exception exception) {}
        // The tunnel is opened only after the options are set, on the possibly snoop-wrapped
        // socket.
        if (null != tunnel)
            tunnel.connectThrough(channel);
        return channel;
    }

    /**
     * Builds the socket through SslSocketBuilder with no wrapped socket and the given customizer;
     * a NoClassDefFoundError while doing so becomes BufferException 1043.
     */
    public static final Socket createSocketWithFactory(String serverName, int portNumber, Properties conProps, SocketCustomizer customizer) throws BufferException {
        try {
            return SslSocketBuilder.createSecureSocket(serverName, portNumber, (Socket)null, false, null, conProps, customizer);
        } catch (NoClassDefFoundError e) {
            BufferException be = new BufferException(1043);
            throw be;
        }
    }

    public static final Socket createDirectSocket(String hostName, int portNumber, Properties connectionProperties) throws BufferException {
        return createSocketWithFactory(hostName, portNumber, connectionProperties, (SocketCustomizer)null);
    }

    public static final Socket createTunneledSocket(String hostName, int portNumber, Socket wrappedChannel, boolean autoTerminate, String[] tlsProtocols, Properties connectionProperties) throws BufferException {
        try {
            return SslSocketBuilder.createSecureSocket(hostName, portNumber, wrappedChannel, autoTerminate, tlsProtocols, connectionProperties);
        } catch (NoClassDefFoundError e) {
            BufferException be = new BufferException(1043);
            throw be;
        }
    }

    /**
     * Options are set before connect so they apply from the start of the connection. Failures map
     * to 1021 for an unknown host, 1020 with a CreateSocketTimeout message on timeout, and 1020
     * with the cause's message otherwise.
     */
    public static final Socket connectDirect(String hostName, int portNumber, int timeout, Properties conProps) throws BufferException {
        Socket channel = null;
        try {
            channel = new Socket();
            int defaultReceiveBufferSize = getDefaultReceiveBufferSize(conProps);
            int defaultSendBufferSize = getDefaultSendBufferSize(conProps);
            applyBufferSizes(channel, conProps, defaultReceiveBufferSize, defaultSendBufferSize);
            applyKeepAlive(channel, conProps);
            channel.connect(new InetSocketAddress(hostName, portNumber), timeout);
        } catch (UnknownHostException he) {
            throw new BufferException(1021, new String[] { hostName });
        } catch (SocketTimeoutException ste) {
            throw new BufferException(1020, new String[] { hostName, String.valueOf(portNumber), "the time designated by the CreateSocketTimeout connect option has elapsed"
                    });
        } catch (Exception e) {
            throw new BufferException(1020, new String[] { hostName, String.valueOf(portNumber), e.getMessage()
                    });
        }
        return channel;
    }

    /**
     * For each direction the explicit property wins: values below -1 become 0, 0 falls back to the
     * default when that is positive, and only positive sizes are applied. Unset with a default of
     * 65536 gives 65536; "-1" leaves the system size even when a default exists.
     */
    public static void applyBufferSizes(Socket channel, Properties conProps, int defaultReceiveBufferSize, int defaultSendBufferSize) {
        int socketSendBufferSize = 0;
        int socketReceiveBufferSize = 0;
        socketSendBufferSize = parseIntOrDefault((String)conProps.get("SOCKETSENDBUFFERSIZE"), 0);
        if (socketSendBufferSize < -1)
            socketSendBufferSize = 0;
        if (socketSendBufferSize == 0 && defaultSendBufferSize > 0)
            socketSendBufferSize = defaultSendBufferSize;
        if (socketSendBufferSize > 0)
            try {
                channel.setSendBufferSize(socketSendBufferSize);
            } catch (Exception exception) {}
        socketReceiveBufferSize = parseIntOrDefault((String)conProps.get("SOCKETRECEIVEBUFFERSIZE"), 0);
        if (socketReceiveBufferSize < -1)
            socketReceiveBufferSize = 0;
        if (socketReceiveBufferSize == 0 && defaultReceiveBufferSize > 0)
            socketReceiveBufferSize = defaultReceiveBufferSize;
        if (socketReceiveBufferSize > 0)
            try {
                channel.setReceiveBufferSize(socketReceiveBufferSize);
            } catch (Exception exception) {}
    }

    public static int getDefaultSendBufferSize(Properties conProps) {
        return parseIntOrDefault(conProps.getProperty("SOCKETDEFAULTSENDBUFFERSIZE"), 0);
    }

    /**
     * KEEPALIVE takes precedence over TCPKEEPALIVE; only a value parsing as true calls
     * setKeepAlive, so false leaves the socket's setting as it is.
     */
    public static void applyKeepAlive(Socket channel, Properties conProps) {
        boolean keepAlive = false;
        Object keepAliveObj = conProps.get("KEEPALIVE");
        if (keepAliveObj == null)
            keepAliveObj = conProps.get("TCPKEEPALIVE");
        try {
            if (keepAliveObj != null)
                keepAlive = Boolean.parseBoolean(keepAliveObj.toString());
        } catch (NumberFormatException numberFormatException) {}
        if (keepAlive)
            try {
                channel.setKeepAlive(keepAlive);
            } catch (Exception exception) {}
    }

    public static int getDefaultReceiveBufferSize(Properties conProps) {
        return parseIntOrDefault(conProps.getProperty("SOCKETDEFAULTRECEIVEBUFFERSIZE"), 0);
    }

    /**
     * Null or unparsable input returns defaultValue; "abc" with a default of 0 gives 0.
     */
    public static int parseIntOrDefault(String strValue, int defaultValue) {
        int iValue = defaultValue;
        if (null != strValue)
            try {
                iValue = Integer.parseInt(strValue);
            } catch (Exception exception) {}
        return iValue;
    }
}
