package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.core.CacheConfig;

import java.util.IdentityHashMap;

/**
 * LOCK / REFRESH / UNLOCK of a table's cached rows: a locked table keeps the rows it holds (they
 * are not read again from the adapter) until it is refreshed or unlocked.
 */
public class TableLockOperation {

    /**
     * Keyed by object identity, so two TableMeta objects of the same name lock apart. The map's
     * own monitor guards every use.
     */
    private static final IdentityHashMap<TableMeta, Session> locks = new IdentityHashMap<TableMeta, Session>();

    final Session session;
    final TableMeta table;

    public TableLockOperation(Session session, TableMeta table) {
        this.session = session;
        this.table = table;
    }

    /** locks the table for the session; error 4861 when another session holds it */
    public void lock(CacheConfig handler) {
        synchronized (locks) {
            Session owner = locks.get(table);
            // The owning session may lock again without error.
            if (owner != null && owner != session) {
                throw com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory.error(4861, table.toString());
            }
            locks.put(table, session);
        }
    }

    /** drops the rows held for the table, so the next read goes to the adapter */
    public void refresh(CacheConfig handler) {
        table.reset(session);
    }

    public void unlock() {
        synchronized (locks) {
            // A session that does not own the lock leaves it in place.
            if (locks.get(table) == session) {
                locks.remove(table);
            }
        }
    }

    /**
     * True whichever session holds the lock.
     */
    public static boolean isLocked(TableMeta table) {
        synchronized (locks) {
            return locks.containsKey(table);
        }
    }
}
