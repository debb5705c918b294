/*
 * Writes bytes into a BlobValue at a running 1-based position and reports driver errors as
 * IOException. The single-byte and whole-array writes both go through the ranged write, which
 * holds the shared lock object and advances the position by the count the blob reports. Closing
 * drops the blob reference, so every later write fails the open check.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

public class LobOutputStream extends OutputStream {
    private static String footprint = "$Revision$";
    private BaseBlob connection;
    private BlobValue lob;
    private Object lock;
    private BaseExceptions exceptions;
    /**
     * Next 1-based blob offset to write at; a constructor pos below 1, such as 0 or -5, becomes 1.
     */
    private long position;

    public LobOutputStream(BaseBlob connection, BlobValue lob, long pos, Object lock, BaseExceptions exceptions) {
        this.connection = connection;
        this.lob = lob;
        this.lock = lock;
        this.exceptions = exceptions;
        if (pos >= 1L) {
            this.position = pos;
        } else {
            this.position = 1L;
        }
    }

    @Override
    public void write(int b) throws IOException {
        byte[] buf = new byte[1];
        buf[0] = (byte)b;
        this.write(buf, 0, 1);
    }

    @Override
    public void write(byte[] buf) throws IOException {
        this.write(buf, 0, buf.length);
    }

    @Override
    public void write(byte[] buf, int offset, int len) throws IOException {
        Object monitor = this.lock;
        // Holding the lock across the check and the blob write keeps writers that share it from
        // interleaving offsets.
        synchronized (monitor) {
            this.checkOpen();
            if (len == 0) {
                return;
            }
            if (offset < 0 || offset + len > buf.length) {
                String[] args = new String[1];
                args[0] = new String("write");
                Exception e = this.exceptions.createArgs(6069, args);
                throw new IOException(e.getMessage());
            }
            try {
                int num = this.lob.writeBytes(this.position, buf, offset, len);
                this.position += (long)num;
                // A short write still moves the position by num before the error, so len 10 with
                // num 4 leaves the position 4 further on.
                if (num == len) return;
                throw this.exceptions.createByCode(6079);
            }
            catch (SQLException e) {
                throw new IOException(e.getMessage());
            }
        }
    }

    @Override
    public void close() throws IOException {
        this.lob = null;
    }

    void checkOpen() throws IOException {
        if (this.lob == null) {
            Exception e = this.exceptions.createByCode(6009);
            throw new IOException(e.getMessage());
        }
    }
}
