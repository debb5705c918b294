/*
 * Sends a raw token, with no scheme prefix, in a configurable header on each non-login request.
 * authenticate builds the token either from the configured pattern or, when there is none, from
 * the SecurityToken secret with the Password secret as fallback. It caches the result, and
 * authenticationPending stays true while the token is null. setHttpHeaders resolves the header
 * name on every call, so a changed property or option takes effect without reauthenticating. close
 * drops the token, so authenticate must run again before anything is sent.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.NativeMetadataAdapter;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaMap;

public class HeaderAuthenticator implements Authenticator
{
    private final String    name;
    private final String    headerName;
    private final String    optionNames[];
    private String          token;
    private String          pattern[];

    /**
     * Passes a null pattern, so authenticate falls back to the secrets; the literal argument of
     * the constructor it calls is ignored.
     */
    @Deprecated
    public HeaderAuthenticator(final String name, final String headerName,
                               final String[] optionNames)
    {
        this(name, headerName, null, optionNames, null);
    }

    public HeaderAuthenticator(final String name, final String headerName, final String pattern[],
                               final String[] optionNames)
    {
        super();
        this.name = name;
        this.headerName = headerName;
        this.pattern = pattern;
        this.optionNames = optionNames;
    }

    /**
     * The literal argument is ignored.
     */
    @Deprecated
    public HeaderAuthenticator(final String name, final String headerName, final String[] pattern,
                               final String[] optionNames,
                               final String literal)
    {
        this(name, headerName, pattern, optionNames);
    }

    @Override
    public AuthType getType()
    {
        return AuthType.Header;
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
        if (pattern != null)
            token = authContext.buildStringFromPattern(pattern);
        else {
            char[] tokenChars = authContext.getOptions().getSecret("SecurityToken");
            // A null or empty SecurityToken falls back to Password. If Password is also null the
            // token stays null and authentication stays pending, while an empty Password gives an
            // empty, non-pending token.
            if (tokenChars == null || tokenChars.length == 0)
                tokenChars = authContext.getOptions().getSecret("Password");

            token = tokenChars == null ? null : new String(tokenChars);
        }
    }

    @Override
    public void reauthenticate(final AuthContext authContext)
    {
        authenticate(authContext);
    }

    @Override
    public boolean authenticationPending()
    {
        return token == null;
    }

    @Override
    public void setHttpHeaders(final AuthContext authContext, final HttpRequestBase request,
                               final MessageType messageType)
    {
        String headerName = this.headerName;
        // Lookup order is the constructor value, the metadata adapter's AuthHeader connection
        // property, the AuthHeader option, then Authorization if the name is still null or empty.
        if (headerName == null) {
            final MetaMap metaMap = authContext.getMetaMap();
            // A missing MetaMap or adapter just skips this source; the adapter must be a
            // NativeMetadataAdapter or the cast throws.
            final NativeMetadataAdapter metaAdapter = metaMap == null ? null
                                                                      : (NativeMetadataAdapter) metaMap.getAdapter();
            headerName = metaAdapter == null ? null
                                             : (String) metaAdapter.getConnectionProperty("AuthHeader");
        }
        if (headerName == null)
            headerName = authContext.getOptions().getString("AuthHeader");
        if (StringUtils.isEmpty(headerName))
            headerName = "Authorization";

        // Login messages and a missing token send no header.
        if (messageType == MessageType.LOGIN || token == null)
            return;

        request.setHeader(headerName, token);
    }

    @Override
    public void examineHttpResponse(final HttpResponse response, final MessageType messageType)
    {
        // no op
    }

    @Override
    public void close(final AuthContext authContext)
    {
        token = null;
    }

}
