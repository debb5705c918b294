package com.welrovo.jdbcspy.ddcloud;

import com.welrovo.jdbcx.ddcloud.DDCloudDataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ddcloud.DDCloudStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.sql.PooledConnection;

import static org.junit.jupiter.api.Assertions.*;

class SpyPooledConnectionTest
{
    static DDCloudStandIn service;

    @BeforeAll
    static void start() throws Exception
    {
        service = new DDCloudStandIn(Map.of("test", "secret"));
    }

    @AfterAll
    static void stop()
    {
        service.close();
    }

    @Test
    void spyAttributesLogThePooledConnection() throws Exception
    {
        Path log = Files.createTempFile("ddcloud-spy", ".log");
        try {
            DDCloudDataSource ds = new DDCloudDataSource();
            ds.setServerName("localhost");
            ds.setPortNumber(service.getPort());
            ds.setUser("test");
            ds.setPassword("secret");
            ds.setSpyAttributes("log=(file)" + log);
            PooledConnection pooled = ds.getPooledConnection();
            pooled.getConnection().close();
            pooled.close();
            String text = Files.readString(log);
            assertTrue(text.contains("PooledConnection[") && text.contains(".getConnection()") && text.contains(".close()"), text);
        }
        finally {
            Files.deleteIfExists(log);
        }
    }
}
