package com.welrovo.jdbc.mongodb.phoenix.sql.persist;

import com.welrovo.jdbc.mongodb.phoenix.sql.Database;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.BaseNavigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowStore;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.LobRequest;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * What a session holds between requests: the row contexts of the tables it fills, its open
 * results (fetched a block at a time), prepared results, LOBs and pending notices.
 */
public class Persistence {

    /**
     * The session's hold on the database for its running statement and transaction.
     */
    public static class TransactionLock {

        private long commitId;
        private int lockCount;

        public void resetLocks() {
            lockCount = 0;
        }

        public void setCommitId(long commitId) {
            this.commitId = commitId;
        }

        public long getCommitId() {
            return commitId;
        }

        public void release() {
            lockCount = 0;
        }

        public void releaseAll() {
            lockCount = 0;
        }

        public void clearLocks() {
            lockCount = 0;
            commitId = 0;
        }
    }

    final Database database;
    final Session session;
    public final TransactionLock transactionLock = new TransactionLock();
    public final ObjectSet pendingNotices = new ObjectSet();
    private final HashMap<TableMeta, RowContext> contexts = new HashMap<TableMeta, RowContext>();
    private final LinkedHashMap<Long, QueryResult> results = new LinkedHashMap<Long, QueryResult>();
    private final HashMap<Long, QueryResult> preparedResults = new HashMap<Long, QueryResult>();
    private final HashSet<Long> lobs = new HashSet<Long>();
    private long nextResultId;
    private QueryResult savedResult;

    public Persistence(Database database, Session session) {
        this.database = database;
        this.session = session;
    }

    /** a row context for a table the session fills; with fresh, a new one replacing the old */
    public RowContext openContext(TableMeta table, boolean fresh) {
        // With fresh set, the old context is neither cleared nor released. It is only dropped from
        // the map.
        RowContext c = fresh ? null : contexts.get(table);
        if (c == null) {
            c = new RowContext(table);
            contexts.put(table, c);
        }
        return c;
    }

    public RowContext getContext(TableMeta table) {
        return openContext(table, false);
    }

    /** marks the start of a statement: the row contexts of the previous one are dropped */
    public void beginStatement() {
        // Only the map is emptied. The contexts themselves and their rows are left as they are.
        contexts.clear();
    }

    /**
     * Keeps a data result, under a new id (resultId), for the client to fetch its rows a block at
     * a time, run batches against it, or close it; the result is returned whole.
     */
    public synchronized QueryResult registerResult(QueryResult request, QueryResult result, boolean changed) {
        // Only results with a navigator get an id and are kept. Update counts and errors pass
        // through unchanged.
        if (result.navigator != null) {
            // Ids start at 1 and only grow within the session, so 0 never names a kept result.
            result.resultId = ++nextResultId;
            // A LinkedHashMap keeps results in the order registered, and closeAllCursors releases
            // them in that order.
            results.put(result.resultId, result);
        }
        return result;
    }

    public synchronized QueryResult getResult(long resultId) {
        return results.get(resultId);
    }

    /**
     * The rows of a kept result from offset (0-based), at most count of them (all when count is
     * not positive); error 3601 when there is no such result.
     */
    public synchronized QueryResult fetchRows(long resultId, int offset, int count) {
        QueryResult r = results.get(resultId);
        if (r == null) {
            // An unknown id is answered with an error result, not an exception.
            return QueryResult.failure(ErrorFactory.error(3601));
        }
        // The block carries the result's metadata and id, so the client can ask for the following
        // block by the same id.
        QueryResult block = QueryResult.ofRows(r.metaData, getRowStore(resultId, offset, count));
        block.resultId = resultId;
        return block;
    }

    /** a block of the rows of a kept result, from pos, at most extent of them */
    public synchronized RowStore getRowStore(long resultId, int pos, int extent) {
        QueryResult r = results.get(resultId);
        // Capacity is at least 1, since extent may be 0 or negative, which means all remaining
        // rows.
        RowStore rows = new RowStore(Math.max(extent, 1));
        // An unknown id, or a result with no rows, gives an empty block.
        if (r == null || r.navigator == null) {
            return rows;
        }
        BaseNavigator nav = r.navigator;
        int size = nav.getSize();
        // The long sum keeps pos + extent from overflowing. With pos 10, extent 5 and size 12 the
        // block is rows 10 and 11. With extent Integer.MAX_VALUE and size 25 it ends at 25. A pos
        // at or past size gives no rows.
        int end = extent > 0 ? (int) Math.min((long) pos + extent, size) : size;
        // Rows are copied only from a RowStore. Any other navigator gives an empty block that
        // still records pos.
        if (nav instanceof RowStore) {
            for (int i = pos; i < end; i++) {
                // The block shares the row arrays with the kept result; they are not copied.
                rows.addRow(((RowStore) nav).getRow(i));
            }
        }
        // The block records pos as its offset within the kept result.
        rows.setRowOffset(pos);
        return rows;
    }

    public synchronized void releaseRowStore(long resultId) {
        // The result is removed before release, so its id can no longer be fetched. An unknown id
        // is ignored.
        QueryResult r = results.remove(resultId);
        if (r != null && r.navigator != null) {
            r.navigator.release();
        }
    }

    public synchronized void addPreparedResult(QueryResult request, QueryResult result) {
        // Prepared results are keyed by statement id, so a later one for the same statement
        // replaces the earlier.
        preparedResults.put(result.statementId, result);
    }

    /** a result made by a statement running in the background */
    public synchronized void store(QueryResult result) {
        // The result gets an id and is kept only when it has a navigator, as registerResult
        // decides.
        registerResult(null, result, false);
    }

    public void storeResult(QueryResult result) {
        // One saved result is held at a time; a new one replaces it.
        savedResult = result;
    }

    public QueryResult getSavedResult() {
        return savedResult;
    }

    public synchronized void addLob(long lobId) {
        lobs.add(lobId);
    }

    public void writeLob(LobRequest request, InputStream in) {
        // The length is narrowed to int, keeping its low 32 bits.
        database.lobs.readBlobStream(request.getId(), request.getPosition(), in, (int) request.getLength());
    }

    /** closes the session's open results */
    public synchronized void closeAllCursors() {
        for (QueryResult r : results.values()) {
            if (r.navigator != null) {
                // Each navigator is released before the map is emptied.
                r.navigator.release();
            }
        }
        results.clear();
    }

    public synchronized void clearCursors() {
        // Unlike closeAllCursors, this does not release the navigators; they are only forgotten.
        results.clear();
    }

    public synchronized void clearRowSets() {
        contexts.clear();
    }
}
