/*
 * Stores an Integer as the Types.INTEGER tag and four big-endian bytes, 6 bytes in all, or the
 * 2-byte tag 0 alone for null.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

public class IntegerType extends BaseType {

    @Override
    public void write(BufferedOutputStream out, Object obj) throws IOException {
        if (null == obj) {
            writeShort(out, (short) 0);
        } else {
            int v = (Integer) obj;
            writeShort(out, (short) Types.INTEGER);
            writeInt(out, v);
        }
    }

    @Override
    public Object read(BufferedInputStream in) throws IOException {
        short type = this.readShort(in);
        if (0 == type) {
            return null;
        } else if (Types.INTEGER != type) {
            // A nonzero tag other than Types.INTEGER means the stream is not at a value that this
            // class wrote.
            throw ErrorFactory.error(452, "Persistence file corruption");
        }
        // The int is boxed to Integer, the type that compare casts to.
        return this.readInt(in);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return ((Integer) obj1).compareTo((Integer) obj2);
    }

}
