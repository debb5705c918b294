package com.welrovo.jdbc.sforce.phoenix.api.type;

import java.util.Base64;

/**
 * Base64 text of binary values. The (array, offset, reuse, reuseOffset, length) forms work on a
 * range of the input; the reuse buffer is not needed and may be null.
 */
public final class BinaryCodec {
    private BinaryCodec() {
    }

    /**
     * The input array is only copied when a sub-range is asked for. The reuse arguments are
     * ignored.
     */
    public static char[] encode(byte[] bytes, int offset, char[] reuse, int reuseOffset, int length) {
        byte[] part = offset == 0 && length == bytes.length ? bytes : java.util.Arrays.copyOfRange(bytes, offset, offset + length);
        return Base64.getEncoder().encodeToString(part).toCharArray();
    }

    /**
     * The range becomes a new string, which is decoded whole as Base64.
     */
    public static byte[] decodeChars(char[] chars, int offset, byte[] reuse, int reuseOffset, int length) {
        return decode(new String(chars, offset, length), 0, length);
    }

    /** Characters that are already bytes (one byte per char). */
    public static byte[] toBytes(char[] chars, int offset, byte[] reuse, int reuseOffset, int length) {
        return decodeChars(chars, offset, reuse, reuseOffset, length);
    }

    /**
     * Whitespace such as line breaks is removed first. Invalid Base64 throws
     * IllegalArgumentException.
     */
    public static byte[] decode(CharSequence text, int offset, int length) {
        String s = text.subSequence(offset, offset + length).toString().replaceAll("\\s", "");
        return Base64.getDecoder().decode(s);
    }
}
