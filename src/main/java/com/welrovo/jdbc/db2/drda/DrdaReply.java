package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.BaseImplConnection;

/**
 * What a statement request gets back from the server: the SQLCAs, SQLDAs and the cursor of a query
 * it opened, read as DrdaResultSet reads them.
 */
public class DrdaReply extends DrdaResultSet
{
    protected DrdaReply(BaseImplConnection implConnection, DrdaConnection session, DrdaReader reader,
            DrdaWriter writer)
    {
        // Adds nothing to DrdaResultSet; DrdaRequest builds these for a call's returned cursors
        // and output parameters.
        super(implConnection, session, reader, writer);
    }
}
