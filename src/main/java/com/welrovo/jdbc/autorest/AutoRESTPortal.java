/*
 * Starts the driver's command runner, substituting --config when launched with no arguments.
 */
package com.welrovo.jdbc.autorest;

public class AutoRESTPortal {
	public static void main(final String[] args) {
		String[] setArgs = args;

		if (setArgs.length == 0) {
			setArgs = new String[] {"--config"}; // NOSONAR
		}

		AutoRESTDriver.main(setArgs);
	}
}
