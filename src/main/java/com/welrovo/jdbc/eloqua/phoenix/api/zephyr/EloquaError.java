/*
 * A DriverError for this adapter that passes the driver name and log builder unchanged to
 * DriverError.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.zephyr;

import com.welrovo.jdbc.eloqua.phoenix.api.DriverError;
import com.welrovo.jdbc.eloqua.phoenix.api.core.LogBuilder;

public class EloquaError extends DriverError {
	public EloquaError(String driver, LogBuilder logger) {
		super(driver, logger);
	}
}
