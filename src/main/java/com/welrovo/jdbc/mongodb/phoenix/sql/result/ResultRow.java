package com.welrovo.jdbc.mongodb.phoenix.sql.result;

/**
 * A value that stands for a row of a result (a structured value the adapter returns).
 */
public interface ResultRow {
}
