package com.welrovo.jdbcx.mongodb;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.mongodb.MongoStandin;
import com.welrovo.jdbcx.mongodb.base.BaseConnectionWrapper;
import com.welrovo.jdbcx.mongodb.base.BaseStatementWrapper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Reference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The data source job: the JNDI Reference round trip to a connection. */
class MongoDBDataSourceTest {

    private static MongoStandin server;

    @BeforeAll
    static void start() {
        server = new MongoStandin().start();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static MongoDBDataSource dataSource() {
        MongoDBDataSource ds = new MongoDBDataSource();
        ds.setServerName("localhost");
        ds.setPortNumber(server.getPort());
        ds.setDatabaseName("test");
        return ds;
    }

    /**
     * The data source made back from its JNDI Reference by the factory connects through the
     * driver; here the driver's licence check refuses it (6044).
     */
    @Test
    void dataSourceFromItsReferenceConnectsThroughTheDriver() throws Exception {
        MongoDBDataSource ds = dataSource();
        Reference ref = ds.getReference();
        // The Reference must name this factory, or a JNDI lookup could not find the class that
        // rebuilds the data source.
        assertEquals(MongoDBDataSourceFactory.class.getName(), ref.getFactoryClassName());
        MongoDBDataSource back = (MongoDBDataSource) new MongoDBDataSourceFactory().getObjectInstance(ref, null, null, null);
        SQLException e = assertThrows(SQLException.class, back::getConnection);
        // Only the end of the message is matched, which pins the driver's own text whatever
        // precedes it.
        assertTrue(e.getMessage().endsWith("The evaluation period of this driver has expired."), e.getMessage());
    }

    /** A setting set to null goes into the Reference with no value instead of failing. */
    @Test
    void nullSettingIsWrittenToTheReference() throws Exception {
        MongoDBDataSource ds = dataSource();
        ds.setFetchSize(null);
        ds.setReadOnly(null);
        Reference ref = ds.getReference();
        // A null setting is kept as an entry with null content, and the factory must still accept
        // the Reference.
        assertNull(ref.get("FetchSize").getContent());
        assertNull(ref.get("ReadOnly").getContent());
        assertNotNull(new MongoDBDataSourceFactory().getObjectInstance(ref, null, null, null));
    }

    /** Closed statement and result set wrappers (here over H2) answer isClosed with true. */
    @Test
    void closedWrappersReportClosed() throws Exception {
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:")) {
            // The statement wrapper gets a new connection wrapper rather than one around h2. Only
            // the wrapping of the statement and its result set is under test.
            Statement st = new BaseStatementWrapper(new BaseConnectionWrapper(), h2.createStatement());
            ResultSet rs = st.executeQuery("SELECT 1");
            rs.close();
            st.close();
            // isClosed is asked only after both are closed, so closing the statement must not
            // change the result set's answer.
            assertTrue(rs.isClosed());
            assertTrue(st.isClosed());
        }
    }
}
