package com.welrovo.jdbc.googleanalytics4.phoenix.api.io;

/** The rows of a query, one at a time, as values in the order of the table's columns. */
public interface ResultReader extends AutoCloseable {
    /** The next row, or null after the last. */
    Object[] nextRow();

    /**
     * Declared with no checked exception, so callers need no catch around close.
     */
    @Override
    void close();
}
