package com.welrovo.jdbc.autorest.pxrest;

/**
 * Error codes of the REST layer, shared by the REST drivers.
 */
public class RestLocalMessages {
	/** The service answered a request with an error status. */
	public static final int HTTP_STATUS_ERROR_CODE = 10700;
	/** The service's answer is not the JSON expected. */
	public static final int RESPONSE_FORMAT_ERROR_CODE = 10701;
	/** The service cannot be reached. */
	public static final int REQUEST_ERROR_CODE = 10702;
	/** The REST configuration is missing or wrong. */
	public static final int REST_CONFIG_ERROR_CODE = 10703;
}
