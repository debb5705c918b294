/*
 * Exposes Operation.API as a constant under this class name.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.core;

public final class RequestKind {
	public static final Operation API = Operation.API;
}
