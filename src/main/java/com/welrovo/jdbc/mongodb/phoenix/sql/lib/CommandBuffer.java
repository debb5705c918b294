package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * A reusable buffer a command is written into before it is sent.
 */
public class CommandBuffer extends ByteArrayOutputStream {

    private boolean nativeMode;

    public CommandBuffer(int size) {
        super(size);
    }

    /** the buffer, emptied, ready for the next command */
    public OutputStream getOutputStream() {
        // reset only sets the count to 0; the grown byte array is kept, so its capacity carries
        // over to the next command.
        reset();
        return this;
    }

    public void setNativeMode(boolean nativeMode) {
        this.nativeMode = nativeMode;
    }

    public boolean isNativeMode() {
        return nativeMode;
    }
}
