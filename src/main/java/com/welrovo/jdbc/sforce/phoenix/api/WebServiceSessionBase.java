package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;

/**
 * The logged-in state of a connection at the service (session id, endpoints) and the calls made
 * with it. openRequest logs in; the CRUD methods run one request each.
 */
public abstract class WebServiceSessionBase {
    protected final ConnectionContext context;
    /** The access token of REST calls where it differs from the session id. */
    public String token;

    protected WebServiceSessionBase(ConnectionContext context) {
        this.context = context;
    }

    /**
     * Sessions log through the logger of their connection.
     */
    public ClientLogger getLogBuilder() {
        return context.getLogBuilder();
    }

    public abstract String getSessionId();

    public abstract String getSoapAddress(SoapEndpoint endpoint);

    /**
     * Fills the session id and endpoints; the other calls rely on them being set.
     */
    public abstract void openRequest(ConnectionContext context) throws SfException;

    public abstract void closeRequest(ConnectionContext context) throws SfException;

    /**
     * Unlike the other calls, select declares no SfException, but an unchecked SfException can
     * still escape it.
     */
    public abstract QueryResult select(ConnectionContext context, QueryParams queryParams);

    public abstract QueryResult insert(ConnectionContext context, QueryParams queryParams) throws SfException;

    public abstract QueryResult update(ConnectionContext context, QueryParams queryParams) throws SfException;

    public abstract QueryResult delete(ConnectionContext context, QueryParams queryParams) throws SfException;
}
