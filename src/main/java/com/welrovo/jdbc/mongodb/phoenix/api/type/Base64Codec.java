package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.api.core.SeedSource;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Base 64 (RFC 4648, standard alphabet, padded) over char and byte arrays, with offsets so that
 * callers can encode into or decode from the middle of a buffer.
 */
public final class Base64Codec {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Reverse lookup for ASCII characters; -1 marks a character outside the alphabet.
     */
    private static final int[] VALUES = new int[128];
    static {
        Arrays.fill(VALUES, -1);
        for (int i = 0; i < ALPHABET.length; i++)
            VALUES[ALPHABET[i]] = i;
    }

    private Base64Codec() {
    }

    /** Number of characters needed to encode len bytes, padding included. */
    public static int encodedLength(int len) {
        // Rounds up to whole 4-character groups: 1 byte gives 4 chars, 3 bytes give 4, 4 bytes
        // give 8.
        return ((len + 2) / 3) * 4;
    }

    /**
     * Encodes len bytes of in, from inOff, into out at outOff. A null out allocates an array of
     * exactly the encoded length (outOff is then ignored). Returns the array written to.
     */
    public static char[] encode(byte[] in, int inOff, char[] out, int outOff, int len) {
        // A given out is not resized; it needs room for encodedLength(len) chars from outOff.
        if (out == null) {
            out = new char[encodedLength(len)];
            outOff = 0;
        }
        int end = inOff + len;
        int p = outOff;
        int i = inOff;
        // Handles whole 3-byte groups; 1 or 2 leftover bytes are padded below.
        while (i + 2 < end) {
            // Masking with 0xFF stops negative bytes from sign-extending into the upper bits.
            int v = ((in[i] & 0xFF) << 16) | ((in[i + 1] & 0xFF) << 8) | (in[i + 2] & 0xFF);
            out[p++] = ALPHABET[(v >>> 18) & 0x3F];
            out[p++] = ALPHABET[(v >>> 12) & 0x3F];
            out[p++] = ALPHABET[(v >>> 6) & 0x3F];
            out[p++] = ALPHABET[v & 0x3F];
            i += 3;
        }
        // Example: the single byte 0xFF encodes as "/w==".
        int rest = end - i;
        if (rest == 1) {
            int v = (in[i] & 0xFF) << 16;
            out[p++] = ALPHABET[(v >>> 18) & 0x3F];
            out[p++] = ALPHABET[(v >>> 12) & 0x3F];
            out[p++] = '=';
            out[p++] = '=';
        } else if (rest == 2) {
            int v = ((in[i] & 0xFF) << 16) | ((in[i + 1] & 0xFF) << 8);
            out[p++] = ALPHABET[(v >>> 18) & 0x3F];
            out[p++] = ALPHABET[(v >>> 12) & 0x3F];
            out[p++] = ALPHABET[(v >>> 6) & 0x3F];
            out[p++] = '=';
        }
        return out;
    }

    /** Encodes all bytes to a String. */
    public static String encode(byte[] data) {
        return new String(encode(data, 0, null, 0, data.length));
    }

    /** Encodes the UTF-8 bytes of the text. */
    public static char[] encode(String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        return encode(b, 0, null, 0, b.length);
    }

    private static int value(int c) {
        // Characters at or above 128 are past the table, so they are rejected here.
        int v = c < 128 ? VALUES[c] : -1;
        if (v < 0)
            throw new IllegalArgumentException("Illegal base64 character '" + (char) c + "'");
        return v;
    }

    /** Source of characters for the decoder, so that char[], byte[] and String share one loop. */
    private interface Source {
        int at(int i);
    }

    private static int decodedLength(Source src, int off, int len) {
        int pad = 0;
        // Up to two trailing '=' are subtracted from the byte count.
        if (len > 0 && src.at(off + len - 1) == '=') pad++;
        if (len > 1 && src.at(off + len - 2) == '=') pad++;
        // Example: "QQ==" gives 3 - 2 = 1 byte, and unpadded "QQ" gives 0 + 1 = 1 byte.
        return (len / 4) * 3 - pad + ((len % 4) > 1 ? (len % 4) - 1 : 0);
    }

    private static byte[] decode(Source src, int off, byte[] out, int outOff, int len) {
        int n = decodedLength(src, off, len);
        // When the array is replaced, bytes before outOff are kept and anything after the decoded
        // part is dropped.
        if (out == null || out.length < outOff + n) {
            byte[] grown = new byte[outOff + n];
            if (out != null)
                System.arraycopy(out, 0, grown, 0, Math.min(out.length, outOff));
            out = grown;
        } else if (out.length != outOff + n) {
            out = Arrays.copyOf(out, outOff + n);
        }
        int p = outOff;
        int end = off + len;
        int acc = 0;
        int bits = 0;
        for (int i = off; i < end; i++) {
            int c = src.at(i);
            // Decoding stops at the first padding character; nothing after it is read.
            if (c == '=')
                break;
            acc = (acc << 6) | value(c);
            bits += 6;
            // A byte is written once 8 bits are held. The leftover bits stay in acc for the next
            // character.
            if (bits >= 8) {
                bits -= 8;
                out[p++] = (byte) (acc >>> bits);
                // Clears the written bits, so acc never holds more than 12 bits.
                acc &= (1 << bits) - 1;
            }
        }
        return out;
    }

    /**
     * Decodes len characters of in, from off, into out at outOff. The result array holds exactly
     * outOff plus the decoded bytes: a null or wrongly sized out is replaced by a new array.
     */
    public static byte[] decode(char[] in, int off, byte[] out, int outOff, int len) {
        return decode(i -> in[i], off, out, outOff, len);
    }

    /** Decodes len characters of text, from off. */
    public static byte[] decode(String text, int off, int len) {
        return decode(text::charAt, off, null, 0, len);
    }

    /**
     * Decodes len base 64 characters held as bytes, from off. The array out is reused when it has
     * the decoded length; its length is the count of decoded bytes.
     */
    public static byte[] decode(byte[] in, int off, int len, byte[] out) {
        // The mask keeps bytes 128 and above positive, so value rejects them with its own message
        // instead of indexing the table with a negative number.
        return decode(i -> in[i] & 0xFF, off, out, 0, len);
    }

    /**
     * Fills chars from index start up to end (exclusive) with random base 64 alphabet
     * characters, and returns the array.
     */
    public static char[] randomChars(char[] chars, int start, int end) {
        for (int i = start; i < end && i < chars.length; i++)
            chars[i] = ALPHABET[SeedSource.nextInt(0, 63)];
        return chars;
    }

    /** Encodes the UTF-8 bytes of the characters. */
    public static char[] encode(char[] text) {
        // Going through String makes a surrogate pair encode as one UTF-8 sequence.
        byte[] b = new String(text).getBytes(StandardCharsets.UTF_8);
        return encode(b, 0, null, 0, b.length);
    }
}
