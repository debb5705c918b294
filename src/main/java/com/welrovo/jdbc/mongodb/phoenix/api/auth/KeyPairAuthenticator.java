/*
 * Authenticator of KeyPair type that requires a username but no password and does no HTTP-level
 * work. Every lifecycle method, including setHttpHeaders and examineHttpResponse, does nothing,
 * and authentication is never pending. Its name and option names are whatever the constructor
 * received.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;

public class KeyPairAuthenticator implements Authenticator
{
    private final String name;
    private final String optionNames[];

    /**
     * The option array is stored by reference, so later changes by the caller show through
     * getOptionNames.
     */
    public KeyPairAuthenticator(final String name, final String[] optionNames)
    {
        super();
        this.name = name;
        this.optionNames = optionNames;
    }

    @Override
    public AuthType getType()
    {
        return AuthType.KeyPair;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String[] getOptionNames()
    {
        return optionNames;
    }

    @Override
    public boolean requiresUsername()
    {
        return true;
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
        // no op
    }

    @Override
    public void examineHttpResponse(final HttpResponse response, final MessageType messageType)
    {
        // no op
    }

    @Override
    public void close(final AuthContext authContext)
    {
        // no op
    }

}
