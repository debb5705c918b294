package com.welrovo.jdbc.ddcloud.base;

/**
 * Turns the errors of a source into SQLExceptions. Only BaseClassCreator names it.
 */
public interface ErrorWrapper
{
}
