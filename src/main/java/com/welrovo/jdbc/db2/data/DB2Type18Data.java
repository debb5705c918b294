package com.welrovo.jdbc.db2.data;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseTypeData;
import com.welrovo.jdbc.db2.util.CharacterConverter;

import java.sql.Types;

/**
 * The data object the connection makes for text in the code page of its converter
 * (DB2ImplConnection.createData).
 */
public class DB2Type18Data extends BaseTypeData
{
    public final BaseConnection connection;
    public final CharacterConverter converter;

    public DB2Type18Data(BaseConnection connection, CharacterConverter converter)
    {
        // Reported as CHAR. The converter is final, so the code page is fixed for the life of this
        // data object.
        super(Types.CHAR);
        this.connection = connection;
        this.converter = converter;
    }
}
