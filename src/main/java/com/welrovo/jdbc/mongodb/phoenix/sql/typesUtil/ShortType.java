/*
 * Stores a Short as the Types.SMALLINT tag and two big-endian bytes, 4 bytes in all, or tag 0
 * alone for null.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

public class ShortType extends BaseType {

    @Override
    public void write(BufferedOutputStream out, Object obj) throws IOException {
        if (null == obj) {
            writeShort(out, (short) 0);
        } else {
            short v = (Short) obj;
            writeShort(out, (short) Types.SMALLINT);
            // The value uses the same 2-byte encoding as the tag, so -1 is written as 0xFF 0xFF
            // and the cast in readShort restores -1.
            writeShort(out, v);
        }
    }

    @Override
    public Object read(BufferedInputStream in) throws IOException {
        short type = readShort(in);
        if (0 == type) {
            return null;
        } else if (Types.SMALLINT != type) {
            throw ErrorFactory.error(452, "Persistence file corruption");
        }
        return this.readShort(in);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return ((Short) obj1).compareTo((Short) obj2);
    }

}
