/*
 * Deletes a temporary file once nothing uses it, tracked by a count of open readers and a cached
 * flag. openInputStream hands out CountedStream readers that open the file lazily and add to
 * activeCount only once really opened. Closing a reader subtracts from the count and tries
 * deletion. markCached keeps the file while the cache holds it and release drops that hold, so the
 * file goes at whichever comes later of the last reader closing and release.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

class TempFile {

    private File file;

    TempFile(File f) {
        this.file = f;
    }

    /**
     * Number of CountedStreams whose FileInputStream is currently open.
     */
    private int activeCount = 0;

    private boolean cached = false;
    void markCached() {
        this.cached = true;
    }
    void release() {
        this.cached = false;
        deleteIfUnused();
    }

    void keepAlive() {
        // Nothing to do
    }

    /**
     * Deletes only when no reader is open and the file is not cached; a failed delete is logged
     * with the file's path instead of thrown.
     */
    private void deleteIfUnused() {
        if (this.activeCount == 0 && !this.cached) {
            try {
                Files.delete(this.file.toPath());
            }
            catch (IOException iox) {
                ErrorFactory2.logException(null, iox, 9504, this.file.getAbsolutePath());
            }
        }
    }
    @Override
    public String toString() {
        // For example a.tmp (2 ACTIVE) (CACHED), or just a.tmp when idle and not cached.
        return this.file.getName() + ((this.activeCount == 0) ? "" : " (" + this.activeCount + " ACTIVE)") + (cached ? " (CACHED)" : "");
    }
    long length() {
        return this.file.length();
    }

    /**
     * Writers are not counted, so an open output stream does not hold off deletion.
     */
    OutputStream getOutputStream() throws FileNotFoundException {
        return new FileOutputStream(this.file);
    }

    InputStream openInputStream(boolean autoOpen) throws FileNotFoundException {
        return new CountedStream(this.file, autoOpen);
    }

    private class CountedStream extends InputStream {
        private final File file;
        private boolean open;
        /**
         * With autoOpen false the file is not opened until the first read, skip or available call.
         */
        public CountedStream(File file, boolean autoOpen) throws FileNotFoundException {
            this.open = true;
            this.file = file;
            if (autoOpen)
                this.ensureOpen();
        }
        private FileInputStream stream = null;
        private FileInputStream ensureOpen() throws FileNotFoundException {
            if (this.stream == null) {
                this.stream = new FileInputStream(this.file);
                TempFile.this.activeCount += 1;
            }
            return this.stream;
        }
        @Override
        public void close() throws IOException {
            // open makes close take effect once; a reader never opened still tries deletion, so
            // closing an unread reader of an uncached file with no other readers deletes it.
            if (this.open) {
                if (this.stream != null) {
                    this.stream.close();
                    --TempFile.this.activeCount;
                }
                TempFile.this.deleteIfUnused();
                this.open = false;
            }
        }
        @Override
        public int read() throws IOException {
            return this.ensureOpen().read();
        }
        @Override
        public int read(byte[] b) throws IOException {
            return this.ensureOpen().read(b);
        }
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return this.ensureOpen().read(b, off, len);
        }
        @Override
        public long skip(long n) throws IOException {
            return this.ensureOpen().skip(n);
        }
        @Override
        public int available() throws IOException {
            return this.ensureOpen().available();
        }
        @Override
        public synchronized void mark(int readlimit) {
            // No Op
        }
        @Override
        public synchronized void reset() throws IOException {
            throw new IOException("reset() not supported");
        }
        @Override
        public boolean markSupported() {
            return false;
        }
    }

}
