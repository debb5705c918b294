/*
 * Fixes two values at class load from the text after each constant's prefix: a bundled-config flag
 * and the byte checksum that AutoRESTConfig expects.
 */
package com.welrovo.jdbc.autorest;

import com.welrovo.jdbc.autorest.phoenix.api.type.TypeConversions;

public class DriverProperties {
	private static final String BUNDLED_CONFIG_FLAG_NAME = "USE_BUNDLED_CONFIG_FALSE";
	private static final String CONFIG_HASH_PREFIX = "CONFIG_HASH_";

	@SuppressWarnings("unused")
	private DriverProperties() {
	}

	/**
	 * Removing the 19-character prefix leaves "FALSE", which parseBoolean reads as false.
	 */
	private static final boolean useBundledConfig = Boolean.parseBoolean(BUNDLED_CONFIG_FLAG_NAME.substring(19));
	private static final byte[] configHashBytes = TypeConversions.parseBytes(CONFIG_HASH_PREFIX.substring(12));

	public static boolean isUseBundledConfig()
	{
		return useBundledConfig;
	}

	public static byte[] getConfigHash()
	{
		return configHashBytes;
	}
}
