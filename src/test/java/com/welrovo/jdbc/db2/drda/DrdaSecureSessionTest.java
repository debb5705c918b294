package com.welrovo.jdbc.db2.drda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrovo.jdbc.db2.DB2ImplConnection;
import com.welrovo.jdbc.db2.DerbyServer;
import com.welrovo.jdbc.db2.base.BaseConnectionProperties;
import com.welrovo.jdbc.db2.base.BaseExceptions;
import com.welrovo.jdbc.db2.base.BaseImplConnection;
import com.welrovo.jdbcx.db2.DB2Xid;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Making a connection over DRDA (EXCSAT, ACCSEC, SECCHK, ACCRDB) against Derby's network server,
 * and the server refusing a database it does not have.
 */
public class DrdaSecureSessionTest
{
    @RegisterExtension
    static DerbyServer server = new DerbyServer(null);

    private static DrdaConnection connect(String database) throws SQLException
    {
        BaseImplConnection impl = new DB2ImplConnection();
        impl.exceptions = new BaseExceptions();
        impl.connectProperties = new BaseConnectionProperties();
        impl.connectProperties.setProperty("databaseName", database);
        impl.connectProperties.setProperty("user", "app");
        impl.connectProperties.setProperty("password", "app");
        DrdaConnection session = new DrdaConnection(impl, "localhost", Integer.toString(server.port), impl.exceptions);
        DrdaChannel channel = new DrdaChannel(session, session.hostEncoding);
        DrdaSecureSession secure = new DrdaSecureSession(impl, session, session.getCommandBuffer(), channel);
        secure.setSecurity("ClearText", "noEncryption");
        try
        {
            secure.send();
            secure.receive(null);
        }
        catch (SQLException e)
        {
            session.close();
            throw e;
        }
        return session;
    }

    @Test
    void connectsToTheDatabase() throws Exception
    {
        DrdaConnection session = connect("memory:drda;create=true");
        try
        {
            assertTrue(session.productId.startsWith("CSS"), session.productId);
            assertEquals(DrdaSecureSession.USRIDPWD, session.securityMechanism);
            assertTrue(session.managerLevel >= 7);
            assertTrue(session.supportsXA);
        }
        finally
        {
            session.close();
        }
    }

    @Test
    void endsTheUnitOfWork() throws Exception
    {
        DrdaConnection session = connect("memory:drda;create=true");
        try
        {
            DrdaChannel channel = new DrdaChannel(session, session.hostEncoding);
            DrdaRequestBuilder requests = new DrdaRequestBuilder(session.implConnection, session, session.getCommandBuffer(), channel);
            requests.sendEndUnitOfWork(DrdaRequestBuilder.COMMIT);
            requests.receive(null);
            requests.addRollback();
            requests.send();
            requests.receive(null);
        }
        finally
        {
            session.close();
        }
    }

    @Test
    void runsAnXaBranch() throws Exception
    {
        DrdaConnection session = connect("memory:drda;create=true");
        try
        {
            DrdaChannel channel = new DrdaChannel(session, session.hostEncoding);
            DRDAXARequest xa = new DRDAXARequest(session.implConnection, session, session.getReader(), channel);
            DB2Xid xid = new DB2Xid(7, new byte[] { 1, 2, 3 }, new byte[] { 4 });
            xa.writeStart(xid, XAResource.TMNOFLAGS);
            xa.flush();
            xa.processReply(null);
            assertEquals(XAResource.XA_OK, xa.xaStatus);
            xa.writeEnd(xid, XAResource.TMSUCCESS);
            xa.flush();
            xa.processReply(null);
            xa.writeCommit(xid, true);
            xa.flush();
            xa.processReply(null);
            assertEquals(XAResource.XA_OK, xa.xaStatus);
            xa.writeRecover();
            xa.flush();
            xa.processReply(null);
            assertEquals(0, xa.recoveredXids.length);
            xa.writeRollback(new DB2Xid(7, new byte[] { 9 }, new byte[] { 9 }));
            xa.flush();
            xa.processReply(null);
            assertEquals(XAException.XAER_NOTA, xa.xaStatus);
        }
        finally
        {
            session.close();
        }
    }

    @Test
    void refusesAMissingDatabase()
    {
        SQLException e = assertThrows(SQLException.class, () -> connect("memory:nosuchdb"));
        assertEquals("08004", e.getSQLState());
    }
}
