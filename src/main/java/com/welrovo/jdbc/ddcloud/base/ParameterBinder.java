package com.welrovo.jdbc.ddcloud.base;

/**
 * Binds the parameter values of a statement. Only BaseClassCreator names it.
 */
public interface ParameterBinder
{
}
