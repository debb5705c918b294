/*
 * Stores a Long as the Types.BIGINT tag and eight big-endian bytes, 10 bytes in all, or tag 0
 * alone for null.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

public class LongType extends BaseType {

    @Override
    public void write(BufferedOutputStream out, Object obj) throws IOException {
        if (null == obj) {
            writeShort(out, (short) 0);
        } else {
            long v = (Long) obj;
            writeShort(out, (short) Types.BIGINT);
            writeLong(out, v);
        }
    }

    @Override
    public Object read(BufferedInputStream in) throws IOException {
        short type = readShort(in);
        if (0 == type) {
            return null;
        } else if (Types.BIGINT != type) {
            throw ErrorFactory.error(452, "Persistence file corruption");
        }
        // The long is boxed to Long, matching the cast in compare. A Long written as -1 reads back
        // as -1 because readLong masks the low half.
        return this.readLong(in);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return ((Long) obj1).compareTo((Long) obj2);
    }

}
