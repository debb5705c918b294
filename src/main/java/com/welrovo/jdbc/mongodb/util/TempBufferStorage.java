package com.welrovo.jdbc.mongodb.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The TempBufferStorage is an interface that represents a storage type for buffer.
 * Used to denote a common API that is used in more than one implementation of
 * buffer class.
 */

public interface TempBufferStorage {
    /** Source code revision identifier. */
    String REVISION = "$Revision$";

    /**
     * Writes a char at a given position.
     *
     * @param pos    the position of where to write the given char.
     * @param chr    the char to write.
     */
    public int writeChar(long pos, char chr) throws BufferException;

    /**
     * Writes a character array at a given position.
     *
     * @param pos    the position of where to write the given char sequence.
     * @param src    the character array to write.
     */
    public int writeChars(long pos, char[] src) throws BufferException;

    /**
     * Reads a range of characters into the given char array.
     *
     * @param pos    the position of where to start read characters from.
     * @param chres  the result argument (where chars will be read into).
     * @param st     the starting offset in the result array.
     * @param len    the number of characters to read.
     */
    public int readChars(long pos, char [] chres, int st, int len)
        throws BufferException;

    /**
     * Reads a single character at a given position.
     *
     * @param pos    the position of the character to read.
     * @return the character that was read.
     */
    public char readChar(long pos) throws BufferException;

    /**
     * Reads the indicated number of bytes at the given position, and
     * returns the corresponding char array.
     *
     * @param pos    the position of where to start read characters from.
     * @param bytes  the byte amount to be read into chars.
     *
     * @return the character array representing the character string that was read.
     */
    public char [] readCharBlock(long pos, int bytes) throws BufferException;

    /**
     * Writes a range of characters at a given position.
     *
     * @param pos the internal position where to write the given source data.
     * @param src the source buffer where the characters will be retrieved from.
     * @param ofs the starting offset (zero-based) of the
     *             desired characters in the source buffer.
     * @param cnt the number of characters to write from the
     *             source buffer into the buffer.
     */
    public int writeCharRange(long pos, char[] src, int ofs, int cnt) throws BufferException;

    /**
     * Returns an InputStream for the buffer.
     *
     * @return the input stream representing this whole buffer.
     */
    public InputStream getInputStream();

    /**
     * Returns an OutputStream for the buffer.
     *
     * @return the output stream writing to this buffer.
     */
    public OutputStream getOutputStream();

    /**
     * Flushes the buffer.
     */
    public void flush() throws BufferException;

    /**
     * Truncates the buffer at a given position.
     *
     * @param pos the logical position of where to truncate the buffer at.
     */
    public void truncate(long pos) throws BufferException;

    /**
     * Indicates if the buffer should be considered read-only or be made
     * open for modification.
     *
     * @param onOff indicates which mode is on.
     */
    public void setReadOnly(boolean onOff) throws BufferException;

    /**
     * Returns the size information for the buffer; i.e.: the last
     * position in the buffer.
     *
     * @return the logical size of the buffer.
     */
    public long getSize();

    /**
     * Reads bytes from the storage into the given buffer using the
     * given decoder.
     *
     * @param srcPos    the logical position to read from.
     * @param dst       the destination buffer to write the bytes on.
     * @param dstPos    destination position of the bytes
     * @param srcLen    the number of bytes to copy in from the source
     *                  buffer into the destination buffer.
     * @param dec       converter to decode from byte[] to chars
     * @param cnt       an array of one or more indexes into the buffer.
     * @return the number of bytes moved into the destination buffer.
     */
    public int readDecoded(long srcPos, byte[] dst, int dstPos, int srcLen,
                           Decoder dec, int[] cnt)  throws BufferException;

    /**
     * Reads bytes from the storage into the given buffer using the
     * given encoder.
     *
     * @param srcPos     the logical position to read from.
     * @param dst        the destination buffer to write the bytes on.
     * @param dstPos     destination position of the bytes
     * @param srcLen     the number of bytes to copy in from the source
     *                   buffer into the destination buffer.
     * @param enc        the converter to convert from chars to byte[]
     * @param cnt        an array of one or more indexes into the buffer.
     * @return the number of bytes moved into the destination buffer.
     */
    public int readEncoded(long srcPos, byte[] dst, int dstPos, int srcLen,
                           Encoder enc, int[] cnt) throws BufferException;
}
