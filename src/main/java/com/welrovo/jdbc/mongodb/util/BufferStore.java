package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BufferStore implements UtilTempBuffer {
	private static String footprint = "$Revision$";

	protected long currentIndex;

	protected Block[] blocks;

	private long blockCount;

	private long maxBlocks;

	private byte[] scratch;

	protected int blockSize;

	protected long blockShift;

	private TempFile store;

	private InputStream inputStream;

	private OutputStream outputStream;

	long size;

	boolean evictable;

	boolean lowMemory;

	public boolean empty;

	static final int DEFAULT_MAX_BLOCKS = 128;

	static final int DEFAULT_BLOCK_SIZE_KB = 16;

	static final int DEFAULT_BLOCK_SHIFT = 14;

	static final String STORE_NAME = "ddtb";

	static final int MAX_BLOCK_SIZE_KB = 64;

	static final int KB_SHIFT = 10;

	static final int GROWTH_STEP = 100;

	/*
	 * Create a temp buffer cache with default sizing parameters.
	 */
	public BufferStore() {
		init(DEFAULT_MAX_BLOCKS, DEFAULT_BLOCK_SIZE_KB);
	}

	/**
	 * Create a temp buffer cache with pagesize and max pages based on the
	 * expected buffer size.
	 * 
	 * @param maxSize
	 */
	public BufferStore(final int maxSize) {
		int tempMaxBlocks = maxSize;
		int tempBlockSize = 1;
		if (0 != maxSize % 2) {
			tempBlockSize = 1; // special case to handle strange sizes
		} else {
			/*
			 * We want an exact power of two for blockSize. First choose factor
			 * of two.
			 */
			int shift = 1;
			// shift stops at 6, so blocks never exceed 64 KB (MAX_BLOCK_SIZE_KB).
			while ((shift < 6) && (0 == maxSize % (1 << (shift + 1)))) {
				++shift;
			}
			tempBlockSize = 1 << shift; // adjust by power of 2
			/* Adjust number of blocks to compensate. */
			tempMaxBlocks = maxSize / tempBlockSize;
		}
		init(tempMaxBlocks, tempBlockSize);
	}

	/*
	 * Create a temp buffer cache with specified maxPages and pageSize
	 * (blockSize)
	 * @param maxPages Maximum number of pages or blocks to maintain
	 * @param blockSize Size of each page or block consistent with pageSize
	 */
	public BufferStore(final int maxPages, final int blockSize) {
		init(maxPages, blockSize);
	}

	/**
	 * Makes buf the content of block 0 and sets size to its length. If blocks already exist only
	 * block 0 is replaced, so data in other blocks stays reachable if later writes grow size past
	 * buf.length.
	 */
	public void setBuffer(final byte[] buf) {
		if (0 == this.blockCount) {
			if (null == this.blocks) {
				this.blocks = new Block[1];
			}
			this.blocks[0] = new Block(buf);
			this.blockCount = 1;
		} else {
			/*
			 * If we already have blocks, do not create a new block. Assume caller
			 * gives us the right blocks to write to. Consider just assuming the
			 * buffer is dirty.
			 */
			this.blocks[0].data = buf;
			// Block 0 must claim index 0 and be clean, or getBlock would try to evict or reload
			// it.
			this.blocks[0].pageIndex = 0;
			this.blocks[0].dirty = false;
		}
		this.size = (null != buf) ? buf.length : 0;
	}

	/**
	 * Resets all state without touching the temp file or streams first; store and streams are
	 * dropped, not closed.
	 */
	public void init(final int maxPages, final int blockKb) {
		this.blocks = null;
		this.currentIndex = 0;
		this.blockCount = 0;
		this.maxBlocks = maxPages;
		this.setBlockSize(blockKb);
		this.store = null;
		this.size = 0;
		this.inputStream = null;
		this.outputStream = null;
		// scratch is shared by the single-value helpers, so they must not run concurrently on one
		// instance. 256 bytes covers the 8-byte long case.
		this.scratch = new byte[256];
		this.evictable = true;
		this.empty = true;
	}

	public void setEvictable(final boolean bEvictable) {
		this.evictable = bEvictable;
	}

	// ---------------------------------------------------------------------------
	// Buffer Data Methods
	// ---------------------------------------------------------------------------

	@Override
	public int writeByte(final long bufferOffset, final byte b)
			throws BufferException {
		this.scratch[0] = b;
		return this.write(bufferOffset, this.scratch, 0, 1);
	}

	@Override
	public int writeBytes(final long bufferOffset, final byte[] buf)
			throws BufferException {
		return this.write(bufferOffset, buf, 0, buf.length);
	}

	/**
	 * Writes may start at any offset up to size, never past it, so the buffer has no holes. A
	 * length too large for outbuf is cut to what outbuf holds. The return is negative when a dirty
	 * block could not be evicted; its magnitude is how many bytes were written before that.
	 */
	@Override
	public int write(final long bufferOffset, final byte[] outbuf, int bufOffset,
			int length) throws BufferException {
		if (bufferOffset < 0) {
			throw new BufferException(1023,
					"offset can not be negative.");
		}
		if (outbuf == null) {
			throw new BufferException(1023,
					"buffer can not be null.");
		}
		if (bufOffset < 0 || bufOffset > outbuf.length) {
			throw new BufferException(1023,
					"invalid bufferOffset.");
		}
		if (length < 0) {
			throw new BufferException(1023,
					"length can not be negative.");
		}
		// Writing at exactly size is allowed and is how append works.
		if (bufferOffset > this.size) {
			throw new BufferException(1023,
					"specified offset extends beyond current end of buffer.");
		}
		empty = false;

		if (length > (outbuf.length - bufOffset)) {
			length = outbuf.length - bufOffset;
		}
		if (0 == length) {
			return 0;
		}

		// figure out starting block
		long currentBlock = (bufferOffset >> (int) this.blockShift);
		Block block = null;
		int totalBytes = 0;
		boolean error = false;

		long curOffset = bufferOffset;
		do {
			int blkOffs = (int) (curOffset & (this.blockSize - 1));
			int numBytes = this.blockSize - blkOffs;
			if (numBytes > length) {
				numBytes = length;
			}
			boolean doRead = true;
			/*
			 * If we are attepting to write a variable (less than blocksize) amount
			 * and writing at the first byte of a block, and we are writing past
			 * the current end of the buffer, don't force the load of the block
			 * from secondary storage (writing belongs to a new block).
			 */
			if ((numBytes == this.blockSize)
					|| ((curOffset >= this.size) && (0 == blkOffs))) {
				doRead = false;
			}
			block = getBlock(currentBlock, doRead);
			if (null == block) {
				error = true;
				break;
			}
			block.dirty = true;

			System.arraycopy(outbuf, bufOffset, block.data, blkOffs, numBytes);

			curOffset += numBytes;
			length -= numBytes;
			totalBytes += numBytes;
			if (0 == length) {
				break;
			}
			bufOffset += numBytes;
			++currentBlock;

		} while (true);

		// size only grows here; overwriting inside the buffer leaves it unchanged.
		if (curOffset > this.size) {
			this.size = curOffset;
		}

		/*
		 * If we were not able to make progress, return the number of bytes
		 * written as a negative value.
		 */
		if (error) {
			return -totalBytes;
		}

		return totalBytes;
	}

	// Make this more efficient.
	public int copyFromStream(final long bufferOffset, final InputStream stream,
			final int length) throws Exception {
		if (bufferOffset < 0) {
			throw new BufferException(1023,
					"offset can not be negative.");
		}
		if (stream == null) {
			throw new BufferException(1023,
					"is cannot be null");
		}
		if (length < 0) {
			throw new BufferException(1023,
					"length can not be negative.");
		}
		if (bufferOffset > this.size) {
			throw new BufferException(1023,
					"specified offset extends beyond current end of buffer.");
		}
		empty = false;

		if (0 == length) {
			return 0;
		}

		// figure out starting block
		long currentBlock = (bufferOffset >> (int) this.blockShift);
		Block block = null;
		int totalBytes = 0;
		int written = 0;
		boolean error = false;
		int dataToWrite = length;
		long offset = bufferOffset;

		do {
			int blkOffs = (int) (offset & (this.blockSize - 1));
			int numBytes = this.blockSize - blkOffs;
			if (numBytes > dataToWrite) {
				numBytes = dataToWrite;
			}
			boolean doRead = true;
			/*
			 * If we are attepting to write a variable (less than blocksize) amount
			 * and writing at the first byte of a block, and we are writing past
			 * the current end of the buffer, don't force the load of the block
			 * from secondary storage (writing belongs to a new block).
			 */
			if ((numBytes == this.blockSize)
					|| ((offset >= this.size) && (0 == blkOffs))) {
				doRead = false;
			}

			// read the first byte and peek for an EOF
			int val = stream.read(this.scratch, 0, 1);
			if (-1 == val) {
				break;
			}
			block = getBlock(currentBlock, doRead);
			if (null == block) {
				error = true;
				break;
			}
			if (val == 1) {
				block.data[blkOffs++] = this.scratch[0];
			}

			// writeCount is what is left of this block after the peeked byte; the peeked byte was
			// already counted in offset and totalBytes.
			int writeCount = numBytes - val;
			offset += val;
			totalBytes += val;
			dataToWrite -= val;
			written = writeCount;

			block.dirty = true;

			while (writeCount > 0) {
				int bytesRead = stream.read(block.data, blkOffs, writeCount);
				if (-1 == bytesRead) {
					if (offset > this.size) {
						this.size = offset;
					}
					return totalBytes;
				}
				blkOffs += bytesRead;
				writeCount -= bytesRead;
				offset += bytesRead;
				totalBytes += bytesRead;
			}
			dataToWrite -= written;

			if (0 == dataToWrite) {
				break;
			}
			++currentBlock;

		} while (true);

		if (offset > this.size) {
			this.size = offset;
		}

		/*
		 * If we were not able to make progress, return the number of bytes
		 * written as a negative value.
		 */
		if (error) {
			return -totalBytes;
		}

		return totalBytes;
	}

	/** Same as writeFromStream. */
	public int write(final long bufferOffset, final InputStream stream) throws Exception {
		return writeFromStream(bufferOffset, stream);
	}

	public int writeFromStream(final long bufferOffset, final InputStream stream)
			throws Exception {
		return this.copyFromStream(bufferOffset, stream, Integer.MAX_VALUE);
	}

	/**
	 * Like write, but pulls bytes from dataProvider. Error code 1001 from provide marks the end of
	 * data: size is grown to cover bytes received so far and that count is returned.
	 */
	@Override
	public int copyFromProvider(final long bufferOffset,
			final UtilDataProvider dataProvider, int length)
			throws BufferException {
		if (bufferOffset < 0) {
			throw new BufferException(1023,
					"offset can not be negative.");
		}
		if (dataProvider == null) {
			throw new BufferException(1023,
					"dataProvider cannot be null");
		}
		if (length < 0) {
			throw new BufferException(1023,
					"length can not be negative.");
		}
		if (bufferOffset > this.size) {
			throw new BufferException(1023,
					"specified offset extends beyond current end of buffer.");
		}
		empty = false;

		if (0 == length) {
			return 0;
		}

		// figure out starting block
		long currentBlock = (bufferOffset >> (int) this.blockShift);
		Block block = null;
		int totalBytes = 0;
		boolean error = false;

		long offset = bufferOffset;
		do {
			int blkOffs = (int) (offset & (this.blockSize - 1));
			int numBytes = this.blockSize - blkOffs;
			if (numBytes > length) {
				numBytes = length;
			}
			boolean doRead = true;
			/*
			 * If we are attepting to write a variable (less than blocksize) amount
			 * and writing at the first byte of a block, and we are writing past
			 * the current end of the buffer, don't force the load of the block
			 * from secondary storage (writing belongs to a new block).
			 */
			if ((numBytes == this.blockSize)
					|| ((offset >= this.size) && (0 == blkOffs))) {
				doRead = false;
			}
			block = getBlock(currentBlock, doRead);
			if (null == block) {
				error = true;
				break;
			}
			block.dirty = true;

			int written = numBytes;
			while (written > 0) {
				try {
					int numWritten = dataProvider.provide(block.data, blkOffs, written);
					written -= numWritten;
					blkOffs += numWritten;
					totalBytes += numWritten;
				} catch (BufferException bidx) {
					if (bidx.getErrorCode() == 1001) {
						// numBytes - written is what this block got before the provider ran dry.
						offset += numBytes - written;
						if (offset > this.size) {
							this.size = offset;
						}
						return totalBytes;
					}
					throw bidx;
				}
			}

			offset += numBytes;
			length -= numBytes;
			if (0 == length) {
				break;
			}
			++currentBlock;

		} while (true);

		if (offset > this.size) {
			this.size = offset;
		}

		/*
		 * If we were not able to make progress, return the number of bytes
		 * written as a negative value.
		 */
		if (error) {
			return -totalBytes;
		}

		return totalBytes;
	}

	public int writeFromProvider(final long bufferOffset,
			final UtilDataProvider dataProvider) throws BufferException {
		return this.copyFromProvider(bufferOffset, dataProvider, Integer.MAX_VALUE);
	}

	/**
	 * Read all bytes from the dataProvider starting from offset 0 in the
	 * buffer.
	 * 
	 * @param dataProvider
	 * @return
	 * @throws BufferException
	 */
	@Override
	public int loadFromProvider(final UtilDataProvider dataProvider)
			throws BufferException {
		return this.copyFromProvider(0, dataProvider, Integer.MAX_VALUE);
	}

	/**
	 * Appends an int to the end of buffer.
	 * 
	 * @param value
	 * @return
	 * @throws BufferException
	 */
	public int appendInt(final int value) throws BufferException {
		this.scratch[0] = (byte) ((value >>> 24) & 0xff);
		this.scratch[1] = (byte) ((value >>> 16) & 0xff);
		this.scratch[2] = (byte) ((value >>> 8) & 0xff);
		this.scratch[3] = (byte) ((value >>> 0) & 0xff);
		return this.write(this.size, this.scratch, 0, 4);
	}

	/**
	 * Write integer value at the specified offset.
	 * 
	 * @param bufferOffset
	 * @param value
	 * @return
	 * @throws BufferException
	 */
	public int writeInt(final long bufferOffset, final int value)
			throws BufferException {
		this.scratch[0] = (byte) ((value >>> 24) & 0xff);
		this.scratch[1] = (byte) ((value >>> 16) & 0xff);
		this.scratch[2] = (byte) ((value >>> 8) & 0xff);
		this.scratch[3] = (byte) ((value >>> 0) & 0xff);
		return this.write(bufferOffset, this.scratch, 0, 4);
	}

	/**
	 * Append a long value to the end of buffer.
	 * 
	 * @param value
	 * @return
	 * @throws BufferException
	 */
	public int appendLong(final long value) throws BufferException {
		this.scratch[0] = (byte) ((value >>> 56) & 0xff);
		this.scratch[1] = (byte) ((value >>> 48) & 0xff);
		this.scratch[2] = (byte) ((value >>> 40) & 0xff);
		this.scratch[3] = (byte) ((value >>> 32) & 0xff);
		this.scratch[4] = (byte) ((value >>> 24) & 0xff);
		this.scratch[5] = (byte) ((value >>> 16) & 0xff);
		this.scratch[6] = (byte) ((value >>> 8) & 0xff);
		this.scratch[7] = (byte) ((value >>> 0) & 0xff);
		return this.write(this.size, this.scratch, 0, 8);
	}

	/**
	 * Method to append a sequence of bytes to the end of buffer.
	 * 
	 * @param buf
	 * @param offset
	 * @param length
	 * @return
	 * @throws BufferException
	 */
	public int append(final byte[] buf, final int offset, final int length)
			throws BufferException {
		return this.write(this.size, buf, offset, length);
	}

	/**
	 * Read the byte at the specified offset.
	 * 
	 * @param bufferOffset
	 * @return
	 * @throws BufferException
	 */
	@Override
	public byte getByte(final long bufferOffset)
			throws BufferException {
		if (1 != this.read(bufferOffset, this.scratch, 0, 1)) {
			throw new BufferException(1016);
		}
		return this.scratch[0];
	}

	/**
	 * Read length bytes from offset {topOffset, @Link
	 * BufferStore#size-topOffset}
	 * 
	 * @param topOffset
	 * @param length
	 * @return byte array
	 * @throws BufferException
	 */
	@Override
	public byte[] readBytes(final long topOffset, int length)
			throws BufferException {
		if ((topOffset + length) > this.size) {
			length = (int) (this.size - topOffset); // special case
		}
		byte[] buf = new byte[length];
		if (length != this.read(topOffset, buf, 0, length)) {
			throw new BufferException(1016);
		}
		return buf;
	}

	/**
	 * Read length bytes into outbuf starting from offset {topOffset, @Link
	 * BufferStore#size-topOffset}
	 * 
	 * @param bufferOffset
	 * @param outbuf
	 * @param bufOffset
	 * @param length
	 * @return the number of bytes read
	 * @throws BufferException
	 */
	@Override
	public int read(final long bufferOffset, final byte[] outbuf, int bufOffset,
			int length) throws BufferException {
		if (bufferOffset < 0) {
			throw new BufferException(1023,
					"offset can not be negative.");
		}
		if (outbuf == null) {
			throw new BufferException(1023,
					"dataProvider cannot be null");
		}
		if (bufOffset < 0 || bufOffset > outbuf.length) {
			throw new BufferException(1023,
					"invalid bufferOffset");
		}
		/* We must treat as special case. */
		if (length <= 0) {
			if (0 == length) {
				return 0;
			}
			throw new BufferException(1023,
					"length can not be negative.");
		}
		if (bufferOffset > this.size) {
			throw new BufferException(1023,
					"specified offset extends beyond current end of buffer.");
		}
		if ((bufferOffset + length) > this.size) {
			length = (int) (this.size - bufferOffset); // special case
		}
		if ((bufOffset + length) > outbuf.length) {
			throw new BufferException(1023,
					"insufficient space in specified buffer");
		}
		// figure out starting block
		long currentBlock = (bufferOffset >> (int) this.blockShift);
		Block block = null;
		int totalBytes = 0;

		long curOffset = bufferOffset;
		// Nothing has been written yet, so there is nothing to read.
		if (null == this.blocks || null == this.blocks[(int) this.currentIndex]) {
			return totalBytes;
		}

		do {
			int blkOffs = (int) (curOffset & (this.blockSize - 1));
			int numBytes = this.blockSize - blkOffs;
			if (numBytes > length) {
				numBytes = length;
			}
			// The cached current block is used directly only if its slot and its index both match
			// and it has room for numBytes; otherwise getBlock fetches it.
			if ((this.currentIndex != currentBlock)
					|| (this.blocks[(int) this.currentIndex].pageIndex != currentBlock)
					|| ((this.blocks[(int) this.currentIndex].data.length - blkOffs) < numBytes)) {
				block = getBlock(currentBlock, true);
			} else {
				block = this.blocks[(int) this.currentIndex];
			}

			System.arraycopy(block.data, blkOffs, outbuf, bufOffset, numBytes);

			curOffset += numBytes;
			length -= numBytes;
			totalBytes += numBytes;
			if (0 == length) {
				break;
			}
			bufOffset += numBytes;
			++currentBlock;

		} while (true);

		return totalBytes;
	}

	/**
	 * Read chars pointers starting from offset, the underlying bits will be read
	 * into chars.
	 * 
	 * @param bufferOffset
	 * @param outbuf
	 * @param bufOffset
	 * @param length
	 * @return
	 * @throws BufferException
	 * @see BufferStore#read(long, byte[], int, int)
	 */
	public int readChars(final long bufferOffset, final char[] outbuf,
			int bufOffset, int length) throws BufferException {
		// length counts chars; clen is the matching byte count, two bytes per char, big-endian.
		int clen = length << 1;
		if (bufferOffset < 0) {
			throw new BufferException(1023,
					"offset can not be negative.");
		}
		if (outbuf == null) {
			throw new BufferException(1023,
					"dataProvider cannot be null");
		}
		if (bufOffset < 0 || bufOffset > outbuf.length) {
			throw new BufferException(1023,
					"invalid bufferOffset");
		}
		/* We must treat as special case. */
		if (length <= 0) {
			if (0 == length) {
				return 0;
			}
			throw new BufferException(1023,
					"length can not be negative.");
		}
		if (bufferOffset > this.size) {
			throw new BufferException(1023,
					"specified offset extends beyond current end of buffer.");
		}
		if ((bufferOffset + clen) > this.size) {
			clen = (int) (this.size - bufferOffset); // special case
		}
		if ((bufOffset + length) > outbuf.length) {
			throw new BufferException(1023,
					"insufficient space in specified buffer");
		}
		// figure out starting block
		long currentBlock = (bufferOffset >> (int) this.blockShift);
		Block block = null;
		int totalBytes = 0;

		long curOffset = bufferOffset;
		byte hi = 0;
		if (null == this.blocks || null == this.blocks[(int) this.currentIndex]) {
			return totalBytes;
		}

		do {
			int blkOffs = (int) (curOffset & (this.blockSize - 1));
			int numBytes = this.blockSize - blkOffs;
			if (numBytes > clen) {
				numBytes = clen;
			}
			if ((this.currentIndex != currentBlock)
					|| (this.blocks[(int) this.currentIndex].pageIndex != currentBlock)
					|| ((this.blocks[(int) this.currentIndex].data.length - blkOffs) < numBytes)) {
				block = getBlock(currentBlock, true);
			} else {
				block = this.blocks[(int) this.currentIndex];
			}

			for (int i = blkOffs; i < blkOffs + numBytes; ++i) {
				if (0 == ((totalBytes + i - blkOffs) & 1)) {
					hi = block.data[i];
				} else {
					outbuf[bufOffset++] = (char) ((hi << 8) | (block.data[i] & 0xff));
				}
			}

			curOffset += numBytes;
			clen -= numBytes;
			totalBytes += numBytes;
			if (0 == clen) {
				break;
			}
			++currentBlock;

		} while (true);

		// Bytes read are halved back to a char count.
		return totalBytes >> 1;
	}

	/**
	 * Single-byte read with a fast path on the cached block; any failure is reported as error 1023
	 * with the cause's message.
	 */
	public byte readByte(final long offset) throws BufferException {
		try {
			long currentBlock = offset >> (int) this.blockShift;
			long blkOffs = offset & (this.blockSize - 1);
			if (this.currentIndex == currentBlock
					&& this.blocks[(int) this.currentIndex].pageIndex == currentBlock) {
				return this.blocks[(int) this.currentIndex].data[(int) blkOffs];
			}
			return this.getBlock(currentBlock, true).data[(int) blkOffs];
		} catch (Exception e) {
			throw new BufferException(1023,
					e.getMessage());
		}
	}

	/**
	 * Returns the backing array of the block holding offset, not a copy; writes to it bypass dirty
	 * tracking.
	 */
	public byte[] getBlockBytes(final long offset) throws BufferException {
		try {
			final long currentBlock = offset >> (int) this.blockShift;
			if (this.currentIndex == currentBlock
					&& this.blocks[(int) this.currentIndex].pageIndex == currentBlock) {
				return this.blocks[(int) this.currentIndex].data;
			}
			return this.getBlock(currentBlock, true).data;
		} catch (Exception e) {
			throw new BufferException(1023,
					e.getMessage());
		}
	}

	@Override
	public int copyToConsumer(final long bufferOffset,
			final UtilDataConsumer dataConsumer, int length)
			throws BufferException {
		if (bufferOffset < 0) {
			throw new BufferException(1023,
					"offset can not be negative.");
		}
		if (dataConsumer == null) {
			throw new BufferException(1023,
					"dataConsumer cannot be null");
		}

		if (length < 0) {
			throw new BufferException(1023,
					"length can not be negative.");
		}

		if (bufferOffset > this.size) {
			throw new BufferException(1023,
					"specified offset extends beyond current end of buffer.");
		}

		// A length past the end trips the debug assertion, and in any case is cut to the bytes
		// left.
		UtilDebug.assertTrue("Attempting to read past end of file", bufferOffset
				+ length <= this.size);

		if ((bufferOffset + length) > this.size) {
			length = (int) (this.size - bufferOffset); // special case
		}

		if (length == 0) {
			return 0;
		}

		// figure out starting block
		long currentBlock = (bufferOffset >> (int) this.blockShift);
		Block block = null;
		int totalBytes = 0;

		long curOffset = bufferOffset;
		do {
			int blkOffs = (int) (curOffset & (this.blockSize - 1));
			int numBytes = this.blockSize - blkOffs;
			if (numBytes > length) {
				numBytes = length;
			}		
			block = this.getBlock(currentBlock, true);
			dataConsumer.consume(block.data, blkOffs, numBytes);

			curOffset += numBytes;
			length -= numBytes;
			totalBytes += numBytes;
			if (0 == length) {
				break;
			}
			++currentBlock;
		} while (true);
		return totalBytes;
	}

	/**
	 * Method to read integer at the specified offset.
	 * 
	 * @param bufferOffset
	 * @return
	 * @throws BufferException
	 */
	public int readInt(final long bufferOffset) throws BufferException {
		// Returns -1 when fewer than 4 bytes remain, which can't be told apart from a stored -1.
		if (4 != this.read(bufferOffset, this.scratch, 0, 4)) {
			return -1;
		}
		return ((this.scratch[0] & 0xff) << 24)
				+ ((this.scratch[1] & 0xff) << 16)
				+ ((this.scratch[2] & 0xff) << 8)
				+ ((this.scratch[3] & 0xff) << 0);
	}

	/**
	 * Method to read long at the specified offset.
	 * 
	 * @param bufferOffset
	 * @return
	 * @throws BufferException
	 */
	public long readLong(final long bufferOffset) throws BufferException {
		if (8 != this.read(bufferOffset, this.scratch, 0, 8)) {
			return -1;
		}
		// The last term has no long cast but is under 256, so it still adds correctly.
		return (((long) (this.scratch[0] & 0xff) << 56)
				+ ((long) (this.scratch[1] & 0xff) << 48)
				+ ((long) (this.scratch[2] & 0xff) << 40)
				+ ((long) (this.scratch[3] & 0xff) << 32)
				+ ((long) (this.scratch[4] & 0xff) << 24)
				+ ((long) (this.scratch[5] & 0xff) << 16)
				+ ((long) (this.scratch[6] & 0xff) << 8) + ((this.scratch[7] & 0xff) << 0));
	}

	/**
	 * Get an InputStream positioned at the beginning of the buffer.
	 * 
	 * @return InputStream
	 */
	@Override
	public InputStream getInputStream() {
		this.closeInput();
		this.inputStream = new BlockInputStream(this);
		return this.inputStream;
	}

	/**
	 * Get an OutputStream for appending at the end of the buffer.
	 * 
	 * @return OutputStream
	 */
	@Override
	public OutputStream getOutputStream() {
		this.closeOutput();
		this.outputStream = new BlockOutputStream(this);
		return this.outputStream;
	}

	/**
	 * Truncate the buffer to the specified length, resetting the blocks that
	 * lie past the new end.
	 * 
	 * @param length
	 * @throws BufferException
	 */
	@Override
	public void truncate(final long length) throws BufferException {
		// The block holding the new end is kept; only blocks wholly past it are reset. E.g. length
		// 20000 with 16 KB blocks rounds up to 2, so blocks 0 and 1 stay.
		this.size = length;
		this.closeInput();
		this.closeOutput();
		int startBlkNo = (int) (length + this.blockSize - 1 >> (int) this.blockShift);
		for (int ii = 0; ii < this.blockCount; ++ii) {
			Block block = this.blocks[ii];
			if (null == block) {
				continue;
			}
			if (block.pageIndex < startBlkNo) {
				continue;
			}
			block.reset();
		}

		if (null != this.store) {
			this.store.setLength(length);
		}
	}

	/**
	 * Empty the buffer, keeping the in-memory blocks and truncating the
	 * backing temp file.
	 * 
	 * @throws BufferException
	 */
	@Override
	public void clear() throws BufferException {
		// Mode 2 keeps the temp file and in-memory blocks for reuse.
		this.release(2);
	}

	/**
	 * Empty the buffer. Mode 2 truncates the backing temp file, any other mode
	 * closes it; mode 0 also releases all in-memory blocks, the other modes
	 * reset them.
	 * 
	 * @throws BufferException
	 */
	@Override
	public void release(final int mode) throws BufferException {
		this.size = 0;

		this.closeInput();
		this.closeOutput();

		if (null != this.store) {
			if (mode == 2) {
				this.store.setLength(0);
			} else {
				try {
					this.store.close();
				} catch (IOException e) {
					// ignore
				}
				this.store = null;
			}
		}

		// Mode 0 drops all blocks and clears lowMemory so later lookups grow the array again. The
		// array itself is kept.
		if (mode == 0) {
			if (null != this.blocks) {
				for (int ii = 0; ii < this.blockCount; ++ii) {
					this.blocks[ii] = null;
				}
				this.blockCount = 0;
				this.lowMemory = false;
			}
		} else {
			for (int ii = 0; ii < this.blockCount; ++ii) {
				Block block = this.blocks[ii];
				if (null == block) {
					continue;
				}
				block.reset();
			}
		}
		this.empty = true;
	}

	@Override
	public void reset(final boolean bReleaseStore)
			throws BufferException {
		if (bReleaseStore) {
			this.release(0);
		} else {
			this.release(2);
		}
	}

	/* Get the logical size of the buffer. */
	@Override
	public long getSize() {
		return this.size;
	}

	/**
	 * Sets blockSize and blockShift from a size in KB. Any value other than the default is rounded
	 * down to a power of two by finding the bit length; e.g. 48 KB has bit length 6, so shift = 10
	 * + 5 = 15 and blockSize = 32768, which fails the debug assertion because 48 KB was not a
	 * power of two.
	 */
	private void setBlockSize(final int blkSizeKB) {
		if (blkSizeKB != DEFAULT_BLOCK_SIZE_KB) {
			int factor = 1;
			int i = 1;
			/*
			 * Map blkSizeMax to nearest power of 2 so that bit shift works and
			 * address is a multiple of blockSize.
			 */
			while (i < 54) {
				factor = blkSizeKB >> i;
				if (0 == factor) {
					// The loop stops at the first i where blkSizeKB >> i is 0, so i - 1 is the
					// index of the highest set bit.
					this.blockShift = KB_SHIFT + (i - 1);
					break;
				}
				++i;
			}
			if (i == 54) {
				UtilDebug
						.assertTrue(
								"Invalid block size specified.  Block size is in KBytes and must be a power of 2",
								false);
				this.blockShift = DEFAULT_BLOCK_SHIFT;
			}
			// Every offset split below uses offset >> blockShift and offset & (blockSize - 1),
			// which only works when blockSize is exactly 1 << blockShift.
			this.blockSize = 1 << (int) this.blockShift;
			UtilDebug.assertTrue("Blocksize should be a power of two",
					this.blockSize == (blkSizeKB * 1024));
		} else {
			this.blockSize = DEFAULT_BLOCK_SIZE_KB * 1024;
			this.blockShift = DEFAULT_BLOCK_SHIFT;
		}
	}

	/**
	 * Maps a logical block number to a slot in blocks and makes that slot hold it. While memory
	 * lasts, slots grow up to maxBlocks and block N uses slot N % maxBlocks; once an allocation
	 * fails, lowMemory is set and every later lookup uses N % blockCount over the blocks that
	 * exist. A slot holding another dirty block is written to the temp file first, or null is
	 * returned if the store is not evictable. Also sets currentIndex, which the read fast paths
	 * rely on.
	 */
	protected Block getBlock(final long aBlockNum, final boolean doRead)
			throws BufferException {
		long blockIndex = 0;
		if (this.lowMemory) {
			/*
			 * Avoid looking for an empty block and use a modulo approach once
			 * memory is exhausted.
			 */
			if (0 == this.blockCount) {
				throw new OutOfMemoryError();
			}
			// With 3 blocks allocated, block 7 shares slot 1 with blocks 1 and 4, so a scan across
			// them keeps evicting and reloading.
			blockIndex = aBlockNum % this.blockCount;
		} else {
			// map to one of the available blocks
			if (aBlockNum < this.maxBlocks) {
				blockIndex = aBlockNum;
			} else {
				blockIndex = aBlockNum % this.maxBlocks;
			}
			if ((null == this.blocks) || (blockIndex >= this.blocks.length)) {
				// Grows by up to GROWTH_STEP slots past the one needed, capped at maxBlocks; e.g.
				// index 5 with maxBlocks 128 gives 105 slots.
				Block[] newBlocks = new Block[(int) Math.min((blockIndex
						+ GROWTH_STEP), this.maxBlocks)];
				if (null != this.blocks) {
					for (int i = 0; i < this.blocks.length; ++i) {
						newBlocks[i] = this.blocks[i];
					}
				}
				this.blocks = newBlocks;
			}
		}
		if (null == this.blocks) {
			throw new OutOfMemoryError();
		}
		Block block = null;
		if (null == (this.blocks[(int) blockIndex])) {
			try {
				this.blocks[(int) blockIndex] = new Block(this.blockSize);
				++this.blockCount;
			} catch (OutOfMemoryError ome) {
				this.lowMemory = true;
				if (0 == this.blockCount) {
					throw new OutOfMemoryError();
				}
				// The slot for aBlockNum stays empty after a failed allocation, so fall back to
				// one of the blockCount blocks that exist.
				blockIndex = aBlockNum % this.blockCount;
			}
		}
		block = this.blocks[(int) blockIndex];

		// A slot reused for a different block number must give up its old contents before it is
		// relabelled.
		if (block.pageIndex != aBlockNum) {
			if (block.dirty) {
				if (!this.evictable) {
					return null;
				}
				evictBlock(block);
			}
			// The index is changed before loading because loadBlock and evictBlock derive the file
			// offset from block.pageIndex.
			block.pageIndex = aBlockNum;
			block.dirty = false;
			if (doRead) {
				loadBlock(block);
				// Loading fills data from the file without changing content, so the block stays
				// clean and need not be written back on eviction.
				block.dirty = false;
			}
		}
		this.currentIndex = blockIndex;
		return this.blocks[(int) blockIndex];
	}

	private TempFile getStore() throws BufferException {
		if (null == this.store) {
			this.store = new TempFile();
			this.store.open(STORE_NAME);
		}
		return this.store;
	}

	private void evictBlock(final Block b) throws BufferException {
		this.getStore();
		// The file offset is blockNumber << blockShift, so the temp file mirrors the logical
		// layout; block 3 at 16 KB blocks lands at byte 49152.
		final long offset = b.pageIndex << (int) this.blockShift;
		this.store.writeAt(offset, b.data);
	}

	private void loadBlock(final Block b) throws BufferException {
		this.getStore();
		final long offset = b.pageIndex << (int) this.blockShift;
		this.store.readAt(offset, b.data);
	}

	private void closeInput() {
		// If close throws, the stream reference stays set and close is retried next time.
		if (null != this.inputStream) {
			try {
				this.inputStream.close();
				this.inputStream = null;
			} catch (final IOException e) {
				// ignore
			}
		}
	}

	private void closeOutput() {
		if (null != this.outputStream) {
			try {
				this.outputStream.close();
				this.outputStream = null;
			} catch (final IOException e) {
				// ignore
			}
		}
	}
}
