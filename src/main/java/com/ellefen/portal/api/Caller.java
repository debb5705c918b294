package com.ellefen.portal.api;

/**
 * Who runs the driver: a JDBC or an ODBC program.
 */
public enum Caller {
	/**
	 * valueOf and name() use these exact names, so renaming a constant changes those strings.
	 */
	JDBC,
	ODBC
}
