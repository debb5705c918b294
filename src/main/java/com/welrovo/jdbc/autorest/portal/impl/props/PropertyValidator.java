package com.welrovo.jdbc.autorest.portal.impl.props;

/**
 * Checks the value given for a connection property and answers it in its normal form.
 */
public interface PropertyValidator {
	/**
	 * May throw PropertyException to reject the value. The answer replaces the value.
	 */
	Object validate(String name, Object value) throws PropertyException;
}
