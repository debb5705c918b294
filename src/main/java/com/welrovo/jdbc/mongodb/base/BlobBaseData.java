/*
 * Holds a binary large object value in a PagedBuffer and serves it as a stream, byte array, string
 * or Blob. readFrom fills the buffer from a DataReader, and writeTo emits a null flag followed by
 * the buffer's stream, so the two must keep the same order. Once getBlob has built a Blob over the
 * buffer, blobCreated stops releaseBuffer from resetting it. It also makes the next readFrom
 * allocate a fresh buffer instead of overwriting the one the Blob reads.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.PagedBuffer;
import com.welrovo.jdbc.mongodb.util.StreamUtils;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Base class for data objects backing a Blob implementation.
 */
public abstract class BlobBaseData extends BaseData {
	
	/** Buffer holding blob data. */
	protected PagedBuffer lobStore;
	
	/** Indicates whether a Blob has been created over the buffer. */
	protected boolean blobCreated;
	
	/**
	 * When true, getBinaryStream wraps the buffer stream in a TrackedInputStream; changed through
	 * setStreamable.
	 */
	protected boolean streamWrapping = true;
	
	/**
	 * Page size for new buffers, taken from the connection; readFrom turns -1 into 2048.
	 */
	protected final int cacheSize;
	
	protected BlobBaseData(BaseConnection connection, int type) {
		this.connection = connection;
		columnType = type;
		cacheSize = connection.getLongDataCacheSize();
	}
	
	@Override
	public boolean isBlobType() {
		// True only when the column type equals 19.
		return columnType == 19;
	}
	
	@Override
	public Object getObject() throws SQLException {
		if (isNull) {
			return null;
		}
		return lobStore.getInputStream();
	}
	
	@Override
	public Blob getBlob(BaseConnection connection, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			// Set before the Blob is built, so it stays true even if construction then fails. Any
			// non-SQL failure becomes exception 6024.
			blobCreated = true;
			BufferedBlob blob = new BufferedBlob(base, lobStore);
			return new BaseBlob(blob, connection, base);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}
	
	@Override
	public InputStream getBinaryStream(int length, BaseConnection connection, 
			BaseExceptions base, boolean charStreamMode) throws SQLException {
		if (isNull) {
			return null;
		}
		InputStream stream = lobStore.getInputStream();
		if (streamWrapping) {
			stream = new TrackedInputStream(stream, -1L, connection, base);
			// A length of -1 leaves the read limit unset, and any other value becomes the tracked
			// stream's readLimit. With wrapping off, the raw buffer stream is returned and length
			// is ignored.
			if (length != -1) {
				((TrackedInputStream) stream).readLimit = length;
			}
		}
		return stream;
	}
	
	@Override
	public byte[] getBytes(int length, CharsetConverter converter, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		long bytelen = lobStore.getSize();
		// Clamp to the requested length: a 5000-byte value read with length 100 yields 100 bytes
		// from offset 0, while -1 takes the whole value.
		if (length != -1 && bytelen > length) {
			bytelen = length;
		}
		// Array sizes are int, so a value longer than Integer.MAX_VALUE bytes fails with exception
		// 6024 instead of being cast down.
		if (bytelen > Integer.MAX_VALUE) {
			throw base.createException(6024);
		}
		byte[] data = new byte[(int) bytelen];
		try {
			lobStore.read(0L, data, 0, (int) bytelen);
		} catch (BufferException ex) {
			throw base.wrap(ex);
		}
		return data;
	}
	
	@Override
	public String getString(int length, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			byte[] data = getBytes(length, base);
			return StreamUtils.bytesToString(data, data.length);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}
	
	@Override
	public boolean isLargeObject() {
		return true;
	}
	
	@Override
	public void setStreamable(boolean streaming) {
		streamWrapping = streaming;
	}

	// ---------------------- Internal implementation methods -------------------
	
	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		writer.writeBoolean(isNull);
		if (!isNull) {
			writer.writeStream(lobStore.getInputStream(), false);
		}
	}
	
	@Override
	public void readFrom(DataReader reader) throws SQLException {
		isNull = reader.readBoolean();
		if (!isNull) {
			InputStream stream = reader.readStream();
			// If a blob was created over the store, drop the store.
			if (blobCreated && lobStore != null && !lobStore.empty) {
				lobStore = null;
			}
			blobCreated = false;
			if (lobStore == null) {
				int pgSize = (cacheSize == -1) ? 2048 : cacheSize;
				lobStore = new PagedBuffer(pgSize);
			} else {
				try {
					// Otherwise the existing buffer is reset and reused, and the new stream is
					// written from offset 0.
					lobStore.reset(2);
				} catch (BufferException ex) {
					throw connection.getExceptions().wrap(ex);
				}
			}
			try {
				lobStore.write(0, stream);
			} catch (Exception ex) {
				throw connection.getExceptions().wrap(ex);
			}
		}
		// A value just read replaces any pending bound value.
		isdataChanged = false;
		pendingValues = null;
	}
	
	@Override
	public void setNull(int targetSqlType) throws SQLException {
		isNull = true;
		isdataChanged = false;
		pendingValues = null;
	}

	@Override
	public void clearValue() {
		isNull = true;
		isdataChanged = false;
		pendingValues = null;
	}
	
	public void releaseBuffer() throws SQLException {
		// Nothing is released when there is no buffer, when it is empty, or while a Blob still
		// reads from it.
		if (lobStore == null || lobStore.empty || blobCreated) {
			return;
		}
		try {
			lobStore.reset(1);
		} catch (BufferException ex) {
			throw connection.getExceptions().wrap(ex);
		}
	}
	
	public void close() throws IOException {
		// Nothing to do.
	}
}
