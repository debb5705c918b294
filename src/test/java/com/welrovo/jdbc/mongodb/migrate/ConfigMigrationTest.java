/*
 * Runs a full connect against an in-memory MongoDB server to check the map file migration. A
 * version 2 map file in the working folder must be rewritten as version 3, with the old text kept
 * in a backup file. The table and columns it maps must then answer a query by their mapped names.
 * The test points the driver's MongoDB adapter at the server's free port, reads both files back
 * after connecting, and runs one SELECT through the session. Its finally block closes the session,
 * stops the server and deletes the files the run left.
 */
package com.welrovo.jdbc.mongodb.migrate;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.sql.DatabaseManager;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.embedded.EmbeddedChannel;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The config migration job: a version 2 map file in the engine's working folder is migrated as
 * the engine opens (as the driver's connection opens it after the licence check), the old file
 * kept as a backup, and the tables and columns it names answer.
 */
class ConfigMigrationTest {

    /**
     * Maps the native collection items in database test to table GOODS, with columns _ID, LABEL
     * and PRICE. That is why the query below uses GOODS and LABEL rather than the native names.
     */
    private static final String V2 = "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<Database xmlns=\"http://vendor.example/cloud/config\" version=\"2\">\n"
            + "<User name=\"MongoDBUser\"><UseSchema name=\"TEST\"/></User>\n"
            + "<Map name=\"TEST\"><ConfigOptions>SchemaFormat=Mixed</ConfigOptions><SessionOptions></SessionOptions>\n"
            + "<SchemaView><MappedSchema name=\"test\">\n"
            + "<Table nativeName=\"items\" mappedName=\"GOODS\" normType=\"0\" type=\"NATIVE\">\n"
            + "<Column nativeName=\"_id\" mappedName=\"_ID\" mappedNativeTypeName=\"INTEGER\" primaryKeyCol=\"true\"/>\n"
            + "<Column nativeName=\"name\" mappedName=\"LABEL\" mappedNativeTypeName=\"STRING\" mappedLength=\"4\"/>\n"
            + "<Column nativeName=\"price\" mappedName=\"PRICE\" mappedNativeTypeName=\"DOUBLE\"/>\n"
            + "</Table></MappedSchema></SchemaView></Map>\n"
            + "</Database>\n";

    @Test
    void versionTwoMapFileIsMigratedOnConnectAndItsTablesAnswer() throws Exception {
        MemoryBackend backend = new MemoryBackend();
        MongoServer server = new MongoServer(backend);
        // Port 0 lets the server take any free port; the connection string reads it back from the
        // bound address.
        server.bind("127.0.0.1", 0);
        // The single document goes in through the backend's insert command on an embedded Netty
        // channel, with no client connection.
        backend.handleCommand(new EmbeddedChannel(), "test", "insert", new Document("insert", "items").append("documents",
                List.of(new Document("_id", 1).append("name", "pen").append("price", 2.5))));
        // the map files of server localhost, in the engine's working folder
        Path config = Paths.get("MongoDB_localhost_localhost.config");
        Files.writeString(config, V2);
        Session session = null;
        try {
            // Loading the driver class by name runs its static initialisation before
            // Session.connect is called.
            Class.forName("com.welrovo.jdbc.mongodb.MongoDBDriver");
            Properties props = new Properties();
            props.setProperty("cloudadapter", "MongoDB");
            props.setProperty("cloudconnectionstring", "ServerName=localhost;PortNumber="
                    + server.getLocalAddress().getPort() + ";DatabaseName=test");
            props.setProperty("database", "migration");
            props.setProperty("clouddefaultschema", "TEST");
            AsyncLogger log = new AsyncLogger(Logger.getLogger("datadirect.cloud.drivercommunication.migration"));
            QueryResult r = Session.connect(log, new ErrorFactory2("MongoDB", log),
                    QueryResult.newConnectionRequest("", props, "migration", 0, 0, 1, 0));
            // The message is built only if the connect result is an error, so a failure shows the
            // driver's own message.
            assertFalse(r.isError(), r::getMessage);
            session = DatabaseManager.getSession(r.getDatabaseId(), r.getSessionId());

            assertTrue(Files.readString(config).contains("version=\"3\""));
            // The backup must keep the old version 2 text, so the migration writes a new file
            // rather than editing in place.
            assertTrue(Files.readString(Paths.get("MongoDB_localhost_localhost-2.config")).contains("version=\"2\""));
            QueryResult query = QueryResult.newDirectRequest();
            query.setSqlText("SELECT label, price FROM goods");
            QueryResult rows = session.execute(query);
            assertFalse(rows.isError(), rows::getMessage);
            assertTrue(rows.navigator.next());
            // The row comes back as plain Java values: the stored string and the double 2.5.
            assertEquals(Arrays.asList("pen", 2.5), Arrays.asList(rows.navigator.getCurrentRow()));
        } finally {
            if (session != null) {
                session.close();
            }
            server.shutdownNow();
            // Every file whose name starts with the map file's base name is deleted, even after a
            // failed assertion. The next run therefore starts without a migrated file or backup.
            for (File f : new File(".").listFiles()) {
                if (f.getName().startsWith("MongoDB_localhost_localhost")) {
                    f.delete();
                }
            }
        }
    }
}
