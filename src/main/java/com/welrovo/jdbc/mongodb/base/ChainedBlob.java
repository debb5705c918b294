package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.sql.SQLException;

/**
 * A BlobValue implementation that chains to another blob value.
 * <p>
 * This allows us to add additional functionality using the chaining of the classes.
 * </p>
 */
public class ChainedBlob extends BlobValue {
	/** Revision marker */
	private static String footprint = "$Revision$";

	/** The underlying blob */
	protected BlobValue target;

	/**
	 * Every operation not overridden below is forwarded to target, so target must be non-null.
	 */
	public ChainedBlob( BlobValue target, BaseExceptions exceptions ) {
		super( exceptions );
		UtilDebug.assertCondition( "Must supply the Blob to chain to", target != null );
		this.target = target;
	}

	/**
	 * Length in bytes of the underlying blob
	 * 
	 * @return The length in bytes of the underlying blob
	 * @throws SQLException
	 *             If there is a problem determining the length
	 */
	@Override
	public long getLength() throws SQLException {
		return target.getLength();
	}

	/**
	 * Read from the underlying blob
	 */
	@Override
	public int readBytes( byte[] dest, int dstOffset, long srcOffset, int bytesToCopy ) throws SQLException {
		return target.readBytes( dest, dstOffset, srcOffset, bytesToCopy );
	}

	/**
	 * Write to the underlying blob
	 */
	@Override
	public int writeBytes( long destOffset, byte[] srcBytes, int dstOffset, int bytesToCopy ) throws SQLException {
		return target.writeBytes( destOffset, srcBytes, dstOffset, bytesToCopy );
	}

	/**
	 * Truncate the underlying blob
	 */
	@Override
	public void truncate( long length ) throws SQLException {
		target.truncate( length );
	}

	/**
	 * Close the underlying blob
	 */
	@Override
	public void close() throws SQLException {
		target.close();
	}

	/**
	 * @return Does the underlying blob support searching?
	 */
	@Override
	public boolean isSearchable() {
		return target.isSearchable();
	}

	/**
	 * Returns the first location of the byte array based on the offset, as found by the underlying blob
	 */
	@Override
	public long position( byte[] pattern, long offset ) throws SQLException {
		return target.position( pattern, offset );
	}

	/**
	 * @return The offset of the underlying blob
	 */
	@Override
	public long getOffset() {
		// Subclasses such as ChunkedBlob override this to report 0 in place of the target's
		// offset.
		return target.getOffset();
	}

	/**
	 * Access to the underlying wrapped blob
	 * 
	 * @return The underlying wrapped blob
	 */
	BlobValue getTarget() {
		// Package-private so only classes in this package can unwrap a chain.
		return target;
	}

	/**
	 * Is this blob based on an in memory representation
	 * 
	 * @return True if it is an in memory representation
	 */
	@Override
	public boolean isInMemory() {
		return target.isInMemory();
	}

}
