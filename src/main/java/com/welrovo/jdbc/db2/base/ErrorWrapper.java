package com.welrovo.jdbc.db2.base;

/**
 * Turns the errors of a source into SQLExceptions. Only BaseClassCreator names it.
 */
public interface ErrorWrapper extends com.welrovo.jdbc.ddcloud.base.ErrorWrapper
{
}
