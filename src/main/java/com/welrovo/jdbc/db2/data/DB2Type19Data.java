package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseTypeData;
import com.welrovo.jdbc.db2.drda.DrdaConnection;

import java.sql.Types;

/**
 * The data object the connection makes for a BLOB, read over the DRDA connection
 * (DB2ImplConnection.createData).
 */
public class DB2Type19Data extends BaseTypeData
{
    public final BaseConnection connection;
    public final DrdaConnection drdaConnection;

    public DB2Type19Data(BaseConnection connection, DrdaConnection drdaConnection)
    {
        // Reported as BLOB. The DRDA connection the value is read over is kept alongside the base
        // connection.
        super(Types.BLOB);
        this.connection = connection;
        this.drdaConnection = drdaConnection;
    }
}
