package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.BaseImplConnection;
import com.welrovo.jdbc.db2.base.BaseWarnings;

import java.sql.SQLException;

/**
 * The connection's own requests: ending the unit of work with a commit (RDBCMM) or a rollback
 * (RDBRLLBCK), alone or added to a chain of other requests, and reading their replies.
 */
public class DrdaRequestBuilder extends DrdaConversation
{
    static final int RDBCMM = 0x200E, RDBRLLBCK = 0x200F, ENDUOWRM = 0x220C;

    /** sendEndUnitOfWork's kinds. */
    public static final int COMMIT = 1, ROLLBACK = 2;

    public DrdaRequestBuilder(BaseImplConnection implConnection, DrdaConnection session,
            DrdaCommandBuffer commandBuffer, DrdaChannel channel)
    {
        super(implConnection, session, commandBuffer, channel);
    }

    /** Adds a commit to the requests built so far. */
    public void addCommit()
    {
        addRequest(RDBCMM);
    }

    /** Adds a rollback to the requests built so far. */
    public void addRollback()
    {
        addRequest(RDBRLLBCK);
    }

    private void addRequest(int codePoint)
    {
        commandBuffer.startDss(DrdaCommandBuffer.RQSDSS, false);
        commandBuffer.startObject(codePoint);
        commandBuffer.endObject();
    }

    /** Sends the requests built. */
    public void send() throws SQLException
    {
        flush();
    }

    /** Sends a commit (1) or a rollback (2) on its own. */
    public void sendEndUnitOfWork(int kind) throws SQLException
    {
        // Dropping what was built first makes the commit or rollback travel alone, not behind
        // requests added earlier.
        commandBuffer.release();
        // Any kind other than ROLLBACK sends a commit.
        addRequest(kind == ROLLBACK ? RDBRLLBCK : RDBCMM);
        flush();
    }

    /** Reads the replies: an error reply message or a negative SQLCODE fails the request. */
    public void receive(BaseWarnings warnings) throws SQLException
    {
        // The first error is thrown, with the errors of later replies chained to it, so every
        // reply is read before anything is thrown.
        SQLException first = null;
        for (DrdaReader.Ddm reply : readReply())
        {
            SQLException error = null;
            // ENDUOWRM is left out of the severity check; any other reply at error severity fails
            // the request.
            if (reply.codePoint == SQLCARD)
                error = checkSqlcard(reply, warnings);
            else if (reply.codePoint != ENDUOWRM && severity(reply) >= SVRCOD_ERROR)
                error = replyError(reply, "HY000");
            if (first == null)
                first = error;
            else if (error != null)
                first.setNextException(error);
        }
        if (first != null)
            throw first;
    }
}
