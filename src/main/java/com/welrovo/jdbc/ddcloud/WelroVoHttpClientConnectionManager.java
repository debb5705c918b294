/*
 * Wraps Apache HttpClient's single-connection manager so that every released connection is stored
 * with a null state instead of the caller's state object. The base class compares the state given
 * when a connection is requested with this stored null state.
 */
package com.welrovo.jdbc.ddcloud;

import org.apache.http.HttpClientConnection;
import org.apache.http.config.Registry;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class WelroVoHttpClientConnectionManager extends BasicHttpClientConnectionManager {

    public WelroVoHttpClientConnectionManager(Registry<ConnectionSocketFactory> socketFactoryRegistry) {
        super(socketFactoryRegistry);
    }
    
    /**
     * Releases the connection, always discarding the given state.
     **/
    @Override
    public synchronized void releaseConnection(HttpClientConnection conn, Object state, long validDuration, TimeUnit timeUnit)
    {
        super.releaseConnection(conn, null, validDuration, timeUnit);
    }
}
