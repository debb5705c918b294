/*
 * Carries the session and its logger, plus the column, byte buffer and offsets of the value being
 * converted, into every accessor call. set replaces the current value so one context can serve
 * successive values; the fields are package-private and read directly by the accessors.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.ellefen.portal.api.LoggerAPI;

public class MongoDBAccessorContext {
    MongoDBSession session;
    LoggerAPI logBuilder;
    ColumnMetadata column;
    byte[] nativeData;
    int[] nativeOffsets; // [type byte offset, value offset, value length]

    public MongoDBAccessorContext(MongoDBSession session) {
        this.session = session;
        this.logBuilder = session.getLogger();
    }

    public MongoDBAccessorContext(MongoDBSession session, ColumnMetadata column, byte[] nativeData, int[] nativeOffsets) {
        this(session);
        set(column, nativeData, nativeOffsets);
    }

    public void set(ColumnMetadata column, byte[] nativeData, int[] nativeOffsets) {
        this.column = column;
        this.nativeData = nativeData;
        this.nativeOffsets = nativeOffsets;
    }
}
