package com.welrovo.jdbc.mongodb.util;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Keeps up to maxIdle idle buffers; acquire() never blocks, and it creates a buffer when none is
 * idle.
 */
public class BufferPool {
    public static final int DEFAULT_MAX_IDLE = 10;

    public static final int DEFAULT_BUFFER_SIZE = 32*1024;

    final ArrayBlockingQueue<ResizableByteBuffer> pool;

    final int bufferSize;
    /**
     * These counters are updated without synchronization, unlike the queue.
     */
    private int poolHits;
    private int buffersCreated;
    private int buffersDiscarded;

    public BufferPool(int maxIdle, int bufferSize) {
        // The capacity bounds idle buffers only, not buffers in use; ArrayBlockingQueue rejects
        // maxIdle below 1.
        pool = new ArrayBlockingQueue<ResizableByteBuffer>(maxIdle);
        this.bufferSize = bufferSize;
    }

    /**
     * Returns an idle buffer from this pool.  If no idle buffer is available, a new buffer is
     * created with a size as specified in the constructor for this pool.
     */
    public ResizableByteBuffer acquire() {
        ResizableByteBuffer result = pool.poll();
        if (result == null) {
            result = new ResizableByteBuffer(bufferSize);
            buffersCreated++;
        } else {
            poolHits++;
        }
        return result;
    }

    /**
     * Release an object back to the pool.
     */
    public void release(ResizableByteBuffer buf) {
        // A full pool drops the buffer, leaving it to garbage collection.
        if (! pool.offer(buf)) {
            buffersDiscarded++;
        }
    }

    /**
     * Get the current statistics for this pool as a user-friendly string.
     */
    public String getStatistics() {
        return "poolHits=" + poolHits +
            ";buffersCreated=" + buffersCreated +
            ";buffersDiscarded=" + buffersDiscarded;
    }
}
