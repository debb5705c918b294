/*
 * Wraps a driver-level AbstractClob as a JDBC Clob, guarding its reads, writes and searches with a
 * shared lock and a check on the clob and its connection's session. At construction the native
 * clob gets a ChunkedClob layer when it reports a positive offset, and a SearchableClob layer when
 * it cannot search; with pendingWrap set, the second layer waits until the first position call.
 * Readers, input streams and writers handed out are remembered, one per slot, so asking for a new
 * one closes the previous one, and free closes them all before closing the native clob. A fatal
 * SQL error marks the connection closed and drops the native clob.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class ClobImpl implements Clob
{
	private static String footprint = "$Revision$";
	/**
	 * Outermost clob layer; close and fatal errors set it to null, after which the guarded calls
	 * throw error 6009.
	 */
	private AbstractClob nativeClob;
	/**
	 * One remembered stream per kind, closed when replaced or on free; outputStream holds either
	 * an OutputStream or a Writer, hence its Object type.
	 */
	private InputStream inputStream;
	private Reader reader;
	private Object outputStream;
	/**
	 * While true, applyWrappers leaves out the SearchableClob layer; the first position call
	 * clears it and wraps then.
	 */
	private boolean pendingWrap;
	BaseConnection connection;
	/**
	 * The connection when one is given, otherwise this object, so all clobs of one connection
	 * serialize their work on that connection.
	 */
	Object lockObject;
	BaseExceptions exceptions;

	/**
	 * Passes true for pendingWrap, so the SearchableClob layer is added only when a search is
	 * first made.
	 */
	public ClobImpl(AbstractClob nativeClob, BaseConnection connection, BaseExceptions exceptions) throws SQLException
	{
		this(nativeClob, connection, true, exceptions);
		this.connection = connection;
		if (connection != null)
		{
			lockObject = connection;
		} else
		{
			lockObject = this;
		}
	}

	public ClobImpl(AbstractClob nativeClob, BaseConnection connection, boolean isPendingWrap, BaseExceptions exceptions) throws SQLException
	{
		UtilDebug.logMessage("Must supply a native Clob implementation", nativeClob != null);
		UtilDebug.logMessage("Must supply a BaseExceptions object", exceptions != null);
		this.nativeClob = nativeClob;
		this.pendingWrap = isPendingWrap;
		this.exceptions = exceptions;
		this.connection = connection;
		if (connection != null)
		{
			lockObject = connection;
		} else
		{
			lockObject = this;
		}
		inputStream = null;
		reader = null;
		outputStream = null;
		// Runs last so the wrappers see the final pendingWrap and exceptions values.
		applyWrappers();
	}

	// 逐层解开包装，返回最内层的Clob实现
	public AbstractClob getInnermostClob()
	{
		AbstractClob clob;
		for (clob = nativeClob; clob instanceof ClobWrapper; clob = ((ClobWrapper) clob).getWrapped()) {}
		return clob;
	}

	@Override
	public long length() throws SQLException
	{
		synchronized (lockObject)
		{
			// This guard, repeated in each operation, fails with 6009 when the native clob is
			// gone, or when a connection is present but its session is missing or in state 1.
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			long length = 0L;
			try
			{
				length = nativeClob.getLength();
			} catch (SQLException ex)
			{
				// A fatal error closes the connection and discards the native clob, so this call
				// fails with 6150 and later ones with 6009; other errors propagate unchanged.
				if (connection.isFatalError(ex))
				{
					connection.markClosed((CloseCause) null);
					nativeClob = null;
					throw exceptions.createByCode(6150);
				}
				throw ex;
			}
			return length;
		}
	}

	@Override
	public String getSubString(long pos, int length) throws SQLException
	{
		String subString = null;
		if (pos <= 0L || length < 0)
		{
			String args[] = new String[1];
			args[0] = "Clob.getSubString";
			throw exceptions.createArgs(6069, args);
		}
		String result;
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			// length() takes the same lock again, which Java's reentrant monitors allow.
			long clobLength = length();
			if (pos - 1L > clobLength)
			{
				throw exceptions.createByCode(6077);
			}
			// Clamps the read to the clob end: with a 10-character clob, pos 8 and length 5 give 7
			// + 5 > 10, so length becomes 3 and characters 8 to 10 are read; pos 11 gives length 0
			// and an empty string.
			if (pos - 1L + length > clobLength)
			{
				length = (int) (clobLength - (pos - 1L));
			}
			char chars[] = new char[length];
			try
			{
				int count = nativeClob.readChars(chars, 0, pos, length);
				// readChars may return fewer characters than asked, so only count characters form
				// the result.
				subString = new String(chars, 0, count);
			} catch (SQLException ex)
			{
				if (connection.isFatalError(ex))
				{
					connection.markClosed((CloseCause) null);
					nativeClob = null;
					throw exceptions.createByCode(6150);
				}
				throw ex;
			}
			result = subString;
		}
		return result;
	}

	@Override
	public Reader getCharacterStream() throws SQLException
	{
		TrackedReader trackedReader;
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			long length = nativeClob.getLength();
			Reader charReader = new ClobReader(this, nativeClob, exceptions);
			// An empty clob skips the pooled layer; the TrackedReader is given the length measured
			// here.
			if (connection != null && connection.session.useBufferedStreams() && length > 0L)
			{
				charReader = new com.welrovo.jdbc.mongodb.util.PooledCharReader(charReader, length);
			}
			trackedReader = new TrackedReader(charReader, length, connection, exceptions);
			// Replacing the remembered reader closes any reader this clob handed out earlier.
			setReader(trackedReader);
		}
		return trackedReader;
	}

	// 返回用来读取此Clob数据的java.io.Reader对象。参数：closeLobOnClose，当Reader关闭时是否也关闭Clob对象；
	public Reader openCharacterStream(boolean closeLobOnClose) throws SQLException
	{
		Reader result;
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			ClobReader clobReader = new ClobReader(this, nativeClob, exceptions);
			// With no length measured yet, the pooled reader is passed Long.MAX_VALUE in place of
			// one.
			Object charReader = connection != null && connection.session.useBufferedStreams() ? new com.welrovo.jdbc.mongodb.util.PooledCharReader(clobReader, Long.MAX_VALUE) : clobReader;
			clobReader.closeLobOnClose = closeLobOnClose;
			// Only a seekable clob has its length measured and gets a TrackedReader; otherwise the
			// possibly pooled ClobReader is returned as it is.
			if (nativeClob.isSeekable())
			{
				long length = nativeClob.getLength();
				charReader = new TrackedReader(((Reader) (charReader)), length, connection, exceptions);
			}
			setReader(((Reader) (charReader)));
			result = ((Reader) (charReader));
		}
		return result;
	}

	@Override
	public InputStream getAsciiStream() throws SQLException
	{
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			long length = nativeClob.getLength();
			// An empty clob gets a fresh empty stream that is not registered, so a stream handed
			// out earlier stays open.
			if (length == 0L)
			{
				return new ByteArrayInputStream(new byte[0]);
			}
			// Buffer size is the clob length capped at 131072 (32768 * 4): a 5000-character clob
			// gets 5000 and a 1000000-character one 131072, so the value always fits in an int.
			InputStream stream = connection != null && connection.session.useBufferedStreams() ? new BufferedInputStream(new ClobInputStream(this, nativeClob, exceptions), (int) (length < 32768L * 4 ? length : 32768L * 4)) : new ClobInputStream(this, nativeClob, exceptions);
			stream = new TrackedInputStream(stream, length, connection, exceptions);
			setInputStream(stream);
			return stream;
		}
	}

	public InputStream openAsciiStream(boolean closeLobOnClose) throws SQLException
	{
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			long length = nativeClob.getLength();
			if (length == 0L)
			{
				return new ByteArrayInputStream(new byte[0]);
			}
			ClobInputStream clobStream = new ClobInputStream(this, nativeClob, exceptions);
			InputStream source = connection != null && connection.session.useBufferedStreams() ? new BufferedInputStream(clobStream, (int) (length < 32768L * 4 ? length : 32768L * 4)) : clobStream;
			// The flag goes on the inner ClobInputStream, beneath any buffering and tracking
			// layers.
			clobStream.closeLobOnClose = closeLobOnClose;
			InputStream stream = new TrackedInputStream(source, length, connection, exceptions);
			setInputStream(stream);
			return stream;
		}
	}

	@Override
	public long position(String searchstr, long start) throws SQLException
	{
		if (searchstr == null || start <= 0L)
		{
			String args[] = new String[1];
			args[0] = "Clob.position";
			throw exceptions.createArgs(6069, args);
		}
		// These checks run before the lock, with length() locking on its own; start may equal the
		// length, so for a 10-character clob start 10 is searched and start 11 fails with 6077.
		if (start > length())
		{
			throw exceptions.createByCode(6077);
		}
		// The first search clears pendingWrap and reruns applyWrappers, which now adds the
		// SearchableClob layer when the native clob cannot search.
		if (pendingWrap)
		{
			pendingWrap = false;
			applyWrappers();
		}
		long found;
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			found = -1L;
			try
			{
				found = nativeClob.position(searchstr, start);
			} catch (SQLException ex)
			{
				if (connection.isFatalError(ex))
				{
					connection.markClosed((CloseCause) null);
					nativeClob = null;
					throw exceptions.createByCode(6150);
				}
				throw ex;
			}
		}
		return found;
	}

	@Override
	public long position(Clob clob, long start) throws SQLException
	{
		if (clob == null || start <= 0L)
		{
			String args[] = new String[1];
			args[0] = "Clob.position";
			throw exceptions.createArgs(6069, args);
		}
		if (start > length())
		{
			throw exceptions.createByCode(6077);
		}
		if (pendingWrap)
		{
			pendingWrap = false;
			applyWrappers();
		}
		long found;
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			// The whole of the other clob becomes the search pattern, its length narrowed to int
			// for getSubString.
			int patternLength = (int) clob.length();
			found = -1L;
			try
			{
				found = nativeClob.position(clob.getSubString(1L, patternLength), start);
			} catch (SQLException ex)
			{
				if (connection.isFatalError(ex))
				{
					connection.markClosed((CloseCause) null);
					nativeClob = null;
					throw exceptions.createByCode(6150);
				}
				throw ex;
			}
		}
		return found;
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException
	{
		ClobOutputStream clobOutputStream;
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			if (pos <= 0L)
			{
				String args[] = new String[1];
				args[0] = "setAsciiStream";
				throw exceptions.createArgs(6069, args);
			}
			clobOutputStream = new ClobOutputStream(this, nativeClob, pos, lockObject, exceptions);
			// Output streams and writers share one slot, so obtaining either closes whichever was
			// handed out before.
			setOutputStream(clobOutputStream);
		}
		return clobOutputStream;
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException
	{
		ClobWriter clobWriter;
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			if (pos <= 0L)
			{
				String args[] = new String[1];
				args[0] = "setCharacterStream";
				throw exceptions.createArgs(6069, args);
			}
			clobWriter = new ClobWriter(this, nativeClob, pos, lockObject, exceptions);
			setOutputStream(clobWriter);
		}
		return clobWriter;
	}

	@Override
	public int setString(long pos, String str) throws SQLException
	{
		// Writes the whole string; a null str throws NullPointerException here, before the lock or
		// any check.
		return setString(pos, str, 0, str.length());
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException
	{
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			// A zero-length write returns 0 before the argument checks, so an invalid pos or
			// offset is accepted when len is 0.
			if (len == 0)
			{
				return 0;
			}
			if (pos <= 0L || offset < 0 || offset + len > str.length())
			{
				String args[] = new String[1];
				args[0] = "setString";
				throw exceptions.createArgs(6069, args);
			}
			// The whole string becomes the array and offset selects the slice, so offset and len
			// index into str.
			char chars[] = str.toCharArray();
			int written = 0;
			try
			{
				written = nativeClob.writeChars(pos, chars, offset, len);
			} catch (SQLException ex)
			{
				if (connection.isFatalError(ex))
				{
					connection.markClosed((CloseCause) null);
					nativeClob = null;
					throw exceptions.createByCode(6150);
				}
				throw ex;
			}
			return written;
		}
	}

	@Override
	public void truncate(long len) throws SQLException
	{
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			// len may equal the current length, which leaves the size unchanged; any value outside
			// 0 to length() fails with 6069.
			if (len < 0L || len > length())
			{
				String args[] = new String[1];
				args[0] = "truncate";
				throw exceptions.createArgs(6069, args);
			}
			try
			{
				nativeClob.truncate(len);
			} catch (SQLException ex)
			{
				if (connection.isFatalError(ex))
				{
					connection.markClosed((CloseCause) null);
					nativeClob = null;
					throw exceptions.createByCode(6150);
				}
				throw ex;
			}
		}
	}

	/**
	 * Streams close before the native clob; nulling nativeClob afterwards makes later guarded
	 * calls fail with 6009.
	 */
	private void close() throws SQLException
	{
		closeInputStream();
		closeReader();
		closeOutputStream();
		if (nativeClob != null)
		{
			nativeClob.close();
			nativeClob = null;
		}
	}

	private boolean isOpen()
	{
		return nativeClob != null;
	}

	/**
	 * getOffset is narrowed to int; a positive offset adds a ChunkedClob layer, and the
	 * SearchableClob layer follows unless the search wrap is pending or the clob can already
	 * search.
	 */
	private void applyWrappers() throws SQLException
	{
		int offset = (int) nativeClob.getOffset();
		if (offset > 0)
		{
			nativeClob = new ChunkedClob(offset, nativeClob, exceptions);
		}
		if (!pendingWrap && !nativeClob.isSearchable())
		{
			nativeClob = new SearchableClob(nativeClob, exceptions);
		}
	}

	private void setReader(Reader newReader)
	{
		closeReader();
		reader = newReader;
	}

	private void setInputStream(InputStream stream)
	{
		closeInputStream();
		inputStream = stream;
	}

	private void closeInputStream()
	{
		if (inputStream != null)
		{
			try
			{
				inputStream.close();
			} catch (IOException e)
			{
			}
			inputStream = null;
		}
	}

	private void closeReader()
	{
		if (reader != null)
		{
			try
			{
				reader.close();
			} catch (IOException e)
			{
			}
			reader = null;
		}
	}

	private void setOutputStream(Object stream)
	{
		closeOutputStream();
		outputStream = stream;
	}

	/**
	 * IOExceptions from closing are discarded, and the slot is cleared either way.
	 */
	private void closeOutputStream()
	{
		if (outputStream != null)
		{
			try
			{
				if (outputStream instanceof OutputStream)
				{
					((OutputStream) outputStream).close();
				} else if (outputStream instanceof Writer)
				{
					((Writer) outputStream).close();
				} else
				{
					UtilDebug.logMessage("Invalid lastOutputStream object", false);
				}
			} catch (IOException e)
			{
			}
			outputStream = null;
		}
	}

	/**
	 * A second free finds every slot and nativeClob already null and does nothing.
	 */
	@Override
	public void free() throws SQLException
	{
		close();
	}

	@Override
	public Reader getCharacterStream(long pos, long length) throws SQLException
	{
		if (pos <= 0L || length < 0L)
		{
			String args[] = new String[1];
			args[0] = "Clob.getCharacterStream";
			throw exceptions.createArgs(6069, args);
		}
		TrackedReader trackedReader;
		synchronized (lockObject)
		{
			if (nativeClob == null || connection != null && (connection.session == null || connection.session.state == 1))
			{
				throw exceptions.createByCode(6009);
			}
			long clobLength = nativeClob.getLength();
			if (pos - 1L > clobLength)
			{
				throw exceptions.createByCode(6077);
			}
			// Unlike getSubString this does not clamp: with a 10-character clob, pos 8 and length
			// 5 reach position 12 and fail with 6069, while pos 12 fails earlier with 6077.
			if (pos - 1L + length > clobLength)
			{
				String args[] = new String[1];
				args[0] = "Clob.getCharacterStream";
				throw exceptions.createArgs(6069, args);
			}
			ClobReader clobReader = new ClobReader(this, nativeClob, pos, length, exceptions);
			Object charReader = connection != null && connection.session.useBufferedStreams() ? new com.welrovo.jdbc.mongodb.util.PooledCharReader(clobReader, length) : clobReader;
			trackedReader = new TrackedReader(((Reader) (charReader)), length, connection, exceptions);
			setReader(trackedReader);
		}
		return trackedReader;
	}
}
