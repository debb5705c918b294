/*
 * Builds a data source name from the data source's toString text with the "DataSource" suffix
 * stripped, then opens a connection by that name through the inherited factory.
 */
package com.welrovo.jdbcx.mongodb.base;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BaseDriverFactory;

class DataSourceHelper extends BaseDriverFactory {

	private static String footprint = "$Revision$";

	protected static String getDataSourceName(BaseDataSource ds) {
		return stripSuffix(ds.toString(), "DataSource");
	}

	protected static BaseConnection connectFromDataSource(BaseDataSource ds) {
		String dsName = getDataSourceName(ds);
		return createConnection(dsName);
	}

}
