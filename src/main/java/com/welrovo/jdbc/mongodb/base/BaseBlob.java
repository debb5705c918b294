/*
 * Implements java.sql.Blob over a BlobValue, and every read, search, write and truncate follows
 * one pattern. It takes the lock, rejects the call when the blob is gone or the connection's
 * settings are missing or have status 1, and delegates to the native blob. When the connection
 * judges an error fatal, it clears the connection's statement and drops the blob. Construction may
 * add ChunkedBlob and SearchableBlob layers; with lazy init the second waits for the first
 * position call. One input and one output stream are kept, a new one closes the old, and free
 * closes both and the native blob.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BaseBlob implements Blob{

	private static String footprint = "$Revision$";

	//本地的blob实现
	private BlobValue nativeBlob;


	//对当前的引用InputStream，如果有的话
	private InputStream binaryStream;
	/**
	 * Output stream last returned by setBinaryStream, kept so it can be closed when a new one is
	 * requested or the blob is freed.
	 */
	private OutputStream outputStream;

	//此标志表示blob支持延迟初始化。
	private boolean lazyInit;

	/**
	 * May be null; then the connection-state checks are skipped and the object locks on itself.
	 */
	BaseConnection connection;
	Object 		   lock; 		//只包含同步锁连接已知或锁这个当连接是未知的
	BaseExceptions exceptions;



	/**
	 * Passes lazyInit as true, so no SearchableBlob layer is added here even when the length is
	 * unknown; the first position call adds it.
	 */
	public BaseBlob (BlobValue blob, BaseConnection connection, BaseExceptions sqlExceptions) throws SQLException 
	{
		this(blob, connection, true, sqlExceptions);
		this.connection = connection;
		if (this.connection != null) {
			this.lock = this.connection;
		} else {
			this.lock = this;
		}
	}

	/**
	 * The blob must be non-null, because wrapNativeBlob calls methods on it before the constructor
	 * returns.
	 */
	public BaseBlob (BlobValue blob, BaseConnection connection, boolean lazyInit, BaseExceptions sqlExceptions) throws SQLException
	{
		UtilDebug.logMessage("Must supply a native Blob implementation", blob != null);
		UtilDebug.logMessage("Must supply a BaseExceptions object", sqlExceptions != null);
		this.nativeBlob = blob;
		this.lazyInit = lazyInit;
		this.exceptions = sqlExceptions;

		this.binaryStream = null;
		this.outputStream = null;

		this.connection = connection;
		if (this.connection != null) {
			this.lock = this.connection;
		} else {
			this.lock = this;
		}
		wrapNativeBlob();
	}

	/**
	 * Follows getTarget through any ChainedBlob layers and returns the first object that is not a
	 * ChainedBlob.
	 */
	public BlobValue unwrapNativeBlob() 
	{
		BlobValue ret = this.nativeBlob;
		while (ret instanceof ChainedBlob) {
			ret = ((ChainedBlob)ret).getTarget();
		}
		return ret;
	}	
	
	//设置连接
	void setConnection(BaseConnection connection) {
		// Later calls synchronize on the new connection, so they serialize with other work that
		// locks it.
		this.connection = connection;
		this.lock = this.connection;
	}		
	
	@Override
	public long length() throws SQLException
	{
		synchronized(this.lock) {		
			// A null nativeBlob means the blob was freed or dropped after a fatal error. With a
			// connection, missing settings or status 1 also reject the call with code 6009. The
			// same check opens the public operations below.
			if (this.nativeBlob == null
					|| (this.connection != null
							&& (this.connection.settings == null || this.connection.settings.status == 1) )) {
				throw this.exceptions.createByCode( 6009);
			}

			long length = 0;
			try {
				length = this.nativeBlob.getLength();
			} catch (SQLException sqe) {
				// Only errors the connection judges fatal clear its statement and null the blob,
				// after which every call is rejected; other errors are rethrown unchanged.
				if (this.connection.isFatal(sqe)) {
					this.connection.clearStatement(null);
					this.nativeBlob = null;
					throw this.exceptions.createByCode( 6150);
				}
				throw sqe;
			}

			return length;
		}
	}

	@Override
	public byte[] getBytes(long start, int length) throws SQLException
	{
		synchronized(this.lock) {		
			byte[] bytes = null;
			// Positions are 1-based; a length of 0 is accepted and yields an empty array.
			if (start <= 0 || length < 0) {
				throw this.exceptions.createArgs(6069, new String[] {"Blob.getBytes"});
			}

			if (this.nativeBlob == null
					|| (this.connection != null
							&& (this.connection.settings == null || this.connection.settings.status == 1) )) {
				throw this.exceptions.createByCode( 6009);
			}

			// length() takes the same lock again, which Java monitors allow.
			long blobLength = this.length();
			// start may be one past the end, e.g. start 11 on a 10-byte blob, which the clamp
			// below turns into an empty read.
			if (start - 1 > blobLength) {
				throw this.exceptions.createByCode(6077);
			}

			// Shrinks the request to what remains: with blobLength 10, start 8 and length 5, 7 + 5
			// = 12 exceeds 10, so length becomes 10 - 7 = 3 and bytes 8 to 10 are read.
			if (start - 1 + length > blobLength) {
				try {
					length = (int)(blobLength - (start - 1));
				} catch (Exception e) {
					this.exceptions.createByCode( 6065);
				}
			}

			bytes = new byte[length];
			try {
				this.nativeBlob.readBytes(bytes, 0, start, length);
			} catch (SQLException sqe) {
				if (this.connection.isFatal(sqe)) {
					this.connection.clearStatement(null);
					this.nativeBlob = null;
					throw this.exceptions.createByCode( 6150);
				}
				throw sqe;
			}

			return bytes;
		}
	}

	@Override
	public InputStream getBinaryStream() throws SQLException
	{
		InputStream bs = null;

		synchronized(this.lock) {
			if (this.nativeBlob == null
					|| (this.connection != null
							&& (this.connection.settings == null || this.connection.settings.status == 1) )) {
				throw this.exceptions.createByCode(6009);
			}

			// An empty blob gets a fresh empty stream that is neither tracked nor stored in
			// binaryStream.
			long blobLength = this.nativeBlob.getLength();
			if (blobLength == 0) {
				bs = new ByteArrayInputStream(new byte[0]);
			} else {
				BlobInputStream blobStream = new BlobInputStream(this, this.nativeBlob, this.exceptions);
				// Whether closing the stream also closes the blob follows the native blob's
				// isFreeable.
				blobStream.closeBlobOnClose = nativeBlob.isFreeable();

				InputStream bis;
				// settings is non-null here because the check above rejects a connection without
				// it. The buffer is capped at 65536: a 1000-byte blob gets a 1000-byte buffer, a
				// 200000-byte blob gets 65536.
				if (this.connection != null && this.connection.settings.isBuffered()) {
					bis = new BufferedInputStream(blobStream, (blobLength < 65536) ? (int)blobLength : 65536);
				} else {
					bis = blobStream;
				}

				// replaceInputStream closes the previous stream, so only the newest non-empty
				// stream stays open through this object.
				replaceInputStream(new TrackedInputStream(bis, blobLength, connection, exceptions));
				bs = this.binaryStream;
			}
		}
		return bs;
	}

	/**
	 * Same steps as getBinaryStream, except the caller decides whether closing the stream closes
	 * the blob.
	 */
	public InputStream getBinaryStreamInternal(boolean closeBlobOnClose) throws SQLException
	{
		InputStream bs = null;

		synchronized(this.lock) {
			if (this.nativeBlob == null
					|| (this.connection != null
							&& (this.connection.settings == null || this.connection.settings.status == 1) )) {
				throw this.exceptions.createByCode(6009);
			}

			long blobLength = this.nativeBlob.getLength();
			if (blobLength == 0) {
				bs = new ByteArrayInputStream(new byte[0]);
			} else {
				BlobInputStream blobStream = new BlobInputStream(this, this.nativeBlob, this.exceptions);
				blobStream.closeBlobOnClose = closeBlobOnClose;

				InputStream bis;
				if (this.connection != null && this.connection.settings.isBuffered()) {
					bis = new BufferedInputStream(blobStream, (blobLength < 65536) ? (int)blobLength : 65536);
				} else {
					bis = blobStream;
				}

				replaceInputStream(new TrackedInputStream(bis, blobLength, connection, exceptions));
				bs = this.binaryStream;
			}
		}
		return bs;
	}		

	@Override
	public long position(byte[] pattern, long startPosition) throws SQLException
	{
		long pos = -1;
		if (pattern == null || startPosition <= 0) {
			throw this.exceptions.createArgs(6069, new String[] {"Blob.position"});
		}
		// length() locks on its own, so this check and the lazy wrap run before this method takes
		// the lock; a start equal to the length is still allowed.
		if (startPosition > length()) {
			throw this.exceptions.createByCode(6077);
		}

		// Clearing the flag first lets wrapNativeBlob add the SearchableBlob layer when the length
		// is unknown; later calls skip this step.
		if (this.lazyInit) {
			this.lazyInit = false;
			this.wrapNativeBlob();
		}

		synchronized(this.lock) {
			if (this.nativeBlob == null
					|| (this.connection != null
							&& (this.connection.settings == null || this.connection.settings.status == 1) )) {
				throw this.exceptions.createByCode( 6009);
			}

			try {
				pos = this.nativeBlob.position(pattern, startPosition);
			} catch (SQLException sqe) {
				if (this.connection.isFatal(sqe)) {
					this.connection.clearStatement(null);
					this.nativeBlob = null;
					throw this.exceptions.createByCode( 6150);
				}
				throw sqe;
			}
		}
		return pos;
	}

	@Override
	public long position(Blob pattern, long startPosition) throws SQLException
	{
		long pos = -1;
		if (pattern == null || startPosition <= 0) {
			throw this.exceptions.createArgs(6069, new String[] {"Blob.position"});
		}
		if (startPosition > length()) {
			throw this.exceptions.createByCode(6077);
		}

		if (this.lazyInit) {
			this.lazyInit = false;
			this.wrapNativeBlob();
		}

		synchronized(this.lock) {
			if (this.nativeBlob == null
					|| (this.connection != null
							&& (this.connection.settings == null || this.connection.settings.status == 1) )) {
				throw this.exceptions.createByCode( 6009);
			}

			int patternLength = 0;
			try {
				// Any failure reading the pattern's length becomes code 6064; the whole pattern,
				// from byte 1 to that length, is then fetched and searched for.
				patternLength = (int)pattern.length();
			} catch (Exception e) {
				throw this.exceptions.createByCode(  6064);
			}

			try {
				pos = this.nativeBlob.position(pattern.getBytes(1, patternLength), startPosition);
			} catch (SQLException sqe) {
				if (this.connection.isFatal(sqe)) {
					this.connection.clearStatement(null);
					this.nativeBlob = null;
					throw this.exceptions.createByCode( 6150);
				}
				throw sqe;
			}
		}
		return pos;
	}

	@Override
	public int setBytes(long startPosition, byte[] bytes) throws SQLException
	{
		// A null array fails on bytes.length before any check runs.
		return setBytes(startPosition, bytes, 0, bytes.length);
	}

	@Override
	public int setBytes(long startPosition, byte[] bytes, int offset, int length) throws SQLException
	{
		synchronized(this.lock) {
			if (this.nativeBlob == null
					|| (this.connection != null
							&& (this.connection.settings == null || this.connection.settings.status == 1) )) {
				throw this.exceptions.createByCode( 6009);
			}

			// A zero-length write returns 0 right after the state check, ahead of the argument
			// checks.
			if (length == 0) {
				return 0;
			}
			// offset + length must fit in the array, e.g. offset 2 and length 3 need at least 5
			// bytes.
			if (startPosition <= 0
					|| offset < 0
					|| ((offset + length) > bytes.length)) {
				throw this.exceptions.createArgs(6069, new String[] {"setBytes"});
			}

			int bytesWritten = 0;
			try {
				bytesWritten = this.nativeBlob.writeBytes(startPosition, bytes, offset, length);
			} catch (SQLException sqe) {
				if (this.connection.isFatal(sqe)) {
					this.connection.clearStatement(null);
					this.nativeBlob = null;
					throw this.exceptions.createByCode( 6150);
				}
				throw sqe;
			}
			return bytesWritten;
		}
	}

	@Override
	public OutputStream setBinaryStream(long startPosition) throws SQLException
	{
		LobOutputStream bs;
		synchronized(this.lock) {
			if (this.nativeBlob == null
					|| (this.connection != null  && (this.connection.settings == null || this.connection.settings.status == 1) )) {
				throw this.exceptions.createByCode( 6009);
			}

			if (startPosition <= 0) {
				throw this.exceptions.createArgs(6069, new String[] {"setBinaryStream"});
			}

			// The stream gets this blob's lock so its writes serialize with the other operations;
			// replaceOutputStream closes the previous output stream.
			bs = new LobOutputStream(this, this.nativeBlob, startPosition, this.lock, this.exceptions);
			replaceOutputStream(bs);
		}

		return bs;
	}

	@Override
	public void truncate(long length) throws SQLException
	{
		synchronized(this.lock) {
			if (this.nativeBlob == null
					|| (this.connection != null && (this.connection.settings == null || this.connection.settings.status == 1) )) {
				throw this.exceptions.createByCode(6009);
			}
			// The new length must lie between 0 and the current length, so truncate can only
			// shorten; length() re-enters the held lock.
			if (length < 0 || length > length()) {
				throw this.exceptions.createArgs(6069, new String[] {"truncate"});
			}

			try {
				this.nativeBlob.truncate(length);
			} catch (SQLException sqe) {
				if (this.connection.isFatal(sqe)) {
					this.connection.clearStatement(null);
					this.nativeBlob = null;
					throw this.exceptions.createByCode( 6150);
				}
				throw sqe;
			}
		}
	}

	/**
	 * Streams are closed before the native blob. Afterwards nativeBlob is null, so a second call
	 * does nothing and other operations fail with code 6009.
	 */
	private void close() throws SQLException
	{
		replaceInputStream(null);
		replaceOutputStream(null);
		if (nativeBlob != null) {
			nativeBlob.close();
			nativeBlob = null;
		}
	}

	//按需为本地blob加上ChunkedBlob和SearchableBlob包装
	private void wrapNativeBlob() throws SQLException
	{
		// Any positive base position, narrowed to int, adds a ChunkedBlob layer.
		int basePosition = (int)nativeBlob.getBasePosition();
		if (basePosition > 0) {
			nativeBlob = new ChunkedBlob(basePosition, nativeBlob, this.exceptions);
		}

		// Without lazy init, a blob whose length is not known gets a SearchableBlob layer on top.
		if (!lazyInit && !nativeBlob.isLengthKnown()) {
			nativeBlob = new SearchableBlob(nativeBlob, this.exceptions);
		}
	}

	/**
	 * An IOException from closing is ignored so the new stream is always stored; passing null just
	 * closes the old stream and clears the field.
	 */
	private void replaceInputStream(InputStream newStream)
	{
		if(this.binaryStream != null) {
			try {
				this.binaryStream.close();
			} catch (IOException ex) {}
		}

		this.binaryStream = newStream;
	}

	private void replaceOutputStream(OutputStream newStream)
	{
		if(this.outputStream != null) {
			try {
				this.outputStream.close();
			} catch (IOException ex) {}
		}

		this.outputStream = newStream;
	}

	@Override
	public void free() throws SQLException 
	{
		close();
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException 
	{
		// Always fails with the error built from code 6137, naming Blob.getBinaryStream().
		throw this.exceptions.createArgs( 6137, new String[] {"Blob.getBinaryStream()"});
	}
}
