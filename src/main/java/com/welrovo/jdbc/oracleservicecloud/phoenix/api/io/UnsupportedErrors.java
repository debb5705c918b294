/*
 * Builds the not-supported error but does not throw it, so callers must throw the returned
 * ServiceException themselves.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixLocalMessages;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

public final class UnsupportedErrors {
	private UnsupportedErrors() {
	}

	/**
	 * Returns the exception so callers can write throw notSupported(...), as the RowReader
	 * defaults do.
	 */
	public static ServiceException notSupported(String operation) {
		return ErrorUtils.createException(PhoenixLocalMessages.NOT_SUPPORTED, operation);
	}
}
