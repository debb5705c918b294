package com.welrovo.jdbc.db2.util;

/**
 * Something a result set is bound to and hears from: the request whose reply it reads, or the
 * core of another result set it takes over.
 */
public interface ResultSetEvent
{
}
