/*
 * Wraps an input stream, counts every byte it hands out, and raises an IOException if the data
 * runs past or stops short of the expected length; -1 means the length is unknown and nothing is
 * checked. All calls synchronize on the connection when one is given, else on the stream itself,
 * and each access first checks that the stream and connection are still usable unless
 * disableOpenCheck was called. readLimit caps how many bytes reads return, and loadAll can copy
 * the rest of the source into a PagedBuffer so the length becomes known.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.PagedBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

// Input stream that counts the bytes read and checks them against the expected length
public class TrackedInputStream extends InputStream implements PreparableStream
{
	private static String footprint = "$Revision$";
	boolean closed = false;
	/**
	 * Shared with the connection so reads here cannot interleave with other work that also locks
	 * that connection.
	 */
	Object lock;
	InputStream stream;
	long expectedLength;
	long bytesRead = 0;
	/**
	 * Reads return -1 once bytesRead reaches this cap; the default puts no practical limit on
	 * them.
	 */
	public long readLimit = Long.MAX_VALUE;
	boolean needsOpenCheck = true;
	BaseConnection connection;
	/**
	 * Set only by loadAll; close releases it.
	 */
	PagedBuffer buffer;
	BaseExceptions exceptions;
	long markPosition;

	public TrackedInputStream( InputStream v, long len, BaseConnection c, BaseExceptions ex )
	{
		stream = v;
		exceptions = ex;
		expectedLength = len;
		connection = c;
		markPosition = 0;
		if( c != null )
			lock = c;
		else
			lock = this;
	}

	void disableOpenCheck()
	{
		needsOpenCheck = false;
	}

	void checkOpen() throws IOException
	{
		// The stream is unusable once closed, or when the connection has no protocol
		// handler or its handler is in state 1
		if( closed
			|| (connection != null && (connection.protocol == null || connection.protocol.socketTimeout == 1)) )
		{
			String message = exceptions.exceptionFor( 6009 ).getMessage();
			throw new IOException( message );
		}
	}

	@Override
	public int available() throws IOException
	{
		synchronized( lock )
		{
			if( needsOpenCheck )
				checkOpen();
			return stream.available();
		}
	}

	@Override
	public void close() throws IOException
	{
		synchronized( lock )
		{
			if( !closed )
			{
				stream.close();
				closed = true;
				if( buffer != null )
				{
					try
					{
						buffer.release( true );
						buffer = null;
					}
					catch( BufferException e ) 
					{
						// Ignore
					}
				}
			}
		}
	}

	@Override
	public void prepare() throws SQLException
	{

	}

	@Override
	public synchronized void mark(int readLimit)
	{
		synchronized( lock )
		{
			if( !closed )
			{
				stream.mark( readLimit );
				markPosition = bytesRead;
			}
		}
	}

	@Override
	public boolean markSupported()
	{
		synchronized( lock )
		{
			if( !closed )
				return stream.markSupported();
			return false;
		}
	}

	@Override
	public int read() throws IOException
	{
		synchronized( lock )
		{
			if( needsOpenCheck )
				checkOpen();
			// Equality is enough here because the single-byte path advances bytesRead by one at a
			// time.
			if( bytesRead == readLimit )
				return -1;
			int res = stream.read();
			if( expectedLength != -1 )
			{
				boolean invalid = false;
				if( res != -1 )
				{
					bytesRead++;
					// With expectedLength 10, an eleventh byte fails here, and end of stream after
					// only 8 bytes fails in the branch below; end of stream after exactly 10 bytes
					// is accepted.
					if( bytesRead > expectedLength )
						invalid = true;
				}
				else if( bytesRead != expectedLength )
					invalid = true;

				// Check amount of data transferred matches stated length
				if( invalid )
				{
					BaseMessages rm = exceptions.messages;
					throw new IOException( rm.getDefaultMessages().format( 6031, null ) );
				}
			}
			else
			{
				if( res > -1 )
					bytesRead++;
			}
			return res;
		}
	}

	@Override
	public int read(byte[] b) throws IOException
	{
		synchronized( lock )
		{
			// The lock is reentrant, so taking it again inside the three-argument read is allowed.
			return read( b, 0, b.length );
		}
	}

	@Override
	public int read(byte[] buf, int offset, int n) throws IOException
	{
		synchronized( lock )
		{
			if( needsOpenCheck )
				checkOpen();

			if( bytesRead >= readLimit )
				return -1;

			// Rejects a request that would write past the end of buf before anything is read from
			// the source.
			if( (buf.length - offset) < n )
			{
				String message = exceptions.exceptionFor( 6065 ).getMessage();
				throw new IOException( message );
			}

			// Trims the request to the cap, e.g. readLimit 100, bytesRead 90, n 20 gives n 10.
			if( (bytesRead + n) > readLimit )
				n = (int)(readLimit - bytesRead);

			int res = stream.read( buf, offset, n );
			if( expectedLength != -1 )
			{
				boolean invalid = false;
				if( res != -1 )
				{
					bytesRead += res;
					if( bytesRead > expectedLength )
						invalid = true;
				}
				else if( bytesRead != expectedLength )
					invalid = true;

				if( invalid )
				{
					// Check amount of data transferred matches stated length
					BaseMessages rm = exceptions.messages;
					String message = rm.getDefaultMessages().format( 6031, null );
					throw new IOException( message );
				}
			}
			else
			{
				if( res > -1 )
					bytesRead += res;
			}
			return res;
		}
	}

	@Override
	public synchronized void reset() throws IOException
	{
		synchronized( lock )
		{
			if( needsOpenCheck )
				checkOpen();

			stream.reset();
			// Restores the count saved by mark so the length checks stay in line with the source's
			// rewound position.
			bytesRead = markPosition;
		}
	}

	@Override
	public long skip(long n) throws IOException
	{
		synchronized( lock )
		{
			if( needsOpenCheck )
				checkOpen();

			long skipped = stream.skip( n );
			// Skipped bytes count toward bytesRead, though this path does not compare them with
			// expectedLength.
			bytesRead += skipped;
			return skipped;
		}
	}

	public long length()
	{
		return expectedLength;
	}

	public long getLength() throws SQLException
	{
		// An unknown length forces the whole remaining source to be buffered so it can be counted.
		if( expectedLength == -1 )
			loadAll();
		return expectedLength;
	}

	public long loadAll() throws SQLException
	{
		try
		{
			buffer = new PagedBuffer( 2048 );
			expectedLength = 0;
			// Copies the source in 1024-byte chunks, writing each at the offset equal to the bytes
			// copied so far, then closes the source and swaps in the buffer's own stream, so later
			// reads come from memory.
			byte []buf = new byte[1024];
			int len = 0;
			while( len != -1 )
			{
				len = stream.read( buf );
				if( len != -1 )
				{
					buffer.write( expectedLength, buf, 0, len );
					expectedLength += len;
				}
			}
			stream.close();
			stream = buffer.getInputStream();
		}
		catch( IOException ioe )
		{
			// Both I/O and buffer failures surface as SQLExceptions through the shared exceptions
			// helper.
			throw exceptions.wrap( ioe );
		}
		catch( BufferException be )
		{
			throw exceptions.wrap( be );
		}
		return expectedLength;
	}
}
