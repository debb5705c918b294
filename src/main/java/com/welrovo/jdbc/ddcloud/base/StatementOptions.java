package com.welrovo.jdbc.ddcloud.base;

/**
 * The options of a statement (type, concurrency, holdability). Only BaseClassCreator names it.
 */
public interface StatementOptions
{
}
