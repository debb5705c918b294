package com.welrovo.jdbc.mongodb.phoenix.api;

import org.apache.http.protocol.HttpContext;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.Authenticator;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.SeedSource;
import com.welrovo.jdbc.mongodb.phoenix.api.io.SqlEngine;

/**
 * Identifies a particular unique request to the database.
 */
public abstract class Request implements SqlEngine {

    private final AbstractPhoenixDriver factory;
    protected final AsyncLogger logBuilder;
    private final String options;
    private long lastAccessTime;
    private final Authenticator authenticationModel;

    /** Random base for sequential request IDs. */
    private static long idSequence=SeedSource.nextLong();

    /** Unique request identifier. */
    private final long id;

    /**
     * Creates a request for the given session and registers it as the session's current request.
     */
    public Request(AbstractPhoenixSession session) {
        this.logBuilder=session.getLogBuilder();
        this.factory=session.getFactory();
        this.options=session.getOptions().getFullConfig();
        this.authenticationModel=session.getAuthenticationModel();
        // Each new request replaces the session's current request.
        session.request=this; // track current request in session

        // Assign the next request ID
        synchronized(factory) {
            id=++idSequence;
        }
    }

    /** Hook run before execution. */
    public abstract void beforeExecute(AbstractPhoenixSession session);

    /** Hook run after execution. */
    public abstract void afterExecute(AbstractPhoenixSession session);

    /**
     * Request hook; returns <code>null</code> unless overridden.
     *
     * @param session       target
     * @param span          span
     * @return result       result or <code>null</code>
     */
    public Marker onRequest(AbstractPhoenixSession session,Marker span) { return null; }

    /**
     * Response hook; returns <code>null</code> unless overridden.
     *
     * @param session       target
     * @param span          span
     * @return result       result or <code>null</code>
     */
    public Marker onResponse(AbstractPhoenixSession session,Marker span) { return null; }

    /**
     * Retry hook; returns <code>null</code> unless overridden.
     *
     * @param session       target
     * @param span          span
     * @return result       result or <code>null</code>
     */
    public Marker onRetry(AbstractPhoenixSession session,Marker span) { return null; }

    /**
     * Failure hook; returns <code>null</code> unless overridden.
     *
     * @param session       target
     * @param span          span
     * @return result       result or <code>null</code>
     */
    public Marker onFailure(AbstractPhoenixSession session,Marker span) { return null; }

    /** Provides access to the factory. */
    public AbstractPhoenixDriver getFactory() {
        return factory;
    }

    /** Provides access to the log builder. */
    public AsyncLogger getLogBuilder() {
        return logBuilder;
    }

    /** Provides access to the session's option string. */
    public String getOptions() {
        return options;
    }

    /**
     * Returns the time just stored, so callers get the value without a second read.
     */
    final long updateLastAccessTime() {
        lastAccessTime=System.currentTimeMillis();
        return lastAccessTime;
    }

    final long getLastAccessTime() {
        return lastAccessTime;
    }

    /** Returns a unique ID for the request. */
    public long getId() {
        return id;
    }

    /****
     * Statistic gathering
     */

    private int webServiceCallCount=0;
    private long webServiceFetchCount=0L;
    private int webServiceOrderByCount=0;
    private int webServiceSkipCount=0;
    private int webServiceLimitCount=0;

    /**
     * Provides access to cumulative web service call statistics.
     */
    @Override
    public int getWebServiceCallCount() {
        return webServiceCallCount;
    }

    /**
     * Increments the web service call count.
     *
     * @param prepare
     */
    @Override
    public void incrementWebServiceCallCount(boolean prepare) {
        this.webServiceCallCount++;
    }

    /**
     * Sets the web service call count.
     */
    @Override
    public void setWebServiceCallCount(int webServiceCallCount) {
        this.webServiceCallCount=webServiceCallCount;
    }

    @Override
    public int getTotalWebServiceCallCount() {
        // Totals exist only at session level, so a request rejects these calls.
        throw new UnsupportedOperationException("\"Total\" methods only applicable at Session level");
    }

    @Override
    public int getTotalRestCallCount() {
        throw new UnsupportedOperationException("\"Total\" methods only applicable at Session level");
    }

    @Override
    public long getWebServiceFetchCount() {
        return webServiceFetchCount;
    }

    @Override
    public void addWebServiceFetchCount(int webServiceFetchCount) {
        this.webServiceFetchCount+=webServiceFetchCount;
    }

    @Override
    public void setWebServiceFetchCount(long webServiceFetchCount) {
        this.webServiceFetchCount=webServiceFetchCount;
    }

    @Override
    public int getWebServiceOrderByCount() {
        return webServiceOrderByCount;
    }

    @Override
    public void incrementWebServiceOrderByCount() {
        this.webServiceOrderByCount++;
    }

    @Override
    public void decrementWebServiceOrderByCount() {
        this.webServiceOrderByCount--;
    }

    @Override
    public void setWebServiceOrderByCount(int webServiceOrderByCount) {
        this.webServiceOrderByCount=webServiceOrderByCount;
    }

    @Override
    public int getWebServiceSkipCount() {
        return webServiceSkipCount;
    }

    @Override
    public void incrementWebServiceSkipCount() {
        this.webServiceSkipCount++;
    }

    @Override
    public void decrementWebServiceSkipCount() {
        this.webServiceSkipCount--;
    }

    @Override
    public void setWebServiceSkipCount(int webServiceSkipCount) {
        this.webServiceSkipCount=webServiceSkipCount;
    }

    @Override
    public int getWebServiceLimitCount() {
        return webServiceLimitCount;
    }

    @Override
    public void incrementWebServiceLimitCount() {
        this.webServiceLimitCount++;
    }

    @Override
    public void decrementWebServiceLimitCount() {
        this.webServiceLimitCount--;
    }

    @Override
    public void setWebServiceLimitCount(int webServiceLimitCount) {
        this.webServiceLimitCount=webServiceLimitCount;
    }

    public Authenticator getAuthenticationModel() {
        return authenticationModel;
    }

    public HttpContext createHttpContext() { return null; }

    /** When a session last opened (authenticated) through this request; 0 before the first. */
    private long lastOpenTime;
    private HttpContext httpContext;

    /**
     * Authenticates the session with the request's authentication model: the first open logs in,
     * later opens log in again. The open time is recorded either way.
     */
    public synchronized void openSession(AbstractPhoenixSession session) {
        if (authenticationModel != null) {
            // lastOpenTime 0 means this request has never opened a session, so only the first open
            // calls authenticate. Every later open calls reauthenticate.
            if (lastOpenTime == 0)
                authenticationModel.authenticate(session);
            else
                authenticationModel.reauthenticate(session);
        }
        lastOpenTime = System.currentTimeMillis();
        // An open also counts as an access, so both times match right after it.
        lastAccessTime = lastOpenTime;
    }

    /** Logs the session out of the service. */
    public synchronized void closeSession(AbstractPhoenixSession session) {
        // Nothing is closed unless an open happened. lastOpenTime is not reset here, so a later
        // open reauthenticates instead of authenticating.
        if (authenticationModel != null && lastOpenTime != 0)
            authenticationModel.close(session);
    }

    public synchronized long getLastOpenTime() {
        return lastOpenTime;
    }

    /** The time of the last authentication, which a retry compares to its own. */
    public long getAuthTime() {
        // This goes through the synchronized getter, so the read is consistent with openSession.
        return getLastOpenTime();
    }

    /** The HTTP context the request's calls share, made once by createHttpContext. */
    public synchronized HttpContext getHttpContext() {
        // With the default createHttpContext, which returns null, the field stays null and
        // createHttpContext is called again on every get.
        if (httpContext == null)
            httpContext = createHttpContext();
        return httpContext;
    }

    /** The session options the request was made for, as an option string. */
    public String getOptionsString() {
        return options;
    }
}
