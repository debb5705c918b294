/*
 * Builds PhoenixException values the same way ErrorUtils builds ServiceException: text from
 * ErrorUtils.message, state looked up by number, and property errors with the fixed state HY024
 * and the original as cause.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyException;

/** Framework-side exceptions (PhoenixException) from message numbers. */
public final class ExceptionFactory {
	private ExceptionFactory() {
	}

	public static PhoenixException create(int code, Object[] args) {
		return new PhoenixException(ErrorUtils.message(code, args), PhoenixLocalMessages.sqlStateFor(code), code);
	}

	public static PhoenixException wrap(PropertyException e) {
		PhoenixException pe = new PhoenixException(e.getMessage(), "HY024", PhoenixLocalMessages.INVALID_PROPERTY_VALUE);
		pe.initCause(e);
		return pe;
	}
}
