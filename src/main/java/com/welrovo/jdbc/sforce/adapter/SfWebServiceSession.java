/*
 * Carries one connection's calls to the remote SOAP and REST services and holds the login state
 * they all share. openRequest logs in, either with a SOAP login message for user/password or
 * through OAuth identity lookups over REST, and stores the session id, endpoint URLs, instance
 * name, locale and baseUrl. The query, retrieve, describe, DML and recycle-bin methods each bump
 * wsCallCount, may log entry and exit, let the context's call governor enforce its limit, then
 * delegate to a short-lived message object built with this session. doHttpGet, doHttpPost and
 * doBulkRest resolve request URLs against baseUrl and send sessionId, so openRequest must run
 * before any of them.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.sforce.phoenix.api.QueryResult;
import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.auth.OAuthAuthenticationModel;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestMethod;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.sforce.phoenix.api.core.JsonUtil;
import com.welrovo.jdbc.sforce.phoenix.api.core.ContentType2;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.QueryParams;
import com.welrovo.jdbc.sforce.phoenix.api.WebServiceSessionBase;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import com.welrovo.jdbc.sforce.soap.SoapEndpoint;
import com.welrovo.jdbc.sforce.soap.FileProperties;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;
import com.welrovo.jdbc.sforce.soap.message.DmlMessage;
import com.welrovo.jdbc.sforce.soap.message.DeleteMessage;
import com.welrovo.jdbc.sforce.soap.message.DescribeGlobalMessage;
import com.welrovo.jdbc.sforce.soap.message.DescribeSObjectsMessage;
import com.welrovo.jdbc.sforce.soap.message.EmptyRecycleBinMessage;
import com.welrovo.jdbc.sforce.soap.message.LoginMessage;
import com.welrovo.jdbc.sforce.soap.message.QueryMessage;
import com.welrovo.jdbc.sforce.soap.message.RetrieveMessage;
import com.welrovo.jdbc.sforce.soap.structs.SObjectStruct;
import com.welrovo.jdbc.sforce.soap.structs.SoapResultSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.xml.datatype.XMLGregorianCalendar;

public class SfWebServiceSession extends WebServiceSessionBase {
	static boolean initialized = false;
	public static final String productVersion = "ExampleDriverWS/200";
	/**
	 * Header name looked up on the request when doHttpGet and doHttpPost log at FINEST.
	 */
	static final String contentTypeHeader = "Content-Type";

	/**
	 * The context's error handler, cast once here; each IOException path below converts through it
	 * into an SfException.
	 */
	final SfError error;

	/**
	 * Filled by openRequest from the SOAP login result or the OAuth token; the REST helpers send
	 * it as a cookie, an X-SFDC-Session header or a Bearer token.
	 */
	String sessionId;
	/**
	 * Bumped once per operation before logEnter, so the WS_ENTER and WS_EXIT tags of one call
	 * carry the same number.
	 */
	int wsCallCount = 0;

	/**
	 * Counts sends made by doHttpGet and doHttpPost plus calls to incrementRestCallCount;
	 * doBulkRest does not add to it.
	 */
	private int restCallCount = 0;
	/**
	 * Name from the latest logEnter, reused by logExit to label the exit line.
	 */
	private String currentMethodName;

	/**
	 * Organization name, with " Sandbox" appended for sandbox orgs, or "<Unknown>" when the
	 * organization query returns no records array.
	 */
	private String instanceName;
	/**
	 * Scheme, authority and a trailing slash taken from serverUrl; the REST helpers build request
	 * URLs from it.
	 */
	private String baseUrl;

	/**
	 * Parsed from userLocaleName by openRequest, or the JVM default when that name is empty or
	 * cannot be parsed.
	 */
	private Locale userLocale;
	private String userLocaleName;

	// URL for the actual instance, for query/DML commands
	String serverUrl;
	/**
	 * Returned by getSoapAddress for the METADATA endpoint.
	 */
	String metadataServerUrl;
	/**
	 * Default login address as set by openRequest, before any host swap; getSoapAddress falls back
	 * to it.
	 */
	String loginSoapAddress;

	/**
	 * Built on first use by getMetadataSession and reused after that.
	 */
	private SfWebServiceMetadataSession metadataSession;

	/**
	 * Host from the LoginHost option; when set and different, it replaces the host of the default
	 * login address.
	 */
	private String loginHost;

	public final boolean chunkingEnabled;
	public final boolean compressionDisabled;
	public final int fetchSize;
	public final boolean soapLoggingEnabled;
	public byte[] responseBytes = null;
	public int pendingCount = 0;

	SfWebServiceSession(ConnectionContext context) {
		super(context);
		this.error = (SfError) context.getError();
		ConnectionOptions props = context.getOptions();
		this.loginHost = props.getString("LoginHost");
		this.chunkingEnabled = props.getBoolean("EnableHTTPChunking");
		// Compression counts as disabled only when WSCompressData is exactly 0.
		this.compressionDisabled = props.getInt("WSCompressData") == 0;
		this.fetchSize = props.getInt("WSFetchSize");
		this.soapLoggingEnabled = props.getBoolean("LogSOAP");

		// Gives a thread with no context class loader the system loader, so code that loads
		// through the context loader finds one.
		if (Thread.currentThread().getContextClassLoader() == null) {
			Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		}
	}

	/**
	 * For LOGIN, keeps the scheme and path of loginSoapAddress and swaps in loginHost; for example
	 * host "h" yields the same path on host h. PARTNER and METADATA return the stored URLs.
	 */
	public String getSoapAddress(SoapEndpoint endpoint) {

		try {

			switch (endpoint) {
			case LOGIN:
				// An empty loginHost, or one equal to the current host, falls through to break and
				// returns loginSoapAddress unchanged.
				if (!JsonUtil.isEmpty(this.loginHost)) {
					URL metadataServerSoapAddrURL = new URL(this.loginSoapAddress);
					// URLs are different if only endpoint paths match but not hosts
					if (!metadataServerSoapAddrURL.getHost().equals(this.loginHost)) {
						URL obj = new URL(metadataServerSoapAddrURL.getProtocol() + "://" + this.loginHost
								+ metadataServerSoapAddrURL.getFile());
						return obj.toString();
					}
				}
				break;

			case PARTNER:
				return this.serverUrl;
			case METADATA:
				return this.metadataServerUrl;
			}
		} catch (MalformedURLException e) {
			// Nothing to do since in case of exception the default url will be returned
		}

		return this.loginSoapAddress;
	}

	private String soapHeader = null;

	public String getSessionId() {
		return this.sessionId;
	}

	/**
	 * Counter behind nextRequestIndex, which pre-increments so the first index is 1, and
	 * thisRequestIndex, which reads it without advancing and gives 0 before any request.
	 */
	private int requestIndex = 0;

	public int nextRequestIndex() {
		return ++this.requestIndex;
	}

	public int thisRequestIndex() {
		return this.requestIndex;
	}

	/**
	 * Creates and initializes the metadata session only once; later calls ignore their argument,
	 * and a null session before first creation yields null.
	 */
	public SfWebServiceMetadataSession getMetadataSession(SfSession session) {
		if (this.metadataSession == null && session != null) {
			this.metadataSession = new SfWebServiceMetadataSession(this);
			this.metadataSession.initialize(session);
		}
		return this.metadataSession;
	}

	int getWSCallCount() {
		return wsCallCount;
	}

	int getRestCallCount() {
		return restCallCount;
	}

	/**
	 * For REST sends made outside doHttpGet and doHttpPost, which count their own.
	 */
	void incrementRestCallCount() {
		restCallCount++;
	}

	String getInstanceName() {
		return instanceName;
	}

	String getBaseURL() {
		return baseUrl;
	}

	Locale getUserLocale() {
		return userLocale;
	}

	String getUserLocaleName() {
		return userLocaleName;
	}

	/**
	 * Converts bytes to MiB by integer division, so 536870912 bytes logs as 512 and anything under
	 * 1 MiB logs as 0.
	 */
	private void logMemoryUsage() {
		Runtime rt = Runtime.getRuntime();

		long maxMemory = rt.maxMemory();
		long totalMemory = rt.totalMemory();
		long freeMemory = rt.freeMemory();

		getLogBuilder().addSection("MEMORY USAGE").addLogPair("MAX", maxMemory / (1024 * 1024))
				.addLogPair("TOTAL", totalMemory / (1024 * 1024)).addLogPair("FREE", freeMemory / (1024 * 1024))
				.addLogPair("INUSE", (totalMemory - freeMemory) / (1024 * 1024)).endSection().log(Level.FINER, "memory");
	}

	/**
	 * Takes a memory snapshot only at FINER; callers bump wsCallCount before calling so the tag
	 * matches the coming logExit.
	 */
	void logEnter(String methodName, String comment) {
		if (getLogBuilder().isLoggable(Level.FINER)) {
			logMemoryUsage();
		}

		currentMethodName = methodName;

		getLogBuilder().startLogMessage().addText("WS_ENTER[" + wsCallCount + "] " + methodName + " # ");

		if (comment != null) {
			getLogBuilder().addText(comment);
		}

		getLogBuilder().log(Level.FINE, "method");
	}

	void logExit(String comment) {
		getLogBuilder().startLogMessage().addText("WS_EXIT[" + wsCallCount + "] " + currentMethodName + " # ");

		if (comment != null) {
			getLogBuilder().addText(comment);
		}

		getLogBuilder().log(Level.FINE, "method");
	}

	/**
	 * Goes through epoch milliseconds, so the calendar's own time zone is reduced to an instant
	 * before formatting as UTC.
	 */
	static String getStringFromXmlCalendar(XMLGregorianCalendar x) {
		return SfAccessorTimestamp.formatValueFromUtcTime(x.toGregorianCalendar().getTimeInMillis());
	}

	/**
	 * Reads the property inside doPrivileged, so an installed security manager checks this code's
	 * permissions; gives null when the property is unset or the action fails, the failure being
	 * logged at CONFIG.
	 */
	String getSystemProperty(final String name) {
		try {
			return AccessController.doPrivileged(new PrivilegedExceptionAction<String>() {
				@Override
				public String run() {
					return System.getProperty(name);
				}
			});
		} catch (PrivilegedActionException e) {
			if (getLogBuilder().isLoggable(Level.CONFIG)) {
				getLogBuilder().startLogMessage();
				getLogBuilder().log(Level.CONFIG, "Unable to get system property: " + name);
			}
		}
		return null;
	}

	/**
	 * Resolves the name relative to this class, giving null when no such resource exists; a
	 * wrapped failure becomes error 10020.
	 */
	URL getResourceURL(final String resourceName) throws SfException {
		try {
			return (URL) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				@Override
				public Object run() {
					return getClass().getResource(resourceName);
				}
			});
		} catch (PrivilegedActionException e1) {
			throw error.throwSfError(e1, 10020);
		}
	}

	@Override
	public void openRequest(ConnectionContext context) throws SfException {
		ConnectionOptions cp = context.getOptions();
		// Fixed default login address; loginSoapAddress keeps it as is, while the local
		// soapAddress may get loginHost swapped in for the SOAP login.
		String soapAddress = "https://login.salesforce.com/services/Soap/u/61.0";

		this.loginSoapAddress = soapAddress;

		// Here only null skips the swap, and a malformed result throws rather than falling back as
		// getSoapAddress does.
		if (this.loginHost != null) {
			try {
				URL loginSoapAddrURL = new URL(soapAddress);
				if (!loginSoapAddrURL.getHost().equals(this.loginHost)) {
					URL obj = new URL(loginSoapAddrURL.getProtocol() + "://" + this.loginHost + loginSoapAddrURL.getFile());
					soapAddress = obj.toString();
				}
			} catch (MalformedURLException e) {
				throw error.throwSfError(e, 10004); // SEC: MALFORMED URL
			}
		}

		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);

		try {
			// Compared case-insensitively; any other value, including other spellings of the
			// method, goes to the OAuth branch.
			if (cp.getString("authenticationMethod").equalsIgnoreCase("UserIDPassword")) {

				String u = cp.getString("User");
				String user = (u != null) ? u : "";
				char[] userPass = cp.getChars("Password");
				char[] userSecretToken = cp.getChars("SecurityToken");

				// Password and security token are joined; for example password "abc" with token
				// "XYZ" sends "abcXYZ", and a missing or empty part is left out.
				String password = "";
				if (userPass != null && userPass.length > 0) {
					password += new String(userPass);
				}
				if (userSecretToken != null && userSecretToken.length > 0) {
					password += new String(userSecretToken);
				}

				this.wsCallCount++;

				if (isLogFine) {
					this.logEnter("LOGIN", "SOAPADDRESS: " + soapAddress + " | USERID: " + user);
				}
				// The governor is consulted before the login message is built and sent, as for
				// every data call below.
				context.getCallGovernor().enforceLimit();

				// try-with-resources closes the message after the result fields have been read
				// out.
				try (LoginMessage loginMsg = new LoginMessage(context, this)) {
					FileProperties loginResult = loginMsg.login(user, password);

					this.instanceName = loginResult.getString("userInfo/organizationName");
					if (loginResult.getBoolean("sandbox")) {
						this.instanceName = this.instanceName + " Sandbox";
					}
					this.userLocaleName = loginResult.getString("userInfo/userLocale");
					this.sessionId = loginResult.getString("sessionId");
					this.serverUrl = loginResult.getString("serverUrl");
					this.metadataServerUrl = loginResult.getString("metadataServerUrl");
				}
			}
			else {
				
				// CONNECTED APP
				JsonNode authObject = null, responseObject = null;
				String resourceId = null;

				char[] refreshToken = cp.getChars("RefreshToken");
				String jwtCertStore = cp.getString("JWTCertStore");
				char[] jwtCertPassword = cp.getChars("JWTCertPassword");
				String jwtClaimsIssuer = cp.getString("ClaimsIssuer");
				String jwtClaimsSubject = cp.getString("ClaimsSubject");

				// A refresh token, or any one of the four JWT options, picks the token-based flow;
				// with none of them the stored AccessToken is used directly.
				boolean isRefreshTokenFlow = (refreshToken != null);
				boolean isJWTFlow = (jwtCertStore != null) || (jwtCertPassword != null) || (jwtClaimsIssuer != null)
						|| (jwtClaimsSubject != null);

				if (!isRefreshTokenFlow && !isJWTFlow) {
					// if implicit flow then use the AccessToken to get the
					// "/id/" services
					char[] accessToken = cp.getChars("AccessToken");

					// In this implicit flow the access token itself serves as the session id.
					this.sessionId = new String(accessToken);

					// The userinfo call on loginHost returns "sub", the identity URL fetched next.
					HttpGet userInfoRequest = new HttpGet("https://" + this.loginHost + "/services/oauth2/userinfo");
					userInfoRequest.setHeader("Authorization", "Bearer " + this.sessionId);
					responseObject = context
							.doREST(
									userInfoRequest,
									RestMethod.LOGIN, null, "openRequest")
							.getJson();
					resourceId = JsonUtil.asText(JsonUtil.getNode(responseObject, "sub"), null);
				}
				else {
					// It is a Refresh Token flow or JWT grant flow; the OAuth
					// response of the authentication model holds the sessionId.
					authObject = ((OAuthAuthenticationModel) context.getAuthenticationModel()).getJsonResponse();

					this.sessionId = JsonUtil.asText(JsonUtil.getNode(authObject, "access_token"), null);

					// get resource Id from the OAuth response
					resourceId = JsonUtil.asText(JsonUtil.getNode(authObject, "id"), null);
				}

				// Both branches meet here: resourceId is the identity URL, whose response gives
				// locale, endpoint templates and organization id.
				HttpGet idRequest = new HttpGet(resourceId);
				responseObject = context.doREST(idRequest, RestMethod.API, null, "openRequest").getJson();

				// get the locale name and urls from the response
				// "/id/" service
				this.userLocaleName = JsonUtil.asText(JsonUtil.getNode(responseObject, "locale"), null);
				// sub like urls, version numbers etc. are parsed based on the corresponding key
				// object in response
				this.serverUrl = JsonUtil.asText(JsonUtil.getNode(responseObject, "urls/partner"), null)
						.replace("{version}", "61.0");
				this.metadataServerUrl = JsonUtil.asText(JsonUtil.getNode(responseObject, "urls/metadata"), null)
						.replace("{version}", "61.0");

				// Get org instanceName and IsSandbox info
				boolean IsSandbox = getOrganizationDetails(context, JsonUtil
						.asText(JsonUtil.getNode(responseObject, "organization_id"), null), JsonUtil
								.asText(JsonUtil.getNode(responseObject, "urls/rest"), null)
								.replace("{version}", "61.0"));

				if (this.getLogBuilder().isLoggable(Level.FINE)) {
					this.getLogBuilder()
							.addText("instanceName is " + this.instanceName + " IsSandbox = " + IsSandbox);
				}
				if (IsSandbox) {
					// Add Sandbox to instanceName
					this.instanceName = this.instanceName + " Sandbox";
				}
			}

			// make sure the locale is valid
			boolean isValidLocale = (!this.userLocaleName.isEmpty());

			if (isValidLocale) {
				Locale locale = extractLocale(this.userLocaleName);
				if (locale == null) {
					isValidLocale = false;
				}
				else {
					this.userLocale = locale;
				}
			}

			if (!isValidLocale) {
				// every java instance has a default locale
				this.userLocale = Locale.getDefault();
			}

			if (getLogBuilder().isLoggable(Level.FINER)) {
				getLogBuilder().startLogMessage("localeInfo").addLogPair("userLocaleName", this.userLocaleName)
						.addLogPair("language", this.userLocale.getLanguage())
						.addLogPair("country", this.userLocale.getCountry());

				getLogBuilder().log(Level.FINER, "SfWebService.login");
			}

		} catch (IOException ex) {
			// An IOException from either login path is converted with the flag true, where the
			// data calls below pass false.
			throw error.webServiceException(ex, true);
		}

		URL url;

		try {
			// serverUrl must parse before baseUrl can be derived; a malformed value throws error
			// 10004.
			url = new URL(this.serverUrl);
		} catch (MalformedURLException ex) {
			throw error.throwSfError(ex, 10004);// SEC: malformed URL
		}

		// extract the base url from the server url.
		// Get the base URL
		this.baseUrl = url.getProtocol();
		this.baseUrl += "://";
		this.baseUrl += url.getAuthority();
		this.baseUrl += "/";
		if (isLogFine) {
			// The session id is masked, so the log only shows whether one was obtained.
			this.logExit("ENDPOINT: " + this.serverUrl + " | SESSIONID: "
					+ ((this.sessionId == null) ? null : "********"));
		}
	}

	/**
	 * Splits at the first underscore: "en_US" gives language "en" and country "US", "fr" gives
	 * language only, and "de_CH_x" gives country "CH_x". Any exception from the Locale constructor
	 * yields null.
	 */
	static Locale extractLocale(String localeName) {
		int separator = localeName.indexOf('_');
		boolean quit = separator < 0;
		Locale locale = null;
		try {
			if (quit) {
				locale = new Locale(localeName);
			}
			else {
				String language = localeName.substring(0, separator);
				String country = localeName.substring(separator + 1);

				locale = new Locale(language, country);
			}
		} catch (Exception ex) {
			locale = null; // just to be clear
		}

		return locale;
	}

	/**
	 * Queries the Organization record for the given id through the REST query endpoint, with '+'
	 * standing for spaces in the URL; the first record's Name becomes instanceName and its
	 * IsSandbox is returned.
	 */
	private boolean getOrganizationDetails(ConnectionContext context, String organizationId, String restBaseUrl)
			{

		boolean IsSandbox = false;

		String query = restBaseUrl + "query/?q=SELECT+Id,Name,IsSandbox+FROM+Organization+WHERE+Id='" + organizationId
				+ "'";
		if (this.getLogBuilder().isLoggable(Level.FINE)) {
			this.getLogBuilder().addText("SOQL Query for getOrganizationDetails is " + query);
		}

		HttpGet httpGet = new HttpGet(query);

		RestResponse response = context.doREST(httpGet, RestMethod.LOGIN, null, "getOrganizationDetails");
		JsonNode job = response.getJson();
		ArrayNode records = (ArrayNode) JsonUtil.getNode(job, "records");

		// With no records array the name is "<Unknown>" and the org counts as non-sandbox.
		if (records == null) {
			this.instanceName = "<Unknown>";
			IsSandbox = false;
		}
		else {
			this.instanceName = records.get(0).get("Name").asText();
			IsSandbox = records.get(0).get("IsSandbox").booleanValue();
		}

		return IsSandbox;
	}

	@Override
	public void closeRequest(ConnectionContext context) throws SfException {
		// NOP
		//
		// in case there is some clean up needed for the request, do it here.
		// The jdbc spec applications call close on rs when clean up is desired
	}

	/**
	 * Runs the SOQL in soqlCommand as one query message; the result's query locator, logged at
	 * exit, lets queryMore fetch later batches.
	 */
	@Override
	public QueryResult select(ConnectionContext context, QueryParams queryParams) {
		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);

		this.wsCallCount++;
		if (isLogFine) {
			SfQuery query = (SfQuery) queryParams;
			this.logEnter("QUERY", "SOQL: " + query.soqlCommand);
		}

		SfResult sfresult = new SfResult();

		try {
			try (QueryMessage queryMsg = new QueryMessage(context, this)) {
				context.getCallGovernor().enforceLimit();
				sfresult.queryMetadata = queryMsg.query(((SfQuery) queryParams).soqlCommand, 0);
			}
		} catch (IOException ex) {
			throw error.webServiceException(ex, false);
		}

		if (isLogFine) {
			String queryLocator = sfresult.queryMetadata.getQueryLocator();
			List<SObjectStruct> records = sfresult.queryMetadata.getRecords();
			int numOfRecords = (records == null) ? 0 : records.size();
			this.logExit("SOBJECTS COUNT:" + numOfRecords + " LOCATOR: " + queryLocator);
		}
		return sfresult;
	}

	/**
	 * Same steps as select but sends queryAll, so the page comes from a queryAll message.
	 */
	QueryResult queryAll(ConnectionContext context, QueryParams queryParams) throws SfException {
		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);
		this.wsCallCount++;
		if (isLogFine) {
			SfQuery query = (SfQuery) queryParams;
			this.logEnter("QUERYALL", "SOQL: " + query.soqlCommand);
		}

		SfResult sfresult = new SfResult();

		try {
			try (QueryMessage queryMsg = new QueryMessage(context, this)) {
				context.getCallGovernor().enforceLimit();
				sfresult.queryMetadata = queryMsg.queryAll(((SfQuery) queryParams).soqlCommand, 0);
			}
		} catch (IOException ex) {
			throw error.webServiceException(ex, false);
		}

		if (isLogFine) {
			String queryLocator = sfresult.queryMetadata.getQueryLocator();
			List<SObjectStruct> records = sfresult.queryMetadata.getRecords();
			int numOfRecords = (records == null) ? 0 : records.size();
			this.logExit("SOBJECTS COUNT:" + numOfRecords + " LOCATOR: " + queryLocator);
		}
		return sfresult;
	}

	/**
	 * The locator from an earlier result is carried in the objectName field of the query
	 * parameters.
	 */
	QueryResult queryMore(ConnectionContext context, QueryParams queryParams) throws SfException {
		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);

		this.wsCallCount++;
		if (isLogFine) {
			SfQuery sfQuery = (SfQuery) queryParams;
			this.logEnter("QUERYMORE", "LOCATOR: " + sfQuery.objectName);
		}

		SfResult sfResult = new SfResult();
		

		try {
			try (QueryMessage queryMsg = new QueryMessage(context, this)) {
				context.getCallGovernor().enforceLimit();
				sfResult.queryMetadata = queryMsg.queryMore(((SfQuery) queryParams).objectName, 0);
			}
		} catch (IOException ex) {
			throw error.webServiceException(ex, false);
		}

		if (isLogFine) {
			String queryLocator = sfResult.queryMetadata.getQueryLocator();
			List<SObjectStruct> records = sfResult.queryMetadata.getRecords();
			int numOfRecords = (records == null) ? 0 : records.size();
			this.logExit("SOBJECTS COUNT:" + numOfRecords + " LOCATOR: " + queryLocator);
		}

		return sfResult;
	}

	/**
	 * Fetches the listed fields of the given ids from one table in a single retrieve message.
	 */
	List<SObjectStruct> retrieve(ConnectionContext context, String fieldList, String table, List<String> ids)
			throws SfException {
		List<SObjectStruct> objects;
		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);
		this.wsCallCount++;
		if (isLogFine) {
			this.logEnter("RETRIEVE",
					"OBJECT: " + table + " FIELDS: " + fieldList + " IDs length: " + ids.size());
		}
		try {
			try (RetrieveMessage retrieveMsg = new RetrieveMessage(context, this)) {
				context.getCallGovernor().enforceLimit();
				SoapResultSet soapResultSet = retrieveMsg.retrieve(fieldList, table, ids);

				// A null result set becomes an empty list, so callers and the exit log can call
				// size.
				objects = (soapResultSet == null) ? Collections.<SObjectStruct>emptyList() : soapResultSet.getRecords();
			}
		} catch (IOException ex) {
			throw error.webServiceException(ex, false);
		}

		if (isLogFine) {
			this.logExit("SOBJECTS COUNT: " + objects.size());
		}
		return objects;
	}

	/**
	 * The result may be null, which the exit log prints as "null" rather than a count.
	 */
	FileProperties[] describeGlobal(ConnectionContext context) {
		FileProperties[] ret = null;
		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);

		this.wsCallCount++;
		if (isLogFine) {
			this.logEnter("DESCRIBEGLOBAL", null);
		}

		try {
			try (DescribeGlobalMessage describeGlobalMsg = new DescribeGlobalMessage(context, this)) {
				context.getCallGovernor().enforceLimit();
				ret = describeGlobalMsg.describeGlobal();
			}
		} catch (IOException ex) {
			throw error.webServiceException(ex, false);
		}

		if (isLogFine) {
			this.logExit("OBJECTCOUNT: " + ((ret == null) ? "null" : Integer.toString(ret.length)));

		}
		return ret;
	}

	List<MetadataInfo> describeSObjects(ConnectionContext context, List<String> objectNames) {
		List<MetadataInfo> desc = null;
		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);
		this.wsCallCount++;
		if (isLogFine) {
			StringBuilder cmt = new StringBuilder();
			cmt.append("OBJECTCOUNT: ");
			cmt.append(objectNames.size());
			cmt.append(" Names: ");

			// Logs at most 20 names; with 25 names the first 20 are listed and ", ..." marks the
			// rest.
			int front = Math.min(20, objectNames.size());

			// log at most the first 20 names
			for (int i = 0; i < front; i++) {
				if (i != 0) {
					cmt.append(", ");
				}
				cmt.append(objectNames.get(i));
			}

			if (front < objectNames.size()) {
				cmt.append(", ...");
			}
			this.logEnter("DESCRIBESOBJECTS", cmt.toString());
		}
		try {
			try (DescribeSObjectsMessage describeSObjectsMsg = new DescribeSObjectsMessage(context, this)) {
				context.getCallGovernor().enforceLimit();
				desc = describeSObjectsMsg.describeSObjects(objectNames);
			}
		} catch (IOException ex) {
			throw error.webServiceException(ex, false);
		}

		if (isLogFine) {
			this.logExit("Descriptions returned: " + desc.size());
		}
		return desc; // list of MetaDataInfo
	}

	/**
	 * Rows to create are the query's columns list, counted as ROWCOUNT; the service's results go
	 * into thirdRecordList.
	 */
	@Override
	public QueryResult insert(ConnectionContext context, QueryParams queryParams) throws SfException {

		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);

		this.wsCallCount++;
		if (isLogFine) {
			this.logEnter("CREATE", "ROWCOUNT: " + ((SfQuery) queryParams).columns.size());
		}

		SfResult sfresult = new SfResult();
		try {
			try (DmlMessage dmlMsg = new DmlMessage(context, this)) {
				context.getCallGovernor().enforceLimit();
				sfresult.thirdRecordList = dmlMsg.insert(((SfQuery) queryParams).columns);
			}
		} catch (IOException ex) {
			throw error.webServiceException(ex, false);
		}

		if (isLogFine) {
			this.logExit(null);
		}

		return sfresult;
	}

	/**
	 * The external id field travels in the queryLocator field, and the results go into recordList
	 * rather than thirdRecordList.
	 */
	QueryResult upsert(ConnectionContext context, QueryParams queryParams) throws SfException {
		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);
		this.wsCallCount++;
		if (isLogFine) {
			this.logEnter("UPSERT", "EXTERNAL ID: " + ((SfQuery) queryParams).queryLocator + " ROWCOUNT: "
					+ ((SfQuery) queryParams).columns.size());
		}

		SfResult result = new SfResult();
		try {
			try (DmlMessage dmlMsg = new DmlMessage(context, this)) {
				context.getCallGovernor().enforceLimit();
				result.recordList = dmlMsg.upsert(((SfQuery) queryParams).queryLocator, ((SfQuery) queryParams).columns);
			}
		} catch (IOException ex) {
			throw error.webServiceException(ex, false);
		}

		if (isLogFine) {
			this.logExit(null);
		}
		return result;
	}

	/**
	 * Same shape as insert, with an update message filling thirdRecordList.
	 */
	@Override
	public QueryResult update(ConnectionContext context, QueryParams queryParams) throws SfException {
		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);
		this.wsCallCount++;
		if (isLogFine) {
			this.logEnter("UPDATE", "ROWCOUNT: " + ((SfQuery) queryParams).columns.size());
		}

		SfResult result = new SfResult();
		try {
			try (DmlMessage dmlMsg = new DmlMessage(context, this)) {
				context.getCallGovernor().enforceLimit();
				result.thirdRecordList = dmlMsg.update(((SfQuery) queryParams).columns);
			}
		} catch (IOException ex) {
			throw error.webServiceException(ex, false);
		}

		if (isLogFine) {
			this.logExit(null);
		}
		return result;
	}

	/**
	 * Ids to delete travel in fieldNames; the results go into secondRecordList.
	 */
	@Override
	public QueryResult delete(ConnectionContext context, QueryParams queryParams) throws SfException {
		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);
		this.wsCallCount++;
		if (isLogFine) {
			this.logEnter("DELETE", "ROWCOUNT: " + ((SfQuery) queryParams).fieldNames.length);
		}
		SfResult result = new SfResult();
		try {

			try (DeleteMessage deleteMsg = new DeleteMessage(context, this)) {
				context.getCallGovernor().enforceLimit();
				result.secondRecordList = deleteMsg.delete(((SfQuery) queryParams).fieldNames);
			}
		} catch (IOException ex) {
			throw error.webServiceException(ex, false);
		}
		if (isLogFine) {
			this.logExit(null);
		}
		return result;
	}

	/**
	 * Unlike the other calls, an IOException here is converted through unexpectedErrorFault.
	 */
	List<MetadataInfo> emptyRecycleBin(ConnectionContext context, String ids[]) {
		boolean isLogFine = getLogBuilder().isLoggable(Level.FINE);
		this.wsCallCount++;
		if (isLogFine) {
			this.logEnter("EMPTYRECYCLEBIN", "IDS: " + ids);
		}

		List<MetadataInfo> result = null;
		try {
			try (EmptyRecycleBinMessage emptyRecycleBinMsg = new EmptyRecycleBinMessage(context, this)) {
				context.getCallGovernor().enforceLimit();
				result = emptyRecycleBinMsg.emptyRecycleBin(ids);
			}
		} catch (IOException ex) {
			throw error.unexpectedErrorFault(ex);
		}
		if (isLogFine) {
			this.logExit("EMPTIED ROW COUNT: " + result.size());
		}
		return result;
	}

	/**
	 * Send a REST API get command
	 * 
	 * @param reqInfo  the request information
	 * @throws SfException for errors reported by the service
	 */
	void doHttpGet(SfHandleGet reqInfo) throws SfException {

		HttpGet headerGet = null;

		// The handler builds the full URL from baseUrl, so openRequest must have run.
		String completeURL = reqInfo.getURL(this.baseUrl);
		String description = reqInfo.getDescriptionForLogger();
		if (getLogBuilder().isLoggable(Level.FINE)) {
			if (getLogBuilder().isLoggable(Level.FINER)) {
				logMemoryUsage();
			}

			getLogBuilder().startLogMessage().addLogPair("REST", description).addLogPair("url", completeURL)
					.log(Level.FINE, "SfWebServiceSession.doHttpGet");

		}

		try {
			// create the get method.
			headerGet = new HttpGet(completeURL);

			// set the sid
			if (reqInfo.getUseCookieForSessionId()) {
				headerGet.setHeader("Cookie", "sid=" + this.sessionId);
			}
			else {
				headerGet.setHeader("X-SFDC-Session", this.sessionId);
			}

			// Execute the get method.
			this.restCallCount++;

			// Sent through the handler's own session with the SELECT method and the handler's
			// content type.
			RestResponse response = reqInfo.session.doREST(headerGet, RestMethod.SELECT, null, reqInfo.contentType, "");

			if (getLogBuilder().isLoggable(Level.FINE)) {

				getLogBuilder().addLogPair("REST", description).addLogPair("RETURNED", response.getStatusCode())
						.addLogPair("REASON", response.getReasonPhrase()).log(Level.FINE,
								"SfWebServiceSession.doHttpGet");
			}

			InputStream in = response.getContent();

			// At FINEST the whole body is read into memory so it can be logged, then replayed from
			// a byte array for parsing; otherwise the response stream is used directly.
			if (getLogBuilder().isLoggable(Level.FINEST)) {

				Header contentType = headerGet.getFirstHeader(contentTypeHeader);
				if (contentType != null) {
					getLogBuilder().startLogMessage().addLogPair("REPORT", description)
							.addLogPair("RESPONSE CONTENT TYPE", contentType.getValue())
							.log(Level.FINEST, "SfWebServiceSession.doHttpGet");
				}

				// Copy input stream to output stream so it can be logged and returned too.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buf = new byte[8000];
				int len;
				while ((len = in.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}
				byte[] bytes = baos.toByteArray();
				String response_string = new String(bytes, StandardCharsets.UTF_8);
				getLogBuilder().startLogMessage().addLogPair("REPORT", description).addLogPair("RESPONSE",
						response_string).log(Level.FINEST, "SfWebServiceSession.doHttpGet");

				// replace input stream with byte array stream
				in = new ByteArrayInputStream(bytes);
			}
			else {
				in = response.getContent();
			}
			// if we did not get a 200 response, then have a problem.
			if (response.getStatusCode() != 200) {
				throw reqInfo.processErrorResponse(response.getStatusCode(), in);
			}

			// With no content the handler sees nothing and no stream is closed.
			if (in != null) {
				reqInfo.processResponse(in);
				in.close();
			}
		} catch (IOException e) {
			throw error.socketOrIOException(e);
		} finally {
			// Runs on every path, including thrown errors, so the connection goes back to the
			// client.
			if (headerGet != null) {
				headerGet.releaseConnection();
			}
		}
	}

	/**
	 * Send a REST API post (create) command
	 * 
	 * @param reqInfo  the create request information
	 * @throws SfException for errors reported by the service
	 */
	void doHttpPost(SfHandlePost reqInfo) throws SfException {

		HttpPost httpPost = null;

		String completeURL = reqInfo.getURL(this.baseUrl);
		String description = reqInfo.getDescriptionForLogger();
		if (getLogBuilder().isLoggable(Level.FINE)) {

			if (getLogBuilder().isLoggable(Level.FINER)) {
				logMemoryUsage();
			}

			getLogBuilder().startLogMessage().addLogPair("HTTP POST", description).addLogPair("url", completeURL)
					.log(Level.FINE, "SfWebServiceSession.doHttpPost");

		}

		try {
			// create the post method.
			httpPost = new HttpPost(completeURL);

			// set the sid
			if (reqInfo.getUseCookieForSessionId()) {
				httpPost.setHeader("Cookie", "sid=" + this.sessionId);
			}
			else {
				httpPost.setHeader("X-SFDC-Session", this.sessionId);
			}

			// The handler adds its request body and any extra headers after the session header is
			// set.
			reqInfo.setParameters(httpPost);

			// Execute the post method.
			this.restCallCount++;

			RestResponse response = reqInfo.session.doREST(httpPost, RestMethod.INSERT, null, reqInfo.contentType, "");

			if (getLogBuilder().isLoggable(Level.FINE)) {
				getLogBuilder().log(Level.FINE, "HTTP POST " + description + " RETURNED: " + response.getStatusCode()
						+ " " + response.getReasonPhrase());
			}

			InputStream in = response.getContent();

			if (getLogBuilder().isLoggable(Level.FINEST)) {

				Header contentType = httpPost.getFirstHeader(contentTypeHeader);
				if (contentType != null) {
					getLogBuilder().log(Level.FINEST,
							"REPORT " + description + " RESPONSE CONTENT TYPE: " + contentType.getValue());
				}

				// Copy input stream to output stream so it can be logged and returned too.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buf = new byte[8000];
				int len;
				while ((len = in.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}
				byte[] bytes = baos.toByteArray();
				String response_string = new String(bytes, StandardCharsets.UTF_8);
				getLogBuilder().log(Level.FINEST,
						"HTTP POST " + description + "  RESPONSE: \n" + response_string);
				// replace input stream with byte array stream
				in = new ByteArrayInputStream(bytes);
			}
			else {
				in = response.getContent();
			}
			// if we did not get a 200,201,or 202 response, then have a problem.
			int statusCode = response.getStatusCode();
			// Accepts 200 to 202 only; for example 201 proceeds while 204 goes to the error
			// handler.
			if (statusCode < 200 || statusCode > 202) {
				throw reqInfo.processErrorResponse(response.getStatusCode(), in);
			}

			if (in != null) {
				reqInfo.processResponse(in);
				in.close();
			}
		} catch (IOException e) {
			throw error.socketOrIOException(e);
		} finally {
			if (httpPost != null) {
				httpPost.releaseConnection();
			}
		}
	}

	/**
	 * Picks the HTTP method and content type from the handler's class, authenticates with a Bearer
	 * token and, except for PUT, passes the response to the handler; there is no status check in
	 * this method.
	 */
	void doBulkRest(SfHandleGet getReq) throws SfException {
		HttpRequestBase method = null;

		String completeURL = getReq.getURL(this.getBaseURL());
		String description = getReq.getDescriptionForLogger();

		if (this.getLogBuilder().isLoggable(Level.FINE)) {
			this.getLogBuilder().startLogMessage();
			this.getLogBuilder().log(Level.FINE, description + ": " + completeURL);
		}
		RestMethod methodType = null;
		try {

			// Checked first, so a handler matching both this and SfHandlePost goes to the bulk job
			// branch.
			if (getReq instanceof SfHandlePostBulkJob) {
				SfHandlePostBulkJob hndlPostBulk = (SfHandlePostBulkJob) getReq;
				SfBulkRestJobV2 t = (SfBulkRestJobV2) hndlPostBulk.getBulkJob();

				// create the patch method.
				if (t.ingestClosed) {
					// A job whose ingest is closed gets PATCH on its URL; otherwise POST with the
					// JSON job body.
					method = new HttpPatch(completeURL);
				}
				else {
					method = new HttpPost(completeURL);
				}

				getReq.contentType = ContentType2.JSON;
				// give the patch the request type, response type, and request body.
				method.setHeader("Content-Type", ContentType2.JSON.getContentType());
				hndlPostBulk.setParameters(method);
				methodType = RestMethod.INSERT;
			}
			else if (getReq instanceof SfHandlePost) {
				// create the put method.
				method = new HttpPut(completeURL);
				((SfHandlePost) getReq).setParameters(method);
				// A plain post handler uploads CSV data with PUT, sent as the GOODBYE method type.
				methodType = RestMethod.GOODBYE;
				getReq.contentType = ContentType2.CSV;
				method.setHeader("Content-Type", ContentType2.CSV.getContentType());
			}
			else { // GET
				method = new HttpGet(completeURL);
				methodType = RestMethod.INSERT;
				// Any other handler is cast to a job result request; result downloads stream as
				// CSV, while the INFO call expects JSON.
				if (!((SfHandleGetBulkJobResult) getReq).getCallType()
						.equals(SfHandleGetBulkJobResult.JobResultCallType.INFO)) {
					getReq.contentType = ContentType2.STREAM_CSV;
				}
				else { // csv flag for GET Info must be json
					getReq.contentType = ContentType2.JSON;
				}
			}

			// Bulk requests use a Bearer token, where doHttpGet and doHttpPost use the cookie or
			// X-SFDC-Session header.
			method.setHeader("Authorization", "Bearer " + this.sessionId);

			RestResponse response = getReq.session.doREST(method, methodType, null, getReq.contentType, "");
			// PUT uploads need no parsing, so only the other methods hand their response content
			// to the handler.
			if (!(method instanceof HttpPut)) {
				getReq.processResponse(response.getContent());
			}

		} finally {
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

}
