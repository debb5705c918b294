/*
 * Exposes inherited driver-loading and OAuth 2 steps to native callers, turning each result into a
 * byte array through serializeResponse.
 */
package com.welrovo.jdbc.mongodb.entry;

import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.portal.PortalOAuthHandler;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;

import java.util.logging.Logger;

public class JniOAuthHandler extends PortalOAuthHandler{
	private AsyncLogger logBuilder;
	
	/**
	 * Logging for the product is initialized before the logger for its canonical name is fetched
	 * and wrapped in the AsyncLogger that loadDriver passes on.
	 */
	public JniOAuthHandler(String product, int sessionId)
	{
		super(product, sessionId);
		Session.initLogging(null, product);
		String canonicalName = Session.getCanonicalName(product);
		Logger logger = Logger.getLogger("datadirect.cloud.drivercommunication." + canonicalName);
		logBuilder = new AsyncLogger(logger);
	}
	
	public byte[] loadDriver(String path)
	{
		return serializeResponse(odbcLoadDriver(logBuilder, path));
	}
	
	public byte[] jniDoOAuth2Authorize(byte[] authorizeRequestBytes)
	{
		return serializeResponse(odbcDoOAuth2Authorize(authorizeRequestBytes));
	}
	
	public byte[] jniDoOAuth2Token(String redirectURI)
	{
		return serializeResponse(odbcDoOAuth2Token(redirectURI));
	}
	
	public byte[] jniDoOAuthRedirect(String redirectURI)
	{
		return serializeResponse(odbcDoOAuthRedirect(redirectURI));
	}
}
