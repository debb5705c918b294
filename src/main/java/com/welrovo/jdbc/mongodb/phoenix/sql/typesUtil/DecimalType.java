/*
 * Stores a BigDecimal as the Types.DECIMAL tag, its scale, then its plain string encoded as UTF-16
 * behind a length prefix; tag 0 means null. Reading decodes the string and reapplies the stored
 * scale.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;
import java.math.BigDecimal;

public class DecimalType extends BaseType {

    @Override
    public void write(BufferedOutputStream out, Object obj) throws IOException {
        if (null == obj) {
            writeShort(out, (short) 0);
            return;
        }
        BigDecimal b = (BigDecimal) obj;
        writeShort(out, (short) Types.DECIMAL);
        writeInt(out, b.scale());
        // The Java UTF-16 encoder starts with a 2-byte byte-order mark, so 1.50 (scale 2) becomes
        // 2 + 4 * 2 = 10 bytes, longer than the 8-byte buffer.
        byte[] bs = b.toPlainString().getBytes("UTF16");
        writeInt(out, bs.length);
        out.write(bs);
    }

    @Override
    public Object read(BufferedInputStream in) throws IOException {
        short type = readShort(in);
        if (0 == type) {
            return null;
        } else if (Types.DECIMAL != type) {
            throw ErrorFactory.error(452, "Persistence file corruption");
        }

        int scaled = readInt(in);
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
        // The String constructor copies the bytes, so a value decoded from the shared buffer does
        // not change when later calls overwrite that buffer.
        return new BigDecimal(new String(bs, 0, len, "UTF16")).setScale(scaled);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return ((BigDecimal) obj1).compareTo((BigDecimal) obj2);
    }

}
