package com.welrovo.jdbc.mongodb.phoenix.sql;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer for a large value, reused between values; also tells whether a name must
 * be quoted in SQL text.
 */
public class BlobBuffer extends ByteArrayOutputStream {

    public BlobBuffer(int size) {
        super(size);
    }

    /** the bytes held, without copying */
    public byte[] getBuffer() {
        // The array can be longer than the data held; only its first size() bytes are valid.
        return buf;
    }

    /** the buffer as a stream to write into */
    public java.io.OutputStream getOutputStream() {
        return this;
    }

    /** a stream over the bytes held */
    public java.io.InputStream getInputStream() {
        // The stream reads the buffer's own array, so a later reset or write changes what it
        // returns.
        return new java.io.ByteArrayInputStream(buf, 0, count);
    }

    /** reads all of in into the buffer (replacing what it held) and returns a stream over it */
    public java.io.InputStream wrap(java.io.InputStream in) throws java.io.IOException {
        reset();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            write(chunk, 0, n);
        }
        return getInputStream();
    }

    /**
     * True when name is not a regular identifier in the context's identifier case (letters,
     * digits and underscores, starting with a letter, upper case unless the case is lower) or is
     * an SQL reserved word.
     */
    public static boolean needsQuoting(String name, PhoenixContext context) {
        if (name == null || name.isEmpty()) {
            return true;
        }
        // Identifier case 2 is lower case. Any other value, or no context, means upper case.
        boolean lower = context != null && context.getIdentifierCase() == 2;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // A digit or underscore is allowed only after the first character, and letters of the
            // other case fail. So "Name" needs quoting in upper case, while "NAME_1" does not.
            boolean ok = (c >= '0' && c <= '9' && i > 0) || (c == '_' && i > 0)
                    || (lower ? (c >= 'a' && c <= 'z') : (c >= 'A' && c <= 'Z'));
            if (!ok) {
                return true;
            }
        }
        // The name is upper-cased before the keyword test, so "select" needs quoting in lower case
        // too.
        return org.hsqldb.Tokens.isKeyword(name.toUpperCase());
    }
}
