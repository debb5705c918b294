package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.BaseImplConnection;

/**
 * The requests of a query: prepared (with its result described) and opened in its package
 * section, the cursor then read as a result set.
 */
public class DrdaStaticRequest extends DrdaRequest
{
    /** The statement's text changed since the query was last prepared. */
    public boolean newStatement = true;

    public DrdaStaticRequest(BaseImplConnection implConnection, DrdaConnection session, DrdaReader reader,
            DrdaWriter writer, DrdaPackageSection packageSection, boolean closable)
    {
        super(implConnection, session, reader, writer, packageSection, closable);
    }

    @Override
    public void buildPrepare(String sql, boolean describe, boolean immediate, boolean query, boolean readOnly)
            throws java.sql.SQLException
    {
        // Cleared on every prepare, so it stays true only until the first prepare after the text
        // was set.
        newStatement = false;
        super.buildPrepare(sql, describe, immediate, query, readOnly);
    }
}
