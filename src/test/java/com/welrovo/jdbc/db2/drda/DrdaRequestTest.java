package com.welrovo.jdbc.db2.drda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrovo.jdbc.db2.DB2ImplConnection;
import com.welrovo.jdbc.db2.DerbyServer;
import com.welrovo.jdbc.db2.base.BaseConnectionProperties;
import com.welrovo.jdbc.db2.base.BaseExceptions;
import com.welrovo.jdbc.db2.base.BaseParameter;
import com.welrovo.jdbc.db2.base.BaseParameters;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The statement requests against Derby's network server: execute immediate, prepare with the
 * result described, execute with parameters in an SQLDTA, open a query and read its rows over
 * several query blocks, describe parameters, LOBs sent and read as external data (the driver's
 * Blob and Clob), the result sets and output parameters of calls, and an SQLCARD error as an
 * SQLException.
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
    void runsStatementsAndReadsTheRows() throws Exception
    {
        DrdaConnection session = connect();
        try
        {
            assertEquals(0, session.serverClass);
            assertEquals(10, session.serverMajorVersion);
            immediate(session, "CREATE TABLE item (id INT NOT NULL, name VARCHAR(1000), price DECIMAL(9,2), "
                    + "made DATE, seen TIMESTAMP)");
            DrdaRequest insert = request(session);
            insert.startRequest();
            insert.buildPrepare("INSERT INTO item VALUES (?, ?, ?, ?, ?)", false, false, false, false);
            insert.buildRequest();
            insert.execute(null);
            for (int i = 1; i <= 100; i++)
            {
                insert.startRequest();
                insert.setParameters(i == 2 ? parameters(2, null, null, null, null)
                        : parameters(i, "item " + i + " " + "x".repeat(500), new BigDecimal("-12.5").add(BigDecimal.valueOf(i)),
                                Date.valueOf("2024-02-29"), Timestamp.valueOf("2024-02-29 13:14:15.123456789")));
                insert.buildExecute(1, false, null);
                insert.buildRequest();
                insert.execute(null);
                assertEquals(1, insert.getUpdateCount());
            }
            assertEquals(99, immediate(session, "UPDATE item SET price = price + 1 WHERE id <> 2"));

            DrdaRequest query = query(session, "SELECT id, name, price, made, seen FROM item ORDER BY id");
            assertEquals(DrdaRequest.STATE_OPEN, query.getResultState());
            assertEquals("NAME", query.getColumnInfo().getColumn(2).name);
            assertEquals(Types.DECIMAL, query.getColumnInfo().getColumn(3).sqlType);
            assertEquals(9, query.getColumnInfo().getColumn(3).precision);
            DrdaResultSet rows = session.pool.acquire(DrdaResultSet.class, query);
            int count = 0;
            while (rows.fetchNext(null))
            {
                count++;
                assertEquals(count, rows.getColumn(1, null).getInt(null));
                if (count == 2)
                {
                    assertTrue(rows.getColumn(2, null).isNull());
                    assertTrue(rows.getColumn(5, null).isNull());
                }
                else
                {
                    assertTrue(rows.getColumn(2, null).getString(-1, null).startsWith("item " + count + " x"));
                    assertEquals(new BigDecimal("-11.50").add(BigDecimal.valueOf(count)), rows.getColumn(3, null).getObject());
                    assertEquals(Date.valueOf("2024-02-29"), rows.getColumn(4, null).getObject());
                    assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456789"), rows.getColumn(5, null).getObject());
                }
            }
            assertEquals(100, count);
            assertTrue(rows.isQueryComplete());
            rows.closeCursor(null, true);
            rows.send();
            rows.processReply(null);
            assertFalse(rows.cursorOpen);
        }
        finally
        {
            session.close();
        }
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

    @Test
    void sendsAndReadsLobsAsExternalData() throws Exception
    {
        DrdaConnection session = connect();
        try
        {
            immediate(session, "CREATE TABLE doc (id INT, body BLOB(1M), note CLOB(1M))");
            byte[] body = new byte[100000];
            for (int i = 0; i < body.length; i++)
                body[i] = (byte) i;
            String note = "\u00e9t\u00e9 ".repeat(20000);
            DrdaRequest insert = request(session);
            insert.startRequest();
            insert.setParameters(parameters(1, body, note));
            insert.buildPrepare("INSERT INTO doc VALUES (?, ?, ?)", false, false, false, false);
            insert.buildExecute(2, false, null);
            insert.buildRequest();
            insert.execute(null);
            assertEquals(1, insert.getUpdateCount());
            immediate(session, "INSERT INTO doc VALUES (2, NULL, NULL)");
            DrdaResultSet rows = new DrdaResultSet(query(session, "SELECT body, note FROM doc ORDER BY id"));
            assertTrue(rows.hasLongData());
            assertTrue(rows.fetchNext(null));
            java.sql.Blob blob = (java.sql.Blob) rows.getColumn(1, null).getObject();
            assertTrue(java.util.Arrays.equals(body, blob.getBytes(1, (int) blob.length())));
            java.sql.Clob clob = (java.sql.Clob) rows.getColumn(2, null).getObject();
            assertEquals(note, clob.getSubString(1, (int) clob.length()));
            assertTrue(rows.fetchNext(null));
            assertNull(rows.getColumn(1, null).getObject());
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

    @Test
    void reportsTheSqlcaOfAWrongStatement() throws Exception
    {
        DrdaConnection session = connect();
        try
        {
            SQLException e = assertThrows(SQLException.class, () -> immediate(session, "SELECT * FROM no_such_table"));
            assertEquals("42X05", e.getSQLState());
            assertTrue(e.getErrorCode() < 0, "SQLCODE " + e.getErrorCode());
            assertEquals(0, immediate(session, "CREATE TABLE after_error (a INT)"));
        }
        finally
        {
            session.close();
        }
    }
}
