/*
 * Constants for a SOAP binding name and three endpoint URLs, primary, secondary and tertiary,
 * which hold identical strings.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

public class OracleServiceCloudAPIforWSDL {
	public static final String SOAP_BINDING = "soap";
	public static final String ENDPOINT_URL_PRIMARY = "https://service-site.example/services/soap/connect/soap";
	public static final String ENDPOINT_URL_SECONDARY = "https://service-site.example/services/soap/connect/soap";
	public static final String ENDPOINT_URL_TERTIARY = "https://service-site.example/services/soap/connect/soap";
}
