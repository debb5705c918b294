/*
 * A forward cursor over DataRecords: read moves to the next row and reports whether one exists.
 * Callers then close it.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

public interface ReadResult extends DataRecord {
    String footprint = "$Revision$";

    boolean read() throws ConversionException;

    void close() throws ConversionException;

    boolean isClosed();

    boolean isRowDeleted() throws ConversionException;

    long getLastModifiedTime() throws ConversionException;
}
