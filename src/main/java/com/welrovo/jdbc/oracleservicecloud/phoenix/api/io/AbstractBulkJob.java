package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

/** A bulk job with its settings. */
public abstract class AbstractBulkJob implements BulkJob {
	protected final DriverClassLoader driver;
	protected final Config config;

	/**
	 * Both values are stored as given, and nothing here checks them.
	 */
	protected AbstractBulkJob(DriverClassLoader driver, Config config) {
		this.driver = driver;
		this.config = config;
	}

	/** Settings of a bulk job. */
	public static class Config {
		public final Operation operation;
		public final int batchSize;

		public Config(Operation operation, int batchSize) {
			this.operation = operation;
			this.batchSize = batchSize;
		}
	}
}
