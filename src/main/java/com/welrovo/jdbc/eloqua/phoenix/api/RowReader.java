package com.welrovo.jdbc.eloqua.phoenix.api;

import com.welrovo.jdbc.eloqua.phoenix.api.core.Page;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.eloqua.phoenix.api.query.Query;
import com.welrovo.jdbc.eloqua.phoenix.api.type.Aggregate;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TypeAccessor;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ColumnMetadata;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.type.TypeHandler;

/**
 * Reads the rows of a query page by page: read() moves to the next row, getData(i) gives the
 * value of its i-th column. Pages are numbered from 0; firstPage and lastPage bound the pages read.
 */
public abstract class RowReader implements AutoCloseable {
	private final Query query;
	protected final Session readerSession;
	protected int firstPage;
	protected int lastPage = Integer.MAX_VALUE;
	private int nextPage = -1;
	private int currentPage;

	protected RowReader(Query query, Session session) {
		this.query = query;
		this.readerSession = session;
	}

	public Query getQuery() {
		return query;
	}

	public abstract boolean read();

	public abstract Object getData(int column);

	public abstract Object getDataForAggregatedColumn(int column, Aggregate aggregate);

	protected boolean canParallelFetch() {
		return false;
	}

	protected abstract Page createPage();

	/** The next page of the result; null once the last page was handed out. */
	protected Page page() {
		if (nextPage < 0) {
			nextPage = firstPage;
		}
		if (nextPage > lastPage) {
			return null;
		}
		currentPage = nextPage++;
		return createPage();
	}

	/** Starts the page numbering again from page 0, with no last page, for a new result of this reader. */
	protected void restartPages() {
		nextPage = 0;
		lastPage = Integer.MAX_VALUE;
	}

	/** The number of the page being fetched. */
	public int getCurrentPageNumber() {
		return currentPage;
	}

	public int getLastPage() {
		return lastPage;
	}

	public void resetLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

	public MetaColumn getMetaField(int column) {
		return query.getColumn(column).getMetaField();
	}

	public TypeAccessor getAccessor(Session session, int column) {
		MetaColumn c = getMetaField(column);
		return c instanceof ColumnMetadata ? ((ColumnMetadata) c).getTypeHandler() : TypeHandler.INSTANCE;
	}

	@Override
	public void close() {
	}
}
