package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.sqli.SQLITypes;
import com.welrovo.jdbc.informix.util.SQLIException;
import com.welrovo.jdbc.informix.util.IfxPacketWriter;

import java.io.IOException;
import java.io.OutputStream;

/********************************************************************/
public class InformixLobOutputStream extends OutputStream
{
	private static String footprint = "$Revision$";
	/************************************************************************/
	public static final int MAX_CHUNK_SIZE = 32000;

	/**
	 * Holds at most one chunk. A full buffer is flushed only when more data arrives or on close,
	 * so close always sends the final chunk.
	 */
	private byte[] buffer		= new byte[MAX_CHUNK_SIZE];
	private int bufferCount		= 0;
	private int lobLocator;
	private int lobTypeCode;
	private boolean headerWritten;
	IfxPacketWriter writer;

	/************************************************************************/
	InformixLobOutputStream (int typeCode, IfxPacketWriter writer, int locator)
	{
		this.writer = writer;
		this.lobLocator = locator;
		this.lobTypeCode = typeCode;
		headerWritten = false;
	}//InformixLobOutputStream ()
	/************************************************************************/
	private void writeHeader () throws SQLIException
	{
		// Written once, before any data. close writes it even when nothing was written.
		if (!headerWritten)
		{
			writer.writeShort (SQLITypes.SQ_LODATA);
			writer.writeShort (2);
			writer.writeShort (lobTypeCode);
			writer.writeInt (lobLocator);
			writer.writeShort (MAX_CHUNK_SIZE);
			headerWritten = true;
		}//if
	}//writeHeader ()
	/************************************************************************/
	@Override
	public void write (int b) throws IOException
	{
		try
		{
			writeHeader ();

			//	Send the buffer off once it holds a full chunk.
			if (bufferCount == MAX_CHUNK_SIZE)
			{
				// Full chunks are 32000 bytes, an even count, so they need no padding byte.
				writer.writeShort (MAX_CHUNK_SIZE);
				writer.writeBytes (buffer, 0, bufferCount);
				bufferCount = 0;
			}//if

			buffer[bufferCount++] = (byte)b;
		}//try
		catch (SQLIException e)
		{
			throw e.toIOException ();
		}//catch
	}//write()
	/************************************************************************/
	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		try
		{
			writeHeader ();

			//	If there's data pending in the buffer, fill it up to a
			//	full chunk and send it off.
			if (bufferCount != 0 && len + bufferCount > MAX_CHUNK_SIZE)
			{
				writer.writeShort (MAX_CHUNK_SIZE);
				writer.writeBytes (buffer, 0, bufferCount);
				// Example: with 30000 bytes buffered and len 5000, the 30000 plus 2000 from b go
				// out as one chunk and 3000 stay buffered. If the sum is exactly 32000, the data
				// stays buffered instead.
				writer.writeBytes (b, off, MAX_CHUNK_SIZE - bufferCount);

				off += MAX_CHUNK_SIZE - bufferCount;
				len -= MAX_CHUNK_SIZE - bufferCount;
				bufferCount = 0;
			}//if

			//	If the data (remaining) is larger than one chunk, just
			//	write it out directly.
			while (len >= MAX_CHUNK_SIZE)
			{
				// Whole chunks go straight from the caller's array without copying.
				writer.writeShort (MAX_CHUNK_SIZE);
				writer.writeBytes (b, off, MAX_CHUNK_SIZE);
				off += MAX_CHUNK_SIZE;
				len -= MAX_CHUNK_SIZE;
			}//while

			//	write out any small stuff that's left
			if (len > 0)
			{
				System.arraycopy (b, off, buffer, bufferCount, len);
				bufferCount += len;
			}//if
		}//try
		catch (SQLIException e)
		{
			throw e.toIOException ();
		}//catch
	}//write()
	/************************************************************************/
	@Override
	public void close () throws IOException
	{
		try
		{
			writeHeader ();

			//	Write out any data that is pending in the buffer.
			if (bufferCount > 0)
			{
				// The last chunk carries its own length and is padded to an even byte count.
				writer.writeShort (bufferCount);
				writer.writeBytes (buffer, 0, bufferCount);

				//  If there are an odd number of bytes written, add a padding byte.
				if (bufferCount % 2 == 1)
					writer.writeByte (0);
			}//if
		}//try
		catch (SQLIException e)
		{
			throw e.toIOException ();
		}//catch
	}//close ()
	/************************************************************************/
}//InformixLobOutputStream
