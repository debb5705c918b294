package com.welrovo.jdbc.oraclesalescloud.phoenix.api.props;

/** A driver's template of session properties (credentials, address, fetch size). */
public class SessionTemplate extends ConfigTemplate {
	/**
	 * Passes the message base name up to ConfigTemplate unchanged.
	 */
	protected SessionTemplate(String messagesBase) {
		super(messagesBase);
	}
}
