package com.welrovo.jdbc.ddcloud.base;

/**
 * A request for a result set, as BaseClassCreator creates it. Only BaseClassCreator names it.
 */
public interface ResultSetRequest
{
}
