package com.welrovo.jdbc.mongodb.portal.impl.props;

public class PropertyParseException extends Exception {
	private static final long serialVersionUID = 8396816192816250167L;

	private final int code;
	private final int offset;

	/**
	 * Package-private, so only classes in this package can create one; callers read the numeric
	 * code back.
	 */
	PropertyParseException( final int code) {
		this( code, -1);
	}

	PropertyParseException( final int code, final int offset) {
		super( "code " + code + " at offset " + offset);
		this.code = code;
		this.offset = offset;
	}

	/**
	 * @return the position in the parsed text where the problem was found, or -1.
	 */
	public int getOffset() {
		return offset;
	}

	public int getCode() {
		return code;
	}
}
