/*
 * Runs the driver's command-line entry, passing the single argument --config when none are given.
 */
package com.welrovo.jdbc.oracleservicecloud;

public class OracleServiceCloudPortal {
	public static void main(String[] args) {
		if (args.length == 0) {
			args = new String[] { "--config" };
		}
		OracleServiceCloudDriver.main(args);
	}
}
