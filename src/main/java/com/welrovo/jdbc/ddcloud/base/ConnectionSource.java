package com.welrovo.jdbc.ddcloud.base;

/**
 * Gives the driver connection behind a JDBC connection. Only BaseClassCreator names it.
 */
public interface ConnectionSource
{
}
