package com.welrovo.jdbc.db2.base;

/**
 * A catalog result set built from result options. Only BaseClassCreator names it.
 */
public interface MetaDataResult
{
}
