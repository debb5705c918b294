package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

/** What a filter needs of the statement it runs in: parameter values and value conversion. */
public interface QueryContext {
	/** The value of parameter index (0-based) of the running statement. */
	Object getParameterValue(int index) throws PhoenixException;

	/** The value converted to the given SQL type (java.sql.Types, or 25 for BIGINT). */
	Object convertValue(Object value, int sqlType) throws PhoenixException;
}
