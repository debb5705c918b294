package com.welrovo.jdbc.ddcloud.base;

/**
 * A procedure call built from a row of parameter descriptions. Only BaseClassCreator names it.
 */
public interface CallableHandle
{
}
