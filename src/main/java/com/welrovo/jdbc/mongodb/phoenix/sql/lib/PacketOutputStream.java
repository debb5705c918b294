package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The output of a connection's requests and replies, as the engine writes them.
 */
public class PacketOutputStream extends DataOutputStream {

    public PacketOutputStream(OutputStream out) {
        // DataOutputStream adds no buffering and writes multi-byte values big-endian.
        super(out);
    }
}
