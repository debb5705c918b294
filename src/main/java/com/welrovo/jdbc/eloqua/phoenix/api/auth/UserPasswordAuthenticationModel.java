package com.welrovo.jdbc.eloqua.phoenix.api.auth;

import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Util;

/**
 * HTTP Basic authentication; the credentials are the parts joined: a quoted part ('\\') is that
 * text, any other the value of the option of that name.
 */
@SuppressWarnings("serial")
public class UserPasswordAuthenticationModel extends AuthenticationModel {
	private final String[] parts;

	public UserPasswordAuthenticationModel(String method, String userOption, String passwordOption, String[] parts, String[] globalNames) {
		super(method);
		this.parts = parts;
	}

	@Override
	public String getAuthorization(Session session, AuthOptions options) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			// A part of at least two characters in single quotes is literal text; a lone "'" is
			// shorter than two and is looked up as an option name.
			if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
				sb.append(part, 1, part.length() - 1);
			} else {
				String v = options.get(part);
				// A missing option named password, in any case, counts as empty text; any other
				// missing option stops the connection with SQLState 08001.
				if (v == null && !part.equalsIgnoreCase("password")) {
					throw new DriverException("[" + getMethod() + "]The connection property " + part + " is required.", "08001", 0, null);
				}
				sb.append(v == null ? "" : v);
			}
		}
		return Util.basicAuthHeader(sb.toString());
	}
}
