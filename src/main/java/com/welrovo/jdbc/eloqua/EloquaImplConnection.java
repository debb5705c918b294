/*
 * Gives connection metadata fixed product and vendor strings and turns JDBC type codes into type
 * names through the factory's shared type table.
 */
package com.welrovo.jdbc.eloqua;

import com.welrovo.jdbc.eloqua.adapter.EloquaFactory;
import com.welrovo.jdbc.eloqua.phoenix.api.BaseConnection;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;

public class EloquaImplConnection extends BaseConnection {

	@Override
	public String getProductName() throws DriverException {
		return "Eloqua";
	}

	@Override
	public String getVendorName() throws DriverException {
		return "Oracle Eloqua";
	}

	@Override
	public String getColumnTypeName(int jdbcType) {
		return EloquaFactory.TYPE_FACTORY.getTypeInfo(jdbcType).getTypeName();
	}

}
