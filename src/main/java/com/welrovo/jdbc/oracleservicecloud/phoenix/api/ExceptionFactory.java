package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyException;

/** Framework-side exceptions (PhoenixException) from message numbers. */
public final class ExceptionFactory {
	private ExceptionFactory() {
	}

	public static PhoenixException create(int code, Object[] args) {
		return new PhoenixException(ErrorUtils.message(code, args), PhoenixLocalMessages.sqlStateFor(code), code);
	}

	public static RuntimeException wrap(PropertyException e) {
		return ErrorUtils.wrap(e);
	}
}
