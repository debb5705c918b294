package com.welrovo.jdbc.db2.base;

/**
 * A result without rows.
 */
public class BaseImplResultSetEmpty extends BaseImplResultSetRows
{
    public BaseImplResultSetEmpty()
    {
        // No rows, so the first advance returns false.
        super(new BaseData[0][]);
    }
}
