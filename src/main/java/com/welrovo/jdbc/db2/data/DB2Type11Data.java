package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseTypeData;

/**
 * The data object the connection makes for a value of the data type with method id 11
 * (DB2ImplConnection.createData).
 */
public class DB2Type11Data extends BaseTypeData
{
    public final BaseConnection connection;

    public DB2Type11Data(BaseConnection connection)
    {
        // Uses BaseTypeData's no-argument constructor: no JDBC type is given, only the connection.
        super();
        this.connection = connection;

    }
}
