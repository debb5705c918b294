/*
 * Holds the shared Jackson mapper and the Accept: application/json header, and builds the
 * Authorization header value from a connection's options.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.RestSession;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.ConfigOptions;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class RestUtils {
	public static final ObjectMapper MAPPER = new ObjectMapper();
	public static final Header JSON_HEADER = new BasicHeader("Accept", "application/json");

	private RestUtils() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Reads the options of the session's connection and hands them to the overload below.
	 */
	public static String getAuthorizationHeader(RestSession session) {
		return getAuthorizationHeader(session.getConnection().getConfigOptions());
	}

	/**
	 * "Bearer token" when an AccessToken is set (OAuth), else "Basic" of User:Password when a User
	 * is set, else null.
	 */
	public static String getAuthorizationHeader(ConfigOptions options) {
		String token = options.getString("AccessToken");
		// A non-empty AccessToken wins, and User and Password are then not read.
		if (!isNullOrEmpty(token)) {
			return "Bearer " + token;
		}
		String user = options.getString("User");
		if (isNullOrEmpty(user)) {
			return null;
		}
		String password = options.getString("Password");
		// A missing Password counts as empty, e.g. User "u" with no Password encodes "u:" and
		// gives "Basic dTo=".
		String pair = user + ":" + (password == null ? "" : password);
		return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
	}
}
