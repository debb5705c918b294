package com.welrovo.jdbc.sforce.phoenix.api.io;

/** Where and as whom a connection logs in, from the URL. */
public class ConnectionDetails implements ResultSettings {
    public final String host;
    public final int port;
    public final String user;
    /**
     * Returned unchanged as the fetch size; 0 or a negative value is not replaced here.
     */
    private final int fetchSize;

    public ConnectionDetails(String host, int port, String user, int fetchSize) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.fetchSize = fetchSize;
    }

    @Override
    public int getFetchSize() {
        return fetchSize;
    }
}
