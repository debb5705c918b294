package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An implementation of an OutputStream writing data to a
 * UtilTempBuffer.
 */
public class BlockOutputStream extends OutputStream {
    private static String footprint= "$Revision$";

    /**
     * Creates an instance of BlockOutputStream.
     *
     * @param buffer the buffer to write to.
     */

    public BlockOutputStream(UtilTempBuffer buffer) {
        this.buffer = buffer;
        // Writing starts at position 0 of the buffer.
        pos   = 0;
    }

    /**
     * Writes the specified byte to this BlockOutputStream.
     *
     * @param b the byte to be written.
     * @exception IOException if the stream is closed or the buffer is full.
     */

    public void write(int b) throws IOException {
        try {
            // Only the magnitude of the result counts as bytes written; 0 means nothing was
            // written, which is reported as a full buffer.
            int result = buffer.writeByte(pos, (byte)b);
            if (result < 0) {
                result = -result;
            }
            pos += result;
            if (result == 0) {
                throw
                    new IOException(buildErrorMessage(1023,
                                                      "The temp buffer is full"));
            }
        } catch (BufferException be) {
            throw new IOException(be.getMessage());
        } catch (NullPointerException npe) {
            // After close(), the buffer is null and the write fails with the message for code
            // 1017.
            throw new IOException(getErrorMessage(1017));
        }
    }

    /**
     * Writes all the bytes from the buffer to this BlockOutputStream.
     *
     * @param b the byte array to be written.
     * @exception IOException if the stream is closed or the buffer is full.
     */

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Writes number of bytes specified from the buffer
     * to this BlockOutputStream.
     *
     * @param b the byte array to be written.
     * @param off the byte array offset.
     * @param len the number of bytes to be written.
     * @exception IOException if the stream is closed or the buffer is full.
     */

    public void write(byte[] b, int off, int len) throws IOException {
        try {
            // A partial write advances pos by the amount written without an exception; only a
            // result of 0 throws. Callers must not assume all len bytes were stored.
            int result = buffer.writeRange(pos, b, off, len);
            if (result < 0) {
                result = -result;
            }
            pos += result;
            if (result == 0) {
                throw
                    new IOException(buildErrorMessage(1023,
                                                      "The temp buffer is full"));
            }
        } catch (BufferException be) {
            throw new IOException(be.getMessage());
        } catch (NullPointerException npe) {
            throw new IOException(getErrorMessage(1017));
        }
    }

    /**
     * Closes this BlockOutputStream and releases the reference
     * it holds to the buffer.
     *
     * @exception IOException if an I/O error occurs.
     */

    public void close() throws IOException {
        buffer = null;
        // With buffer null, any write after close() throws an IOException.
        pos   = -1;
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
     * Get Error Message text.
     *
     * @param errCode the error code
     * @param msg extra message
     *
     * @return the message of the corresponding BufferException.
     */
    private String buildErrorMessage(int errCode, String msg) {
        BufferException be = new BufferException(errCode, msg);
        return be.getMessage();
    }

    /* Buffer for which this stream is constructed. */
    private UtilTempBuffer              buffer;
    /* Current position on the buffer. */
    private int                         pos;
}
