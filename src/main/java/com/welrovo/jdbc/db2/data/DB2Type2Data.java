package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseTypeData;

/**
 * The data object the connection makes for values of the data type with method id 2, of the
 * given precision (DB2ImplConnection.createData).
 */
public class DB2Type2Data extends BaseTypeData
{
    public final BaseConnection connection;
    public final int precision;

    public DB2Type2Data(BaseConnection connection, int precision)
    {
        // Uses the no-argument BaseTypeData constructor. precision is kept as given, with no range
        // check here.
        super();
        this.connection = connection;
        this.precision = precision;
    }
}
