package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.BaseImplConnection;
import com.welrovo.jdbc.db2.base.BaseWarnings;

import java.sql.SQLException;

/**
 * A query of the driver's own (catalog queries, the package manager's checks), run in a section
 * of the connection; in package mode the requests built are sent together with the package work.
 */
public class DrdaQuery extends DrdaRequest
{
    public boolean packageMode;

    public DrdaQuery(BaseImplConnection implConnection, DrdaConnection session, DrdaReader reader,
            DrdaWriter writer, DrdaPackageSection packageSection)
    {
        // closable is always true here, so holdable() is false when section() asks the connection
        // for a section.
        super(implConnection, session, reader, writer, packageSection, true);
    }

    /** Reads the replies of the requests sent. */
    public void receive(BaseWarnings warnings) throws SQLException
    {
        processReply(warnings);
    }
}
