/*
 * Salesforce OAuth 2 support on top of the shared authentication model. It builds the
 * password-grant and refresh-token form POSTs sent to the token endpoint. authenticate reads
 * stored tokens from the connection options and then either runs the JWT grant or exchanges the
 * refresh token for an access token. reauthenticate later reuses the refresh token saved by
 * authenticate to replace the access token held by this model and by the session's request.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.auth.AuthContext;
import com.welrovo.jdbc.sforce.phoenix.api.auth.OAuthAuthenticationModel;
import com.welrovo.jdbc.sforce.phoenix.api.auth.TokenExtra;
import com.welrovo.jdbc.sforce.phoenix.api.auth.TokenResponse;
import com.welrovo.jdbc.sforce.phoenix.api.core.JsonUtil;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;

import java.util.ArrayList;
import java.util.List;

/**
 *         Sforce-specific extension of OAuthAuthenticationModel
 */
public class SfOAuth2 extends OAuthAuthenticationModel {
	private static String footprint = "$Revision$";

	/**
	 * Constructor (see superclass documentation for argument details).
	 */
	public SfOAuth2 (String shortName,
			String longName,
			String defaultTokenEndpointURLTenantSuffix,
			boolean instanceUrlFromScopeSuffix,
			boolean scopeOptional,
			String defaultClientIdentifier,
			String defaultClientSecret,
			String defaultRedirectURI,
			String defaultScopeSuffix,
			String authorizationEndpointURL,
			String tokenEndpointURL,
			String[] tokenEndpointParameterNames,
			TokenExtra[] tokenExtras,
			String[] requiredDataSourceOptionFriendlyNames) {
		// The required option names passed up are the five fixed names listed here, not the
		// constructor's own last argument.
		super (shortName,
				longName,
				defaultTokenEndpointURLTenantSuffix,
				instanceUrlFromScopeSuffix,
				scopeOptional,
				defaultClientIdentifier,
				defaultClientSecret,
				defaultRedirectURI,
				defaultScopeSuffix,
				authorizationEndpointURL,
				tokenEndpointURL,
				tokenEndpointParameterNames,
				tokenExtras,
				new String[] { "User", "Password", "ClientID", "ClientSecret", "SecurityToken" });
	}

	@Override
	public HttpPost buildFetchTokenFromUsernameAndPasswordRequest (AuthContext authContext) {
		// User and ClientID are looked up with a null second argument; Password, ClientSecret and
		// SecurityToken are looked up with "".
		String username = getMandatoryOption (authContext, "User", null);
		String password = getMandatoryOption (authContext, "Password", "");
		String clientId = getMandatoryOption (authContext, "ClientID", null);
		String clientSecret = getMandatoryOption (authContext, "ClientSecret", "");
		String securityToken = getMandatoryOption (authContext, "SecurityToken", "");

		HttpPost retVal = new HttpPost (getTokenEndpoint (authContext).url);
		List<NameValuePair> formParameters = new ArrayList<NameValuePair> ();
		formParameters.add (new BasicNameValuePair ("grant_type", "password"));
		formParameters.add (new BasicNameValuePair ("username", username));
		// The security token is appended directly to the password, so "pw" with token "tok" is
		// sent as "pwtok"; an empty token leaves the password unchanged.
		formParameters.add (new BasicNameValuePair ("password", password + securityToken));
		formParameters.add (new BasicNameValuePair ("client_id", clientId));
		formParameters.add (new BasicNameValuePair ("client_secret", clientSecret));
		addExtras (formParameters, authContext, false);
		// The form parameters are URL-encoded as UTF-8 in the request body.
		retVal.setEntity (new UrlEncodedFormEntity (formParameters, JsonUtil.UTF8_CHARSET));
		return retVal;
	}

	@Override
	public void authenticate (AuthContext authContext) {
		ConnectionOptions options = authContext.getOptions ();
		accessToken = options.getStringOption ("AccessToken");
		refreshToken = options.getStringOption ("RefreshToken");
		// At least one of DatabaseName or SchemaMap must be non-empty; when both are empty,
		// SchemaMap is reported as the missing option.
		if (JsonUtil.isNullOrEmpty (options.getString ("DatabaseName"))
				&& JsonUtil.isNullOrEmpty (options.getString ("SchemaMap"))) {
			throw ErrorFactory.missingRequiredOption ("SchemaMap");
		}
		if (isJWTGrantFlowApplicable (options)) {
			generateAccessTokenForJWTAuth (authContext);
		} else {
			// Outside the JWT flow, at least one of AccessToken or RefreshToken must be supplied.
			if (JsonUtil.isNullOrEmptyValue (accessToken) && JsonUtil.isNullOrEmptyValue (refreshToken)) {
				throw ErrorFactory.missingRequiredOption ("RefreshToken");
			}
			// When a refresh token is present, the access token from the options is replaced by
			// the one returned from the refresh exchange.
			if (refreshToken != null) {
				TokenResponse tokenResponse = getAccessTokenFromRefreshToken (authContext, refreshToken);
				accessToken = tokenResponse.accessToken;
			}
		}
		// This check runs after whichever path was taken, so it also covers the JWT branch.
		if (accessToken == null) {
			throw ErrorFactory.missingRequiredOption ("AccessToken");
		}
	}

	@Override
	public void reauthenticate (AuthContext authContext) {
		// Uses the refresh token stored by authenticate; without one, reauthentication cannot
		// proceed.
		if (refreshToken == null) {
			throw ErrorFactory.missingRequiredOption ("RefreshToken");
		}
		TokenResponse tokenResponse = getAccessTokenFromRefreshToken (authContext, refreshToken);
		// A null response or a response with no access token raises error 9933, carrying the
		// response body when a response exists.
		if (tokenResponse == null || tokenResponse.accessToken == null) {
			throw ((ConnectionContext) authContext).getError ()
					.restResponseError (9933,
							tokenResponse == null ? null : tokenResponse.responseBody);
		} else {
			// authContext must be a ConnectionContext on the error path and an SfSession here;
			// otherwise the casts throw ClassCastException.
			accessToken = tokenResponse.accessToken;
			// Use the new access token for subsequent requests of this session.
			((SfSession) authContext).getRequest ().token = new String (accessToken);
		}
	}

	@Override
	public HttpPost buildRenewAccessTokenRequest (AuthContext authContext, char[] refreshToken) {
		String clientId = getMandatoryOption (authContext, "ClientID", null);
		String clientSecret = getMandatoryOption (authContext, "ClientSecret", "");

		HttpPost retVal = new HttpPost (getTokenEndpoint (authContext).url);
		List<NameValuePair> formParameters = new ArrayList<NameValuePair> ();
		formParameters.add (new BasicNameValuePair ("grant_type", "refresh_token"));
		// The char[] refresh token is turned into a String to build the form pair.
		formParameters.add (new BasicNameValuePair ("refresh_token", new String (refreshToken)));
		formParameters.add (new BasicNameValuePair ("client_id", clientId));
		// client_secret is left out when empty, unlike the password request, which always sends
		// it.
		if (clientSecret.length () != 0) {
			formParameters.add (new BasicNameValuePair ("client_secret", clientSecret));
		}
		addExtras (formParameters, authContext, false);
		retVal.setEntity (new UrlEncodedFormEntity (formParameters, JsonUtil.UTF8_CHARSET));
		return retVal;
	}
}
