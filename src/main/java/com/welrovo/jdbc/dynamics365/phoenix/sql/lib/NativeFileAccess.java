package com.welrovo.jdbc.dynamics365.phoenix.sql.lib;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Access to the files in which the native metadata is kept between connections. */
public class NativeFileAccess {
    public boolean exists(String path) {
        return path != null && Files.isRegularFile(Paths.get(path));
    }

    public InputStream getInputStream(String path) throws IOException {
        return Files.newInputStream(Paths.get(path));
    }
}
