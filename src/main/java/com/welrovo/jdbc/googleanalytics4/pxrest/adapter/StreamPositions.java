package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import java.io.IOException;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ResponseStream;

/** Moves a response stream back to a byte position a reader noted. */
public final class StreamPositions {
    private StreamPositions() {
    }

    /** Goes to the byte offset; throws IOException where it is outside the response. */
    public static void reposition(ResponseStream stream, int offset) throws IOException {
        // An offset equal to the size is allowed and puts the stream at its end. For example, a
        // 100-byte response accepts 0 to 100.
        if (offset < 0 || offset > stream.size())
            throw new IOException("Position " + offset + " is outside the response (" + stream.size() + " bytes)");
        stream.reposition(offset);
    }
}
