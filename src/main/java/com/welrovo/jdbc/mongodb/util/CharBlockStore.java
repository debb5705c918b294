package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Chars are held in power-of-two blocks; at most maxBlocks live in memory and block number n uses
 * slot n % maxBlocks. A modified block pushed out of its slot is written to a temp file at its own
 * position, two bytes per char, and read back when it is needed again.
 */
public class CharBlockStore implements TempBufferStorage
{

	/**
	 * The number of blocks to create in the block array used to store the chars.
	 * This value, together with blockSize, determines the max size of the pool.
	 */
	static final int DEFAULT_BLOCKS = 128;

	/** The default size (in kilobytes) of each block. */
	static final int DEFAULT_BLOCK_SIZE = 16;

	/** The number of shifts to the right to get the block number of any index. (size of block is 1 << shift). */
	static final int DEFAULT_BLOCK_SHIFT = 14;

	/** Extension for temp file. */
	static final String STORE_NAME = "ddtb";

	static final int INITIAL_BLOCK_ARRAY = 64;

	/** The number of shifts to the left to get the blocksize when multiplying a block size (in Kilo's). */
	static final int BLOCK_SHIFT_OFFSET = 10;

	/** The growth rate of the block array. */
	static final int ARRAY_GROWTH = 100;

	////////////////////////////////////////////////////////////////////////////////
	//
	//  region - Member variables.
	//
	////////////////////////////////////////////////////////////////////////////////

	/** The array  of physical blocks of storage. */
	private Block[] blocks;

	/** Count of how many blocks are actually in use. */
	private int blockCount;

	/** The maximum number of blocks that this buffer can use before it must overflow to the temp file. */
	private long maxBlocks;

	/** The size (in chars) of each block.  Always a power of 2. */
	private int blockSize;

	/** The number of shifts to the right, or log2 of blockSize. */
	private int blockShift;

	/** The array index of the last block used. */
	private long lastBlockIndex;

	/** The length of the store. */
	private long length;

	/** The temp file blocks used to overflow the temporary storage. */
	private TempFile blockFile;

	/**
	 * True if the memory configured does not meet the specifications, reduce the memory size to meet
	 * the limitations of the system.
	 */
	private boolean memoryLimited;

	/** The byte buffer used to turn blocks into bytes to write to the temp file. */
	private byte[] byteBuffer;

	/** The last block used.  Used if the index is the within the same block. */
	private Block lastBlock;

	/** A single variable char buffer. */
	private char[] charBuffer;

	/** Stores the state of pristine status whether any data-ops have been performed. */
	private boolean pristine;

	/** Reserved, not used. */
	private Object reservedA;
	private Object reservedB;

	private boolean allowEviction;

	/**
	 * Creates a new CharBlockStore object.
	 *
	 */
	public CharBlockStore()
	{
		// 16 KB means 16 * 1024 = 16384 chars per block, which is why the shift is 14.
		initialize(DEFAULT_BLOCKS, DEFAULT_BLOCK_SIZE);
	}

	/**
	 * Creates a new CharBlockStore object using the specified memory limit.
	 * @param maxMemoryKB The maximum number of kilobytes to use in RAM.
	 */
	public CharBlockStore(int maxMemoryKB)
	{
		// Sizes here are in kilobytes; setBlockSize turns them into chars. An odd 5 gives 5 blocks
		// of 1 KB; 96 gives 3 blocks of 32 KB; 0 gives 0 blocks of 64 KB, which initialize raises to 1.
		int mem = maxMemoryKB;
		int bSize, bCount;

		// An odd amount uses blocks of one kilobyte each.
		if (mem % 2 != 0)
		{
			bSize = 1;
			bCount = mem;
		}
		else
		{
			//  Use the largest power-of-two block size (up to 64) that divides the memory evenly.
			int shift = 1;
			while (shift < 6)
			{
				// Keep doubling while the next power of two still divides mem. The loop stops at
				// shift 6, a block of 64.
				if ((mem % (1 << (shift + 1))) == 0)
				{
					shift++;
				}
				else
				{
					break;
				}
			}

			bSize = 1 << shift;
			bCount = mem / bSize;
		}

		initialize(bCount, bSize);
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	//  region - Implementation of TempBufferStorage
	//
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public int writeChar(long offset, char ch) throws BufferException
	{
		// charBuffer is single-element scratch shared with readChar, so calls on one store must
		// not overlap.
		charBuffer[0] = ch;
		// readChars is the routine that copies from the caller's array into the store.
		return readChars(offset, charBuffer, 0, 1);
	}

	@Override
	public int writeChars(long offset, char[] chars) throws BufferException
	{
		return readChars(offset, chars, 0, chars.length);
	}

	/**
	 * Copies chars from buffer into the store at offset and extends the store when it writes past
	 * the end. offset may equal the current length but not exceed it, so the stored data never has
	 * gaps. Returns the number of chars copied, negated if a block could not be obtained.
	 */
	@Override
	public int readChars(long offset, char[] buffer, int bufferOffset, int length) throws BufferException
	{
		if (offset < 0)
		{
			throw new BufferException(1023, "offset can not be negative.");
		}

		if (buffer == null)
		{
			throw new BufferException(1023, "buffer can not be null.");
		}

		if (bufferOffset < 0 || bufferOffset > buffer.length)
		{
			throw new BufferException(1023, "invalid bufferOffset.");
		}

		if (length < 0)
		{
			throw new BufferException(1023, "length can not be negative.");
		}

		if (offset > this.length)
		{
			throw new BufferException(1023,
				"specified offset extends beyond current end of buffer.");
		}

		this.pristine = false;

		// Make sure we don't write past the end of the buffer.
		if (length > buffer.length - bufferOffset)
		{
			// Too long a request is clipped to what the buffer holds rather than rejected.
			length = buffer.length - bufferOffset;
		}

		if (length == 0)
		{
			return 0;
		}

		// Get the index of the first block to write to.
		long blockNumber = offset >> blockShift;

		Block block = null;
		int bytesWritten = 0;
		boolean error = false;
		do
		{
			// Get the byte index within the block.
			int blockIndex = (int) (offset & (blockSize - 1));
			int count = blockSize - blockIndex;
			if (count > length)
			{
				count = length;
			}

			boolean loadBlock = true;

			// If this is the entire block being overwritten, or if this is after the end of the data,
			// we don't need to read it from disk.
			if (count == blockSize || ((offset >= this.length) && (blockIndex == 0)))
			{
				loadBlock = false;
			}
			
			if (loadBlock //
			|| lastBlockIndex != blockNumber // 
			|| blocks == null //
			|| blocks.length >= lastBlockIndex // 
			|| blocks[(int) lastBlockIndex].blockIndex != blockNumber //
			|| (blocks[(int) lastBlockIndex].chars.length - blockIndex < count))
			{
				// Besides handing back the block, getBlock may push the slot's previous occupant
				// out to the temp file. With loadBlock set it reads this block's stored chars
				// first, so a partial overwrite keeps its neighbours.
				block = getBlock(blockNumber, loadBlock);
			}
			else
			{
				block = blocks[(int) lastBlockIndex];
			}

			if (block == null)
			{
				// Null means another modified block holds the slot and eviction is off. Chars
				// already copied stay in place.
				error = true;
				break;
			}

			// Marks the block dirty so it is written out before its slot is reused.
			block.modified = true;

			// Copy the data from the specified buffer to the correct range in the block.
			System.arraycopy(buffer, bufferOffset, block.chars, blockIndex, count);

			offset += count;
			length -= count;
			bytesWritten += count;

			if (length == 0)
			{
				break;
			}

			bufferOffset += count;
			blockNumber++;

		}
		while (true);

		// The length only ever grows here; overwriting inside the data leaves it unchanged.
		if (offset > this.length)
		{
			this.length = offset;
		}

		if (error)
		{
			// A failure on the very first block returns -0, which looks the same as 0.
			return -bytesWritten;
		}

		return bytesWritten;
	}

	@Override
	public char readChar(long offset) throws BufferException
	{
		// writeCharRange copies from the store into the array. At the end of the data it copies 0
		// chars, so this throws 1016.
		int count = writeCharRange(offset, charBuffer, 0, 1);

		if (count != 1)
		{
			throw new BufferException(1016);
		}

		return charBuffer[0];
	}

	@Override
	public char[] readCharBlock(long offset, int length) throws BufferException
	{
		// Clip to the stored data; 100 chars asked at offset 950 of a 1000-char store gives 50.
		if (offset + length > this.length)
		{
			length = (int) (this.length - offset);
		}

		char[] dest = new char[length];
		int count = writeCharRange(offset, dest, 0, length);

		if (count != length)
		{
			throw new BufferException(1016);
		}

		return dest;
	}

	/**
	 * Copies stored chars starting at offset into dataProvider and returns how many were copied.
	 * The request is clipped at the end of the data.
	 */
	@Override
	public int writeCharRange(long offset, char[] dataProvider, int sourceOffset, int length)
		throws BufferException
	{
		if (offset < 0)
		{
			throw new BufferException(1023, "offset can not be negative.");
		}

		if (dataProvider == null)
		{
			throw new BufferException(1023, "dataProvider cannot be null");
		}

		if ((sourceOffset < 0) || (sourceOffset > dataProvider.length))
		{
			throw new BufferException(1023, "invalid bufferOffset");
		}

		if (length <= 0)
		{
			if (length == 0)
			{
				return 0;
			}

			throw new BufferException(1023, "length can not be negative.");
		}

		if (offset > this.length)
		{
			throw new BufferException(1023,
				"specified offset extends beyond current end of buffer.");
		}

		if (offset + length > this.length)
		{
			length = (int) (this.length - offset);
		}

		// Checked after clipping, so a short destination is accepted when the data ends first.
		if (sourceOffset + length > dataProvider.length)
		{
			throw new BufferException(1023, "insufficient space in specified buffer");
		}

		// Get the index of the first block to read from.
		long blockNumber = offset >> blockShift;

		int bytesWritten = 0;
		Block block = null;

		// Copies nothing while the last-used slot holds no block.
		if (blocks != null && blocks[(int) lastBlockIndex] != null)
		{
			do
			{
				// Get the byte index within the block.
				int blockIndex = (int) (offset & (blockSize - 1));
				int count = blockSize - blockIndex;
				if (count > length)
				{
					count = length;
				}

				// Reuses the last block when it still maps this block number, skipping getBlock.
				if (lastBlockIndex == blockNumber //
					&& blocks[(int) lastBlockIndex].blockIndex == blockNumber //
					&& (blocks[(int) lastBlockIndex].chars.length - blockIndex >= count))
				{
					block = blocks[(int) lastBlockIndex];
				}
				else
				{
					block = getBlock(blockNumber, true);
				}

				// Copy the data from the block into the specified buffer.
				System.arraycopy(block.chars, blockIndex, dataProvider, sourceOffset, count);

				bytesWritten += count;
				length -= count;

				if (length == 0)
				{
					break;
				}

				sourceOffset += count;
				offset += count;
				blockNumber++;
			}
			while (true);
		}
		return bytesWritten;
	}

	@Override
	public InputStream getInputStream()
	{
		return null;
	}

	@Override
	public OutputStream getOutputStream()
	{
		return null;
	}

	@Override
	public void flush() throws BufferException
	{
		// Drops all content. Blocks stay allocated but unmapped, and the temp file is emptied.
		length = 0;
		closeBuffers();
		syncBuffers();

		for (int i = 0; i < blockCount; i++)
		{
			Block block = blocks[i];
			if (block != null)
			{
				block.reset();
			}
		}

		if (blockFile != null)
		{
			blockFile.setLength(0);
		}

		pristine = true;
	}

	@Override
	public void truncate(long newLength) throws BufferException
	{
		this.length = newLength;
		closeBuffers();
		syncBuffers();

		// Clear out the dirty flag of any blocks past the specified new length.
		for (int i = (int) newLength / blockSize + 1; i < blockCount; i++)
		{
			Block block = blocks[i];
			if (block != null)
			{
				block.reset();
			}
		}

		// Set the length of the file.
		if (blockFile != null)
		{
			blockFile.setLength(newLength * 2);
		}
	}

	@Override
	public void setReadOnly(boolean readOnly) throws BufferException
	{
		if (!readOnly)
		{
			flush();
		}
		else
		{
			// Read-only mode drops all content and memory. The temp file is closed, the block
			// slots are cleared and the next write allocates afresh.
			this.length = 0;
			closeBuffers();
			syncBuffers();
			if (blockFile != null)
			{
				try
				{
					blockFile.close();
				}
				catch (IOException ioe)
				{
				}
				blockFile = null;
			}
			if (blocks != null)
			{
				for (int i = 0; i < blockCount; i++)
				{
					blocks[i] = null;
				}
				blockCount = 0;
				memoryLimited = false;
			}
			lastBlock = null;
			lastBlockIndex = 0;
			byteBuffer = null;
		}
	}

	@Override
	public long getSize()
	{
		return length;
	}

	
	/**
	 * Returns the block's own array, not a copy; fetching it may push another block out to the
	 * temp file.
	 */
	public char[] getBlockData(long blockNumber) throws BufferException
	{
		Block block = getBlock(blockNumber, true);
		return block.chars;
	}

	
	public long getRemaining(long offset)
	{
		return length - offset * blockSize;
	}

	private void syncBuffers()
	{
	}

	private void closeBuffers()
	{
	}

	/**
	 * Initialize the data structures.
	 * @param maxBlocks The maximum number of blocks this buffer can use before it must overflow to the temp file;
	 * at least one is kept, since every char passes through a block in memory.
	 * @param blockSize The size (in Kilobytes (1024)) of each block.  This must be a power of two.
	 */
	public void initialize(int maxBlocks, int blockSize)
	{
		this.blocks = null;
		this.lastBlockIndex = 0;
		this.blockCount = 0;
		this.maxBlocks = Math.max(maxBlocks, 1);
		setBlockSize(blockSize);
		this.blockFile = null;
		this.length = 0;
		this.reservedA = null;
		this.reservedB = null;
		this.allowEviction = true;
		this.pristine = true;
		this.charBuffer = new char[1];
	}

	/**
	 * Sets the blocksize and the blockshift for the internal buffers.
	 */
	private void setBlockSize(int blockSize)
	{
		// 16 takes the fixed path: 16384 chars, shift 14.
		if (blockSize == DEFAULT_BLOCK_SIZE)
		{
			this.blockSize = DEFAULT_BLOCK_SIZE * (1 << BLOCK_SHIFT_OFFSET);
			this.blockShift = DEFAULT_BLOCK_SHIFT;
			return;
		}

		// Locate the shift amount to get the block size.
		int index = 1;
		while (index < 54)
		{
			if ((blockSize >> index) != 0)
			{
				index++;
			}
			else
			{
				break;
			}
		}

		// Only a value that never shifts to zero, as a negative size, gets here; the default shift
		// is used then.
		if (index == 54)
		{
			UtilDebug.logMessage(
				"Invalid block size specified.  Block size is in KBytes and must be a power of 2", false);
			this.blockShift = DEFAULT_BLOCK_SHIFT;
		}
		else
		{
			this.blockShift = index - 1 + BLOCK_SHIFT_OFFSET;
		}

		int size = 1 << blockShift;
		UtilDebug.logMessage("Blocksize should be a power of two",
			size == size * (1 << BLOCK_SHIFT_OFFSET));
		this.blockSize = size;
	}

	/**
	 * Gets the block with the specified block number.  If fetchData is true, the block's contents
	 * are valid after this method returns.
	 * @param blockNumber The block to retrieve.
	 * @param fetchData If true the block must have valid contents.
	 * @return The specified block, or null if a modified block would have to be evicted and eviction is not allowed.
	 * @throws BufferException If there is an I/O error on the temp file.
	 */
	private Block getBlock(long blockNumber, boolean fetchData) throws BufferException
	{
		// Maps a block number to its slot, allocating the block array and the block on first use.
		long block = 0;

		if (this.memoryLimited)
		{
			if (blockCount == 0)
			{
				throw new OutOfMemoryError();
			}
			else
			{
				block = blockNumber % blockCount;
			}
		}
		else
		{
			// The first maxBlocks map directly, after that block numbers wrap.
			// If the block number has wrapped, and that block is empty, get more memory.
			if (blockNumber < maxBlocks)
			{
				block = blockNumber;
			}
			else
			{
				block = blockNumber % maxBlocks;
			}
			
			if (blocks == null || block >= blocks.length)
			{
				// Growth is capped at maxBlocks; slot 5 grows the array to min(105, 128) = 105
				// entries.
				Block[] newBlocks = new Block[(int) Math.min(block + ARRAY_GROWTH, maxBlocks)];
				if (blocks != null)
				{
					for (int i = 0; i < blocks.length; i++)
					{
						newBlocks[i] = blocks[i];
					}
				}

				blocks = newBlocks;
			}
		}

		if (blocks == null)
		{
			throw new OutOfMemoryError();
		}
		
		if (blocks[(int) block] == null)
		{
			try
			{
				blocks[(int) block] = new Block(blockSize);
				blockCount++;
			}
			catch (OutOfMemoryError error)
			{
				// After one failed allocation memoryLimited stays set. Later block numbers then
				// wrap over the blocks that exist.
				this.memoryLimited = true;
				if (blockCount == 0)
				{
					throw new OutOfMemoryError();
				}
				else
				{
					block = blockNumber % blockCount;
				}
			}
		}

		Block b = blocks[(int) block];
		if (b.blockIndex == blockNumber)
		{
			// We found the requested block.
		}
		else
		{
			// The slot's previous occupant is saved before the slot is reused, so no dirty data is
			// lost. Without eviction the slot is left untouched.
			if (b.modified)
			{
				if (allowEviction == false)
				{
					return null;
				}

				writeBlock(b);
			}

			b.blockIndex = blockNumber;
			b.modified = false;

			// Without fetchData the array keeps the previous occupant's chars. Pass false only
			// when the caller overwrites the whole block or writes at or past the end of the data.
			if (fetchData)
			{
				// If we need the current contents, read them in.
				readBlock(b);
				b.modified = false;
			}
		}

		lastBlockIndex = block;
		lastBlock = blocks[(int) block];
		return lastBlock;
	}

	/**
	 * Writes the given block to disc.
	 *
	 * @param b The block to write to disc.
	 *
	 * @throws BufferException If there is an I/O error from writing to the temp file.
	 */
	private void writeBlock(Block b) throws BufferException
	{
		// Allocate the bytebuffer array to be twice the size of the block,
		// since it will contain bytes, not chars.
		if (byteBuffer == null)
		{
			// Two bytes per char, high byte first, so 'A' (0x0041) becomes 0x00, 0x41. The whole
			// block is written even if only part of it is used.
			byteBuffer = new byte[blockSize * 2];
		}

		int count = blockSize;
		char[] chars = b.chars;

		int cindex = 0;
		int bindex = 0;
		while (count-- > 0)
		{
			char ch = chars[cindex];
			// Convert the chars to bytes.
			byteBuffer[bindex++] = (byte) (ch >> 8);
			byteBuffer[bindex++] = (byte) ch;
			cindex++;
		}

		// Write the bytebuffer to the block file.
		TempFile f = ensureBlockFile();
		// Block 3 with shift 14 sits at byte 3 * 16384 * 2 = 98304.
		long offset = (b.blockIndex << blockShift) * 2;
		f.writeAt(offset, byteBuffer);
	}

	/**
	 * Reads the given block from the temp file into memory.
	 *
	 * @param b The block into which to read the data.
	 *
	 * @throws BufferException If there is an I/O error from reading from the temp file.
	 */
	private void readBlock(Block b) throws BufferException
	{
		// Allocate the bytebuffer array to be twice the size of the block,
		// since it will contain bytes, not chars.
		if (byteBuffer == null)
		{
			byteBuffer = new byte[blockSize * 2];
		}

		// Read the bytebuffer from the block file.
		TempFile f = ensureBlockFile();
		long offset = (b.blockIndex << blockShift) * 2;
		// The inverse of writeBlock; & 0xFF stops negative bytes from sign-extending into the high
		// bits.
		f.readAt(offset, byteBuffer);

		int count = blockSize;
		char[] chars = b.chars;

		int cindex = 0;
		int bindex = 0;
		while (count-- > 0)
		{
			// Convert the bytes to chars.
			chars[cindex++] = (char) ((byteBuffer[bindex++] & 0xFF) << 8 | (byteBuffer[bindex++] & 0xFF));
		}
	}

	/**
	 * Checks to see if there is a blockFile, and if not, creates one.
	 * @throws BufferException If there is an I/O error from creating the temp file.
	 */
	private TempFile ensureBlockFile() throws BufferException
	{
		// The temp file is created only on the first eviction or fetch.
		if (blockFile == null)
		{
			blockFile = new TempFile();
			blockFile.open(STORE_NAME);
		}

		return blockFile;
	}

	//////////////////////////////////////////////////////////////////////////////
	//
	//  INTERNAL CLASS
	//  Block
	//
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * A container for a block of data in a CharBlockStore.
	 */
	private static class Block
	{
		/** The chars contained by the block. */
		char[] chars;

		/**
		 * The current block number this block represents, or -1 if unused.
		 */
		long blockIndex;

		/** true if this block has been written to and must be saved before it is reused. */
		boolean modified;

		/**
		 * Constructs a new empty block of the given size.
		 *
		 * @param blockSize The size of the block to create.
		 */
		Block(int blockSize)
		{
			// blockIndex -1 matches no block number, so the first request for any number loads or
			// remaps the slot.
			this.chars = new char[blockSize];
			blockIndex = -1;
		}

		/**
		 * Resets the block so it can be reused.
		 */
		void reset()
		{
			blockIndex = -1;
			modified = false;
		}
	}

	/**
	 * Decodes bytes from buffer into chars stored at offset. bytesConsumed[0] gets the bytes used;
	 * the return value counts chars stored.
	 */
	@Override
	public int readDecoded(long offset, byte[] buffer, int bufferOffset, int length, Decoder decoder,
		int[] bytesConsumed) throws BufferException
	{

		this.pristine = false;

		// Make sure we don't write past the end of the buffer.
		if (length > buffer.length - bufferOffset)
		{
			length = buffer.length - bufferOffset;
		}

		bytesConsumed[0] = 0;

		if (length == 0)
		{
			return 0;
		}

		// Get the index of the first block to write to.
		long blockNumber = offset >> blockShift;

		Block block = null;
		int totalBytesWritten = 0;
		boolean error = false;

		// Keep reading until the given length is satisfied, or then end of the buffer is reached.
		// Decode input byte buffer and store each resulting char in the respective block.
		do
		{
			// Get the byte index within the block.
			int startIndex = (int) (offset & (blockSize - 1));
			int blockRemaining = blockSize - startIndex;

			// Get the block containing data for the region specified by offset.
			if (lastBlockIndex != blockNumber //
				|| lastBlock == null //
			|| lastBlock.blockIndex != blockNumber)
			{
				// Stored chars are fetched unless the write starts a block at or past the end of the data.
				block = getBlock(blockNumber, offset < this.length || startIndex != 0);
			}
			else
			{
				block = lastBlock;
			}

			if (block == null)
			{
				error = true;
				break;
			}

			// Turn on the modified flag.
			block.modified = true;

			// Fill the region portion by decoding remaining until bytes consumed or region is full.
			int decodeResult = decoder.decode(buffer, bufferOffset, length, block.chars, startIndex,
				blockRemaining, false);

			offset += decodeResult;

			int currIndex = startIndex + decodeResult;

			totalBytesWritten += decodeResult;

			// length counts bytes and decodeResult counts chars. So offset advances by chars while
			// bufferOffset advances by decoder.getByteCount().
			length -= decoder.getByteCount();

			bytesConsumed[0] += decoder.getByteCount();

			if (length == 0)
			{
				// If all the remaining bytes are consumed, we are done.
				break;
			}

			bufferOffset += decoder.getByteCount();

			// Get the index of the next block and fill up the new region.
			// Get next block only if current block is filled completely.
			if (currIndex == blockSize)
			{
				blockNumber++;
			}
		}
		while (true);

		if (offset > this.length)
		{
			this.length = offset;
		}

		if (error)
		{
			return -totalBytesWritten;
		}

		return totalBytesWritten;
	}

	/**
	 * Encodes stored chars from offset into outputBuffer and returns the bytes produced.
	 * bytesRead[0] gets the chars consumed.
	 */
	@Override
	public int readEncoded(long offset, byte[] outputBuffer, int outputStart, int outputLength, Encoder encoder,
		int[] bytesRead) throws BufferException
	{
		bytesRead[0] = 0;

		if (outputLength <= 0)
		{
			if (outputLength == 0)
			{
				return 0;
			}

			throw new BufferException(1023, "length can not be negative.");
		}

		// Get the index of the first block to read from.
		long blockNumber = offset >> blockShift;

		int bytesRemaining = outputLength;
		int totalBytesOut = 0;
		Block block = null;

		if (blocks != null && blocks[(int) lastBlockIndex] != null)
		{
			do
			{
				// Get the byte index within the block.
				int blockIndex = (int) (offset & (blockSize - 1));
				// length here is the store's length, so count never runs past the stored data.
				int count = Math.min(blockSize - blockIndex, (int) (length - offset));

				if (lastBlockIndex == blockNumber //
					&& blocks[(int) lastBlockIndex].blockIndex == blockNumber //
					&& (blocks[(int) lastBlockIndex].chars.length - blockIndex >= count))
				{
					block = blocks[(int) lastBlockIndex];
				}
				else
				{
					block = getBlock(blockNumber, true);
				}

				// Copy the data from the block to buffer.
				encoder.encode(block.chars, blockIndex, count, outputBuffer, outputStart, bytesRemaining,
					false);
				totalBytesOut += encoder.getByteCount();
				bytesRemaining -= encoder.getByteCount();
				bytesRead[0] += encoder.getCharCount();

				if (bytesRemaining == 0)
				{
					break;
				}

				outputStart += encoder.getByteCount();
				offset += encoder.getCharCount();
				if (offset == length)
				{
					break;
				}

				if (blockIndex + encoder.getCharCount() == blockSize) // consumed entire block
				{
					blockNumber++;
				}
			}
			while (true);
		}

		return totalBytesOut;
	}

}
