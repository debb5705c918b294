/*
 * Keeps each large object as a byte array in a map keyed by an id drawn from a counter. Creation
 * stores an empty value, writes grow the array as needed, reads copy slices out, truncate shortens
 * the array and free drops the entry. Every public method that touches the map or the counter is
 * synchronized on the store, so sessions share one consistent state; readBlob gets that lock
 * through readBytes.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The database's large objects (BLOB / CLOB values), held in memory by id.
 */
public class LobStore {

    private final HashMap<Long, byte[]> lobs = new HashMap<Long, byte[]>();
    /**
     * Last id handed out. Ids start at 1 and only ever increase, so an id released by freeLob is
     * not handed out again.
     */
    private long nextId;

    public synchronized long createBlob(Session session, long length) {
        // The value starts as zero bytes whatever length is asked for; writeBytes grows it later.
        long id = ++nextId;
        lobs.put(id, new byte[0]);
        return id;
    }

    public synchronized long createClob(Session session, long length) {
        // CLOBs share the BLOB id sequence and the same byte storage.
        return createBlob(session, length);
    }

    private byte[] get(long id) {
        byte[] data = lobs.get(id);
        if (data == null) {
            // An unknown or already freed id fails here, so every caller that goes through get
            // reports a missing value the same way.
            throw ErrorFactory.error(3474);
        }
        return data;
    }

    /** a result holding the bytes from offset (0-based), at most length of them */
    public synchronized QueryResult readBytes(long id, long offset, int length) {
        byte[] data = get(id);
        // Offsets past the end clamp to the end and give an empty slice. For example, a 10-byte
        // value read at offset 8 with length 5 gives from 8 and to min(13, 10) = 10, so two bytes.
        int from = (int) Math.min(offset, data.length);
        int to = (int) Math.min((long) from + length, data.length);
        QueryResult r = new QueryResult(QueryResult.DATA);
        r.params = new Object[] {Arrays.copyOfRange(data, from, to)};
        return r;
    }

    public synchronized QueryResult writeBytes(long id, long offset, byte[] bytes, int length) {
        byte[] data = get(id);
        int end = (int) (offset + length);
        if (end > data.length) {
            // Writing past the end grows the array with zero fill. For example, a 4-byte value
            // written at offset 6 with length 3 becomes 9 bytes, with bytes 4 and 5 left as zero.
            data = Arrays.copyOf(data, end);
        }
        System.arraycopy(bytes, 0, data, (int) offset, length);
        // Put back because growing the array produced a new object that the map does not yet hold.
        lobs.put(id, data);
        return QueryResult.newUpdateCountResult(length);
    }

    public QueryResult readBlob(long id, long offset, int length) {
        return readBytes(id, offset, length);
    }

    public synchronized QueryResult readBlobStream(long id, long offset, InputStream in, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            int n;
            int left = length;
            // Copies at most length bytes in chunks of up to 8192. It stops early when the stream
            // returns nothing more, so fewer bytes than asked may be written.
            while (left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            throw ErrorFactory.error(3474, e);
        }
        byte[] b = out.toByteArray();
        // Writes only what was actually read. The store's lock is re-entered by the synchronized
        // writeBytes call.
        return writeBytes(id, offset, b, b.length);
    }

    public synchronized QueryResult lobLength(long id, long offset) {
        // The value's length travels as the result's update count; the offset plays no part.
        return QueryResult.newUpdateCountResult(get(id).length);
    }

    /** a result carrying a stream over the whole value */
    public synchronized QueryResult openLobStream(long id) {
        byte[] data = get(id);
        return com.welrovo.jdbc.mongodb.phoenix.sql.result.LobRequest.newStreamRequest(
                com.welrovo.jdbc.mongodb.phoenix.sql.result.LobRequest.OPEN_STREAM, id, 0,
                new ByteArrayInputStream(data), data.length);
    }

    public synchronized QueryResult truncateLob(long id, long offset, long length) {
        byte[] data = get(id);
        // Keeps the first offset bytes. An offset at or beyond the end copies the value unchanged,
        // and the length argument is not consulted.
        lobs.put(id, Arrays.copyOf(data, (int) Math.min(offset, data.length)));
        return QueryResult.newUpdateCountResult(0);
    }

    public synchronized QueryResult freeLob(long id) {
        // Removing an id that is not present raises no error, unlike the calls that go through
        // get.
        lobs.remove(id);
        return QueryResult.newUpdateCountResult(0);
    }
}
