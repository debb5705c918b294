package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * A stream given as a parameter that must get ready (for example read its length) before the
 * statement sends it.
 */
public interface PreparableStream {
	/**
	 * A stream that cannot get ready reports it as SQLException.
	 */
	void prepare() throws SQLException;
}
