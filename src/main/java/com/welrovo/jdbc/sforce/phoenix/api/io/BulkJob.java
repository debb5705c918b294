package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.QueryTarget;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;

import java.util.ArrayList;

/**
 * A bulk load job of the service: started once, fed batches, then ended (code 1 closes it, code 2
 * aborts it), which reports the changed row count and the row errors.
 */
public abstract class BulkJob {
    /** What the job works on. */
    public static class JobInfo {
        public final TableMeta table;
        public final ColumnMeta[] columns;
        public final QueryTarget target;
        public final ParentLookup parentLookup;
        public final int operation;
        /**
         * Set from the same argument as operation, so the two always hold the same value.
         */
        public final int operationCode;
        public final int batchLimit;
        public final boolean needResults;
        /**
         * Not set by the constructor; null until assigned.
         */
        public ColumnMeta externalIdField;
        /** Seconds to wait for the job to finish; 0 waits without limit. */
        public int timeoutSeconds;

        public JobInfo(TableMeta table, ColumnMeta[] columns, QueryTarget target, ParentLookup parentLookup,
                       int operation, int batchLimit, boolean needResults) {
            this.table = table;
            this.columns = columns;
            this.target = target;
            this.parentLookup = parentLookup;
            this.operation = operation;
            this.operationCode = operation;
            this.batchLimit = batchLimit;
            this.needResults = needResults;
        }

        /**
         * The same flag as needResults.
         */
        public boolean returnsKeys() {
            return needResults;
        }
    }

    /** How the job runs. */
    public static class JobOptions extends JobInfo {
        public final boolean includeIds;
        /**
         * 0 where BulkJob wraps a plain JobInfo.
         */
        public final int jobKind;

        public JobOptions(TableMeta table, ColumnMeta[] columns, QueryTarget target, ParentLookup parentLookup,
                          int operation, int batchLimit, boolean needResults, int jobKind) {
            super(table, columns, target, parentLookup, operation, batchLimit, needResults);
            // Always equal to needResults; there is no separate argument for it.
            this.includeIds = needResults;
            this.jobKind = jobKind;
        }
    }

    /** The parameters a session builds a job from. */
    public static class JobParams extends JobOptions {
        /**
         * Adds nothing to JobOptions; it exists only as the type a session builds.
         */
        public JobParams(TableMeta table, ColumnMeta[] columns, QueryTarget target, ParentLookup parentLookup,
                         int operation, int batchLimit, boolean needResults, int jobKind) {
            super(table, columns, target, parentLookup, operation, batchLimit, needResults, jobKind);
        }
    }

    protected final ConnectionContext connection;
    protected final ConnectionContext session;
    protected final JobInfo jobInfo;
    protected final JobOptions options;
    protected boolean open;
    protected boolean jobActive;
    protected String objectName;

    protected BulkJob(ConnectionContext session, JobInfo info) {
        // connection and session always hold the same object.
        this.connection = session;
        this.session = session;
        this.jobInfo = info;
        // A plain JobInfo is copied into a JobOptions with jobKind 0. The copy does not take
        // externalIdField or timeoutSeconds, so those stay readable only on jobInfo.
        this.options = info instanceof JobOptions ? (JobOptions) info
                : new JobOptions(info.table, info.columns, info.target, info.parentLookup, info.operation,
                info.batchLimit, info.needResults, 0);
        // Null where the job has no table.
        this.objectName = info.table != null ? info.table.getName() : null;
    }

    public abstract void startJob() throws SfException;

    /**
     * closeCode 1 closes the job and 2 aborts it; the return value is the changed row count.
     */
    public abstract int endBulk(int closeCode, ArrayList<RowError> errors) throws SfException;

    public abstract int getMaxBatchSize();

    /** Adds rows; batches go to addBatch(BulkBatch) where a job takes numbered batches. */
    public void addBatch(BulkData data) throws SfException {
        // The two addBatch methods call each other, so a subclass must override at least one. If
        // it overrides neither, a BulkBatch passes back and forth between them until the stack
        // overflows.
        if (data instanceof BulkBatch) {
            addBatch((BulkBatch) data);
        } else {
            // Plain BulkData that is not a BulkBatch is refused unless a subclass overrides this
            // method.
            throw new UnsupportedOperationException("addBatch");
        }
    }

    public void addBatch(BulkBatch batch) throws SfException {
        addBatch((BulkData) batch);
    }

    public boolean isStarted() {
        // Counts as started when either flag is set.
        return open || jobActive;
    }

    /** Per row, the key values the service gave (null where the row failed). */
    public Object[] getRowIds() {
        // The default is an empty array, not one entry per row; jobs that return keys override it.
        return new Object[0];
    }

    public String getIdentifier() {
        // Null unless the job overrides it.
        return null;
    }
}
