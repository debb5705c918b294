/*
 * Handles one socket accepted by the host listener. For SSL it first completes the handshake in
 * server mode, then reads the host's header block and acts on it. A health probe gets a bare 200
 * reply. A 200 status with a host id takes the client waiting under that id from
 * WelroVoWaitingConnections, writes a WebSocket, tunnel-upgrade or plain 200 response, and hands
 * the socket to that client. A non-200 status with a non-empty id signals an error to any client
 * waiting under that id. In every case except a successful hand-off, the socket is closed before
 * makeHostConnection returns.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.jdbc.ddcloud.base.BaseMessages;
import com.welrovo.opc.ConnectionProperties;
import com.welrovo.opc.WebSocketFramedSocket;
import com.galletro.interfaces.OpConnectionInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

public class WelroVoMakeHostConnection implements Runnable
{
    private Socket hostSocket;
    /**
     * Header name used in every response to tell the host how many clients are still waiting.
     */
    static final String keyWaitingCount = "x-datadirect-opas-waiting-count";

    // No pooling is implemented; get() always creates a new instance
    static class Pool
    {
        static int maxListSize = 50;
        
        public static void setMaxListSize(int max)
        {
            maxListSize = max;
        }
        
        public static WelroVoMakeHostConnection get()
        {
            return new WelroVoMakeHostConnection();
        }
        
        public static void put(WelroVoMakeHostConnection hostConnection)
        {
            return;
        }
    }
    
    private static final Logger logger = Logger.getLogger("datadirect.jdbc.ddhybrid.onpremise.common");

    /**
     * Constructs a WelroVoMakeHostConnection object.
     */
    public WelroVoMakeHostConnection()
    {}
    
    public WelroVoMakeHostConnection(Socket socket)
    {
        this.hostSocket = socket;
    }
    
    public void setSocket(Socket socket)
    {
        this.hostSocket = socket;
    }
    
    /**
     * Completes the SSL handshake when needed, then connects the accepted host socket
     * to a waiting client.
     */
    public void run(){
        
        try
        {
            // Server mode and an explicit handshake make handshake failures surface here as
            // IOException, before any header is read.
            if (hostSocket instanceof SSLSocket) {
                SSLSocket clientSocket = (SSLSocket) hostSocket;
                clientSocket.setUseClientMode(false);
                clientSocket.startHandshake();
            }
            
            makeHostConnection(this.hostSocket);
            
        } catch (IOException ex) {
            // Only the handshake can throw IOException here, because makeHostConnection catches
            // its own IOExceptions.
            try {
                if(!hostSocket.isClosed())
                    hostSocket.close();
                hostSocket = null;
                
            } catch (IOException ex1) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.logp(Level.WARNING, logger.getName(), "run", "IOException closing socket after handshake error, " + ex.getMessage());
                }
            }
        }
    }
    
    public void makeHostConnection(Socket socket) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, logger.getName(), "makeHostConnection", "On-Premise host is responding to connection request.");
        }
        
        // Set to false only when connectWaitingClient reports that it has handed the socket over;
        // on every other path the finally block closes the socket.
        boolean closeSocket = true;
        try {
            
            if (!socket.isConnected())
            {
                if (logger.isLoggable(Level.INFO))
                {
                    logger.logp(Level.INFO, logger.getName(), "makeHostConnection", "On-Premise host client socket is disconnected"
                                    + " [remote-address=" + socket.getRemoteSocketAddress().toString()+ "]"
                                    + "[remote-port=" + socket.getPort() + "]");
                }
                return;
            }
            // The code expects the parsed map to carry the status code under the HTTPSTATUS key,
            // together with the headers read below.
            String response = ConnectionProperties.readHeaders(socket);

            Map<String, String> responseHeaders = ConnectionProperties.parseHeaders(response);
            String httpEndpoint = responseHeaders.get("HealthProbe");
            // Any value for this header, even an empty one, marks a health probe: the host gets a
            // bare 200 reply, and the socket is closed in finally without further logging.
            if (httpEndpoint != null)
            {
                String sb = "HTTP/1.1 200 OK\r\n\r\n";
                socket.getOutputStream().write(sb.getBytes(StandardCharsets.UTF_8));
                return;
            }

            if (logger.isLoggable(Level.INFO))
            {
                logger.logp(Level.INFO, logger.getName(), "makeHostConnection", 
                                "HTTP response from on-premise host initial connection, "+ response.replace("\r\n", "<CRLF>"));
            }

            String connectorId =  responseHeaders.get("X-DataDirect-OPAS-HostId");
            String connectorName =  responseHeaders.get("opDasService");
            
            // An empty name is treated as absent, so the default name from the messages is used in
            // the error below.
            if ((null != connectorName) && (connectorName.length() == 0))
            {
                connectorName = null;
            }

            if (logger.isLoggable(Level.INFO))
                logger.logp(Level.INFO, logger.getName(), "makeHostConnection",
                                "On-Premise [connectorId="+ ((null == connectorId) ? "null" : connectorId) + 
                                "][connector-name="+ ((null == connectorName) ? "null" : connectorName) + "]");

            String httpStatusResponse = responseHeaders.get("HTTPSTATUS");
            
            // Exact string comparison: only "200" counts as success, and a missing status counts
            // as failure.
            boolean ok = "200".equals(responseHeaders.get("HTTPSTATUS"));
            
            if ((null != connectorId) && ok)
            {
                // Returns false when no client is waiting, the WebSocket response cannot be built
                // or the write fails; in those cases the socket is closed in finally.
                closeSocket = !connectWaitingClient(socket, connectorId, responseHeaders.get("opDataHostService"), responseHeaders);
            }
            else if (ok && (null != connectorId))
            {
                String sb = "HTTP/1.1 400 Bad Request\r\n"
                        + keyWaitingCount+":0\r\n\r\n";  
                socket.getOutputStream().write(sb.getBytes(StandardCharsets.UTF_8));
            }
            else if (!ok && (null != connectorId) && !connectorId.isEmpty())
            {
                if (logger.isLoggable(Level.INFO))
                    logger.logp(Level.INFO, logger.getName(), "makeHostConnection", "On-Premise Host does not "
                                    + "support this request or could not connect to the OPDAS"
                                    + "[host-device-id=" + connectorId + "]"
                                    + "[host-address=" + socket.getInetAddress().toString() + ":" + socket.getPort() + "]");
                
                // Removing the client ensures it is not paired with a later host socket; it is
                // woken with an error that carries the host id and name as arguments.
                WelroVoWaitingConnection connection = WelroVoWaitingConnections.removeWaitingClient(connectorId);

                if (null != connection)
                {
                    // The message id chosen depends on WelroVoConnectionSocketFactory.isD2C().
                    if (null == connectorName)
                    {
                        connectorName = connection.messages().getMessage(WelroVoConnectionSocketFactory.isD2C() ? 18019 : 
                            18023, null, false);
                    }
                    connection.signalError(18011, 404, 
                                    18016, new String[] {connectorId, connectorName});
                }
            }
            else if (logger.isLoggable(Level.INFO)) {
                // Reached when the host id header is missing, or when it is empty and the status
                // is not 200.
                logger.logp(Level.INFO, logger.getName(), "makeHostConnection", "Invalid response header was"
                                + " received from on premise host, [remote-socket="+socket.getRemoteSocketAddress().toString()+ "]");
            }
        }
        catch (SocketException ex)
        {
            if (logger.isLoggable(Level.INFO)) {
                logger.logp(Level.INFO, logger.getName(), "makeHostConnection", "SocketException reading HTTP header from remote connection [remote-socket=" + 
                                socket.getRemoteSocketAddress().toString() + "][exception=" + ex.toString() + "]");
            }
        }
        catch (IOException ex)
        {
            if (logger.isLoggable(Level.INFO)) {
                logger.logp(Level.INFO, logger.getName(), "makeHostConnection", "IOException reading HTTP headers from remote connection " + socket.getRemoteSocketAddress().toString() + ", " + ex.toString());
            }
        }
        finally
        {
            // Skips sockets already closed, such as one closed by the other side.
            if (closeSocket && !socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Pairs a host socket with the client waiting under connectorId and returns true only when the
     * client is found and the response is written. True means the waiting connection now owns the
     * socket; false means the caller must close it.
     */
    static boolean connectWaitingClient(Socket socket, String connectorId, String remoteEndpoint, Map<String, String> httpHeaders)
    {
        if (logger.isLoggable(Level.INFO))
            logger.logp(Level.INFO, logger.getName(), "connectWaitingClient", "Attempting to connect waiting On-Premise Client to On-Premise Host ID " + connectorId);
        
        // Removal comes first, so each waiting client is paired with at most one host socket.
        WelroVoWaitingConnection connection = WelroVoWaitingConnections.removeWaitingClient(connectorId);
        
        if (null != connection)
        {
            boolean webproxy = (null == httpHeaders.get("X-DataDirect-OPC-Host")) ? false : true;
            String webSocketKeyHeader = httpHeaders.get("Sec-WebSocket-Key");
            // When both the WebSocket key and the proxy host header are present, the WebSocket
            // response takes precedence.
            boolean websocket = (null != webSocketKeyHeader);
            OpConnectionInfo connInfo = connection.getOPConnectionInfo();
            // The cast throws ClassCastException unless the connection info is a
            // DDCloudImplConnection.
            DDCloudLogBuffer logBuffer = new DDCloudLogBuffer((DDCloudImplConnection) connInfo);

            String sb;
            // Read after this client was removed, so the count sent does not include this client.
            int waitingCount = WelroVoWaitingConnections.getWaitingCount(connectorId);
            
            if (websocket)
            {
                try {
                    
                    sb = ConnectionProperties.buildWebSocketResponse(webSocketKeyHeader, waitingCount);
                } catch (NoSuchAlgorithmException ex) {
                    
                    if (logBuffer.isSevereLoggable()) {
                        logBuffer.startLogMessage("NoSuchAlgorithmException encounterd attempting to generate WebSocket response");
                        logBuffer.addLogPair("connectorId", connectorId);
                        logBuffer.addLogPair("obj-id", Long.valueOf(connection.getObjectIdentifier()));
                        logBuffer.log(Level.SEVERE, ex);
                    }
                    // By this point the client has already been removed, so returning false makes
                    // the caller close the host socket without signalling that client.
                    return false;
                }
            }
            else if (webproxy)
            {
                // Tunnel upgrade for proxied hosts; with 2 clients waiting, the final header line
                // is the waiting-count key followed by ": 2".
                sb = "HTTP/1.1 101 Switching Protocols" + "\r\n"
                        + "Upgrade: tunnel" + "\r\n"
                        + "Connection: Upgrade" + "\r\n"
                        + "Content-Type: " + "text/html; charset=UTF-8" + "\r\n"
                        + "Content-Length: 0" + "\r\n"
                        + keyWaitingCount+": " + waitingCount + "\r\n\r\n";                
            }
            else
            {
                // Plain mode: with no other clients waiting, the response is the status line, then
                // the waiting-count key with ": 0", then a blank line.
                sb = "HTTP/1.1 200 OK\r\n" + keyWaitingCount+": " + waitingCount + "\r\n\r\n";                
            }

            if (logBuffer.isInfoLoggable()) {
                logBuffer.startLogMessage("Returning HTTP status to OP connector");
                logBuffer.addLogPair("connectorId", connectorId);
                logBuffer.addLogPair("host-result", sb.replace("\r\n", "<CRLF>"));
                logBuffer.addLogPair("obj-id", Long.valueOf(connection.getObjectIdentifier()));
                logBuffer.log(Level.INFO);
            }
            
            Socket connectedSocket = null;
            try {
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write(sb.getBytes(StandardCharsets.UTF_8));
                // Flushing before the hand-off sends the response to the host before the client
                // starts using the stream.
                outputStream.flush();
                connectedSocket = socket;
            } catch (IOException ex) {
                
                BaseMessages messages = connection.messages(); 
                
                // Falls back to a default endpoint label from the messages when the host did not
                // send the endpoint header.
                if (null == remoteEndpoint)
                {
                    remoteEndpoint = messages.getMessage(WelroVoConnectionSocketFactory.isD2C() ? 18020 : 
                        18024, null, false);
                }
                
                if (logBuffer.isInfoLoggable()) {
                    logBuffer.startLogMessage("IOException writing HTTP response to remote connection");
                    logBuffer.addLogPair("access-server", remoteEndpoint);
                    logBuffer.addLogPair("remote-address", socket.getRemoteSocketAddress().toString());
                    logBuffer.addLogPair("obj-id", Long.valueOf(connection.getObjectIdentifier()));
                    logBuffer.log(Level.INFO, ex);
                }

                // Wakes the waiting client with an error instead of leaving it waiting; returning
                // false makes the caller close the host socket.
                connection.signalError(18009, 500, 18015, 
                        new String[]{
                                "1", 
                                messages.getMessage(WelroVoConnectionSocketFactory.isD2C() ? 18025 :
                                        18026, null, false),
                                connectorId, 
                                remoteEndpoint});
                return false;
            }

            if (null != connectedSocket)
            {
                // In WebSocket mode the socket is wrapped so that traffic is framed; the second
                // argument tells the client whether the link is SSL.
                connection.signalConnected((websocket) ? new WebSocketFramedSocket(connectedSocket, false) : connectedSocket, connectedSocket instanceof SSLSocket);
            }
            return true;
        }
        // No client is waiting under this id; returning false makes the caller close the host
        // socket.
        if (logger.isLoggable(Level.INFO))
            logger.logp(Level.INFO, logger.getName(), "connectWaitingClient", "No On-Premise Client waiting to connect to On-Premise Host"
                            + " [connectorId=" + connectorId + "][remote-address="+ socket.getRemoteSocketAddress().toString() + "]");
        
        return false;
    }

}
