package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseTypeData;
import com.welrovo.jdbc.db2.drda.DrdaConnection;
import com.welrovo.jdbc.db2.util.CharacterConverter;

import java.sql.Types;

/**
 * The data object the connection makes for a CLOB, read over the DRDA connection in its
 * converter's code page (DB2ImplConnection.createData).
 */
public class DB2Type20Data extends BaseTypeData
{
    public final BaseConnection connection;
    public final DrdaConnection drdaConnection;
    public final CharacterConverter converter;

    public DB2Type20Data(BaseConnection connection, DrdaConnection drdaConnection, CharacterConverter converter)
    {
        // Reported as CLOB. Both connections and the converter are final, so the value is always
        // read over the same DRDA connection and in the same code page.
        super(Types.CLOB);
        this.connection = connection;
        this.drdaConnection = drdaConnection;
        this.converter = converter;
    }
}
