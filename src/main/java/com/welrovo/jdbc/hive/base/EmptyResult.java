package com.welrovo.jdbc.hive.base;

/**
 * A DatabaseMetaData result with no rows: what a call gives when the connection has neither rows
 * nor a query for it.
 */
public class EmptyResult extends CachedResult
{
}
