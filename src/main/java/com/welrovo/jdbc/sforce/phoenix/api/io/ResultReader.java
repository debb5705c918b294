package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.type.Expression;

/**
 * The rows a query reads from the service, row by row. getData gives the value of a column of
 * the current row; child readers give the rows of subqueries.
 */
public interface ResultReader {
    boolean read() throws SfException;

    void close() throws SfException;

    default boolean isClosed() {
        return false;
    }

    Object getData(int i) throws SfException;

    default ResultReader getReader(int i) throws SfException {
        // The default has no children, so every index throws, in line with getReaderCount's 0.
        throw new IndexOutOfBoundsException();
    }

    default int getReaderCount() {
        return 0;
    }

    default long getLastModifiedTime() throws SfException {
        // 0 where the reader has no modification time.
        return 0;
    }

    default boolean isRowDeleted() throws SfException {
        return false;
    }

    default Object getDataForAggregatedColumn(int index, Expression expr) throws SfException {
        // The default ignores expr and returns the plain column value.
        return getData(index);
    }
}
