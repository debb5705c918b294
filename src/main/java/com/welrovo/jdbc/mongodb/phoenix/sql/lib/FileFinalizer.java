package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import java.io.IOException;

/**
 * Makes a file written through a FileStore durable (flushed to the device, or committed to the
 * store).
 */
public interface FileFinalizer {

    /**
     * Called once writing is done; an IOException means the data may not have reached the device.
     */
    void finish() throws IOException;
}
