/*
 * Shares one instance that trims blanks around the DatabaseName value.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.props;

/** DatabaseName: trims surrounding blanks. */
public class DatabaseNameValidator extends TrimValidator {
	public static final DatabaseNameValidator instance = new DatabaseNameValidator();
}
