package com.welrovo.jdbc.sforce.phoenix.api.core;

/** Content types of REST requests and answers; STREAM_ types are read as streams. */
public enum ContentType2 {
    JSON("application/json", false),
    XML("application/xml", false),
    CSV("text/csv", false),
    /**
     * Same MIME type as CSV; only the stream flag tells the two apart.
     */
    STREAM_CSV("text/csv", true),
    STREAM_XML("application/xml", true);

    private final String contentType;
    private final boolean stream;

    ContentType2(String contentType, boolean stream) {
        this.contentType = contentType;
        this.stream = stream;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isStream() {
        return stream;
    }
}
