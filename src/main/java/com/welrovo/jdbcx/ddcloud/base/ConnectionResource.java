package com.welrovo.jdbcx.ddcloud.base;

/**
 * A connection as a resource that a resource provider hands out (see BaseClassCreator).
 */
public interface ConnectionResource
{
}
