/*
 * Turns message numbers into ServiceException values. PhoenixLocalMessages formats the text and
 * picks the SQL state for each number, and the many alias methods all end in createException(int,
 * Object...). The variants that take a logger also attach a cause and log the message at FINE.
 * Property and URI errors are wrapped with the original exception as their cause.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.SessionLogger;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyException;

import java.net.URISyntaxException;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;

/**
 * Builds the driver's exceptions from message numbers. A service error (10802) keeps the text
 * the service sent, so callers can look at it.
 */
public final class ErrorUtils {
	private ErrorUtils() {
	}

	public static ServiceException createException(int code, Object... args) {
		return new ServiceException(message(code, args), PhoenixLocalMessages.sqlStateFor(code), code);
	}

	public static ServiceException createException(int code) {
		// The cast passes a null array rather than an array holding one null, so the message is
		// formatted with no arguments.
		return createException(code, (Object[]) null);
	}

	public static ServiceException createExceptionWithoutArgs(int code) {
		return createException(code, (Object[]) null);
	}

	public static ServiceException createException(String message, XMLStreamException cause, int code) {
		// An explicit message wins; otherwise the number's message is formatted with one argument,
		// the cause's text or null.
		String text = message != null ? message : message(code, cause == null ? null : cause.getMessage());
		return new ServiceException(text, PhoenixLocalMessages.sqlStateFor(code), code, cause);
	}

	public static ServiceException create(int code) {
		return createException(code);
	}

	public static ServiceException create(int code, Object[] args) {
		return createException(code, args);
	}

	public static ServiceException create(SessionLogger logger, Throwable cause, int code, Object[] args) {
		ServiceException e = createException(code, args);
		// The cause is attached only when one is given, and before logging.
		if (cause != null) {
			e.initCause(cause);
		}
		log(logger, e);
		return e;
	}

	public static ServiceException createLogged(SessionLogger logger, Throwable cause, int code, Object[] args) {
		return create(logger, cause, code, args);
	}

	public static ServiceException createError(int code) {
		return createException(code);
	}

	public static ServiceException errorWithArgs(int code, Object[] args) {
		return createException(code, args);
	}

	public static ServiceException missingProperty(String name) {
		// Missing properties get state 08001 here, whatever state their number would map to.
		return ErrorMessages.missingProperty(name, "08001", PhoenixLocalMessages.MISSING_PROPERTY);
	}

	public static ServiceException fromPropertyException(PropertyException e) {
		// The text is the property error's own message, not a formatted one, and the state is
		// fixed at HY024.
		ServiceException se = new ServiceException(e.getMessage(), "HY024", PhoenixLocalMessages.INVALID_PROPERTY_VALUE);
		se.initCause(e);
		return se;
	}

	/** A property value that its definition refused, as the driver's error. */
	public static ServiceException wrap(PropertyException e) {
		return fromPropertyException(e);
	}

	public static ServiceException wrap(SessionLogger logger, Throwable cause, int code) {
		// The cause's text becomes the single format argument.
		return create(logger, cause, code, new Object[] { cause == null ? null : cause.getMessage() });
	}

	public static ServiceException wrapException(URISyntaxException e) {
		// Unlike fromPropertyException, the text is formatted from the number with the URI error's
		// message, and the state comes from the number.
		ServiceException se = createException(PhoenixLocalMessages.INVALID_PROPERTY_VALUE, e.getMessage());
		se.initCause(e);
		return se;
	}

	static String message(int code, Object... args) {
		return PhoenixLocalMessages.format(code, args);
	}

	private static void log(SessionLogger logger, ServiceException e) {
		// Checking the level first skips building the log entry when FINE is off or no logger is
		// given.
		if (logger != null && logger.isLoggable(Level.FINE)) {
			logger.startLogMessage().addLogPair("error", e.getMessage()).log(Level.FINE, "ErrorUtils");
		}
	}
}
