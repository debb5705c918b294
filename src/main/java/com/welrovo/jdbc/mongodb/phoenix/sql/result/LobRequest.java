package com.welrovo.jdbc.mongodb.phoenix.sql.result;

import java.io.InputStream;

/**
 * A request on a large object of the session, known by its id (mode LARGE_OBJECT_OP). Its
 * operation, given by getType(): 1 read bytes, 2 write bytes, 3 read as BLOB, 4 read a stream,
 * 9 length, 10 open a stream, 11 truncate, 12 free.
 */
public class LobRequest extends QueryResult {

    public static final int GET_BYTES = 1;
    public static final int SET_BYTES = 2;
    public static final int GET_BLOB = 3;
    public static final int GET_STREAM = 4;
    public static final int GET_LENGTH = 9;
    public static final int OPEN_STREAM = 10;
    public static final int TRUNCATE = 11;
    public static final int FREE = 12;

    private final int operation;
    private final long lobId;
    private long position;
    private long length;
    private byte[] byteArray;
    private InputStream stream;

    public LobRequest(int operation, long lobId, long position, long length) {
        // The mode is always LARGE_OBJECT_OP. The operation is held apart and given by getType.
        super(LARGE_OBJECT_OP);
        this.operation = operation;
        this.lobId = lobId;
        this.position = position;
        this.length = length;
    }

    public static LobRequest newSetBytesRequest(long lobId, long position, byte[] data) {
        // The length is the array's length, so data must not be null.
        LobRequest r = new LobRequest(SET_BYTES, lobId, position, data.length);
        r.byteArray = data;
        return r;
    }

    public static LobRequest newStreamRequest(int operation, long lobId, long position, InputStream data, long length) {
        // The length comes from the caller, since a stream does not carry one.
        LobRequest r = new LobRequest(operation, lobId, position, length);
        r.stream = data;
        return r;
    }

    /** the operation, not the mode */
    @Override
    public int getType() {
        // Code that switches on getType sees the operation here. getMode still gives
        // LARGE_OBJECT_OP.
        return operation;
    }

    public long getId() {
        return lobId;
    }

    public long getPosition() {
        return position;
    }

    public long getLength() {
        return length;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public InputStream getStream() {
        return stream;
    }
}
