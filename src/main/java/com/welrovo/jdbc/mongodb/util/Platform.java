package com.welrovo.jdbc.mongodb.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class provides information about Java features
 */

public class Platform {

	private static String footprint = "$Revision$";

	/**
	 * Minimum supported Java specification version.
	 */
	private static final String MIN_SPEC_VERSION = "1.2";

	private Platform() {
	}
	/**
	 * Is this platform supported for general core use.
	 */
	private static boolean supported;

	private static double specVersion;

	static {
		String version = (String) AccessController.doPrivileged(new PrivilegedAction() {
			@Override
			public Object run() {
				return System.getProperty("java.specification.version");
			}
		});

		// A missing property counts as supported.
		if (version != null && MIN_SPEC_VERSION.compareTo(version) > 0)
			supported = false;
		else
			supported = true;

		// keep only the major and minor parts of the version
		try {
			// Examples: "1.8.0" gives 1.8, "1.8" gives 1.8, and "11" gives 11.0. A null version
			// throws here and falls back to 1.2.
			int i = version.indexOf('.');
			int j = version.indexOf('.', i + 1);
			if (j == -1) {
				specVersion = Double.parseDouble(version);
			} else {
				specVersion = Double.parseDouble(version.substring(0, j));
			}
		} catch (Exception ex) {
			specVersion = 1.2; // be pessimistic
		}
	}

	public static boolean isSupported() {
		return supported;
	}

	/**
	 * Get the spec version as a double value.
	 */
	public static double getSpecVersion() {
		 return specVersion;
	}

	/**
	 * Temp files go in the system temp directory (File.createTempFile) where the platform is
	 * supported; otherwise next to the given prefix.
	 */
	public static boolean useSystemTempDir() {
		return supported;
	}

	/** Same as getSpecVersion. */
	public static double getJavaVersion() {
		return getSpecVersion();
	}
}
