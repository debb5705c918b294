/*
 * Supplies sockets to the Apache HttpClient connection layer with TLS added on top. The
 * constructor fixes the enabled protocols and cipher suites once from the connection properties.
 * It falls back to the https.protocols and https.cipherSuites system properties and then to JVM
 * defaults. connectSocket opens the TCP connection and, unless the socket is already an SSLSocket,
 * hands it to SslSocketBuilder. createLayeredSocket wraps an existing connection either through
 * SslSocketBuilder or through the JVM default factory, and the default-factory path is followed by
 * a handshake and the verifyHostname check.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.util.PublicSuffixMatcherLoader;
import org.apache.http.protocol.HttpContext;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.DigitWriter;
import com.welrovo.jdbc.mongodb.util.SocketCustomizer;
import com.welrovo.jdbc.mongodb.util.SslSocketBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.security.auth.x500.X500Principal;

public class SslSocketFactory implements LayeredConnectionSocketFactory {
    private final Properties properties;
    protected final String[] enabledProtocols;
    protected final String[] enabledCipherSuites;

    public SslSocketFactory(Properties properties) {
        this.properties = properties;
        this.enabledProtocols = resolveProtocols();
        this.enabledCipherSuites = resolveCipherSuites();
    }

    /**
     * Shared by all instances; it checks the host name against the certificate using the public
     * suffix list.
     */
    private static final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier(PublicSuffixMatcherLoader.getDefault());
    private static final SSLSocketFactory defaultSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    private static String[] defaultProtocols;
    protected static String defaultProtocolsList;
    static {
        try {
            defaultProtocols = SSLContext.getDefault().getSupportedSSLParameters().getProtocols();
            StringBuilder buf = new StringBuilder();
            for (String v : defaultProtocols) {
                if (!v.toLowerCase().startsWith("ssl")) {
                    buf.append(v);
                    buf.append(",");
                }
            }
            if (buf.length()>0) {
                buf.deleteCharAt(buf.length()-1);
            }
            defaultProtocolsList = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            defaultProtocols = null;
        }
    }

    /**
     * Precedence: the CRYPTOPROTOCOLVERSION property, else the https.protocols system property,
     * else the filtered default list. The value "all" enables every supported protocol, including
     * the ones the default list leaves out.
     */
    private String[] resolveProtocols() {
        Set<String> protocols = new HashSet<>();
        String value = properties.getProperty("CRYPTOPROTOCOLVERSION");
        if (StringUtils.isEmpty(value)) {
            String systemValue = System.getProperty("https.protocols");
            if (!StringUtils.isEmpty(systemValue)) {
                addCsvValues(protocols, systemValue);
            }
            // When the system property supplied protocols, value stays empty and is not parsed
            // again below.
            if (protocols.isEmpty()) {
                value = defaultProtocolsList;
            }
        }

        if ("all".equalsIgnoreCase(value)) {
            if (defaultProtocols != null) {
                for(String e : defaultProtocols) {
                    protocols.add(e);
                }
            }
        } else if (!StringUtils.isEmpty(value)){
            addCsvValues(protocols, value);
        }
        return protocols.toArray(new String[protocols.size()]);
    }

    /**
     * Follows the same precedence with ENABLECIPHERSUITES and https.cipherSuites, except that the
     * fallback is every suite the default factory supports.
     */
    private String[] resolveCipherSuites() {
        Set<String> cipherSuites = new HashSet<>();
        String value = properties.getProperty("ENABLECIPHERSUITES");
        if (StringUtils.isEmpty(value)) {
            addCsvValues(cipherSuites, System.getProperty("https.cipherSuites"));

            if (cipherSuites.isEmpty()) {
                value = "all";
            }
        }

        if ("all".equalsIgnoreCase(value)) {
            for (String e : defaultSocketFactory.getSupportedCipherSuites()) {
                cipherSuites.add(e);
            }
        } else {
            addCsvValues(cipherSuites, value);
        }
        // A null result tells callers to leave the socket's own cipher suites in place.
        return cipherSuites.isEmpty() ? null : cipherSuites.toArray(new String[cipherSuites.size()]);
    }

    private static final void addCsvValues(Set<String> valueSet, String csvValues) {
        if (csvValues == null) { return; }
        // Entries are trimmed, and the set drops repeats.
        for (String v : StringUtils.splitString((CharSequence) csvValues, ',')) {
            valueSet.add(v.trim());
        }
    }
    
    @Override
    public Socket createSocket(
            final HttpContext context) throws IOException {
        // Returns an unconnected plain socket; TLS is added later, in connectSocket or
        // createLayeredSocket.
        return SocketFactory.getDefault().createSocket();
    }

    @Override
    public Socket connectSocket(
            final int connectTimeout,
            final Socket socket,
            final HttpHost host,
            final InetSocketAddress remoteAddress,
            final InetSocketAddress localAddress,
            final HttpContext context) throws IOException {
        final Socket sock = (socket != null) ? socket : createSocket(context);
        if (localAddress != null) {
            sock.bind(localAddress);
        }
        try {
            // The connect timeout also becomes the read timeout, which covers the handshake that
            // follows, but only when no read timeout is set yet.
            if (connectTimeout > 0 && sock.getSoTimeout() == 0) {
                sock.setSoTimeout(connectTimeout);
            }
            sock.connect(remoteAddress, connectTimeout);
        } catch (final IOException ex) {
            // A failed connect closes the socket before the exception propagates.
            StringUtils.closeQuietly(sock);
            throw ex;
        }
        // Setup SSL layering if necessary
        if (sock instanceof SSLSocket) {
            final SSLSocket sslsock = (SSLSocket) sock;
            sslsock.startHandshake();
            verifyHostname(sslsock, host.getHostName());
        } else {
            try {
                // Cipher suites are not passed on this path; a BufferException from the builder
                // reaches callers as an IOException.
                return SslSocketBuilder.createSecureSocket(host.getHostName(), host.getPort(), sock, true, enabledProtocols, properties);
            } catch (BufferException e) {
                throw new IOException(e);
            }
        }
        return sock;
    }

    @Override
    public Socket createLayeredSocket(
            final Socket socket,
            final String host,
            final int port,
            final HttpContext context) throws IOException {
        // When the check is true, the socket comes from SslSocketBuilder with cipher suites
        // applied through the customizer, and no handshake or hostname check happens here.
        if (shouldValidateCertificate()) {
            try {
                return SslSocketBuilder.createSecureSocket(host, port, socket, true , enabledProtocols, properties, new SocketCustomizer() {
                    @Override
                    public void customize(SSLSocket sslSocket) {
                        if (enabledCipherSuites != null) {
                            sslSocket.setEnabledCipherSuites(enabledCipherSuites);
                        }
                    }
                });
            } catch (BufferException e) {
                throw new IOException(e);
            }
        }

        // Otherwise the default factory layers TLS over the existing socket, closing the
        // underlying socket when the TLS socket is closed, and this method does the handshake and
        // host check itself.
        final SSLSocket sslsock = (SSLSocket) defaultSocketFactory.createSocket(socket, host, port, true);
        sslsock.setEnabledProtocols(enabledProtocols);
        if (enabledCipherSuites != null) {
            sslsock.setEnabledCipherSuites(enabledCipherSuites);
        }
        sslsock.startHandshake();
        verifyHostname(sslsock, host);
        return sslsock;
    }

    /**
     * Reads VALIDATESERVERCERTIFICATE, or VSC when that is absent, and returns DigitWriter.isFalse
     * of the value.
     */
    private boolean shouldValidateCertificate() {
        String validateServerCertificate = properties.getProperty("VALIDATESERVERCERTIFICATE");
        if (validateServerCertificate == null) {
            validateServerCertificate = properties.getProperty("VSC");
        }
        return DigitWriter.isFalse(validateServerCertificate);
    }
    
    /**
     * If no session is present, the handshake is retried before the method gives up with
     * SSLHandshakeException. A host name mismatch is reported with the subject of the peer's first
     * certificate.
     */
    private void verifyHostname(final SSLSocket sock, final String hostname) throws IOException {
        try {
            SSLSession session = sock.getSession();
            if (session == null) {
                // Reading from the stream may surface the underlying handshake failure.
                final InputStream in = sock.getInputStream();
                in.available();
                session = sock.getSession();
                if (session == null) {
                    sock.startHandshake();
                    session = sock.getSession();
                }
            }
            if (session == null) {
                throw new SSLHandshakeException("SSL session not available");
            }
            if (!hostnameVerifier.verify(hostname, session)) {
                final X500Principal subjectX500Principal = ((X509Certificate) session.getPeerCertificates()[0]).getSubjectX500Principal();
                throw new SSLPeerUnverifiedException("Host name '" + hostname + "' does not match " +
                        "the certificate subject provided by the peer (" + subjectX500Principal.toString() + ")");
            }
        } catch (final IOException ex) {
           // Safe close.  We already have a pending exception.
            try { sock.close(); } catch (Exception ignore) { }
            throw ex;
        }
    }

}
