/*
 * Runs SQL through an engine Session opened over the MongoDB adapter against an in-memory
 * mongo-java-server, and checks query results, the filters the server receives and the documents
 * left after changes. open starts the server on a free port, inserts documents with raw OP_MSG
 * commands, builds the connection properties, calls Session.connect and looks the session up by
 * the ids in the reply. close stops the server, closes the session and deletes the files named
 * after its database. Tests send statements through direct or a compiled Statement and read rows
 * through rows. They check the server side with command, or with lastFilter, which reads the find
 * commands the overridden backend records.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.wire.bson.BsonDecoder;
import de.bwaldvogel.mongo.wire.bson.BsonEncoder;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SQL over the MongoDB adapter's tables: the engine opened as DriverConnection opens it after the
 * licence check (cloudadapter MongoDB, the connection string of the URL, then Session.connect),
 * over a collection put into mongo-java-server through the wire.
 */
class AdapterQueryTest {

    private MongoServer server;
    private int port;
    /** the find commands the server received */
    private final List<Document> finds = new ArrayList<Document>();
    /**
     * Stays null when open fails before the lookup, which close checks for.
     */
    private Session session;

    @BeforeEach
    void open() throws Exception {
        // The override records each find command's document before handling it as usual, so tests
        // can see the filter the adapter pushed to the server.
        server = new MongoServer(new MemoryBackend() {
            @Override
            public Document handleCommand(Channel channel, String database, String command, Document query) {
                if (command.equals("find")) {
                    finds.add(query);
                }
                return super.handleCommand(channel, database, command, query);
            }
        });
        // Port 0 lets the system pick a free port; the real one is read back for the wire commands
        // and the connection string.
        server.bind("127.0.0.1", 0);
        port = server.getLocalAddress().getPort();
        // The documents are inserted before the session opens, so the collections already exist
        // when the engine connects.
        insert("items", row(1, "pen", 2.5), row(2, "ink", 7.0), row(3, "pad", 4.0));
        Map<String, Object> person = new LinkedHashMap<String, Object>();
        person.put("id", 7);
        person.put("tags", Arrays.asList("a", "b"));
        // This tags array is what anArrayIsReadAsAChildTableOfItsDocument reads back as the
        // people_tags table.
        insert("people", person);

        // the driver registers the adapter (MetaDatabase) as it loads
        Class.forName("com.welrovo.jdbc.mongodb.MongoDBDriver");
        // DriverConnection.open / openConnection / fillConnectionProperties
        Properties props = new Properties();
        props.setProperty("cloudadapter", "MongoDB");
        props.setProperty("cloudconnectionstring", "ServerName=127.0.0.1;PortNumber=" + port + ";DatabaseName=test");
        props.setProperty("shutdown", "true");
        props.setProperty("cloudqueryevaluationmode", "1");
        // the framework's CreateMap option has no definition yet, so no default: it is given here
        props.setProperty("CreateMap", "session");
        // Putting the port in the database name gives each run's engine database a name of its
        // own.
        props.setProperty("database", "mongodb_" + port);
        props.setProperty("clouddefaultschema", "TEST");
        // CloudConnection.open's request to the in-process engine (LocalTransport)
        QueryResult request = QueryResult.newConnectionRequest("", props, props.getProperty("database"), 0, 0, 1, 0);
        AsyncLogger log = new AsyncLogger(Logger.getLogger("datadirect.cloud.drivercommunication.test"));
        // Errors come back inside the result rather than as exceptions, so isError is checked,
        // with its message, before the session is used.
        QueryResult r = Session.connect(log, new ErrorFactory2("MongoDB", log), request);
        assertFalse(r.isError(), () -> r.getMessage());
        // The session is found by the database and session ids that the connect result carries.
        session = DatabaseManager.getSession(r.getDatabaseId(), r.getSessionId());
    }

    @AfterEach
    void close() {
        // The server is stopped first and in every case, so it is shut down even when open failed
        // before a session existed.
        server.shutdownNow();
        if (session == null) {
            return;
        }
        // the map files the engine wrote for the session (named after its database)
        String name = new java.io.File(session.database.getPath()).getName();
        session.close();
        // Every file in the working directory whose name begins with the database path's name and
        // a dot is deleted.
        for (java.io.File f : new java.io.File(".").listFiles()) {
            if (f.getName().startsWith(name + ".")) {
                f.delete();
            }
        }
    }

    @Test
    void sqlRunsOverTheCollectionsOfTheServer() throws Exception {
        // Only pad (4.0) and ink (7.0) pass price > 3, and ORDER BY price puts pad first.
        assertEquals(Arrays.asList(Arrays.asList("pad", 4.0), Arrays.asList("ink", 7.0)),
                rows(direct("SELECT name, price FROM items WHERE price > 3 ORDER BY price")));

        // The compiled statement binds its parameter from the array; id 2 is ink.
        Statement query = session.compile("SELECT name FROM items WHERE id = ?");
        assertEquals(Arrays.asList(Arrays.asList("ink")), rows(session.runStatement(query, new Object[] {2}, 0)));

        // pen's price becomes 9.5, and deleting id 3 removes pad, which leaves ids 1 and 2 with
        // 9.5 and 7.0.
        assertEquals(1, direct("UPDATE items SET price = 9.5 WHERE name = 'pen'").getUpdateCount());
        assertEquals(1, direct("DELETE FROM items WHERE id = 3").getUpdateCount());
        assertEquals(Arrays.asList(Arrays.asList(1, 9.5), Arrays.asList(2, 7.0)),
                rows(direct("SELECT id, price FROM items ORDER BY id")));
        // the changes reached the server
        Map<String, Object> find = new LinkedHashMap<String, Object>();
        find.put("find", "items");
        // A find reply holds its documents under cursor.firstBatch; the first one is expected to
        // be pen with its new price.
        List<?> documents = (List<?>) ((Document) command(find).get("cursor")).get("firstBatch");
        assertEquals(2, documents.size());
        assertEquals(9.5, ((Document) documents.get(0)).get("price"));

        // DatabaseMetaData.getTables / getColumns as MetadataQueryBuilder words them
        assertEquals(1, rows(direct("DDMETADATA JDBC 4.0 TABLES NULL 'TEST' 'ITEMS' '[TABLE,VIEW]'")).size());
        // Index 3 of each COLUMNS metadata row holds the column name, and the names are expected
        // in upper case.
        List<String> columns = new ArrayList<String>();
        for (List<Object> c : rows(direct("DDMETADATA JDBC 4.0 COLUMNS NULL 'TEST' 'ITEMS' NULL"))) {
            columns.add((String) c.get(3));
        }
        assertTrue(columns.containsAll(Arrays.asList("ID", "NAME", "PRICE")), columns.toString());

        // An unknown column comes back as an error result, not as a thrown exception.
        assertTrue(direct("SELECT nope FROM items").isError());
    }

    @Test
    void theWhereGoesToTheServerAsTheFilterOfTheFind() {
        // a conjunction leaves out what the server cannot test (LIKE); the engine tests it
        assertEquals(Arrays.asList(Arrays.asList("ink")), rows(direct("SELECT name FROM items WHERE 3 < price AND name LIKE 'i%'")));
        // Only the comparison reaches the server, with 3 < price turned round to price $gt 3.0;
        // LIKE is not in the filter, and the engine still keeps only ink.
        assertEquals(new Document("price", new Document("$gt", 3.0)), lastFilter());

        Statement query = session.compile("SELECT name FROM items WHERE price < 3 OR id = ?");
        // The OR goes to the server whole as $or with the bound 3 in place, so pen (price 2.5) and
        // pad (id 3) both match.
        assertEquals(Arrays.asList(Arrays.asList("pen"), Arrays.asList("pad")), rows(session.runStatement(query, new Object[] {3}, 0)));
        assertEquals(new Document("$or", Arrays.asList(new Document("price", new Document("$lt", 3.0)), new Document("id", 3))),
                lastFilter());

        assertEquals(1, direct("UPDATE items SET price = 1.5 WHERE name = 'ink'").getUpdateCount());
        // The UPDATE and DELETE also send a find whose filter is their WHERE: an equality as a
        // plain field match and >= as $gte.
        assertEquals(new Document("name", "ink"), lastFilter());
        assertEquals(1, direct("DELETE FROM items WHERE id >= 3").getUpdateCount());
        assertEquals(new Document("id", new Document("$gte", 3)), lastFilter());
        // pen keeps 2.5, ink now has 1.5, and pad has been deleted.
        assertEquals(Arrays.asList(Arrays.asList(1, 2.5), Arrays.asList(2, 1.5)), rows(direct("SELECT id, price FROM items")));
    }

    @Test
    void anArrayIsReadAsAChildTableOfItsDocument() {
        // the array's elements are the nested columns of its column: one row each, under the
        // parent's key and the element's position
        List<List<Object>> tags = rows(direct("SELECT position, \"0\" FROM people_tags ORDER BY position"));
        // Positions start at 0, and each element's value is read from the column named "0".
        assertEquals(Arrays.asList(Arrays.asList(0, "a"), Arrays.asList(1, "b")), tags);
    }

    @Test
    void aBatchDeleteRemovesTheDocumentsMatchingAWholeRow() throws Exception {
        // the rows (1, 'ink') and (3, 'pad'): only the second is a document of the collection
        BoundTableRef items = (BoundTableRef) session.database.schemaManager.getTable(session, "ITEMS", "TEST");
        // The batch keys each row on ID and NAME together, so a row deletes a document only when
        // both values match it.
        BulkBatch batch = new BulkBatch(BulkBatch.DELETE, items.tableMeta,
                new ColumnMetadata[] {items.tableMeta.getColumnByName("ID"), items.tableMeta.getColumnByName("NAME")}, null, null, 0);
        // (1, 'ink') matches no document because id 1 is pen, while (3, 'pad') does.
        batch.addRow(new Object[] {1, "ink"});
        batch.addRow(new Object[] {3, "pad"});
        // The batch goes straight to the table's io, without any SQL text.
        session.getIoFor(items.tableMeta).changeRows(batch);
        Map<String, Object> find = new LinkedHashMap<String, Object>();
        find.put("find", "items");
        List<Object> ids = new ArrayList<Object>();
        for (Object d : (List<?>) ((Document) command(find).get("cursor")).get("firstBatch")) {
            ids.add(((Document) d).get("id"));
        }
        // Only id 3 was removed, so ids 1 and 2 remain.
        assertEquals(Arrays.asList(1, 2), ids);
    }

    @Test
    void theUpdateCountsOfAMultiStatementTextAreSummed() {
        // Each UPDATE touches all three documents, so the summed count is 3 + 3 = 6.
        assertEquals(6, direct("UPDATE items SET price = price; UPDATE items SET price = price").getUpdateCount());
    }

    /**
     * This is the filter of the most recent find the server received, and get throws
     * IndexOutOfBoundsException if none was recorded.
     */
    private Object lastFilter() {
        return finds.get(finds.size() - 1).get("filter");
    }

    /** the request the driver sends for a statement run at once */
    private QueryResult direct(String sql) {
        QueryResult request = QueryResult.newDirectRequest();
        request.setSqlText(sql);
        return session.execute(request);
    }

    private static List<List<Object>> rows(QueryResult r) {
        assertFalse(r.isError(), () -> r.getMessage());
        List<List<Object>> rows = new ArrayList<List<Object>>();
        // Resetting first makes the rows read from the start, even if the navigator was moved
        // before.
        r.navigator.reset();
        while (r.navigator.next()) {
            rows.add(Arrays.asList(r.navigator.getCurrentRow()));
        }
        return rows;
    }

    /**
     * LinkedHashMap keeps the keys in the order id, name, price when the document is encoded.
     */
    private static Map<String, Object> row(int id, String name, double price) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("id", id);
        d.put("name", name);
        d.put("price", price);
        return d;
    }

    /** an insert command, sent to the server over the wire */
    @SafeVarargs
    private final void insert(String collection, Map<String, Object>... documents) throws Exception {
        Map<String, Object> command = new LinkedHashMap<String, Object>();
        command.put("insert", collection);
        command.put("documents", Arrays.asList(documents));
        command(command);
    }

    /** a command of the test database in an OP_MSG message over a socket; the reply document */
    private Document command(Map<String, Object> command) throws Exception {
        // The $db key is put into the caller's map, so each command runs against the test
        // database.
        command.put("$db", "test");
        ByteBuf body = Unpooled.buffer();
        BsonEncoder.encodeDocument(command, body);
        ByteBuf msg = Unpooled.buffer();
        // The header holds the total length (16-byte header, 4-byte flags, 1-byte section kind,
        // then the body), request id 1, response-to 0 and opcode 2013 for OP_MSG, all
        // little-endian.
        msg.writeIntLE(16 + 5 + body.readableBytes()).writeIntLE(1).writeIntLE(0).writeIntLE(2013);
        // Flag bits 0 and section kind 0 mean a single body document follows.
        msg.writeIntLE(0).writeByte(0).writeBytes(body);
        // A new socket is opened for each command and closed once its reply is read.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            out.write(msg.array(), msg.readerIndex(), msg.readableBytes());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The first int is the little-endian message length, read big-endian by
            // DataInputStream and so byte-reversed; its own 4 bytes are already consumed, hence
            // the 4 taken off.
            byte[] reply = new byte[Integer.reverseBytes(in.readInt()) - 4];
            in.readFully(reply);
            // header rest (12), flag bits (4), section kind (1), then the document
            return BsonDecoder.decodeBson(Unpooled.wrappedBuffer(reply, 17, reply.length - 17));
        }
    }
}
