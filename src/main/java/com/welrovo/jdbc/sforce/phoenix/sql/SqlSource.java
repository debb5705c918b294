package com.welrovo.jdbc.sforce.phoenix.sql;

/** Where a table's rows are read for the SQL engine. */
public interface SqlSource {
}
