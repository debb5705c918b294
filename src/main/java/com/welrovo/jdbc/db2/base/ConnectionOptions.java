package com.welrovo.jdbc.db2.base;

/**
 * The options of a connection a statement is bound with. Only BaseClassCreator names it.
 */
public interface ConnectionOptions
{
}
