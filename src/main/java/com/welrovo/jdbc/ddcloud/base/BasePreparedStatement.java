package com.welrovo.jdbc.ddcloud.base;

/**
 * A prepared statement as BaseClassCreator creates it. Only BaseClassCreator names it.
 */
public interface BasePreparedStatement extends java.sql.PreparedStatement
{
}
