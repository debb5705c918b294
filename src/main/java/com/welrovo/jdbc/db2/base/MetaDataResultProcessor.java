package com.welrovo.jdbc.db2.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Gives the result of a catalog function whose rows the driver knows without asking the server
 * (getTypeInfo).
 */
public interface MetaDataResultProcessor
{
    ResultSet createResultSet() throws SQLException;
}
