package com.welrovo.jdbc.db2.base;

/**
 * The options a catalog result is built with. Only BaseClassCreator names it.
 */
public interface ResultOptions
{
}
