package com.welrovo.jdbc.db2.base;

import java.sql.SQLException;

/**
 * SQLException raised when the connection asks for custom exceptions, and for socket time-outs.
 */
public class CustomSQLException extends SQLException
{
    public CustomSQLException(String reason)
    {
        super(reason);
    }

    public CustomSQLException(String reason, String sqlState)
    {
        super(reason, sqlState);
    }

    public CustomSQLException(String reason, String sqlState, int vendorCode)
    {
        super(reason, sqlState, vendorCode);
    }
}
