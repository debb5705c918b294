/*
 * Turns a query's skip and limit into a sequence of page requests. offset and limit hold the
 * remaining row window; each nextPage call picks a builder by paging mode, which creates a
 * PagedResult or SkipTakePlan and advances the window past the rows it covers. In parallel mode
 * needsNextBatch may move pagingStrategy to its next batch, resetting the window to the cursor's
 * remaining rows. Callers adjust the window through capLimit, reset, setPosition and advance, and
 * mark progress through markSkipped.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractResultSet;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPagedReader;
import com.welrovo.jdbc.mongodb.phoenix.api.RowRange;
import com.welrovo.jdbc.mongodb.phoenix.api.Pair;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.PagedResultSet;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrQuery;

/**
 * 分页游标
 *
 */
public class PagingCursor {

	private final AbstractPhoenixSession connection;
	private final AbstractPagedReader cursor;

	private final AbstractResultSet pagingStrategy;
	private int offset;
	private final PagingMode pagingMode;
	private int limit;
	private boolean cancelled;
	private int pageIndex;

	public PagingCursor(AbstractPhoenixSession connection, PagedResultSet resultSet,
			Query query, ZephyrQuery zephyrQuery) {
		this(connection, query, zephyrQuery, resultSet, zephyrQuery.getQueryMeta().getPagingMode());
	}

	public PagingCursor(AbstractPhoenixSession connection, AbstractPagedReader rowReader,
			Query query, AbstractResultSet resultSet) {
		// Without paging info the mode is NONE.
		this(connection, query, resultSet, rowReader, rowReader.getMetaObject().getPagingInfo() == null ? PagingMode.NONE
				: rowReader.getMetaObject().getPagingInfo().getPagingMode());
	}

	private PagingCursor(AbstractPhoenixSession connection, Query query, AbstractResultSet pagingStrategy, AbstractPagedReader cursor,
			PagingMode pagingMode) {
		RowRange queryObj = (RowRange) query.getUserObject();

		// Without a row range, or when the table has a source query, the window covers every row.
		if (queryObj == null || query.getTable().getSourceQuery() != null) {
			offset = 0;
			limit = Integer.MAX_VALUE;
		} else if (pagingMode == PagingMode.TOKEN) {
			offset = 0;
			limit = queryObj.getSkip() + queryObj.getLimit();
		} else {
			offset = queryObj.getSkip();
			limit = queryObj.getLimit();
		}
		cancelled = false;
		this.pagingMode = pagingMode;
		this.pagingStrategy = pagingStrategy;
		this.connection = connection;
		this.cursor = cursor;
	}

	public int getOffset() {
		return offset;
	}

	public void cancel() {
		cancelled = true;
	}

	private boolean hasMore = true;
	/**
	 * Set by markSkipped; it suppresses the batch check until the next page is built.
	 */
	private boolean pendingSkip = false;

	public Pair nextPage(boolean initFirstPage) {
		Pair rowPage = null;
		if (!pendingSkip && needsNextBatch()) {
			if (pagingStrategy.next()) {
				initFirstPage = true;
				// A new batch begins at row 0 of the reader's remaining rows and counts as a first
				// page.
				reset(0, cursor.getRemainingRows());
				cursor.resetLastPage((Integer.MAX_VALUE) / cursor.getPageSize());
			} else {
				limit = 0;
				hasMore = false;
			}
		}
		if (limit != 0 && hasMore) {
			rowPage = fetchPage(initFirstPage);
			pendingSkip = false;
		}
		// A missing page and a page of block size 0 are both reported as null.
		return rowPage == null || rowPage.getIndex() == 0 ? null : rowPage;
	}

	private boolean needsNextBatch() {
		boolean pageFetched = false;
		if (cursor.shouldProcessMultipleCommandsInParallel())
			switch (pagingStrategy.isEof() ? PagingMode.NONE
					: pagingMode) {
				case NONE:
					// The post-increment makes this true on every call after the first.
					pageFetched = pageIndex++ != 0;
					break;
				case OFFSET:
				case PAGE:
					// Here a new batch is needed once the window is empty or still at 0 after the
					// first page.
					pageFetched = ((offset == 0 || limit == 0) && pageIndex++ > 0);
					break;
				case TOKEN:
			}
		return pageFetched;
	}

	private Pair fetchPage(boolean initFirstPage) {
		int rangeStart = offset;
		// Summed as long so offset 10 with limit Integer.MAX_VALUE clamps to Integer.MAX_VALUE
		// instead of wrapping.
		int rangeEnd = (int) Math.min(offset + (long) limit, Integer.MAX_VALUE);
		int pageSize = cursor.getPageSize();
		switch (pagingStrategy.isEof() ? PagingMode.NONE
				: pagingMode) {
			case NONE:
				return buildLastPage(connection, cursor, pagingStrategy, initFirstPage, rangeStart, rangeEnd);
			case OFFSET:
				// The parameters named pageStart and pageEnd receive limit and pageSize, so the
				// page takes the smaller of the two.
				return buildBoundedPage(connection, cursor, pagingStrategy, initFirstPage, rangeStart, limit, pageSize);
			case TOKEN:
				return buildRangePage(connection, cursor, pagingStrategy, initFirstPage, rangeEnd, pageSize);
			default:
				return buildAlignedPage(connection, cursor, pagingStrategy, initFirstPage, rangeStart, rangeEnd, pageSize);
		}
	}

	protected Pair buildAlignedPage(AbstractPhoenixSession connection, AbstractPagedReader cursor, AbstractResultSet resultSet,
			boolean first, int rangeStart, int rangeEnd, int pageSize) {
		Pair rowPage = null;
		// The whole window fits in the first block: offset 5 and limit 10 with page size 50 give
		// block 0 of size 15 skipping 5 rows.
		if (rangeEnd <= pageSize && !cancelled) {
			rowPage = new PagedResult(connection, cursor,
					resultSet, this, 0, rangeEnd, rangeStart, 0, first);
			offset += limit;
			limit = 0;
		} else {
			int startPage = rangeStart / pageSize;
			int rangeOffset = offset % pageSize;
			int halfPage = pageSize >> 1;
			// When a window starts in the second half of a block, a smaller block dividing the
			// page size is sought that ends exactly at rangeEnd. With page size 50, offset 80 and
			// limit 5, sizes 1 and 2 end at 81 and 82, but size 5 gives block 16 covering 80..84,
			// so offset becomes 85 and limit 0.
			if (rangeOffset >= halfPage && limit < pageSize && !cancelled) {
				for (int count = 1; count <= halfPage; ++count) {
					if (cursor.getPageSize() % count != 0)
						continue;
					int subStart = rangeStart / count;
					int subEnd = subStart * count + count;
					if (subEnd != rangeEnd)
						continue;
					rowPage = new PagedResult(connection, cursor, resultSet,
							this, subStart, count, rangeStart - (subStart * count), subEnd - rangeEnd, first);
					offset = subEnd;
					limit -= count - rowPage.getTotalRows()
							- ((PagedResult) rowPage).getTrailingSkip();
					break;
				}
			}
			// Falls back to the full block holding rangeStart. With page size 50, offset 120 and
			// limit 100, block 2 covers 100..149 and skips 20; offset becomes 150 and limit 70.
			if (rowPage == null) {
				int pageSize2 = cursor.getPageSize();
				int scanPage = rangeStart / pageSize2;
				int pageStart = scanPage * pageSize2;
				int pageEnd = (scanPage * pageSize2) + pageSize2;
				rowPage = new PagedResult(connection, cursor,
						resultSet, this, scanPage, pageSize2, rangeStart
								- pageStart, pageEnd - rangeEnd, first);
				int lastPageIdx = (rangeEnd - 1) % pageSize2;
				int lastPageStart = rowPage.getLastIndex() * pageSize2;
				// If the window ends early in that same block, a smaller block starting at the
				// same row is tried. With offset 110 and limit 10, size 25 gives block 4 covering
				// 100..124 and skipping 10 and 5, so limit becomes 0.
				if (rangeEnd >= pageStart && rangeEnd < pageEnd && lastPageIdx <= halfPage
						&& !cancelled) {
					for (int count = 1; count <= halfPage; ++count) {
						if (cursor.getPageSize() % count != 0)
							continue;
						int subStart = (rangeEnd - 1) / count;
						if (subStart * count != lastPageStart || subStart * count + count < rangeEnd)
							continue;
						rowPage = new PagedResult(connection, cursor,
								resultSet, this, subStart, count, rangeStart - (subStart * count), (subStart + 1) * count
										- rangeEnd, first);
						break;
					}
				}
				offset = (rowPage.getLastIndex() + 1) * rowPage.getIndex();
				limit -= rowPage.getIndex() - rowPage.getTotalRows()
						- ((PagedResult) rowPage).getTrailingSkip();
			}
			// On a first page, pending rows to skip shrink by the chosen block's start row.
			if (cursor.isFirstPage() && cursor.getRowsToSkip() > 0) {
				cursor.setRowsToSkip(cursor.getRowsToSkip()
						- (rowPage.getLastIndex() * rowPage.getIndex()));
			}
		}

		return rowPage;
	}

	protected Pair buildRangePage(AbstractPhoenixSession connection,
			AbstractPagedReader cursor, AbstractResultSet resultSet, boolean first, int rangeEnd,
			int pageSize) {
		Pair rowPage = null;
		rowPage = new PagedResult(connection, cursor,
				resultSet, this, 0, pageSize, offset, rangeEnd, first);
		offset += rowPage.getIndex();
		limit -= rowPage.getIndex();
		return rowPage;
	}

	protected Pair buildBoundedPage(AbstractPhoenixSession connection,
			AbstractPagedReader cursor, AbstractResultSet resultSet, boolean initFirstPage,
			int rangeStart, int pageStart, int pageEnd) {
		Pair rangePage = null;
		int remaining = Math.min(pageEnd, pageStart);
		rangePage = new SkipTakePlan(connection, cursor,
				resultSet, this, rangeStart, remaining, initFirstPage);
		offset += rangePage.getIndex();
		limit -= rangePage.getIndex();
		return rangePage;
	}

	protected Pair buildLastPage(AbstractPhoenixSession connection, AbstractPagedReader cursor,
			AbstractResultSet resultSet, boolean initFirstPage, int rangeStart,
			int rangeEnd) {
		Pair rowPage = null;
		// Only a first page is built; it spans rows up to rangeEnd, and the window is then emptied
		// so later calls return null.
		if (initFirstPage) {
			rowPage = new PagedResult(connection, cursor,
					resultSet, this, 0, rangeEnd, rangeStart, 0, initFirstPage);
			offset = Integer.MAX_VALUE;
			limit = 0;
		}
		return rowPage;
	}

	public void capLimit(int offset) {
		// Shrinks the window so it ends no later than the given row: offset 100 and limit 50 with
		// capLimit(120) give limit 20, and with capLimit(90) give limit 0.
		limit = Math.min(limit, Math.max(0, offset - this.offset));
	}

	public void reset(int offset, int limit) {
		this.offset = offset;
		this.limit = limit;
	}

	public void setPosition(int offset, int limit, int pageIndex) {
		// In parallel mode offset moves only for the most recent page, pageIndex - 1, so a late
		// report from an older page cannot move it backward.
		if (!cursor.shouldProcessMultipleCommandsInParallel() || pageIndex == this.pageIndex - 1)
			this.offset = offset;
		this.limit = limit;
	}

	public void advance(int balance) {
		// Moves the start forward while keeping the window's end fixed.
		offset += balance;
		limit -= balance;
	}

	public void markSkipped() {
		++pageIndex;
		pendingSkip = true;
	}

	/** Total rows of the result as the service reported it; 0 when unknown. */
	private int rowCount;

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getRowCount() {
		return rowCount;
	}
}
