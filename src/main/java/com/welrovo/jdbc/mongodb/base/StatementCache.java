/*
 * Keeps released prepared and callable statements for reuse, in a doubly linked list ordered from
 * oldest at head to newest at tail. A release clears the statement's parameters and resets it,
 * then appends it at the tail; once size exceeds maxPoolSize the head entry is closed and dropped.
 * A lookup scans from head for an entry with the same type, SQL text, result-set settings, key
 * flag and column names, unlinks it, and returns it wrapped in a fresh delegate. A statement is
 * therefore either in the list or handed out, never both, and hit and miss counters record the
 * lookups.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public final class StatementCache {

    private static String footprint = "$Revision$";
    /**
     * Entry type tags; a lookup only matches entries whose tag equals the requested one.
     */
    public static final int TYPE_PREPARED = 1;
    public static final int TYPE_CALLABLE = 2;
    /**
     * Oldest cached entry, and the first one closed when the cache is over capacity.
     */
    Entry head;
    Entry tail;
    /**
     * Capacity limit; zero or less makes setMaxPoolSize empty the cache, and addToCache evicts as
     * soon as size exceeds it.
     */
    int maxPoolSize;

    /**
     * List node holding one idle statement; next points toward newer entries and prev toward older
     * ones.
     */
    public class Entry {
        BasePreparedStatement statement;
        int type;
        Entry next;
        Entry prev;

        public BasePreparedStatement getStatement() {
            return statement;
        }

        public int getType() {
            return type;
        }

        public Entry getNext() {
            return next;
        }

        public Entry getPrev() {
            return prev;
        }
    }

    /**
     * Count of linked entries, kept in step by addToCache, findCached, setMaxPoolSize and clear.
     */
    int size = 0;
    boolean statsEnabled;
    long hitCount;
    long missCount;
    /**
     * When set, setFrozen marks every cached statement with pendingBatch; later additions are not
     * marked.
     */
    boolean frozen;

    StatementCache(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
        this.hitCount = 0;
        this.missCount = 0;
        this.statsEnabled = true;
        this.frozen = false;
    }

    public Entry getHead() {
        return head;
    }

    public Entry getTail() {
        return tail;
    }

    public int getSize() {
        return size;
    }

    public long getHitCount() {
        return hitCount;
    }

    public long getMissCount() {
        return missCount;
    }

    public void resetCounts() {
        hitCount = 0;
        missCount = 0;
    }

    public void setStatsEnabled(boolean b) {
        statsEnabled = b;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    /**
     * Shrinks from the oldest end: with size 5 and a new limit of 3, two head entries are closed
     * and unlinked, leaving size 3. Close failures are ignored so trimming always completes.
     */
    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
        if (size > this.maxPoolSize) {
            if (this.maxPoolSize <= 0) {
                clear();
            } else {
                int nbToClose = size - this.maxPoolSize;
                for (; nbToClose > 0; nbToClose--) {
                    try {
                        head.statement.close();
                    } catch (SQLException ee) {
                    }
                    head = head.next;
                }
                size = this.maxPoolSize;
            }
        }
    }

    /**
     * Hands out a new wrapper from the driver factory and records it on the statement, so the
     * statement knows which wrapper currently fronts it.
     */
    PreparedStatement createPrepared(BasePreparedStatement stmt) {
        StreamCapableStatement wrapper = BaseDriverFactory.classCreator.createParameterBinder(stmt, this);
        stmt.delegateStatement = wrapper;
        return wrapper;
    }

    CallableStatement createCallable(CallableStatementImpl stmt) {
        Jdbc4Statement wrapper = BaseDriverFactory.classCreator.bindQuery(stmt, this);
        stmt.delegateStatement = wrapper;
        return wrapper;
    }


    /**
     * Parameters are cleared before caching so a reused statement starts unbound; if that fails
     * the statement is closed and never enters the cache.
     */
    public void releasePrepared(BasePreparedStatement stmt) {
        try {
            stmt.clearParameters();
        } catch (SQLException sqle) {
            // not reusable: discard it
            try {
                stmt.close();
            } catch (SQLException ee) {
            }
            return;
        }

        addToCache(TYPE_PREPARED, stmt);
    }

    public void releaseCallable(CallableStatementImpl stmt) {
        try {
            stmt.clearParameters();
        } catch (SQLException sqle) {
            // not reusable: discard it
            try {
                stmt.close();
            } catch (SQLException ee) {
            }
            return;
        }

        addToCache(TYPE_CALLABLE, stmt);

    }

    /**
     * Clears the batch buffer, closes open results and resets the protocol; any failure closes the
     * statement instead of caching it.
     */
    private void addToCache(int type, BasePreparedStatement stmt) {
        try {
            stmt.clearBatchBuffer();
            stmt.closeResults(3, false);
            stmt.protocol.reset();
        } catch (SQLException sqle) {
            // not reusable: discard it
            try {
                stmt.close();
            } catch (SQLException ee) {
            }
            return;
        }

        Entry e = new Entry();
        e.statement = stmt;
        e.type = type;

        Entry oldTail = tail;
        this.tail = e;
        this.tail.prev = oldTail;
        this.tail.next = null;

        // Detaches the statement from the wrapper that was handed out, so that wrapper no longer
        // fronts a statement now held by the cache.
        stmt.delegateStatement = null;

        if (oldTail != null) {
            oldTail.next = tail;
        }

        if (head == null) {
            head = tail;
        }

        size++;

        // evict the oldest entry when over capacity
        if (size > maxPoolSize) {
            try {
                head.statement.close();
            } catch (SQLException ee) {
            }
            head = head.next;
            if (head != null) {
                head.prev = null;
            } else {
                tail = null;
            }
            size--;
        }
    }

    public PreparedStatement getPreparedStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, boolean autoGeneratedKeys, String[] columnNames) {
        return (PreparedStatement) findCached(TYPE_PREPARED, sql, resultSetType, resultSetConcurrency, resultSetHoldability, autoGeneratedKeys, columnNames);
    }

    public CallableStatement getCallableStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        return (CallableStatement) findCached(TYPE_CALLABLE, sql, resultSetType, resultSetConcurrency, resultSetHoldability, false, null);
    }

    /**
     * Both null counts as equal; one null, differing lengths or any position where the strings
     * differ counts as unequal.
     */
    private boolean sameArguments(String[] paramList, String[] columnNames) {
        if (paramList == null) {
            if (columnNames == null) {
                return true;
            }
            return false;
        }

        if (columnNames == null) {
            return false;
        }

        if (paramList.length != columnNames.length) {
            return false;
        }

        int len = paramList.length;
        for (int counter = 0; counter < len; counter++) {
            if (paramList[counter].compareTo(columnNames[counter]) != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * SQL matches either the protocol's original SQL, when present, or the parsed query text; a
     * match is removed from the list before being wrapped, so it cannot be handed out twice.
     */
    private Statement findCached(int type, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, boolean autoGeneratedKeys, String[] columnNames) {
        Entry current = head;
        while (current != null) {
            if (current.type == type &&
                    ((current.statement.protocol.originalSql != null && current.statement.protocol.originalSql.equals(sql)) || current.statement.protocol.parsedQuery.getSql().equals(sql)) &&
                    current.statement.resultSetType2 == resultSetType &&
                    current.statement.resultSetConcurrency2 == resultSetConcurrency &&
                    current.statement.resultSetHoldability == resultSetHoldability &&
                    current.statement.autoGeneratedKeys == autoGeneratedKeys &&
                    sameArguments(current.statement.protocol.columnNames, columnNames)) {

                //remove from list
                if (current.next != null) {
                    current.next.prev = current.prev;
                }

                if (current.prev != null) {
                    current.prev.next = current.next;
                }

                if (current == head) {
                    head = head.next;
                }

                if (current == tail) {
                    tail = tail.prev;
                    if (tail == null) {
                        tail = head;
                    }
                }

                size--;

                if (statsEnabled) {
                    hitCount++;
                }
                if (type == TYPE_CALLABLE) {
                    return createCallable((CallableStatementImpl) current.statement);
                } else {
                    return createPrepared(current.statement);
                }
            }
            current = current.next;
        }

        // Reached only after the whole list was scanned without a match; null tells the caller to
        // build a new statement.
        if (statsEnabled) {
            missCount++;
        }
        return null;
    }

    /**
     * Closes every entry from head onward, ignoring close failures, then resets size and tail.
     */
    public void clear() {
        while (head != null) {
            try {
                head.statement.close();
            } catch (SQLException ee) {
            }
            head = head.next;
        }
        this.size = 0;
        this.tail = null;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
        if (frozen) {
            Entry current = head;
            while (current != null) {
                current.statement.pendingBatch = true;
                current = current.next;
            }
        }
    }

}
