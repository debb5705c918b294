/*
 * Result set wrapper built either standalone or tied to an owner statement, with both constructors
 * deferring to base class initializers.
 */
package com.welrovo.jdbcx.mongodb.base;

import java.sql.ResultSet;

public class ResultSetWrapper extends BaseResultSetWrapper {

	private static String footprint = "$Revision$";

	public ResultSetWrapper(ResultSet rs, BaseConnectionWrapper osc) {
		super();
		this.initialize(rs, osc);
	}

	public ResultSetWrapper(BaseStatementWrapper ownerStatement, ResultSet rs,
			BaseConnectionWrapper osc) {
		super();
		this.initializeWithOwner(ownerStatement, rs, osc);
	}

	/**
	 * Runs base cleanup when the wrapper is garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.cleanup();
	}
}
