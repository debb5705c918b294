/*
 * Runs MongoDB wire-protocol exchanges for one session over a SocketConnection. It frames and
 * sends find, aggregate, getMore, killCursors, write, getLastError, handshake and buildInfo
 * requests, and parses each reply into a document count and cursor state. Callers pull rows
 * through the readRow family, which hands a MessageVisitor the next document from the reply batch,
 * from a cursor subdocument inside a command reply, or from a new getMore batch. rowsRead,
 * rowsInBatch, cursorId and the namespace are shared by these calls; reset() clears most of them.
 * Replies to sendRequest are read with the id requestCounter - 1, usually through processReply.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBError;
import com.welrovo.jdbc.mongodb.adapter.MongoDBQueryPushDownInfo;
import com.welrovo.jdbc.mongodb.adapter.MongoDBReader;
import com.welrovo.jdbc.mongodb.adapter.MongoDBScanner;
import com.welrovo.jdbc.mongodb.adapter.MongoDBServerInfo;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.adapter.MongoDBStats;
import com.welrovo.jdbc.mongodb.network.BufferedSocketStream;
import com.welrovo.jdbc.mongodb.network.InputBuffer;
import com.welrovo.jdbc.mongodb.network.OutputBuffer;
import com.welrovo.jdbc.mongodb.network.SocketConnection;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.KeywordConfig;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.MetadataSource;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Table;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.DataException;
import com.welrovo.jdbc.mongodb.util.Utf8Codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Wrapper class providing access to a SocketConnection
 * This class maintains state for each request
 */
public class ServerConnection implements MetadataSource {

    /**
     * Shared with any other ServerConnection on the same socket; its wireProtocol field records
     * which instance currently owns the incoming reply stream, and sendRequest and releaseBuffer
     * hand that ownership over.
     */
    public SocketConnection connection;   // handles connections and I/O

    /**
     * Set by processReply from the reply header, by getMore through processReply, or directly by
     * setRowsInBatch; checkUsesAuth also sets it when it reads a reply header itself.
     */
    int rowsInBatch;       // Number of rows in the most recent reply
    /**
     * Reset to 0 by processReply and reset(). Rows taken from a cursor subdocument also increment
     * it, so it can grow past rowsInBatch while a cursor batch is being read.
     */
    int rowsRead;          // Number of rows read from the current batch
    /**
     * Used as the request id of each outgoing message and post-incremented in sendRequest and
     * sendRequestRaw, so the id of the request just sent is requestCounter - 1, which is what
     * processReply is given.
     */
    int requestCounter = 0; // incremented for each request

    /**
     * Zero means no open server cursor: getMore and killCursors return without sending anything.
     * It is set from the reply header by processReply on the non-aggregate path, from the cursor
     * subdocument by parseCursorReply, and from the cursor id field by drainCursor.
     */
    long cursorId;
    /**
     * Passed as-is to the legacy GetMoreMessage. reset() nulls this field but leaves databaseName
     * and collectionName, which the OP_MSG getMore and killCursors commands keep using.
     */
    private byte[] namespaceBytes;  // namespace bytes of the current request
    private String databaseName;     // database name part of namespace
    private String collectionName;   // collectionName part of namespace
    /**
     * Supplies configuration, logging, compression, server version, the auth-probe result and the
     * request counters that processReply updates.
     */
    MongoDBSession session;
    private Query query;
    /**
     * Created on first use by releaseBuffer and reset for each later swap, so one extra buffer per
     * instance is allocated at most once.
     */
    private BufferedSocketStream spareBuffer = null;  // Re-used for holding input data when multiplexing
    /**
     * Normally the connection's reader stream; after another instance takes the socket,
     * releaseBuffer points it at spareBuffer so this instance can keep reading its own leftover
     * reply. sendRequest points it back at the connection stream.
     */
    private InputBuffer readBuffer;
    protected MongoDBError error; // error manager of the session

    /**
     * Null when the two-argument constructor is used; killCursors and reset check for that before
     * touching it.
     */
    private MongoDBStats stats;

    // Information about the query pushdown
    public boolean hasPushDown;
    /**
     * True only for pushdown queries on a server whose version is at least 20600. processReply
     * clears it as soon as it sees it, so only the first reply after the aggregate gets the extra
     * checks and any getMore it issues takes the normal path.
     */
    private boolean pushDownAggregate;
    /**
     * Decides in processReply whether an aggregation that yields no rows is accepted as an empty
     * result.
     */
    private boolean hasHavingClause;

    /**
     * Created anew by parseCursorReply over the whole reply buffer; cursor rows are ranges inside
     * its buffer, which readRowInternal and readNextRow reuse when resetting a row reader.
     */
    protected MessageVisitor replyReader;   // traverses a ServerReply
    protected MessageVisitor cursorReader;  // traverses the cursor subdocument
    /**
     * Triple of offsets for one element: the type byte, the start of the value, and the value
     * length. The same layout is used for every int[] range in this class, e.g. a string value's
     * text starts at f[1]+4 and is f[2]-5 bytes long.
     */
    protected int [] cursorRange;        // range currently visited by the MessageVisitor for a ServerReply
    /**
     * Chosen by sendRequest from the opcode of the message actually written, which is the
     * compressor when compression is on, and passed to readHeader when the reply arrives.
     */
    int messageType;     // 1 for Reply, or 2013 for msg request

    /**
     * Command name used as the first element of the OP_MSG killCursors body, with the collection
     * name as its value.
     */
    public static final String killCursorsName = "killCursors";

    /**
     * Delegates the socket and session wiring to the two-argument constructor and then attaches
     * the statistics object that reset and killCursors update.
     */
    public ServerConnection(MongoDBSession adapter, SocketConnection connection, MongoDBStats stats) {
        this(adapter, connection);
        this.stats = stats;
    }

    /**
     * Takes the session's error manager and the connection's current reader stream; stats stays
     * null, so code that updates statistics is skipped for instances built this way.
     */
    public ServerConnection(MongoDBSession session, SocketConnection connection) {
        this.connection = connection;
        this.session = session;
        this.error = session.getMongoDBError();
        readBuffer = this.connection.getReaderStream();
    }

    @Override
    public boolean useUpperCaseIdentifiers() {
        // Reads the UppercaseIdentifiers flag from the session's configuration options on each
        // call.
        return session.getConfigOptions().getBoolean("UppercaseIdentifiers");
    }

    public boolean hasMoreRows() {
        // While a cursor subdocument is being read, this reports only whether that subdocument has
        // more entries; it does not consult cursorId, so further server batches are not reflected
        // here even though readRow would fetch them with getMore.
        return cursorReader != null ? cursorReader.hasMore() : (rowsRead < rowsInBatch);
    }

    public boolean readRow(MessageVisitor reader) {
        // Used for ordinary row reads: a row whose first field is cursor is unpacked into its
        // first cursor row, and any other row is accepted unless it is a failed ok reply.
        return readRowInternal(reader, true, false);
    }

    public boolean readRowWithAuth(MessageVisitor reader) {
        // Same as readRow but with needAuthCheck set, so a row whose first field is not cursor
        // counts as a failure; processReply uses this on the first aggregation reply.
        return readRowInternal(reader, true, true);
    }

    // read the next row without checking for a cursor or adjusting the reader
    public boolean readRowUnchecked(MessageVisitor reader) {   return readRowInternal(reader, false, false);
    }

    // position to the next row, adjusting the reader if required
    private boolean readRowInternal(MessageVisitor reader, boolean adjustForCursor, boolean needAuthCheck) {
        // Stays true in the first two branches; only the getMore branch can make it false, when
        // getMore returns zero rows, including when cursorId is 0.
        boolean success = true;
        if (rowsRead < rowsInBatch) {
            readBuffer.accept(reader);
            if (adjustForCursor) {
                // Returning before the increment leaves a rejected document uncounted, so rowsRead
                // still points at it.
                if (!adjustReaderForCursor(reader, needAuthCheck))
                    return false;
            }
            rowsRead++;
        }
        else if (cursorReader != null && cursorReader.hasMore()) {
            // if there is a cursor and it has data, use it
            cursorReader.readElementChecked(cursorRange);
            reader.reset(replyReader.getBuffer(), cursorRange);
            rowsRead++;
        }
        else {
            // cursor is null or at the end of the batch.  See if there are more rows on the cluster
            if ( (success = (0 != getMore())) ) {
                readBuffer.accept(reader);
                if (adjustForCursor) {
                    if (!adjustReaderForCursor(reader, needAuthCheck))
                        return false;
                }
                rowsRead++;
            }
        }
        return success;
    }

    // Read the next row by returning to the value already read from a cursor reply
    public boolean readNextRow(MessageVisitor rowReader) {
        // Before any row has been read, or when no cursor subdocument has been parsed, there is
        // nothing to return to, so a normal read is done instead.
        if (rowsRead < 1 || cursorRange == null)
            return readRow(rowReader);
        // Points the reader back at the current cursor row without advancing, so the same row can
        // be read again.
        rowReader.reset(replyReader.getBuffer(), cursorRange);
        return true;
    }

    // Parse a cursor reply and position the reader on its first row
    protected boolean parseCursorReply(MessageVisitor rowReader) {
        replyReader = new MessageVisitor();
        byte [] replyBuffer = rowReader.getBuffer();
        int [] valueRange = rowReader.findValue(cursorNameKey);
        replyReader.reset(replyBuffer, valueRange);
        int [] cursorValue = null, idValue = null, nsValue = null;
        // The lookups are chained: the batch is searched for only when id exists, and ns only when
        // a batch exists, so a null later in the chain does not mean the field is absent.
        idValue = replyReader.findValue(idKey);
        if (idValue != null) {
            cursorValue = replyReader.findValue(firstBatchKey);
            if (cursorValue == null) {
                // A getMore reply carries nextBatch instead of firstBatch, so the same parsing
                // serves both kinds of reply.
                cursorValue = replyReader.findValue(ServerConnection.nextBatchKey);
            }

            if (cursorValue != null) {
                nsValue = replyReader.findValue(nsKey);
            }
        }

        // Bail out if there is no cursor
        if (idValue == null || cursorValue == null || nsValue == null)
            return true;

        // Read as a 64-bit little-endian value from the id element's value offset.
        cursorId = MessageVisitor.getInt64(replyBuffer, idValue[1]);
        // The ns string value begins with a 4-byte length and ends with a null byte, so 5 bytes
        // are dropped. For "db.coll" the value length is 4+7+1 = 12, so 7 bytes are copied from
        // offset nsValue[1]+4.
        byte [] ns = new byte[nsValue[2]-5];
        System.arraycopy(replyBuffer, nsValue[1]+4, ns, 0, nsValue[2]-5);
        setNamespace(ns);
        cursorReader = new MessageVisitor();
        cursorReader.reset(replyBuffer, cursorValue);
        // An empty batch leaves cursorReader set but positions nothing, and the false result makes
        // readRowInternal report no row.
        if (!cursorReader.hasMore()) {   // move to first row, if there is one
            return false;
        }
        else {
            // Allocated here and then reused by readRowInternal, which overwrites it for each
            // later cursor row.
            cursorRange = new int[3];
            cursorReader.readElementChecked(cursorRange);
            rowReader.reset(replyBuffer, cursorRange);
        }
        return true;
    }

    // Close the server cursor
    public void killCursors() {
        // Records the last batch size in the stats before the early return, so it is updated even
        // when no cursor is open.
        if (null != stats)
            stats.nativeRowCount = rowsInBatch;

        if (cursorId == 0) return;
        // With OP_MSG the kill is sent as a command whose reply must be read; otherwise the legacy
        // kill-cursors message is sent, which expects no reply.
        if (session.useOpMsg()) {
            MsgMessage msg = new MsgMessage(session);
            BsonDocument msgBody = new BsonDocument();
            msgBody.addElement(new StringElement(killCursorsName, collectionName));
            BsonDocumentElement elem3 = new BsonDocumentElement("cursors");
            // BSON arrays are documents keyed by index, so the single cursor id goes under the key
            // "0".
            elem3.addChild(new LongElement("0", cursorId));
            msgBody.addElement(elem3);
            msgBody.addElement(new StringElement("$db", databaseName));
            msg.setBody(msgBody);
            sendRequest(msg);
            // The command reply is read and its count discarded so the stream is positioned at the
            // next message; this also overwrites rowsInBatch and cursorId.
            processReply(requestCounter - 1);

        }
        else {
            KillCursorsMessage kcMessage = new KillCursorsMessage();
            kcMessage.addCursorId(cursorId);
            // Sent without a reply read and without taking ownership of the reader stream, since
            // the legacy message gets no response.
            sendRequestRaw(kcMessage);
        }
    }

    // Reset the request state to prepare for the next request
    protected void reset() {
        // Does not clear rowsInBatch, cursorReader, replyReader, cursorRange, databaseName or
        // collectionName; those stay until a reply or cursor parse replaces them.
        query         = null;
        rowsRead        = 0;
        namespaceBytes        = null;
        cursorId       = 0;
        if(null != stats) stats.reset();
    }

    // return the request counter
    int getRequestCounter() {
        return requestCounter;
    }

    int getRowsRead() { return rowsRead; }
    int getRowsInBatch() { return rowsInBatch; }
    /**
     * True while unread documents remain in the batch or the server still holds a cursor that
     * getMore can read.
     */
    boolean hasRowsOrCursor() { return rowsRead < rowsInBatch || cursorId != 0; }
    /**
     * Uses <= so it is still true when the batch has just been consumed: with rowsInBatch 5,
     * rowsRead 5 gives true; it turns false only after cursor rows have pushed rowsRead above
     * rowsInBatch and cursorId is 0.
     */
    boolean hasRowsOrCursorAtEnd() { return rowsRead <= rowsInBatch || cursorId != 0; }
    long getCursorId() { return cursorId; }

    void setCursorId(long cursorId) { this.cursorId = cursorId; }

    /**
     * Splits the namespace at its first dot: "db.a.b" gives database "db" and collection "a.b".
     * With no dot, or with null, the previous database and collection names are kept.
     */
    void setNamespace(byte[] newNamespace) {
        this.namespaceBytes = newNamespace;

        if (this.namespaceBytes != null) {
            String namespace = new String(this.namespaceBytes, 0, this.namespaceBytes.length, StandardCharsets.UTF_8);

            // the namespace is of the form "databaseName.collectionName"
            int index = namespace.indexOf('.');
            if (index != -1) {
                this.databaseName = namespace.substring(0, index);
                this.collectionName = namespace.substring(index + 1);
            }
        }
    }

    SocketConnection getConnection() {
        return connection;
    }

    /**
     * The standard wire header of four 32-bit ints; it is added to the body length when preparing
     * the writer, and the request id and response-to ints are written in sendRequest and
     * sendRequestRaw.
     */
    private static int HEADER_LENGTH = 16;

    // Send a request on the connection belonging to this ServerConnection
    // Sets the namespace if the request carries one
    protected void sendRequest(WireMessage request) throws ConversionException {
        // prepare for receiving the reply
        if (connection.wireProtocol != null)
            if (this == connection.wireProtocol)
                readBuffer.discard();
            else {
                // when multiplexing, save any pending row data
                connection.wireProtocol.releaseBuffer();
            }
        // Before this point, if this instance already owned the stream its unread reply data is
        // discarded, and if another instance owned it that one copies its leftovers into its own
        // spare buffer. Reading then switches back to the connection stream, undoing any earlier
        // swap to spareBuffer.
        connection.wireProtocol = this;
        readBuffer = connection.getReaderStream();

        byte[] namespaceBytes = request.getNameBytes();
        // Only requests that carry a namespace update it; others leave the last namespace, which
        // getMore and killCursors rely on.
        if (null != namespaceBytes) setNamespace(namespaceBytes);

        // send request
        OutputBuffer writer = connection.getWriterStream();
        WireMessage reqMessage = request;
        // When the session has a compressor, it prepares a compressed copy of the request and that
        // wrapper is what gets framed and written.
        CompressedMessage compressor = session.getCompressor();
        if (compressor != null) {
            compressor.prepare(session.compressorType, request, writer);
            reqMessage = compressor;
        }
        // The writer is sized for the header plus the body length reported by the message actually
        // being written.
        writer.prepare(HEADER_LENGTH + reqMessage.getLength2());
        // Post-increment: the id written here is requestCounter - 1 afterwards, which is the value
        // callers pass to processReply.
        writer.writeInt(requestCounter++);
        writer.writeInt(-1); // for response to match

        reqMessage.writeTo(writer);
        // flush is called here only on the uncompressed path.
        if (compressor == null)
            writer.flush();

        // The reply format is chosen from the opcode just written: 2013 when that opcode was 2013,
        // otherwise 1.
        messageType = reqMessage.opCode == 2013 ? 2013 : 1;

        // Prepares the reader stream for the reply that follows this request.
        readBuffer.reset2();
    }

    // send a request with no response
    private void sendRequestRaw(WireMessage reqMessage) throws ConversionException {
        // Unlike sendRequest, this neither takes ownership of the reader stream nor applies
        // compression nor resets the reader, since no reply is read afterwards.
        byte[] namespaceBytes = reqMessage.getNameBytes();
        if (null != namespaceBytes) setNamespace(namespaceBytes);

        OutputBuffer writer = connection.getWriterStream();
        writer.prepare(HEADER_LENGTH + reqMessage.getLength2());
        writer.writeInt(requestCounter++);
        writer.writeInt(-1); // for response to match

        reqMessage.writeTo(writer);

        writer.flush();
    }

    // save the current buffer and read remaining request or reply data
    private void releaseBuffer() throws ConversionException {
        // available is data already buffered but not yet consumed; remaining is the part of the
        // current message still on the socket. Example: messageLength 1000, totalRead 600, readPos
        // 500, writeEnd 600 gives 100 bytes copied and 400 read from the socket into the spare
        // buffer.
        int available = readBuffer.writeEnd - readBuffer.readPos;
        int remaining = readBuffer.messageLength - readBuffer.totalRead;
        // Nothing pending, so ownership is simply dropped and reading returns to the connection
        // stream.
        if (available == 0 && remaining == 0) {   // release current buffer and return
            connection.wireProtocol = null;
            readBuffer = connection.getReaderStream();
            return;
        }

        // reuse the spare buffer or create a new one
        if (spareBuffer == null)
            spareBuffer = new BufferedSocketStream(connection, 24);
        else
            spareBuffer.reset();
        // The spare buffer takes over the message progress counters so later reads from it still
        // know how much of the message is outstanding.
        spareBuffer.messageLength = readBuffer.messageLength;
        spareBuffer.totalRead = readBuffer.totalRead;

        // copy any remaining input
        if (available > 0) {
            System.arraycopy(readBuffer.buffer, readBuffer.readPos, spareBuffer.buffer, 0, available);
            spareBuffer.writeEnd = available;
        }
        // transfer remaining data, if required
        if (remaining > 0) {
            // Reading the rest of the message now leaves the socket at a message boundary before
            // the new owner sends its request.
            spareBuffer.readFrom(readBuffer.inputStream, remaining);
        }

        // swap the buffers
        connection.wireProtocol = null;
        // From here on this instance reads its pending rows from the spare buffer while the socket
        // serves the new owner.
        readBuffer = spareBuffer;
    }

    /**
     * Clears request state, decides from the query's pushdown information whether to send an
     * aggregate or a find, sends it and reads the first reply. Returns the number of documents in
     * that reply. Timing is logged in the finally block, so it is recorded even when the request
     * throws.
     */
    public int executeQuery(Query queryTree) {
        this.reset();
        query = queryTree;

        long startTime = 0;
        int rowsFetched = 0;
        if (session.logBuilder.isFinerLoggable())
            startTime = System.currentTimeMillis();
        try {
            hasPushDown = false;
            pushDownAggregate = false;
            hasHavingClause = false;
            boolean first = true;

            //  Obtain the pushdown information from the query tree
            if (query != null) {
                Object vf = query.getPushDownInfo();
                if (vf != null) {
                    MongoDBQueryPushDownInfo pdi;
                    pdi = (MongoDBQueryPushDownInfo)vf;
                    // Pushdown counts only when at least one of aggregates, group-by columns,
                    // having condition, sort, skip or limit is present; otherwise a plain find is
                    // sent.
                    if ( null == pdi.getBSONAggregates() &&
                            null == pdi.getBSONGroupByColumns() &&
                            null == pdi.getBSONHavingCondition() &&
                            null == pdi.getBSONSortConditions() &&
                            null == pdi.getBSONSkipClause() &&
                            null == pdi.getBSONLimitClause())
                        hasPushDown = false;
                    else {
                        hasPushDown = true;
                        // Below server version 20600 the aggregate is still sent but processReply
                        // skips the aggregation reply checks.
                        if (session.getServerInfo().getServerVersion() >= 20600L)
                            pushDownAggregate = hasPushDown;
                        if (pdi.getBSONHavingCondition() != null)
                            hasHavingClause = true;
                    }
                }
            }

            WireCommandFactory factory = new WireCommandFactory(session);
            WireMessage queryMessage;
            if (hasPushDown)
                queryMessage = factory.createAggregate(query);
            else
                queryMessage = factory.createFind(query, first);
            sendRequest(queryMessage);
            // processReply sees pushDownAggregate here, so the aggregation error and empty-result
            // handling applies to this reply.
            rowsFetched = processReply(requestCounter - 1);
        }
        finally {
            // startTime is set only when FINER logging is enabled, so this also decides whether
            // the timing entry is written.
            if (startTime != 0)
                session.logBuilder
                    .startLogMessage(false, startTime)
                    .addLogPair("cursorID", Long.valueOf(cursorId))
                    .addLogPair("fetchSize", Integer.valueOf(session.getNativeFetchSize()))
                    .addLogPair("count", Integer.valueOf(rowsFetched))
                    .log(Level.FINER, "BSONRequest.executeQuery");
        }
        return rowsFetched;
    }

    // Execute a batch, chunking if necessary
    public void executeBatch(BulkBatch batch) {
        // An empty batch sends nothing to the server.
        if (batch.rows.length == 0)
            return;

        int batchSize = session.getSessionOptions().getInteger("BatchUpdateChunkSize");
        // Rows are split into chunks of at most BatchUpdateChunkSize and sent one write command at
        // a time.
        BulkBatch [] batches = batch.split(batchSize);
        WriteCommandBuilder builder = new WriteCommandBuilder(session);
        for (int i = 0; i < batches.length; ++i) {
            builder.setWriteRequest(batches[i]);
            sendRequest(builder.buildWriteCommand());
            processReply(requestCounter-1);
            // Each write command reply must be exactly one document; otherwise error 9542 is
            // raised, after any earlier chunks have already been sent. A failed ok or write error
            // in executeWriteAndGetCount also stops the loop.
            if (rowsInBatch == 1)
                executeWriteAndGetCount();
            else
                throw ErrorFactory.error(9542);
        }
    }

    /**
     * Servers at version 20600 or above get write commands through executeBatch; older ones get a
     * legacy insert message followed by a getLastError check.
     */
    public void insert(BulkBatch batch) {
        // do we support the new write api?
        if (session.getServerInfo().getServerVersion() >= 20600L)
            executeBatch(batch);
        else {
            // Clears request state before the raw send, since the legacy insert produces no reply
            // of its own.
            this.reset();
            sendRequestRaw(new InsertMessage(session, batch));

            // Check Return status from server
            checkUpdateResult(batch.table.getCatalog().getDatabase().getName());
        }
    }

    /**
     * Same version split as insert, with an UpdateMessage on the legacy path.
     */
    public void update(BulkBatch batch) {
        // do we support the new write api?
        if (session.getServerInfo().getServerVersion() >= 20600L)
            executeBatch(batch);
        else {
            this.reset();
            UpdateMessage insertMessage = new UpdateMessage(session, batch);
            // The same UpdateMessage is sent once per entry in queryDocs, and a getLastError check
            // follows each send.
            for (int i = 0; i < insertMessage.queryDocs.length; ++i) {
                sendRequestRaw(insertMessage);

                // Check Return status from server
                checkUpdateResult(batch.table.getCatalog().getDatabase().getName());
            }
        }
    }

    /**
     * Sends a delete built from the table metadata and returns the server's n count, or -1 when
     * the reply is not exactly one document.
     */
    public int truncate(TableMeta metaData) {
        WriteCommandBuilder commandBuilder = new WriteCommandBuilder(session);
        WireMessage message = commandBuilder.buildDelete(metaData);
        sendRequest(message);
        processReply(requestCounter-1);
        int n = -1;
        if (rowsInBatch == 1) {
            n = executeWriteAndGetCount();
        } else {
            ErrorFactory.error(9542);
        }
        return n;
    }

    /**
     * Same version split as insert, with a QueryMessage2 on the legacy path.
     */
    public void delete(BulkBatch batch) {
        // do we support the new write api?
        if (session.getServerInfo().getServerVersion() >= 20600L)
            executeBatch(batch);
        else {
            // The same message is sent once per entry in documents, with a getLastError check
            // after each; checkUpdateResult calls reset itself.
            QueryMessage2 deleteMessage = new QueryMessage2(session, batch);
            for (int i = 0; i < deleteMessage.documents.length; ++i) {
                sendRequestRaw(deleteMessage);

                // Check Return status from server
                checkUpdateResult(batch.table.getCatalog().getDatabase().getName());
            }
        }
    }

    /**
     * Reads the single reply document of a write command. Returns its n field read as a 32-bit
     * int, or -1 if n is absent. A non-true ok raises the server's error message or a generic one,
     * and write or write-concern errors raise a write error.
     */
    protected int executeWriteAndGetCount() {
        MessageVisitor rowReader = new MessageVisitor();
        readRow(rowReader);
        ServerReply reply;
        try {
            // ServerReply parses the same row so its error message and write errors can be
            // reported; a decoding failure becomes a utility exception.
            reply = new ServerReply(rowReader, connection.bufferPool);
        } catch (DataException e) {
            throw error.utilException(e);
        }

        int [] n = rowReader.findValue(nKey);
        int result = -1;
        if (n != null) {
            byte[] document = rowReader.getBuffer();
            result = MessageVisitor.getInt32(document, n[1]);
        }
        // ok counts as true only as the double 1.0 or the int32 1; see isTrueValue.
        if (!isTrueValue(rowReader.buffer, rowReader.findValue(okKey))) {
            String errorMessage = reply.getErrorMessage();
            if (errorMessage == null)
                errorMessage = "Write failed. Please check server logs for more details.";
            throw error.commandNotOk(errorMessage);
        }
        checkWriteErrors(reply);
        return result;
    }

    /**
     * Joins the write-concern error and every write error as "code : message" lines. Example: a
     * concern error plus two write errors give three lines joined by newlines. getWriteErrors must
     * return an array, possibly empty. Nothing is thrown when both are absent.
     */
    protected void checkWriteErrors(ServerReply reply) {
        StringBuilder sb = new StringBuilder();
        ServerReply.WriteConcernError concernError = reply.getWriteConcernError();
        if (concernError != null)
            sb.append(concernError.getCode()).append(" : ").append(concernError.getMessage());

        ServerReply.WriteError[] writeErrors = reply.getWriteErrors();
        if (writeErrors.length > 0) {
            if (sb.length() > 0)
                sb.append('\n');
            for (int i = 0; i < writeErrors.length; i++) {
                if (i > 0)
                    sb.append('\n');
                sb.append(writeErrors[i].getCode()).append(" : ").append(writeErrors[i].getMessage());
            }
        }

        if (sb.length() > 0)
            throw error.writeError(sb.toString());
    }

    // checks to see if current connection is using username/password
    private final static byte[] errKeyBytes = { '$','e','r','r' };
    /**
     * Key for the $err field, checked before errmsg when probing whether the server requires
     * authentication.
     */
    private final static WireKey errKey = new WireKey(errKeyBytes, 0, errKeyBytes.length);

    /**
     * Runs the probe only while the session's usesAuth is still null, so later calls just log. It
     * sends a list-collections command and reads the reply header and first row directly instead
     * of through processReply. An empty document or no $err or errmsg field means no auth;
     * otherwise isAuthError on the message text decides, and the result is stored on the session.
     */
    public void checkUsesAuth(String databaseName) {
        final String METHOD_NAME = "BSONRequest.calculateUsesAuth";
        if (session.getLogBuilder().isFinestLoggable()) {
            session.getLogBuilder().addSection(METHOD_NAME);
            session.getLogBuilder().addLogPair("dbName", databaseName);
            session.getLogBuilder().addLogPair("session.getUsesAuth()", session.getUsesAuth());
        }

       // determine if current connection is using username/password
        if (null == session.getUsesAuth()) {

            WireMessage cmd = new WireCommandFactory(session).createListCollectionNames(databaseName);
            sendRequest(cmd);

            // The reply is read by hand here, so the processReply bookkeeping, including the
            // session call counters, is skipped for this probe.
            readBuffer.readHeader(messageType, requestCounter-1);

            ReplyMessage msgReader = new ReplyMessage(session, readBuffer, error);
            rowsRead = 0;
            rowsInBatch = msgReader.readReplyHeader(cmd.opCode);
            cursorId        = msgReader.getCursorId();
            MessageVisitor rowReader = new MessageVisitor();
            // usesAuth is still null at this point, so adjustReaderForCursor skips its
            // topologyVersion and ok handling; the result is only logged.
            boolean isAuthValid = readRow(rowReader);
            if (session.getLogBuilder().isFinestLoggable()) {
                session.getLogBuilder().addLogPair("positionOnNextRowWithCursorAdjustment", isAuthValid);
                session.getLogBuilder().addLogPair("rowReader.document.length", Integer.valueOf(rowReader.buffer.length));
            }

            // A zero-length row buffer means no document came back, which is taken as a server
            // without authentication.
            if (0 == rowReader.buffer.length) {
                session.setUsesAuth(Boolean.FALSE);
            } else {
                byte[] document = rowReader.getBuffer();

                int [] f;
                if ((null == (f = rowReader.findValue(errKey)))
                        && (null == (f = rowReader.findValue(errmsgKey)))) {
                    // Failed to find $err or errmsg field...    Make assumption that server does not use auth
                    if (session.getLogBuilder().isFinestLoggable())
                        session.getLogBuilder().addText("Failed to find $err or errmsg field");
                    session.setUsesAuth(Boolean.FALSE);
                } else {
                    String errMsg = new String(document, f[1], f[2] , StandardCharsets.UTF_8);
                    boolean needsAuth = MongoDBError.isAuthError(errMsg);
                    if (session.getLogBuilder().isFinestLoggable()) {
                        session.getLogBuilder().addLogPair("needAuth", needsAuth);
                    }
                    session.setUsesAuth(needsAuth);
                }
            }
        }
        if (session.getLogBuilder().isFinestLoggable()) {
            session.getLogBuilder().endSection();
            session.getLogBuilder().log(Level.FINEST, METHOD_NAME);
        }
    }

    /**
     * Returns true only for a double equal to 1.0 (type 1) or an int32 equal to 1 (type 16), read
     * little-endian as BSON stores numbers. Any other type, including boolean, or a null buffer or
     * range gives false. Example: ok: 1.0 gives true, ok: 0.0 gives false.
     */
    protected boolean isTrueValue(byte [] buffer, int [] valueRange) {
        boolean result = false;
        if (buffer != null && valueRange != null) {
            byte type = buffer[valueRange[0]];
            int offset = valueRange[1];
            ByteBuffer b = ByteBuffer.wrap(buffer);
            b.order(ByteOrder.LITTLE_ENDIAN);
            switch (type) {
                case 1:
                    result = b.getDouble(offset) == 1.0;
                    break;
                case 16:
                    result = b.getInt(offset) == 1;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Assembles four little-endian bytes, masking each to avoid sign extension; the top byte's
     * shift by 24 sets the sign of the result.
     */
    private static int readInt32(byte[] document, int offset) {
        return (document[offset + 0] & 0xFF) |
                ((document[offset + 1] & 0xFF) << 8) |
                ((document[offset + 2] & 0xFF) << 16) |
                ((document[offset + 3] & 0xFF) << 24);
    }

    /**
     * Little-endian 64-bit assembly; each byte is widened with 0xFFL before shifting so no byte is
     * sign-extended.
     */
    private static long readInt64(byte [] buffer, int offset) {
        return (buffer[offset + 0] & 0xFFL) | ((buffer[offset + 1] & 0xFFL) << 8) | ((buffer[offset + 2] & 0xFFL) << 16) | ((buffer[offset + 3] & 0xFFL) << 24)
                | ((buffer[offset + 4] & 0xFFL) << 32) | ((buffer[offset + 5] & 0xFFL) << 40) | ((buffer[offset + 6] & 0xFFL) << 48) | ((buffer[offset + 7] & 0xFFL) << 56);
    }

	// Read the reply for the request just sent
    protected int processReply(int replyTo) {
        // set the message type and parse the reply
        int flags = readBuffer.readHeader(messageType, replyTo);
        // readHeader is given the expected reply format and the id of the request being answered;
        // its flags then drive readReply, which returns the number of documents in the reply.
        ReplyMessage msgReader = new ReplyMessage(session, readBuffer, error);
        rowsRead = 0;
        rowsInBatch = msgReader.readReply(flags);

        // The flag is cleared first, so the getMore below, which calls processReply again, takes
        // the normal path and sets cursorId from its header.
        if (pushDownAggregate) {
            pushDownAggregate = false;

            // check the aggregation reply for an error or an empty result
            if (rowsInBatch == 1) {
                MessageVisitor rowReader = new MessageVisitor();
                // With needAuthCheck set, false means the first field was not cursor, ok was not
                // true, or the first cursor batch was empty; a successful read skips all checks
                // below.
                if (!readRowWithAuth(rowReader)) {
                    byte[] document = rowReader.getBuffer();
                    // ok true with a failed read: the cursor subdocument is examined to tell a
                    // server error from an empty first batch.
                    if (isTrueValue(document, rowReader.findValue(okKey))) {
                        rowReader.reset(document, rowReader.findValue(cursorNameKey));
                        // A cursor without an id is treated as an aggregation error: errmsg is
                        // decoded if present, logged, and raised as error 9548.
                        if (rowReader.findValue(idKey) == null) {
                            int [] f = rowReader.findField(MongoDBReader.ERRMSG_FIELD, null);
                            String errMsg = "";
                            if (f != null) {
                                byte [] buffer = rowReader.getBuffer();
                                try {
                                    errMsg = session.getTransliterator().decode(buffer, f[1], f[2]);
                                } catch (DataException e) {
                                    errMsg = e.getMessage();
                                    MongoDBError mongoDBError = session.getMongoDBError();
                                    if (mongoDBError.logger.isLoggable(Level.FINE)) {
                                        String prefix = " - Error converting native data type \"" + BsonTypes.typeName(buffer[f[0]])
                                                + "\" to specified type. ";
                                        String logMessage = prefix + errMsg;
                                        mongoDBError.logger.log(Level.FINE, "BSONRequest.readResultReply", logMessage);
                                    }
                                }
                            }

                            // Log that we need to re-execute the query
                            AsyncLogger logBuilder = session.getLogBuilder();
                            if (logBuilder.isLoggable(Level.FINE)) {
                                int [] v = rowReader.findField(MongoDBReader.CODE_FIELD, null);
                                int code = 0;
                                byte [] buffer = rowReader.getBuffer();
                                // The code is read as a signed little-endian int32 only for this
                                // FINE log entry; it stays 0 when absent.
                                if (v != null)
                                    code = readSignedInt32(buffer, v[1]);

                                logBuilder.log(Level.FINE,"MongoDBReader.read()", "The aggregation framework request sent to the server resulted in a reply containing the following error: \"" + errMsg + ", code:" + code + "\". Re-executing the query using a different strategy...");
                            }

                            // Before raising 9548, one is subtracted from the session's order-by,
                            // skip and limit counters for each of the query's nullable, sorted and
                            // grouped flags that is set.
                            if (null != query) {
                                if (query.nullable) {
                                    int webServiceOrderByCount = session.getWebServiceOrderByCount();
                                    --webServiceOrderByCount;
                                    session.setWebServiceOrderByCount(webServiceOrderByCount);
                                }
                                if (query.sorted) {
                                    int webServiceSkipCount = session.getWebServiceSkipCount();
                                    --webServiceSkipCount;
                                    session.setWebServiceSkipCount(webServiceSkipCount);
                                }
                                if (query.grouped) {
                                    int webServiceLimitCount = session.getWebServiceLimitCount();
                                    --webServiceLimitCount;
                                    session.setWebServiceLimitCount(webServiceLimitCount);
                                }
                            }
                            throw ErrorFactory2.newException(9548, errMsg);
                        }

                        boolean rowCounted = false;
                        // cursorId was set by parseCursorReply. With an open cursor the next batch
                        // is fetched and rowCounted is set only if it is empty; without a cursor
                        // the result is empty at once.
                        if (0L != cursorId) {
                            getMore();
                            if (0 == rowsInBatch)
                                rowCounted = true;
                        } else {
                            rowCounted = true;
                        }

                        if (rowCounted) {
                            AsyncLogger logBuilder = session.getLogBuilder();
                            // An empty result is accepted with rowsInBatch 0 when the query has a
                            // HAVING clause or a skip clause; otherwise error 9548 is raised.
                            if (hasHavingClause) {
                                if (logBuilder.isLoggable(Level.FINE))
                                    logBuilder.log(Level.FINE, "MongoDBReader.read()", "The aggregation framework request sent to the server resulted in no rows returned. The query DID include a HAVING clause, so an empty result set is valid.");

                                rowsInBatch = 0;
                            } else {
                                if (query != null && ((MongoDBQueryPushDownInfo)query.getPushDownInfo()).getBSONSkipClause() != null) {
                                    if (logBuilder.isLoggable(Level.FINE))
                                        logBuilder.log(Level.FINE, "MongoDBReader.read()", "The aggregation framework request sent to the server resulted in no rows returned. The query DID include an OFFSET clause, so an empty result set is valid.");

                                    rowsInBatch = 0;
                                } else {
                                    if (logBuilder.isLoggable(Level.FINE))
                                        logBuilder.log(Level.FINE, "MongoDBReader.read()", "The aggregation framework request sent to the server resulted in no rows returned. The query did NOT include a HAVING or OFFSET clause, so an empty result set is valid.");

                                    throw ErrorFactory2.newException(9548);
                                }
                            }
                        }
                    } else {
                        // ok not true: a non-null errmsg raises 9548, except on servers below
                        // version 20400 when the message is exactly "need to login", which passes
                        // without error.
                        int [] f;
                        if ((null != (f = rowReader.findValue(errmsgKey)))
                                && (10 != document[f[0]])) {  // not NULL
                            String errMsg = new String(document, f[1] + 4, f[2] - 5);
                            if ((session.getServerInfo().getServerVersion() >= 20400L) || !errMsg.equals("need to login")) {
                                throw ErrorFactory2.newException(9548);
                            }
                        }
                    }
                }
            }
        } else {
            // Non-aggregate replies take their cursor id from the reply header and add their
            // document count to the session's fetch count.
            cursorId = msgReader.getCursorId();
            session.webServiceFetchCount2 += rowsInBatch;
        }
        // Counted for every reply that goes through processReply, including getMore and command
        // replies.
        session.webServiceCallCount += 1;
        return rowsInBatch;
    }

    /**
     * Fetches the next batch of the open cursor and returns its document count. With OP_MSG it
     * sends a getMore command using the stored collection and database names; otherwise a legacy
     * message with namespaceBytes. Both use the session's native fetch size as batch size.
     */
    public int getMore() {
        // do not sent request if there is no open cursor
        if (cursorId == 0) return 0;
        long startTime = 0;
        int rowsFetched = 0;
        boolean queryRan = false;
        // Kept because processReply overwrites cursorId, and the log entry must show the cursor
        // that was asked for.
        long tempCursorId = cursorId;

        if (session.logBuilder.isFinerLoggable())
            startTime = System.currentTimeMillis();
        try {
            WireMessage getMoreCmd;
            if (session.useOpMsg()) {
                BsonDocument msgBody = new BsonDocument();
                msgBody.addElement(new LongElement("getMore", cursorId));
                msgBody.addElement(new StringElement("collection", collectionName));
                msgBody.addElement(new StringElement("$db", databaseName));
                msgBody.addElement(new IntegerElement("batchSize", session.getNativeFetchSize()));

                MsgMessage msg = new MsgMessage(session);
                msg.setBody(msgBody);
                getMoreCmd = msg;
            } else {
                getMoreCmd = new GetMoreMessage(namespaceBytes, cursorId, session.getNativeFetchSize());
            }
            sendRequest(getMoreCmd);

            rowsFetched = processReply(requestCounter - 1);
            // Lets the log entry mark whether the request completed; it stays false when sending
            // or reading throws.
            queryRan = true;
        }
        finally {
            if (startTime != 0)
                session.logBuilder
                    .startLogMessage(queryRan, startTime)
                    .addLogPair("cursorID", Long.valueOf(tempCursorId))
                    .addLogPair("fetchSize", Integer.valueOf(session.getNativeFetchSize()))
                    .addLogPair("count", Integer.valueOf(rowsFetched))
                    .log(Level.FINER, "BSONRequest.getMoreResults");
        }
        return rowsFetched;
    }

    /**
     * Accepts a schema name and does nothing with it.
     */
    public void setSchema(String schemaName) {
    }

    public HashMap<String, ArrayList<String>> getSchemaMap() {
        // Both schema accessors raise an error from the shared error factory instead of returning
        // a value.
        throw ErrorFactory2.newException(10211);
    }

    public String getSchemaName() {
        throw ErrorFactory2.newException(10212);
    }

    @Override
    public ArrayList<Schema> getSchemaListFromServer() throws SqlException {
        // Schema discovery is delegated to a MongoDBScanner built on the same session.
        return new MongoDBScanner(session).detectSchemas();
    }

    @Override
    public KeywordConfig getSchemaToolMetaData() {
        // Returns no keyword configuration.
        return null;
    }

    @Override
    public ArrayList<Table> detectTablesForSchema(com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema schema) {
        // Table detection is not done here and raises a RuntimeException.
        throw new RuntimeException("Moved to BSONAnalyze");
    }

    private static final byte [] cursorNameBytes = { 'c','u','r','s','o','r' };
    /**
     * Field keys looked up in command replies; cursorNameString is the same name as a String,
     * compared with decoded field names in adjustReaderForCursor.
     */
    private static final WireKey  cursorNameKey = new WireKey(cursorNameBytes, 0, cursorNameBytes.length);
    private static String cursorNameString = new String(cursorNameBytes);

    private static final byte [] idNameBytes = { 'i','d' };
    private static final byte [] firstBatchNameBytes = { 'f','i','r','s','t','B','a','t','c','h' };
    private static final byte [] nsNameBytes = { 'n','s' };
    private static final WireKey  idKey = new WireKey(idNameBytes, 0, idNameBytes.length);
    /**
     * firstBatchKey and nextBatchKey are public so code outside this class can search the same
     * batch fields.
     */
    public static final WireKey  firstBatchKey = new WireKey(firstBatchNameBytes, 0, firstBatchNameBytes.length);
    private static final WireKey  nsKey = new WireKey(nsNameBytes, 0, nsNameBytes.length);
    private static final byte [] nextBatchNameBytes = { 'n','e','x','t','B','a','t','c','h' };
    public static final WireKey  nextBatchKey = new WireKey(nextBatchNameBytes, 0, nextBatchNameBytes.length);

    private static final byte [] versionNameBytes = { 'v','e','r','s','i','o','n' };
    /**
     * Keys for the buildInfo reply fields read by getBuildInfo.
     */
    private static final WireKey  versionKey = new WireKey(versionNameBytes, 0, versionNameBytes.length);
    private static final byte [] javascriptEngineNameBytes = { 'j','a','v','a','s','c','r','i','p','t','E','n','g','i','n','e' };
    private static final WireKey  javascriptEngineKey = new WireKey(javascriptEngineNameBytes, 0, javascriptEngineNameBytes.length);

    // Query the server build information
    public MongoDBServerInfo.BuildInfo getBuildInfo() {
        // Clears state, sends the buildInfo command and reads the first reply document. version
        // and the javascriptEngine value (stored in modules) stay null when the reply is empty or
        // the field is not a decodable string.
        this.reset();
        WireCommandFactory builder = new WireCommandFactory(session);
        sendRequest(builder.createBuildInfo());
        processReply(requestCounter-1);

        MongoDBServerInfo.BuildInfo buildInfo = new MongoDBServerInfo.BuildInfo();
        if (0 < rowsInBatch) {
            MessageVisitor reader = new MessageVisitor();
            readRow(reader);
            buildInfo.version = readStringField(versionKey, reader);
            buildInfo.modules = readStringField(javascriptEngineKey, reader);
        }
        return buildInfo;
    }

    /**
     * Returns the field as a string only when its type byte is 2 (string), skipping the 4-byte
     * length prefix and the trailing null; any other type, a missing field or a decoding failure
     * gives null.
     */
    private String readStringField(WireKey key, MessageVisitor reader) {
        byte[] document = reader.getBuffer();
        int [] f = reader.findValue(key);
        String str = null;
        if ((null != f) && (2 == document[f[0]])) {
            try {   // decode instance name
                str = connection.bufferPool.decode(document, f[1]+4, f[2]-5);
            } catch (DataException e) {
                // String not decoded.  Just leave as null
            }
        }
        return str;
    }

    /**
     * Names of the handshake reply fields that readServerInfo copies into the server info and
     * session.
     */
    private static final byte[] setNameBytes = {'s','e','t','N','a','m','e'};
    private static final byte[] isMasterBytes = {'i','s','m','a','s','t','e','r'};
    private static final byte[] msgBytes = {'m','s','g'};
    private static final byte[] primaryBytes = {'p','r','i','m','a','r','y'};
    private static final byte[] secondaryBytes = {'s','e','c','o','n','d','a','r','y'};
    private static final byte[] hostsBytes = {'h','o','s','t','s'};
    private static final byte[] passivesBytes = {'p','a','s','s','i','v','e','s'};
    private static final byte[] maxMessageSizeBytesName = {'m','a','x','M','e','s','s','a','g','e','S','i','z','e','B','y','t','e','s'};
    private static final byte[] maxBsonObjectSizeName = {'m','a','x','B','s','o','n','O','b','j','e','c','t','S','i','z','e'};
    private static final byte[] maxWireVersionName = {'m','a','x','W','i','r','e','V','e','r','s','i','o','n'};
    private static final byte[] saslMechsName = {'s','a','s','l','S','u','p','p','o','r','t','e','d','M','e','c','h','s'};
    private static final byte[] compressionName = {'c','o','m','p','r','e','s','s','i','o','n'};

    private final static WireKey setNameKey = new WireKey(setNameBytes, 0, setNameBytes.length);
    private final static WireKey isMasterKey = new WireKey(isMasterBytes, 0, isMasterBytes.length);
    private final static WireKey msgKey = new WireKey(msgBytes, 0, msgBytes.length);
    private final static WireKey primaryKey = new WireKey(primaryBytes, 0, primaryBytes.length);
    private final static WireKey secondaryKey = new WireKey(secondaryBytes, 0, secondaryBytes.length);
    private final static WireKey hostsKey = new WireKey(hostsBytes, 0, hostsBytes.length);
    private final static WireKey passivesKey = new WireKey(passivesBytes, 0, passivesBytes.length);
    private final static WireKey maxMessageSizeKey = new WireKey(maxMessageSizeBytesName, 0, maxMessageSizeBytesName.length);
    private final static WireKey maxBsonObjectSizeKey = new WireKey(maxBsonObjectSizeName, 0, maxBsonObjectSizeName.length);
    private final static WireKey maxWireVersionKey = new WireKey(maxWireVersionName, 0, maxWireVersionName.length);
    private final static WireKey saslMechsKey = new WireKey(saslMechsName, 0, saslMechsName.length);
    private final static WireKey compressionKey = new WireKey(compressionName, 0, compressionName.length);

    // Query server properties and store them in repInfo
    public void readServerInfo(MongoDBServerInfo repInfo) {
        // Clears state, sends the handshake and reads its first document field by field. Fields
        // that are missing or of another type leave repInfo unchanged, except that a missing
        // setName clears the replica set name and a missing secondary sets secondary to false.
        this.reset();
        WireMessage handshake = new WireCommandFactory(session).createHandshake();
        sendRequest(handshake);
        processReply(requestCounter-1);
        int [] f;
        if (0 < rowsInBatch) {
            MessageVisitor document = new MessageVisitor();
            readRow(document);
            byte[]buffer = document.getBuffer();
            // check for an error reply
            if ((null != (f = document.findValueBytes(errmsgBytes)))
                    && (2 == getTypeByte(buffer, f))) {
                // A string errmsg in the handshake reply is raised as a command error; only a
                // DataException from decoding is caught here.
                try {
                    // The decoded errmsg is raised at once; only a DataException during decoding
                    // is caught, in which case parsing continues.
                    String errMsg = connection.bufferPool.decode(buffer, f[1]+4, f[2]-5);
                    throw error.commandNotOk(errMsg);
                } catch (DataException e) {
                    // String not decoded.  Ignore it
                }
            }
            // A present setName that is not a string leaves the stored replica set name unchanged.
            if (null != (f = document.findValue(setNameKey))) {
                if (2 == buffer[f[0]]) {
                    try {
                        String rsName = connection.bufferPool.decode(buffer, f[1]+4, f[2]-5);
                        repInfo.setReplicaSetName(rsName);
                    } catch (DataException e) {
                        // String not decoded.  Just leave as null
                    }
                }
            }
            else {
                // This node is not part of a replica set, so clear the replica set name
                repInfo.setReplicaSetName(null);
            }
            // isMaster must be a boolean (type 8); its single value byte is 1 for true.
            if ((null != (f = document.findValue(isMasterKey)))
                    && (8 == buffer[f[0]])) {
                if (1 == buffer[f[1]]) {
                    repInfo.setIsPrimary(true);
                } else {
                    repInfo.setIsPrimary(false);
                }
            }
            if ((null != (f = document.findValue(msgKey)))
                    && (2 == buffer[f[0]])) {
                try {
                    String msg = connection.bufferPool.decode(buffer, f[1]+4, f[2]-5);
                    // A msg of "isdbgrid", compared ignoring case, marks the node as a shard
                    // controller; this method never sets that flag back to false.
                    if(null != msg && (msg.equalsIgnoreCase("isdbgrid"))) {
                        repInfo.setIsShardController(true);
                    }
                } catch (DataException e) {
                    // String not decoded.  Just leave as null
                }
            }
            if (null != (f = document.findValue(secondaryKey))) {
                if (8 == buffer[f[0]]) {
                    if (1 == buffer[f[1]]) {
                        repInfo.setIsSecondary(true);
                    } else {
                        repInfo.setIsSecondary(false);
                    }
                }
            } else {
                // No secondary field in the reply
                repInfo.setIsSecondary(false);
            }
            if ((null != (f = document.findValue(primaryKey)))
                    && (2 == buffer[f[0]])) {
                try {
                    String primaryNodeName = connection.bufferPool.decode(buffer, f[1]+4, f[2]-5);
                    repInfo.setPrimary(primaryNodeName);
                } catch (DataException e) {
                    // String not decoded.  Just leave as null
                }
            }
            // The hosts array's string entries are added as replica set nodes; the range array f
            // is reused for each entry, and non-string or undecodable entries are skipped.
            if ((null != (f = document.findValue(hostsKey)))
                    && (4 == buffer[f[0]])) {   // is it an array?
                MessageVisitor hostsReader = new MessageVisitor();
                hostsReader.reset(buffer, f);
                while (hostsReader.hasMore()) {
                    hostsReader.readElementChecked(f);
                    if (2 == buffer[f[0]] ) {
                        try {   // decode nodename
                            String nodeName = connection.bufferPool.decode(buffer, f[1] + 4, f[2]-5);
                            repInfo.addNodeForReplicaSet(nodeName);
                        } catch (DataException e) {
                            // String not decoded.  Skip it
                        }
                    }
                }
            }
            // Passive members are added to the same node list as hosts.
            if ((null != (f = document.findValue(passivesKey)))
                    && (4 == buffer[f[0]])) {   // is it an array?
                MessageVisitor passivesReader = new MessageVisitor();
                passivesReader.reset(buffer, f);
                while (passivesReader.hasMore()) {
                    passivesReader.readElementChecked(f);
                    if (2 == buffer[f[0]] ) {
                        try {   // decode nodename
                            String nodeName = connection.bufferPool.decode(buffer, f[1]+4, f[2]-5);
                            repInfo.addNodeForReplicaSet(nodeName);
                        } catch (DataException e) {
                            // String not decoded.  Skip it
                        }
                    }
                }
            }
            if ((null != (f = document.findValue(maxMessageSizeKey)))
                    && (16 == buffer[f[0]])) {
                repInfo.setMaxMessageSizeBytes(MessageVisitor.getInt32(buffer, f[1]));
            }
            if ((null != (f = document.findValue(maxBsonObjectSizeKey)))
                    && (16 == buffer[f[0]])) {
                repInfo.setMaxBSONObjSize(MessageVisitor.getInt32(buffer, f[1]));
            }
            // The first decodable string in the compression array picks the compressor type, so
            // the order in the server's list decides; a decoding failure is logged and the next
            // entry is tried.
            if ((null != (f = document.findValue(compressionKey)))
                    && (4 == getTypeByte(buffer, f))) {
                MessageVisitor comp = new MessageVisitor();
                comp.reset(buffer, f);
                while (comp.hasMore()) {
                    comp.readElementChecked(f);
                    if (2 == buffer[f[0]]) {
                        try {   // decode compressor type
                            String comprName = connection.bufferPool.decode(buffer, f[1]+4, f[2] - 5);
                            session.setCompressorType(CompressedMessage.compressorByName(comprName));
                            break;
                        } catch (DataException e) {
                            if (session.logBuilder.isSevereLoggable())
                                session.logBuilder.addException(e, true);
                        }
                    }
                }
            }
            // When pendingFlag is set and the compressor type is still 0 after the handshake, a
            // note is added to the log text.
            if (session.pendingFlag && session.getCompressorType() == 0)
                session.logBuilder.addText("Compression was requested but not supported by the server");
            if ((null != (f = document.findValue(maxWireVersionKey)))
                    && (16 == getTypeByte(buffer, f))) {
                repInfo.setMaxWireVersion(MessageVisitor.getInt32(buffer, f[1]));
            }
            // Each string entry of saslSupportedMechs is registered on the session, with
            // mechanisms logged at FINER.
            if (null != (f = document.findValue(saslMechsKey))) {
                if (session.logBuilder.isFinerLoggable())
                    session.logBuilder.addSection("saslSupportedMechs");
                if ((4 == getTypeByte(buffer, f))) {
                    MessageVisitor comp = new MessageVisitor();
                    comp.reset(buffer, f);
                    while (comp.hasMore()) {
                        comp.readElementChecked(f);
                        if (2 == buffer[f[0]]) {
                            try {   // decode mechanism
                                String mechanism = connection.bufferPool.decode(buffer, f[1]+4, f[2] - 5);
                                session.addSupportedSaslMechanism(mechanism);
                                if (session.logBuilder.isFinerLoggable())
                                    session.logBuilder.addLogPair("mechanism", mechanism);
                            } catch (DataException e) {
                                if (session.logBuilder.isSevereLoggable())
                                    session.logBuilder.addException(e, true);
                            }
                        }
                    }
                }
                session.logBuilder.endSection().log(Level.FINEST, "BSONRequest.getReplicaSetInfo");
            }
            // connectionId and maxWriteBatchSize are stored only when present as int32 (type 16).
            if ((null != (f = document.findValue(connectionIdKey)))
                    && (16 == getTypeByte(buffer, f))) {
                repInfo.setConnectionId(MessageVisitor.getInt32(buffer, f[1]));
            }
            if ((null != (f = document.findValue(maxWriteBatchSizeKey)))
                    && (16 == getTypeByte(buffer, f))) {
                repInfo.setMaxWriteBatchSize(MessageVisitor.getInt32(buffer, f[1]));
            }
        }
    }

    /**
     * Masks to 0..255 so type bytes above 127 compare as positive values instead of negative ones.
     */
    protected final static int getTypeByte(byte[] document, int[] elem) {
        return document[elem[0]] & 0xFF;
    }

    // data fields for GetLastError fields
    protected final static byte[] okBytes = {'o','k' };
    /**
     * Field names of the getLastError reply read by checkUpdateResult, plus connectionId,
     * maxWriteBatchSize and topologyVersion used elsewhere.
     */
    private final static byte[] errNameBytes = { 'e','r','r' };
    protected final static byte[] codeBytes = { 'c','o','d','e' };
    private final static byte[] connectionIdNameBytes = { 'c','o','n','n','e','c','t','i','o','n','I','d' };
    private final static byte[] maxWriteBatchSizeNameBytes = { 'm','a','x','W','r','i','t','e','B','a','t','c','h','S','i','z','e' };
    private final static byte[] wtimeNameBytes = { 'w','t','i','m','e'};
    private final static byte[] nNameBytes = { 'n' };
    protected final static byte[] errmsgBytes = { 'e','r','r','m','s','g' };
    private final static byte[] topologyVersionNameBytes = { 't','o','p','o','l','o','g','y','V','e','r','s','i','o','n' };

    protected final static WireKey okKey = new WireKey(okBytes, 0, okBytes.length);
    private final static WireKey errKeyField = new WireKey(errNameBytes, 0, errNameBytes.length);
    protected final static WireKey codeKey = new WireKey(codeBytes, 0, codeBytes.length);
    private final static WireKey connectionIdKey = new WireKey(connectionIdNameBytes, 0, connectionIdNameBytes.length);
    private final static WireKey maxWriteBatchSizeKey = new WireKey(maxWriteBatchSizeNameBytes, 0, maxWriteBatchSizeNameBytes.length);
    private final static WireKey wtimeKey = new WireKey(wtimeNameBytes, 0, wtimeNameBytes.length);
    private final static WireKey nKey = new WireKey(nNameBytes, 0, nNameBytes.length);
    protected final static WireKey errmsgKey = new WireKey(errmsgBytes, 0, errmsgBytes.length);
    private final static WireKey topologyVersionKey = new WireKey(topologyVersionNameBytes, 0, topologyVersionNameBytes.length);

    /**
     * Follows each legacy write with a getLastError command for dbName. With ok true, a non-null
     * err raises a BSON error carrying the code and statistics; with ok not true, a non-null
     * errmsg raises a command error unless the server is older and the message is "need to login".
     * More than one reply document raises 9542.
     */
    private void checkUpdateResult(final String dbName) {
        // clear any pending data and send the request
        this.reset();
        WireCommandFactory builder = new WireCommandFactory(session);
        sendRequest(builder.createGetLastError(dbName));
        processReply(requestCounter-1);
        if (0 < rowsInBatch) {
            MessageVisitor rowReader = new MessageVisitor();
            // Only the first document is read; with more than one, the check below raises 9542
            // without examining it.
            readRow(rowReader);
            boolean hasErrors = false;
            String errorMessage = "";
            int code = 0;
            int connectionId = 0;
            int waitTime = 0;
            int numberDocumentsInserted = 0;

            if (rowsInBatch == 1) {
                byte[] buffer = rowReader.getBuffer();
                if (isTrueValue(buffer, rowReader.findValue(okKey))) {
                    int[] f;
                    if ((null != (f = rowReader.findValue(errKeyField)))
                            && (10 != buffer[f[0]])) {  // not NULL
                        hasErrors = true;
                        // err is a string value, so the 4-byte length and trailing null are
                        // dropped.
                        errorMessage = new String(buffer, f[1]+4, f[2]-5);
                    }
                    // code, connectionId, wtime and n are each read as a 32-bit little-endian int
                    // from the value offset.
                    if (null != (f = rowReader.findValue(codeKey)))
                        code = MessageVisitor.getInt32(buffer, f[1]);
                    if (null != (f = rowReader.findValue(connectionIdKey)))
                        connectionId = MessageVisitor.getInt32(buffer, f[1]);
                    if (null != (f = rowReader.findValue(wtimeKey)))
                        waitTime = MessageVisitor.getInt32(buffer, f[1]);
                    if (null != (f = rowReader.findValue(nKey)))
                        numberDocumentsInserted = MessageVisitor.getInt32(buffer, f[1]);
                } else {
                    int[] f;
                    if ((null != (f = rowReader.findValue(errmsgKey)))
                            && (10 != buffer[f[0]])) {
                        errorMessage = new String(buffer, f[1] + 4, f[2] - 5);
                        if ((session.getServerInfo().getServerVersion() >= 20400L) || !errorMessage.equals("need to login")) {
                            throw error.commandNotOk(errorMessage);
                        }
                    }
                }
            }

            if (rowsInBatch > 1)
                throw ErrorFactory.error(9542);   // error processing
            else if (hasErrors)
                throw error.bsonError(errorMessage + "- ConnectionId=" + connectionId + ", WaitTime=" + waitTime + ", NumberDocumentsUpdated=" + numberDocumentsInserted + ".", code);
        }
    }

    // Determine if the next row is a cursor and adjust the reader, if required
    public boolean adjustReaderForCursor(MessageVisitor reader, boolean needAuthCheck) {

        // Reads the first field name of the current row. If it is cursor and the row's ok is true,
        // the cursor is parsed and the reader moves to its first row. Otherwise needAuthCheck
        // makes the result false, a false ok raises the errmsg when one is present, and any other
        // row is accepted. Once the auth probe is done a leading topologyVersion is skipped first.
        final String METHOD_NAME = "BSONRequest.adjustReaderForCursor";
        if (session.getLogBuilder().isFinestLoggable()) {
            session.getLogBuilder().addSection(METHOD_NAME);
            session.getLogBuilder().addLogPair("expectCursor", needAuthCheck);
        }
        boolean bRet = true;

        // During the checkUsesAuth probe usesAuth is still null, so the topologyVersion skip and
        // the ok-field check below are not applied.
        boolean authCheckCompleted = (session.getUsesAuth() != null);
        if (session.getLogBuilder().isFinestLoggable()) {
            session.getLogBuilder().addLogPair("authCheckCompleted", authCheckCompleted);
        }

        int elements[] = new int[3];
        byte []buffer = reader.getBuffer();
        reader.readElement(elements);
        // A name that cannot be decoded comes back null, and a null name skips every check, so the
        // row is accepted.
        String fieldName = getFieldName(buffer, elements);
        if (session.getLogBuilder().isFinestLoggable()) {
            session.getLogBuilder().addLogPair("fieldName", fieldName);
        }

        // The element read after looking up topologyVersion supplies the field name tested next.
        if (fieldName != null && authCheckCompleted && fieldName.equals(topologyVersionKey.toString())) {
            reader.findValue(topologyVersionKey);
            reader.readElement(elements);
            fieldName = getFieldName(buffer, elements);
        }

        if (session.getLogBuilder().isFinestLoggable()) {
            session.getLogBuilder().addLogPair("fieldName", fieldName);
        }

        if (fieldName != null) {
            if (fieldName.equals(cursorNameString)) {
                // check to see if it's a valid cursor
                int [] cursorValue = reader.findValue(okKey);
                boolean bValidCursor = cursorValue != null;
                if (session.getLogBuilder().isFinestLoggable()) {
                    session.getLogBuilder().addLogPair("bValidCursor", bValidCursor);
                }

                if (bValidCursor) {
                    bValidCursor = isTrueValue(buffer, cursorValue);
                }
                if (session.getLogBuilder().isFinestLoggable()) {
                    session.getLogBuilder().addLogPair("bValidCursor", bValidCursor);
                }

                if (bValidCursor) {
                    // parseCursorReply returns false only for an empty first batch; a cursor
                    // missing id, batch or ns still counts as valid.
                    bValidCursor = parseCursorReply(reader);
                }
                if (session.getLogBuilder().isFinestLoggable()) {
                    session.getLogBuilder().addLogPair("bValidCursor", bValidCursor);
                }

                bRet = bValidCursor;
            } else {
                if (needAuthCheck) {
                    // we are expecting a cursor, but the reply's field name is not cursor - must be an error
                    bRet = false;
                } else if (authCheckCompleted && fieldName.equals(okKey.toString())) {
                    // check for error
                    bRet = isTrueValue(buffer, elements);
                    if (session.getLogBuilder().isFinestLoggable()) {
                        session.getLogBuilder().addLogPair("bRet", bRet);
                    }

                    if (!bRet) {	// should not happen
                        int[] f;
                        if ((null != (f = reader.findValue(errmsgKey)))) {
                            if (10 != buffer[f[0]]) {  // not NULL
                                // A non-null errmsg of a failed ok reply is raised as a command
                                // error after the log section is closed.
                                String errMsg = new String(buffer, f[1] + 4, f[2] - 5, StandardCharsets.UTF_8);
                                ConversionException myException = error.commandNotOk(errMsg);
                                if (session.getLogBuilder().isFinestLoggable()) {
                                    session.getLogBuilder().addException(myException, true);
                                    session.getLogBuilder().endSection().log(Level.FINEST, METHOD_NAME);
                                }
                                throw myException;
                            } else if (session.getLogBuilder().isFinestLoggable()) {
                                session.getLogBuilder().addText("something unexpected occurred");
                            }
                        }
                        if (session.getLogBuilder().isFinestLoggable())
                            session.getLogBuilder().addText("something unexpected occurred - setting bRet to false");
                        // A failed ok without a usable errmsg just reports no row.
                        bRet = false;
                    }
                }
                if (session.getLogBuilder().isFinestLoggable())
                    session.getLogBuilder().addText("original default");
            }
        }
        if (session.getLogBuilder().isFinestLoggable()) {
            session.getLogBuilder().addLogPair("bRet", bRet);
            session.getLogBuilder().endSection().log(Level.FINEST, METHOD_NAME);
        }

        return bRet;
    }

    /**
     * A BSON element's name lies between its type byte and its value: it starts at elem[0]+1 and,
     * after dropping the type byte and trailing null, is elem[1]-(elem[0]+2) bytes long. Example:
     * type at 4, "ok" at 5-6, null at 7, value at 8 gives 8-6 = 2 bytes. Uses the connection's
     * converter, else UTF-8.
     */
    private String getFieldName(byte [] buffer, int [] elem) {
        String name = null;

        try {
            CharsetConverter converter = null;
            if (connection != null)
                converter = connection.bufferPool;
            if (converter == null)
                converter = new Utf8Codec();
            // skip the type byte and exclude the trailing null character
            name = converter.decode(buffer, elem[0]+1, elem[1]-(elem[0] + 2));
        }
        catch (DataException e) {
            // A decoding failure is logged at FINEST and null is returned.
            session.getLogBuilder().addException(e, true).log(Level.FINEST, "BSONRequest.getFieldName");
        }
        return name;
    }

    @Override
    public ArrayList<Column> getColumnListForTable(Table schemaTable) {
        // Column discovery is not done here and raises a RuntimeException.
        throw new RuntimeException("Moved into BSONAnalyze");
    }

    @Override
    public void schemaToolWriteNativeFile(NativeMetaDataBase metaData, String fileName, ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema> configRulesSchemaList) throws ConversionException {

    }

    @Override
    public ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema> getConfigRules() {
        // No configuration rules are provided.
        return null;
    }

    @Override
    public Column createSchemaToolColumn(String columnName, String nativeType) {
        // Column creation is delegated to the session.
        return session.createSchemaToolColumn(columnName, nativeType);
    }

    public MongoDBStats getStats() {
        // Null when the instance was built without a statistics object.
        return stats;
    }

	@Override
    public boolean isAuthenticationNeeded(boolean securityForAllLinks) {
        // Always reports that no authentication is needed, whatever the argument.
        return false;
    }

    private static final int readSignedInt32(byte[] document, int offset) {
        // The top byte is not masked, so its sign carries into the result; lower bytes are masked.
        // Example: bytes FF FF FF FF give -1.
        return (document[offset + 3] << 24) | (document[offset+2]&0xFF) << 16 | (document[offset+1]&0xFF) << 8 | (document[offset]&0xFF);
    }

    // Move to the last row of the batch and any cursor for a previous query
    public void drainCursor() {
        // Acts only while unread documents remain. It reads the next one without cursor handling;
        // if that document has a true ok and a cursor with a non-zero id, it keeps reading rows
        // and fetching batches until the batch is used up and cursorId is 0. Otherwise one
        // document is consumed.
        if (rowsRead < rowsInBatch) {
            MessageVisitor rowReader = new MessageVisitor();
            readRowUnchecked(rowReader);
            byte[] document = rowReader.getBuffer();

            int [] v;
            if (isTrueValue(document, rowReader.findValue(okKey))) {
                if (null == (v = rowReader.findValue(cursorNameKey))) return;
                rowReader.reset(document, v);
                if (null != (v = rowReader.findValue(idKey)))
                    cursorId = MessageVisitor.getInt64(document, v[1]);
                if (0L != cursorId) {
                    MessageVisitor rr = new MessageVisitor();
                    // read until the cursor is exhausted
                    do {
                        // Each pass takes a batch document, a cursor entry or a new getMore batch;
                        // getMore's processReply replaces cursorId from the reply header.
                        readRowInternal(rr, false, false);
                    }
                    while (rowsRead < rowsInBatch || cursorId != 0);
                }
            }
        }
    }

    /**
     * Overrides the batch size, which decides how many more documents readRowInternal reads from
     * the current reply before using the cursor or getMore.
     */
    public void setRowsInBatch(int numRows) { rowsInBatch = numRows; }
}
