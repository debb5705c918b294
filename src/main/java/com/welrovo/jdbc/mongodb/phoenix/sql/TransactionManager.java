package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Orders the sessions' statements over the database. Row changes go to the adapter as they are
 * made (it keeps no transaction of the engine's), so a statement only needs the database lock
 * while it runs and a commit number when it ends.
 */
public class TransactionManager {

    final Database database;
    /**
     * Starts at 0, so the first commit id is 1.
     */
    private final AtomicLong commitIds = new AtomicLong();
    /**
     * In milliseconds: 30 seconds.
     */
    static final long LOCK_WAIT = 30000;
    private final ReentrantLock lock = new ReentrantLock();
    private long changeCount;

    public TransactionManager(Database database) {
        this.database = database;
    }

    public long nextCommitId() {
        return commitIds.incrementAndGet();
    }

    public void beginStatement(Session session, Statement statement) {
    }

    /**
     * Takes the database lock for the running statement; error 4861 (serialization failure) when
     * another session holds it for longer than LOCK_WAIT milliseconds.
     */
    public void lockAll(Session session) {
        // A reentrant call returns without taking the lock again, so the hold count stays at 1.
        if (lock.isHeldByCurrentThread()) {
            return;
        }
        try {
            if (!lock.tryLock(LOCK_WAIT, java.util.concurrent.TimeUnit.MILLISECONDS)) {
                throw com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory.error(4861);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag the wait cleared, then reports the error.
            Thread.currentThread().interrupt();
            throw com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory.error(4861, e);
        }
    }

    public boolean tryLock(Session session) {
        // Never waits; false when another thread holds the lock.
        return lock.isHeldByCurrentThread() || lock.tryLock();
    }

    private void unlock() {
        // Releases every hold of this thread and does nothing when it holds none. Each ending
        // below may therefore run whether or not the lock was taken.
        while (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    /** a row change of a statement */
    public synchronized void execute(Session session, TableMeta table, RowContext context, Row row, int[] columns) {
        // Only counts changes. Synchronized with getChangeCount so the long is never read
        // half-written.
        changeCount++;
    }

    public void executeAfter(Session session, TableMeta table, RowContext context, Row row, int[] columns) {
    }

    public synchronized long getChangeCount() {
        return changeCount;
    }

    public void commitDone(Session session) {
        nextCommitId();
        unlock();
    }

    public void rowsDone(Session session) {
        unlock();
    }

    public void afterCommand(Session session) {
        unlock();
    }

    public boolean tryCommit(Session session) {
        // Always succeeds, after taking a commit number like commitDone.
        nextCommitId();
        unlock();
        return true;
    }

    public void rollbackDone(Session session) {
        unlock();
    }

    public void releaseSavepoint(Session session, int index) {
    }

    public void addCounter(Session session, int code, long time) {
    }
}
