package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the engine and the adapter's metadata keep their files (schema maps, configuration):
 * the local file system (FileAccess) or a database table (CloudDbFileAccess).
 */
public interface FileStore {

    InputStream getInputStream(String path) throws IOException;

    /** a stream writing the file anew; mode is the file's permission/compression mode */
    OutputStream newOutputStream(String path, int mode) throws IOException;

    /** makes room for a file before it is written, where the store needs that */
    void preallocate(String path);

    /**
     * FileAccess gives true when the file is not there.
     */
    boolean delete(String path);

    void rename(String source, String dest);

    /** copies source to dest; false when nothing was copied */
    boolean copy(String source, String dest, boolean overwriteExisting);

    boolean exists(String path);

    /** the time the file was last written, -1 when there is no such file */
    long lastModified(String path);

    boolean isDirectory();

    boolean isFile();

    boolean isHidden();

    String normalizePath(String path) throws IOException;

    /** what makes a written file durable once its stream is done */
    FileFinalizer openCloser(OutputStream out) throws IOException;

    /**
     * Both defaults forward to newOutputStream, so a store needs to implement only that one.
     */
    default OutputStream openOutputStream(String path, int mode) throws IOException {
        return newOutputStream(path, mode);
    }

    default OutputStream getOutputStream(String path, int mode) throws IOException {
        return newOutputStream(path, mode);
    }

    /**
     * A move is a rename.
     */
    default void moveFile(String source, String dest) {
        rename(source, dest);
    }

    /**
     * Only a store on the local file system overrides this to give true.
     */
    default boolean isLocalFileSystem() {
        return false;
    }

    /** the mode a file of this name is written with: files keep the default mode */
    static int getOutputMode(String fileName, Object options) {
        // The name and options are not looked at; every file gets 0.
        return 0;
    }

    /** the permissions a file of this name is written with: files keep the default permissions */
    static int getPermissions(String fileName, Object options) {
        return 0;
    }

    /**
     * Every file gets the same buffer, 16 * 1024 = 16384 bytes, whatever its name.
     */
    static int getBufferSize(String fileName, Object options) {
        return 16 * 1024;
    }
}
