package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseTypeData;

import java.sql.Types;

/**
 * The data object the connection makes for a packed decimal of the given byte length and scale
 * (DB2ImplConnection.createData).
 */
public class DB2Type156Data extends BaseTypeData
{
    public final BaseConnection connection;
    public final int length;
    public final int scale;

    public DB2Type156Data(BaseConnection connection, int length, int scale)
    {
        // Reported as DECIMAL. length is the byte length as given, not a count of digits, and is
        // not checked here.
        super(Types.DECIMAL);
        this.connection = connection;
        this.length = length;
        this.scale = scale;
    }
}
