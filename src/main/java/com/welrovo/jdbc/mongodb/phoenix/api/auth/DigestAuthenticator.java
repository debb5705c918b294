/*
 * Performs HTTP Digest authentication driven by a server challenge. examineHttpResponse reads the
 * first WWW-Authenticate header of a 401 reply while no realm is stored. It resets the stored
 * fields, fills realm, nonce, opaque, qop and algorithm, and creates a fresh client nonce. Until a
 * realm is known, setHttpHeaders adds nothing. After that it builds a new header with
 * buildDigestHeader for each non-login request and increments the nonce count each time.
 * authenticate does nothing, and close clears the challenge so that the next 401 is parsed again.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexEncoder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.RadixFormatter;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DigestAuthenticator implements Authenticator
{
    private final String  name;
    private final String  prefix;
    private final String  headerName;
    /**
     * A non-null realm marks an accepted challenge; later 401 replies are ignored until close
     * resets it.
     */
    private String        realm;
    private String        nonce;
    /**
     * 32 hex characters taken from a random UUID with its four dashes removed, created anew for
     * each challenge.
     */
    private String        cnonce;
    private String        qop;
    private String        algorithm;
    private String        opaque;
    /**
     * Number of headers built for the current nonce; reset to 0 on each challenge, so the first
     * request sends 1.
     */
    private int           nonceCount;

    /**
     * The literal argument is ignored.
     */
    @Deprecated
    public DigestAuthenticator(final String name, final String prefix, final String headerName,
                               final String literal)
    {
        this(name, prefix, headerName);
    }

    public DigestAuthenticator(final String name, final String prefix, final String headerName)
    {
        super();
        this.name = name;
        this.prefix = prefix;
        this.headerName = headerName;
    }

    @Override
    public AuthType getType()
    {
        return AuthType.Digest;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String[] getOptionNames()
    {
        return DIGEST_OPTION_NAMES;
    }

    @Override
    public boolean requiresUsername()
    {
        return true;
    }

    @Override
    public boolean requiresPassword()
    {
        return true;
    }

    @Override
    public void authenticate(final AuthContext authContext)
    {
        // no op
    }

    @Override
    public void reauthenticate(final AuthContext authContext)
    {
        authenticate(authContext);
    }

    @Override
    public boolean authenticationPending()
    {
        return false;
    }

    @Override
    public void setHttpHeaders(final AuthContext authContext, final HttpRequestBase request,
                               final MessageType messageType)
    {
        // Without a stored realm there is no challenge to answer, so no header is built.
        if (messageType == MessageType.LOGIN || realm == null)
            return;

        final ConfigOptions options = authContext.getOptions();
        // The pre-increment gives each request a distinct nc value under the same nonce.
        final String header = buildDigestHeader(getPrefix(), options.getString("User"), realm,
                                                options.getSecret("Password"),
                                                algorithm, nonce, request, qop, cnonce,
                                                ++nonceCount,
                                                opaque);

        request.setHeader(getHeaderName(), header);
    }

    /**
     * Resets the digest first so earlier input does not mix into this hash; the result is
     * lowercase hex, for example 32 characters for the 16 bytes of MD5.
     */
    static String hashHex(final MessageDigest digest, final CharSequence value)
    {
        digest.reset();
        final byte buffer[] = digest.digest(StringUtils.toBytes(value));
        final char out[] = new char[buffer.length * 2];

        HexEncoder.encode(buffer, 0, out, 0, buffer.length);

        return new String(out).toLowerCase();
    }

    /**
     * Computes the response in steps. hash1 covers user, realm and password. hash2 equals hash1,
     * or for -sess algorithms hashes hash1 with nonce and cnonce. hash3 covers method and URI,
     * plus a body hash for auth-int. The final hash joins hash2, nonce, the qop fields and hash3,
     * and is written into the header text with the other fields.
     */
    static String buildDigestHeader(final String prefix, final String userName, final String realm,
                                    final char[] password, String algorithm, final String nonce,
                                    final HttpRequestBase request, final String qop,
                                    final String cnonce,
                                    final int nonceCount, final String opaque)
    {
        final StringBuilder buff = new StringBuilder();

        // The hashed URI is the path plus any query, for example /items?limit=5, and the same text
        // is sent as the uri field.
        String uri = request.getURI().getPath();
        if (request.getURI().getQuery() != null)
            uri += '?' + request.getURI().getQuery();

        if (algorithm == null || algorithm.isEmpty())
            algorithm = "MD5";

        MessageDigest digest;
        try {
            // MessageDigest is looked up without the suffix, so "MD5-sess" (8 characters) becomes
            // "MD5" by dropping the last 5.
            digest = MessageDigest.getInstance(algorithm.toLowerCase().endsWith("-sess")
                                               ? algorithm.substring(0, algorithm.length() - 5) : algorithm);
        } catch (final NoSuchAlgorithmException x) {
            throw ErrorFactory2.newException(null, x, 9922, new Object[] {algorithm, "authentication"});
        }

        // For "-sess" variants the digest is created without the five-character suffix, which
        // is also stripped for the header value.
        final boolean md5Sess = algorithm.toLowerCase().endsWith("-sess");

        if (md5Sess)
            algorithm = algorithm.substring(0, algorithm.length() - 5);

        buff.append(userName).append(':').append(realm).append(':').append(password);

        final String hash1 = hashHex(digest, buff);

        String hash2 = null;

        if (!md5Sess)
            hash2 = hash1;
        else {
            buff.setLength(0);
            buff.append(hash1).append(':').append(nonce).append(':').append(cnonce);

            hash2 = hashHex(digest, buff);
        }

        String hash3 = null;

        buff.setLength(0);
        buff.append(request.getMethod()).append(':').append(uri);

        // For auth-int a colon and the body hash follow; a request without an entity adds only the
        // colon.
        if ("auth-int".equalsIgnoreCase(qop)) {
            buff.append(':');

            if (request instanceof HttpEntityEnclosingRequestBase) {
                final HttpEntity entity = ((HttpEntityEnclosingRequestBase) request).getEntity();

                if (entity != null) {
                    // The body is read here to hash it and must still be sendable afterwards, so
                    // an entity that cannot be read twice is rejected.
                    if (!entity.isRepeatable())
                        throw ErrorFactory2.newException(9922, new Object[] {algorithm, entity.getClass()});

                    InputStream ins = null;

                    try {
                        ins = entity.getContent();

                        digest.reset();

                        final byte bytes[] = digest.digest(StringUtils.readFully(ins, null));
                        final char out[] = new char[bytes.length * 2];
                        HexEncoder.encode(bytes, 0, out, 0, bytes.length);
                        final String s = new String(out).toLowerCase();

                        buff.append(s);

                    } catch (final UnsupportedOperationException x) {
                        throw ErrorFactory2.newException(null, x, 9922,
                                                        new Object[] {algorithm, entity.getClass()});
                    } catch (final IOException x) {
                        throw ErrorFactory2.ioException(x, entity.getClass().toString());
                    } finally {
                        // The stream is closed whether hashing succeeds or throws.
                        StringUtils.closeQuietly(ins);
                    }
                }
            }
        }

        hash3 = hashHex(digest, buff);

        buff.setLength(0);
        buff.append(hash2).append(':').append(nonce).append(':');

        // With qop auth and count 1 the text is hash2:nonce:nc:cnonce:auth:hash3, where nc is the
        // count formatted in base 16 with width 8; without qop it is hash2:nonce:hash3.
        if ("auth".equalsIgnoreCase(qop) || "auth-int".equalsIgnoreCase(qop))
            buff.append(RadixFormatter.format(nonceCount, 16, 8).toLowerCase()).append(':').append(cnonce).append(':')
                    .append(qop).append(':');

        buff.append(hash3);

        final String response = hashHex(digest, buff);

        buff.setLength(0);

        buff.append(prefix);
        // Ensures exactly one space between the prefix and the first field, whether or not the
        // prefix already ends with one.
        if (buff.charAt(buff.length() - 1) != ' ')
            buff.append(' ');

        buff.append("username=\"").append(userName).append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce).append("\", uri=\"")
                .append(uri).append("\", algorithm=\"").append(algorithm != null ? algorithm : "MD5").append('"');

        // The qop fields are written whenever qop is non-empty, including values other than auth
        // and auth-int.
        if (!StringUtils.isEmpty(qop)) {
            buff.append(", qop=").append(quote(qop)).append(", nc=")
                    .append(RadixFormatter.format(nonceCount, 16, 8).toLowerCase())
                    .append(", cnonce=\"").append(cnonce).append('"');
        }

        buff.append(", response=\"").append(response).append("\", opaque=\"").append(opaque)
                .append('"');

        return buff.toString();
    }

    /**
     * Quotes only when the value has both a comma and a space, as in "auth, auth-int"; a single
     * token such as auth stays bare.
     */
    private static String quote(final String value)
    {
        if (value.indexOf(',') > -1 && value.indexOf(' ') > -1)
            return '"' + value + '"';
        else
            return value;
    }

    @Override
    public void examineHttpResponse(final HttpResponse response, final MessageType messageType)
    {
        // Only the first challenge is used: once a realm is stored, later 401 replies fall
        // through.
        if (response != null && response.getStatusLine().getStatusCode() == 401 && realm == null) {
            final Header header = response.getFirstHeader("WWW-Authenticate");

            if (header == null)
                return;

            algorithm = null;
            nonce = null;
            opaque = null;
            qop = null;
            realm = null;
            // Each challenge gets a new client nonce and a count restarted at 0.
            cnonce = UUID.randomUUID().toString().replace("-", "");
            nonceCount = 0;

            for (final HeaderElement element : header.getElements()) {
                String key;

                // The first parsed element's name can carry the scheme word, as in "Digest realm";
                // removing six characters and trimming leaves realm.
                if ((key = element.getName()).startsWith("Digest"))
                    key = key.substring(6).trim();

                // Other keys are ignored.
                switch (key) {
                    case "algorithm":
                        algorithm = element.getValue();
                        break;

                    case "nonce":
                        nonce = element.getValue();
                        break;

                    case "opaque":
                        opaque = element.getValue();
                        break;

                    case "qop":
                        // For example "auth-int, auth" becomes auth, while "auth-int,other"
                        // becomes auth-int, the first entry trimmed.
                        qop = element.getValue();
                        // When several options are offered one is chosen, plain auth preferred.
                        if (qop != null && qop.indexOf(',') > -1)
                            qop = qop.matches("(?i)(.*,)?\\s*auth\\s*(,.*)?") ? "auth" : qop.split(",")[0].trim();
                        break;

                    case "realm":
                        realm = element.getValue();
                        break;
                }
            }
        }
    }

    @Override
    public void close(final AuthContext authContext)
    {
        // Clearing realm lets the next 401 be parsed again.
        realm = null;
        algorithm = null;
        qop = null;
        nonce = null;
        cnonce = null;
        opaque = null;
        nonceCount = 0;
    }

    /**
     * A null prefix falls back to "Digest "; buildDigestHeader adds the space itself if a custom
     * prefix lacks one.
     */
    public String getPrefix()
    {
        return prefix == null ? "Digest " : prefix;
    }

    public String getHeaderName()
    {
        return headerName == null ? "Authorization" : headerName;
    }
}
