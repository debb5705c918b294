package com.welrovo.jdbcx.ddcloud.base;

/**
 * Something that hands out connection resources (see BaseClassCreator).
 */
public interface ResourceProvider
{
}
