/*
 * Authenticator for connections without credentials. Its type is None, its name is the fixed
 * "none" and its option names are the shared defaults, and it needs neither username nor password.
 * Every lifecycle call does nothing, no header is set and responses are not inspected.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;

public class NoAuthenticator implements Authenticator
{

    @Override
    public AuthType getType()
    {
        return AuthType.None;
    }

    @Override
    public String getName()
    {
        return "none";
    }

    @Override
    public String[] getOptionNames()
    {
        return DEFAULT_OPTION_NAMES;
    }

    @Override
    public boolean requiresUsername()
    {
        return false;
    }

    @Override
    public boolean requiresPassword()
    {
        return false;
    }

    @Override
    public void authenticate(final AuthContext authContext)
    {
        // no op
    }

    @Override
    public void reauthenticate(final AuthContext authContext)
    {
        // no op
    }

    @Override
    public void close(final AuthContext authContext)
    {
        // no op
    }

    /**
     * Always false, since there is nothing to obtain.
     */
    @Override
    public boolean authenticationPending()
    {
        return false;
    }

    @Override
    public void setHttpHeaders(final AuthContext authContext, final HttpRequestBase request,
                               final MessageType messageType)
    {
        // no op
    }

    @Override
    public void examineHttpResponse(final HttpResponse response, final MessageType messageType)
    {
        // no op
    }

}
