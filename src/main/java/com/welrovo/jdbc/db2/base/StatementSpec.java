package com.welrovo.jdbc.db2.base;

/**
 * A statement to prepare (SQL, result set type, concurrency, holdability). Only BaseClassCreator names it.
 */
public interface StatementSpec
{
}
