package com.welrovo.jdbc.eloqua.phoenix.api.props;

/** Sizes: keeps the value as given (the template checks the range). */
public class SizeValidator extends TrimValidator {
	/**
	 * One shared instance; the value is trimmed, as with every TrimValidator.
	 */
	public static final SizeValidator instance = new SizeValidator();
}
