package com.welrovo.jdbc.ddcloud.base;

/**
 * The rows of a prepared statement's batch. Only BaseClassCreator names it.
 */
public interface BatchHandle
{
}
