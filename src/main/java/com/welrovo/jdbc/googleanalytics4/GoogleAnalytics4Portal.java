/*
 * Starts the driver's command launcher, defaulting to --config when given no arguments.
 */
package com.welrovo.jdbc.googleanalytics4;

public class GoogleAnalytics4Portal {
    public static void main(String[] args) {
        if (args.length == 0)
            args = new String[]{"--config"};
        GoogleAnalytics4Driver.main(args);
    }
}
