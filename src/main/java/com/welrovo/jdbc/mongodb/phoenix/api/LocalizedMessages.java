package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.jdbc.JdbcErrorMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Formats messages, falling back to the cloud message bundle when a code is
 * missing from the registered bundles.
 * 
 */
public abstract class LocalizedMessages extends JdbcErrorMessages {

    private static String footprint = "$Revision$";

    private static JdbcErrorMessages fallback;

    static {
        ResourceBundle cloudbundle = ResourceBundle
                .getBundle("com.welrovo.jdbc.mongodb.phoenix.jdbc.CloudLocal");

        fallback = new JdbcErrorMessages();
        fallback.setMessageBundle(cloudbundle);
    }

    public static final int BASE_ERROR_CODE = 8001;

    @Override
    public String getMessage(int code, String[] msgparms) {

        String msg;
        try {
            msg = super.getMessage(code, msgparms);
        } catch (MissingResourceException e) {
            // Not found in the registered bundles, so use the local message list.
            msg = fallback.getMessage(code, msgparms);
        }

        return msg;

    }
}
