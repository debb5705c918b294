/*
 * Gives each connection one session, opened on its first acquire and closed on release; subclasses
 * say how to open and close. Both methods synchronize on the pool.
 */
package com.welrovo.jdbc.sforce.phoenix.api;

import java.util.IdentityHashMap;
import java.util.Map;

/** Keeps one open web service session per connection; a part says how to open and close one. */
public abstract class RequestPoolBase implements RequestPool {
    /**
     * IdentityHashMap keys by reference, so two equal but distinct contexts get separate sessions.
     */
    private final Map<ConnectionContext, WebServiceSessionBase> open = new IdentityHashMap<>();

    protected abstract WebServiceSessionBase openRequest(ConnectionContext context);

    protected abstract void closeRequest(ConnectionContext context);

    @Override
    public synchronized WebServiceSessionBase acquire(ConnectionContext context) throws SfException {
        WebServiceSessionBase ws = open.get(context);
        if (ws == null) {
            ws = openRequest(context);
            open.put(context, ws);
        }
        return ws;
    }

    @Override
    public synchronized void release(ConnectionContext context) throws SfException {
        // Only an open context is closed; a second release, or a release without acquire, does
        // nothing.
        if (open.remove(context) != null) {
            closeRequest(context);
        }
    }
}
