/*
 * Writes a Byte as the Types.TINYINT tag and one raw byte, or tag 0 alone for null, and reads it
 * back the same way.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

public class ByteType extends BaseType {

    @Override
    public void write(BufferedOutputStream out, Object obj) throws IOException {
        if (null == obj) {
            writeShort(out, (short) 0);
        } else {
            byte v = (Byte) obj;
            // Types.TINYINT is -6, so the tag bytes are 0xFF 0xFA. The cast in readShort turns
            // them back into -6 for the check in read.
            writeShort(out, (short) Types.TINYINT);
            writeByte(out, v);
        }
    }

    @Override
    public Object read(BufferedInputStream in) throws IOException {
        short type = readShort(in);
        if (0 == type) {
            return null;
        } else if (Types.TINYINT != type) {
            throw ErrorFactory.error(452, "Persistence file corruption");
        }
        return readByte(in);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return ((Byte) obj1).compareTo((Byte) obj2);
    }

}
