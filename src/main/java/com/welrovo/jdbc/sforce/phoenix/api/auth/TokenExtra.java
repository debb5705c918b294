package com.welrovo.jdbc.sforce.phoenix.api.auth;

/** An extra form parameter of token requests, taken from a connection option. */
public class TokenExtra {
    public final String parameterName;
    public final String optionName;
    /**
     * When false, the parameter is sent on first token requests but not on refresh requests.
     */
    public final boolean onRefresh;

    public TokenExtra(String parameterName, String optionName, boolean onRefresh) {
        this.parameterName = parameterName;
        this.optionName = optionName;
        this.onRefresh = onRefresh;
    }
}
