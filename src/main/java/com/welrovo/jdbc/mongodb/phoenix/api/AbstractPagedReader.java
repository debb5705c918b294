package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.Page;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.NativeStatement;
import com.welrovo.jdbc.mongodb.phoenix.api.io.Reference2;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ReadResult;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeAccessor;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * This implementation aggregates internal idea of paged browsing.
 */
public abstract class AbstractPagedReader implements ReadResult {

    protected int rowsToSkip;
    protected int rowLimit;

    public AbstractPagedReader(AbstractPhoenixSession session)
    {
        this.query = null;
        this.session = session;
        readAhead = session.getOptions().getInteger("ReadAhead");
        readAheadOptimization = session.getOptions().getInteger("ReadAheadOptimization");
    }

    public AbstractPagedReader(Query query, AbstractPhoenixSession session)
    {
        this.query = query;
        this.session = session;
        readAhead = session.getOptions().getInteger("ReadAhead");
        readAheadOptimization = session.getOptions().getInteger("ReadAheadOptimization");
        pageSize = session.getOptions().getInteger("WSFetchSize");
        int pageSizeLimit = ((ApiEndpoint) query.getTarget().getMetaObject()).getMaximumPageSize();
        // A missing or non-positive fetch size falls back to the endpoint maximum; otherwise the
        // smaller of the two wins, unless the maximum is non-positive.
        if (pageSize == null || pageSize <= 0) {
            pageSize = pageSizeLimit;
        } else {
            if (pageSizeLimit > 0) {
                pageSize = Math.min(pageSizeLimit, pageSize);
            }
        }
        RowRange range = null;
        if (this.query.getRowRange() instanceof RowRange) {
            range = (RowRange) this.query.getRowRange();
        }
        // A negative skip, a missing range or useSkip returning false all mean start at row 0.
        rowsToSkip = (range == null || range.getSkip() < 0 || !useSkip() ? 0
                : range.getSkip());
        // Integer.MAX_VALUE stands for no limit, so later sums widen to long before adding to it.
        rowLimit = (range == null || range.getLimit() < 0 || !useLimit() ? Integer.MAX_VALUE
                : range.getLimit());
        // Without a positive page size, adjustPageSize would divide by zero, so page bounds stay
        // at 0 in that case.
        if (pageSize == null || pageSize <= 0) {
            return;
        }
        adjustPageSize(0, -1L);
    }

    protected void adjustPageSize(int rowsConsumed, long availableRows) {
        int rowsToSkip = this.rowsToSkip;
        int rowLimit = this.rowLimit;
        // Absolute row offset in the query; for example, skip 250 with 0 rows consumed gives index
        // 250.
        int index = rowsToSkip + rowsConsumed;
        int available = rowLimit - rowsConsumed;
        // A non-negative availableRows replaces the limit-based remainder, capped to int range.
        if (availableRows >= 0) {
            available = (int) Math.min(availableRows, Integer.MAX_VALUE);
        }
        // When the server applies the skip, paging restarts at page 0; otherwise the page is
        // derived from the absolute offset, for example 250 / 100 = 2.
        if (useSkip()) {
            pageInQuery = 0;
        } else {
            pageInQuery = index / pageSize;
        }
        // Page holding the last requested row, computed in long to avoid overflow. With index 250,
        // available 30 and pageSize 100: (250+30-1)/100 = 2, the page where row 279 sits.
        lastPage = ((int) Math.min((long) index + available,
                Integer.MAX_VALUE) - 1) / pageSize;
    }

    protected int rowsConsumed = 0;
    protected int pageIndex = -1;
    protected final AbstractPhoenixSession session;
    protected final Query query;
    protected boolean pagePending;
    protected String lockKey = null;
    protected String sortKey = null;
    protected String groupKey = null;
    protected boolean _closed;
    public static final int DEFAULT_PAGE_SIZE = 100;
    protected final int readAhead;
    private final int readAheadOptimization;
    private final List<Page> pendingPages = new LinkedList<>();

    protected int pageInQuery;
    protected int lastPage;

    /**
     * Returns the number of the next page to queue.
     *
     * @return page number in the query
     */
    public int getPageInQuery() {
        return pageInQuery;
    }

    /**
     * Returns the last page to fetch.
     *
     * @return last page
     */
    public int getLastPage() {
        return lastPage;
    }

    /**
     * Returns query that initiated this reader.
     *
     * @return the query, or null if none was given
     */
    public final Query getQuery() {
        return query;
    }

    /**
     * Whether the query's skip value is applied; subclasses may override.
     *
     * @return true if the skip value is used
     */
    protected boolean useSkip() {
        return true;
    }

    protected boolean useLimit() {
        return true;
    }

    protected Integer pageSize;

    /**
     * Defines whether the next page may be fetched while the current one is
     * processed.
     *
     * @return true if parallel fetch is allowed
     */
    protected boolean canParallelFetch() {
        return false;
    }

    @Override
    public int getFieldCount() {
        return query.getColumnCount();
    }

    @Override
    public int getReaderCount() {
        return 0;
    }

    @Override
    public int getReferenceCount() {
        return 0;
    }

    @Override
    public ReadResult getReader(int index) {
        return null;
    }

    @Override
    public Reference2 getReference(int index) {
        return null;
    }

    @Override
    public BaseColumn getMetaField(int index) {
        return (BaseColumn) query.getColumn(index).getColumnDef();
    }

    @Override
    public ApiEndpoint getMetaObject() {
        return (ApiEndpoint) query.getTarget().getMetaObject();
    }

    @Override
    public Object getDataForAggregatedColumn(int index, AggregateSpec spec) {
        return null;
    }

    /**
     * Releases the resources of all queued pages and closes.
     */
    @Override
    public void close() {
        // Pages that were queued but never run may hold a resource in their error detail; it is
        // closed quietly so close never throws from here.
        while (!pendingPages.isEmpty()) {
            Page page = pendingPages.remove(0);
            ErrorDetail ex = page.getErrorDetail();
            if (ex != null && ex.hasResource()) {
                StringUtils.closeQuietly(ex.getResource());
            }
        }
        _closed = true;
    }

    @Override
    public final boolean isClosed() {
        return _closed;
    }

    @Override
    public boolean isRowDeleted() {
        return false;
    }

    /**
     * Returns 0 where the value is not available.
     *
     * @return the last time when data was modified
     */
    @Override
    public long getLastModifiedTime() {
        return 0;
    }

    /**
     * Gets the type accessor for a column, from which the raw data can be
     * retrieved.
     *
     * @param session session whose type factory is used
     * @param index column index
     * @return accessor for this column's type
     */
    public TypeAccessor<?, ?, ?> getAccessor(AbstractPhoenixSession session,
            int index) {
        int typeId = query.getColumn(index).getColumnDef().getNativeTypeId();
        return session.getFactory().getTypeFactory().getType(typeId).getAccessor();
    }

    /**
     * Sets initial reader state; does nothing by default.
     *
     * @param state initial reader state
     */
    public void setReaderInitialState(NativeStatement state) {
    }

    private boolean firstPage = true;

    /**
     * Queues pages (several when read-ahead is enabled) and runs the next
     * queued one.
     *
     * @return the processed page, or null if there is none
     */
    protected final Page page() {
        if (isClosed()) {
            return null;
        }
        // Pages are queued ahead only when read-ahead is on, the subclass allows parallel fetch,
        // and the first page carries no lock key or, with optimization 1, no sort or group key.
        boolean needQueue = readAhead > 0 && canParallelFetch() && shouldPrefetchMultiplePages(firstPage);
        if (!needQueue) {
            queuePage();
            firstPage = false;
        } else {
            while (true) {
                // Up to readAhead + 1 pages may be pending at once.
                if (pendingPages.size() > readAhead) {
                    break;
                }
                // Queuing also stops once the latest pending page is a first page that must not be
                // prefetched.
                if (!(pendingPages.size() <= 0
                        || shouldPrefetchMultiplePages(((Pair) pendingPages.get(pendingPages.size() - 1)).first()))) {
                    break;
                }
                Page queuedPage = queuePage();
                if (queuedPage == null) {
                    break;
                }
                try {
                    session.getOwnerSession();
                    Session.submitTask(queuedPage);
                    firstPage = false;
                } catch (RejectedExecutionException e) {
                    break;
                }
            }
        }
        // Pages run in queue order; prepare, run and finish are each called once per page.
        Page nextPage = pendingPages.isEmpty() ? null : pendingPages.remove(0);
        if (!isClosed() && nextPage != null) {
            nextPage.prepare();
            nextPage.run();
            if (nextPage.getError() != null) {
                // Conversion errors propagate unchanged, and any other error is wrapped with code
                // 9900.
                if (nextPage.getError() instanceof ConversionException) {
                    throw (ConversionException) nextPage.getError();
                }
                throw ErrorFactory2.newException(null,
                        nextPage.getError(), 9900);
            }
            nextPage.finish();
            // Resets the row cursor inside the new page.
            pageIndex = -1;
            return nextPage;
        }
        return null;
    }

    private boolean shouldPrefetchMultiplePages(boolean firstPage) {
        boolean result = true;
        if (firstPage) {
            if (lockKey != null) {
                result = false;
            } else if (this.readAheadOptimization == 1 && (groupKey != null || sortKey != null)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Synchronized so pageInQuery and pendingPages are updated together when pages are queued.
     */
    private synchronized Page queuePage() {
        // Past the last page, further pages are only queued for parallel command processing
        if (pageInQuery > lastPage &&
                !(shouldProcessMultipleCommandsInParallel() && hasNextCommandForParallelProcessing())) {
            return null;
        }
        if (isClosed()) {
            return null;
        }
        Page p = createPage();
        // A null page from createPage ends queuing without advancing pageInQuery.
        if (p == null) {
            return null;
        }
        pageInQuery++;
        pendingPages.add(p);
        return p;
    }

    /**
     * Retrieves currently set page size.
     *
     * @return maximal number of rows to fetch in one batch/request/etc
     */
    public final int getPageSize() {
        return pageSize == null ? 0 : pageSize;
    }

    /**
     * Sets a new last page and marks the next page as the first one.
     *
     * @param newLastPage last page to process
     */
    public final void resetLastPage(int newLastPage) {
        // The next page is treated as first again, so prefetch rules for first pages apply once
        // more.
        lastPage = newLastPage;
        firstPage = true;
    }

    public final boolean isFirstPage() {
        return firstPage;
    }

    /**
     * Returns the number of the next page to create.
     *
     * @return current page number
     */
    protected final int getCurrentPageNumber() {
        return pageInQuery;
    }

    /**
     * Creates a page for the next batch of rows; returns null by default.
     *
     * @return new page for next batch of rows
     */
    protected Page createPage() {
        return null;
    }

    public int getRowsToSkip() {
        return rowsToSkip;
    }

    public void setRowsToSkip(int rowsToSkip) {
        this.rowsToSkip = rowsToSkip;
    }

    public boolean shouldProcessMultipleCommandsInParallel() {
        return false;
    }

    public boolean hasNextCommandForParallelProcessing() {
        return false;
    }

    public boolean isPrefetchedPagesExists() {
        return !pendingPages.isEmpty();
    }

    /**
     * This is Integer.MAX_VALUE minus the consumed rows when no limit is set.
     */
    public int getRemainingRows() {
        return rowLimit - rowsConsumed;
    }
}
