/*
 * Converts between Java chars and a one- or two-byte codeset, using mapping tables parsed from a
 * text resource named after the codeset. The constructor loads the tables once per codeset and
 * keeps them in a class-wide cache, so later converters for the same name share the same arrays by
 * reference. Encoding looks each char up in a 65536-entry table and writes one byte or a
 * big-endian byte pair. Decoding treats a byte as a lead byte when its row in the two-byte table
 * exists, consuming a trail byte too. The reader and stream factories and the coder factories read
 * these shared tables.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.PrivilegedActionException;
import java.util.HashMap;

public class IcuTableConverter extends CharsetConverter 
{
	private static String footprint = "$Revision$"; 


	/**
	 * Indexed by char value; an entry up to 0xff is a single byte, and a larger one is
	 * lead<<8|trail, so 0x88EA encodes as 0x88 then 0xEA.
	 */
	private int unicodeToBytes[];
	/**
	 * Single-byte decode table; a lead byte of any two-byte mapping is set to -1 here.
	 */
	private int bytesToUnicode[];
	/**
	 * Rows are allocated only for lead bytes that have a round-trip two-byte mapping; a null row
	 * means the byte decodes on its own.
	 */
	private int doubleByteToUnicode[][];

	/**
	 * Holds the converted output of transferBytes, sized at two bytes per input byte.
	 */
	protected byte convertBuffer[];
	/**
	 * One-element out-parameter reused by encodeString for the byte count.
	 */
	private int consumedCount[];

	private static final int BUFFER_SIZE = 256;

	/**
	 * Maps codeset name to CachedTables; created lazily and guarded by the class lock.
	 */
	private static HashMap tableCache;
	private String charsetName;
	/**
	 * For the codeset named 300.t, the decode paths take two input bytes for every single-byte
	 * char and the replacement char becomes U+FFFD.
	 */
	private boolean isSpecialVariant = false;
	private char replacementChar;
        
        /**
         * Handoff slot between the synchronized factory methods and the anonymous reader or stream
         * they build, which copies it at construction.
         */
        private  InputStream input;


	public IcuTableConverter(String codesetName) throws DataException
	{
		charsetName = codesetName;
		isSpecialVariant = "300.t".equals(charsetName);
		replacementChar = isSpecialVariant ? (char)0xfffd : '?';
		CachedTables cachedTables;
		// Only the map lookup holds the lock; two threads missing the cache together both parse
		// the resource, and the later put replaces the earlier entry.
		synchronized (IcuTableConverter.class)
		{
			if (tableCache == null)
				tableCache = new HashMap();
		
			cachedTables = (CachedTables)tableCache.get(codesetName);
		}
		if (cachedTables != null)
		{
			restoreTables(cachedTables);
		}
		else
		{
			Object cacheKey = null;

			// The resource is located relative to ResourceAnchor's class and named by the codeset;
			// a failed open or a null stream both end in DataException 1005.
			ResourceAnchor anchor = new ResourceAnchor();
			PropertiesLoader loader = new PropertiesLoader(anchor.getClass(), codesetName);
			InputStream is = null;
			try
			{
				is = loader.openStream();
			}
			catch (PrivilegedActionException e)
			{
				throw new DataException(1005, codesetName);
			}
			if (is == null)
				throw new DataException(1005, codesetName);

			try
			{
				// The table file is read as Cp1252 text; if that charset is unavailable the
				// constructor fails with DataException 1007.
				InputStreamReader reader = new InputStreamReader(is, "Cp1252");
				loadTable(new BufferedReader(reader));
			}
			catch (UnsupportedEncodingException e)
			{
				throw new DataException(1007, "Cp1252");
			}

			cacheTables(codesetName);
		}

		// Runs on both the cached and the freshly loaded path, after the tables are set.
		ensureCapacity(BUFFER_SIZE);
	}


	// Returns a converter for the codeset if its tables are already cached
	public static synchronized IcuTableConverter lookupCached(String codesetName) throws DataException
	{
		// Static synchronization on the class also covers the tableCache read; the constructor
		// below then finds the entry and takes the restoreTables path.
		if (tableCache == null)
			return null;
		if (tableCache.get(codesetName) == null)
			return null;

	                return new IcuTableConverter(codesetName);
	}


	/**
	 * Parses one mapping per non-blank line in the form <Uhhhh> \xHH[\xHH] |N. For example
	 * "<U00E9> \xE9 |0" sets unicodeToBytes[0xE9]=0xE9 and bytesToUnicode[0xE9]=0xE9, while a
	 * nonzero indicator fills only the encode direction. A malformed prefix or escape raises
	 * DataException 1034 and a read failure 1008.
	 */
	private void loadTable(BufferedReader reader) throws DataException
	{
		try
		{
			// Every unmapped char encodes to the replacement char, which for '?' is the single
			// byte 0x3F and for U+FFFD the pair 0xFF 0xFD.
			unicodeToBytes = new int[65536];
			for (int i = 0 ; i < 65536 ; i++)
				unicodeToBytes[i] = replacementChar;

			bytesToUnicode = new int[256];
			for (int i = 0 ; i < 256 ; i++)
				bytesToUnicode[i] = replacementChar;

			doubleByteToUnicode =  new int[256][];

			String line = reader.readLine();
			while (line != null && line.length() == 0)
				line = reader.readLine();

			while (line != null)
			{
				// Requires exactly four hex digits between "<U" and ">", so code points are
				// limited to the BMP.
				if (line.charAt(0) != '<' || line.charAt(1) != 'U' || line.charAt(6) != '>')
					throw new DataException(1034, this.charsetName);

				int unicodeValue = Integer.parseInt(line.substring(2, 6), 16); 

				int firstByteStart = line.indexOf('\\', 6);
				if (firstByteStart == -1 || line.charAt(firstByteStart+1) != 'x')
					throw new DataException(1034, this.charsetName);

				int firstByteValue = Integer.parseInt(line.substring(firstByteStart+2, firstByteStart+4), 16);

				// The search starts after the first \xHH, so only a backslash after it marks a
				// two-byte code.
				int secondByteStart = line.indexOf('\\', firstByteStart+4);

				// The '|' search skips past the last escape so a '|' byte value inside the escape
				// text is not mistaken for the indicator; the single digit after it is parsed as
				// the indicator.
				int mappingIndicatorStart = line.indexOf('|', (secondByteStart == -1) ? firstByteStart+4 : secondByteStart+4);

				int mappingIndicatorValue = Integer.parseInt(line.substring(mappingIndicatorStart+1, mappingIndicatorStart+2));

				if (secondByteStart == -1)
				{
					unicodeToBytes[unicodeValue] = firstByteValue;
					if (mappingIndicatorValue == 0)
						bytesToUnicode[firstByteValue] = unicodeValue;
				}
				else
				{
					if (line.charAt(secondByteStart+1) != 'x')
						throw new DataException(1034, this.charsetName);

					int secondByteValue = Integer.parseInt(line.substring(secondByteStart+2, secondByteStart+4), 16);

					unicodeToBytes[unicodeValue] = (firstByteValue << 8) | secondByteValue;
					// Marked even when the indicator is nonzero; a lead byte whose mappings all
					// have nonzero indicators then gets no row and decodes through this entry,
					// where (char)-1 is 0xFFFF.
					bytesToUnicode[firstByteValue] = -1;
					if (mappingIndicatorValue == 0)
					{
						if (doubleByteToUnicode[firstByteValue] == null)
						{
							doubleByteToUnicode[firstByteValue] = new int[256];
							for (int i = 0 ; i < 256 ; i++)
								doubleByteToUnicode[firstByteValue][i] = replacementChar;
						}
						doubleByteToUnicode[firstByteValue][secondByteValue] = unicodeValue;
					}
				}

				line = reader.readLine();
				while (line != null && line.length() == 0)
					line = reader.readLine();
			}
		}
		catch (IOException e)
		{
			throw new DataException(1008, this.charsetName);
		}
	}


	// Cache entry
	private class CachedTables
	{
		int unicodeToBytes[];
		int bytesToUnicode[];
		int doubleByteToUnicode[][];
	}


	/**
	 * Stores references, not copies, so every converter for this codeset reads the same arrays and
	 * they must not be changed after loadTable.
	 */
	private void cacheTables(Object cacheKey)
	{
		CachedTables cachedTables = new CachedTables();
		cachedTables.unicodeToBytes = unicodeToBytes;
		cachedTables.bytesToUnicode = bytesToUnicode;
		cachedTables.doubleByteToUnicode = doubleByteToUnicode;
		synchronized (IcuTableConverter.class)
		{
			tableCache.put(cacheKey, cachedTables);
		}
	}

	private void restoreTables(CachedTables c)
	{
		unicodeToBytes = c.unicodeToBytes;
		bytesToUnicode = c.bytesToUnicode;
		doubleByteToUnicode = c.doubleByteToUnicode;
	}


	//***************************************************************************************	
	// Methods to return properties
	//***************************************************************************************	

	@Override
	public boolean isSingleByte()
	{
		return false;
	}

	@Override
	public int getMaxBytesPerChar()
	{
		// encode and encodeWithLength multiply by this value to size their output, e.g. 10 chars
		// reserve 20 bytes.
		return 2;
	}

	@Override
	public int getMaxCharsPerByte()
	{
		return 1;
	}


	//***************************************************************************************	
	// Character coder methods
	//***************************************************************************************	

	// Encode a range of characters into bytes through the table
	private int encodeCharRange(char srcArray[], int srcOffset, int srcLength, byte dstArray[], int dstOffset) throws DataException
	{
		int index = 0;

		for (int i = 0 ; i < srcLength ; i++)
		{
			char thisChar = srcArray[srcOffset+i];
			int unicodeValue = unicodeToBytes[thisChar];

			// A two-byte code always has a lead byte above zero, so a value above 0xff
			// distinguishes it from a single byte.
			if (unicodeValue > 0xff)
			{
				dstArray[dstOffset+index++] = (byte)((unicodeValue >> 8) & 0xff); 
				dstArray[dstOffset+index++] = (byte)(unicodeValue & 0xff); 
			}
			else
				dstArray[dstOffset+index++] = (byte)unicodeValue; 
		}
		return index;
	}


	@Override
	public int encodeStringInto(String str, byte dstArray[], int dstOffset) throws DataException
	{
		int srcLength = str.length();

		// The copy below goes into charBuffer, which must hold srcLength chars; dstArray must have
		// room for up to two bytes per char.
		ensureCharCapacity(srcLength);

		str.getChars(0, srcLength, charBuffer, 0);

		int index = 0;
		for (int i = 0 ; i < srcLength ; i++)
		{
			char thisChar = charBuffer[i];
			int unicodeValue = unicodeToBytes[thisChar];

			if (unicodeValue > 0xff)
			{
				dstArray[dstOffset+index++] = (byte)((unicodeValue >> 8) & 0xff); 
				dstArray[dstOffset+index++] = (byte)(unicodeValue & 0xff); 
			}
			else
				dstArray[dstOffset+index++] = (byte)unicodeValue; 
		}
		return index;
	}


	@Override
	public byte[] encodeString(String str) throws DataException
	{
		// encodeWithLength may return the reused byteBuffer, so the result is copied to an
		// exact-length array before it is handed out.
		if (consumedCount == null)
			consumedCount = new int[1];
		byte bytes[] = encodeWithLength(str, consumedCount);
		int bytesLength = consumedCount[0];

		byte dstArray[] = new byte[bytesLength];
		System.arraycopy(bytes, 0, dstArray, 0, bytesLength);
		return dstArray;
	}

	@Override
	public int encodeInto(char srcArray[], int srcOffset, int srcLength, byte dstArray[], int dstOffset) throws DataException
	{
		return encodeCharRange(srcArray, srcOffset, srcLength, dstArray, dstOffset);
	}


	@Override
	public byte[] encode(char array[], int offset, int length) throws DataException
	{
		int maxLength = length * getMaxBytesPerChar();
		byte buffer[] = (byteBuffer.length >= maxLength) ? byteBuffer : new byte[maxLength];

		int charLength = encodeCharRange(array, offset, length, buffer, 0);
		byte dstArray[] = new byte[charLength];
		System.arraycopy(buffer, 0, dstArray, 0, charLength);
		return dstArray;
	}


	@Override
	public byte[] encodeWithLength(String str, int consumedCount[]) throws DataException
	{
		int srcLength = str.length();
		int dstLength = srcLength * getMaxBytesPerChar();

		// Reuses the inherited buffers when large enough, so the returned array may be shared and
		// longer than the count written to consumedCount[0].
		byte dstArray[] = (byteBuffer.length >= dstLength) ? byteBuffer : new byte[dstLength];
		char srcArray[] = (charBuffer.length >= srcLength) ? charBuffer : new char[srcLength];
		str.getChars(0, srcLength, srcArray, 0);

		int charLength = encodeCharRange(srcArray, 0, srcLength, dstArray, 0);
		consumedCount[0] = charLength;
		return dstArray;
	}


	@Override
	public void transferBytes(InputStream srcStream, int byteCount, OutputStream dstStream) throws DataException
	{
		// Each input byte is passed through unicodeToBytes as if it were a char code below 256,
		// and one or two output bytes are written per input byte, so convertBuffer is sized at
		// 512.
		if (byteBuffer.length < BUFFER_SIZE)
			byteBuffer = new byte[BUFFER_SIZE];
		if (convertBuffer == null || convertBuffer.length < BUFFER_SIZE)
			convertBuffer = new byte[BUFFER_SIZE * getMaxBytesPerChar()];
		try
		{
			while (byteCount > 0)
			{
				int toRead = Math.min(byteCount, BUFFER_SIZE);
				int readCount = srcStream.read(byteBuffer, 0, toRead);
				// A stream that ends before byteCount bytes arrive ends in DataException 1002; I/O
				// errors are rethrown with their message.
				if (readCount == -1)
					throw new DataException(1002);

				int dstIndex = 0;
				for (int i = 0 ; i < readCount ; i++)
				{
					int thisByte = byteBuffer[i] & 0xff;
					int unicodeValue = unicodeToBytes[thisByte];

					if (unicodeValue > 0xff)
					{
						convertBuffer[dstIndex++] = (byte)((unicodeValue >> 8) & 0xff); 
						convertBuffer[dstIndex++] = (byte)(unicodeValue & 0xff); 
					}
					else
						convertBuffer[dstIndex++] = (byte)unicodeValue; 
				}
				dstStream.write(convertBuffer, 0, dstIndex);
				byteCount -= readCount;
			}
			dstStream.flush();
		}
		catch (IOException e)
		{
			throw DataException.fromMessage(e.getMessage());
		}
	}


	@Override
	public void encodeChars(Reader srcReader, int length, OutputStream dstStream) throws DataException
	{
		if (byteBuffer.length < BUFFER_SIZE)
			byteBuffer = new byte[BUFFER_SIZE];
		if (charBuffer.length < BUFFER_SIZE)
			charBuffer = new char[BUFFER_SIZE];
		try
		{
			while (length > 0)
			{
				int toRead = Math.min(length, BUFFER_SIZE);
				int readCount = srcReader.read(charBuffer, 0, toRead);
				if (readCount == -1)
					throw new DataException(1002);

				// Each pass reads at most 256 chars and writes their encoding at once, so a pass
				// that ends early still emits its whole encoded output.
				int byteCount = encodeCharRange(charBuffer, 0, readCount, byteBuffer, 0);
				dstStream.write(byteBuffer, 0, byteCount);
				length -= readCount;
			}
		}
		catch (IOException e)
		{
			throw DataException.fromMessage(e.getMessage());
		}
	}



	//***************************************************************************************	
	// Conversion methods
	//***************************************************************************************	

	private int decodeBytes(byte srcArray[], int srcOffset, int srcLength, char dstArray[], int dstOffset) throws DataException
	{
		int dstIndex = 0;
		int i = 0;
		while (i < srcLength)
		{
			int thisByte = srcArray[i+srcOffset] & 0xff;
			i++;
			// A null row means a single-byte char; otherwise the next byte indexes the lead's row,
			// and unmapped pairs yield the replacement char from the row fill.
			if (doubleByteToUnicode[thisByte] != null)
			{
				// A lead byte as the final byte either throws, when throwOnInvalidData is set, or
				// emits one replacement char.
				if (i >= srcLength)
				{
					if (throwOnInvalidData)
						throw DataException.fromMessage("invalid encoded data");
					else
					{
						dstArray[dstOffset+dstIndex++] = replacementChar;
						continue;
					}
				}
				int nextByte = srcArray[i+srcOffset] & 0xff;

				dstArray[dstOffset+dstIndex++] = (char)doubleByteToUnicode[thisByte][nextByte];
				i++;
			}
			else
			{
				// Skips the byte after a single-byte char without examining it, so [0x41, x]
				// decodes to bytesToUnicode[0x41] alone.
				if (isSpecialVariant)
				{
					i++;
				}
				dstArray[dstOffset+dstIndex++] = (char)bytesToUnicode[thisByte];
			}
		}
		return dstIndex;
	}

	@Override
	public String decode(byte srcArray[], int srcOffset, int srcLength) throws DataException
	{
		int maxCharLength = srcLength * 1;

		// At most one char per byte, so srcLength chars always suffice.
		char dstArray[] = (charBuffer.length >= maxCharLength) ? charBuffer : new char[maxCharLength];

		int charLength = decodeBytes(srcArray, srcOffset, srcLength, dstArray, 0);
		return new String(dstArray, 0, charLength);
	}


	@Override
	public int decodeInto(byte srcArray[], int srcOffset, int srcLength, char dstArray[], int dstOffset) throws DataException
	{
		return decodeBytes(srcArray, srcOffset, srcLength, dstArray, dstOffset);
	}

	@Override
	public String decodePadded(byte array[], int offset, int length, int charLength) throws DataException
	{
		// Decoded chars are followed by spaces up to charLength, or cut at charLength; e.g. three
		// bytes decoding to "ab" with charLength 5 give "ab   ".
		char charBuf[] = length > charBuffer.length ? new char[length] : charBuffer;
		int writeCount = 0;

		writeCount = decodeBytes(array, offset, length, charBuf, 0);

		if (charBuf.length < charLength)
		{
		  char charsNew[] = new char[charLength];
		  System.arraycopy(charBuf, 0, charsNew, 0, writeCount);
		  charBuf = charsNew;
		}

		for (int i = writeCount ; i < charLength ; i++)
			charBuf[i] = ' ';
		return new String(charBuf, 0, charLength);
	}



	@Override
	public synchronized Reader getDecodingReader(InputStream is) throws DataException
	{
                // Synchronized so a concurrent call cannot replace input between this store and
                // the new reader copying it.
                input = is;
		return new Reader()
		{
                        private InputStream in = IcuTableConverter.this.input;
			private int length;
			private byte cache[];

			@Override
			public int read() throws IOException
			{
				int b1 = in.read();
				if (b1 == -1)
					return -1;

				int thisByte = b1 & 0xff;

				// One call consumes two bytes for a lead byte, and two for any single byte in the
				// special variant.
				if (doubleByteToUnicode[thisByte] != null)
				{
					int b2 = in.read();

					int nextByte = b2 & 0xff;
					return (doubleByteToUnicode[thisByte][nextByte]);
				}
				else
				{
					if (isSpecialVariant)
						in.read();
					return (bytesToUnicode[thisByte]);
				}
			}


			@Override
			public int read(char cbuf[], int off, int len) throws IOException
			{
				// Up to len bytes, plus one more to complete a code split at the end, are read and
				// decoded; this can yield fewer chars than bytes read. Invalid data is reported as
				// an IOException.
				if (cache == null || cache.length < len + 1)
					cache = new byte[len + 1]; 

				int readCount = in.read(cache, 0, len);
				if (readCount <= 0)
					return readCount;

				// Walks the buffer in code units so a lead byte left as the last byte is detected;
				// e.g. [lead, trail, lead] stops at pos 2, one more byte is read and readCount
				// becomes 4, which the len+1 cache size allows.
				int pos = 0;
				while (pos < readCount - 1)
					pos += (doubleByteToUnicode[cache[pos] & 0xff] != null || isSpecialVariant) ? 2 : 1;
				if (pos == readCount - 1 && (doubleByteToUnicode[cache[pos] & 0xff] != null || isSpecialVariant))
				{
					int extra = in.read();
					if (extra != -1)
						cache[readCount++] = (byte)extra;
				}

				try
				{
					return decodeBytes(cache, 0, readCount, cbuf, off);
				}
				catch (DataException e)
				{
					throw new IOException(e.getMessage());
				}
			}

                        @Override
			public void close() throws IOException
			{
				in.close();
			}
		};
	}

	// Returns a stream that yields each decoded character as two big-endian bytes,
	// reading the source one byte at a time.
	@Override
	public synchronized InputStream getDoublingInputStream(InputStream is, int length) throws DataException
	{
                input = is;
		return new InputStream() 
		{
                        private InputStream in = IcuTableConverter.this.input;

			// Fills length bytes with big-endian chars; it returns -1 only when the source ends
			// before any byte is written, otherwise the count written so far.
			private int decodeChars(byte dst[], int offset, int length) throws IOException
			{
				int writeLength = 0;

				while (writeLength < length)
				{
					int b1 = in.read();
					if (b1 == -1)
					{
						if (writeLength == 0)
							return -1;
						else
							return writeLength;
					}
					char dstChar;

					// The raw read result is 0 to 255 here, so it indexes the tables without
					// masking.
					if (doubleByteToUnicode[b1] != null)
					{
						int b2 = in.read();
						if (b2 == -1)
						{
							if (throwOnInvalidData)
								throw new IOException();
							dstChar = replacementChar;
						}
						else
							dstChar = (char)doubleByteToUnicode[b1][b2];
					}	
					else
					{
						dstChar = (char)bytesToUnicode[b1]; 
						if (isSpecialVariant)
						{
							in.read();
						}
					}

					writeLength += 2;

					dst[offset++] = (byte)(dstChar >> 8);
					dst[offset++] = (byte)(dstChar);
				}

				return writeLength;
			}



			@Override
			public int read() throws IOException
			{
				throw new IOException("Single byte reads are not supported by this InputStream derivative");
			}


			@Override
			public int read(byte dst[], int dstOffset, int dstLength) throws IOException
			{
				// Keeps the request even so no char is split across calls; e.g. 7 becomes 6, and 1
				// becomes 0 and returns 0 without reading.
				dstLength = dstLength & ~1;
				if (dstLength == 0)
					return 0;

				return decodeChars(dst, dstOffset, dstLength);
			}

                        @Override
			public void close() throws IOException
			{
				in.close();
			}
		};
	}

        @Override
        protected Decoder createDecoder()
                        throws DataException
        {
                // Hands the shared decode tables and the variant settings to a separate decoder
                // object.
                return new TableByteToCharCoder(bytesToUnicode, doubleByteToUnicode, replacementChar, isSpecialVariant);
        }


        @Override
        protected Encoder createEncoder()
                        throws DataException
        {
                // The encoder receives only the char-to-byte table, shared by reference like the
                // others.
                return new TableCharToByteCoder(unicodeToBytes);
        }
}
