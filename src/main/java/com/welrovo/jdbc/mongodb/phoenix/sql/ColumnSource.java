package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.query.RowValueReader;

/**
 * A value read from a column of the current row.
 */
public interface ColumnSource extends RowValueReader {
}
