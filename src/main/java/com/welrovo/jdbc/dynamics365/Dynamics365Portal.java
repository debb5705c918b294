/*
 * Starts the driver's command processor, with --config as the default argument.
 */
package com.welrovo.jdbc.dynamics365;

public class Dynamics365Portal {

    public static void main(String[] args) {
        if (args.length == 0) {
            args = new String[]{"--config"};
        }

        Dynamics365Driver.main(args);
    }
}
