/*
 * Base for result-set wrappers that forward lifecycle, metadata, row validation and LOB read/write
 * calls to an inner AbstractResultSet supplied through setDelegate. Most forwarders tolerate a
 * missing delegate by returning a default (0, false, null, or 1 for holdability), while setHolder,
 * the value and record read/write methods and isIndexAllowed require one. applySetting does not
 * reach the delegate at once: it stores the value in pendingSetting, and a subclass decides when
 * to hand it on.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

// Uses delegation to compose features. Wraps the calls through to the underlying implementation.

public abstract class DelegatingResultSet extends AbstractResultSet
{
	private static String footprint = "$Revision$";
	protected AbstractResultSet delegate;
	/**
	 * Column layout of the result, read by subclasses such as ChecksumResultSet to know how many
	 * columns to visit.
	 */
	protected ColumnList resultMeta;

	public void setDelegate( AbstractResultSet delegate ) { this.delegate = delegate; }
	public void setResultMeta( ColumnList v ) { resultMeta = v; }

	/** A buffer size given before open (onIndexChange), handed on to the delegate; -1 none. */
	protected int pendingSetting = -1;

	void onIndexChange( int index ) { pendingSetting = index; }

	@Override
	public void applySetting( int value ) throws SQLException { onIndexChange( value ); }

	@Override
	public void open() throws SQLException
	{
		if( delegate != null )
			delegate.open();
	}

	@Override
	public void setHolder( ErrorLogger val ) {
		holder = val;
		// Keeps this wrapper's holder and the delegate's in step; unlike most methods here it has
		// no null check on delegate.
		delegate.setHolder( val );
	}

	@Override
	public void close() throws SQLException
	{
		if( delegate != null )
			delegate.close();
	}

	@Override
	public void discardState() throws SQLException
	{
		if( delegate != null )
			delegate.discardState();
	}

	@Override
	public int getType2()
	{
		return delegate != null ? delegate.getType2() : 0;
	}

	@Override
	public int getConcurrency()
	{
		return delegate != null ? delegate.getConcurrency() : 0;
	}

	@Override
	public int getHoldability()
	{
		// With no delegate, 1 is returned, which matches the JDBC
		// ResultSet.HOLD_CURSORS_OVER_COMMIT value.
		return delegate != null ? delegate.getHoldability() : 1;
	}

	@Override
	public int getResultSetType()
	{
		return delegate != null ? delegate.getResultSetType() : 0;
	}

	@Override
	public void setFetchSize( int size )
	{
		if( delegate != null ) delegate.setFetchSize( size );
	}

	@Override
	public boolean validateRow( int returnRowId ) throws SQLException
	{
		return delegate != null ? delegate.validateRow( returnRowId ) : false;
	}

	@Override
	public boolean isClosedLocally() throws SQLException
	{
		return delegate != null ? delegate.isClosedLocally() : false;
	}

	@Override
	public BaseData getColumnInfo( int column, int effectiveType ) throws SQLException
	{
		return delegate != null ? delegate.getColumnInfo( column, effectiveType ) : null;
	}

	@Override
	public void writeValue( RandomAccessFile rdb, BlobValue v )
		throws SQLException, IOException
	{
		delegate.writeValue( rdb, v );
	}

	@Override
	public BlobValue readValue( RandomAccessFile rdb ) throws SQLException, IOException
	{
		return delegate.readValue( rdb );
	}

	@Override
	public void writeRecord( RandomAccessFile rdb, AbstractClob v )
		throws SQLException, IOException
	{
		delegate.writeRecord( rdb, v );
	}

	@Override
	public AbstractClob readRecord( RandomAccessFile rdb ) throws SQLException, IOException
	{
		return delegate.readRecord( rdb );
	}

	@Override
	protected boolean isIndexAllowed( int index ) throws SQLException
	{
		return delegate.isIndexAllowed( index );
	}
}
