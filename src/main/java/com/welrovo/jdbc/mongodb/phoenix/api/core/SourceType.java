package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.net.URI;

/**
 * Where a request is served from: a recorded playback, a local file, a class-path resource, a
 * jar entry, an inline data: URL, or the remote service.
 */
public enum SourceType {
    PLAYBACK,
    FILE,
    RES,
    JAR,
    DATA,
    HTTP;

    /** The source for the URI's scheme; anything not local is HTTP. */
    public static SourceType fromUri(URI uri) {
        // A null URI, or one without a scheme such as a relative path, is treated as HTTP.
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme != null) {
            // Schemes match in any case, so "FILE:" is treated as "file:".
            switch (scheme.toLowerCase()) {
            case "file":
                return FILE;
            case "res":
                return RES;
            case "jar":
                return JAR;
            case "data":
                return DATA;
            default:
                break;
            }
        }
        return HTTP;
    }

    /** Only HTTP requests leave this machine's files and class path. */
    public boolean isRemote() {
        return this == HTTP;
    }
}
