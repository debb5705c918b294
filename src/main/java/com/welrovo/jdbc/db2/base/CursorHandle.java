package com.welrovo.jdbc.db2.base;

/**
 * A cursor made from statement settings and options. Only BaseClassCreator names it.
 */
public interface CursorHandle
{
}
