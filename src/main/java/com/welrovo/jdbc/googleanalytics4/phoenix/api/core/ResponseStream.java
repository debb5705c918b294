package com.welrovo.jdbc.googleanalytics4.phoenix.api.core;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A response body held in memory, that a reader can go back to any byte position of; closing it
 * keeps it readable.
 */
public class ResponseStream extends ByteArrayInputStream {
    public ResponseStream(byte[] body) {
        super(body);
    }

    /** Moves to a byte position counted from the start of the body. */
    public synchronized void reposition(int position) {
        // Clamped to 0 through size: -5 gives 0, and a position past the end gives the end. The
        // mark moves too, so reset() comes back here.
        this.pos = Math.max(0, Math.min(position, count));
        this.mark = this.pos;
    }

    /** The length of the body in bytes. */
    public int size() {
        return count;
    }

    @Override
    public String toString() {
        // Decodes the whole body, whatever the read position is.
        return new String(buf, 0, count, StandardCharsets.UTF_8);
    }
}
