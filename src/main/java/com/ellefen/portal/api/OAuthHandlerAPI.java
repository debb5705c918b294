package com.ellefen.portal.api;

import java.io.IOException;
import java.util.Map;

/**
 * Runs the OAuth 2 authorization steps that the configuration UI asks for.
 */
public interface OAuthHandlerAPI {

	/** Starts an authorization with the posted parameters. */
	public ResponseAPI doOAuth2Authorize(Map<String, String> params) throws IOException;

	/** Answers the redirect of the authorization server to the UI. */
	public ResponseAPI doOAuthRedirect(String fullPath) throws IOException;

	/** Exchanges the code of a redirect URI for a token. */
	public ResponseAPI doOAuth2Token(String uriString) throws IOException;
}
