package com.welrovo.jdbc.mongodb.portal.impl.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Singleton that hex-encodes a digest of a string.
 */
public class Hasher
{
    private final DigestProvider provider = DigestProvider.INSTANCE;

    private Hasher() {}

    /**
     * Singleton instance.
     */
    public static final Hasher INSTANCE = new Hasher();

    /*package*/ DigestProvider getProvider(){ return this.provider;}

    /**
     * Creates a digest for the specified string, falling back to the string hash code
     * when no digest algorithm is available.
     * @param aSource string to digest
     * @param prefixed True prefixes with algorithm name
     * @return String digest hashed
     */
    public String hash(String aSource, boolean prefixed)
    {
        MessageDigest algorithm;
        try{
            algorithm = getProvider().getAnyDigest();
        }
        catch (NoSuchAlgorithmException e){
            // Fallback when no digest algorithm is available: the 32-bit String.hashCode as 8 hex
            // digits.
            return String.format(prefixed ? "HASH$%08x" : "%08x", aSource.hashCode());
        }
        byte[] digest = algorithm.digest(aSource.getBytes(StandardCharsets.UTF_8));
        char[] result;
        // MD5 results never get the prefix, even when one is asked for.
        if(!prefixed || algorithm.getAlgorithm().equals("MD5")){
            result = toHex(digest, 0);
        }else{
            String algo = algorithm.getAlgorithm();
            // Leaves room for "ALGO$" in front of the hex. The name and '$' are then written into
            // that space.
            result = toHex(digest, algo.length() + 1);
            result[algo.length()] = '$';
            algo.getChars(0, algo.length(), result, 0);
        }
        return new String(result);
    }

    private static final char[] HEX_DIGITS = new char[0x10];
    static
    {
        "0123456789ABCDEF".getChars(0, HEX_DIGITS.length, HEX_DIGITS, 0);
    }

    static final char[] toHex(byte array[], int aStartPos)
    {
        char[] result = new char[array.length * 2 + aStartPos];
        for (int i = 0, p = aStartPos; i < array.length; ++i)
        {
            final byte b = array[i];
            // Masking after the shift drops sign extension, so negative bytes still give a valid
            // index from 0 to 15.
            result[p++] = HEX_DIGITS[b >> 4 & 0x0F];            // high nibble
            result[p++] = HEX_DIGITS[b & 0x0F];                 // low nibble
        }
        return result;
    }
}
