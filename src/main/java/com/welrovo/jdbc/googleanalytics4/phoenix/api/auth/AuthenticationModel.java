package com.welrovo.jdbc.googleanalytics4.phoenix.api.auth;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.SessionBase;

/** How a session gets and keeps the credentials it sends with each request. */
public interface AuthenticationModel {
    /**
     * True where the session must call authenticate before it sends a request.
     */
    boolean needsAuthentication();

    void authenticate(SessionBase session);

    /** The value of the Authorization header, or null where none is sent. */
    String getAuthorizationHeader();
}
