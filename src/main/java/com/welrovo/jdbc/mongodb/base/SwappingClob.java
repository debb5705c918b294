package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.Decoder;
import com.welrovo.jdbc.mongodb.util.TempFile;
import com.welrovo.jdbc.mongodb.util.UtilDataProvider;
import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.SQLException;

/**
 *
 * Blocks are swapped out to a temporary area.  Swapping is used if the
 * clob requires more than the allocated space.
 *
 * Several optimizations are provided for representing offset and
 * count in terms of blocks.  Blocks are always a power of two
 * size, and the temp block is the same size as the blocks.
 *
 */
public class SwappingClob extends AbstractClob {
	private static String footprint = "$Revision$";
	private long lastBlock;
	private Block[] blocks;
	private long blockCount;
	private long maxBlocks;
	private char[] pendingChars;
	private int blockSize;
	private long blockShift;
	private TempFile storage;
	/**
	 * Scratch buffer for swapping one block to or from storage: two bytes per char, so blockSize *
	 * 2 bytes.
	 */
	private byte[] byteBuffer;
	private Reader reader;
	private Writer writer;
	long length;
	boolean swapEnabled;
	// Set once a block allocation fails; existing blocks are then reused
	boolean memoryFull;
	/**
	 *  The current open count (reference count in older parlance).
	 *  Care must be taken not to close the clob until the open count
	 *  is zero.
	 */
	private int openCount = 1;
	static final int DEFAULT_BLOCK_COUNT = 128; // 2 Mb default
	static final int DEFAULT_BLOCK_SIZE = 16; // KBytes
	static final int DEFAULT_BLOCK_SHIFT = 14;
	static final String TEMP_PREFIX = "ddtb";
	static final int DEFAULT_SIZE = 64;
	static final int SHIFT_BASE = 10; // KBytes
	static final int GROW_STEP = 100;
	/**
	 * Release all memory and storage in close
	 */
	public final static int FREE_ALL = 0;
	/**
	 * Release all block memory in close but leave tempfile available.
	 */
	public final static int FREE_CACHE = 1;
	/**
	 * Release all memory but keep minimal cache for long term retention
	 */
	public final static int FREE_TRUNCATE = 2;
	/**
	 * A representation of some memory which can be swapped to temporary storage
	 */
	private static class Block {
		/**
		 * Elements contained in this block
		 */
		char[] chars;
		/**
		 * Block index clob for this block.
		 */
		long index;
		/**
		 * Has this block been modified
		 */
		boolean dirty;
		/**
		 * The index starts at -1 so a new block never matches a clob block number and is always
		 * loaded or claimed on first use.
		 */
		Block(int size) {
			chars = new char[size];
			index = -1;
		}
		/**
		 * Clearing dirty lets the block be reused without writing its old contents to storage.
		 */
		void reset() {
			index = -1;
			dirty = false;
		}
	}
	/**
	 * A Reader for the SwappingClob object.  Only one instance may exist at
	 * a time since the positioning is stored in the instance and not the clob.
	 */
	private class ClobReader extends Reader {
		/**
		 * The current clob relative read position
		 */
		private long position;
		/**
		 * Construct a new clob reader.  Do not allow the caller to set
		 * the clob since that will clear our position.
		 *
		 */
		public ClobReader() {
		}
		public int read(char[] buffer, int offset, int length) throws IOException {
			if (position == -1)
				throw new IOException(exceptions.createException(6009).getMessage());
			// A position equal to the clob length means end of stream; read2 would return 0 here
			// rather than -1.
			if (position == SwappingClob.this.length) {
				return -1;
			}
			try {
				// Positions are zero based here, which is why read2 is called directly and not
				// readChars.
				int result = SwappingClob.this.read2(position, buffer, offset, length);
				position += result;
				return result;
			} catch (SQLException e) {
				throw new IOException(e.getMessage());
			}
		}
		public void close() throws IOException {
			// -1 marks the reader closed; later reads throw instead of returning data.
			position = -1;
		}
	}
	/**
	 * A Writer for the SwappingClob object.  Only one instance may exist at
	 * a time since the positioning is stored in the instance and not the clob.
	 */
	private class ClobWriter extends Writer {
		/**
		 * The current clob relative write position
		 */
		private long position;
		/**
		 * Construct a new clob writer.  Do not allow the caller to set
		 * the clob since that will clear our position.
		 *
		 */
		public ClobWriter() {
		}
		public void write(char[] buffer, int offset, int length) throws IOException {
			if (position == -1)
				throw new IOException(exceptions.createException(6009).getMessage());
			int result = 0;
			try {
				// A negative result means a dirty block could not be replaced with swapping off;
				// its magnitude is the number of chars written, and the shortfall is reported.
				result = SwappingClob.this.write2(position, buffer, offset, length);
				if (result < 0) {
					position -= result;
					throw new IOException("Not all characters could be written");
				}
				position += result;
			} catch (SQLException e) {
				throw new IOException(e.getMessage());
			}
		}
		public void flush() throws IOException {
			if (position == -1)
				throw new IOException(exceptions.createException(6009).getMessage());
		}
		public void close() throws IOException {
			// -1 marks the writer closed; later writes and flushes throw.
			position = -1;
		}
	}
	/**
	 * Create a new instance for the default block size and bock count.  This
	 * configuration allows up to 2 Mb of memory representation before swapping
	 * is required.
	 *
	 * @see SwappingClob#SwappingClob(int, int, BaseExceptions)
	 */
	public SwappingClob(BaseExceptions exceptions) {
		super(exceptions);
		init(DEFAULT_BLOCK_COUNT, DEFAULT_BLOCK_SIZE);
	}
	/**
	 * Create a new instance for the specified number of blocks in the given size.
	 *
	 * @param size The size in KBytes of the amount of memory to use for this clob.
	 * The numeric arrangement will be a number of blocks whose size is a power of
	 * two {1,2,4...}
	 */
	public SwappingClob(int size, BaseExceptions exceptions) {
		super(exceptions);
		// Size is in KBytes and is split into blocks of 1 KB or a larger power of two. For
		// example, size 64 gives 32 blocks, the loop stops at shift 5, and the result is 32 KB
		// blocks with only 1 block.
		int blocks = size / 2;
		int blockSize = 1;
		if (blocks % 2 != 0) { // Odd number of blocks
			blockSize = 1;
			blocks = size / 2;
		} else { // See if number of blocks can have power of 2 clob size
			int shift;
			// The shift is capped at 5, which limits blocks to 32 KB.
			for (shift = 1; shift < 6 && (blocks % (1 << (shift + 1)) == 0); shift++);
			blockSize = 1 << shift;
			blocks = blocks / blockSize;
		}
		init(blocks, blockSize);
	}
	/**
	 * Create a new instance for the specified number of blocks in the given size.
	 *
	 * @param blocks The number of blocks to use in the clob.  If the clob exceeds
	 * the allocated number of blocks the clob will be swapped out
	 * @param size The size in KBytes of the amount of memory to use for this clob.
	 * The numeric arrangement will be a number of blocks whose size is a power of
	 * two {1,2,4...}
	 */
	public SwappingClob(int blocks, int size, BaseExceptions exceptions) {
		super(exceptions);
		init(blocks, size);
	}
	public int readChars(
			char[] dest,
			int offset,
			long index,
			int length)
			throws SQLException {
		// The public index is one based; internal offsets are zero based.
		return read2(index - 1, dest, offset, length);
	}
	public int writeChars(long index, char[] src, int offset, int length)
		throws SQLException {
		return write2(index - 1, src, offset, length);
	}
	public int setBytesDecoded(
			long index,
			byte[] src,
			int offset,
			int length,
			Decoder decoder,
			int[] consumed)
			throws SQLException {
		int max = src.length - offset;
		int count = length;
			 
		if (length > max)
			count = max;
		consumed[0] = 0;
		if (count == 0)
			return 0;
		// Block number is index / blockSize. With 16 KB blocks, shift 14 turns index 40000 into
		// block 2.
		long blockIndex = index >> (int) blockShift;
		Block block = null;
		int result = 0;
		int totalResult = 0;
		boolean eof = false;
		try {
			for (;;) {
				// Adjust the block offset for the amount already decoded
				int blockOffset = (int) (index & blockSize - 1);
				// Get units from the decoded array for deocding
				int byteLength = blockSize - blockOffset;
				// Get the current block for decoding into
				block = getBlock(blockIndex, index < this.length);
				if (block == null) {
					eof = true;
					break;
				}
				block.dirty = true;
				result = decoder.decode(
							src,
							offset,
							count,
							block.chars,
							blockOffset,
							byteLength,
							false);
				index += result;
				// Offset reached in this block after decoding. Only a completely filled block
				// moves decoding on to the next block.
				long cachedOffset = blockOffset;
				cachedOffset += result;
				totalResult += result;
				// The decoder reports chars written and bytes read separately; count tracks bytes
				// and index tracks chars.
				count -= decoder.getBytesConsumed();
				consumed[0] = consumed[0] + decoder.getBytesConsumed();
				// If all bytes were processed, we are done
				if (count == 0)
					break;
				// Adjust for offset and remaining bytes in clob data
				offset += decoder.getBytesConsumed();
				// Iterate to an offset if a full block was decoded
				if (cachedOffset == blockSize)
					blockIndex++;
			}
		} catch (BufferException e) {
			throw exceptions.wrapException(e);
		}
		if (index > this.length)
			this.length = index;
		// A negative total means decoding stopped early because swapping was disabled. Its
		// magnitude is the number of chars written.
		if (eof)
			return -totalResult;
		return totalResult;
	}
	// Classes can call - Number of characters here
	public long getLength() throws SQLException {
		return length;
	}
	public boolean isSeekable() {
		return false;
	}
	/* Decrement the open count and free swapping resources if no more
	 * open counts exist (reference counts in older parlance)
	 */
	public void close() throws SQLException {
		// Only the last close releases the blocks, and it keeps the block array (FREE_CACHE).
		openCount--;
		if (openCount == 0)
			free(FREE_CACHE);
	}
	public boolean isSearchable() {
		return true;
	}
	/**
	 * Accessor method to return the number of times this object has been opened.
	 * This is the reference count in older parlance.<br>
	 *
	 * @return The number of times this object has been opened minus time it has been closed
	 */
	public int getOpenCount() {
		return openCount;
	}
	/**
	 * Increment the open count for this clob ensuring that it will not be closed
	 * until all open counts are closed
	 */
	public void open() {
		openCount++;
	}
	public long position(String pattern, long offset) throws SQLException {
		long limit = length;
		long index = 0;
		// The public offset is one based. The scan works zero based, and the result is converted
		// back to one based.
		long position = offset - 1;
		long startOffset = position;
		long length = pattern.length();
		while (index < length) {
			// See if EOF
			if (position == limit)
				return -1;
			// See if characters are not equal and reset i
			if (pattern.charAt((int) index++) != charAt(position++)) {
				// Reset last counter and look for first match
				startOffset++;
				index = 0;
				boolean found = false;
				// After a mismatch, the scan restarts at the next occurrence of the first pattern
				// char past the previous start.
				char firstChar = pattern.charAt((int) index++);
				for (position = startOffset; position < limit; position++) {
					if (firstChar == charAt(position)) {
						found = true;
						break;
					}
				}
				// See if EOF reached
				if (!found)
					return -1;
				// Set start offset to current position
				startOffset = position;
				// Set current position to next char
				position++;
			}
		}
		// Pattern found starting the first character we matched
		// We incremented after the tests so have to adjust
		return startOffset + 1;
	}
	// Used to init members and reset state
	public void init(int blocks, int size) {
		// Blocks are created on demand by getBlock. The block size must be set before any block is
		// allocated.
		this.blocks = null;
		lastBlock = 0;
		blockCount = 0;
		maxBlocks = blocks;
		swapEnabled = true;
		setBlockSize(size);
		storage = null;
		length = 0;
		reader = null;
		writer = null;
	}
	public void setSwapEnabled(boolean enabled) {
		swapEnabled = enabled;
	}
	/**
	 * Method to unconditionally place data in a SwappingClob.<br>
	 * @param offset offset where the writing should begin.  This is zero based.<br>
	 * @param buffer Unicode data to write.<br>
	 * @return The number of units of data written.
	 * @throws SQLException Thrown if the offset is less than zero.<br>
	 */
	public int setObjectValue(long offset, char[] buffer) throws SQLException {
		return write2(offset, buffer, 0, buffer.length);
	}
	public void loadFrom(Reader source) throws SQLException {
		int count = 0;
		int result = 0;
		long blockIndex = length >> (int) blockShift;
		// Offset inside a block is index & (blockSize - 1), which is only valid because blockSize
		// is a power of two.
		int blockOffset = (int) (length & blockSize - 1);
		// A partly filled tail block is loaded from storage if needed. This assumes the block is
		// never null, so swapping must be enabled.
		Block block = getBlock(blockIndex, blockOffset != 0);
		do {
			// Number of units available in the current blocl
			int remaining = blockSize - blockOffset;
			// Get units from the decoded array for deocding
			try {
				result = source.read(block.chars, blockOffset, remaining);
				block.dirty = true;
			} catch (IOException e) {
				throw exceptions.wrapException(e);
			}
			if (result != -1) {
				// Update the number of characters held
				length += result;
				// A completely filled block moves on to the next block; a short read keeps filling
				// the same block.
				if (result == remaining) {
					blockIndex++;
					blockOffset = 0;
					block = getBlock(blockIndex, false);
				}
				else
					blockOffset += result;
			}
		} while (result != -1);
	}
	// Classes can call
	public void loadFrom(
			UtilDataProvider stream,
			CharsetConverter transliterator,
			int length,
			byte[] transcodeBuffer)
			throws SQLException {
		// Load will only support to load raw streams
		if (!transliterator.isSingleByte())
			throw exceptions.createExceptionWithArgs(6069, new String [] {"transliterator"});
		if (transcodeBuffer == null)
			transcodeBuffer = new byte[blockSize * 2];
		int chunkSize;
		int remaining = length;
		while (remaining > 0) {
			if (remaining > transcodeBuffer.length)
				chunkSize = transcodeBuffer.length;
			else
				chunkSize = remaining;
			try {
				stream.readFully(transcodeBuffer, 0, chunkSize);
			} catch (BufferException e) {
				throw exceptions.wrapException(e);
			}
			// Transcode bytes to UNICODE characters
			writeTransliterated(transcodeBuffer, chunkSize, transliterator);
			// Adjust remaining chunk count
			remaining -= chunkSize;
		}
	}
	public void append(char[] buffer, int offset, int length)
		throws SQLException {
		write2(this.length, buffer, offset, length);
	}
	private void writeTransliterated(byte[] src, int length, CharsetConverter transliterator)
		throws SQLException {
		int maxByteLength = transliterator.getMaxBytesPerChar();
		// Only whole characters are decoded. Trailing bytes that do not form a full char are
		// dropped.
		int count = length / maxByteLength;
		int offset = 0;
		// Number of units to write when a new block boundary reached
		int segmentLength;
		// Clob index of block ebing written
		long blockIndex;
		// Current start position for a write operation
		int blockOffset;
		// Source encoded byte array
		int byteOffset;
		int availableLength;
		while (count > 0) {
			// Get the current blocl index and offset within that boundary
			blockIndex = this.length >> (int) blockShift;
			blockOffset = (int) (this.length & blockSize - 1);
			// Get the next block for decoding units into
			Block block = getBlock(blockIndex, false);
			// Get units from the decoded array for deocding
			availableLength = blockSize - blockOffset;
			// Each segment stops at the block boundary so a single decodeInto never spans two
			// blocks.
			segmentLength =
				availableLength < count ? availableLength : count;
			byteOffset = offset;
			try {
				transliterator.decodeInto(
					src,
					byteOffset,
					segmentLength * maxByteLength,
					block.chars,
					blockOffset);
				block.dirty = true;
			} catch (com.welrovo.jdbc.mongodb.util.DataException bufferException) {
				throw exceptions.wrapException(bufferException);
			}
			this.length += segmentLength;
			count -= segmentLength;
			offset += segmentLength * maxByteLength;
		}
	}
	public int write2(long offset, char[] src, int bufferOffset, int length)
		throws SQLException {

		if (offset < 0)
			throw exceptions.createExceptionWithArgs(6069, new String [] {"offset"});
		if (src == null)
			throw exceptions.createExceptionWithArgs(6069, new String [] {"buffer"});
		if (bufferOffset < 0 || bufferOffset > src.length)
			throw exceptions.createExceptionWithArgs(6069, new String [] {"bufferOffset"});
		if (length < 0)
			throw exceptions.createExceptionWithArgs(6069, new String [] {"length"});
		// Writes may extend the clob but may not leave a gap past its end.
		if (offset > this.length)
			throw exceptions.createExceptionWithArgs(6069, new String [] {"offset"});

		int max = src.length - bufferOffset;
		int count = length;

		if (length > max)
			count = max;
		if (count == 0)
			return 0;
		// Clob index of block ebing written
		long blockIndex = offset >> (int) blockShift;
		Block block = null;
		int units;
		int totalResult = 0;
		boolean eof = false;
		for (;;) {
			// Offset within the current block
			int blockOffset = (int) (offset & blockSize - 1);
			// Get the next block for decoding units into
			units = blockSize - blockOffset;

			if (units > count)
				units = count;

			// If the block is whole block, we do not have to read it - we know
			// it is being rewritten
			if (units == blockSize || offset >= this.length && blockOffset == 0)
				block = getBlock(blockIndex, false);
			else
				block = getBlock(blockIndex, true);


			if (block == null) {
				eof = true;
				break;
			}
			block.dirty = true;
			System.arraycopy(src, bufferOffset, block.chars, blockOffset, units);
			offset += units;
			count -= units;
			totalResult += units;
			// If all bytes were processed, we are done
			if (count == 0)
				break;

			// Adjust for offset and remaining bytes in clob data
			bufferOffset += units;
			// Iterate to an offset if a full block was decoded
			blockIndex++;
		}
		if (offset > this.length)
			this.length = offset;
		// A negative result reports a partial write that stopped because swapping was off. Its
		// magnitude is the number of chars copied.
		if (eof)
			return -totalResult;
		return totalResult;
	}
	public int setCharacterStream(long offset, Reader reader) throws SQLException {
		int result = 0;

		if (offset < 0)
			throw exceptions.createExceptionWithArgs(6069, new String [] {"offset"});
		if (offset > length)
			throw exceptions.createExceptionWithArgs(6069, new String [] {"offset"});

		long blockIndex = offset >> (int) blockShift;
		Block block = null;
		int blockOffset;
		int units;
		int totalResult = 0;
		boolean eof = false;
		for (;;) {
			// Offset within the current block
			blockOffset = (int) (offset & blockSize - 1);
			// Get the next block for decoding units into
			units = blockSize - blockOffset;

			// The first read is limited to two chars so end of stream is detected before a block
			// is claimed.
			if (pendingChars == null)
				pendingChars = new char[2];
			try {
				result = reader.read(pendingChars, 0, units < 2 ? units : 2);
			} catch (IOException e) {
				throw exceptions.wrapException(e);
			}
			if (-1 == result)
				break;

			// If the block starts at or past the end, we do not have to read it - it
			// holds no existing data
			if (offset >= length && blockOffset == 0)
				block = getBlock(blockIndex, false);
			else
				block = getBlock(blockIndex, true);

			if (block == null) {
				eof = true;
				break;
			}

			block.chars[blockOffset++] = pendingChars[0];
			if (result == 2)
				block.chars[blockOffset++] = pendingChars[1];

			// When the block has no room left, units reaches 0, the inner read of zero chars
			// returns 0, and the loop then moves on to the next block.
			units -= result;
			offset += result;
			totalResult += result;
			block.dirty = true;
			for (;;) {
				try {
					result = reader.read(block.chars, blockOffset, units);
				} catch (IOException e) {
					throw exceptions.wrapException(e);
				}

				// At end of stream the length is extended and the count is returned here, skipping
				// the later code.
				if (result == -1) {
					if (offset > length)
						length = offset;
					return totalResult;
				}

				offset += result;
				totalResult += result;
				units -= result;
				blockOffset += result;

				if (units <= 0)
					break;
			}
			// Iterate to an offset if a full block was read
			blockIndex++;
		}
		if (offset > length)
			length = offset;
		if (eof)
			return -totalResult;
		return totalResult;
	}
	/**
	 * Extract a substring from the specified clob starting at a given location and
	 * continuing for the number of units specified.
	 *
	 * @param position Zero-based starting offset where unit extraction should begin.
	 * This is zero based<br>
	 * @param length Number of units to extract<br>
	 * @return Unit array containing data extracted from the provided clob.<br>
	 */
	public char[] getSubString(long position, int length) throws SQLException {
		// Test for valid length
		if (position + length > this.length) {
			// A request past the end is shortened to the chars that actually exist.
			length = (int)(this.length - position);
		}
		char[] substring = new char[length];
		// should never happen
		if (read2(position, substring, 0, length) != length)
			throw exceptions.createException(1016);
		return substring;
	}

	public int read2(
			long position,
			char[] dest,
			int bufferOffset,
			int length)
			throws SQLException {
		int count = 0;

		if (position < 0)
			throw exceptions.createExceptionWithArgs(6069, new String [] { "offset"});
		if (dest == null)
			throw exceptions.createExceptionWithArgs(6069, new String [] { "buffer"});
		if (bufferOffset < 0 || bufferOffset > dest.length)
			throw exceptions.createExceptionWithArgs(6069, new String [] { "bufferOffset"});
		if (length <= 0) {
			if (length == 0)
				return 0;
			throw exceptions.createExceptionWithArgs(6069, new String [] { "length"});
		}
		if (position > this.length)
			throw exceptions.createExceptionWithArgs(6069, new String [] { "offset"});
		// Reads are clipped to the clob length. A caller asking past the end gets fewer chars, not
		// an error.
		if (position + length > this.length ) {
			length = (int) (this.length - position);
		}
		if(bufferOffset + length > dest.length)
			throw exceptions.createExceptionWithArgs(6069, new String [] {"bufferOffset"});

		count = length;

		long blockIndex = position >> (int) blockShift;
		int units;
		int totalResult = 0;
		// Maintain a source pointer for doing array copies
		Block block = null;
		// A clob that was never written has no blocks, so 0 is returned.
		if (blocks == null || blocks[(int) lastBlock] == null)
			return totalResult;
		for (;;) {
			// Offset within the current block
			int blockOffset = (int) (position & blockSize - 1);
			// Get the next block for decoding units into
			units = blockSize - blockOffset;

			if (units > count)
				units = count;

			// Check for same block first for rapid reading
			if (lastBlock == blockIndex && blocks[(int) lastBlock].index == blockIndex && blocks[(int) lastBlock].chars.length - blockOffset >= units) {
				block = blocks[(int) lastBlock];
			} else {
				block = getBlock(blockIndex, true);
			}

			System.arraycopy(block.chars, blockOffset, dest, bufferOffset, units);
			totalResult += units;
			count -= units;
			// If all bytes were processed, we are done
			if (count == 0)
				break;
			bufferOffset += units;
			position += units;
			// Iterate to an offset if a full block was decoded
			blockIndex++;
		}
		return totalResult;
	}
	private char charAt(long position) throws SQLException {
		// Get the current blocl index and offset within that boundary
		long blockIndex = position >> (int) blockShift;
		int blockOffset = (int) (position & blockSize - 1);
		// Get the next block for decoding units into
		Block block = null;
		// Check for same block first for rapid reading
		if (lastBlock == blockIndex && blocks[(int) lastBlock].index == blockIndex)
			block = blocks[(int) lastBlock];
		else
			block = getBlock(blockIndex, true);
		return block.chars[blockOffset];
	}
	/**
	 * Accessor method to return a reader associated with this Clob object.<br>
	 * This method should only be used if a level of indirection is needed
	 * since the reader/readable relationship will be one-to-one.  Dual instances
	 * of a Reader can not be used for reading in a concurrent manner because the
	 * Clob stores state for the current offset in the Reader.<br>
	 *
	 * @return A Java Reader backed by this Clob.
	 */
	public Reader getReader() {
		closeReader();
		reader = new ClobReader();
		return reader;
	}
	/**
	 * Accessor method to return a writer associated with this Clob object.<br>
	 * This method should only be used if a level of indirection is needed
	 * since the reader/readable relationship will be one-to-one.  Dual instances
	 * of a Reader can not be used for reading in a concurrent manner because the
	 * Clob stores state for the current offset in the Reader.<br>
	 *
	 * @return A Java Writer backed by this Clob.
	 */
	public Writer getWriter() {
		closeWriter();
		writer = new ClobWriter();
		return writer;
	}
	/**
	 * Truncate the clob to a specified length.
	 *
	 * @param length Length of the clob after truncation.
	 */
	public void truncate(long length) throws SQLException {
		this.length = length;
		closeReader();
		closeWriter();
		// Invalidate blocks at this offset and higher
		int blockIndex = (int) ((length + blockSize - 1) >> (int) blockShift);
		Block block = null;
		for (int i = 0; i < blockCount; i++) {
			block = blocks[i];
			if (block == null)
				continue;
			if (block.index >= blockIndex)
				block.reset();
		}
		if (storage != null)
			try {
				storage.setLength(((long) blockIndex << (int) blockShift) * 2);
			} catch (BufferException e) {
				throw exceptions.wrapException(e);
			}
	}

	/**
	 * Empty the clob, closing any reader and writer; the mode controls how much
	 * block memory and temporary storage is released.
	 */
	public void free(int mode) throws SQLException {
		// Length is cleared before anything else, so even a failed storage truncate leaves the
		// clob empty.
		length = 0L;
		closeReader();
		closeWriter();
		if (storage != null) {
			// Only truncate storage if indicated
			if (mode == FREE_TRUNCATE) {
				try {
					storage.setLength(0);
				} catch (BufferException e) {
					throw exceptions.wrapException(e);
				}
			} else { // Free storage
				try {
					storage.close();
				} catch (IOException ioe) {}
				storage = null;
			}
		}
		if (mode == FREE_ALL) {
			if (blocks != null) {
				for (int i = 0; i < blockCount; i++)
					blocks[i] = null;
				blockCount = 0;
				memoryFull = false;
			}
			byteBuffer = null;
		} else {
			// FREE_CACHE and FREE_TRUNCATE keep the block arrays and only reset them, so they can
			// be reused without reallocating.
			for (int i = 0; i < blockCount; i++) {
				Block block = blocks[i];
				if (block != null)
					block.reset();
			}
		}
	}
	private void setBlockSize(int size) {
		// No computation necessary - block size is special case
		if (size == DEFAULT_BLOCK_SIZE) {
			blockSize = 1024 * DEFAULT_BLOCK_SIZE;
			blockShift = DEFAULT_BLOCK_SHIFT;
		} else {
			int i;
			// i ends up as the bit count of size, and the shift adds 10 for KBytes. For example,
			// size 4 gives i 3 and shift 12, so blocks are 4096 chars.
			for (i = 1; i < 54; i++) {
				if (size >> i == 0) {
					// Get the number of bits between i and 10
					blockShift = (i - 1) + SHIFT_BASE;
					break;
				}
			}
			if ( i == 54) {
				UtilDebug.assertTrue("Invalid block size specified.  Block size is in KBytes and must be a power of 2", false);
				blockShift = DEFAULT_BLOCK_SHIFT;
			}
			blockSize = 1 << (int) blockShift;
			// A size that is not a power of two is rounded down. The assertion flags the mismatch.
			UtilDebug.assertTrue("Blocksize should be a power of two", blockSize == size * 1024);
		}
	}

	private Block getBlock(long clobBlockIx, boolean load) throws SQLException {
		long blockIndex;
		// After an allocation failure the clob is mapped onto the existing blocks by modulo, and
		// every other block is swapped through them.
		if (memoryFull) {
			if (blockCount == 0)
				throw new OutOfMemoryError();
			blockIndex = clobBlockIx % blockCount;
		} else {
			// Never change block ix if block has not been intialized
			if (clobBlockIx < maxBlocks)
				blockIndex = clobBlockIx;
			else
				blockIndex = clobBlockIx % maxBlocks;

			if (blocks == null || blockIndex >= blocks.length) {
				// The array grows in steps of GROW_STEP and never beyond maxBlocks.
				Block[] temp = new Block[(int)java.lang.Math.min(blockIndex + GROW_STEP, maxBlocks)];
				if (blocks != null) {
					for (int i = 0; i < blocks.length; i++)
						temp[i] = blocks[i];
				}
				blocks = temp;
			}
		}
		if (blocks == null) {
			throw new OutOfMemoryError();
		}
		if (blocks[(int) blockIndex] == null) {
			try {
				blocks[(int) blockIndex] = new Block(blockSize);
				blockCount++;
			} catch (OutOfMemoryError e) {
				// Arrange to do swapping if number of blocks exceeds capacity
				memoryFull = true;
				if (blockCount == 0) {
					throw new OutOfMemoryError();
				}
				// Map the clob block onto the blocks allocated so far
				blockIndex = clobBlockIx % blockCount;
			}
		}
		Block block = blocks[(int) blockIndex];
		// The slot holds another clob block. Its contents must be written out before reuse if they
		// were modified.
		if (block.index != clobBlockIx) {
			if (block.dirty) {
				// Without swapping a modified block cannot be replaced
				if (!swapEnabled)
					return null;
				try {
					writeBlock(block);
				} catch (BufferException e) {
					throw exceptions.wrapException(e);
				}
			}
			block.index = clobBlockIx;
			block.dirty = false;
			if (load) {
				try {
					readBlock(block);
				} catch (BufferException e) {
					throw exceptions.wrapException(e);
				}
				// Data that was just loaded matches storage, so the block stays clean until it is
				// written.
				block.dirty = false;
			}
		}
		// Remembered for the fast paths in read2 and charAt.
		lastBlock = blockIndex;
		return blocks[(int) blockIndex];
	}

	// Allocate blocks for swapping to temp area
	private TempFile getStorage() throws BufferException {
		if (storage == null) {
			storage = new TempFile();
			storage.open(TEMP_PREFIX);
		}
		return storage;
	}

	// Should be called to write a block
	private void writeBlock(Block block) throws BufferException {
		// Allocate write buffer for storage
		if (byteBuffer == null)
			byteBuffer = new byte[blockSize * 2];
		char value;
		int max = blockSize;
		int srcPosition = 0;
		int dstPosition = 0;
		char[] chunk = block.chars;
		// Chars are stored big endian as two bytes each. The whole block is written, even past the
		// clob length.
		while (max-- > 0) {
			value = chunk[srcPosition++];
			byteBuffer[dstPosition++] = (byte)(value >> 8);
			byteBuffer[dstPosition++] = (byte) value;
		}
		getStorage();
		// Location clob is stored in bytes, so double offset
		long position = (block.index << (int) blockShift) * 2;
		storage.writeAt(position, byteBuffer);
	}

	private void readBlock(Block block) throws BufferException {
		// Get buffer for reading data
		if (byteBuffer == null)
			byteBuffer = new byte[blockSize * 2];
		getStorage();
		// Location clob is stored in bytes, so double offset
		long position = (block.index << (int) blockShift) * 2;
		storage.readAt(position, byteBuffer);
		// Start at the beginning of the array and read everything
		int max = blockSize;
		int srcPosition = 0;
		int dstPosition = 0;
		// Get a reference to the array for quick access later
		char[] chunk = block.chars;
		while (max-- > 0) {
			chunk[dstPosition++] = (char) ((byteBuffer[srcPosition++] & 0xff) << 8 | (byteBuffer[srcPosition++] & 0xff));
		}
	}
	private void closeReader() {
		if (reader != null) {
			try {
				reader.close();
				reader = null;
			} catch (IOException ioe) {}

		}
	}

	private void closeWriter() {
		if (writer != null) {
			try {
				writer.close();
				writer = null;
			} catch (IOException ioe) {}
		}
	}

}
