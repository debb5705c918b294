package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

import com.welrovo.jdbc.mongodb.phoenix.sql.Row;

/**
 * Walks rows of a table or an index, one at a time.
 */
public interface RowIterator {

    /** the next row, null at the end */
    Row fetchRow();

    boolean hasNext();

    void release();
}
