package com.welrovo.jdbc.eloqua.phoenix.api.props;

/** Credentials (company, user): trims surrounding blanks. */
public class CredentialValidator extends TrimValidator {
	/**
	 * One shared instance; the value is only trimmed, so an empty value stays empty.
	 */
	public static final CredentialValidator instance = new CredentialValidator();
}
