package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 *  This class extends CharsetConverter providing Utf8 conversion 
 *  routines in addition to generic conversion routines.
 * <p>
 */
public class Utf8Codec extends CharsetConverter {

	private static String footprint = "$Revision$";

	/**
	 *  The name of the encoding handled by this converter.
	 */
	private String encoding;


	/**
	 * <code>encodeString()</code> uses this field to return the length
	 * of the converted byte array.
	 */
	private int [] outLength;


	/**
	 *  Lead byte of a four byte sequence held back on a previous read()
	 *  because it did not fit into the caller's buffer.
	 */
	private int pendingByte = 0;

	private InputStream _in;

	/**
	 * Constructs a Utf8Codec object.
	 */
	public Utf8Codec()
	{
		super();
		this.encoding = "UTF8";
		resetBuffers();
	}

	/**
	 * UTF-8 is not a single byte encoding.
	 */
	@Override
	public boolean isSingleByte()
	{
		return false;
	}

	/**
	 * A character takes at most four bytes in UTF-8.
	 */
	@Override
	public int getMaxBytesPerChar()
	{
		return 4;
	}

	/**
	 * Each byte decodes to at most one character.
	 */
	@Override
	public int getMaxCharsPerByte()
	{
		return 1;
	}

	/**
	 * Encode the given string into a byte array according to the 
	 * character set supported by this CharsetConverter.
	 * <p>
	 * @param source the string to encode
	 * @return a byte array containing the bytes
	 */
	@Override
	public byte[] encodeString(String source)
	throws BufferException
	{
		// allocate buffer properly sized to hold the output
		if (outLength == null)
		{
			outLength = new int[1];
		}
		// The returned array is the shared internal buffer and may be longer than the output; only
		// the first outLength[0] bytes are valid.
		byte[] big = encodeWithLength(source, outLength);
		byte[] rv;
		rv = new byte[outLength[0]];
		System.arraycopy(big, 0, rv, 0, outLength[0]);
		return rv;
	}

	/**
	 * Encode the given string into a byte array according to the 
	 * character set supported by this CharsetConverter.
	 * <p>
	 * @param in the characters to encode
	 * @param offset the offset to start at
	 * @param length the number of characters to encode
	 * @return an array of bytes that were encoded.
	 */
	@Override
	public byte[] encode(char[] in, int offset, int length) 
	throws BufferException 
	{
		int outOffset = 0;

		// Sizes byteBuffer from the char count, so the inherited ensureCapacity must reserve room
		// for the multi-byte expansion of length chars.
		ensureCapacity(length);

		for (int i=0; i<length; i++)
		{
			char c = in[offset+i];
			if ((c >= 0x0000) && (c <= 0x007F))
			{
				byteBuffer[outOffset++] = (byte)c;
			} 
			else if (c > 0x07FF) 
			{
				// Masking with 0xF800 catches both high and low surrogates; a lone low surrogate
				// is combined with whatever char follows it.
				if ((c & 0xF800) == 0xD800) 
				{
					// Folds a surrogate pair into a code point: (hi << 10) + lo - 0x35FDC00 equals
					// ((hi - 0xD800) << 10) + (lo - 0xDC00) + 0x10000. For example, 0xD83D and
					// 0xDE00 give 0x1F600.
					int iTST = (c << 10);
					// Reads the char after a high surrogate, so a high surrogate must not be the
					// last of the length chars; the loop bound does not check this.
					int iTST2 = in[offset+i+1];
					iTST = iTST + iTST2 - 0x35fdc00;
					// we need to handle surrogates--we will encode the 
					// 21 bit value as a 4 byte entity
					byteBuffer[outOffset++] = (byte)(0xF0 | (iTST>>>18));
					byteBuffer[outOffset++] = (byte)(0x80 | ((iTST>>>12) & 0x3F));
					byteBuffer[outOffset++] = (byte)(0x80 | ((iTST>>>6) & 0x3F));
					byteBuffer[outOffset++] = (byte)(0x80 | (iTST & 0x3F));
					// surrogate pairs account for two chars
					i++;
				} 
				else 
				{
					// This is the three byte form for 0x0800 to 0xFFFF. For example, 0x20AC
					// becomes E2 82 AC.
					byteBuffer[outOffset++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
					byteBuffer[outOffset++] = (byte)(0x80 | ((c >> 6) & 0x3F));
					byteBuffer[outOffset++] = (byte)(0x80 | ((c >> 0) & 0x3F));
				}

			} 
			else 
			{
				// This is the two byte form for 0x0080 to 0x07FF. For example, 0x00E9 becomes C3
				// A9.
				byteBuffer[outOffset++] = (byte)(0xC0 | ((c >> 6) & 0x1F));
				byteBuffer[outOffset++] = (byte)(0x80 | ((c >> 0) & 0x3F));
			}
		}

		// Returns a copy, so later calls that reuse byteBuffer do not change the result.
		return ByteArrays.copyOf(byteBuffer, outOffset);
	}

	/**
	 * Encode the given string into the supplied buffer according to the 
	 * character set supported by this CharsetConverter.
	 * <p>
	 * @param in the characters to encode
	 * @param cOffset the offset to start at
	 * @param length the number of characters to encode
	 * @param out where the result goes
	 * @param outOffset offset where output begins
	 * @return the number of bytes requires to encode the characters
	 */
	@Override
	public int encodeInto(char[] in, int cOffset, int length, byte[] out, int outOffset) 
	throws BufferException 
	{
		// The caller must size out for up to three bytes per char; no bound is checked here.
		int start = outOffset;
		for (int i=0; i<length; i++)
		{
			char c = in[cOffset+i];
			if ((c >= 0x0000) && (c <= 0x007F))
			{
				out[outOffset++] = (byte)c;
			} 
			else if (c > 0x07FF) 
			{
				if ((c & 0xF800) == 0xD800) 
				{
					int iTST = (c<<10);
					int iTST2 = in[cOffset+i+1];
					iTST = iTST + iTST2 - 0x35fdc00;
					// we need to handle surrogates--we will encode the 
					// 21 bit value as a 4 byte entity
					out[outOffset++] = (byte)(0xF0 | (iTST>>>18));
					out[outOffset++] = (byte)(0x80 | ((iTST>>>12) & 0x3F));
					out[outOffset++] = (byte)(0x80 | ((iTST>>>6) & 0x3F));
					out[outOffset++] = (byte)(0x80 | (iTST & 0x3F));
					// surrogate pairs account for two chars
					i++;
				} 
				else 
				{
					out[outOffset++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
					out[outOffset++] = (byte)(0x80 | ((c >> 6) & 0x3F));
					out[outOffset++] = (byte)(0x80 | ((c >> 0) & 0x3F));
				}
			} 
			else 
			{
				out[outOffset++] = (byte)(0xC0 | ((c >> 6) & 0x1F));
				out[outOffset++] = (byte)(0x80 | ((c >> 0) & 0x3F));
			}
		}
		return outOffset - start;
	}


	/** 
	 * Encode the characters contained in a String object into an array of bytes.
	 *
	 * @param s The String containing the characters to encode
	 * @param out The array into which the bytes should be placed
	 * @param outOffset Where the bytes go (the array offset).
	 * @return the number of bytes written to the array
	 * */
	@Override
	public int encodeStringInto(String s, byte[] out, int outOffset) 
	throws BufferException 
	{
		int len = s.length();
		// The caller must ensure out can hold the encoded bytes; only the char side is grown here.
		ensureCharCapacity(len);
		s.getChars(0, len, charBuffer, 0);
		int start = outOffset;
        for (int i=0; i<len; i++)
        {
			char c = charBuffer[i];
			if ((c >= 0x0000) && (c <= 0x007F))
			{
				out[outOffset++] = (byte)c;
			} 
			else if (c > 0x07FF) 
			{
				if ((c & 0xF800) == 0xD800) 
				{
					int iTST = (c<<10);
					// Pre-increment consumes the low surrogate here, so unlike encode() there is
					// no separate i++.
					int iTST2 = charBuffer[++i];
					iTST = iTST + iTST2 - 0x35fdc00;
					// we need to handle surrogates--we will encode the 
					// 21 bit value as a 4 byte entity
					out[outOffset++] = (byte)(0xF0 | (iTST>>>18));
					out[outOffset++] = (byte)(0x80 | ((iTST>>>12) & 0x3F));
					out[outOffset++] = (byte)(0x80 | ((iTST>>>6) & 0x3F));
					out[outOffset++] = (byte)(0x80 | (iTST & 0x3F));
					// surrogate pairs account for two chars
				} 
				else 
				{
					out[outOffset++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
					out[outOffset++] = (byte)(0x80 | ((c >> 6) & 0x3F));
					out[outOffset++] = (byte)(0x80 | ((c >> 0) & 0x3F));
				}
			} 
			else 
			{
				out[outOffset++] = (byte)(0xC0 | ((c >> 6) & 0x1F));
				out[outOffset++] = (byte)(0x80 | ((c >> 0) & 0x3F));
			}
		}
		return outOffset - start;
	}


	/**
	 * Encodes a string of characters into an array of bytes.
	 * <p>
	 * Some characters take more than one byte in UTF-8, so the output
	 * may be longer than the input.
	 * <p>
	 * This method encodes the string into the internal output buffer
	 * and returns a reference to it--AND it sets the size in the
	 * outLength[] array parameter.
	 *
	 * @param s The String to encode.
	 * @param outLength The number of bytes produced by the encoding.
	 * @return The encoded bytes, possibly in the internal buffer
	 *
	 */
	@Override
	public byte[] encodeWithLength(String s, int[] outLength) 
	throws BufferException 
	{
		int strLen = s.length();
		// Later calls overwrite the shared buffer this returns, so callers must use or copy the
		// bytes before encoding again.
		ensureCapacity(strLen);
		s.getChars(0, strLen, charBuffer, 0);
		int outputIndex = 0;
        for (int i=0; i<strLen; i++)
        {
			char c = charBuffer[i];
			if ((c >= 0x0000) && (c <= 0x007F))
			{
				byteBuffer[outputIndex++] = (byte)c;
			}
			else if (c > 0x07FF) 
			{
				if ((c & 0xF800) == 0xD800) 
				{
					int iTST = (c<<10);
					int iTST2 = charBuffer[++i];
					iTST = iTST + iTST2 - 0x35fdc00;
					// we need to handle surrogates--we will encode the 
					// 21 bit value as a 4 byte entity
					byteBuffer[outputIndex++] = (byte)(0xF0 | (iTST>>>18));
					byteBuffer[outputIndex++] = (byte)(0x80 | ((iTST>>>12) & 0x3F));
					byteBuffer[outputIndex++] = (byte)(0x80 | ((iTST>>>6) & 0x3F));
					byteBuffer[outputIndex++] = (byte)(0x80 | (iTST & 0x3F));
					// surrogate pairs account for two chars
				} 
				else 
				{
					byteBuffer[outputIndex++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
					byteBuffer[outputIndex++] = (byte)(0x80 | ((c >> 6) & 0x3F));
					byteBuffer[outputIndex++] = (byte)(0x80 | ((c >> 0) & 0x3F));
				}

			} 
			else 
			{
				byteBuffer[outputIndex++] = (byte)(0xC0 | ((c >> 6) & 0x1F));
				byteBuffer[outputIndex++] = (byte)(0x80 | ((c >> 0) & 0x3F));
			}
		}
		// Reports the valid byte count, since the returned buffer is usually larger than the
		// output.
		outLength[0] = outputIndex;
		return byteBuffer;
	}


	/**
	 * Transfer bytes from an InputStream to an OutputStream.
	 * Each byte is widened to a character, which is then written
	 * through a writer using this converter's encoding.
	 * <p>
	 * @param inStr The InputStream to read from.
	 * @param bytesToTransfer The number of byte to transfer.
	 * @param outStr The OutputStream to write to.
	 */
	@Override
	public void transferBytes(InputStream inStr, int bytesToTransfer, OutputStream outStr)
	throws BufferException
	{
		ensureCapacity(chunkSize);
		int toRead;
		try 
		{
			OutputStreamWriter writer = 
				new OutputStreamWriter(outStr, encoding);
			while(bytesToTransfer > 0) 
			{
				toRead = Math.min(bytesToTransfer, chunkSize);
				int bytesRead = inStr.read(byteBuffer, 0, toRead);
				if (bytesRead != -1) 
				{
					// widen each byte to a 16 bit char; the writer then
					// encodes it, possibly as several bytes.
					for (int i=0; i<bytesRead; i++)
					{
						// Each byte becomes the char of the same value 0-255 (a Latin-1 reading).
						// Bytes 0x80 and above come out as two UTF-8 bytes, so the output can be
						// longer than the input.
						charBuffer[i] = (char)(byteBuffer[i] & 0xFF);
					}
					writer.write(charBuffer, 0, bytesRead);
					bytesToTransfer -= bytesRead;
				} 
				else 
				{
					// -1
					throw new BufferException(1002);
				}
			}
			// The writer may still hold buffered bytes. Flushing pushes them out without closing
			// the caller's stream.
			writer.flush();
		} 
		catch (IOException ioe) 
		{
			throw BufferException.withMessage(ioe.getMessage());
		}
	}


	/**
	 * <code>encodeChars</code> is used to write the named number of 
	 * characters from the Reader provided to us to the OutputStream 
	 * provided, encoded with this converter's encoding.
	 *
	 * @param charsRead Reader supplying the characters
	 * @param charsToTransfer number of characters to transfer
	 * @param outStr OutputStream to which the bytes must be written
	 */
	@Override
	public void encodeChars(Reader charsRead, int charsToTransfer, 
		OutputStream outStr) throws BufferException 
	{
		ensureCapacity(chunkSize);

		try {
			OutputStreamWriter writer = 
				new OutputStreamWriter(outStr, encoding);

			while (charsToTransfer > 0) 
			{
				int toRead = Math.min(charsToTransfer, chunkSize);
				int charsRd = charsRead.read(charBuffer, 0, toRead);
				if (charsRd != -1)
				{
					writer.write(charBuffer, 0, charsRd);
					charsToTransfer -= charsRd;
				} 
				else 
				{
					// -1
					throw new BufferException(1002);
				}
			}

			writer.flush();
		}
		catch (IOException ioe) {
			throw BufferException.withMessage(ioe.getMessage());
		}
	}


	/**
	 * Writes the given number of characters from the Reader to the
	 * OutputStream, for counts that may exceed an int.
	 */
	public void writeFromReaderLong(
		Reader charsRead,
		long charsToTransfer,
		OutputStream outStr)
		throws BufferException 
	{
		ensureCapacity(chunkSize);

		try 
		{
			OutputStreamWriter writer = 
				new OutputStreamWriter(outStr, encoding);

			// chunk size as a long for the comparison below
			long prbChunk = chunkSize;
			while (charsToTransfer > 0) 
			{
				// Comparing as longs avoids truncating a count above Integer.MAX_VALUE before the
				// min is taken.
				int toRead = (charsToTransfer < prbChunk) 
				? (int)charsToTransfer 
					: chunkSize;
				int charsRd = charsRead.read(charBuffer, 0, toRead);
				if (charsRd != -1) 
				{
					writer.write(charBuffer, 0, charsRd);
					charsToTransfer -= charsRd;
				} 
				else 
				{
					// -1
					throw new BufferException(1002);
				}
			}

			writer.flush();
		}
		catch (IOException ioe) 
		{
			throw BufferException.withMessage(ioe.getMessage());
		}
	}





	/**
	 * This converts UTF8 data into 16 bit chars.
	 * <p>
	 * Invalid data is replaced with U+FFFD, or rejected when
	 * throwOnInvalidData is set.
	 * <p>
	 */
	private int decodeUtf8Into(byte[] inChar, int index, int inlen, char[] outBuf, int outOffset) 
	throws BufferException 
	{
		int inptr = 0;
		int outptr = 0;
		while (inptr < inlen) 
		{
			// not all chars are same length; figure out how long
			if (outptr >= (outBuf.length - outOffset))
			{
				break;
			}
			int nextValue = inChar[inptr + index] & 0xff;
			switch(nextValue >> 4) 
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				inptr++;
				outBuf[outOffset + outptr++] = (char) nextValue;
				break;
			case 12:
			case 13:
				// Advances by the full sequence length before checking. If fewer bytes remain, one
				// U+FFFD is written and the loop ends, because inptr now exceeds inlen.
				inptr += 2;
				if (inptr>inlen)
				{
					if (!CharsetConverter.throwOnInvalidData)
					{
						nextValue = '\uFFFD';
						outBuf[outOffset + outptr++] = (char)nextValue;
						break;
					}
					throw BufferException.withMessage("invalid UTF8 data");
				}
				int byte2 = inChar[index + inptr - 1];
				if ((byte2 & 0xC0) != 0x80) 
				{
					if (CharsetConverter.throwOnInvalidData)
					{
						throw BufferException.withMessage("invalid UTF8 data");
					}
					nextValue = '\uFFFD';
				}
				else
				{
					nextValue = ((nextValue & 0x1F) << 6) | (byte2 & 0x3F);
				}
				outBuf[outOffset + outptr++] = (char)nextValue;
				break;

			case 14:
				// 3 byte
				inptr += 3;
				if (inptr>inlen)
				{
					if (!CharsetConverter.throwOnInvalidData)
					{
						nextValue = '\uFFFD';
						outBuf[outOffset + outptr++] = (char)nextValue;
						break;
					}
					throw BufferException.withMessage("invalid UTF8 data");
				}
				byte2 = inChar[index + inptr - 2];
				int byte3 = inChar[index + inptr - 1];
				if (((byte2 & 0xC0) != 0x80) || ((byte3 & 0xC0) != 0x80)) 
				{
					if (CharsetConverter.throwOnInvalidData)
					{
						throw BufferException.withMessage("invalid UTF8 data");
					}
					nextValue = 0xFFFD;
				}
				else
				{
					nextValue = ((nextValue & 0x0F) << 12) | ((byte2 & 0x3F) << 6) | (byte3 & 0x3F);
				}
				outBuf[outOffset + outptr++] = (char) nextValue;
				break;
			case 15:
			{
				// 4 byte sequence carrying up to 21 bits of data
				inptr += 4;
				if (inptr > inlen)
				{
					if (!CharsetConverter.throwOnInvalidData)
					{
						nextValue = '\uFFFD';
						outBuf[outOffset + outptr++] = (char)nextValue;
						break;
					}
					throw BufferException.withMessage("invalid UTF8 data");
				}

				// Compares the space left after the chars already written, so both surrogates
				// must fit.
				if ((outBuf.length - outOffset - outptr) < 2)
				{
					// UTF8 needs 2 UTF16 chars to fit.  Punt.
					return outptr;
				}
				byte2 = inChar[index + inptr - 3];
				byte3 = inChar[index + inptr - 2];
				int byte4 = inChar[index + inptr - 1];
				// Lead bytes 0xF8-0xFF have bit 0x08 set and cannot start a four byte sequence.
				if (((nextValue & 0x08) != 0) 
						|| ((byte2 & 0xC0) != 0x80)
						|| ((byte3 & 0xC0) != 0x80)                             
						|| ((byte4 & 0xC0) != 0x80))
				{
					if (CharsetConverter.throwOnInvalidData)
					{
						throw BufferException.withMessage("invalid UTF8 data");
					}
					// return explicit replacement character
					nextValue = 0xFFFD;
					outBuf[outOffset + outptr++] = (char)nextValue;
				}
				else
				{
				nextValue = ((nextValue & 0x07) << 18) 
						| ((byte2 & 0x3F) << 12)
						| ((byte3 & 0x3F) << 6) 
						| (byte4 & 0x3F);
				
				// the code point does not fit in one char, so it is
				// split into a high and a low surrogate.
				int hi16 = (nextValue >> 10) + 0xd7c0;
				int lo16 = (nextValue & 0x3ff) | 0xdc00;

				outBuf[outOffset + outptr++] = (char)hi16;
				outBuf[outOffset + outptr++] = (char)lo16;
				}
				break;
			}

			// Covers nibbles 8-11, the continuation bytes, which cannot start a sequence. Each one
			// becomes one U+FFFD.
			default:
				// stray continuation byte
				if (CharsetConverter.throwOnInvalidData)
				{
					throw BufferException.withMessage("invalid UTF8 data");
				}
				// replace it with the replacement character
				nextValue = '\uFFFD';
				outBuf[outOffset + outptr++] = (char)nextValue;
				inptr++;
			}
		}
		return outptr;
	}

	/**
	 * Decode an array of bytes into a String of characters.
	 * <p>
	 * Characters outside the 16 bit range take two chars
	 * (a surrogate pair) in the result.
	 *
	 * @param in The array of bytes to be decoded.
	 * @param offset Where to begin in the array.
	 * @param inlen How many bytes to process.
	 * @return a String containing the characters decoded
	 * */
	@Override
	public String decode(byte[] in, int offset, int inlen)
	throws BufferException {
		if (inlen == 0)
		{
			return EMPTY_STRING;
		}

		// ensure that char array is big enough
		ensureCapacity(inlen);
		int outlen = decodeUtf8Into(in, offset, inlen, charBuffer, 0);
		return new String(charBuffer, 0, outlen);
	}


	/** 
	 * Decode an array of bytes into the supplied char array.
	 *
	 * @return the number of chars written
	 */
	@Override
	public int decodeInto(byte[] in, int offset, int inlen, char[] out, int outOffset) 
	throws BufferException {
		if (inlen == 0)
		{
			return 0;
		}
		return decodeUtf8Into(in, offset, inlen, out, outOffset);
	}


	/**
	 * Decode an array of bytes into a String of characters.
	 *
	 * @param in The array of bytes to be decoded.
	 * @param offset Where to begin in the array.
	 * @param inlen How many bytes to process.
	 * @param padSize The length of the result; shorter results are padded with spaces
	 * @return a String containing the characters decoded
	 * */
	@Override
	public String decodePadded(byte[] in, int offset, int inlen, int padSize)
	throws BufferException 
	{
		// Sized for the larger of the decoded length and padSize. The result always has exactly
		// padSize chars, so longer output is cut off.
		ensureCapacity(Math.max(inlen, padSize));
		int outlen = decodeUtf8Into(in, offset, inlen, charBuffer, 0);
		while (outlen < padSize)
		{
			charBuffer[outlen++] = ' ';
		}
		return new String(charBuffer, 0, padSize);
	}


	/**
	 * Returns a Reader that decodes the given InputStream with
	 * this converter's encoding.
	 */
	@Override
	public Reader getDecodingReader(InputStream myIn)
	throws BufferException 
	{
		try {
			return new InputStreamReader(myIn, encoding);
		}
		catch (UnsupportedEncodingException e) {
			throw new BufferException(1007, encoding);
		}
	}


	/**
	 * Returns an InputStream that decodes UTF8 data from the given stream
	 * and delivers each resulting char as two bytes, high byte first.
	 * A four byte sequence that does not fit into the caller's buffer
	 * is kept for the next read.
	 */
	@Override
	public synchronized InputStream getDoublingInputStream(final InputStream inStream, int size)
		throws BufferException {
			// convert bytes into characters, but return twice as much data!!

			_in = inStream;

			return new InputStream() {

				// Each stream keeps its own source and held-back byte, which shadow the outer
				// fields, so a later call to getDoublingInputStream does not redirect streams
				// handed out earlier.
				private final InputStream _in = inStream;

				private int pendingByte = 0;

				// This captured field is not used; reads and close go through _in above.
				private InputStream in = _in;

				private int readChars(byte[] b, int index, int length) 
						throws java.io.IOException {
					// length is even and at least 2; it counts bytes,
					// two per char delivered.
					int actual = 0;
					int inPos = index;
					int c = 0;

					// if we have a pendingByte from last time, process it now.
					if (pendingByte != 0)
					{
						c = pendingByte;
						pendingByte = 0;
					}
					else
					{
						// read the first char we will convert
						c = _in.read();
						if (c == -1) return -1;
					}
					do {
						switch (c >> 4)
						{
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
							break;
						case 12:
						case 13:
							int cSeed = c;
							c = _in.read();
							if (c == -1) {
								if (CharsetConverter.throwOnInvalidData)
								{
									throw new java.io.IOException(BufferException.formatMessage(1009, "invalid UTF8 data"));
								}
								c = '\uFFFD';
								break;
							}
							else
							{
								if ((c & 0xC0) != 0x80) 
								{
									if (CharsetConverter.throwOnInvalidData)
									{
										throw new java.io.IOException(BufferException.formatMessage(1009, "invalid UTF8 data"));
									}
									c = '\uFFFD';
								}
								else
								{
									c = ((cSeed & 0x1F) << 6) | (c & 0x3F);
								}
							}
							break;
						case 14:
							// 3 byte character
							cSeed = c;
							c = _in.read();
							if (c == -1) {
								if (CharsetConverter.throwOnInvalidData)
								{
									throw new java.io.IOException(BufferException.formatMessage(1009, "invalid UTF8 data"));
								}
								c = '\uFFFD';
								break;
							}
							else
							{
								int nxt = _in.read();
								if (nxt == -1) {
									if (CharsetConverter.throwOnInvalidData)
									{
										throw new java.io.IOException(BufferException.formatMessage(1009, "invalid UTF8 data"));
									}
									c = '\uFFFD';
								}
								else
								{
									if (((c & 0xC0) != 0x80) 
											|| ((nxt & 0xC0) != 0x80)) 
									{
										if (CharsetConverter.throwOnInvalidData)
										{
											throw new java.io.IOException(BufferException.formatMessage(1009, "invalid UTF8 data"));
										}
										c = '\uFFFD';
									}
									else
									{
										c = ((cSeed & 0x0F) << 12) | ((c & 0x3F) << 6) | (nxt & 0x3F);
									}
								}
							}
							break;
						case 15:
							// 4 byte sequence giving two chars; keep the lead
							// byte for the next read if they do not fit
							if ((actual + 4) > length)
							{
								pendingByte = c;
								return actual;
							}

							cSeed = c;
							c = _in.read();
							if (c == -1) {
								if (CharsetConverter.throwOnInvalidData)
								{
									throw new java.io.IOException(BufferException.formatMessage(1009, "invalid UTF8 data"));
								}
								c = '\uFFFD';
								break;
							}
							else
							{
								int nxt1 = _in.read();
								if (nxt1 == -1) {
									if (CharsetConverter.throwOnInvalidData)
									{
										throw new java.io.IOException(BufferException.formatMessage(1009, "invalid UTF8 data"));
									}
									c = '\uFFFD';
								}
								else
								{

									int nxt2 = _in.read();
									if (nxt2 == -1) {
										if (CharsetConverter.throwOnInvalidData)
										{
											throw new java.io.IOException(BufferException.formatMessage(1009, "invalid UTF8 data"));
										}
										c = '\uFFFD';
									}
									else
									{
										// lead byte must be 0xF0-0xF7, the rest continuation bytes
										if (
												((cSeed & 0x08) != 0) 
												|| ((c & 0xC0) != 0x80) 
												|| ((nxt1 & 0xC0) != 0x80)
												|| ((nxt2 & 0xC0) != 0x80)) {
											if (CharsetConverter.throwOnInvalidData)
											{
												throw new java.io.IOException(BufferException.formatMessage(1009, "invalid UTF8 data"));
											}
											c = '\uFFFD';
										}
										else
										{
                                            c = ((cSeed & 0x07) << 18) 
                                                    | ((c & 0x3F) << 12) 
                                                    | ((nxt1 & 0x3F) << 6) 
                                                    | (nxt2 & 0x3F);

											// we will return this character as two surrogates,
											// the high one written here
											int high = (c >> 10) + 0xd7c0;
											b[inPos++] = (byte)(high >>> 8);
											b[inPos++] = (byte)high;
											actual += 2;
											c = (c & 0x3ff) | 0xdc00;
										}

									}
								}
							}
							break;
						default:
							// stray continuation byte
							if (CharsetConverter.throwOnInvalidData)
							{
								throw new java.io.IOException(BufferException.formatMessage(1009, "invalid UTF8 data"));
							}
							c = '\uFFFD';
							break;
						}
                        b[inPos++] = (byte)(c >> 8);
						b[inPos++] = (byte)c;
						actual += 2;
						// length is even, so stopping at actual >= length never splits a char's
						// two bytes.
						if (actual >= length) break;

						// read the next char we will convert
						c = _in.read();
						if (c == -1) 
						{
							// A read that produced nothing reports end of stream. Otherwise the
							// bytes delivered so far are returned, and the next call reports -1.
							if (actual == 0) return -1;
							break;
						}
					} while (true);

					return actual;
				}

				@Override
				public int read() throws java.io.IOException 
				{
					// Single byte reads could split a char's two bytes, so only array reads are
					// offered.
					throw new java.io.IOException("Single byte reads are not supported by this InputStream derivative");
				}

				@Override
				public int read(byte[] b, int index, int length)
				throws java.io.IOException 
				{
					// Output comes in two byte units, so an odd request is rounded down. A request
					// for 1 byte returns 0.
					int readFor = length & 0xfffffffe;	// round down to even
					if (readFor == 0)
					{
						return 0;
					}
					return readChars(b, index, readFor);    
				}    

				@Override
				public void close()
				throws java.io.IOException
				{
					_in.close();
				}
			};

		}


		/**
		 * This method allocates and returns a token-oriented decoder object appropriate
		 * for this codec.
		 */
		@Override
		protected Decoder createDecoder() 
		throws BufferException
		{
			return new ByteDecoder();
		}


		/**
		 * This method allocates and returns a token-oriented encoder object appropriate
		 * for this codec.
		 */
		@Override
		protected Encoder createEncoder()
		throws BufferException
		{
			return new ByteEncoder();
		}


	}
