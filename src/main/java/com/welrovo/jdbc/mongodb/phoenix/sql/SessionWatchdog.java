package com.welrovo.jdbc.mongodb.phoenix.sql;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the sessions that run statements with a time limit, so an overdue statement can be found.
 */
public class SessionWatchdog {

    /**
     * Weak keys let a session no one else holds drop out without unregister, and the wrapper makes
     * every call synchronized.
     */
    private final Set<Session> sessions = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Session, Boolean>()));

    public void register(Session session) {
        sessions.add(session);
    }

    public void unregister(Session session) {
        sessions.remove(session);
    }

    /**
     * Counts only the sessions still held.
     */
    public int size() {
        return sessions.size();
    }
}
