package com.welrovo.jdbc.db2.base;

/**
 * The options of a statement (type, concurrency, holdability). Only BaseClassCreator names it.
 */
public interface StatementOptions extends com.welrovo.jdbc.ddcloud.base.StatementOptions
{
}
