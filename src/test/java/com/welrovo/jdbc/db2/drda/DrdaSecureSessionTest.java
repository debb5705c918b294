/*
 * Tries to connect to a database that the Derby server lacks and checks how the refusal surfaces.
 * The connect helper sets clear-text security without encryption, sends the security and access
 * requests, and reads the replies. Any SQLException from that exchange closes the session before
 * it is rethrown, so a failed attempt leaves no connection open.
 */
package com.welrovo.jdbc.db2.drda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrovo.jdbc.db2.DB2ImplConnection;
import com.welrovo.jdbc.db2.DerbyServer;
import com.welrovo.jdbc.db2.base.BaseConnectionProperties;
import com.welrovo.jdbc.db2.base.BaseExceptions;
import com.welrovo.jdbc.db2.base.BaseImplConnection;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Making a connection over DRDA (EXCSAT, ACCSEC, SECCHK, ACCRDB) against Derby's network server:
 * the server refusing a database it does not have.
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
    void refusesAMissingDatabase()
    {
        // With no create=true attribute, the in-memory database named here is not made. The server
        // refuses it, and the driver reports SQLState 08004, the standard class-08 code for a
        // server rejecting a connection.
        SQLException e = assertThrows(SQLException.class, () -> connect("memory:nosuchdb"));
        assertEquals("08004", e.getSQLState());
    }
}
