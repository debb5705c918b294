package com.welrovo.jdbc.mongodb.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;

/**
 * <p>A class to implement the client side of a SCRAM authentication codec.</p>
 */
public class ScramClient {

    /**
     * <p>Hash algorithms.</p>
     */
    public enum HashAlgorithm {
        SHA1,
        SHA256;
    }

    /**
     * Channel binding type.
     */
    private static final String CHANNEL_BINDING_TYPE = "tls-server-end-point";

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * Each public step accepts exactly one of these states and throws otherwise. States only move
     * forward, so an instance serves a single exchange.
     */
    private static final int STATE_NEW = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_CLIENT_FIRST_SENT = 2;
    private static final int STATE_SERVER_FIRST_RECEIVED = 3;
    private static final int STATE_CLIENT_FINAL_SENT = 4;
    private static final int STATE_VERIFIED = 5;

    private int state;

    private String username;
    private String password;
    private String clientNonce;
    private int nonceLength;
    private String serverNonceSuffix;
    private byte[] salt;
    private String clientProof;
    private byte[] expectedServerSignature;

    private Mac mac;

    private String clientFirstBare;
    private String serverFirstMessage;
    private boolean verified;
    private int iterationCount;
    private byte[] seed;
    private int keyLengthBits;
    private String algorithm;
    private String hmacAlgorithm;
    private String digestAlgorithm;

    private boolean channelBinding;
    private byte[] channelBindingData;

    private String secureRandomAlgorithm;

    /**
     * Constructor to initialize a client.
     *
     * @param username           the login name to provide credentials
     * @param password           the associated password
     * @param hashAlgorithm      sha-1 or sha-256
     * @param nonceLength        length to be used for nonce generation
     * @param secureRandomAlgorithm SecureRandom algorithm to use for producing nonce
     * @throws BufferException if named algorithm not supported or no username/password given
     */
    public ScramClient(String username, String password, HashAlgorithm hashAlgorithm, int nonceLength, String secureRandomAlgorithm)
            throws BufferException {
        // Only null is rejected here; empty strings pass.
        if (null == username || null == password) {
            throw new BufferException(1081);
        }

        /* initialize algorithm-specific stuff */
        switch (hashAlgorithm) {
            case SHA1:
                // The key length equals the HMAC output size, so SaltedPassword is 20 bytes for
                // SHA-1 and 32 for SHA-256. ClientKey and ClientSignature then have equal length.
                keyLengthBits = 160;
                algorithm = "PBKDF2WithHmacSHA1";
                hmacAlgorithm = "HmacSHA1";
                digestAlgorithm = "SHA-1";
                break;
            case SHA256:
                keyLengthBits = 256;
                algorithm = "PBKDF2WithHmacSHA256";
                hmacAlgorithm = "HmacSHA256";
                digestAlgorithm = "SHA-256";
                break;
            default:
                throw new BufferException(1078);
        }
        this.secureRandomAlgorithm = secureRandomAlgorithm;

        this.username = username;
        this.password = password;

        this.clientNonce = null;
        this.nonceLength = nonceLength;

        this.seed = null;

        this.state = STATE_READY;
    }

    /**
     * Constructor to initialize a client with channel binding.
     *
     * @param username              the login name to provide credentials
     * @param password              the associated password
     * @param hashAlgorithm         sha-1 or sha-256
     * @param nonceLength           length to be used for nonce generation
     * @param channelBinding        use channel bindings
     * @param secureRandomAlgorithm SecureRandom algorithm to use for producing nonce
     * @throws BufferException if named algorithm not supported or no username/password given
     */
    public ScramClient(String username, String password, HashAlgorithm hashAlgorithm, int nonceLength, boolean channelBinding, String secureRandomAlgorithm)
            throws BufferException {
        this(username, password, hashAlgorithm, nonceLength, secureRandomAlgorithm);

        this.channelBinding = channelBinding;
        // With channel binding the client waits in STATE_NEW, so clientFirstMessage is refused
        // until bindCertificate has supplied channelBindingData.
        if (channelBinding) {
            state = STATE_NEW;
        }
    }

    /**
     * Bind channel hash after initialization.
     *
     * @param certificate to extract hash from
     * @throws BufferException if any error occurs in computing channel binding data
     */
    public void bindCertificate(X509Certificate certificate) throws BufferException {
        if (STATE_NEW != state) {
            throw new BufferException(1080);
        }

        if (null == certificate) {
            throw new BufferException(1081);
        }

        try {
            // The binding data is a hash of the certificate's DER encoding, using an algorithm
            // derived from its signature algorithm.
            channelBindingData = digest(certificate.getEncoded(), certificateDigestAlgorithm(certificate));
        } catch (CertificateEncodingException x) {
            throw new BufferException(x, 1092);
        }

        if (null == channelBindingData || 0 == channelBindingData.length) {
            throw new BufferException(1081);
        }

        state = STATE_READY;
    }

    /**
     * Get appropriate message digest algorithm for certificate.
     *
     * @param certificate to calculate algorithm for
     * @return message digest algorithm for the certificate
     */
    String certificateDigestAlgorithm(X509Certificate certificate) {
        // "SHA384withRSA" gives "SHA-384" and "SHA3-256withECDSA" gives "SHA3-256". A name with no
        // "with" after its first character falls back to "SHA-256".
        String signatureAlgorithm = certificate.getSigAlgName();
        int i = signatureAlgorithm.toUpperCase(Locale.ROOT).indexOf("WITH");
        String algorithm;
        if (i > 0) {
            algorithm = signatureAlgorithm.substring(0, i);
        } else {
            algorithm = "SHA256";
        }
        // Without this guard "SHA3-256" would become "SHA-3-256".
        if (!algorithm.startsWith("SHA3-")) {
            algorithm = algorithm.replace("SHA", "SHA-");
        }
        // Certificates signed with MD5 or SHA-1 are hashed with SHA-256 instead.
        if ("MD5".equals(algorithm) || "SHA-1".equals(algorithm)) {
            algorithm = "SHA-256";
        }

        return algorithm;
    }

    /**
     * If necessary, generate nonce for this session.
     *
     * @return the client nonce
     */
    private String generateNonce() throws BufferException {
        // The nonce is created once per instance and reused by the r= check and by
        // clientFinalMessage.
        if (null == clientNonce) {
            // A nonceLength of 0 gives an empty nonce, and a negative one throws
            // NegativeArraySizeException.
            char[] chars = new char[nonceLength];

            SecureRandom random;
            if (null != secureRandomAlgorithm && !secureRandomAlgorithm.isEmpty()) {
                try {
                    random = SecureRandom.getInstance(secureRandomAlgorithm);
                } catch (NoSuchAlgorithmException x) {
                    throw new BufferException(1079);
                }
            } else {
                random = new SecureRandom();
            }

            // Without a seed from setSeed, 20 bytes from generateSeed are used and kept in the
            // field.
            if (null == seed) {
                seed = random.generateSeed(20);
            }
            random.setSeed(seed);

            /* printable characters from '!' to '}', excluding ',' */
            for (int i = 0; i < nonceLength; ++i) {
                int x;
                do {
                    // nextInt(93) yields 0..92, so x + 33 spans 33..125. x == 11 would give 44,
                    // the ',' that separates attributes, so it is drawn again.
                    x = random.nextInt(93);
                } while (11 == x);
                chars[i] = (char) (x + 33);
            }

            clientNonce = new String(chars);
        }

        return clientNonce;
    }

    /**
     * Seed value for nonce generation.  Takes effect only if set before the first nonce is produced.
     *
     * @param seed value
     */
    public void setSeed(byte[] seed) {
        this.seed = seed;
    }

    /**
     * @return a value of true if authentication succeeded and false otherwise
     */
    public boolean isVerified() {
        return verified;
    }

    private String escapeName(String name) {
        // Escape '=' before ','. The other order would turn "a,b" into "a=3D2Cb" instead of
        // "a=2Cb".
        return name.replace("=", "=3D").replace(",", "=2C");
    }

    /**
     * <p>Produce the first client message to send to the server to initiate an authentication attempt.
     * </p>
     *
     * @return a byte array containing the client first message
     * @throws BufferException if there is an error generating the first client message
     */
    public byte[] clientFirstMessage() throws BufferException {
        if (STATE_READY != state) {
            throw new BufferException(1080);
        }

        StringBuilder sb = new StringBuilder();
        // The header is "p=tls-server-end-point" or "n", followed by two commas for an empty
        // authorization identity. It stays out of clientFirstBare, which feeds AuthMessage.
        if (channelBinding) {
            sb.append("p=").append(CHANNEL_BINDING_TYPE);
        } else {
            sb.append('n');
        }

        sb.append(",");
        sb.append(",");

        String n = escapeName(username);

        StringBuilder builder = new StringBuilder();
        builder.append("n=" + n);
        builder.append(",r=" + generateNonce());
        clientFirstBare = builder.toString();
        sb.append(clientFirstBare);
        // Advanced only after the nonce is built, so a nonce failure leaves the state READY.
        state = STATE_CLIENT_FIRST_SENT;

        /* return message as utf-8 sequence */
        return sb.toString().getBytes(UTF8);
    }

    /**
     * <p>Process a server first message.  This message represents a challenge from the server to client to
     * prove it knows the associated password.</p>
     *
     * @param message the server's first message
     * @throws BufferException for a variety of reasons such as an invalid message, a nonce mismatch, a missing
     * value, or a state transition error
     */
    public void processServerFirstMessage(String message) throws BufferException {
        if (STATE_CLIENT_FIRST_SENT != state) {
            throw new BufferException(1080);
        }

        if (null == message) {
            throw new BufferException(1081);
        }

        // Reset so that a reply without i= fails the check below.
        iterationCount = 0;

        serverFirstMessage = message;

        /* split server first message into name/value pairs */
        String[] items = serverFirstMessage.split(",");
        for (String item : items) {
            // Limit 2 keeps '=' inside values, such as base64 padding in s=. Names must be one
            // character, and unknown ones are rejected. A repeated name overwrites the earlier
            // value.
            String[] parsed = item.split("=", 2);
            if (2 != parsed.length || 1 != parsed[0].length()) {
                throw new BufferException(1082);
            }

            switch (parsed[0].charAt(0)) {
                case 'i':
                    iterationCount = Integer.parseInt(parsed[1]);
                    break;
                case 'r':
                    // The server nonce must extend the client nonce, and only the added suffix is
                    // stored.
                    if (!parsed[1].startsWith(clientNonce)) {
                        throw new BufferException(1083);
                    }

                    serverNonceSuffix = parsed[1].substring(clientNonce.length());
                    break;
                case 's':
                    salt = Base64Codec.decode(parsed[1].toCharArray());
                    break;
                default:
                    throw new BufferException(1082);
            }
        }

        /* verify obvious challenge */
        if (null == serverNonceSuffix || null == salt || 0 == iterationCount) {
            throw new BufferException(1084);
        }

        /* update state */
        state = STATE_SERVER_FIRST_RECEIVED;
    }

    /**
     * <p>Creates a client final message.</p>
     *
     * <p>This message represents the response authenticating the client to the server.</p>
     *
     * <p>Assumes previous successful call to <code>processServerFirstMessage()</code>.</p>
     *
     * @return client final message
     * @throws BufferException if error creating the client final
     */
    public byte[] clientFinalMessage() throws BufferException {
        if (STATE_SERVER_FIRST_RECEIVED != state) {
            throw new BufferException(1080);
        }

        StringBuilder b = new StringBuilder();
        if (channelBinding) {
            // c= carries base64 of the header bytes followed by the raw certificate hash. Without
            // binding, "biws" is the base64 of "n,,".
            b.append("p=").append(CHANNEL_BINDING_TYPE).append(",,");
            byte[] prefix = b.toString().getBytes(UTF8);
            byte[] channel = new byte[prefix.length + channelBindingData.length];
            System.arraycopy(prefix, 0, channel, 0, prefix.length);
            System.arraycopy(channelBindingData, 0, channel, prefix.length, channelBindingData.length);

            // Clear the header text, since its bytes are already in channel and the message must
            // start with c=.
            b.setLength(0);
            b.append("c=").append(Base64Codec.encode(channel));
        } else {
            b.append("c=biws");
        }
        b.append(",r=");
        b.append(clientNonce);
        b.append(serverNonceSuffix);

        // The proof must be computed before p= is appended, because AuthMessage uses the final
        // message without the proof.
        computeClientProof(b.toString());
        if (null == clientProof) {
            throw new BufferException(1093);
        }

        b.append(",p=" + clientProof);

        state = STATE_CLIENT_FINAL_SENT;
        return b.toString().getBytes(UTF8);
    }

    /**
     * <p>Computes the client proof value used as the client's response to the proof challenge.</p>
     *
     * <p>Assumes previous successful call to <code>processServerFirstMessage()</code> method.</p>
     *
     * @param clientFinalWithoutProof the client final message without the proof attribute
     * @return client proof
     * @throws BufferException if there are errors in the algorithm
     */
    /*
     * ClientKey       := HMAC(SaltedPassword, "Client Key")
     * StoredKey       := H(ClientKey)
     * AuthMessage     := client-first-message-bare + "," + server-first-message + "," + client-final-message-without-proof
     * ClientSignature := HMAC(StoredKey, AuthMessage)
     * ClientProof     := ClientKey XOR ClientSignature
     * ServerKey       := HMAC(SaltedPassword, "Server Key")
     * ServerSignature := HMAC(ServerKey, AuthMessage)
     */
    private String computeClientProof(String clientFinalWithoutProof) throws BufferException {
        byte[] saltedPassword = pbkdf2(password, salt, iterationCount);
        if (null == saltedPassword) {
            return null;
        }

        byte[] clientKey = hmac(saltedPassword, "Client Key");
        if (null == clientKey) {
            return null;
        }

        byte[] storedKey = digest(clientKey, digestAlgorithm);
        if (null == storedKey) {
            return null;
        }

        // For example "n=user,r=abc" + "," + "r=abcXYZ,s=c2FsdA==,i=4096" + "," +
        // "c=biws,r=abcXYZ".
        String authMessage = clientFirstBare + "," + serverFirstMessage + "," + clientFinalWithoutProof;
        byte[] clientSignature = hmac(storedKey, authMessage);
        if (null == clientSignature) {
            return null;
        }

        byte[] serverKey = hmac(saltedPassword, "Server Key");
        // Kept for verifyServerFinal, which compares it with the server's v= value.
        this.expectedServerSignature = hmac(serverKey, authMessage);
        byte[] clientProof = xor(clientKey, clientSignature);
        this.clientProof = new String(Base64Codec.encode(clientProof));

        return this.clientProof;
    }

    /**
     * Computes the XOR of two byte arrays.  If the byte arrays are of unequal size, the bytes of the longer array
     * beyond the shorter array's length are copied unchanged into the result.
     *
     * @param a first set of bytes
     * @param b second set of bytes
     * @return array containing the result of the XOR operation
     */
    private byte[] xor(byte[] a, byte[] b) {
        // Lengths 3 and 5 give a 5-byte result: the first 3 bytes are XORed and the last 2 are
        // copied from the longer array. Equal lengths copy nothing.
        byte[] longer, result;
        int shorter, n;

        if (a.length == b.length) {
            n = shorter = a.length;
            longer = a;
        } else if (a.length > b.length) {
            n = a.length;
            shorter = b.length;
            longer = a;
        } else {
            n = b.length;
            shorter = a.length;
            longer = b;
        }
        result = new byte[n];

        for (int i = 0; i < shorter; ++i) {
            result[i] = (byte) (a[i] ^ b[i]);
        }
        System.arraycopy(longer, shorter, result, shorter, n - shorter);

        return result;
    }

    /**
     * Generate the SaltedPassword value using PBKDF2.
     *
     * @param str password string
     * @param salt given salt from the codec
     * @param n    iteration count as specified by the codec
     * @return SaltedPassword value as a byte array
     * @throws BufferException if the algorithm is not available or the key specification is rejected
     */
    private byte[] pbkdf2(String str, byte[] salt, int n) throws BufferException {
        // The derived key is keyLengthBits / 8 bytes: 20 for SHA-1 and 32 for SHA-256.
        PBEKeySpec keyspec = new PBEKeySpec(str.toCharArray(), salt, n, keyLengthBits);

        PBEKeySpec hackspec = null;

        // These lengths, with -1 standing for null, feed only the error detail below.
        int saltLength = (null == salt) ? -1 : salt.length;
        int pwdLength = (null == str) ? -1 : str.length();
        try {
            SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
            SecretKey sk = skf.generateSecret(keyspec);
            return sk.getEncoded();
        } catch (NoSuchAlgorithmException x) {
            throw new BufferException(1087, algorithm);
        } catch (InvalidKeySpecException x) {
            throw new BufferException(x, 1098, String.format("alg=%s saltLen=%d iters=%d keyLen(bits)=%d pwdLen=%d cause='%s'", algorithm, saltLength, n, keyLengthBits, pwdLength, x.getMessage()));
        }
    }

    /**
     * <p>Computes the HMAC of a message with the configured HMAC algorithm.</p>
     *
     * @param key a byte array with the binary value of the key.
     * @param message string message to be used
     * @return HMAC value
     * @throws BufferException in event of algorithm errors
     */
    private byte[] hmac(byte[] key, String message) throws BufferException {
        // The Mac is created once and re-keyed on every call, so one client must not be used from
        // several threads at once.
        if (null == mac) {
            try {
                mac = Mac.getInstance(hmacAlgorithm);
            } catch (NoSuchAlgorithmException x) {
                throw new BufferException(1085, hmacAlgorithm);
            }
        }

        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, hmacAlgorithm);
            mac.init(keySpec);
        } catch (InvalidKeyException x) {
            throw new BufferException(1086);
        }

        return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Message digest algorithm.
     *
     * @param message to be digested
     * @param digestAlgorithm algorithm to generate the digest
     * @return digested value as byte array
     * @throws BufferException if named algorithm is not supported in the run-time
     */
    private byte[] digest(byte[] message, String digestAlgorithm) throws BufferException {
        // A new MessageDigest is created on each call, unlike the cached Mac.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(digestAlgorithm);
        } catch (NoSuchAlgorithmException x) {
            throw new BufferException(x, 1088, digestAlgorithm);
        }

        return md.digest(message);
    }

    /**
     * Computes the MD5 digest of a message.
     *
     * @param message to digest
     * @return MD5 digestion of the message
     * @throws BufferException if MD5 is not available
     */
    @ChangeLog(author = "jdoe", date = "2021-09-23", reason = "327:cryptographic-algorithm")
    public static byte[] md5(byte[] message) throws BufferException {
        MessageDigest md;
        try {
            // Static, and independent of the hash algorithm chosen for any client.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException x) {
            throw new BufferException(1089);
        }

        return md.digest(message);
    }

    /**
     * Processes the final message from the server.
     *
     * @param finalm the final message from the server
     * @return 0 if verification is successful
     * @throws BufferException if the message is invalid, reports an error, or the server signature does not match
     */
    public int verifyServerFinal(String finalm) throws BufferException {
        if (STATE_CLIENT_FINAL_SENT != state) {
            throw new BufferException(1080);
        }

        if (null == finalm) {
            throw new BufferException(1081);
        }

        /* split server final message into name/value pairs */
        String[] items = finalm.split(",");
        // Any e= attribute aborts at once with the server's error text. v= carries the base64
        // server signature, and the last one wins.
        byte[] decoded = null;
        for (String item : items) {
            String[] parsed = item.split("=", 2);
            if (2 != parsed.length || 1 != parsed[0].length()) {
                throw new BufferException(1082);
            }

            switch (parsed[0].charAt(0)) {
                case 'e':
                    throw new BufferException(1090, parsed[1]);
                case 'v':
                    decoded = Base64Codec.decode(parsed[1].toCharArray());
                    break;
                default:
                    throw new BufferException(1082);
            }
        }

        if (null == decoded) {
            throw new BufferException(1084);
        }

        // verified becomes true only on an exact byte match. A mismatch throws, so a returned
        // value is always 0.
        if (Arrays.equals(decoded, expectedServerSignature)) {
            verified = true;
            state = STATE_VERIFIED;
        } else {
            throw new BufferException(1091);
        }

        return 0;
    }
}
