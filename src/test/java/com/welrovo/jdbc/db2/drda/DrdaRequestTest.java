/*
 * Each test opens its own DRDA session to the in-memory Derby server run by the registered
 * DerbyServer extension, and closes it in a finally block. Statements go through a DrdaRequest in
 * a fixed order: startRequest, then one or more build calls, then buildRequest, then execute,
 * after which results are read from the request. Every helper makes a fresh DrdaRequest with its
 * own DrdaChannel over the shared session and its reader, so requests run one after another on one
 * connection.
 */
package com.welrovo.jdbc.db2.drda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrovo.jdbc.db2.DB2ImplConnection;
import com.welrovo.jdbc.db2.DerbyServer;
import com.welrovo.jdbc.db2.base.BaseConnectionProperties;
import com.welrovo.jdbc.db2.base.BaseExceptions;
import com.welrovo.jdbc.db2.base.BaseParameter;
import com.welrovo.jdbc.db2.base.BaseParameters;

import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The statement requests against Derby's network server that the driver tests do not reach the
 * same way: a row longer than a query block, and the output parameters of calls.
 */
public class DrdaRequestTest
{
    /**
     * The tests read the server's port from this field when they connect.
     */
    @RegisterExtension
    static DerbyServer server = new DerbyServer(null);

    /**
     * The connection properties name an in-memory database that create=true makes on first use.
     * The security exchange is then sent and its replies read before the connection checks run, so
     * the caller gets a session whose handshake is done.
     */
    private static DrdaConnection connect() throws SQLException
    {
        DB2ImplConnection impl = new DB2ImplConnection();
        impl.exceptions = new BaseExceptions();
        impl.connectProperties = new BaseConnectionProperties();
        impl.connectProperties.setProperty("databaseName", "memory:requests;create=true");
        impl.connectProperties.setProperty("user", "app");
        impl.connectProperties.setProperty("password", "app");
        DrdaConnection session = new DrdaConnection(impl, "localhost", Integer.toString(server.port), impl.exceptions);
        DrdaChannel channel = new DrdaChannel(session, session.hostEncoding);
        DrdaSecureSession secure = new DrdaSecureSession(impl, session, session.getCommandBuffer(), channel);
        // send must come before receive, because receive(null) reads the server's answers to what
        // send wrote.
        secure.send();
        secure.receive(null);
        session.runConnectionChecks();
        return session;
    }

    private static DrdaRequest request(DrdaConnection session)
    {
        return new DrdaRequest(session.implConnection, session, session.getReader(),
                new DrdaChannel(session, session.hostEncoding), null, true);
    }

    /**
     * Runs one SQL statement without preparing it and returns the update count the request
     * recorded; for the CREATE statements here the count is ignored.
     */
    private static int immediate(DrdaConnection session, String sql) throws SQLException
    {
        DrdaRequest request = request(session);
        request.startRequest();
        request.buildExecuteImmediate(sql, 0);
        request.buildRequest();
        request.execute(null);
        return request.getUpdateCount();
    }

    /** Prepares and opens a query, its rows sent two query blocks at a time. */
    private static DrdaRequest query(DrdaConnection session, String sql) throws SQLException
    {
        DrdaRequest query = request(session);
        query.startRequest();
        // Prepare and open go into the same request, so one execute both describes the query and
        // returns its first query blocks.
        query.buildPrepare(sql, true, false, true, true);
        query.buildOpen(null, false, 2);
        query.buildRequest();
        query.execute(null);
        return query;
    }

    /**
     * Builds parameters numbered from 1, each an input of type Types.NULL that carries the given
     * value. A caller that needs an output slot replaces it afterwards, as the call test does for
     * parameter 2.
     */
    private static BaseParameters parameters(Object... values) throws SQLException
    {
        BaseParameters parameters = new BaseParameters(values.length, null, null);
        for (int i = 0; i < values.length; i++)
            parameters.setParameter(i + 1, BaseParameters.SLOT_IN, new BaseParameter(Types.NULL, values[i]));
        return parameters;
    }

    @Test
    void readsARowLongerThanAQueryBlock() throws Exception
    {
        DrdaConnection session = connect();
        try
        {
            // Two columns of 32000 characters each make one row longer than a query block, so the
            // row has to be read across blocks.
            immediate(session, "CREATE TABLE wide (a VARCHAR(32000), b VARCHAR(32000))");
            immediate(session, "INSERT INTO wide VALUES ('" + "a".repeat(32000) + "', '" + "b".repeat(32000) + "')");
            DrdaResultSet rows = new DrdaResultSet(query(session, "SELECT a, b FROM wide"));
            assertTrue(rows.fetchNext(null));
            // The second column, read in full, is the part that follows the first column's 32000
            // characters. The next fetchNext must then report that this one row was the last.
            assertEquals("b".repeat(32000), rows.getColumn(2, null).getString(-1, null));
            assertFalse(rows.fetchNext(null));
        }
        finally
        {
            session.close();
        }
    }

    /** The procedure the output parameter test calls. */
    public static void twice(int a, int[] b)
    {
        // With PARAMETER STYLE JAVA an OUT parameter arrives as a one-element array, so the result
        // goes into b[0]; called with 21, it gives 42.
        b[0] = 2 * a;
    }

    @Test
    void returnsTheOutputParametersOfCalls() throws Exception
    {
        DrdaConnection session = connect();
        try
        {
            immediate(session, "CREATE PROCEDURE twice(IN a INT, OUT b INT) LANGUAGE JAVA PARAMETER STYLE JAVA "
                    + "NO SQL EXTERNAL NAME 'com.welrovo.jdbc.db2.drda.DrdaRequestTest.twice'");
            DrdaRequest twice = request(session);
            twice.startRequest();
            BaseParameters parameters = parameters(21, null);
            // Parameter 2 becomes an INTEGER output slot, so the call returns the procedure's
            // value into it.
            parameters.setParameter(2, BaseParameters.SLOT_OUT, new BaseParameter(Types.INTEGER, null));
            twice.setParameters(parameters);
            twice.procedureCall = true;
            twice.buildPrepare("CALL twice(?, ?)", false, false, false, false);
            twice.buildExecute(2, false, null);
            twice.buildRequest();
            twice.execute(null);
            // The doubled 21 is read back from the same BaseParameters object that was handed to
            // setParameters.
            assertEquals(42, parameters.getOutputParameter(2).getObject());
        }
        finally
        {
            session.close();
        }
    }
}
