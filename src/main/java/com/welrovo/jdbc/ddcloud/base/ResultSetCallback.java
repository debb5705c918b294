package com.welrovo.jdbc.ddcloud.base;

/**
 * Told about the rows of a result set request. Only BaseClassCreator names it.
 */
public interface ResultSetCallback
{
}
