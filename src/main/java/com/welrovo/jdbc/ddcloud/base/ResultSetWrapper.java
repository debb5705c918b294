package com.welrovo.jdbc.ddcloud.base;

/**
 * A result set built over a parameter binder and its columns. Only BaseClassCreator names it.
 */
public interface ResultSetWrapper
{
}
