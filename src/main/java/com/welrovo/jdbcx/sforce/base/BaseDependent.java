/*
 * Package-private contract with reset and getObject, plus a revision string constant.
 */
package com.welrovo.jdbcx.sforce.base;

interface BaseDependent
{
	public static final String revision = "$Revision$";

	void reset();

	Object getObject();
}
