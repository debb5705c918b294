package com.welrovo.jdbc.mongodb.phoenix.sql;

import org.hsqldb.lib.HsqlTimer;
import org.hsqldb.persist.HsqlProperties;

import java.util.HashMap;

/**
 * Keeps the engine's open databases, by id and by name, and finds a session of one.
 */
public final class DatabaseManager {

    private static final HashMap<Integer, Database> databases = new HashMap<Integer, Database>();
    private static final HashMap<String, Database> byName = new HashMap<String, Database>();
    private static int nextId;

    private DatabaseManager() {
    }

    /**
     * The database of this type and path, opened the first time it is asked for.
     */
    public static synchronized Database getDatabase(DatabaseURLType type, String path, HsqlProperties props) {
        // The key is the type's text followed by the path, so one path under two types opens two
        // databases.
        String key = type + path;
        Database db = byName.get(key);
        if (db == null) {
            // Ids start at 1 and are never reused after removal; properties count only on the
            // first open, and later calls get the database already open.
            db = new Database(++nextId, type, path, props);
            databases.put(db.databaseId, db);
            byName.put(key, db);
        }
        return db;
    }

    public static synchronized Database getDatabase(int id) {
        return databases.get(id);
    }

    /** the session of this id of the database; null when either is not open */
    public static synchronized Session getSession(int databaseId, long sessionId) {
        Database db = databases.get(databaseId);
        if (db == null) {
            return null;
        }
        // The sessions set is locked too, since connect adds to it under the same lock.
        synchronized (db.sessions) {
            for (int i = 0; i < db.sessions.size(); i++) {
                Session s = (Session) db.sessions.get(i);
                if (s.getSessionId() == sessionId) {
                    return s;
                }
            }
        }
        return null;
    }

    /** closes a database: it is no longer found by id or name */
    public static synchronized void removeDatabase(Database db) {
        databases.remove(db.databaseId);
        // Removed by value, so the name entry goes without knowing its key.
        byName.values().remove(db);
    }

    public static HsqlTimer getTimer() {
        return org.hsqldb.DatabaseManager.getTimer();
    }
}
