/*
 * Presents a window of length bytes, beginning at startOffset in a shared RandomAccessFile, as an
 * InputStream. The first read or skip seeks to the window start; later calls rely on the file
 * pointer staying where the previous call left it. close, mark and reset do nothing, so the file
 * remains owned by whoever created the stream.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

// Provides a range input stream over a random access file

class RangeInputStream extends InputStream implements PreparableStream
{
	private static String footprint = "$Revision$";
	RandomAccessFile file;
	long startOffset;
	long length;
	long position;

	protected RangeInputStream( RandomAccessFile sp, long offset, long blobLength )
	{
		file = sp;
		startOffset = offset;
		length = blobLength;
		position = 0;
	}

	@Override
	public int available() throws IOException
	{
		return (int)(length - position);
	}

	@Override
	public void close() throws IOException
	{
	}

	@Override
	public void prepare() throws SQLException {}

	@Override
	public synchronized void mark(int readLimit)
	{
	}

	@Override
	public boolean markSupported()
	{
		return false;
	}

	@Override
	public int read() throws IOException
	{
		// Seeking only at position 0 means no other user of the file may move its pointer between
		// calls on this stream.
		if( position == 0 )
			file.seek( startOffset );
		int value;
		if( position == length )
			value = -1;
		else
		{
			value = file.readByte() & 255;
			position++;
		}
		return value;
	}

	@Override
	public int read(byte[] b) throws IOException
	{
		int n = 0;
		int i = 0;
		while( i < b.length && n > -1 )
		{
			n = read();
			if( n != -1 )
			{
				b[i] = (byte)n;
				i++;
			}
		}
		// Returns -1 only when nothing at all was copied; a partial fill returns the count.
		return i == 0 ? -1 : i;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = 0;
		int i = 0;
		while( i < len && n > -1 )
		{
			n = read();
			if( n != -1 )
			{
				b[off+i] = (byte)n;
				i++;
			}
		}
		return i == 0 ? -1 : i;
	}

	@Override
	public synchronized void reset() throws IOException
	{
	}

	@Override
	public long skip(long n) throws IOException
	{
		long remaining = length - position;
		if( n > remaining )
			n = remaining;
		if( position == 0 )
			file.seek( startOffset );
		// skipBytes can skip fewer bytes than asked, so position advances by the amount actually
		// skipped, not by n.
		int skipped = file.skipBytes( (int)n );
		position += skipped;
		return skipped;
	}

}
