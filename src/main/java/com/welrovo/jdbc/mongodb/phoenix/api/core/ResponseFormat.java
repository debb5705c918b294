package com.welrovo.jdbc.mongodb.phoenix.api.core;

/**
 * Enum with output formats
 */
public enum ResponseFormat
{
    /**
     * The format is chosen automatically
     */
    AUTO(null),

    /**
     * Map of values
     */
    MAP(null),

    /**
     * CSV output
     */
    CSV("text/csv"),

    /**
     * CSV output, but rows are streamed as long as we receive them
     */
    STREAM_CSV(true, CSV, "text/csv"),

    /**
     * Plain text output
     */
    TEXT("text/plain"),

    /**
     * Plain text output, but rows are streamed as long as we receive them
     */
    STREAM_TEXT(true, TEXT, "text/plain"),

    /**
     * Lines of text
     */
    LINES("text/plain"),

    /**
     * HTML output
     */
    HTML("text/html"),

    /**
     * XML output
     */
    XML("application/xml"),

    /**
     * XML output, but rows are streamed as long as we receive them
     */
    STREAM_XML(true, XML, "application/xml"),

    /**
     * JSON output
     */
    JSON("application/json"),

    /**
     * JSON output, but rows are streamed as long as we receive them
     */
    STREAM_JSON(true, JSON, "application/json"),

    /**
     * YAML output
     */
    YAML("application/yaml"),

    /**
     * Protobuf binary encoding of messages
     */
    PROTOBUF("application/protobuf"),

    /**
     * Protobuf binary encoding of messages, streamed
     */
    STREAM_PROTOBUF(true, PROTOBUF, "application/protobuf"),

    /**
     * Binary encoding of messages, streamed
     */
    STREAM_BINARY(true, null, null),

    /**
     * Internal format used for error reporting.
     */
    ERROR(null),

    /**
     * Internal format used for empty response.
     */
    EMPTY(null);

    private final boolean streaming;
    private final ResponseFormat baseFormat;
    private final String contentType;

    /**
     * Non-streaming formats are their own base format.
     */
    private ResponseFormat(String contentType)
    {
        this.streaming = false;
        this.baseFormat = this;
        this.contentType = contentType;
    }

    /**
     * A streaming format points at the non-streamed format with the same content type. The base
     * may be null, as for STREAM_BINARY.
     */
    private ResponseFormat(boolean streaming, ResponseFormat baseFormat, String contentType)
    {
        this.streaming = streaming;
        this.baseFormat = baseFormat;
        this.contentType = contentType;
    }

    public boolean isStreaming()
    {
        return streaming;
    }

    public ResponseFormat getBaseFormat()
    {
        // Returns this constant for non-streaming formats and the matching non-streamed format for
        // streaming ones. Returns null for STREAM_BINARY.
        return baseFormat;
    }

    public String getContentType()
    {
        // Null for AUTO, MAP, ERROR, EMPTY and STREAM_BINARY, which have no fixed content type.
        return contentType;
    }
}
