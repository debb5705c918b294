/*
 * Holds the connection settings of a data source on top of BaseDataSource. It writes them out as
 * StringRefAddr entries on a JNDI Reference, which the factory reads back, and also as a
 * semicolon-separated name=value string. The web-service timeout and retry count are written only
 * when they differ from their defaults of 120000 and 3. A reader that finds them absent must
 * therefore fall back to those same defaults. initializeLogging may fill the spy attributes from
 * the log configuration for the user and database before the base class sets up logging.
 */
package com.welrovo.jdbcx.ddcloud;

import com.welrovo.jdbc.ddcloud.DDCloudImplConnection;
import com.welrovo.jdbcx.ddcloud.base.BaseDataSource;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

public class BaseDDCloudDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	String transactionMode = "Transactions"; // Default for transactionMode
												// property
	String logConfigFile = "ddcloudlogging.properties"; // Default logging
														// config file
														// properties
	int wsTimeout = 120000; // Default timeout of the web service
	int wsRetryCount = 3; // Default number of retries
	String datasourceUserId = ""; // Default datasource user
	String datasourcePassword = ""; // Default datasource password
	String encryptionMethod = null;
	


	/**
	 * Null restores the default mode instead of being stored.
	 */
	public void setTransactionMode(String transactionMode) {
		if (transactionMode == null)
			this.transactionMode = "Transactions";
		else
			this.transactionMode = transactionMode;
	}

	public String getLogConfigFile() {
		return logConfigFile;
	}

	/**
	 * Null restores the default file name, so the field never holds null through this setter.
	 */
	public void setLogConfigFile(String logConfigFile) {

		if (logConfigFile == null)
			this.logConfigFile = "ddcloudlogging.properties";
		else
			this.logConfigFile = logConfigFile;
	}

	public String getDatasourceUser() {
		return this.datasourceUserId;
	}

	public void setDatasourceUser(String userId) {
		this.datasourceUserId = userId;
	}

	public String getDatasourcePassword() {
		return this.datasourcePassword;
	}

	public void setDatasourcePassword(String password) {
		this.datasourcePassword = password;
	}

	public int getWSTimeout() {
		return wsTimeout;
	}

	public int getWSRetryCount() {
		return wsRetryCount;
	}

	public String getTransactionMode() {
		return transactionMode;
	}

	public void setWSTimeout(int timeout) {
		this.wsTimeout = timeout;
	}

	public void setWSRetryCount(int retryCount) {
		this.wsRetryCount = retryCount;
	}

	/**
	 * Initializes logging for a SPY driver.
	 * 
	 * If no spy attributes are set yet, they are taken from the log
	 * configuration for the current user and database, when one exists.
	 */
	protected void initializeLogging() {
		String spyAttributes =DDCloudImplConnection.getSpyLogConfig(getUser(),
					databaseName);
		// Attributes already set take precedence, so the log configuration only fills a gap.
		if (spyAttributes != null && getSpyAttributes()==null )
			setSpyAttributes(spyAttributes);

		// This runs last, so any attributes chosen above are in place when the base class sets up
		// logging.
		super.initializeLogging();
	}

	protected void implAddProperties(Reference ref) {
		ref.add(new StringRefAddr("transactionmode", transactionMode));
		ref.add(new StringRefAddr("logconfigfile", logConfigFile));
		// Skipping the default keeps the Reference smaller; the factory then leaves the field at
		// its initial 120000.
		if (wsTimeout != 120000)
			ref.add(new StringRefAddr("wstimeout", Integer.toString(wsTimeout)));
		if (wsRetryCount != 3)
			ref.add(new StringRefAddr("wsretrycount", Integer
					.toString(wsRetryCount)));
		ref.add(new StringRefAddr("datasourceUserId", datasourceUserId));
		ref
				.add(new StringRefAddr("datasourcePassword",
						datasourcePassword));

	}

	/**
	 * With wsTimeout set to 60000 and the retry count left at 3, the output is transactionmode,
	 * logconfigfile, wstimeout=60000 and then the user and password pairs, joined by semicolons.
	 * Null user or password values are left out.
	 */
	protected String implGetPropertyNameValuePairs() throws SQLException {
		StringBuilder nvps = new StringBuilder();

		append(nvps, "transactionmode", transactionMode);
		append(nvps, "logconfigfile", logConfigFile);
		if (wsTimeout != 120000)
			append(nvps, "wstimeout", Integer.toString(wsTimeout));
		if (wsRetryCount != 3)
			append(nvps, "wsretrycount", Integer.toString(wsRetryCount));
		if (datasourceUserId != null)
			append(nvps, "datasourceUserId", datasourceUserId);
		if (datasourcePassword != null)
			append(nvps, "datasourcePassword", datasourcePassword);

		return nvps.toString();
	}

	private static void append(StringBuilder buf, String name, String value) {
		// The separator goes only between pairs, so the first pair has no leading semicolon.
		if (buf.length() > 0)
			buf.append(";");
		buf.append(name + "=" + value);
	}

}
