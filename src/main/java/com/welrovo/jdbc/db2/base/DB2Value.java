package com.welrovo.jdbc.db2.base;

import java.sql.SQLException;
import java.sql.Types;

/**
 * A column value of a DB2 result set: the value decoded from the server's row, or one the driver
 * sets itself (the metadata result sets fill in columns the server does not send).
 */
public class DB2Value extends BaseTypeData
{
    public DB2Value()
    {
    }

    public DB2Value(int sqlType, Object value)
    {
        super(sqlType);
        this.value = value;
    }

    public void setNull()
    {
        value = null;
    }

    public void setString(String text)
    {
        sqlType = Types.VARCHAR;
        value = text;
    }

    public void setInt(int number)
    {
        sqlType = Types.INTEGER;
        value = number;
    }

    /** The value, and the java.sql.Types type it is of. */
    public void setObject(int type, Object object)
    {
        sqlType = type;
        value = object;
    }

    /** The value as text, cut to maxLength characters when maxLength is not negative. */
    public String getText(int maxLength, BaseExceptions exceptions) throws SQLException
    {
        return getString(maxLength, exceptions);
    }

    /** The value as a number (0 for NULL). */
    public int getNumber(BaseExceptions exceptions) throws SQLException
    {
        return getInt(exceptions);
    }
}
