package com.welrovo.jdbc.googleanalytics4.phoenix.api.auth;

/** An extra parameter of an authorization request; a quoted value ('x') is sent as the literal x. */
public class AuthParameter {
    private final String name;
    private final String value;
    private final boolean authorizationOnly;

    public AuthParameter(String name, String value, boolean authorizationOnly) {
        this.name = name;
        this.value = value;
        this.authorizationOnly = authorizationOnly;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        // Strips one pair of single quotes: 'abc' gives abc. A lone quote (length 1), an unquoted
        // value and null come back as they are.
        return value != null && value.length() >= 2 && value.startsWith("'") && value.endsWith("'") ? value.substring(1, value.length() - 1) : value;
    }

    public boolean isAuthorizationOnly() {
        return authorizationOnly;
    }
}
