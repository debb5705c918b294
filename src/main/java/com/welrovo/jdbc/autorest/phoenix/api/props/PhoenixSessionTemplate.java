package com.welrovo.jdbc.autorest.phoenix.api.props;

/**
 * The properties of a session with the service, common to the drivers: where it is, who logs in
 * and how the requests are retried and timed.
 */
public abstract class PhoenixSessionTemplate extends PhoenixTemplate {
	protected PhoenixSessionTemplate(String bundleName) {
		super(bundleName);
		// These names must match the keys parseURL sets for host and port.
		getTemplate().addProperty("ServerName", "sn", 1, (Object) null, 0, Integer.MAX_VALUE, null);
		getTemplate().addProperty("PortNumber", "port", 1, (Object) null, 0, 5, null);
		getTemplate().addProperty("User", "uid", 1, (Object) null, 0, Integer.MAX_VALUE, null);
		getTemplate().addProperty("Password", "pwd", 1, (Object) null, 0, Integer.MAX_VALUE, null);
		// getRetryCount reads this property by this exact name.
		getTemplate().addProperty("ConnectionRetryCount", "crc", 1, Integer.valueOf(5), 0, Integer.MAX_VALUE, null);
		getTemplate().addProperty("WSTimeout", "wst", 1, Integer.valueOf(120), 0, Integer.MAX_VALUE, null);
		getTemplate().addProperty("WSFetchSize", "wfs", 1, Integer.valueOf(2000), 0, Integer.MAX_VALUE, null);
		getTemplate().addProperty("ReadOnly", "ro", 1, Boolean.FALSE, null);
	}
}
