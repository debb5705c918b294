package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import com.welrovo.jdbc.mongodb.phoenix.sql.BlobBuffer;

import java.util.ArrayDeque;

/**
 * Hands out buffers for file contents and takes them back, keeping at most poolSize of them for
 * reuse.
 */
public class BlobFactory {

    private final int bufferSize;
    private final int poolSize;
    private final ArrayDeque<BlobBuffer> pool = new ArrayDeque<BlobBuffer>();

    public BlobFactory(int bufferSize, int poolSize) {
        this.bufferSize = bufferSize;
        this.poolSize = poolSize;
    }

    /** an empty buffer */
    public synchronized BlobBuffer allocate() {
        // The pool is taken from and pushed to at its head, so the buffer released last is handed
        // out first.
        BlobBuffer b = pool.poll();
        // A new buffer is made whenever the pool is empty, so poolSize caps only what is kept, not
        // what is handed out.
        return b == null ? new BlobBuffer(bufferSize) : b;
    }

    /** takes a buffer back; it is emptied, and kept while the pool has room */
    public synchronized void release(BlobBuffer buffer) {
        if (buffer == null) {
            return;
        }
        // Emptied before it is kept, so allocate never returns old contents; a buffer that finds
        // the pool full is dropped.
        buffer.reset();
        if (pool.size() < poolSize) {
            pool.push(buffer);
        }
    }
}
