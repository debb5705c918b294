/*
 * Obtains, renews and attaches OAuth 2.0 access tokens for a session. It tries, in turn, an
 * explicit token, a one-time authorization code, a password grant, a saved refresh token, a signed
 * JWT assertion, client credentials and finally an interactive browser login. Request builders
 * read settings through readOption and resolveEndpoint and post form bodies via the session's
 * doREST. applyTokenResponse then copies the token fields from each JSON reply into an AuthResult.
 * The instance keeps state across calls: the current tokens and scope, a cached state value and
 * device id, and the connected flag that setHttpHeaders checks before each non-login request and
 * that close resets.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.message.BasicNameValuePair;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.NativeMetadataAdapter;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.Command;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.mongodb.phoenix.api.core.SeedSource;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Base64Codec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.UuidCodec;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyType;
import com.welrovo.jdbc.mongodb.portal.impl.util.Hasher;
import com.welrovo.jdbc.mongodb.util.FileLocator;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

/**
 * Fixed endpoint and naming settings come from the constructor. Any that are null fall back to
 * connection options or built-in defaults in the resolve and get methods below.
 */
public class OAuth2Authenticator implements OAuthService
{
  private final String name;
  /**
   * When null, getPrefix puts "Bearer " before the token in the auth header.
   */
  private final String tokenPrefix;
  /**
   * When null, getAuthHeaderName uses "Authorization".
   */
  private final String authHeaderName;
  /**
   * A non-null static endpoint wins over its option and over the connection property in
   * resolveEndpoint. The same holds for tokenUri, redirectUri and logoffUri.
   */
  private final String authUri;
  private final String tokenUri;
  private final String redirectUri;
  private final String logoffUri;
  /**
   * Scopes from the constructor joined with single spaces, so {"read","write"} becomes "read
   * write". resolveScope prefers this over every other scope source.
   */
  private final String scopeList;
  /**
   * Extra request parameters. Each one's getQuoted value decides whether it goes into query
   * strings, form bodies or both; see addExtraParams.
   */
  private final AuthParameter[] extraParams;
  /**
   * Enables attempt 2 in authenticate, and makes the generated state value include the user and
   * password.
   */
  private final boolean usesPasswordGrant;
  private final boolean requiresPassword;
  /**
   * JSON field names for the tokens in replies and in the refresh request. Null means the names
   * access_token and refresh_token.
   */
  private final String accessTokenParam;
  private final String refreshTokenParam;
  private final String[] optionNames;
  /**
   * JSON of the most recent token reply. Every applyTokenResponse call replaces it, whether or not
   * the reply held a token.
   */
  private JsonNode tokenResponse;

  /**
   * Lets ClientCredentialsMode place client credentials on a request without knowing its type.
   * Each request builder supplies an anonymous implementation.
   */
  private interface CredentialsWriter
  {
    void setHeader(String name, String value);
    void addFormParam(String name, String value);
    void addQueryParam(String name, String value);
  }

  /**
   * Chooses where the client id and secret go: an Authorization header, the query string or the
   * form body. DEFAULT carries the same flags as BASIC.
   */
  private enum ClientCredentialsMode
  {
    BASIC(true, false, false),
    URL(false, true, false),
    DEFAULT(true, false, false),
    POST(false, false, true); 

    private boolean sendsAuthHeader;
    private boolean sendsQueryParams;
    private boolean sendsFormParams;

    ClientCredentialsMode(boolean sendsAuthHeader, boolean sendsQueryParams, boolean sendsFormParams)
    {
      this.sendsAuthHeader = sendsAuthHeader;
      this.sendsQueryParams = sendsQueryParams;
      this.sendsFormParams = sendsFormParams;
    }

    /**
     * Header modes build the value from "clientId:clientSecret", so id "app" and secret "s" give
     * the basic header for "app:s". URL mode omits an empty secret, while POST mode always sends
     * both fields, even an empty secret.
     */
    public void applyCredentials(CredentialsWriter writer, String clientId, String clientSecret,
                                 List<NameValuePair> formParams)
    {
      if (sendsAuthHeader)
        writer.setHeader("Authorization", StringUtils.basicAuthHeader(clientId + ':' + clientSecret));
      if (sendsQueryParams)
      {
        writer.addQueryParam("client_id", clientId);
        if (!StringUtils.isEmpty(clientSecret))
          writer.addQueryParam("client_secret", clientSecret);
      }
      if (sendsFormParams)
      {
        writer.addFormParam("client_id", clientId);
        writer.addFormParam("client_secret", clientSecret);
      }
    }

    /**
     * Matches the constant name case-insensitively, so "post" gives POST. Null or any unknown text
     * falls back to BASIC.
     */
    public static ClientCredentialsMode parse(String value)
    {
      for (ClientCredentialsMode mode : values())
      {
        if (mode.toString().equalsIgnoreCase(value))
          return mode;
      }
      return BASIC;
    }
  };

  /**
   * Cached result of the "*ip" expansion, computed once per instance.
   */
  private String deviceId = null;

  /**
   * Cached state value. Once expandOptionValue sets it, buildAuthorizationUri reuses it, so both
   * places send the same state.
   */
  private String oauthState = null;

  /**
   * Set after a successful authenticate or jwtBearerFlow. While false, setHttpHeaders and
   * reauthenticate run a full authenticate.
   */
  private boolean connected = false;

  public OAuth2Authenticator(String name, String tokenPrefix, String authHeaderName,
      boolean usesPasswordGrant, boolean requiresPassword,
      String authUri, String tokenUri, String redirectUri, String logoffUri,
      String accessTokenParam, String refreshTokenParam,
      String[] scopes, AuthParameter[] extraParams, String[] optionNames)
  {
    this.name = name;
    this.tokenPrefix = tokenPrefix;
    this.authHeaderName = authHeaderName;
    this.authUri = authUri;
    this.tokenUri = tokenUri;
    this.redirectUri = redirectUri;
    this.logoffUri = logoffUri;
    this.extraParams = extraParams;
    this.scopeList = (scopes == null) ? null : StringUtils.join(scopes, ' ');
    this.usesPasswordGrant = usesPasswordGrant;
    this.requiresPassword = requiresPassword;
    this.accessTokenParam = accessTokenParam;
    this.refreshTokenParam = refreshTokenParam;
    this.optionNames = optionNames;
  }

  /**
   * Optional trace writer, opened and closed by runBrowserFlow. tracePrint does nothing while it
   * is null.
   */
  PrintWriter tracer;
  String traceName;
  void tracePrint(String message)
  {
    if(tracer!=null) {
      // Each trace line is the thread id, the epoch milliseconds and the message, separated by
      // spaces.
      tracer.println(Thread.currentThread().getId()+" "+ System.currentTimeMillis()+" "+message);
    }
  }

  @Override
  public String transformParam(String name)
  {
    switch (name)
    {
      case "AccessToken":
        return accessToken == null ? null : new String(accessToken);
      case "RefreshToken":
        return refreshToken == null ? null : new String(refreshToken);
      case "Scope":
        return scope;
      default:
        return null;
    }
  }

  @Override
  public String getName()
  {
    return name;
  }

  /**
   * JSON of the last token reply, or null before any reply has been processed.
   */
  public JsonNode getTokenResponse() {
    return tokenResponse;
  }

  /**
   * Tokens are kept as char arrays; null means none is known yet.
   */
  protected char[] accessToken;
  protected char[] refreshToken;
  protected String scope;


  @Override
  public AuthType getType()
  {
    return AuthType.OAuth2;
  }

  @Override
  public String[] getOptionNames()
  {
    return optionNames;
  }

  @Override
  public boolean requiresUsername()
  {
    return false;
  }

  @Override
  public boolean requiresPassword()
  {
    return requiresPassword;
  }
  
  @Override
  public void authenticate(AuthContext context)
  {
    // Stops at the first source that yields an access token. An AccessToken option ends the call
    // at once and marks the session connected. Otherwise options may seed the refresh token and
    // scope, and each attempt below runs only while accessToken is still null. A failed attempt
    // stores its error in savedEx, so when several fail, the last one's error is thrown.
    ConfigOptions options = context.getOptions();
    char[] explicitAccessToken = options.getSecret("AccessToken");
    if (!StringUtils.isEmptyChars(explicitAccessToken))
    {
      accessToken = explicitAccessToken;
      connected = true;
      return;
    }

    char[] explicitRefresh = options.getSecret("RefreshToken");
    if (!StringUtils.isEmptyChars(explicitRefresh))
      refreshToken = explicitRefresh;
    String explicitScope = options.getString("Scope");
    if (!StringUtils.isEmpty(explicitScope))
      scope = explicitScope;

    char[] code = options.getSecret("OAuthCode");
    // An empty or missing OAuthCode counts as no code, so attempt 1 is skipped.
    String oauthCode = StringUtils.isEmptyChars(code) ? null : new String(code);
    ConversionException savedEx = null;
    AuthResult result;
    String user = options.getString("User");
    // Attempt 1: one time exchange of code
    if (accessToken == null && oauthCode != null)
    {
      result = exchangeCode(context, oauthCode, options.getString("RedirectURI"), null);
      if (result.accessToken == null)
      {
        savedEx = ErrorFactory2.newException(9971, formatError(result.response));
      }
      else
      {
        accessToken = result.accessToken;
        if (result.refreshToken != null)
          refreshToken = result.refreshToken;
        if (result.scope != null)
          scope = result.scope;
      }
    }
    // Attempt 2: password grant
    if (accessToken == null && usesPasswordGrant && !StringUtils.isEmpty(user))
    {
      // Runs only when the password grant is enabled and a User option is set. An empty user skips
      // this attempt without an error.
      result = authenticateWithPassword(context);
      if (result.accessToken == null)
      {
        savedEx = ErrorFactory2.newException(9971, formatError(result.response));
      }
      else
      {
        accessToken = result.accessToken;
        if (result.refreshToken != null)
          refreshToken = result.refreshToken;
        if (result.scope != null)
          scope = result.scope;
      }
    }
    // Attempt 3: saved refresh token
    if (accessToken == null && refreshToken != null)
    {
      // The refresh token may come from the RefreshToken option, an earlier attempt in this call,
      // or an earlier call.
      result = refreshToken(context, refreshToken);
      if (result.accessToken == null)
      {
        savedEx = ErrorFactory2.newException(9971, formatError(result.response));
      }
      else
      {
        accessToken = result.accessToken;
        if (result.refreshToken != null)
          refreshToken = result.refreshToken;
        if (result.scope != null)
          scope = result.scope;
      }
    }

    // Attempt 4: JWT bearer flow
    if (accessToken == null)
    {
      // Needs JWTCertStore, ClaimsIssuer and ClaimsSubject all set. jwtBearerFlow throws on any
      // failure instead of recording savedEx, and it sets connected itself.
      if (hasJwtOptions(options))
      {
        jwtBearerFlow(context);
      }
    }

    // Attempt 5: Oauth Client Cred Flow
    if (accessToken == null 
        && resolveTokenEndpoint(context) != null
        && resolveAuthEndpoint(context) == null)
    {
      try
      {
        // Tried only when a token endpoint resolves and no authorization endpoint does. A reply
        // without a token records no savedEx, so a final failure reports the missing AccessToken
        // option.
        result = clientCredentialsFlow(context);
        if (result != null)
        {
          if (result.accessToken != null)
            accessToken = result.accessToken;
          if (result.scope != null)
            scope = result.scope;
        }
      }
      catch (URISyntaxException ex)
      {
        throw ErrorFactory2.uriSyntaxException(ex);
      }
    }

    // Attempt 6: Oauth Browser Flow 
    boolean pendingBrowserLogin = options.getBoolean("EnableLoginPrompt");
    // An authenticationMethod of 56 enables the browser flow just as EnableLoginPrompt does. It
    // also turns on the PKCE code challenge in runBrowserFlow.
    int authenticationMethod = options.getInteger("authenticationMethod");
    boolean batteryChargeAuth = (authenticationMethod == 56) ? true : false;
    if (accessToken == null && (pendingBrowserLogin || batteryChargeAuth))
    {
      // do the first phase of authentication: get the authorization code
      // Perform browser auth only if a GUI is visible
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      // A headless environment cannot open a browser, so the call fails with an error instead of
      // waiting.
      boolean isHeadless = ge.isHeadless();
      if (!isHeadless)
      {
        int engineMode = options.getInteger("SQLEngineMode");
        // Only engine modes 0 and 2 allow the browser flow; any other mode throws.
        if (engineMode == 0
            || engineMode == 2)
        {
          this.runBrowserFlow(context, options);
        }
        else
        {
          throw ErrorFactory2.newException(9614);
        }
      }
      else
      {
        throw ErrorFactory2.newException(9613);
      }
    }

    // End Checks and fail 

    if (accessToken == null)
    {
      // Prefers the error of the last failed attempt over the generic missing-option error.
      if (savedEx != null)
        throw savedEx;
      throw ErrorFactory2.missingRequiredOption("AccessToken");
    }

    // Reached only once some attempt has produced an access token.
    connected = true;

  }

  /**
   * Opens a local redirect listener, launches the system browser on the authorization URI, then
   * waits for the listener task. The listener gets this instance, the context, the redirect URI
   * and the code verifier. Failures and timeouts are only printed, and authenticate afterwards
   * checks whether accessToken was set.
   */
  private void runBrowserFlow(AuthContext context, ConfigOptions options) {

    ExecutorService threadpool = null;
    RedirectListener callable = null;
    try
    {
      // When the trace environment variable names a file, 'J' is appended to that name, and trace
      // lines are appended to the resolved file.
      traceName = System.getenv("ELLEFEN.portalTraceFile");
      if (traceName != null)
      {
        traceName+='J';
        File f = FileLocator.resolveFile(traceName, null);
        tracer = new PrintWriter(new FileOutputStream(f, true));
      }
      String codeVerifier = null;
      String codeChallenge = null;

      boolean batteryChargeAuth = (options.getInteger("authenticationMethod") == 56)? true:false;
      if (batteryChargeAuth) {
        // The verifier is kept for the listener; only its hash, the challenge, goes into the
        // authorization URI.
        codeVerifier = generateCodeVerifier();
        codeChallenge = computeCodeChallenge(codeVerifier);
      }

      tracePrint(" ------------ Dynamic OAuth Flow Handling ------------------");

      // These options are read with no default, so a missing RedirectURI, ClientID, ClientSecret,
      // AuthURI or TokenURI throws before any socket or browser is opened.
      String targetRedirectURI = readOption(context, "RedirectURI", null);
      readOption(context, "ClientID", null);
      readOption(context, "ClientSecret", null);
      readOption(context, "AuthURI", null);
      readOption(context, "TokenURI", null);
      //open auth page on the browser
      URI path = buildAuthorizationUri(context, targetRedirectURI, codeChallenge);
      tracePrint("Initiating OAuth Flow with auth URI "+path);

      threadpool = Executors.newSingleThreadExecutor();
      callable = new RedirectListener(this, context, targetRedirectURI, codeVerifier);
      // The socket is opened before the task is submitted and before the browser starts, so a
      // redirect cannot arrive before something is listening.
      callable.openServerSocket();

      Future<?> result = threadpool.submit(callable);
      tracePrint("Redirect URI Listener Started. Launching system browser...");
      Desktop.getDesktop().browse(path);

      String listenerTimeOut = System.getenv("ELLEFEN.OAuthListenerTimeout");
      if (listenerTimeOut == null)
      {
        listenerTimeOut = "120";
        tracePrint("OAuth Listener Timeout, using default 2mins");
      }
      else
        tracePrint("OAuth Listener Timeout Configured: "+listenerTimeOut);
      // The wait is in seconds. Without ELLEFEN.OAuthListenerTimeout it is 120 seconds. A timeout or
      // failure is only printed, and authenticate then reports the missing token.
      result.get(Integer.parseInt(listenerTimeOut), TimeUnit.SECONDS);
    }
    catch (IOException | URISyntaxException | InterruptedException | ExecutionException | TimeoutException e)
    {
      // Prints to the trace file when one is open, otherwise to standard output.
      e.printStackTrace(tracer!=null? tracer : new PrintWriter(System.out));
    }
    finally
    {
      try
      {
        tracePrint("Executing all clean up tasks...");
        // shutdownNow interrupts the listener task if it is still running, and stopListening
        // releases the socket. Both run after success, failure and timeout alike.
        if(threadpool != null)
          threadpool.shutdownNow();
        if(callable != null)
          callable.stopListening();
        tracePrint(" ------------ Dynamic OAuth Flow End ------------------");
        if(tracer!=null) tracer.close();
      } catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }


  /**
   * Combines the error detail's text and its JSON body into the message argument used for the
   * errors above.
   */
  Object formatError(ErrorDetail errorResponse)
  {
    return errorResponse.toString() + ": " + errorResponse.getJson().toString();
  }

  /**
   * Should always be called on a failing connection. Try to refresh token first
   * or run the client credentials flow.
   */
  @Override
  public void reauthenticate(AuthContext context)
  {
    // If the first authenticate never completed, it runs in full instead. Otherwise the refresh
    // token is used when known, else client credentials when a token endpoint resolves without an
    // authorization endpoint. With neither a refresh token nor a token endpoint, an existing token
    // is kept, since nothing can renew it.
    if (!connected)
    {
      authenticate(context);
      return;
    }

    AuthResult result = null;
    if (refreshToken != null)
    {
      result = refreshToken(context, refreshToken);
    }
    else if (resolveTokenEndpoint(context) != null)
    {
      if (resolveAuthEndpoint(context) == null)
      {
        try
        {
          result = clientCredentialsFlow(context);
        }
        catch (URISyntaxException ex)
        {
          // Rethrow as an unchecked exception.
          throw ErrorFactory2.uriSyntaxException(ex);
        }
      }
    }
    else if (accessToken != null)
      return; // manual, can't reconnect.

    accessToken = null; // stays cleared unless a new token was obtained

    // Result is still null when a token endpoint and an authorization endpoint both resolve. It is
    // also null when no refresh token, token endpoint or access token exists. Both cases end here
    // with an error, with the old token already cleared.
    if (result == null || result.accessToken == null)
      throw ErrorFactory2.newException(9933, new Object[] { (result == null || result.response == null) ? null : formatError(result.response) });

    accessToken = result.accessToken;
    // The scope from the reply is not stored here, unlike in authenticate.
    if (result.refreshToken != null)
      refreshToken = result.refreshToken;
  }

  /**
   * Indicates whether authentication has not yet completed.
   */
  @Override
  public boolean authenticationPending()
  {
    return !connected;
  }

  @Override
  public URI buildAuthorizationUri(AuthContext context, String redirectUri, String codeChallenge)
  {
    // ClientID is required; a missing value throws before the URI is built.
    String clientId = readOption(context, "ClientID", null);
    String state = oauthState;
    if (StringUtils.isEmpty(state))
      state = readOption(context, "OAuthState", "*");
    // The "*" value, explicit or the default for a missing OAuthState, asks for a fresh random
    // state. That is the 16 bytes of a UUID in Base64 without padding, 22 characters. It has no
    // line break, because the MIME encoder breaks lines only after 76 characters.
    if ("*".equals(state))
    {
      UUID newState = UUID.randomUUID();
      state = Base64.getMimeEncoder().withoutPadding().encodeToString(UuidCodec.toBytes(newState));
    }
    String rUri = redirectUri;
    
    // A null argument falls back to the static, option or connection-property redirect URI, which
    // may itself be null.
    if (rUri == null)
      rUri = resolveRedirectUri(context);
   
    try
    {
      URIBuilder ub = new URIBuilder(resolveAuthEndpoint(context).value);
      ub.setParameter("client_id", clientId);
      ub.setParameter("redirect_uri", rUri);
      ub.setParameter("response_type", "code");
      ub.setParameter("access_type", "offline");
      ub.setParameter("approval_prompt", "force");
      ub.setParameter("state", state);
      // The true flag picks the extra parameters meant for query strings plus those with no
      // preference. Scope is set after them and so replaces any extra named scope.
      addExtraParams(ub, context, true);
      String sc = resolveScope(context);
      if (sc != null)
        ub.setParameter("scope", sc);
      // PKCE parameters are added only when the caller computed a challenge. The method is S256,
      // matching computeCodeChallenge.
      if (codeChallenge != null)
      {
        ub.setParameter("code_challenge_method", "S256");
        ub.setParameter("code_challenge", codeChallenge);
      }
      return ub.build();
    }
    catch (URISyntaxException ex)
    {
      // Rethrow as an unchecked exception.
      throw ErrorFactory2.uriSyntaxException(ex);
    }
  }

  /**
   * Reads a property of the connection reached through the context's metadata map. Returns null
   * when there is no map or no connection.
   */
  private static Object lookupConnectionProperty(AuthContext context, String key)
  {
    // look up the connection object, perhaps the config options give more
    MetaMap connMetaMap = context.getMetaMap();
    NativeMetadataAdapter conn = connMetaMap == null ? null :
      (NativeMetadataAdapter)connMetaMap.getConnection();
    return conn == null ? null : conn.getConnectionProperty(key);
  }



  public HttpPost buildCodeTokenRequest(AuthContext context, String code, String redirectUri, String codeVerifier)
  {
    String clientId = readOption(context, "ClientID", null);
    String clientSecret = readOption(context, "ClientSecret", null);
    // Without a redirect URI, the out-of-band URN is sent.
    if (redirectUri == null)
      redirectUri = "urn:ietf:wg:oauth:2.0:oob";

    HttpPost tokenRequest = new HttpPost(resolveTokenEndpoint(context).value);
    final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    String clientCredOption = context.getOptions().getString("ClientCredentialsMode");

    // Any mode other than Basic is treated as Post here, so a URL setting still sends the
    // credentials as form fields. parse therefore only ever sees Basic or Post.
    if (!(clientCredOption.equalsIgnoreCase("Basic"))) {
      clientCredOption = "Post";
    }

    ClientCredentialsMode credsMode = ClientCredentialsMode.parse(clientCredOption);
    credsMode.applyCredentials(
          new CredentialsWriter()
          {
            @Override
            public void setHeader(String name, String value)
            {
              tokenRequest.setHeader(name, value);
            }

            @Override
            public void addFormParam(String name, String value)
            {
              pairs.add(new BasicNameValuePair(name, value));
            }

            @Override
            public void addQueryParam(String name, String value)
            {
              //ignore -- only used in client credentials flow
            }
          }, clientId, clientSecret, pairs);
    pairs.add(new BasicNameValuePair("code", code));
    pairs.add(new BasicNameValuePair("redirect_uri", redirectUri));
    pairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
    // The verifier is sent only when the caller has one, matching the challenge sent in the
    // authorization request.
    if (codeVerifier != null)
      pairs.add(new BasicNameValuePair("code_verifier", codeVerifier));
    // The false flag adds the extras meant for form bodies plus those with no preference.
    addExtraParams(pairs, context, false);
    tokenRequest.setEntity(new UrlEncodedFormEntity(pairs, StringUtils.DEFAULT_CHARSET));

    return tokenRequest;
  }

  public AuthResult exchangeCode(AuthContext context, String code, String redirectUri, String codeVerifier)
  {
    // Sends the exchange and copies any tokens and scope from the JSON reply. A missing access
    // token is left for the caller to report.
    HttpPost eReq = buildCodeTokenRequest(context, code, redirectUri, codeVerifier);
    AuthResult result = new AuthResult();
    // The context must be an AbstractPhoenixSession, or this cast throws.
    result.response = ((AbstractPhoenixSession)context).doREST(eReq, MessageType.LOGIN, null,
        ResponseFormat.JSON, "OAuth2:login:code");
    applyTokenResponse(result);

    return result;
  }

  public HttpPost buildRefreshRequest(AuthContext context, char[] refreshToken)
  {
    String clientId = readOption(context, "ClientID", null);
    // ClientID is required, but the secret defaults to an empty string, so the request can go out
    // without one.
    String clientSecret = readOption(context, "ClientSecret", "");
    
    AuthChallenge tokenUri = resolveTokenEndpoint(context);
    // Unlike the other builders, a missing token endpoint gives a missing-option error here.
    if (tokenUri == null)
      throw ErrorFactory2.missingRequiredOption("TokenURI");

    HttpPost refreshRequest = new HttpPost(tokenUri.value);
    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    pairs.add(new BasicNameValuePair("grant_type", "refresh_token"));
    pairs.add(new BasicNameValuePair(getRefreshTokenParam(), new String(refreshToken)));
    String ruri = resolveRedirectUri(context);
    if (ruri != null)
      pairs.add(new BasicNameValuePair("redirect_uri", ruri));
    addExtraParams(pairs, context, false);
    // Same Basic-or-Post rule as in buildCodeTokenRequest, applied after the other pairs, so the
    // credentials come last in the body.
    String clientCredOption = context.getOptions().getString("ClientCredentialsMode");
    if (!(clientCredOption.equalsIgnoreCase("Basic"))) {
      clientCredOption = "Post";
    }
    ClientCredentialsMode credsMode = ClientCredentialsMode.parse(clientCredOption);
    credsMode.applyCredentials(
        new CredentialsWriter()
        {
          @Override
          public void setHeader(String name, String value)
          {
            refreshRequest.setHeader(name, value);
          }

          @Override
          public void addFormParam(String name, String value)
          {
            pairs.add(new BasicNameValuePair(name, value));
          }

          @Override
          public void addQueryParam(String name, String value)
          {
            //ignore -- only used in client credentials flow
          }
        }, clientId, clientSecret, pairs);
    refreshRequest.setEntity(new UrlEncodedFormEntity(pairs, StringUtils.DEFAULT_CHARSET));
    return refreshRequest;
  }

  protected AuthResult refreshToken(AuthContext context, char[] refreshToken)
  {
    // A reply without a refresh token leaves result.refreshToken null, and callers then keep the
    // old one.
    AuthResult result = new AuthResult();
    HttpPost refreshRequest = buildRefreshRequest(context, refreshToken);
    result.response = ((AbstractPhoenixSession)context).doREST(refreshRequest, MessageType.LOGIN, null,
        ResponseFormat.JSON, "OAuth2:login:refreshtoken");

    applyTokenResponse(result);
    return result;
  }

  public HttpPost buildPasswordRequest(AuthContext context)
  {
    // User is required and throws when missing; the password defaults to empty.
    String user = readOption(context, "User", null);
    String password = readOption(context, "Password", "");

    // The client id and secret are read directly as secrets, so missing values do not throw here.
    char[] clientIdTemp = context.getOptions().getSecret("ClientID");
    char[] clientSecretTemp = context.getOptions().getSecret("ClientSecret");
    
    HttpPost passwordRequest = new HttpPost(resolveTokenEndpoint(context).value);
    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    pairs.add(new BasicNameValuePair("grant_type", "password"));
    pairs.add(new BasicNameValuePair("username", user));
    pairs.add(new BasicNameValuePair("password", password));
    // Client credentials are added only when a client ID is set. The secret is then sent as well,
    // as an empty value when it is not set.
    if(clientIdTemp!=null && clientIdTemp.length > 0) {
      pairs.add(new BasicNameValuePair("client_id", new String(clientIdTemp)));
      pairs.add(new BasicNameValuePair("client_secret", clientSecretTemp == null ? "" : new String(clientSecretTemp)));
    }
    String sc = resolveScope(context);
    if (sc != null)
      pairs.add(new BasicNameValuePair("scope", sc));
    addExtraParams(pairs, context, false);

    passwordRequest.setEntity(new UrlEncodedFormEntity(pairs, StringUtils.DEFAULT_CHARSET));
    return passwordRequest;
  }

  protected AuthResult authenticateWithPassword(AuthContext context)
  {
    AuthResult result = new AuthResult();
    HttpPost passwordRequest = buildPasswordRequest(context);
    result.response = ((AbstractPhoenixSession)context).doREST(passwordRequest, MessageType.LOGIN, null,
        ResponseFormat.JSON, "OAuth2:login:password");

    applyTokenResponse(result);
    return result;
  }

  /**
   * Puts the grant type and client credentials in the token endpoint's query string, for the URL
   * mode's GET attempt. Extras are set after the credentials and can replace them; scope and
   * redirect_uri are set last.
   */
  private URIBuilder buildClientCredentialsUri(AuthContext context, AuthChallenge challenge)
  {
    String clientId = readOption(context, "ClientID", null);
    String clientSecret = readOption(context, "ClientSecret", "");
    try
    {
      URIBuilder ub = new URIBuilder(challenge.value);
      ub.setParameter("grant_type", "client_credentials");
      ub.setParameter("client_id", clientId);
      ub.setParameter("client_secret", clientSecret);
      addExtraParams(ub, context, true);
      
      String sc = resolveScope(context);
      if (sc != null)
        ub.setParameter("scope", sc);
      String ruri = resolveRedirectUri(context);
      if (ruri != null)
        ub.setParameter("redirect_uri", ruri);

      return ub;
    }
    catch (URISyntaxException ex)
    {
      throw ErrorFactory2.uriSyntaxException(ex);
    }
  }

  /**
   * Form body for the client-credentials POST. The client id and secret go in the body only in
   * POST mode; the other modes rely on the Authorization header.
   */
  private List<NameValuePair> buildClientCredentialsBody(AuthContext context)
  {
    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    pairs.add(new BasicNameValuePair("grant_type", "client_credentials"));

    String sc = resolveScope(context);
    if (sc != null)
      pairs.add(new BasicNameValuePair("scope", sc));
    String ruri = resolveRedirectUri(context);
    if (ruri != null)
      pairs.add(new BasicNameValuePair("redirect_uri", ruri));

    String clientCreds = context.getOptions().getString("ClientCredentialsMode");
    if (clientCreds.equalsIgnoreCase("POST"))
    {
      pairs.add(new BasicNameValuePair("client_id", readOption(context, "ClientID", null)));
      pairs.add(new BasicNameValuePair("client_secret", readOption(context, "ClientSecret", "")));
    }

    addExtraParams(pairs, context, false);

    return pairs;
  }


  private AuthResult clientCredentialsFlow(AuthContext context) throws URISyntaxException
  {
    AuthResult result = new AuthResult();
    AuthChallenge challenge = resolveTokenEndpoint(context);
    boolean includeAuthHeader = false;

    String clientId = readOption(context, "ClientID", null);
    String clientSecret = readOption(context, "ClientSecret", "");
    String concat = clientId + ':' + clientSecret;
    String authHeader = StringUtils.basicAuthHeader(concat);
    String clientCreds = context.getOptions().getString("ClientCredentialsMode");
    URIBuilder ub;
    // URL mode carries the credentials in the query string and no header. BASIC and any other
    // non-POST value send the basic header instead.
    if (clientCreds.equalsIgnoreCase("URL"))
    {
      ub = buildClientCredentialsUri(context, challenge);
    }
    else
    {
      ub = new URIBuilder(challenge.value);
      includeAuthHeader = !clientCreds.equalsIgnoreCase("POST");
    }

    // The GET attempt runs unless the endpoint is marked POST or the mode is POST. Any exception
    // or empty token from it is swallowed, and the POST below is tried.
    if (challenge.type != Command.POST && !(clientCreds.equalsIgnoreCase("POST")))
    {
      HttpGet getReq = new HttpGet(ub.build());
      if (includeAuthHeader)
        getReq.setHeader("Authorization", authHeader);

      try
      {
        result.response = ((AbstractPhoenixSession)context).doREST(getReq, MessageType.LOGIN, null,
            ResponseFormat.JSON, "OAuth2:login:clientid");
        applyTokenResponse(result);
        if (!StringUtils.isEmptyChars(result.accessToken))
          return result;
      }
      catch (Exception ex)
      {
        // Ignore -- try the POST approach below
      }
    }

    if (clientCreds.equalsIgnoreCase("URL"))
    {
      /* regenerate the URI builder without the credentials
         placed in the query string for the GET attempt.
       */
      ub = new URIBuilder(challenge.value);
    }

    HttpPost postReq = new HttpPost(ub.build());
    // Every mode except POST sends the basic header, so in URL mode the credentials move from the
    // query string to the header for this request.
    if (!clientCreds.equalsIgnoreCase("POST"))
    {
      postReq.setHeader("Authorization", authHeader);
    }
    List<NameValuePair> postBody = buildClientCredentialsBody(context);
    postReq.setEntity(new UrlEncodedFormEntity(postBody, StringUtils.DEFAULT_CHARSET));
    result.response = ((AbstractPhoenixSession)context).doREST(postReq, MessageType.LOGIN, null,
        ResponseFormat.JSON, "OAuth2:login:clientid");
    applyTokenResponse(result);

    // Unlike the GET attempt, a failure in this POST reaches the caller.
    return result;
  }


  @Override
  public void close(AuthContext context)
  {
    // A logoff endpoint is optional. When one resolves, a POST is sent and any error is ignored.
    // Local state is then cleared, so the next non-login request authenticates again.
    AuthChallenge challenge = resolveLogoffEndpoint(context);
    if (challenge != null)
    {
      HttpPost logoffPost = new HttpPost(challenge.value);
      try
      {
        ((AbstractPhoenixSession)context).doREST(logoffPost, MessageType.GOODBYE, null,
            "OAuth2:logout");
      }
      catch (Exception ex)
      {
        // ignore the exceptions at this point
      }
    }
    accessToken = null;
    refreshToken = null;
    connected = false;
  }

  @Override
  public void setHttpHeaders(AuthContext context, HttpRequestBase request, MessageType type)
  {
    // Schemes that do not start with "http" get no headers; "https" passes this check.
    if (!request.getURI().getScheme().startsWith("http"))
      return;
    // A configured AuthHeader with a SecurityToken adds that header to every HTTP request, login
    // ones included.
    String hdrName = context.getOptions().getString("AuthHeader");
    if (!StringUtils.isEmpty(hdrName))
    {
      char[] sToken = context.getOptions().getSecret("SecurityToken");
      if (!StringUtils.isEmptyChars(sToken))
        request.setHeader(hdrName, new String(sToken));
    }

    // Do not do handshaking except on the requests which are non-login.
    if (type == MessageType.LOGIN)
      return;
    // The first non-login request triggers authentication lazily.
    if (!connected)
    {
      authenticate(context);
    }
    if (accessToken != null)
    {
      // With the default prefix and a token abc, the header value is "Bearer abc".
      if (getPrefix() == null)
        request.setHeader(getAuthHeaderName(), new String(accessToken));
      else
        request.setHeader(getAuthHeaderName(), getPrefix() + new String(accessToken));
    }
  }
  
  @Override
  public void examineHttpResponse(HttpResponse response, MessageType type)
  {
  }

  public String getAccessTokenParam()
  {
    return accessTokenParam == null ? "access_token" : accessTokenParam;
  }
  
  public String getRefreshTokenParam()
  {
    return refreshTokenParam == null ? "refresh_token" : refreshTokenParam;
  }

  public String resolveScope(AuthContext context)
  {
    // Sources in order: constructor scopes, the scope field (from options or replies), the Scope
    // option, then a string-array connection property joined with spaces. Returns null when all
    // are empty.
    if (!StringUtils.isEmpty(scopeList))
      return scopeList;
    if (!StringUtils.isEmpty(scope))
      return scope;
    String sc = context.getOptions().getString("Scope");
    if (!StringUtils.isEmpty(sc))
      return sc;
    String[] scopes = (String[])lookupConnectionProperty(context, "Scope");
    return StringUtils.isEmptyArray(scopes)
      ? null : StringUtils.join(scopes, ' ');
  }

  public String resolveRedirectUri(AuthContext context)
  {
    AuthChallenge challenge =
      resolveEndpoint(context, redirectUri, "RedirectURI");
    return challenge == null ? null : challenge.value;
  }

  public AuthChallenge resolveAuthEndpoint(AuthContext context)
  {
    return resolveEndpoint(context, authUri, "AuthURI");
  }

  public AuthChallenge resolveTokenEndpoint(AuthContext context)
  {
    return resolveEndpoint(context, tokenUri, "TokenURI");
  }
  
  public AuthChallenge resolveLogoffEndpoint(AuthContext context)
  {
    return resolveEndpoint(context, logoffUri, "LogoffURI");
  }

  static AuthChallenge resolveEndpoint(AuthContext context, String staticValue, String optionName)
  {
    ConfigOptions options = context.getOptions();
    // A non-null static value is used even when empty, and then yields null without consulting the
    // options. Otherwise the option wins over the connection property. The text is parsed into an
    // AuthChallenge carrying a value and a type.
    String uri = staticValue;
    if (uri == null)
    {
      uri = options.getString(optionName);
      if (StringUtils.isEmpty(uri))
        uri = (String)lookupConnectionProperty(context, optionName);
    }
    if (StringUtils.isEmpty(uri))
      return null;
    return AuthUtils.parseChallenge(options, uri);
  }

  public String getPrefix()
  {
    return tokenPrefix == null ? "Bearer " : tokenPrefix;
  }

  public String getAuthHeaderName()
  {
    return authHeaderName == null ? "Authorization" : authHeaderName;
  }

  protected static String readOption(AuthContext context, String optionName, String defaultValue)
  {
    String result;
    // Secret-typed options are read through getSecret, the others as strings. An empty or missing
    // value returns the default when that is not null, so a default of "" returns "". With a null
    // default it throws a missing-option error.
    if (context.getOptions().getTemplate().getDefinition(optionName).getType() == PropertyType.SECRET)
    {
      char[] charValue = context.getOptions().getSecret(optionName);
      result = charValue == null || charValue.length == 0 ? null : new String(charValue);
    }
    else
      result = context.getOptions().getString(optionName);
    if (result == null || result.isEmpty())
    {
      if (defaultValue != null)
        return defaultValue;
      throw ErrorFactory2.missingRequiredOption(optionName);
    }
    return result;
  }

  private void addExtraParams(URIBuilder ub, AuthContext context, boolean queryStringUrl)
  {
    if (extraParams == null)
      return;
    for (AuthParameter r : extraParams)
    {
      Boolean q = r.getQuoted();
      // Parameters whose getQuoted is null go everywhere. Those set to true go only into
      // query-string URIs, and those set to false only into form bodies.
      if (q != null && q != queryStringUrl)
        continue;
      // setParameter replaces a parameter of the same name set earlier, and is itself replaced by
      // one set later.
      ub.setParameter(r.name(), expandOptionValue(context, r.value()));
    }
  }

  protected void addExtraParams(List<NameValuePair> formParams, AuthContext context, boolean queryStringUrl)
  {
    if (extraParams == null)
      return;
    for (AuthParameter r : extraParams)
    {
      Boolean q = r.getQuoted();
      if (q != null && q != queryStringUrl)
        continue;
      // Form pairs are appended, so a name already present is sent twice rather than replaced.
      formParams.add(new BasicNameValuePair(r.name(), expandOptionValue(context, r.value())));
    }
  }

  private String expandOptionValue(AuthContext context, String s)
  {
    // A null value gives "". A value wrapped in single quotes gives its inner text, so 'offline'
    // becomes offline. "*ip" and "*state" give cached generated values, and anything else is
    // looked up as a connection property, which may be null.
    if (s == null)
      return "";
    int l = s.length();
    if (l >= 2 && s.charAt(0) == '\'' && s.charAt(l - 1) == '\'')
      return s.substring(1, l - 1);
    if ("*ip".equals(s))
    {
      if (deviceId == null)
      {
        // Falls back to a dashless random UUID of 32 hex characters when no local address is
        // found; either way it gets the prefix "d2c-".
        deviceId = StringUtils.getLocalAddress(false);
        if (deviceId == null)
          deviceId = UUID.randomUUID().toString().replace("-", "");
        deviceId = "d2c-" + deviceId;
      }
      return deviceId;
    }
    Properties properties = context.getOptions().getProperties();
    if ("*state".equals(s))
    {
      if (oauthState == null)
      {
        // Create an encoded, salted value for this credential set
        StringBuilder sb = new StringBuilder();
        // User and password are included only for the password grant. The random UUID makes each
        // instance's state differ, and the hashed result is cached.
        if (usesPasswordGrant)
          sb.append(properties.getProperty("User", "")).append(properties.getProperty("Password", ""));
        sb.append(properties.getProperty("ClientID", "")).append(properties.getProperty("ClientSecret", ""));
        sb.append(UUID.randomUUID().toString());
        oauthState = Hasher.INSTANCE.hash(sb.toString(), true);
      }
      return oauthState;
    }
    return properties.getProperty(s);
  }

  protected void applyTokenResponse(AuthResult handler)
  {
    // Each field is set only when the reply contains it, so a reply with only an access token
    // leaves the refresh token and scope null in the result.
    String accessTokenStr = StringUtils.getJsonText(handler.response.getJson(), getAccessTokenParam());
    if (accessTokenStr != null)
      handler.accessToken = accessTokenStr.toCharArray();
    String refreshTokenStr = StringUtils.getJsonText(handler.response.getJson(), getRefreshTokenParam());
    if (refreshTokenStr != null)
      handler.refreshToken = refreshTokenStr.toCharArray();
    String scopeStr = StringUtils.getJsonText(handler.response.getJson(), "scope");
    if (scopeStr != null)
      handler.scope = scopeStr;
    this.tokenResponse = handler.response.getJson();
  }

  public String getTokenUri() {
    return tokenUri;
  }


  /**
   * Generate a code verifier as per PKCE specification.
   * 
   * @return code verifier
   */
  public String generateCodeVerifier()
  {
    // 96 bytes is a multiple of three, so a standard Base64 encoding of them is 128 characters
    // with no padding.
    byte[] codeVBytes = SeedSource.RANDOM.generateSeed(96);
    return new String(Base64Codec.encode(codeVBytes, 0, null, 0, codeVBytes.length));
  }


  /**
   * Generate a code challenge as per PKCE specification using
   * SHA-256 digest method.
   * 
   * @param codeVerifier the code verifier
   * @return code challenge
   */
  public String computeCodeChallenge(String codeVerifier)
  {
    String codeChall = "";
    try
    {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      String codeChallPlain = codeVerifier;
      // The 32-byte digest encodes in standard Base64 to 44 characters ending in one '='.
      // Stripping it leaves 43.
      byte[] sha256digest = md.digest(codeChallPlain.getBytes(StandardCharsets.US_ASCII));
      codeChall = new String(Base64Codec.encode(sha256digest, 0, null, 0, sha256digest.length));
      // remove the '=' padding at the end
      codeChall = StringUtils.stripTrailing(codeChall, '=');
    }
    catch (NoSuchAlgorithmException e)
    {
      throw ErrorFactory2.newException(null, e, 9937);
    }
    return codeChall;
  }


  /**
   * JWT header and claim names used by jwtBearerFlow, plus the key store types passed to
   * KeyStore.getInstance.
   */
  static final String ALGORITHM_KEY = "alg";
  static final String TYPE_KEY = "typ";
  static final String EXPIRY_KEY = "exp";
  static final String ISSUED_AT_KEY = "iat";
  static final String JWT_BEARER_GRANT_TYPE = "urn:ietf:params:oauth:grant-type:jwt-bearer";
  static final String ISSUER_KEY = "iss";
  static final String SCOPE_KEY = "scope";
  static final String AUDIENCE_KEY = "aud";
  static final String SUBJECT_KEY = "sub";
  static final String PKCS12_STORE_TYPE = "PKCS12";
  static final String JKS_STORE_TYPE = "JKS";



  /**
   * Decides whether the next setHttpHeaders call runs authenticate, and which branch
   * reauthenticate takes.
   */
  public void setConnected(boolean value)
  {
    this.connected = value;
  }

  protected boolean hasJwtOptions(ConfigOptions options)
  {
    /*
     * Only those options which are not having default values are considered here.
     */
    if (StringUtils.isEmpty(options.getString("JWTCertStore"))
        || StringUtils.isEmpty(options.getString("ClaimsIssuer"))
        || StringUtils.isEmpty(options.getString("ClaimsSubject")))
    {
      // Returns true only when all three options are non-empty.
      return false;
    }
    return true;
  }

  protected void jwtBearerFlow(AuthContext context)
  {
    // Builds a header.claims.signature assertion and signs it with a private key from a JKS or
    // PKCS12 store. It posts the assertion to the token endpoint with the JWT bearer grant type
    // and stores the returned access token. Any store, signing or encoding failure becomes one
    // error, and a reply without a token throws another.
    AsyncLogger logger = ((AbstractPhoenixSession)context).getLogBuilder();
    ConfigOptions options = context.getOptions();
    String storePath = options.getString("JWTCertStore");
    String jwtCertStorePwd = "";
    String jwtCertAlias = "";
    // This local scope hides the field, so the scope field is left unchanged here.
    String scope = "";

    if (!StringUtils.isEmptyChars(options.getSecret("JWTCertPassword")))
    {
      jwtCertStorePwd = new String(options.getSecret("JWTCertPassword"));
    }
    if (!StringUtils.isEmpty(options.getString("JWTCertAlias")))
    {
      jwtCertAlias = options.getString("JWTCertAlias");
    }
    if (!StringUtils.isEmpty(options.getString("Scope")))
    {
      scope = options.getString("Scope");
    }

    /*
     * This is JWT header part
     */
    Map<String, Object> jwtHeader = new HashMap<>();
    jwtHeader.put(TYPE_KEY, "JWT");
    jwtHeader.put(ALGORITHM_KEY, "RS256");

    /*
     * This is claims part of JWT
     */
    Map<String, Object> jwtClaims = new HashMap<>();
    jwtClaims.put(ISSUER_KEY, options.getString("ClaimsIssuer"));
    jwtClaims.put(SUBJECT_KEY, options.getString("ClaimsSubject"));
    // The audience is the servername option.
    jwtClaims.put(AUDIENCE_KEY, options.getString("servername"));
    long currentEpochTime = Calendar.getInstance().getTimeInMillis()/1000L;
    jwtClaims.put(ISSUED_AT_KEY, currentEpochTime);
    // Times are in epoch seconds, and the assertion expires one hour after issue: an iat of 1000
    // gives an exp of 4600.
    jwtClaims.put(EXPIRY_KEY, currentEpochTime + 3600L);
    jwtClaims.put(SCOPE_KEY, scope);

    /*
     * For now Only RSA private key signed signature in supported
     */
    StringBuilder tokenBuffer = new StringBuilder();
    try
    {
      byte[] headerBytes = encodeJson(jwtHeader);
      byte[] claimBytes = encodeJson(jwtClaims);
      tokenBuffer.append(Base64Codec.encode(headerBytes, 0, null, 0, headerBytes.length));
      tokenBuffer.append('.');
      tokenBuffer.append(Base64Codec.encode(claimBytes, 0, null, 0, claimBytes.length));

      /*
       * The autorest driver drops the last two characters.
       */
      if(options.getFactory().getDriver().equalsIgnoreCase("autorest")) {
      	// For the driver name checked above, the last two characters are removed from the
      	// header.claims text before signing, and again from the full token after signing.
      	tokenBuffer = tokenBuffer.delete(tokenBuffer.length()-2, tokenBuffer.length());
      }

      try (FileInputStream fIn = new FileInputStream(storePath))
      {
        PrivateKey privateKey = null;
        String storeType;
        // A path ending in ".jks" after trimming is read as JKS; any other path as PKCS12.
        if (storePath.trim().endsWith(".jks"))
          storeType = JKS_STORE_TYPE;
        else
          storeType = PKCS12_STORE_TYPE;
        KeyStore keyStore = KeyStore.getInstance(storeType);
        keyStore.load(fIn, jwtCertStorePwd.toCharArray());
        if (!StringUtils.isEmpty(jwtCertAlias))
        {
          privateKey = (PrivateKey)keyStore.getKey(jwtCertAlias, jwtCertStorePwd.toCharArray());
        }
        else
        {
          // With no alias given, every alias is read in turn and the key of the last one is kept.
          Enumeration<String> aliasEnum = keyStore.aliases();
          while (aliasEnum.hasMoreElements())
          {
            String alias = aliasEnum.nextElement(); // Get the next alias
            privateKey =
                (PrivateKey)keyStore.getKey(alias, jwtCertStorePwd.toCharArray());
          }
        }
        Signature sign = Signature.getInstance("SHA256withRSA");
        sign.initSign(privateKey);
        // The signature covers the UTF-8 bytes of the header.claims text.
        sign.update(tokenBuffer.toString().getBytes(StandardCharsets.UTF_8));

        byte[] signature = sign.sign();
        tokenBuffer.append('.')
            .append(Base64Codec.encode(signature, 0, null, 0, signature.length));
        
        /*
       	 * The autorest driver drops the last two characters.
       	 */
      	if(options.getFactory().getDriver().equalsIgnoreCase("autorest")) {
          tokenBuffer = tokenBuffer.delete(tokenBuffer.length()-2, tokenBuffer.length());
        }
      }
    }
    catch (InvalidKeyException | SignatureException | NoSuchAlgorithmException | CertificateException | IOException
        | KeyStoreException | UnrecoverableKeyException e)
    {
      throw ErrorFactory2.newException(9994, e);
    }

    /*
     * Now that we have everything ready just trigger the auth
     */
    HttpPost jwtRequest = new HttpPost(resolveTokenEndpoint(context).value);
    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    pairs.add(new BasicNameValuePair("grant_type", JWT_BEARER_GRANT_TYPE));
    pairs.add(new BasicNameValuePair("assertion", tokenBuffer.toString()));

    jwtRequest.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
    AuthResult result = new AuthResult();
    result.response = ((AbstractPhoenixSession)context).doREST(jwtRequest, MessageType.LOGIN, null,
            ResponseFormat.JSON, "JWT Authentication");

    applyTokenResponse(result);
    // Only the access token is stored; the refresh token and scope in the reply are not kept.
    accessToken = result.accessToken;
    if (accessToken == null)
      throw ErrorFactory2.newException(9919);
    if (logger.isFineLoggable())
    {
      logger.startLogMessage();
      logger.addText("Access token generated");

      logger.log(Level.FINE, "JWTAuth.authenticate");

    }

    connected = true;
  }

  private byte[] encodeJson(Map<String, Object> jwtParts)
  {
    // Writes a flat JSON object. Long values become numbers and every other value is cast to
    // String, so only those two types are accepted. Field order follows HashMap iteration.
    JsonFactory jsonFactory = new JsonFactory();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try (JsonGenerator gen = jsonFactory.createGenerator(baos, JsonEncoding.UTF8))
    {

      gen.writeStartObject();
      for (Map.Entry<String, Object> entry : jwtParts.entrySet())
      {
        gen.writeFieldName(entry.getKey());
        Object value = entry.getValue();
        if(value instanceof Long) {
          gen.writeNumber((long)value);
        } else {
          gen.writeString((String)value);
        }
      }
      gen.writeEndObject();
      gen.flush();
    }
    catch (IOException e)
    {
      throw ErrorFactory2.newException(9993, e);
    }
    return baos.toByteArray();
  }
}
