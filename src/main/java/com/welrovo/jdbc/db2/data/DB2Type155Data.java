package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseTypeData;

/**
 * The data object the connection makes for a value of the data type with method id 155
 * (DB2ImplConnection.createData).
 */
public class DB2Type155Data extends BaseTypeData
{
    public final BaseConnection connection;

    public DB2Type155Data(BaseConnection connection)
    {
        // Uses BaseTypeData's no-argument constructor: no JDBC type is given, only the connection.
        super();
        this.connection = connection;

    }
}
