/*
 * Reads bytes from a socket's input stream, fetched on first use and then cached. End of stream
 * becomes BufferException 1018 with the text of message 1002, an InterruptedIOException such as a
 * read timeout becomes 1029, and other IOExceptions become 1018. open throws away data already
 * waiting on the socket; close and reset do nothing and isEof always returns true.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

public class SocketDataProvider
        implements UtilDataProvider {
    private static String footprint = "$Revision$";


    private Socket socket;
    /**
     * Holds the last readBytes count; it starts at 1024 so the drain loop in open can make its
     * first read.
     */
    int lastReadCount = 1024;
    private InputStream inputStream = null;
    /**
     * Only stored and returned by setTimeout and getTimeout; reads here run under whatever
     * SO_TIMEOUT the socket already has.
     */
    private int timeout;

    public SocketDataProvider(Socket socket) {
        this.socket = socket;
        this.timeout = 0;
    }

    private InputStream getInputStream() throws IOException {
        if (this.inputStream == null) {
            this.inputStream = this.socket.getInputStream();
        }
        return this.inputStream;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return this.timeout;
    }

    @Override
    public byte readByte() throws BufferException {
        try {
            int val = getInputStream().read();
            if (val == -1) {
                throw new BufferException(1018, BufferException.formatMessage(1002, ""));
            }
            return (byte) val;
        } catch (InterruptedIOException x) {
            throw new BufferException(1029);
        } catch (IOException x) {
            throw new BufferException(1018, x.getMessage());
        }
    }

    @Override
    public int readBytes(byte[] buf, int off, int len) throws BufferException {
        // A non-positive len returns 0 without reading and leaves lastReadCount unchanged.
        if (len <= 0) return 0;
        try {
            this.lastReadCount = getInputStream().read(buf, off, len);
            if (this.lastReadCount == -1) {
                throw new BufferException(1018, BufferException.formatMessage(1002, ""));
            }
            return this.lastReadCount;
        } catch (InterruptedIOException x) {
            throw new BufferException(1029);
        } catch (IOException x) {
            throw new BufferException(1018, x.getMessage());
        }
    }


    // Drains data already pending on the socket in 1024-byte chunks
    @Override
    public void open() throws BufferException {
        byte[] buf = new byte['Ѐ'];
        boolean read = true;
        try {
            if (this.socket.getInputStream().available() > 0) {
                // Draining continues only while each read fills the whole buffer and more is
                // available, so a short read ends it. Error 1001 stops the loop; other errors, and
                // any exception at all, are swallowed by the outer catch, so open never throws.
                while (read && this.lastReadCount == 1024 && getInputStream().available() > 0) {
                    try {
                        readBytes(buf, 0, buf.length);
                    } catch (BufferException ex) {
                        if (ex.getErrorCode() == 1001) {
                            read = false;
                            continue;
                        }
                        throw ex;
                    }
                }
            }
        } catch (Exception exception) {
        }
    }


    @Override
    public void close() throws BufferException {
    }


    @Override
    public boolean isEof() {
        return true;
    }


    @Override
    public void reset() {
    }
}
