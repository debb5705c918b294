package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.Adapter;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableDescriptor;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;

/**
 * The adapters of a SQL session, as the session addresses them: by position, by schema name or
 * by the table they serve.
 */
public interface IoService extends Adapter {

    AbstractSqlExecutor getTableByName(String name);

    AbstractSqlExecutor getTableFor(TableMeta table);

    default int size() {
        return getTableCount();
    }

    default AbstractSqlExecutor get(int index) {
        return getTable(index);
    }

    default AbstractSqlExecutor getEntry(int index) {
        return getTable(index);
    }

    default AbstractSqlExecutor getByName(String name) {
        return getTableByName(name);
    }

    default AbstractSqlExecutor getForTable(TableDescriptor table) {
        // The descriptor is cast to TableMeta, so any other TableDescriptor type throws
        // ClassCastException.
        return getTableFor((TableMeta) table);
    }

    /** Binds the adapters to the session, which then receives their warnings. */
    default void bind(Session session) {
        setOwnerSession(session);
    }

    default void setStmtCallLimit(int limit) {
        setLimit(limit);
    }

    default void setStmtCallLimitAlt(int maxDepth) {
        setMaxDepth(maxDepth);
    }

    /**
     * Takes the lock of a shared resource (such as a table cache) and returns the token to give
     * back to release. Holders of the same key wait for each other.
     */
    default Object acquire(Object key, int permits) {
        // Locks are created on first use and stay in one static map, so all IoService instances
        // share one lock per key.
        java.util.concurrent.locks.ReentrantLock lock = ResourceLocks.LOCKS.computeIfAbsent(key,
                k -> new java.util.concurrent.locks.ReentrantLock());
        // Blocks until the lock is free. The lock is reentrant: a thread that acquires a key twice
        // must release it twice.
        lock.lock();
        return lock;
    }

    /** Gives back a token from acquire. */
    default void release(Object token) {
        // Any token that is not such a lock is ignored.
        if (token instanceof java.util.concurrent.locks.ReentrantLock)
            ((java.util.concurrent.locks.ReentrantLock) token).unlock();
    }

    /** The locks acquire hands out, by resource key. */
    final class ResourceLocks {
        static final java.util.Map<Object, java.util.concurrent.locks.ReentrantLock> LOCKS =
                new java.util.concurrent.ConcurrentHashMap<Object, java.util.concurrent.locks.ReentrantLock>();

        private ResourceLocks() {
        }
    }
}
