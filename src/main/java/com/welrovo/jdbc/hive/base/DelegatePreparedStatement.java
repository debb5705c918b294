package com.welrovo.jdbc.hive.base;

import java.sql.PreparedStatement;

/**
 * A prepared statement that stands in for a BasePreparedStatement (a spy or pool wrapper);
 * getEffectiveStatement hands it out in place of the statement it wraps.
 */
public interface DelegatePreparedStatement extends PreparedStatement
{
}
