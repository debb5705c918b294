/*
 * Static helpers that build File objects, open file streams and look up classpath resources, each
 * one call into java.io or a class loader.
 */
package com.welrovo.jdbc.mongodb.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileUtils {
    public static File newFile(String pathname) {
        return new File(pathname);
    }

    /**
     * Returns null instead of throwing when the named file cannot be opened or created for
     * writing, so callers must check the result.
     */
    public static OutputStream openAppendStream(String name, boolean append) {
        try {
            return new FileOutputStream(name, true);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static File newChildFile(File pParent, String pChild) {
        return new File(pParent, pChild);
    }

    public static File newFileWithParent(String pParent, String pChild) {
        return new File(pParent, pChild);
    }

    /**
     * The lookup is relative to the class's package unless the name starts with a slash; null
     * means no such resource.
     */
    public static InputStream getResourceStream(Class pClazz, String pResName) {
        return pClazz.getResourceAsStream(pResName);
    }

    public static InputStream getResourceAsStream(ClassLoader pLoader, String pResName) {
        return pLoader.getResourceAsStream(pResName);
    }

    public static RandomAccessFile openRandomAccess(String pResName, String pMode) {
        try {
            return new RandomAccessFile(pResName, pMode);
        } catch (FileNotFoundException fnfe) {

        }
        // Reached only when the file could not be opened in the given mode; the exception is
        // dropped and null returned.
        return null;
    }
}
