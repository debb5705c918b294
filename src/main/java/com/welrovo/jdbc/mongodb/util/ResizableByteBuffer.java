package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ResizableByteBuffer is a versatile byte array.  Methods are provided to
 * read from, and write to, InputStreams and OutputStreams.  The buffer grows
 * as needed and may be pooled for reuse.
 */
public class ResizableByteBuffer {
    /** The buffer where data is stored. */
    protected byte[] buf;

    /** The number of valid bytes in the buffer. */
    protected int count;

    /**
     * One input stream and one output stream per buffer; getInputStream() and getOutputStream()
     * reset and hand out these same instances each time.
     */
    private BufferInputStream  inputStream;
    private BufferOutputStream outputStream;

    /**
     * readFrom() grows the array by this fixed step, while the output stream doubles it.
     */
    private static final int GROW_INCREMENT = 65536;

    /**
     * OutputStream that directly write everything into
     * the internal buffer which will be expanded as needed.
     * <p>
     * The internal buffer for this class is identical to that
     * for its containing class and whenever the internal buffer
     * is updated, such update is reflected in internal buffer for
     * both this class as well as the containing class.
     */
    class BufferOutputStream extends OutputStream {

        /**
         * Writes the specified byte to this stream.
         *
         * @param       b   the byte to be written.
         */
        public void write(int b) {
            int newcount = count + 1;
            if (newcount > buf.length) {
                // Doubling keeps repeated single-byte writes cheap; Math.max covers a zero-length
                // array, whose double is still 0.
                byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
                System.arraycopy(buf, 0, newbuf, 0, count);
                buf = newbuf;
            }
            buf[count] = (byte)b;
            count = newcount;
        }

        /**
         * Writes <code>len</code> bytes from the specified byte array
         * starting at offset <code>off</code> to this <code>BufferOutputStream</code>.
         *
         * @param   b     the data.
         * @param   off   the start offset in the data.
         * @param   len   the number of bytes to write.
         */
        public void write(byte b[], int off, int len) {
            // The (off + len) < 0 test catches int overflow of off + len.
            if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
                throw new IndexOutOfBoundsException();
            } else if (len == 0) {
                return;
            }
            int newcount = count + len;
            if (newcount > buf.length) {
                // Same growth as write(int): 16 bytes held and 40 more written gives max(32, 56) =
                // 56.
                byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
                System.arraycopy(buf, 0, newbuf, 0, count);
                buf = newbuf;
            }
            System.arraycopy(b, off, buf, count, len);
            count = newcount;
        }

        /**
         * Writes the complete contents of this ResizableByteBuffer to
         * the specified output stream argument.
         *
         * @param   out   the output stream to which to write the data.
         * @exception IOException if an I/O error occurs.
         */
        public void writeTo(OutputStream out) throws IOException {
            out.write(buf, 0, count);
        }

        /**
         * Resets the <code>count</code> field to zero, so
         * that all currently accumulated output in the
         * output stream is discarded. The output stream can
         * be used again, reusing the already allocated buffer
         * space.
         */
        public void reset() {
            // Only the count is cleared; the old bytes stay in buf until overwritten.
            count = 0;
        }

        /**
         * Creates a newly allocated byte array. Its size is the current
         * size of this output stream and the valid contents of the buffer
         * have been copied into it.
         *
         * @return  the current contents of this output stream, as a byte array.
         */
        public byte toByteArray()[] {
            byte newbuf[] = new byte[count];
            System.arraycopy(buf, 0, newbuf, 0, count);
            return newbuf;
        }

        /**
         * Returns the current size of the buffer.
         *
         * @return  the value of the <code>count</code> field, which is the number
         *          of valid bytes in this output stream.
         */
        public int size() {
            return count;
        }
    }

    /**
     * InputStream-compliant wrapper around ResizableByteBuffer.
     * <p>
     * When a ResizableByteBuffer object is "translated" via its getInputStream()
     * method, the InputStream "wraps around" its native byte buffer; that is,
     * there is no additional byte buffer created internally in the InputStream,
     * and instead, the native buffer is itself reused to serve its purpose.
     * The caller should not update the native byte buffer while it is being
     * used by the InputStream for reading.
     * <p>
     * When the readFrom(InputStream) method is called, the native byte array
     * is updated, and so is also the "wrapper InputStream" to reflect the
     * update that took place to the native buffer.
     */
    class BufferInputStream extends InputStream {

        /**
         * Reads are bounded by the outer count, so a later change to count or buf shows through
         * this stream.
         */
        protected int pos;

        protected int mark = 0;

        /**
         * Null for the shared stream, whose close() then releases nothing.
         */
        final BufferPool pool;

        private BufferInputStream() {
            this.pool = null;
        }

        private BufferInputStream(BufferPool pool) {
            this.pool = pool;
        }

        void initialize() {
            mark = pos = 0;
        }

        public int read() {
            // Masking with 0xFF yields 0..255, so -1 can only mean end of data.
            return (pos < count) ? (buf[pos++] & 0xFF) : -1;
        }

        public int read(byte b[], int off, int len) {
            if (b == null) {
                throw new NullPointerException();
            } else if ((off < 0) || (off > b.length) ||
                (len < 0) || ((off + len) > b.length) ||
                ((off + len) < 0)) {
                throw new IndexOutOfBoundsException();
            }
            // At end of data this returns -1 even when len is 0.
            if (pos >= count) {
                return -1;
            }
            if ((pos + len) > count) {
                len = (count - pos);
            }
            if (len <= 0) {
                return 0;
            }
            System.arraycopy(buf, pos, b, off, len);
            pos += len;
            return len;
        }

        public long skip(long n) {
            // A negative n also lands here, reaching the n < 0 check that returns 0 without
            // moving.
            if ((pos + n) > count) {
                n = (count - pos);
            }
            if (n < 0) {
                return 0;
            }
            pos += n;
            return n;
        }

        public int available() {
            return count - pos;
        }

        public boolean markSupported() {
            return true;
        }

        public void mark(int readAheadLimit) {
            mark = pos;
        }

        synchronized public void reset() {
            pos = mark;
        }

        public void close() throws IOException {
            if (pool != null) {
                // Each close() offers the whole buffer to the pool again; no read or write should
                // follow it.
                pool.release(ResizableByteBuffer.this);
            }
        }

    }

    /**
     * Creates a new ResizableByteBuffer, with an initial size
     * set to the specified argument.
     *
     * @param  size the initial buffer size.
     */
    public ResizableByteBuffer(int size) {
        this.buf          = new byte[size];
        this.inputStream  = new BufferInputStream();
        this.outputStream = new BufferOutputStream();
    }

    /**
     * Returns the OutputStream object for writing bytes into this
     * class' internal buffer.  The byte count is reset to zero first.
     *
     * @return an OutputStream object writing from the start of the data buffer.
     */
    public OutputStream getOutputStream() {
        // Writing restarts at index 0 and overwrites earlier contents.
        count = 0;
        return outputStream;
    }

    /**
     * Returns an InputStream for reading from the internal buffer.
     *
     * @return the InputStream of the internal buffer.
     */
    public InputStream getInputStream() {
        // Rewinds the shared stream, so every holder of it starts over at 0.
        inputStream.initialize();
        return inputStream;
    }

    /**
     * Returns a new InputStream over the internal buffer whose close()
     * method releases this ResizableByteBuffer back to the given pool.
     *
     * @param  pool the pool this buffer is released to on close.
     * @return a "pooled" InputStream
     */
    public InputStream createPooledInputStream(BufferPool pool) {
        // Each call gives its own pos and mark, while buf and count stay shared with this buffer.
        return new BufferInputStream(pool);
    }

    /**
     * Saves directly the data from InputStream into the internal buffer.
     *
     * @param  in  the InputStream from where the data should be read in.
     * @return an InputStream that corresponds to the resulting buffer.
     */
    public InputStream readFrom(InputStream in) throws IOException {
        inputStream.initialize();
        // The field count is set only at the end, so getCount() reports the old value while
        // reading.
        int count = 0;
        // The loop stops on 0 or -1 from the source; growing when full keeps the next requested
        // length above 0.
        for (int bytesRead = in.read(buf, 0, buf.length); bytesRead > 0;
             bytesRead = in.read(buf, count, (buf.length - count))) {
            count += bytesRead;
            if (buf.length - count == 0) {
                // For example, a 4-byte array filled by a 4-byte read becomes 4 + 65536 bytes
                // before the next read.
                byte[] tmp = new byte[buf.length + GROW_INCREMENT];
                System.arraycopy(buf, 0, tmp, 0, buf.length);
                this.buf = tmp;
            }
        }
        // The caller's stream is closed here, also when it yields no data.
        in.close();
        this.count = count;
        return inputStream;
    }

    /**
     * Returns the byte array representing the internal buffer.
     *
     * @return  the byte array representing the internal buffer.
     */
    public byte[] getBuffer() {
        return buf;
    }

    /**
     * Makes sure the internal buffer holds at least the indicated
     * number of bytes; a smaller buffer is replaced by a new one
     * without copying its contents.
     *
     * @param capacity    the minimum capacity for the buffer.
     * @return the byte array representing the internal buffer.
     */
    public byte[] ensureCapacity(int capacity) {
        if (buf.length < capacity) {
            // Old bytes are not copied and count is left unchanged, so the caller must refill the
            // array.
            buf = new byte[capacity];
        }
        return buf;
    }

    /**
     * Gets the number of bytes in this ResizableByteBuffer.
     *
     * @return  the count of bytes in this class data buffer.
     *          Should equal the number of bytes actually written
     *          into this buffer.
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets the byte count to the given value.
     *
     * @param count  the new count of bytes
     */
    public void setCount(int count) {
        // Not checked against buf.length; reads and decode() expect 0 <= count <= buf.length.
        this.count = count;
    }

    /**
     * Returns a String that results from decoding the buffer
     * using the given decoder.
     *
     * @return the decoded String.
     */
    public String decode(CharsetConverter decoder) throws DataException {
        return decoder.decode(buf, 0, count);
    }
}
