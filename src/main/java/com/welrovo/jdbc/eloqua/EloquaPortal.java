/*
 * Starts the driver's command runner, passing --config when no arguments are given.
 */
package com.welrovo.jdbc.eloqua;

public class EloquaPortal {

	public static void main(String args[]) {
		if (args.length == 0) {
			args = new String[]{"--config"};
		}
		EloquaDriver.main(args);
	}

}
