package com.welrovo.jdbc.db2.base;

/**
 * The handle of a statement bound to its connection options. Only BaseClassCreator names it.
 */
public interface ResultHandle
{
}
