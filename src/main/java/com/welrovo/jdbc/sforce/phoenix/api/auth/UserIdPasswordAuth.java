package com.welrovo.jdbc.sforce.phoenix.api.auth;

/** User id and password authentication; the names list gives the properties it reads. */
public abstract class UserIdPasswordAuth extends AuthenticationModel {
    protected final String longName;
    protected final String proxyServer;
    protected final String[] proxyUserNames;

    protected UserIdPasswordAuth(String shortName, String longName, String proxyServer, String[] proxyUserNames,
                                 String[] propertyNames) {
        // Property names go to the base class, which turns null into an empty array.
        super(shortName, propertyNames);
        this.longName = longName;
        this.proxyServer = proxyServer;
        this.proxyUserNames = proxyUserNames;
    }
}
