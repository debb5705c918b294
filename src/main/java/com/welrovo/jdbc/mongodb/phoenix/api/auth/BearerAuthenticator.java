/*
 * Authenticator of OAuth2 type that keeps no state. Every lifecycle method does nothing,
 * authentication is never pending, and setHttpHeaders adds no header. The header parts are exposed
 * only through getPrefix and getHeaderName, which return the fixed "Bearer " prefix and
 * Authorization.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;

public class BearerAuthenticator implements Authenticator
{
    private final String name;

    public BearerAuthenticator(final String name)
    {
        super();
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public AuthType getType()
    {
        return AuthType.OAuth2;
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
    }

    @Override
    public void reauthenticate(final AuthContext authContext)
    {
    }

    /**
     * Always false, because authenticate stores nothing that could be awaited.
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
    }

    @Override
    public void examineHttpResponse(final HttpResponse response, final MessageType messageType)
    {
    }

    /**
     * The trailing space lets a token be appended directly after the prefix.
     */
    public String getPrefix()
    {
        return "Bearer ";
    }

    public String getHeaderName()
    {
        return "Authorization";
    }

    @Override
    public void close(final AuthContext authContext)
    {
    }
}
