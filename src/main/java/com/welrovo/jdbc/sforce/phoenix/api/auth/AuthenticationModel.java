package com.welrovo.jdbc.sforce.phoenix.api.auth;

import com.welrovo.jdbc.sforce.phoenix.api.core.RestMethod;
import org.apache.http.client.methods.HttpRequestBase;

/** How a connection authenticates and what it adds to each request. */
public abstract class AuthenticationModel {
    protected final String shortName;
    protected final String[] propertyNames;

    protected AuthenticationModel(String shortName, String[] propertyNames) {
        this.shortName = shortName;
        // A null list becomes empty, so getPropertyNames never returns null.
        this.propertyNames = propertyNames == null ? new String[0] : propertyNames;
    }

    public String getShortName() {
        return shortName;
    }

    /** The lower-case names of the properties this model uses. */
    public String[] getPropertyNames() {
        // The array itself is returned, so a caller's changes to it reach the model.
        return propertyNames;
    }

    public abstract void authenticate(AuthContext ctx);

    /** Renews the credentials after the service refused them; by default authenticates again. */
    public void reauthenticate(AuthContext ctx) {
        authenticate(ctx);
    }

    /**
     * Adds this model's credentials to one request.
     */
    public abstract void setHttpHeaders(AuthContext ctx, HttpRequestBase request, RestMethod method);
}
