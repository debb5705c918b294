/*
 * A row-by-row report: per-column type, size and name by index, then read and getData for each
 * row, and close at the end.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public interface ReportResult {
    String footprint = "$Revision$";

    int getFieldCount();

    int getSqlType(int i);

    int getNativeType(int i);

    int getPrecision(int i);

    int getScale(int i);

    int getSize(int i);

    String getName(int i);

    boolean read() throws SqlException;

    Object getData(int i) throws SqlException;

    void close() throws SqlException;

    int getRowCount();
}
