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
 * same way: a row longer than a query block, parameters described and an open cursor closed, and
 * the result sets and output parameters of calls.
 */
public class DrdaRequestTest
{
    @RegisterExtension
    static DerbyServer server = new DerbyServer(null);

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
        query.buildPrepare(sql, true, false, true, true);
        query.buildOpen(null, false, 2);
        query.buildRequest();
        query.execute(null);
        return query;
    }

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
            immediate(session, "CREATE TABLE wide (a VARCHAR(32000), b VARCHAR(32000))");
            immediate(session, "INSERT INTO wide VALUES ('" + "a".repeat(32000) + "', '" + "b".repeat(32000) + "')");
            DrdaResultSet rows = new DrdaResultSet(query(session, "SELECT a, b FROM wide"));
            assertTrue(rows.fetchNext(null));
            assertEquals("b".repeat(32000), rows.getColumn(2, null).getString(-1, null));
            assertFalse(rows.fetchNext(null));
        }
        finally
        {
            session.close();
        }
    }

    @Test
    void describesParametersAndClosesAnOpenCursor() throws Exception
    {
        DrdaConnection session = connect();
        try
        {
            DrdaRequest query = request(session);
            query.startRequest();
            query.setParameters(parameters((Object) null));
            query.buildPrepare("SELECT tablename FROM sys.systables WHERE tablename > ?", true, false, true, true);
            query.buildDescribeInput(2);
            query.buildRequest();
            query.execute(null);
            assertEquals(Types.VARCHAR, query.parameters.getDescriptor(0).sqlType);
            query.startRequest();
            query.setParameters(parameters("A"));
            query.buildOpen(null, false, 1);
            query.buildRequest();
            query.execute(null);
            DrdaResultSet rows = new DrdaResultSet(query);
            assertTrue(rows.fetchNext(null));
            rows.closeCursor(null, true);
            rows.send();
            rows.processReply(null);
            assertFalse(rows.cursorOpen);
            query.startRequest();
            query.setParameters(parameters("SYSVIEWS"));
            query.buildOpen(null, false, 1);
            query.buildRequest();
            query.execute(null);
            rows = new DrdaResultSet(query);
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
        b[0] = 2 * a;
    }

    @Test
    void returnsTheResultSetsAndOutputParametersOfCalls() throws Exception
    {
        DrdaConnection session = connect();
        try
        {
            immediate(session, "CREATE PROCEDURE twice(IN a INT, OUT b INT) LANGUAGE JAVA PARAMETER STYLE JAVA "
                    + "NO SQL EXTERNAL NAME 'com.welrovo.jdbc.db2.drda.DrdaRequestTest.twice'");
            DrdaRequest twice = request(session);
            twice.startRequest();
            BaseParameters parameters = parameters(21, null);
            parameters.setParameter(2, BaseParameters.SLOT_OUT, new BaseParameter(Types.INTEGER, null));
            twice.setParameters(parameters);
            twice.procedureCall = true;
            twice.buildPrepare("CALL twice(?, ?)", false, false, false, false);
            twice.buildExecute(2, false, null);
            twice.buildRequest();
            twice.execute(null);
            assertEquals(42, parameters.getOutputParameter(2).getObject());

            DrdaRequest call = request(session);
            call.startRequest();
            call.procedureCall = true;
            call.buildPrepare("CALL SYSIBM.SQLTABLES(NULL, 'SYS', 'SYSTAB%', NULL, NULL)", false, false, false, false);
            call.buildExecute(2, false, null);
            call.buildRequest();
            call.execute(null);
            assertEquals(1, call.resultSetCount);
            assertEquals(DrdaRequest.STATE_OPEN, call.getResultState());
            DrdaResultSet tables = call.resultSets[0].core;
            assertEquals("TABLE_NAME", tables.columns[2].name);
            assertTrue(tables.fetchNext(null));
            assertEquals("SYSTABLEPERMS", tables.getColumn(3, null).getString(-1, null));
            assertTrue(tables.fetchNext(null));
            assertEquals("SYSTABLES", tables.getColumn(3, null).getString(-1, null));
            assertFalse(tables.fetchNext(null));
        }
        finally
        {
            session.close();
        }
    }
}
