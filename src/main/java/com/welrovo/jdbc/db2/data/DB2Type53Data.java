package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseTypeData;

import java.sql.Types;

/**
 * The data object the connection makes for a fixed-length binary value of the given precision (DB2ImplConnection.createData).
 */
public class DB2Type53Data extends BaseTypeData
{
    public final BaseConnection connection;
    public final int precision;

    public DB2Type53Data(BaseConnection connection, int precision)
    {
        super(Types.BINARY);
        this.connection = connection;
        this.precision = precision;
    }
}
