package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseTypeData;

import java.sql.Types;

/**
 * The data object the connection makes for a fixed-length value of the given precision (DB2ImplConnection.createData).
 */
public class DB2Type2Data extends BaseTypeData
{
    public final BaseConnection connection;
    public final int precision;

    public DB2Type2Data(BaseConnection connection, int precision)
    {
        super(Types.CHAR);
        this.connection = connection;
        this.precision = precision;
    }
}
