/*
 * Supplies the MongoDB driver's message texts as a list resource bundle, keyed by message code
 * strings. ListResourceBundle builds its lookup from the table that getContents returns, so a
 * caller finds a text only when it asks with a key spelled exactly as a row here. A code with no
 * row, such as 10210 or 10224, has no text in this bundle.
 */
package com.welrovo.jdbc.mongodb;

import java.util.ListResourceBundle;

/**
 * Texts of the MongoDB driver's own messages (codes of MongoDBLocalMessages), read by
 * ErrorFactory2 as "com.welrovo.jdbc.mongodb.MongoDBLocal" and by the session and config
 * templates. Each text is a five-character SQL state, one space, then the message; "$$" marks
 * where a value is inserted.
 */
public class MongoDBLocal extends ListResourceBundle {

    /**
     * Each row is a key/value pair. When ListResourceBundle loads the table, a repeated key
     * silently replaces the earlier row, and a null key or null text throws NullPointerException.
     * A new message therefore needs its own unused code and a non-null text that keeps the
     * state-space-message layout.
     */
    private static final Object[][] CONTENTS = {
        {"10202", "08S01 The server replied with an unexpected message type."},
        {"10203", "08S01 The server reply does not answer the request that was sent."},
        {"10204", "HY000 Invalid message flags $$; the valid flags are $$."},
        {"10205", "HY000 Unsupported BSON type $$ in the server reply."},
        {"10206", "HY000 SQL type $$ of field $$ cannot be sent to the server."},
        {"10207", "HY000 Every row of the update has already been written."},
        {"10208", "HY000 The MD5 message digest needed for authentication is not available."},
        {"10209", "HY000 The server reported an error that could not be read."},
        {"10211", "HY000 The schema map cannot be read from this connection."},
        {"10212", "HY000 The schema name cannot be read from this connection."},
        {"10214", "HY000 Schema filter error at position $$: expected $$ but found $$."},
        {"10215", "HY000 Schema filter error at position $$: invalid character $$."},
        {"10216", "HY000 The configuration could not be migrated: $$"},
        {"10217", "HY000 The $$ $$ could not be migrated."},
        {"10218", "HY000 Only configurations that include special characters can be migrated."},
        {"10219", "08001 No primary server of the replica set could be reached."},
        {"10220", "08001 The replica set name $$ does not match the server's replica set name $$."},
        {"10221", "08001 The server closed the connection; it may require SSL."},
        {"10222", "08001 None of the servers $$ could be reached."},
        {"10223", "08001 The server closed the connection during the SSL handshake."},
        {"10225", "28000 The authentication method is not supported by this driver."},
        {"10226", "HY000 No database is available for schema discovery; set DatabaseName."},
        {"10227", "HY000 A regular expression must be written as /pattern/options."},
        {"10228", "HY000 A regular expression must not end with an escape character."},
        {"10229", "HY000 A regular expression contains an unescaped '/'."},
        {"10230", "HY000 Regular expression options must not contain '/' or '\\'."},
        {"10231", "HY000 The compressed data does not fit into the buffer."},
        {"10232", "HY000 Compression failed: $$"},
        {"10233", "08S01 Invalid compressed message from the server: $$"},
        {"10234", "HY000 The decompressed data does not fit into the buffer."},
        {"10235", "08S01 Decompression failed: $$"},
        {"10236", "HY000 Unknown network message compressor: $$"},
        {"10237", "HY000 The network message compressor $$ is listed twice."},
        {"10238", "HY000 The compressor none cannot be combined with other compressors."},
    };

    /**
     * ListResourceBundle calls this to load its lookup when a key is first asked for.
     */
    @Override
    protected Object[][] getContents() {
        // Returns the shared static table itself, not a copy.
        return CONTENTS;
    }
}
