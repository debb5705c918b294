package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.DB2ImplResultSet;
import com.welrovo.jdbc.db2.DB2ImplResultSetDatabaseMetaData;
import com.welrovo.jdbc.db2.DB2ImplStatement;
import com.welrovo.jdbc.db2.base.BaseImplConnection;

/**
 * The requests of a statement that changes data or calls a procedure: prepared and executed with
 * its parameters, executed at once, or run as a batch whose entries make one chain of requests.
 */
public class DrdaDynamicRequest extends DrdaRequest
{
    public final DB2ImplStatement statement;
    /** The batch runs as one request with rows of parameters / as chained requests. */
    public boolean arrayBatch;
    public boolean chainedBatch;
    /** The last entry of the batch is built. */
    public boolean batchEnd = true;
    /** The batch's statement was prepared in its chain. */
    public boolean batchPrepared;
    /** The section of the package the statement's section is given back through. */
    public DrdaPackageSection releaseSection;

    public DrdaDynamicRequest(BaseImplConnection implConnection, DrdaConnection session, DrdaReader reader,
            DrdaWriter writer, DB2ImplStatement statement, DrdaPackageSection packageSection, boolean closable)
    {
        // Section handling and reply reading come from DrdaRequest.
        super(implConnection, session, reader, writer, packageSection, closable);
        this.statement = statement;
    }

    /** A catalog function's call (the statement's metaDataType set) returns metadata result sets. */
    @Override
    protected DB2ImplResultSet wrapResultSet(DrdaReply cursor) throws java.sql.SQLException
    {
        // With a null statement, or metaDataType 0, the request gets the ordinary result set.
        if (statement != null && statement.metaDataType != 0)
            return new DB2ImplResultSetDatabaseMetaData(cursor, session);
        // This covers any statement that is not a catalog function's call.
        return super.wrapResultSet(cursor);
    }
}
