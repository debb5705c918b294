/*
 * Stores a Boolean as a 2-byte type tag followed by one byte, or as tag 0 alone for null.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

public class BooleanType extends BaseType {

    @Override
    public void write(BufferedOutputStream out, Object obj) throws IOException {
        if (null == obj) {
            // Tag 0, equal to Types.NULL, marks null and carries no value byte, so read must stop
            // after the tag.
            this.writeShort(out, (short) 0);
        } else {
            boolean v = (Boolean) obj;
            writeShort(out, (short) Types.BOOLEAN);
            writeByte(out, (byte) (v ? 1 : 0));
        }
    }

    @Override
    public Object read(BufferedInputStream in) throws IOException {
        short type = this.readShort(in);
        if (0 == type) {
            return null;
        } else if (Types.BOOLEAN != type) {
            throw ErrorFactory.error(452, "Persistence file corruption");
        }

        // Any nonzero byte reads back as true, not only the 1 that write produces.
        return (0 == this.readByte(in)) ? Boolean.FALSE : Boolean.TRUE;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return ((Boolean) obj1).compareTo((Boolean) obj2);
    }

}
