package com.welrovo.jdbc.mongodb.portal.impl.props;

public class PropertyParseException extends Exception {
	private static final long serialVersionUID = 8396816192816250167L;

	private final int code;

	/**
	 * Package-private, so only classes in this package can create one; callers read the numeric
	 * code back.
	 */
	PropertyParseException( final int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
