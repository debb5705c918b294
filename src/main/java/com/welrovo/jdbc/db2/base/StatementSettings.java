package com.welrovo.jdbc.db2.base;

/**
 * The settings of a statement (type, concurrency, holdability). Only BaseClassCreator names it.
 */
public interface StatementSettings
{
}
