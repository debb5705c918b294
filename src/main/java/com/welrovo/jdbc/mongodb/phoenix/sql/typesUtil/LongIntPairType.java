/*
 * Stores a LongIntPair as the Types.TIMESTAMP tag, its long first value and its int second value,
 * 14 bytes in all, or tag 0 alone for null. Ordering is delegated to LongIntPair.compareTo.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

public class LongIntPairType extends BaseType {

    @Override
    public void write(BufferedOutputStream out, Object obj) throws IOException {
        if (null == obj) {
            this.writeShort(out, (short) 0);
        } else {
            LongIntPair v = (LongIntPair) obj;
            writeShort(out, (short) Types.TIMESTAMP);
            // The long goes before the int, and read must take them in that order: eight bytes
            // through readLong, then four through readInt.
            writeLong(out, v.getFirst());
            writeInt(out, v.getSecond());
        }
    }

    @Override
    public Object read(BufferedInputStream in) throws IOException {
        short type = this.readShort(in);
        if (0 == type) {
            return null;
        } else if (Types.TIMESTAMP != type) {
            throw ErrorFactory.error(452, "Persistence file corruption");
        }

        long v1 = this.readLong(in);
        int v2 = this.readInt(in);
        return new LongIntPair(v1, v2);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return ((LongIntPair) obj1).compareTo((LongIntPair) obj2);
    }

}
