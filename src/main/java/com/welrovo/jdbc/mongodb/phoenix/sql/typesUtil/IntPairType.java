/*
 * Stores an IntPair as a 2-byte tag, the first int and the second int, 10 bytes in all, or tag 0
 * alone for null. Ordering is left to IntPair.compareTo.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

public class IntPairType extends BaseType {

    @Override
    public void write(BufferedOutputStream out, Object obj) throws IOException {
        if (null == obj) {
            writeShort(out, (short) 0);
        } else {
            IntPair v = (IntPair) obj;
            // This type uses the Types.TIME tag, and read rejects any other nonzero tag with the
            // corruption error.
            writeShort(out, (short) Types.TIME);
            writeInt(out, v.getFirst());
            writeInt(out, v.getSecond());
        }
    }

    @Override
    public Object read(BufferedInputStream in) throws IOException {
        short type = readShort(in);
        if (0 == type) {
            return null;
        } else if (Types.TIME != type) {
            throw ErrorFactory.error(452, "Persistence file corruption");
        }

        int v1 = this.readInt(in);
        // Fields are read in the order they were written, first then second.
        int v2 = this.readInt(in);
        return new IntPair(v1, v2);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return ((IntPair) obj1).compareTo((IntPair) obj2);
    }

}
