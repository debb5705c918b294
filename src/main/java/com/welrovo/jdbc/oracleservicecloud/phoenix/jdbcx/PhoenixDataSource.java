/*
 * Derives a driver's URL prefix, driver class and JNDI factory class from the runtime class of the
 * concrete subclass, and adds LoginURL to the base properties and reference. For a subclass
 * com.welrovo.jdbcx.demo.DemoDataSource the prefix is jdbc:welrovo:demo:, the driver
 * com.welrovo.jdbc.demo.DemoDriver and the factory com.welrovo.jdbcx.demo.DemoDataSourceFactory.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.jdbcx;

import com.welrovo.jdbcx.oracleservicecloud.base.BaseDataSource;

import java.sql.SQLException;

import javax.naming.Reference;

/**
 * A data source of a cloud driver: the driver is found by name (jdbcx.x.XDataSource gives
 * jdbc.x.XDriver and the URL prefix jdbc:welrovo:x:), and the service's address is LoginURL.
 */
public abstract class PhoenixDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;

	String loginURL;

	public String getLoginURL() {
		return loginURL;
	}

	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}

	private String part() {
		String pkg = getClass().getPackage().getName();
		// The last package segment of the subclass's package, not of this class's package.
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}

	@Override
	protected String getURLPrefix() {
		return "jdbc:welrovo:" + part() + ":";
	}

	@Override
	protected String getDriverClassName() {
		// Only a trailing DataSource is replaced; a simple name without it is used unchanged.
		return "com.welrovo.jdbc." + part() + "." + getClass().getSimpleName().replaceAll("DataSource$", "Driver");
	}

	@Override
	protected String getFactoryClassName() {
		return getClass().getName() + "Factory";
	}

	@Override
	protected String implGetPropertyNameValuePairs() throws SQLException {
		StringBuilder sb = new StringBuilder(super.implGetPropertyNameValuePairs());
		append(sb, "LoginURL", loginURL);
		return sb.toString();
	}

	@Override
	protected void implAddProperties(Reference ref) {
		super.implAddProperties(ref);
		upsertReference(ref, "LoginURL", loginURL);
	}
}
