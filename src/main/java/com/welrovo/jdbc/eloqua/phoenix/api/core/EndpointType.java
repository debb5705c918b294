package com.welrovo.jdbc.eloqua.phoenix.api.core;

public final class EndpointType {
	/**
	 * The same constant as Operation.API, not a distinct value, so == comparisons match.
	 */
	public static final Operation API = Operation.API;
}
