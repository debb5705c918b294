/*
 * Serialises BinaryBytes as the Types.VARBINARY tag, a 4-byte length and the raw bytes, with tag 0
 * for null, and orders values as unsigned byte strings. The read side reuses the base buffer for
 * short payloads and loops until the whole length has arrived.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;

public class BytesType extends BaseType {

    @Override
    public void write(BufferedOutputStream out, Object obj) throws IOException {
        if (null == obj) {
            writeShort(out, (short) 0);
            return;
        }
        BinaryBytes b = (BinaryBytes) obj;
        writeShort(out, (short) Types.VARBINARY);
        writeInt(out, b.getBytes().length);
        out.write(b.getBytes());
    }

    @Override
    public Object read(BufferedInputStream in) throws IOException {
        short type = readShort(in);
        if (0 == type) {
            return null;
        } else if (Types.VARBINARY != type) {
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
        // A single read may return fewer bytes than asked for, so it repeats until len bytes are
        // in. An end of stream (-1) before that raises the corruption error.
        while (off < len) {
            int n = in.read(bs, off, len - off);
            if (n < 0) {
                throw ErrorFactory.error(452, "Persistence file corruption");
            }
            off += n;
        }
        // When len is 8 or less the shared buffer is read into, so an exact-length copy of it is
        // passed in to keep later reads from changing the BinaryBytes.
        return new BinaryBytes(bs == buffer ? Arrays.copyOf(buffer, len) : bs, true);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        byte[] a = ((BinaryBytes) obj1).getBytes();
        byte[] b = ((BinaryBytes) obj2).getBytes();
        int len = a.length;
        if (len > b.length) {
            len = b.length;
        }

        for (int i = 0; i < len; i++) {
            // Bytes are compared unsigned: 0x80 against 0x7F gives 128 - 127 = 1, where signed
            // bytes would put 0x80 first.
            int val = (a[i] & 0xff) - (b[i] & 0xff);
            if (val != 0) {
                return val;
            }
        }
        // With an equal common prefix the shorter array sorts first: {1,2} against {1,2,3} gives
        // -1.
        return a.length - b.length;
    }

}
