package com.welrovo.jdbc.eloqua.phoenix.api.auth;

/** When the user is asked to log in during an OAuth flow. */
public enum PromptType {
	/**
	 * Listed in the same order as SessionTemplate.oauthPromptChoices.
	 */
	NONE, LOGIN, CONSENT, SELECT_ACCOUNT
}
