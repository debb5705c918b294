package com.welrovo.jdbc.oracleservicecloud.soap;

/** One object (row) returned by an object query, or sent in a create/update/destroy. */
public interface RowObject {
	/**
	 * May be null; ObjectQueryCaller checks for this before it reads the type name.
	 */
	ClassFilter getType();
}
