/*
 * Adds ConnectionRetryCount to the base data source properties. implAddProperties writes it into
 * the JNDI Reference, BaseDataSourceFactory reads it back, and the name-value pairs include it;
 * null means unset.
 */
package com.welrovo.jdbc.autorest.phoenix.jdbcx;

import com.welrovo.jdbcx.autorest.base.BaseDataSource;

import java.sql.SQLException;

import javax.naming.Reference;

/**
 * The data source of a phoenix driver: the base properties plus the retry count of its session.
 */
public abstract class PhoenixDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;

	protected Integer connectionRetryCount;

	@Override
	protected void implAddProperties(Reference ref) {
		super.implAddProperties(ref);
		// A null count is written as a null value.
		upsertReference(ref, "ConnectionRetryCount", connectionRetryCount == null ? null : connectionRetryCount.toString());
	}

	@Override
	protected String implGetPropertyNameValuePairs() throws SQLException {
		StringBuilder sb = new StringBuilder(super.implGetPropertyNameValuePairs());
		append(sb, "ConnectionRetryCount", connectionRetryCount);
		return sb.toString();
	}

	public Integer getConnectionRetryCount() {
		return connectionRetryCount;
	}

	public void setConnectionRetryCount(Integer connectionRetryCount) {
		this.connectionRetryCount = connectionRetryCount;
	}
}
