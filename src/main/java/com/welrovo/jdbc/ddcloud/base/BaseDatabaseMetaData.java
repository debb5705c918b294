package com.welrovo.jdbc.ddcloud.base;

/**
 * Database metadata as BaseClassCreator creates it. Only BaseClassCreator names it.
 */
public interface BaseDatabaseMetaData extends java.sql.DatabaseMetaData
{
}
