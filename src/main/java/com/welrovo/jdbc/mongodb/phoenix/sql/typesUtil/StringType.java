/*
 * Stores a String as the Types.VARCHAR tag, a 4-byte byte count and the UTF-16 bytes, with tag 0
 * for null. Ordering goes through the collator given to the constructor when there is one,
 * otherwise through natural String order.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

public class StringType extends BaseType {

    public StringType(Collator collator) {
        super(collator);
    }

    @Override
    public void write(BufferedOutputStream out, Object obj) throws IOException {
        if (null == obj) {
            writeShort(out, (short) 0);
            return;
        }
        String text = (String) obj;
        writeShort(out, (short) Types.VARCHAR);
        // The count is of encoded bytes, not characters. The Java UTF-16 encoder adds a 2-byte
        // byte-order mark, so "ab" becomes 2 + 2 * 2 = 6 bytes and fits the shared buffer on read.
        byte[] bs = text.getBytes("UTF16");
        writeInt(out, bs.length);
        out.write(bs);
    }

    @Override
    public Object read(BufferedInputStream in) throws IOException {
        short type = readShort(in);
        if (0 == type) {
            return null;
        } else if (Types.VARCHAR != type) {
            throw ErrorFactory.error(452, "Persistence file corruption");
        }

        int len = readInt(in);
        byte[] bs;
        if (len <= buffer.length) {
            bs = buffer;
        } else {
            bs = new byte[len];
        }

        int off = 0;
        while (off < len) {
            int n = in.read(bs, off, len - off);
            if (n < 0) {
                throw ErrorFactory.error(452, "Persistence file corruption");
            }
            off += n;
        }
        return new String(bs, 0, len, "UTF16");
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        if (collator != null) {
            return collator.compare(null, obj1, obj2);
        } else {
            // Without a collator, String.compareTo orders by UTF-16 code unit values.
            return ((String) obj1).compareTo((String) obj2);
        }
    }

}
