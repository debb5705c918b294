/*
 * Reads a wallet whose password is stored inside the wallet stream itself. engineLoad first parses
 * a fixed header and an embedded key block and recovers the password from that block. It then lets
 * the superclass load the rest of the same stream with that password. Depending on its length, the
 * key block is used as is, DES-decrypted or AES-decrypted. For wallets marked local,
 * getLocalWalletPassword further derives the result from this host and user name.
 */
package com.welrovo.jdbc.db2.util;

import com.welrovo.jdbc.db2.util.annotation.SecurityReview;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DDOraSSOWalletKeystoreProvider extends DDPKCS12KeyStoreProvider {
    private static final char[] HEADER = new char[] { '¡', 'ø', 'N' };
    private static final byte[] BYTES_IV_AES = new byte[] {
            -64, 52, -40, 49, 28, 2, -50, -8,
            81, -16, 20, 75, -127, -19, 75,
            -14 };
    /**
     * Both IVs are built once in the static block: eight bytes for DES, whose block size is eight,
     * and sixteen bytes from BYTES_IV_AES for AES.
     */
    private static IvParameterSpec desIV;
    private static IvParameterSpec aesIV;

    static {
        byte[] zeroBytes = new byte[8];
        for (int index = 0; index < 8; index++)
            zeroBytes[index] = 0;
        desIV = new IvParameterSpec(zeroBytes);
        aesIV = new IvParameterSpec(BYTES_IV_AES);
    }

    @Override
    public synchronized void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        super.engineLoad(stream, readSSOPassword(stream));
    }

    @SecurityReview(reviewer = "jdoe", reviewDate = "2021-09-23", issue = "327:cryptographic-algorithm")
    protected char[] readSSOPassword(InputStream stream) throws IOException, CertificateException {
        boolean localWallet = false;
        // read() returns -1 at end of stream, and -1 never equals a header char, so a short stream
        // fails here.
        for (int index = 0; index < 3; index++) {
            if (stream.read() != HEADER[index])
                throw new CertificateException("Inavlid wallet format");
        }
        // version 56 marks a wallet bound to the local host and user
        int version = stream.read();
        if (version == 56) {
            localWallet = true;
        } else if (version != 54 && version != 55) {
            throw new CertificateException("Invalid wallet format");
        }
        // Of the next four bytes, the first three must be zero and the last must be 5 or 6.
        for (int index = 0; index < 4; index++) {
            int value = stream.read();
            if (index == 3) {
                if (value != 5 && value != 6)
                    throw new CertificateException("Invalid wallet format");
            } else if (value != 0) {
                throw new CertificateException("Invalid wallet format");
            }
        }
        // These three bytes are read and discarded without any check.
        stream.read();
        stream.read();
        stream.read();
        // The key length comes from one unsigned byte, so at most 255 key chars follow, each taken
        // from a single byte.
        int keyLength = stream.read();
        char[] keyChars = new char[keyLength];
        for (int index = 0; index < keyChars.length; index++)
            keyChars[index] = (char)stream.read();
        byte[] keyBytes;
        // a length of 65 holds hex text, any other length raw bytes
        if (keyLength == 65) {
            String hex = new String(keyChars);
            // toByteArray returns big-endian two's-complement bytes, with a leading zero byte
            // whenever the top bit of the number would otherwise be set.
            BigInteger bigInteger = new BigInteger(hex, 16);
            keyBytes = bigInteger.toByteArray();
        } else {
            keyBytes = new byte[keyLength];
            for (int index = 0; index < keyChars.length; index++)
                keyBytes[index] = (byte)keyChars[index];
        }
        Cipher cipher = null;
        int dataOffset = -1;
        try {
            if (keyLength == 65) {
                cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                byte[] desKey = new byte[8];
                // DES takes keyBytes[1..8] as the key and decrypts everything from index 9 to the
                // end.
                System.arraycopy(keyBytes, 1, desKey, 0, 8);
                cipher.init(2, new SecretKeySpec(desKey, "DES"), desIV);
                dataOffset = 9;
            }
            // A 33-byte raw key block splits into one skipped byte, a 16-byte AES key at indexes 1
            // to 16, and 16 data bytes at 17 to 32. That data is exactly one AES block, and
            // NoPadding requires a whole number of blocks.
            if (keyLength == 33) {
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
                byte[] aesKey = new byte[16];
                System.arraycopy(keyBytes, 1, aesKey, 0, 16);
                cipher.init(2, new SecretKeySpec(aesKey, "AES"), aesIV);
                dataOffset = 17;
            }
            // For any length other than 65 or 33, no cipher is set and the raw bytes themselves
            // become the password.
            byte[] passwordBytes = (cipher == null) ? keyBytes : cipher.doFinal(keyBytes, dataOffset, keyBytes.length - dataOffset);
            char[] passwordChars = new char[passwordBytes.length];
            // Each byte widens to a char with sign extension, so byte -23 becomes U+FFE9.
            for (int index = 0; index < passwordChars.length; index++)
                passwordChars[index] = (char)passwordBytes[index];
            if (localWallet)
                passwordChars = getLocalWalletPassword(passwordChars);
            return passwordChars;
        } catch (GeneralSecurityException generalSecurityException) {
            throw new CertificateException(generalSecurityException);
        }
    }

    /**
     * HMAC-SHA1 runs over the password bytes, keyed with the host-plus-user bytes. Each of the
     * first 16 of the 20 hash bytes is then mapped to a char from 1 to 127.
     */
    protected char[] getLocalWalletPassword(char[] password) throws IOException {
        byte[] passwordBytes = new byte[password.length];
        for (int index = 0; index < passwordBytes.length; index++)
            passwordBytes[index] = (byte)password[index];
        try {
            byte[] hash = getSha1Hash(getHostAndUserName(), passwordBytes);
            char[] localPassword = new char[16];
            for (int index = 0; index < localPassword.length; index++)
                localPassword[index] = (char)((hash[index] + 128) % 128 % 127 + 1);
            return localPassword;
        } catch (GeneralSecurityException generalSecurityException) {
            throw new IOException(generalSecurityException.getMessage());
        }
    }

    protected byte[] getHostAndUserName() throws GeneralSecurityException {
        try {
            String hostName = InetAddress.getLocalHost().getHostName();
            // Only the part before the first dot is kept, so host1.corp becomes host1.
            if (hostName.indexOf(".") != -1)
                hostName = hostName.substring(0, hostName.indexOf("."));
            String userName = System.getProperty("user.name");
            if (hostName == null || userName == null)
                throw new GeneralSecurityException("Not enough information for wallet creation.");
            // Host and user are joined without a separator and encoded with the platform default
            // charset, so the derived password depends on all three.
            return (hostName + userName).getBytes();
        } catch (UnknownHostException unknownHostException) {
            throw new GeneralSecurityException("Not enough information for wallet creation.");
        }
    }

    /**
     * This computes an HMAC keyed with key, not a plain SHA-1 digest.
     */
    protected byte[] getSha1Hash(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data);
    }

    @Override
    public synchronized void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {}
}
