/*
 * Runs an OAuth 2.0 authorization-code flow for a local client, keeping each request's state in a
 * static concurrent map keyed by the redirect URI's path. A first doOAuth2Authorize call without
 * an oAuthID loads client settings, optionally builds a PKCE verifier and challenge, registers a
 * pending AuthConfig and returns its key. doOAuthRedirect answers that key with a 302 to the
 * provider's authorization URL and may start a separate redirect server. doOAuth2Token handles the
 * provider's callback, exchanges the code for tokens by form POST and clears the pending flag. A
 * second doOAuth2Authorize call with the key waits for that flag, returns tokens or error as JSON,
 * and removes the entry; the odbc methods wrap these calls and turn exceptions into OAR_RC_ERROR
 * responses.
 */
package com.welrovo.jdbc.mongodb.phoenix.portal;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.core.SeedSource;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Base64Codec;
import com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowReader;
import com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowWriter;
import com.welrovo.jdbc.mongodb.portal.impl.config.AuthConfig;
import com.welrovo.jdbc.mongodb.portal.impl.config.RedirectServer;
import com.welrovo.jdbc.mongodb.portal.impl.config.ConfigUi;
import com.welrovo.jdbc.mongodb.portal.impl.props.ErrorIssue;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.util.FactoryContext;
import com.welrovo.jdbc.mongodb.portal.impl.util.Strings;
import com.welrovo.jdbc.mongodb.util.FileLocator;
import com.ellefen.portal.api.ConstantsAPI;
import com.ellefen.portal.api.IssueAPI;
import com.ellefen.portal.api.LoggerAPI;
import com.ellefen.portal.api.MIME;
import com.ellefen.portal.api.OAuthHandlerAPI;
import com.ellefen.portal.api.ResponseAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class PortalOAuthHandler implements ConstantsAPI, OAuthHandlerAPI {
    /**
     * Shared by every handler instance, so a request registered through one instance can be
     * completed through another; keys are redirect-URI paths, and an entry lives from registration
     * until a polling doOAuth2Authorize call removes it.
     */
    static Map<String, AuthConfig> redirects = new ConcurrentHashMap<>();

    /**
     * Name under which the registry key is returned to the caller and accepted back on the
     * redirect and polling calls.
     */
    static final String OAUTH_REQUEST_IDENTIFIER = "oAuthID";
    /**
     * These two codes replace the HTTP status in the odbc wrapper responses, so callers must tell
     * them apart from real HTTP codes such as 200 or 400.
     */
    public static final int OAR_RC_ERROR = 0;	    // on error
    public static final int OAR_RC_SUCCESS = 1; 	// OAuth request was successfully received

    private final int port;
    private final String adapter;

    /**
     * Trace file
     * <p>
     * null means no tracing. otherwise, it is the trace file name
     */
    String traceName;

    /**
     * The port becomes the default port of any redirect URI that lacks one, and decides in
     * setupRedirectHandler whether an extra redirect server is needed.
     */
    public PortalOAuthHandler(String adapter, int port) {
        this.adapter = adapter;
        this.port = port;
        try {
            // Tracing is on only when this environment variable is set; the letter J is appended
            // to its value to form the file name, and any exception while reading it leaves
            // tracing off.
            this.traceName = System.getenv("ELLEFEN.portalTraceFile");
            if (this.traceName != null) {
                this.traceName += 'J';
            }
        } catch (Exception ex1) {
        }
    }

    /**
     * Each call opens the file in append mode, writes one line prefixed with the thread id and the
     * time in milliseconds, and closes it; I/O errors are dropped so tracing never breaks the
     * flow.
     */
    void tracePrint(String what) {
        if (this.traceName != null) {
            File traceFile = FileLocator.resolveLocalFile(this.traceName, null);
            try (PrintWriter pw = new PrintWriter(new FileOutputStream(traceFile, true))) {
                pw.println(Thread.currentThread().getId() + " " + System.currentTimeMillis() + " " + what);
            } catch (IOException ex) {
                // discard
            }
        }
    }


    @Override
    public FactoryContext doOAuth2Authorize(Map<String, String> params) throws IOException {
        this.tracePrint("doOAuth2Authorize()");

        // An oAuthID parameter marks the polling call that collects a result; without it the call
        // registers a new request further down.
        if (params.containsKey(OAUTH_REQUEST_IDENTIFIER)) {
            String oAuthID = params.get(OAUTH_REQUEST_IDENTIFIER);
            AuthConfig rc = redirects.get(oAuthID);
            FactoryContext retVal;
            if (rc != null) {
                // The loop has no upper bound: it returns only after another thread, normally
                // doOAuth2Token, sets pending to false, checking every 100 ms.
                if (rc.pending) {
                    if (this.traceName != null) {
                        this.tracePrint("doOAuth2Authorize(" + oAuthID + "): Waiting for bucket");
                    }
                    while (rc.pending) {
                        ConfigUi.sleepUninterruptibly(100L);
                    }
                }
                JSONObject json = new JSONObject();
                // A null or blank error counts as success, so the tokens and code are sent under
                // at, rt and code even if some of them are null.
                if (rc.error == null || rc.error.trim().isEmpty()) {
                    json.put("at", rc.accessToken);
                    json.put("rt", rc.refreshToken);
                    json.put("code", rc.code);
                } else {
                    json.put("err", rc.error);
                    json.put("msg", "oauth failed");
                }
                String stringBody = json.toString();
                if (this.traceName != null) {
                    // On success only the token lengths are traced, never their values; an error
                    // result is traced as the full JSON.
                    String redactedJson;
                    if (rc.error == null || rc.error.trim().isEmpty()) {
                        redactedJson = "{at_length: " + (rc.accessToken != null ? rc.accessToken.length() : 0) + ", rt_length: " +
                                (rc.refreshToken != null ? rc.refreshToken.length() : 0) + ", code_length: " +
                                (rc.code != null ? rc.code.length() : 0) + "}";
                    } else {
                        redactedJson = json.toString();
                    }
                    this.tracePrint("doOAuth2Authorize(" + oAuthID + "): redirects: " + redactedJson);
                }
                retVal = new FactoryContext().contentType(MIME.JSON).body(stringBody).status(200);
                // Removing the entry after building the reply makes the result single-use: a
                // second poll with the same id gets the 400 below.
                redirects.remove(oAuthID);
            } else {
                if (this.traceName != null) {
                    this.tracePrint("doOAuth2Authorize(" + oAuthID + "): " + redirects.toString());
                }
                JSONObject json = new JSONObject();
                json.put("err", "No OAuth Request Found");
                json.put("msg", "Token Expired");
                // Reached when the id was never registered or its result was already collected.
                retVal = new FactoryContext().contentType(MIME.JSON).jsonBody(json).status(400);
            }
            // Closes the server that setupRedirectHandler may have started for this request; an
            // unknown id has no entry and so nothing to close.
            if((rc != null) && (rc.server != null)){
                //shut down the server
                rc.server.close();
            }
            return retVal;
        }

        AuthConfig ac = new AuthConfig();
        // ru is an optional redirect URI; dv is handed to the config loader along with ac.
        ac.redirectUri = (params.get("ru"));
        String dv = params.get("dv");

        Map<String, IssueAPI> errorIssues = new LinkedHashMap<>();
        try {
            // ac is passed to the loader before the authUri and tokenUri checks, which fail with a
            // missing-option error when either is still null afterwards.
            final ConfigOptions configOptions = PortalConfigLoader.loadConfig(this.adapter, dv, errorIssues, ac);
            ac.clientId = PortalConfigLoader.readOption("ClientID", "secret", configOptions, true);
            ac.clientSecret = PortalConfigLoader.readOption("ClientSecret", "secret", configOptions, true);
            if (ac.authUri == null) {
                throw ErrorFactory2.missingRequiredOption("AuthURI");
            }
            if (ac.tokenUri == null) {
                throw ErrorFactory2.missingRequiredOption("TokenURI");
            }
            // When authenticationMethod equals 56, a PKCE verifier and challenge are created;
            // otherwise both stay null and no PKCE parameters are sent later.
            boolean usePkce = configOptions.getInteger("authenticationMethod").intValue() == 56;
            if (usePkce) {
                // 96 random bytes are a multiple of 3, so Base64 needs no padding and yields 4
                // characters per 3 bytes, a 128-character verifier.
                byte[] b = SeedSource.seeds.generateSeed(96);
                ac.codeVerifier = new String(Base64Codec.encode(b, 0, null, 0, b.length));
                try {
                    MessageDigest md= MessageDigest.getInstance("SHA-256");
                    byte[] code = md.digest(ac.codeVerifier.getBytes(StandardCharsets.US_ASCII));
                    // The SHA-256 digest is 32 bytes, which Base64 encodes as 44 characters ending
                    // in one '='; stripping it leaves the 43-character challenge.
                    ac.codeChallenge = StringUtils.stripChar(new String(Base64Codec.encode(code, 0, null, 0, code.length)), '=');
                } catch (NoSuchAlgorithmException ex) {
                    // A missing SHA-256 provider is rethrown through the error factory instead of
                    // registering a request without a challenge.
                    throw ErrorFactory2.newException(null, ex, 9937);
                }
            }
        }catch (ConversionException e) {
            // errorIssues may already hold issues collected by the loader; this exception is added
            // under globalError and all of them go back as a 400 JSON body.
            errorIssues.put("globalError", new ErrorIssue(e));
            JSONObject json = ErrorIssue.problemsToJson(errorIssues);
            return new FactoryContext().contentType(MIME.JSON).jsonBody(json).status(400);
        } catch (URISyntaxException ex) {
            throw new IOException(ex);
        }

        try {
            URIBuilder redirectUriBuilder;
            String oAuthKey = "";
            if (ac.redirectUri == null) {
                redirectUriBuilder = new URIBuilder("http://localhost");
                redirectUriBuilder.setPort(this.port);
                ac.redirectUri = redirectUriBuilder.toString();
            } else {
                redirectUriBuilder = new URIBuilder(ac.redirectUri);
                if (redirectUriBuilder.getPort() <= 0) {
                    redirectUriBuilder.setPort(this.port);
                    ac.redirectUri = redirectUriBuilder.toString();
                }
            }
            // Only the path is kept as the key, so in the example above the key is /cb, and a
            // second registration with the same path replaces the first entry.
            oAuthKey  = redirectUriBuilder.build().getPath();

            // Add an entry to the redirects map
            ac.pending = true;
            redirects.put(oAuthKey, ac);

            // Build the URI for redirection.
            URIBuilder authUriBuilder = new URIBuilder(ac.authUri);
            // setParameter replaces any parameter of the same name already present in the
            // configured authorization URI.
            authUriBuilder.setParameter("client_id", ac.clientId);
            authUriBuilder.setParameter("redirect_uri", ac.redirectUri);
            authUriBuilder.setParameter("response_type", "code");
            authUriBuilder.setParameter("access_type", "offline");
            authUriBuilder.setParameter("approval_prompt", "force");
            if(ac.scope != null) {
                authUriBuilder.setParameter("scope", ac.scope);
            }
            if(!Strings.isBlank(ac.state)) {
                authUriBuilder.setParameter("state", ac.state);
            }
            // Both PKCE values exist only when PKCE was chosen above, so the challenge is sent
            // only in that case.
            if ((ac.codeChallenge != null) && (ac.codeVerifier != null)) {
                authUriBuilder.setParameter("code_challenge_method", "S256");
                authUriBuilder.setParameter("code_challenge", ac.codeChallenge);
            }

            // authUri now holds the complete authorization URL, which doOAuthRedirect later sends
            // as the Location header.
            ac.authUri = authUriBuilder.build();
            if (this.traceName != null) {
                this.tracePrint("doOAuth2Authorize(" + oAuthKey + "): added: " + ac.toString());
            }

            JSONObject json = new JSONObject();
            json.put("success", true);
            // The caller passes this key to doOAuthRedirect and, after the provider's callback,
            // back here as oAuthID to collect the result.
            json.put(OAUTH_REQUEST_IDENTIFIER, oAuthKey);
            return new FactoryContext().contentType(MIME.JSON).jsonBody(json).status(200);
        } catch (URISyntaxException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public FactoryContext doOAuthRedirect(String fullPath) throws IOException {
        if (this.traceName != null) {
            this.tracePrint("doOAuthRedirect(" + fullPath + ')');
        }

        Map<String, String> queryParameters = new HashMap<>();
        // Text after the first '?' is parsed; with no '?' indexOf gives -1 and the whole string is
        // parsed. A pair without '=' makes substring throw, which odbcDoOAuthRedirect reports as
        // OAR_RC_ERROR.
        for (String s : fullPath.substring(fullPath.indexOf('?')+1).split("&")){
            int index = s.indexOf('=');
            String key = s.substring(0, index);
            final String encoding = "UTF-8";
            String value = URLDecoder.decode(s.substring(index+1), encoding);
            // Pairs with empty values are dropped, except oAuthID, which is kept even when empty.
            if (!Strings.isEmptySequence(value) || OAUTH_REQUEST_IDENTIFIER.equalsIgnoreCase(key)) {
                queryParameters.put(key, value.trim());
            }
        }
        if (queryParameters.containsKey(OAUTH_REQUEST_IDENTIFIER)) {
            String id = queryParameters.get(OAUTH_REQUEST_IDENTIFIER);
            if (redirects.containsKey(id)) {
                // A known id gets a 302 to the authorization URL built at registration; the
                // redirect listener is set up before returning so the provider's callback has
                // somewhere to land.
                FactoryContext retVal = new FactoryContext().status(302).
                        contentType(MIME.HTML).header("Location",
                                redirects.get(id).authUri);
                setupRedirectHandler(redirects.get(id));
                if (this.traceName != null) {
                    this.tracePrint("doOAuthRedirect(" + id + "): " + retVal.toString());
                }
                return retVal;
            } else if (this.traceName != null) {
                this.tracePrint("doOAuthRedirect(" + id + "): " + redirects.toString());
            }
        } else {
            if (this.traceName != null) {
                this.tracePrint("doOAuthRedirect(" + fullPath + "): no " + OAUTH_REQUEST_IDENTIFIER);
            }
        }

        // Missing or unknown ids both end in a bare 404.
        return new FactoryContext().status(404);
    }

    /**
     * A separate RedirectServer is started only when the redirect URI's port differs from this
     * handler's port; on the same port the callback reaches this handler directly. The server is
     * stored on ac so doOAuth2Authorize can close it.
     */
    private void setupRedirectHandler(AuthConfig ac) throws IOException {
        try {
            if (ac.redirectUri != null) {
                URIBuilder uri = new URIBuilder(ac.redirectUri);
                if (uri.getPort() != port) {
                    ac.server = new RedirectServer(this, uri.getPort());

                    ac.server.start();
                }
            }
        } catch (Exception ex) {
            // Any failure while parsing the URI or starting the server is wrapped, so callers see
            // only IOException.
            throw new IOException(ex);
        }
    }

    @Override
    public FactoryContext doOAuth2Token(String uriString) throws IOException {
        if (this.traceName != null) {
            // The URI is sanitized before tracing because it carries the authorization code.
            this.tracePrint("doOAuth2Token(" + AbstractPhoenixSession.sanitizeURL(uriString) + ')');
        }
        AuthConfig rc = null;
        // Each registered path is tried as a prefix of the callback URI; if several match, for
        // example /cb and /cb2 against /cb2?code=x, the last one in the map's unordered iteration
        // wins.
        for (Map.Entry<String, AuthConfig> entry : redirects.entrySet()) {
            if (uriString.startsWith(entry.getKey())) {
                rc = entry.getValue();
            }
        }

        if (rc == null) {
            if (this.traceName != null) {
                this.tracePrint("doOAuth2Token(" + AbstractPhoenixSession.sanitizeURL(uriString) + "): " + redirects.toString());
            }
            // An unmatched callback returns null rather than a response, and odbcDoOAuth2Token
            // passes that null on.
            return null;
        }

        String[] queryParameters = uriString.substring(uriString.indexOf('?')+1).split("&");
        String code = null;
        String errorDesc = "";
        // The first code= parameter ends the scan; error parts seen before it accumulate, e.g.
        // error=access_denied&error_description=User%20denied gives "access_denied Description:
        // User denied".
        for (String parameter : queryParameters) {
            if (parameter.startsWith("code=")) {
                code = URLDecoder.decode(parameter.substring(5), "UTF-8");
                break;
            } else {
                if (parameter.startsWith("error=")) {
                    errorDesc += URLDecoder.decode(parameter.substring(6), "UTF-8");
                }
                if (parameter.startsWith("error_description=")) {
                    errorDesc += " Description: " + URLDecoder.decode(parameter.substring(18), "UTF-8");
                }
                if (parameter.startsWith("error_uri=")) {
                    errorDesc += " Link: " + URLDecoder.decode(parameter.substring(10), "UTF-8");
                }
            }
        }

        FactoryContext retVal;
        if (code != null) {
            rc.code = code;
            // The shared client is released in finally, so the release happens even when execute
            // throws.
            CloseableHttpClient httpClient = SharedHttpClient.acquireClient();
            int status = 0;
            try {
                HttpPost post = this.createPost(rc);
                try(CloseableHttpResponse response = httpClient.execute(post)){
                    status = this.parseResponse(rc, response);
                }
                post.reset();
            } finally {
                SharedHttpClient.releaseClient();
            }
            // parseResponse clears pending only on HTTP 200, so pending still being true here
            // means the token request failed; clearing it wakes the poller, which then reports the
            // error.
            if (rc.pending) {
                if (rc.error == null || rc.error.trim().isEmpty()) {
                    rc.error = "OAuth Token Generation Failed , Unknown Error";
                }
                rc.pending = false;
                retVal = new FactoryContext().contentType(MIME.HTML).
                      body(this.getOAuthHTMLResponse("OAuth Failed", rc.error)).status(status);
                if (this.traceName != null) {
                    this.tracePrint("doOAuth2Token (" + AbstractPhoenixSession.sanitizeURL(uriString) + "): [REDACTED], " + rc.error);
                }
            } else {
                retVal = new FactoryContext().body(
                      this.getOAuthHTMLResponse("Retrieve OAuth2 Tokens", "Received verification code. Closing...")).contentType(MIME.HTML).status(200);
                if (this.traceName != null) {
                    this.tracePrint("doOAuth2Token (" + AbstractPhoenixSession.sanitizeURL(uriString) + "): Received verification code.");
                }
            }
        } else {
            // Without a code, the provider's error text replaces rc.error only when non-blank;
            // pending is cleared so the waiting poller returns with an error.
            if (!errorDesc.toString().trim().isEmpty()) {
                rc.error = errorDesc.toString();
            }
            rc.pending = false;
            if (this.traceName != null) {
                this.tracePrint("doOAuth2Token (" + AbstractPhoenixSession.sanitizeURL(uriString) + "): " + rc.error);
            }
            retVal = new FactoryContext().contentType(MIME.HTML).
                  body(this.getOAuthHTMLResponse("OAuth Failed", rc.error)).status(500);
        }
        return retVal;
    }

    /**
     * Builds the token request as a UTF-8 form; redirect_uri repeats the value sent in the
     * authorization URL.
     */
    private HttpPost createPost(AuthConfig ac) {
        HttpPost post = new HttpPost(ac.tokenUri);
        post.addHeader("Accept", "application/json");

        List<BasicNameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("code", ac.code));
        parameters.add(new BasicNameValuePair("grant_type", "authorization_code"));
        parameters.add(new BasicNameValuePair("redirect_uri", ac.redirectUri));
        parameters.add(new BasicNameValuePair("scope", ac.scope));

        // With tokenAuthMethod Basic the client credentials go in an Authorization header; any
        // other value, including null, sends them as form fields.
        if ("Basic".equalsIgnoreCase(ac.tokenAuthMethod)) {
            post.setHeader("Authorization", "Basic " + StringUtils.base64Encode(ac.clientId + ':' + ac.clientSecret));
        } else {
            parameters.add(new BasicNameValuePair("client_id", ac.clientId));
            parameters.add(new BasicNameValuePair("client_secret", ac.clientSecret));
        }

        // The verifier is sent only in the PKCE case, pairing with the challenge sent during
        // authorization.
        if ((ac.codeChallenge != null) && (ac.codeVerifier != null)) {
            parameters.add(new BasicNameValuePair("code_verifier", ac.codeVerifier));
        }

        try {
            // UTF-8 is a charset every Java runtime must support, so the catch below is not
            // reached in practice.
            post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            // do nothing
        }

        return post;
    }

    private int parseResponse(AuthConfig ac, CloseableHttpResponse response) throws UnsupportedOperationException, IOException {
        // On HTTP 200 the JSON body is read, tokens present in it are copied, and pending is
        // cleared even if no access_token came back. Other statuses keep pending true and store
        // the body as the error text, with a second read attempt if the first throws.
        int statusCode = response.getStatusLine().getStatusCode();
        if (200 == statusCode) {
            JSONObject jsonResponse = new JSONObject(EntityUtils.toString(response.getEntity()));
            if (jsonResponse.has("access_token")) {
                ac.accessToken = (String) jsonResponse.get("access_token");
            }
            if (jsonResponse.has("refresh_token")) {
                ac.refreshToken = (String) jsonResponse.get("refresh_token");
            }
            ac.pending = false;
        } else {
            try {
                ac.error = new String(StringUtils.readFully(response.getEntity().getContent(), null), StandardCharsets.UTF_8);
            } catch (Exception ex) {
                try {
                    ac.error = EntityUtils.toString(response.getEntity());
                } catch (Exception ex1) {
                    // do nothing
                }
            }
        }
        return statusCode;
    }

    /**
     * The page closes its own window after 1000 ms and calls the opener's checkToken when it was
     * opened from another window; title and description are HTML-escaped because they can come
     * from request parameters.
     */
    private String getOAuthHTMLResponse(String title, String description) {
        StringBuilder output = new StringBuilder();
        output.append("<html>").
              append("\r\n").
              append("	<head>").
              append("\r\n").
              append("		<title>").append(escapeHtml(title)).append("</title>").
              append("\r\n").
              append("	</head>").
              append("\r\n").
              append("	<script>").
              append("\r\n").
              append("		window.setTimeout(function() { window.open(\"\", \"_self\", \"\"); window.close(); }, 1000);").
              append("\r\n").
              append("		if (window.opener) { window.opener.checkToken(); }").
              append("\r\n").
              append("	</script>").
              append("\r\n").
              append("	<body>").
              append("\r\n").
              append("		<p>").append(escapeHtml(description)).append(" Closing...</p>").
              append("\r\n").
              append("	</body>").
              append("\r\n").
              append("</html>");
        return output.toString();
    }

    /**
     * Escape text for inclusion in an HTML page; the text may come from request parameters.
     */
    private static String escapeHtml(String text) {
        // Null passes through unchanged; otherwise five characters are replaced, e.g. <a&b>
        // becomes &lt;a&amp;b&gt;.
        if (text == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '&':
                    escaped.append("&amp;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    /**
     * Serialize API response in byte array to be sent through JNI
     */
    public byte[] serializeResponse(ResponseAPI resp) {
        // The size covers one marker byte, a four-byte status and the raw MIME and entity lengths;
        // the returned array comes from getBuffer, so whatever RowWriter adds for string encoding
        // is reflected in it. If writing throws, the preallocated array is returned instead.
        byte[] ba = new byte[5 + resp.getMIME().length() + resp.getEntity().length];
        try (RowWriter aw = new RowWriter(ba)) {
            aw.writeByte((byte) 1);
            aw.writeInt(resp.getStatus());
            aw.writeString(resp.getMIME());
            aw.writeBytes(resp.getEntity());
            ba = aw.getBuffer();
        } catch (IOException ex) {
        }
        return ba;
    }

    /**
     * Load the driver class. Invoked on startup.
     *
     * @return a FactoryResponse with status-code OAR_RC_SUCCESS for success, OAR_RC_ERROR for failure
     */
    protected FactoryContext odbcLoadDriver(LoggerAPI composed, String packagedName) {
        // The body is a text report such as "loadDriver", "packaged name: X", "status: success" on
        // separate lines. LinkageError is caught too because Class.forName can fail with errors
        // like NoClassDefFoundError or ExceptionInInitializerError.
        int status = OAR_RC_SUCCESS;
        StringBuilder err = new StringBuilder("loadDriver");
        err.append("\r\n");
        err.append("packaged name: ");
        err.append(packagedName);
        err.append("\r\n");
        err.append("status: ");
        try {
            Class.forName(packagedName);
            err.append("success");
            composed.startLogMessage().
                  addLogPair("class", packagedName).
                  addLogPair("status", "success").
                  log(Level.CONFIG, "JniOAuthHandler.loadDriver");
        } catch (Exception | LinkageError e) {
            status = OAR_RC_ERROR;
            err.append(e.getMessage());
            composed.startLogMessage().
                  addLogPair("class", packagedName).
                  addLogPair("status", "fail").
                  addException(e, true).
                  log(Level.SEVERE, "JniOAuthHandler.loadDriver");
        }
        return new FactoryContext().contentType(MIME.TEXT).status(status).body(err);
    }

    /**
     * Evaluate OAuth Request from serialized key-value settings.
     *
     * @param payload - given in format: int (kv-count), entry upto n key-values
     * @return the response of doOAuth2Authorize, or status-code OAR_RC_ERROR with the error message on failure
     */
    public FactoryContext odbcDoOAuth2Authorize(byte[] payload) {
        FactoryContext retVal;
        try {
            // The payload must hold at least the four-byte entry count; each entry is read as a
            // key string then a value string, and a repeated key keeps its last value.
            if (payload == null || payload.length < 4) {
                throw new IllegalArgumentException("jniDoOAuth2Authorize: invalid data provided via JNI");
            }
            Map<String, String> params = new HashMap<>();
            try (RowReader br = new RowReader(payload, 0, payload.length)) {
                int entries = br.readInt();
                for (int i = 0; i < entries; i++) {
                    params.put(br.readString(), br.readString());
                }
            }
            retVal = this.doOAuth2Authorize(params);
        } catch (Exception ex) {
            String respBody = ex.getMessage();
            retVal = new FactoryContext().contentType(MIME.TEXT).body(respBody).status(OAR_RC_ERROR);
        }
        return retVal;
    }

    /**
     * Exchange the authorization code of the redirect URI for OAuth tokens.
     *
     * @param uriString Authorization Code | Error String
     * @return the response of doOAuth2Token, or status-code OAR_RC_ERROR with the error message on failure
     */
    public FactoryContext odbcDoOAuth2Token(String uriString) {
        FactoryContext retVal;
        try {
            // A null result for an unmatched callback is returned as is; only exceptions become
            // OAR_RC_ERROR responses.
            retVal = this.doOAuth2Token(uriString);
        } catch (Exception ex) {
            String respBody = ex.getMessage();
            retVal = new FactoryContext().contentType(MIME.TEXT).status(OAR_RC_ERROR).body(respBody);
        }
        return retVal;
    }

    /**
     * Manage a redirect URI. Response sent back according to the status-code as below
     *
     * @param fullURI URI
     * @return HTTP-404 if the request is unknown, OAR_RC_ERROR in case of error,
     * and HTTP-200 carrying the redirect response if a redirect is required
     */
    public FactoryContext odbcDoOAuthRedirect(String fullURI) {
        FactoryContext retVal;
        try {
            retVal = this.doOAuthRedirect(fullURI);
            // A 302 is turned into a 200 whose body is the string form of the redirect response,
            // so the native caller receives the redirect details in the body instead of an HTTP
            // redirect.
            if (retVal.getStatus() == 302) {
                retVal.rawBody(retVal.toString().getBytes(StandardCharsets.UTF_8));
                retVal.status(200);
            }
        } catch (Exception ex) {
            retVal = new FactoryContext().status(OAR_RC_ERROR).contentType(MIME.TEXT).body(ex.getMessage());
        }
        return retVal;
    }
}
