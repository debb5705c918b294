/*
 * Writes protocol bytes to a socket's output stream, fetched on first use and then cached. Write
 * failures become BufferException 1018; an InterruptedIOException, which includes a socket
 * timeout, gets 1018 with the text of message 1033 instead of its own message. available and
 * setBlockSize are unsupported and always throw 1022.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

public class SocketDataConsumer
        implements UtilDataConsumer {
    private static String footprint = "$Revision$";

    private Socket socket;
    private OutputStream outputStream = null;

    public SocketDataConsumer(Socket socket) {
        this.socket = socket;
    }

    private OutputStream getOutputStream() throws IOException {
        if (this.outputStream == null) {
            this.outputStream = this.socket.getOutputStream();
        }
        return this.outputStream;
    }

    @Override
    public void writeByte(byte i) throws BufferException {
        try {
            getOutputStream().write(i);
        } catch (InterruptedIOException x) {
            String msg = BufferException.formatMessage(1033, (String) null);
            throw new BufferException(1018, msg);
        } catch (IOException x) {
            throw new BufferException(1018, x.getMessage());
        }
    }

    @Override
    public void writeBytes(byte[] buf, int off, int len) throws BufferException {
        // A zero or negative length returns without touching the stream, so an empty write never
        // fetches it.
        if (len <= 0) return;
        try {
            getOutputStream().write(buf, off, len);
        } catch (InterruptedIOException x) {
            String msg = BufferException.formatMessage(1033, (String) null);
            throw new BufferException(1018, msg);
        } catch (IOException x) {
            throw new BufferException(1018, x.getMessage());
        }
    }

    @Override
    public int available()
            throws BufferException {
        throw new BufferException(1022);
    }

    @Override
    public void setBlockSize(int packetSize)
            throws BufferException {
        throw new BufferException(1022);
    }

    @Override
    public void flush2()
            throws BufferException {
        try {
            getOutputStream().flush();
        } catch (IOException x) {
            throw new BufferException(1018, x.getMessage());
        }

    }
}
