package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.Report;

/**
 * A source of the reports of a connection; adjustClassLoader makes the driver's class loader the
 * thread's context loader, so XML factories found through it come from the driver's classpath.
 */
public interface DriverClassLoader {
	Report[] buildReportList() throws com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

	/**
	 * This only fills an empty context loader and leaves one set by the application in place. It
	 * does nothing when the driver's own loader is null.
	 */
	static void adjustClassLoader() {
		ClassLoader own = DriverClassLoader.class.getClassLoader();
		if (own != null && Thread.currentThread().getContextClassLoader() == null) {
			Thread.currentThread().setContextClassLoader(own);
		}
	}
}
