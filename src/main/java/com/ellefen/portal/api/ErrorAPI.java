/*
 * Holds numeric error codes as named int constants; as interface fields each is implicitly public,
 * static and final, so callers read them as ErrorAPI.NAME or inherit them by implementing this
 * interface, which declares no methods.
 */
package com.ellefen.portal.api;

public interface ErrorAPI {
	public static final int OPTIONS_MISMATCH = 9090;
	public static final int CONNECTION_STRING_SYNTAX = 9501;
	public static final int KEYWORD_NOT_SUPPORTED = 9502;
	public static final int INVALID_CONNECTION_OPTION_VALUE = 9503;
	public static final int INVALID_CONNECTION_OPTION_VALUE_SHOW_VALUE = 9551;
	public static final int WRONG_CONNECTION_OPTION_TYPE = 9556;
	public static final int CANT_DO_ON_FROZEN_PROPERTIES = 9557;
	public static final int CAN_ONLY_DO_ON_FROZEN_PROPERTIES = 9558;
	public static final int INVALID_STRING_CONNECTION_OPTION = 9559;
	public static final int INVALID_INTEGER_CONNECTION_OPTION = 9560;
	public static final int INVALID_BOOLEAN_CONNECTION_OPTION = 9562;
	public static final int INVALID_LONG_CONNECTION_OPTION = 9563;
	public static final int ERR_CRYPTO_INIT_FAILED = 9567;
	public static final int ERR_CRYPTO_OPERATION_FAILED = 9568;
	public static final int CANNOT_CALCULATE_HASH_FOR_ENTITY = 9922;
}
