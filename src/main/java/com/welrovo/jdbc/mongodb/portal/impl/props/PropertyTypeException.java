package com.welrovo.jdbc.mongodb.portal.impl.props;

/**
 * A property value that does not fit the type of its definition. It carries the message code and
 * arguments from which the driver's error factory builds its error.
 */
public class PropertyTypeException extends Exception {
	private static final long serialVersionUID = -3107461412556339042L;

	private final int errorCode;
	private final Object[] messageArgs;

	public PropertyTypeException(Throwable cause, int errorCode, Object... messageArgs) {
		// The message names the code and its arguments; the error factory turns both into the
		// driver's own message.
		super(errorCode + " " + java.util.Arrays.toString(messageArgs), cause);
		this.errorCode = errorCode;
		// The array is kept as passed, not copied; getMessageArgs returns that same array.
		this.messageArgs = messageArgs;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Object[] getMessageArgs() {
		return messageArgs;
	}
}
