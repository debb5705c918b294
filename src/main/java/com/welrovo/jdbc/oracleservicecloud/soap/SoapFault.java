package com.welrovo.jdbc.oracleservicecloud.soap;

/** A fault the service returned instead of a result. */
public class SoapFault extends Exception {
	private static final long serialVersionUID = 1L;
	private final String code;

	/**
	 * code is the service's own fault code, kept beside the message text.
	 */
	public SoapFault(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
