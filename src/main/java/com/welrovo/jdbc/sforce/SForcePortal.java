/*
 * Starts the driver's command runner, and falls back to the --config argument when no arguments
 * are given.
 */
package com.welrovo.jdbc.sforce;

/**
 * Used for Portal integration.
 */
public class SForcePortal {
    public static void main(String[] args) {
        if (args.length == 0) {
            args = new String[]{"--config"};
        }
        SForceDriver.main(args);
    }
}
