/*
 * Marks a result value as a ResultRow without adding members.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultRow;

public interface ResultValue extends ResultRow {
	

}
