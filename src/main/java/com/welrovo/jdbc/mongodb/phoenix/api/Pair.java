/*
 * Holds one page of fetched results for a paged reader and result set, either as a list of
 * string-array rows or as a stream with response headers. streamingMode starts undecided, which
 * allows every accessor. setRows switches it to row mode, after which stream() is rejected. fetch
 * sends the request once through the session's request handler and records a failure in error
 * instead of throwing it. Listener callbacks mark timing when rows arrive and when the page
 * completes.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import org.apache.http.Header;
import com.welrovo.jdbc.mongodb.phoenix.api.core.Page;
import com.welrovo.jdbc.mongodb.phoenix.api.core.PagingCursor;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RequestLog;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MigrationContext;

import java.util.ArrayList;
import java.util.Map;

public abstract class Pair extends Page implements RowPosition, Marker {

	protected Pair(AbstractPhoenixSession connection, AbstractPagedReader parser, AbstractResultSet session, PagingCursor controller, boolean firstFetch, int index) {
		super(connection, parser);
		this.session = session;
		this.rowController = controller;
		this.firstFlag = firstFetch;
		this.index = index;
		// Parallelism is the result set's row index when the reader processes commands in
		// parallel. Otherwise, or when the reader or result set is null, it is -1, which matches
		// RowPosition's default.
		parallelism = (parser == null || session == null || !parser.shouldProcessMultipleCommandsInParallel()
				? -1 : session.getRowIndex());
	}	

	public abstract int getTotalRows();

	public abstract int getRowLimit();


	public void onStart() { }
	
	
	@Override
	protected synchronized void fetch()
	{
		// Synchronization plus the done flag mean concurrent or repeated calls run the request at
		// most once. done is set even after a failure, so a failed page is not retried, and the
		// caught exception stays in error.
		if(done) 
			return;
		
		try
		{
	    	if(!cursor.isClosed())    	
		    	execute();
		}
	    catch(Exception e)
	    {
	    	error = e;
	    }
	    done = true;		
	}
	
	protected void execute()
	{		
		connection.getRequest().onRequest(connection, this);
	}


	@Override
	public final boolean first()
	{ return(firstFlag); }


	@Override
	public final int getIndex()
	{ return(index); }

	
	@Override
	public final int getParallelism()
	{ return(parallelism); }
		

	private final AbstractResultSet session;
	
	public AbstractResultSet getSession()
	{ return(session); }
	
	public void setStream(MigrationContext stream, Header[] headers)
	{
		this.stream = stream;
		// An empty header array is stored as null, so getHeader has a single no-headers case.
		this.headers = (headers != null && headers.length > 0 ? headers : null);
	}
	
	public void setRows(ArrayList<String[]> rows)
	{
		// Row mode drops any stream. With this overload the iterated count equals the list size,
		// or 0 for a null list.
		streamingMode = false;
		iteratedCount = (rows == null ? 0 : rows.size());
		this.rows = rows;
		stream = null;
	}
	
	public void setRows(ArrayList<String[]> rows, int count, int iteratedCount)
	{
		streamingMode = false;
		this.iteratedCount = iteratedCount;
		this.rows = rows;
		stream = null;
		// -1 resets the cursor count, other negative values leave it unchanged
		if(count == -1)
			rowController.setRowCount(0);
		else if(count >= 0)
			rowController.setRowCount(count);
	}
	
	public final int returned()
	{
		// While streamingMode is still null, this accessor is allowed; returned() then yields 0
		// for a null row list.
		if(streamingMode != null && streamingMode)
			throw new IllegalArgumentException("Cannot use returned() when using streaming mode");
		return(rows == null ? 0 : rows.size());
	}
	
	public final int iterated()
	{
		if(streamingMode != null && streamingMode)
			throw new IllegalArgumentException("Cannot use iterated() when using streaming mode");
		return(iteratedCount);
	}
	
	public final String[] get(int row)
	{
		if(streamingMode != null && streamingMode)
			throw new IllegalArgumentException("Cannot use get(int) when using streaming mode");
		return(rows.get(row));
	}
	
	public final MigrationContext stream()
	{
		if(streamingMode != null && !streamingMode)
			throw new IllegalArgumentException("Cannot use stream() when not in streaming mode");
		return(stream);
	}
	
	private Map<String, Object> attributes = null;

	public void setAttributes(Map<String, Object> attributes)
	{ this.attributes = attributes; }
	
	public Map<String, Object> getAttributes()
	{ return(attributes); }
	
	private Boolean streamingMode = null;	

	private int maxCount = 0;


	/**
	 * Keeps the largest count seen; smaller or equal counts are ignored.
	 */
	public void updateMaxCount(int count) { if(count > maxCount) maxCount = count; }

	public int getMaxCount() { return(maxCount); }
	
	public Header getHeader(String name) {
		// Header names match case-insensitively and the first match wins; no stored headers gives
		// null.
		final Header[] m = headers;
		if (m == null) return null;
		for (int i = 0; i < m.length; i++) {
			final Header header = m[i];
			if (header.getName().equalsIgnoreCase(name)) return header;
		}
		return null;
	}
		

	private RequestLog listener = null;
	
	public void setListener(RequestLog listener)
	{ this.listener = listener; }
	
	
	@Override
    public void onRowsFetched(int count)
    {
		// Without a listener, the fetched and completed notifications do nothing.
		if(listener != null)
		{
			listener.setRowLimit(count);
			listener.markTime();
		}
    }
	
	@Override
    public void onComplete()
    {
		if(listener != null)
			listener.markTime();    	
    }


	public static final int STATUS_ERROR = -3;
	
	public static final int STATUS_ABORTED = -2;
	
	public static final int STATUS_DEFAULT = -1;	
	
	private final boolean firstFlag;
	
	private final int parallelism;
	
	protected final int index;
	
	private final PagingCursor rowController;
	
	private MigrationContext stream = null;	

	protected ArrayList<String[]> rows = null;
	
	private Header[] headers = null;		
	
	private int iteratedCount;


	/*
	 * The page as the readers and response mappers see it.
	 */

	public final int getReturnedCount()
	{ return(returned()); }

	public final int getIteratedCount()
	{ return(iterated()); }

	public final String[] getRow(int row)
	{ return(get(row)); }

	/** Nesting depth of the array being mapped into rows; 0 outside any array. */
	private int level = 0;

	public void setLevel(int level)
	{ this.level = level; }

	/** First element of the array at the current level that belongs to this page. */
	public int getStartIndex()
	{ return(0); }

	/**
	 * End (exclusive) of the array elements at the current level that belong to this page: the
	 * page's row limit for the outer array, every element of nested arrays.
	 */
	public int getEndIndex()
	{
		// The outer array (level 0 or 1) is capped at a positive row limit, while nested levels or
		// a limit of 0 or less allow every element. For example, with limit 50, level 1 gives 50
		// and level 2 gives Integer.MAX_VALUE.
		int limit = getRowLimit();
		return(level <= 1 && limit > 0 ? limit : Integer.MAX_VALUE);
	}

	/** The array at the current level is done. */
	public void endPage()
	{ if(level > 0) level--; }
}
