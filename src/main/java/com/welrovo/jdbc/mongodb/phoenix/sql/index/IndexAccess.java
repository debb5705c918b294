package com.welrovo.jdbc.mongodb.phoenix.sql.index;

import com.welrovo.jdbc.mongodb.phoenix.sql.Row;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowIterator;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;

/**
 * What the engine asks of an index: adding and removing rows, finding rows by key and walking
 * them in index order.
 */
public interface IndexAccess {

    /**
     * The row's place is decided by its values at the indexed columns.
     */
    void addRow(Session session, RowContext context, Row row);

    void removeRow(Session session, RowContext context, Row row);

    /** the rows whose indexed columns equal those of data */
    RowIterator find(Session session, RowContext context, Object[] data);

    /** the rows whose indexed columns equal those of data (the test of an existing row) */
    RowIterator probe(Session session, RowContext context, Object[] data);

    /**
     * All rows in index order; with bounds (values of the leading index columns) only the rows
     * that match them.
     */
    RowIterator openIterator(Session session, RowContext context, Object[] bounds);

    /**
     * The number of rows the index holds.
     */
    int size();

    /**
     * Drops every row; the index can still be used afterwards.
     */
    void clear();
}
