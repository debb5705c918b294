/*
 * Stores a Double as the Types.DOUBLE tag and its 8-byte IEEE bit pattern, or tag 0 alone for
 * null, so each non-NaN value reads back with the same bits.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

public class DoubleType extends BaseType {

    @Override
    public void write(BufferedOutputStream out, Object obj) throws IOException {
        if (null == obj) {
            writeShort(out, (short) 0);
        } else {
            // doubleToLongBits folds every NaN into one canonical pattern, so NaN payloads are not
            // kept.
            long v = Double.doubleToLongBits((Double) obj);
            writeShort(out, (short) Types.DOUBLE);
            writeLong(out, v);
        }
    }

    @Override
    public Object read(BufferedInputStream in) throws IOException {
        short type = this.readShort(in);
        if (0 == type) {
            return null;
        } else if (Types.DOUBLE != type) {
            throw ErrorFactory.error(452, "Persistence file corruption");
        }

        long v = readLong(in);
        return Double.longBitsToDouble(v);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Double.compareTo puts -0.0 before 0.0 and NaN after every other value.
        return ((Double) obj1).compareTo((Double) obj2);
    }

}
