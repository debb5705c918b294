package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ResponseStream;

/** Moves a response stream back to a byte position a reader noted. */
public final class StreamPositions {
    private StreamPositions() {
    }

    public static void reposition(ResponseStream stream, int offset) {
        stream.reposition(offset);
    }
}
