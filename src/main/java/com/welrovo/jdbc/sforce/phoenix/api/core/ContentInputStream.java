package com.welrovo.jdbc.sforce.phoenix.api.core;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The body of a REST answer; getContent gives the underlying stream. */
public class ContentInputStream extends FilterInputStream {
    public ContentInputStream(InputStream in) {
        super(in);
    }

    public InputStream getContent() {
        // The wrapped stream itself. Reads through it skip this filter but share the same
        // position.
        return in;
    }
}
