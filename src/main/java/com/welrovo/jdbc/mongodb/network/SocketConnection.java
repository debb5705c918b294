/*
 * Opens the network socket for one server connection and attaches its buffered input and output
 * streams. The constructor turns session options into a BaseConnectionProperties bag with linger,
 * trace and proxy settings, plus certificate and key store settings when encryptionMethod is SSL,
 * and hands it to SocketCreator. For SSL it wraps the plain socket in a tunnel, then applies the
 * read timeout and builds the codec and buffers. If the created socket also implements
 * TraceChecker, traceProtocol writes byte dumps through it. close ends the socket and drops the
 * buffers, so later stream getters return null.
 */
package com.welrovo.jdbc.mongodb.network;

import com.welrovo.jdbc.mongodb.adapter.MongoDBError;
import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.snoop.TraceChecker;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.FileLocator;
import com.welrovo.jdbc.mongodb.util.SocketCreator;
import com.welrovo.jdbc.mongodb.util.Utf8Codec;
import com.welrovo.jdbc.mongodb.wireprotocol.ServerConnection;

import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Holds the socket and its buffered streams for one server connection.
 */
public class SocketConnection {
    private static String footprint = "$Revision$";
    
    private final static int READ_BUFFER_SIZE = 64;

    public final static int WRITE_BUFFER_SIZE = 24;

    Socket socket;
    public TraceChecker traceSocket;
    public Utf8Codec bufferPool;
    public MongoDBError errorFactory;
    public boolean useSsl;

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Input and output buffers
    private InputBuffer readerStream;
    private OutputBuffer writerStream;

    /////////////////////////////////////////////////////////////////////////////
    // Trace properties: property key, session option name, default value
    /////////////////////////////////////////////////////////////////////////////
    static String[] TRACE_PROPERTIES = {
        "DDTDBG.PROTOCOLTRACEENABLE",    "DDTDBG.ProtocolTraceEnable",           String.valueOf(false),
        "DDTDBG.PROTOCOLTRACELOCATION",  "DDTDBG.ProtocolTraceLocation",         "",
        "DDTDBG.PROTOCOLTRACEPREFIX",    "DDTDBG.ProtocolTracePrefix",           "",
        "DDTDBG.PROTOCOLTRACESHOWTIME",  "DDTDBG.ProtocolTraceShowTime",         String.valueOf(false),
        "DDTDBG.PROTOCOLTRACEMAXBYTES",  "DDTDBG.ProtocolTraceMaxBytes",         String.valueOf(0),
        "DDTDBG.PROTOCOLTRACEMAXLINE",   "DDTDBG.ProtocolTraceMaxLine",          String.valueOf(0),
        "DDTDBG.PROTOCOLTRACEEBCDIC",    "DDTDBG.ProtocolTraceEBCDIC",           String.valueOf(false),

        "DDTDBG.PROTOCOLTRACESCOPE",     "DDTDBG.ProtocolTraceScope",            String.valueOf(false),
        "DDTDBG.PROTOCOLTRACESCOPEEXIT", "DDTDBG.ProtocolTraceScopeExit",        String.valueOf(false),
        "DDTDBG.PROTOCOLTRACEFILE",      "DDTDBG.ProtocolTraceFile",             String.valueOf(false),

        "DDTDBG.JITENABLE",              "DDTDBG.JITEnable",                     String.valueOf(false)
    };
    static {
        // Runs once at class load and upper-cases the middle entry of each key, option name,
        // default triple, so the session option lookups use names such as
        // DDTDBG.PROTOCOLTRACEENABLE.
        for(int i = 1; i < TRACE_PROPERTIES.length; i+=3) {
            TRACE_PROPERTIES[i] = TRACE_PROPERTIES[i].toUpperCase();
        }
    }

    public ServerConnection wireProtocol = null;

    /**
     * Create a socket and open the socket.
     *
     * @param    context Connection context supplying session options and errors.
     * @param    host Server host name.
     * @param    port Server port number. Valid port range from 0 to 65535.
     * @param    timeout Socket timeout in milliseconds, or -1 to leave it unset.
     */
    public SocketConnection(ConnectionContext context,
            String host,
            int port,
            int timeout) throws ConversionException {

        BaseConnectionProperties props;
        ConfigOptions baseConfigOptions = context.getSessionOptions();
        errorFactory = context.getMongoDBError();

        try {
            props = new BaseConnectionProperties();
            props.setProperty("TCPSOCKETLINGER", Integer.toString(baseConfigOptions.getInteger("TCPSocketLinger").intValue()));
            props.setProperty("SOCKETDEFAULTSENDBUFFERSIZE", Integer.toString(0));
            props.setProperty("SOCKETDEFAULTRECEIVEBUFFERSIZE", Integer.toString(0));

            // Trace Control
            applyTraceProperties(context, props);

            // Proxy Properties
            applyProxyProperties(baseConfigOptions, props);

            // encryptionMethod must have a value; the SSL branch is taken only for SSL, matched in
            // any letter case.
            useSsl = baseConfigOptions.getString("encryptionMethod").equalsIgnoreCase("SSL");          
            if(useSsl){
            	// ValidateServerCertificate is always written explicitly, as true or false.
            	if(baseConfigOptions.getBoolean("ValidateServerCertificate")){
            		props.setProperty("VALIDATESERVERCERTIFICATE", "true");
            	}
            	else{
            		props.setProperty("VALIDATESERVERCERTIFICATE", "false");
            	}
            	// Optional key store, trust store, host name and protocol settings are copied only
            	// when present, under upper-case property names.
            	String keyStore = baseConfigOptions.getString("Keystore");
            	if(keyStore != null){
            		props.setProperty("KEYSTORE", keyStore);
            	}
            	char[] keyStorePasswd = baseConfigOptions.getSecret("KeystorePassword");
            	if(keyStorePasswd != null){
            		// Secrets arrive as char arrays and are turned into Strings because
            		// Properties.setProperty takes String values.
            		props.setProperty("KEYSTOREPASSWORD", charsToString(keyStorePasswd));
            		keyStorePasswd = null;
            	}
            	char[] keyPasswd = baseConfigOptions.getSecret("KeyPassword");
            	if(keyPasswd != null){
            		props.setProperty("KEYPASSWORD", charsToString(keyPasswd));
            		keyPasswd = null;
            	}
            	String trustStore = baseConfigOptions.getString("Truststore");
            	if(trustStore != null){
            		props.setProperty("TRUSTSTORE", trustStore);
            	}
            	char[] trustStorePasswd = baseConfigOptions.getSecret("TruststorePassword");
            	if(trustStorePasswd != null){
            		props.setProperty("TRUSTSTOREPASSWORD", charsToString(trustStorePasswd));
            		trustStorePasswd = null;
            	}
            	String hostInCert = baseConfigOptions.getString("hostNameInCertificate");
            	if(hostInCert != null){
            		props.setProperty("HOSTNAMEINCERTIFICATE", hostInCert);
            	}
            	String cryptoProtVer = baseConfigOptions.getString("CryptoProtocolVersion");
            	if(cryptoProtVer != null){
            		props.setProperty("CRYPTOPROTOCOLVERSION", cryptoProtVer);
            	}
            	// With SSL, a plain socket is created first and then passed to
            	// createTunneledSocket with the same host, port and properties; the result is the
            	// socket that is kept.
            	socket =  SocketCreator.createTunneledSocket(host, port,
                        SocketCreator.createSocket(host, port, props), true, null, props);
            }            
            else{
            	socket = SocketCreator.createSocket(host, port, props);
            }
             
            // Apply socket read timeout
            if (-1 != timeout) {
                try {
                    socket.setSoTimeout(timeout);
                } catch (SocketException e1) {
                    // Timeout stays at its default
                }
            }
            
            bufferPool = new Utf8Codec();

            // OutputBuffer is sized with READ_BUFFER_SIZE (64) and SocketInputBuffer with
            // WRITE_BUFFER_SIZE (24).
            writerStream = new OutputBuffer(this, READ_BUFFER_SIZE);
            readerStream = new SocketInputBuffer(this, WRITE_BUFFER_SIZE);
        } catch (BufferException be) {
        	throw errorFactory.utilException(be);
        }

        // traceSocket stays null unless SocketCreator returned a tracing socket, and while it is
        // null traceProtocol does nothing.
        if (socket instanceof TraceChecker) {
            traceSocket = (TraceChecker)socket;
        }
    }

    /**
     * ProxyPort is copied unconditionally, so it must have a value; host, user and password are
     * copied only when set. An SQLException from the property bag becomes a general error.
     */
    protected void applyProxyProperties (ConfigOptions baseConfigOptions, BaseConnectionProperties props) throws ConversionException {
        String s;
        String proxyHost = baseConfigOptions.getString("ProxyHost");
        s = baseConfigOptions.getString("ProxyUser");
    
        char[] charProxyPassword = baseConfigOptions.getSecret("ProxyPassword");
        
        try {
            if (proxyHost != null) { props.setValue("ProxyHost", proxyHost); }
            Integer proxyPort = baseConfigOptions.getInteger("ProxyPort");
            props.setValue("ProxyPort", proxyPort.toString());
            if (s != null) { props.setValue("ProxyUser", s); }
            if (charProxyPassword != null) { props.setValue("ProxyPassword", charsToString(charProxyPassword)); }
        } catch (SQLException sqle) {
        	throw errorFactory.generalError(sqle);
        }
    }
    
    private void applyTraceProperties(ConnectionContext context, Properties props) {
        ConfigOptions baseConfigOptions = context.getSessionOptions();
        // Walks the triples: i is the property key, i + 1 the upper-cased option name, and i + 2
        // the default. Example: with ProtocolTraceEnable unset, DDTDBG.PROTOCOLTRACEENABLE is
        // stored as the string false.
        for (int i = 0; i < TRACE_PROPERTIES.length; i += 3) {
            //
            // If the value is not explicitly set in configuration, we will use the default
            //
            Object value = firstNonNull(baseConfigOptions.getObject(TRACE_PROPERTIES[i + 1]), TRACE_PROPERTIES[i + 2]);
            //
            // Resolve a trace location to its path
            //
            if ("DDTDBG.PROTOCOLTRACELOCATION".equals(TRACE_PROPERTIES[i]) && 
                   !((String)value).isEmpty()) {
                try {
                    // A non-empty trace location is replaced by its resolved local file path, and
                    // an invalid location becomes a general error. The cast requires the
                    // configured value to be a String.
                    value = FileLocator.resolveLocalFile((String)value, "DDTDBG.PROTOCOLTRACELOCATION").getPath();
                } catch (IllegalArgumentException e) {
                	throw errorFactory.generalError(e);
                }
            }
            // put is used instead of setProperty because a value taken from the session options
            // may be an object other than a String.
            props.put(TRACE_PROPERTIES[i], value);
        }

        if(context.getJITLoggerName() != null){
        	// JIT logger name
        	props.setProperty("JIT_LOGGER", context.getJITLoggerName());
        }
    }
    
    /**
     * Converts a char array into a String. 
     * @param charArray Char array containing the characters.
     * @return The String or null if charArray is null. 
     **/
    private static String charsToString(final char[] charArray)  {
        return (charArray == null) ? null : new String(charArray);
    }


    /**
     * Set SO_TIMEOUT for socket connections.
     *
     * @param  timeout  The socket timeout.
     **/
    public void setSocketTimeout(int timeout) throws SocketException {
        // Requires a socket, either opened by the main constructor or supplied through setSocket.
        socket.setSoTimeout(timeout);
    }

    /**
     * Closes the socket and releases the streams.
     */
    public void close() {
        try {
            // Any failure while closing is ignored, so the references below are always cleared.
            socket.close();
        } catch (Exception e) {}
        readerStream = null;
        writerStream = null;
        bufferPool = null;
    }


    public Socket getSocket() {
        return this.socket;
    }

    public InputBuffer getReaderStream() {
        return this.readerStream;
    }

    public OutputBuffer getWriterStream() {
        return this.writerStream;
    }
    
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * Leaves every field unset, including the socket and buffers; a socket can be supplied later
     * through setSocket.
     */
    public SocketConnection() { }
    
    private <T> T firstNonNull(T fir, T sec) {
        return (fir == null) ? sec : fir;
    }

    /**
     *  Writes a labelled dump of protocol bytes to the trace socket.
    **/
    public void traceProtocol(String msg, int dir, byte[] b, int off, int len) {
        if (this.traceSocket != null) {           
            // Flushing is switched on and the offset reset both before and after the dump, so
            // every dump starts at offset zero. A separator line comes first only when dir equals
            // 1.
            this.traceSocket.setFlushing(true);
            this.traceSocket.offset = 0;
            if (dir == 1)
                this.traceSocket.println("---------------------------------------------------------------------------");
            this.traceSocket.println(msg);
            this.traceSocket.traceBytes(dir,b,off,len);

            this.traceSocket.setFlushing(true);
            this.traceSocket.offset = 0;
        }
    }
}
