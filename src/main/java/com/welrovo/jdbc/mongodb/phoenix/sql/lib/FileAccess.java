/*
 * Maps FileStore calls onto java.io.File, resolving every relative path under an optional root
 * folder and leaving absolute paths as they are. An empty or null root means no root, so relative
 * paths resolve as plain File paths; the shared instance is built that way. Writes create missing
 * parent folders, and openCloser flushes a stream and syncs it when it is a FileOutputStream.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The local file system as a FileStore; relative paths are taken under the root folder, if one
 * is given.
 */
public class FileAccess implements FileStore {

    private static final FileAccess INSTANCE = new FileAccess(null);

    private final String root;

    public FileAccess(String root) {
        this.root = root == null || root.isEmpty() ? null : root;
    }

    public static FileAccess getInstance() {
        return INSTANCE;
    }

    File file(String path) {
        File f = new File(path);
        // An absolute path ignores the root: with root "data", "a.txt" becomes data/a.txt and
        // "/tmp/a.txt" stays as it is.
        return root == null || f.isAbsolute() ? f : new File(root, path);
    }

    @Override
    public InputStream getInputStream(String path) throws IOException {
        return new FileInputStream(file(path));
    }

    @Override
    public OutputStream newOutputStream(String path, int mode) throws IOException {
        File f = file(path);
        // The absolute form is used so a bare file name still yields a parent folder to create.
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        return new FileOutputStream(f);
    }

    @Override
    public boolean delete(String path) {
        File f = file(path);
        // Reports success when the file is already gone, so deleting twice gives true both times.
        return !f.exists() || f.delete();
    }

    @Override
    public void rename(String source, String dest) {
        File d = file(dest);
        // The target is deleted first so the rename can take its name.
        d.delete();
        file(source).renameTo(d);
    }

    @Override
    public boolean exists(String path) {
        return file(path).exists();
    }

    @Override
    public boolean isLocalFileSystem() {
        return true;
    }

    @Override
    public void preallocate(String path) {
    }

    @Override
    public boolean copy(String source, String dest, boolean overwriteExisting) {
        File from = file(source);
        File to = file(dest);
        // Gives false with nothing copied when the source is missing, or when the target exists
        // and overwriting is off.
        if (!from.exists() || (!overwriteExisting && to.exists())) {
            return false;
        }
        try {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Wrapped as engine error 452 with the IOException as its cause.
            throw com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory.error(452, e);
        }
        return true;
    }

    @Override
    public long lastModified(String path) {
        File f = file(path);
        return f.exists() ? f.lastModified() : -1;
    }

    @Override
    public boolean isDirectory() {
        // True only when a root was given and it names an existing folder.
        return root != null && new File(root).isDirectory();
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public String normalizePath(String path) throws IOException {
        // The canonical path, taken after resolving under the root.
        return file(path).getCanonicalPath();
    }

    /** flushes the stream and forces it to the device */
    @Override
    public FileFinalizer openCloser(final OutputStream out) throws IOException {
        return () -> {
            out.flush();
            if (out instanceof FileOutputStream) {
                ((FileOutputStream) out).getFD().sync();
            }
        };
    }
}
