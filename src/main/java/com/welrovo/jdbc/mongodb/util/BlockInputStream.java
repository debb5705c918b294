package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An implementation of an InputStream reading data from a
 * UtilPagedTempBuffer page by page.
 */

public class BlockInputStream extends InputStream {
    private static String footprint= "$Revision$";
	
    /**
     * Creates an instance of BlockInputStream.
     *
     * @param buffer the buffer to read from.
     */
    public BlockInputStream(BufferStore buffer) {
        this.buffer = buffer;
        pos = 0;
        // The length is captured here and again in reset(); data added after that stays unseen
        // until then.
        length = buffer.getSize();
        // A pagePos of -1 means no page has been loaded yet.
        pagePos = -1;
        markPagePos = -1;
    }

    /**
     * Reads a single byte from the stream and returns it as an integer in the
     * range from 0 to 255. Returns -1 if the end of the stream has been reached.
     *
     * @return the byte read (0-255), or -1 if the end of the stream has been reached.
     * @exception IOException if the stream is closed.
     */

    public int read() throws IOException {
        if (pos == length) {
            return -1;
        }
        try {
            // If we don't have a page, or have finished
            // with the existing page then load the next page.
            if (pagePos == -1 || pagePos == page.data.length) {
                loadNextPage();
            }
            byte data = page.data[pagePos++];
            pos++;
            return data & 0xff;
        } catch (BufferException be) {
            throw new IOException(be.getMessage());
        } catch (NullPointerException npe) {
            throw new IOException(getErrorMessage(1017));
        }
    }

    /**
     * Reads some number of bytes from the input stream and stores them into the buffer
     * array buf. The number of bytes actually read is returned as an integer.
     *
     * <p> If the length of buf is zero, then no bytes are read and 0 is returned;
     * otherwise, there is an attempt to read at least one byte. If no byte is
     * available because the stream is at the end of the file, the value -1 is returned;
     * otherwise, at least one byte is read and stored into buf.
     *
     * @param buf the buffer into which the data is read.
     * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of the stream has been reached.
     * @exception IOException if the input stream has been closed, or if the buffer cannot be read.
     */

    public int read(byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }

    /**
     * Reads up to len bytes of data from the input stream into an array of bytes.
     * An attempt is made to read as many as len bytes, but a smaller number may
     * be read. The number of bytes actually read is returned as an integer.
     *
     * <p> If len is zero, then no bytes are read and 0 is returned; otherwise,
     * there is an attempt to read at least one byte. If no byte is available
     * because the stream is at the end of the file, the value -1 is returned;
     * otherwise, at least one byte is read and stored into buf.
     *
     * @param buf the buffer into which the data is read.
     * @param off the offset in the buf to store the first byte of bytes read.
     * @param len the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of the stream has been reached.
     * @exception IOException if the input stream has been closed, or if the buffer cannot be read.
     */

    public int read(byte[] buf, int off, int len) throws IOException {
        // Shortcut if we're at eof first.
        if (pos == length) {
            return -1;
        }
        int numBytesRead;
        long lenWithLimit;
        try {
            // The request is clamped to the bytes left: 100 requested with 30 left reads 30.
            if (len > length - pos) {
                lenWithLimit = length - pos;
            }
            else {
                lenWithLimit = len;
            }
            // A zero-length request returns 0 before any page is loaded.
            if (lenWithLimit == 0) {
                return 0;
            }
            // If we don't have a page, or have finished
            // With the existing page then load the next page.

            if (pagePos == -1 || pagePos == page.data.length) {
                loadNextPage();
            }
            int prevOffset = off;
            int numBytesToRead;
            while (lenWithLimit > 0) {
                numBytesToRead = page.data.length - pagePos;
                // pos is advanced before loadNextPage(), because the next page index is computed
                // from pos.
                if (lenWithLimit > numBytesToRead) {
                    System.arraycopy(page.data, pagePos, buf, off, numBytesToRead);
                    pos += numBytesToRead;
                    off += numBytesToRead;
                    lenWithLimit -= numBytesToRead;
                    loadNextPage();
                } else {
                    // The cast is safe because lenWithLimit is no more than what remains in the
                    // page here.
                    System.arraycopy(page.data, pagePos, buf, off, (int)lenWithLimit);
                    pos += lenWithLimit;
                    off += lenWithLimit;
                    pagePos += lenWithLimit;
                    lenWithLimit = 0;
                }
            }
            numBytesRead = off - prevOffset;
        } catch (BufferException be) {
            throw new IOException(be.getMessage());
        } catch (NullPointerException npe) {
            throw new IOException(getErrorMessage(1017));
        }
        return numBytesRead;
    }

    /**
     * Skips over and discards n bytes of data from this input stream.
     * The skip method may end up skipping over some smaller number of
     * bytes, possibly 0, when the end of the data is reached or the
     * next page cannot be loaded. The actual number of bytes skipped is returned.
     * If n is negative, no bytes are skipped
     *
     * @param n the number of bytes to be skipped.
     * @return the actual number of bytes skipped.
     */
    public long skip(long n) {
        // Shortcut
        if (n > length - pos) {
            // A negative n passes this clamp, skips the loop and returns 0, leaving pos unmoved.
            n = length - pos;
        }
        if (n == 0) {
            return 0;
        }
        // If we don't have a page, or have finished
        // With the existing page then load the next page.
        if (pagePos == -1 || pagePos == page.data.length) {
            try {
                loadNextPage();
            } catch (BufferException be) {
                // A failed page load ends the skip early rather than throwing; the count skipped
                // so far is returned.
                return 0;
            }
        }
        long numBytesSkipped = 0;
        long lenWithLimit = n;
        while (lenWithLimit > 0) {
            int numBytesToRead = page.data.length - pagePos;
            if (lenWithLimit > numBytesToRead) {
                pos += numBytesToRead;
                numBytesSkipped += numBytesToRead;
                lenWithLimit -= numBytesToRead;
                try {
                    loadNextPage();
                } catch (BufferException be) {
                    return numBytesSkipped;
                }

            } else {
                pos += lenWithLimit;
                pagePos += lenWithLimit;
                numBytesSkipped += lenWithLimit;
                lenWithLimit = 0;
            }
        }
        return numBytesSkipped;
    }

    /**
     * Closes this BlockInputStream and releases the references
     * it holds.
     *
     * @exception IOException if an I/O error occurs.
     */

    public void close() throws IOException {
        buffer = null;
        // With pos at -1 and page null, a later read fails instead of reporting end of data.
        pos = -1;
        length = 0;
        markPage = null;
        page = null;
    }

    /**
     * Repositions this stream to the position at the time the mark method was last called on this stream.
     */

    public void reset() {
        pos = markPos;
        length = buffer.getSize();
        // A mark taken before any page was loaded restores "no page", so the next read loads one
        // from pos.
        if (markPagePos == -1) {
            pagePos = -1;
            page = null;
        }
        else {
            pagePos = markPagePos;
            page = markPage;
        }
    }

    /**
     * Marks the current position in this input stream. A subsequent call to the
     * reset method repositions this stream at the last marked position so that
     * subsequent reads re-read the same bytes. The readAheadLimit parameter is ignored.
     */

    public void mark(int readAheadLimit) {
        markPos = pos;
        markPagePos = pagePos;
        markPage = page;
    }

    /**
     * Tests if this input stream supports the mark and reset methods.
     *
     * @return a boolean indicating if this stream type supports the mark and reset methods.
     */

    public boolean markSupported() {
        return true;
    }

    /**
     * Returns the current length of the data.
     *
     * @return the length of the data, -1 when the stream is closed.
     */

    public long getLength() {
        long len;
        try {
            len = buffer.getSize();
        }
        catch (NullPointerException npe) {
            // After close(), the buffer is null and the length is reported as -1.
            len = -1;
        }
        return len;
    }

    /**
     * Get Error Message text.
     *
     * @param errCode the error code
     *
     * @return the message of the corresponding BufferException.
     */
    private String getErrorMessage(int errCode) {
        BufferException be = new BufferException(errCode);
        return be.getMessage();
    }

    /**
     * Returns the remaining bytes.
     */
    public int available() {
        return (int)(length - pos);
    }

    /**
     * Loads the next page and sets all the page data.
     *
     * @exception BufferException Failure reading the next page.
     */

    void loadNextPage() throws BufferException {
        // The page index is pos >> blockShift: with blockShift 12, pos 8192 is page 2. pagePos
        // restarts at 0, so pos must sit on a page boundary when this is called.
        long pageIndex = pos >> buffer.blockShift;
        // Reuse the buffer's current block only if it still holds the wanted page.
        if (buffer.currentIndex == pageIndex  &&
            buffer.blocks[(int)buffer.currentIndex].pageIndex == pageIndex) {
            page = buffer.blocks[(int)buffer.currentIndex];
        } else {
            page = buffer.getBlock(pageIndex, true);
        }
        pagePos = 0;
    }

    /**
     * Buffer for which this stream is constructed.
     */
    private BufferStore buffer;
    /**
     * Current position on the buffer.
     */
    private int                         pos;
    /* Position used for markSupported. */
    private int                         markPos = 0;
    /* The length of the buffer. */
    private long                        length;
    /* Position within the current page */
    private int                         pagePos;
    /* Page position used for markSupported. */
    private int                         markPagePos;
    /* Current cached page */
    private Block                       page;
    /* Cached page used for markSupported. */
    private Block                       markPage;
}
