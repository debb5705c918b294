/*
 * Reads a query's rows one page at a time. The constructor fetches the first page through the
 * inherited page() call, and createPage hands that request to the PagingCursor. read() moves
 * through the current page with advanceRow and fetches more pages as each one runs out. When the
 * statement's current request has no more rows, read() moves the statement to its next request,
 * resets the cursor and starts again from the first page. getData converts the current row's raw
 * strings, so call it only after read() has returned true.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPagedReader;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.Pair;
import com.welrovo.jdbc.mongodb.phoenix.api.RowRange;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.Page;
import com.welrovo.jdbc.mongodb.phoenix.api.core.PagingCursor;
import com.welrovo.jdbc.mongodb.phoenix.api.core.PagingMode;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeUtil;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;

import java.util.logging.Level;

/**
 * Read rows from the database driven by paging logic.
 *
 */
public class PagedResultSet extends 	AbstractPagedReader {
	private static String footprint = "$Revision$";

	/**
	 * Set only when FINER logging is on at construction; every logging path checks it for null
	 * first.
	 */
	private AsyncLogger logBuilder = null;
    /**
     * Query whose results contain the specification of the paged URLs.
     * This query also contains the column metadata to be used for type conversion.
     */
	protected final ZephyrQuery statement;

	/**
	 * Columns cast to API column type.
	 */
	protected ZephyrColumn [] columns;

	/**
	 * Factory that knows how to interpret paging parameters on the response.
	 */
	private final PagingCursor pageFactory;


	/**
	 * Flag that indicates that no more rows are available.
	 */
	private boolean exhausted;
	
	/**
	 * Flag that indicates whether the current line was deleted.
	 */
	private boolean rowDeleted;
	
	/**
	 * Last update time on this row.
	 */
	private long lastModifiedTime;
	
	/**
	 * Current page of rows.
	 */
	private Pair currentPage;

	/**
	 * Last data read by next()
	 */
	protected String [] currentRow;

	/**
	 * Constructor.
	 */
	public PagedResultSet(
		AbstractPhoenixSession session,
		Query query, 
		ZephyrQuery statement
	) {
		super( query, session);

		this.statement = statement;

		// Stays true unless the first page reports more than one page; canParallelFetch reads this
		// flag.
		this.pagePending = true;
		
		RowRange range = (RowRange)query.getUserObject();
		
		// With no RowRange the limit is effectively unbounded; advanceRow stops once rowsConsumed
		// reaches it.
		this.rowLimit = ( range == null ? Integer.MAX_VALUE : range.getLimit());
		
		int columnCount = query.getColumnCount();
		
		this.columns = new ZephyrColumn[ columnCount];
		
		// Array positions match the query's column positions, which getData and getMetaField index
		// by.
		for( int i = 0; i < columnCount; i++) {
			this.columns[ i] = (ZephyrColumn)query.getColumn( i).getColumnDef();
		}

		// The cursor must exist before page() is called below, because createPage delegates to it.
		this.pageFactory = new PagingCursor( session, this, query, statement);
		
		this.currentPage = null;

        if( session.getLogBuilder().isLoggable( Level.FINER) ) {
            this.logBuilder = session.getLogBuilder();
        }

        if( this.logBuilder != null && this.logBuilder.isLoggable( Level.FINER) && ! query.hasRelation() ) {
			logHeader();
		}

        this.currentPage = (Pair)page();

        // Once paging is cancelled here, pagePending is false and canParallelFetch returns false.
        if( this.currentPage != null && this.currentPage.getMaxCount() > 1 ) {
        	// the first page reports more than one page: cancel paging and
        	// do not fetch in parallel.
        	this.pageFactory.cancel();
        	this.pagePending = false;
        }
        
		// Starting at -1 makes the first advanceRow increment land on row 0.
		this.pageIndex = -1;
		this.rowsConsumed = 0;
		this.currentRow = null;
		
		// A missing first page leaves the reader exhausted and closed, but read() still tries the
		// statement's remaining requests.
		if( this.currentPage == null ) {
			this.exhausted = true;
			this._closed = true;
		}
		else {
			this.exhausted = this.currentPage.getReturnedCount() == 0;
			this._closed = false;
		}
	}

	@Override
	protected boolean canParallelFetch() {
		// Parallel fetch needs three things: paging still pending, at least one table path, and a
		// paging mode other than NONE or TOKEN.
		if( ! this.pagePending ) {
			return false;
		}
		
		ZephyrTable table = (ZephyrTable)getQuery().getTable().getMetaObject();

		if( table.getPaths().length == 0) {
			return false;
		}

		PagingMode mode = table.getPagingDetail();

		return ( mode != PagingMode.NONE && mode != PagingMode.TOKEN);
	}
	
	@Override
	public Object getData( int idx) throws ConversionException {
		// Before the first read, or after exhaustion, every column reads as null.
		if( this.currentRow == null )
			return null;
		
		ZephyrColumn col = this.columns[ idx];

		// The statement maps a result column to its source index; -1 (set by excludeColumn) means
		// the column is absent and yields null.
		int sourceColIx = this.statement.getColumnIndex( idx);
		String nativeString = ( (sourceColIx == -1) ? null : this.currentRow[ sourceColIx]	);

		// An empty raw string is treated like a missing value and becomes SQL null.
		if ( StringUtils.isEmpty( nativeString)) {
			return null;
		}

		// A long-data column is decoded against a base: the row-id column's raw value, converted
		// to a Long by the row-id column's own accessor.
		if( col.hasLongData() ) {
			ZephyrColumn rowAlias = this.columns[ this.statement.getLastRowIndex()];

			String rowValue = this.currentRow[ this.statement.getFirstRowIndex()];

			Long baseValue = (Long)rowAlias.getTypedAccessor().toJava( rowValue, rowAlias, session);

			return col.getTypedAccessor().rejectLongValue( nativeString, baseValue.longValue(), col, session);
		}

		if( col.isDeleteFlag() ) {
			Boolean deleteData = (Boolean)col.getTypedAccessor().toJava( nativeString, col, session);
			
			// This is only set when the delete-flag column is actually fetched; advanceRow clears
			// it for each row.
			this.rowDeleted = Boolean.TRUE == deleteData;

			return deleteData;
		}

		if( col.isLastUpdated() ) {
			Object updateData = col.getTypedAccessor().toJava( nativeString, col, session);

			// A Long is taken as milliseconds directly, and a TimestampValue is converted; any
			// other type leaves the time at 0.
			if( updateData instanceof Long ) {
				this.lastModifiedTime = (Long)updateData;
			}
			else if( updateData instanceof TimestampValue) {
				this.lastModifiedTime = TimeUtil.toMillisWithFractionDate( (TimestampValue)updateData);
			}
			
			return updateData;
		}

		return col.getTypedAccessor().toJava( nativeString, col, session);
	}

	@Override
	public boolean read() throws ConversionException {
		// Tries the next row of the current request. When that request is used up, it moves to the
		// statement's next request and retries, returning false only when no requests remain.
		while( true ) {
			if( advanceRow() ) {
				// Counts only the rows actually returned; advanceRow compares this count with
				// rowLimit.
				this.rowsConsumed++;

				return true;
			}

			if( ! this.statement.next() ) {
				return false;
			}

			this.pageIndex = -1; 

			// The cursor restarts at offset 0 with the remaining quota, e.g. a limit of 100 with
			// 40 rows consumed leaves 60.
			this.pageFactory.reset( 0, this.rowLimit - this.rowsConsumed);
			resetLastPage( Integer.MAX_VALUE / getPageSize());

			this.currentPage = (Pair)page();
			// A null page marks the reader exhausted, so the next loop pass skips straight to the
			// following request.
			this.exhausted = this.currentPage == null;
		}
	}

	@Override
	protected Page createPage() throws ConversionException {
		// The cursor is told whether this is the first page, so it can build the request
		// accordingly.
		return this.pageFactory.nextPage( isFirstPage());
	}

	private boolean advanceRow() throws ConversionException {
		// These per-row values are cleared before any early return so they never leak into another
		// row.
		this.rowDeleted = false;
		this.lastModifiedTime = 0L;

		if( this.exhausted || this.rowsConsumed >= this.rowLimit) {
			return false;
		}

		this.pageIndex++;
		
		// A returned count of 0 reaches this branch on the very first row.
		if( this.pageIndex >= this.currentPage.getReturnedCount()) {
			// we have run past the end of the current segment, either because the 
			// current page has ended or the current segment has ended.

			if( this.currentPage.getIteratedCount() < this.currentPage.getIndex()) {
				// the current page did not pass the last row, so we are guaranteed
				// that the query has been completely processed.
				this.exhausted = true;
				this.currentRow = null;
				return false;
			}

			// not the end of the current segment but the end of the current page.
			if( this.logBuilder != null && this.logBuilder.isLoggable( Level.FINE)) {
				logPageNext();
			}
			this.currentPage = (Pair)page();
			
			// A null page, or one that iterated nothing, ends the reader.
			if( this.currentPage == null || this.currentPage.getIteratedCount()  == 0) {
				this.exhausted = true;
				this.currentRow = null;
				return false;
			}

			// The new page's first row is returned directly, without the FINEST read log.
			this.pageIndex = 0;
			this.currentRow = this.currentPage.getRow( this.pageIndex);
			
			return true;
		}

		this.currentRow  = this.currentPage.getRow( this.pageIndex);

		if( this.logBuilder != null && this.logBuilder.isLoggable( Level.FINEST) ) {
			logRead();
		}
		
		return true;
	}
	
	@Override
	protected boolean useSkip() {
		return false;
	}

	@Override
	protected boolean useLimit() {
		return false;
	}

	@Override
	public void close() throws ConversionException {
		// Only the flag changes; no page or cursor is released here.
		this._closed = true;
	}

	@Override
	public boolean isRowDeleted() throws ConversionException {
		// Accurate only after getData has been called for the delete-flag column of the current
		// row.
		return this.rowDeleted;
	}
	
	@Override
	public long getLastModifiedTime() throws ConversionException {
		return this.lastModifiedTime;
	}

	@Override
	public int getFieldCount() {
		return this.columns.length;
	}
	
	@Override
    public BaseColumn getMetaField( int idx) {
		return this.columns[ idx];
	}

    private void logHeader() {
        this.logBuilder.addText( "RESULT(");
        this.logBuilder.addText( getMetaObject().getName()).addText(':');

        for( int i = 0; i < this.columns.length; i++) {
            // Each column appears as |index=name(nativeType).
            this.logBuilder.addText( '|').addText( i).addText( '=').addText( this.columns[i].getName()).addText( '(').addText( this.columns[i].getNativeTypeName()).addText( ')');
        }

        this.logBuilder.addText( ')');

        this.logBuilder.log( Level.FINER, "reader");
	}

	private void logRead() {
        this.logBuilder.addText( "READ(");
        this.logBuilder.addText( getMetaObject().getName()).addText(':');

        // read() increments rowsConsumed only after advanceRow returns, so the first row is logged
        // as 0.
        this.logBuilder.addText( this.rowsConsumed);
        
        for( int i = 0; i < this.columns.length; i++) {
            this.logBuilder.addText( '|').addText( i).addText( '=');

            if( this.currentRow == null ) {
                this.logBuilder.addText( "<NULL>");
                continue;
            }
            
        	// Uses the same source-index mapping as getData; excluded columns print "null".
        	int sourceColIx = this.statement.getColumnIndex( i);
			String nativeVal = ( (sourceColIx == -1) ? null : this.currentRow[ sourceColIx]	);

			if( nativeVal == null ) {
	            this.logBuilder.addText( "null");
			}
			else {
				this.logBuilder.addText( nativeVal);
			}
        }

        this.logBuilder.addText( ')');

        this.logBuilder.log( Level.FINER, "reader");
	}

	private void logPageNext() {
		this.logBuilder.startLogMessage();

        this.logBuilder.addText( "PAGENEXT(");
        this.logBuilder.addText( getMetaObject().getName()).addText( ":");
        // Logs the cursor's offset before the next page is fetched.
        this.logBuilder.addText( this.pageFactory.getOffset());

        this.logBuilder.addText( ")");

        this.logBuilder.log( Level.FINER, "reader");
	}
}
