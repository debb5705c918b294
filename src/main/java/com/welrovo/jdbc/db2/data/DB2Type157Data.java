package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseTypeData;

import java.sql.Types;

/**
 * The data object the connection makes for a zoned decimal of the given precision and scale
 * (DB2ImplConnection.createData).
 */
public class DB2Type157Data extends BaseTypeData
{
    public final BaseConnection connection;
    public final int precision;
    public final int scale;

    public DB2Type157Data(BaseConnection connection, int precision, int scale)
    {
        // Reported as NUMERIC. precision counts digits and scale counts the digits right of the
        // point. Neither is checked here.
        super(Types.NUMERIC);
        this.connection = connection;
        this.precision = precision;
        this.scale = scale;
    }
}
