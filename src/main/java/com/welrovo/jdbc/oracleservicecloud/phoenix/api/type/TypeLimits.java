package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

public final class TypeLimits {
	private TypeLimits() {
	}

	/** The length given to character values whose type sets none. */
	public static int defaultLimit() {
		return 255;
	}
}
