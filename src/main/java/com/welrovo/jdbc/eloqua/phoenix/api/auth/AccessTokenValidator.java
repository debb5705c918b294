package com.welrovo.jdbc.eloqua.phoenix.api.auth;

import com.welrovo.jdbc.eloqua.phoenix.api.props.TrimValidator;

/** AccessToken: trimmed (tokens are pasted with blanks or line ends around them). */
public class AccessTokenValidator extends TrimValidator {
	/**
	 * One shared instance; this class declares no fields of its own.
	 */
	public static final AccessTokenValidator instance = new AccessTokenValidator();
}
