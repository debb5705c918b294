/*
 * Package-private interface whose implementers supply refresh() and getValue() and inherit the
 * footprint constant.
 */
package com.welrovo.jdbcx.oracleservicecloud.base;

interface BaseDependent {
	static public final String footprint = "$Revision$";
	void refresh();
	Object getValue();
}
