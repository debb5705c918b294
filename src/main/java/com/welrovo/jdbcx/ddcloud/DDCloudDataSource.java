package com.welrovo.jdbcx.ddcloud;

/**
 * datasource properties to aid with initialisation of ddcloud connection
 * properties
 */
public class DDCloudDataSource extends BaseDDCloudDataSource {

	private static final long serialVersionUID = 1L;

	public DDCloudDataSource() {
	}

	/**
	 * This property is another name for databaseName.
	 */
	public String getDDCloudDataSource() {
		return databaseName;
	}

	public void setDDCloudDataSource(String value) {
		databaseName = value;
	}

}
